package net.mideren.belfastculturenight.Managers

/**
 * The festival API's base URL: the system property festival.api.url where it is set (runs and
 * tests point it at a server on this machine), the festival's own server otherwise.
 */
object ApiSetting {
    /**
     * The property is read on every access, so setting it after start-up still changes the URL
     * used from then on.
     */
    val url: String
        get() = System.getProperty("festival.api.url") ?: "https://festivalapi.example/"
}
