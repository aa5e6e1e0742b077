package com.torlavo.fortyfive

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.Shadows.shadowOf

/**
 * Waits for network work, which runs on real threads: each check first runs what those threads
 * posted to the paused main looper (Dispatchers.Main), which waitUntil alone leaves queued.
 */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
