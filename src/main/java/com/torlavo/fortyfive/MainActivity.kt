/*
 * Builds the activity's Compose content around one SessionStore tied to this activity.
 */
package com.torlavo.fortyfive

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // remember keeps this store across recompositions but not across activity recreation.
            val store = remember { SessionStore(this) }
            // Exit finishes this task's activities and removes the task from recents.
            FortyFiveNativeApp(store, onExitApp = {
                finishAffinity()
                finishAndRemoveTask()
            })
        }
    }
}
