package net.mideren.belfastculturenight

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class StatsTest : AppTest() {

    @Test
    fun reportCarriesTheStoredValuesAndAnIdReplyBecomesTheUserId() {
        startSynced()
        val db = database()
        // Start-up sends exactly one report carrying these stored values.
        val first = server.reports.single()
        assertEquals(mapOf("uid" to "default", "to" to "1", "pu" to "0", "push" to "default", "ge" to "0", "plat" to "android",
                "id" to "ie.example.festivals.cnb.android", "n56" to "yes", "pref" to "cnb"), first)
        // the "default" uid asked the push service for a token, and the reply gave a user id
        val token = db.getPushToken()
        assertNotEquals("default", token)
        val uid = db.getUserUID()
        // A user id from the reply is stored in place of "default".
        assertEquals("id_", uid.take(3))

        db.updateEnabledGroups("1")
        db.setPlannerUsed()
        // A second start raises "to", the times opened, to 2. It also reports the planner as used
        // and groups "0,1".
        val activity = start()
        waitFor("the second report") { server.reports.size == 2 && !activity.networkManager!!.statsBeingSent }
        val second = server.reports[1]
        assertEquals(listOf(uid, "2", "1", token, "0,1"), listOf("uid", "to", "pu", "push", "ge").map { second[it] })
        // an "ok" reply keeps the user id
        assertEquals(uid, db.getUserUID())
    }
}
