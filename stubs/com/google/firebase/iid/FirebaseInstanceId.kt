// Stand-in for the Firebase instance id (com.google.firebase.iid), whose versions that hold it
// no registry serves and whose push service is a server: it hands out a token made on this device,
// the same one for the life of the process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    val token: String? = "local-" + UUID.randomUUID()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
