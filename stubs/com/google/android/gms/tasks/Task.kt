// Stand-in for the Google Play services Tasks API that Remote Config's calls return:
// a finished task whose listeners are called on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task(val isSuccessful: Boolean) {

    fun addOnCompleteListener(listener: OnCompleteListener): Task {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener {
    fun onComplete(task: Task)
}
