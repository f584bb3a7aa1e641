/*
 * Compares every ordered pair of planner events from DatabaseManager and looks for time overlaps
 * between events that are not drop-ins. It returns one clashing pair, or null when no such pair
 * overlaps.
 */
package net.mideren.belfastculturenight.Managers

class ClashManager {


    companion object {

        fun getClashes(dbMan: DatabaseManager): ClashItem? {

            val events = dbMan.getPlannerEvents()

            // The last overlapping pair found is reported
            var clash: ClashItem? = null

            for (eventA in events) {

                for (eventB in events) {

                    if (eventA.uid != eventB.uid) {

                        // Two ranges overlap when each one starts before the other ends. For
                        // example, 10–12 and 11–13 clash, because 10 < 13 and 11 < 12. Ranges that
                        // only touch, such as 10–12 and 12–13, do not clash, because the
                        // comparison is strict.
                        if ((eventA.dropIn == false && eventB.dropIn == false) && (eventA.startTime < eventB.endTime && eventB.startTime < eventA.endTime)) {

                            clash = ClashItem(eventA.uid, eventB.uid)

                        }

                    }

                    println((eventA.dropIn.toString() + " " + eventB.dropIn.toString() + " CLASH DROP IN"))
                }
            }

            return clash
        }
    }
}
