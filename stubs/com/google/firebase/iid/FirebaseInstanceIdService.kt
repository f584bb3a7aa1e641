// Stand-in for the Firebase instance id service (see FirebaseInstanceId.kt): a service that is
// told when the token changes. The stand-in never changes the token by itself.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}

    override fun onBind(intent: Intent?): IBinder? = null
}
