/*
 * Asks the user for an unlock code in a masked dialog and enables every stored group whose pass
 * equals it. The OK button passes the typed text to checkPassword. That method reads the groups
 * from the DatabaseManager instance, enables each match by its number and then always calls
 * displayNewGoodies. displayNewGoodies sends stats through the network manager before asking the
 * ReManager to repopulate the goodies feed. A null network manager makes it throw before the
 * refresh, while a null ReManager only skips the refresh.
 */
package net.mideren.belfastculturenight.Managers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText

class GoodieManager(givenCtx: Context, givenActivity: Activity, passedReManager: ReManager?, passedNetworkManager: NetworkManager?) {

    val ctx: Context = givenCtx
    val activity: Activity = givenActivity
    val reManager: ReManager? = passedReManager
    val networkManager: NetworkManager? = passedNetworkManager

    fun togglePasswordInput() {

        val builder = AlertDialog.Builder(ctx)
        builder.setTitle("Unlock Goodies")
        builder.setMessage("Type an unlock code to get access to special goodies.")

        val input = EditText(ctx)
        // Pairing the text class with the password variation masks the typed characters.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        builder.setView(input)

        builder.setPositiveButton("OK") { _, _ ->
            checkPassword(input.getText().toString())
        }

        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

        builder.show()
    }

    fun checkPassword(password: String) {
        val db = DatabaseManager.getInstance(ctx)

        val groups = db.getGroups()

        if (groups != null) {
            val size = groups.size
            for (i in 0 until size) {
                // Each group with a matching pass is enabled, so duplicate passes unlock several
                // groups; with no match the feed is still refreshed.
                if (password == groups[i].pass) {
                    db.updateEnabledGroups(groups[i].number.toString())
                    println("GOODIES INPUT -----------" + groups[i].number.toString())
                }
            }
        }

        displayNewGoodies()
    }

    fun displayNewGoodies() {
        val db = DatabaseManager.getInstance(ctx)

        if (networkManager == null) {
            throw NullPointerException()
        }

        networkManager.sendStats(db)

        if (reManager != null) {
            reManager.populateGoodiesFeed()
        }
    }

    fun cacheItems() {

    }

    fun unlockGoodies() {

    }

    fun openItem() {

    }

    fun openInput() {

    }
}
