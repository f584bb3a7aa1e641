package net.mideren.belfastculturenight

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import net.mideren.belfastculturenight.Managers.DatabaseManager

/**
 * Keeps the push token in the database, from where the stats report sends it. The system starts it
 * when the token changes; MainActivity also makes one on its own context to ask for the token.
 */
class MyFirebaseInstanceIDService() : FirebaseInstanceIdService() {

    constructor(base: Context) : this() {
        // Attaching the context lets this instance, made outside the system, reach the database
        // through itself.
        attachBaseContext(base)
    }

    override fun onTokenRefresh() {
        // Without a token nothing is stored. A later refresh stores it.
        val token = FirebaseInstanceId.getInstance().token ?: return
        DatabaseManager.getInstance(this).setPushToken(token)
    }
}
