/*
 * Runs the app signed out and drives the sign-in screen by test tags. A new user registers with
 * the code the server recorded for the phone. An existing user is refused with a wrong password
 * and then signed in with the right one. Both paths end on the greeting that Today shows.
 */
package com.torlavo.fortyfive

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val app = AppRule(signedIn = false)

    private fun type(tag: String, text: String) = app.compose.onNodeWithTag(tag).performTextInput(text)

    @Test
    fun aNewUserRegistersWithTheSmsCodeAndLandsOnToday() {
        app.compose.onNodeWithTag("auth-register-mode").performClick()
        type("auth-name", "王五")
        type("auth-phone", "13700137000")
        type("auth-password", "password1")
        app.compose.onNodeWithTag("auth-send-code").performClick()
        // Sending the code happens asynchronously, so the test waits until the server has stored a
        // code for the number, then types that exact code.
        app.waitFor { app.server.store.smsCodes["13700137000"] != null }
        type("auth-code", app.server.store.smsCodes.getValue("13700137000"))
        app.compose.onNodeWithTag("auth-agree").performClick()
        app.compose.onNodeWithTag("auth-submit").performClick()
        app.waitForText("你好，王五")
        // The name must match both on the server's user record and in the session saved on the
        // device.
        assertEquals("王五", app.server.store.userByPhone("13700137000")!!.name)
        assertEquals("王五", SessionStore(app.compose.activity).user()!!.name)
    }

    @Test
    fun aWrongPasswordIsRefusedByTheServerAndTheRightOneSignsIn() {
        app.server.store.addUser("赵六", "13600136000", "password1")
        type("auth-phone", "13600136000")
        type("auth-password", "wrong-password")
        app.compose.onNodeWithTag("auth-submit").performClick()
        app.waitForText("手机号或密码不正确。")
        // The field is cleared first, because performTextInput adds to the text already there.
        app.compose.onNodeWithTag("auth-password").performTextClearance()
        type("auth-password", "password1")
        app.compose.onNodeWithTag("auth-submit").performClick()
        app.waitForText("你好，赵六")
    }
}
