/*
 * Names three feed kinds; ordinals follow declaration order, with News at zero.
 */
package net.mideren.belfastculturenight.dataClasses

enum class FeedType {
    News, Events, Goodies
}
