package net.mideren.belfastculturenight.Controllers

import android.util.Patterns

/**
 * Splits on runs of whitespace and returns every word that contains a web URL match, in input
 * order.
 */
fun extractUrls(input: String): List<String>
{
    val result = mutableListOf<String>()
    val words = input.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }

    val pattern = Patterns.WEB_URL

    for (word in words) {

        if (pattern.matcher(word).find()) {
            var url = word
            if (!word.toLowerCase().contains("http://") && !word.toLowerCase().contains("https://"))
                url = "http://" + word
            result.add(url)
        }
    }

    return result
}
