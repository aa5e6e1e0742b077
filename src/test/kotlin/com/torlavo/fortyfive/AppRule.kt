package com.torlavo.fortyfive

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torlavo.fortyfive.standin.StandInServer
import com.torlavo.fortyfive.standin.StandInStore
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * The app as its users run it: starts the stand-in API server, points the app's api_base setting at
 * it, signs a user in (unless signedIn is false; setup runs on that user's store record first),
 * then launches MainActivity through the compose rule.
 */
class AppRule(private val signedIn: Boolean = true, private val setup: StandInStore.User.() -> Unit = {}) : TestRule {
    val server = StandInServer()
    val compose = createAndroidComposeRule<MainActivity>()
    lateinit var user: StandInStore.User

    override fun apply(base: Statement, description: Description): Statement {
        val launched = compose.apply(base, description)
        return object : Statement() {
            override fun evaluate() {
                server.start()
                try {
                    val context = ApplicationProvider.getApplicationContext<Context>()
                    context.getSharedPreferences("fortyfive_native", Context.MODE_PRIVATE).edit()
                        .putString("api_base", server.baseUrl).commit()
                    if (signedIn) {
                        user = server.store.addUser("张三", "13800138000", "password1")
                        user.setup()
                        SessionStore(context).saveSession(server.store.signIn(user), user.json())
                    }
                    launched.evaluate()
                } finally {
                    server.stop()
                }
            }
        }
    }

    fun waitFor(condition: () -> Boolean) = compose.waitFor(condition = condition)

    fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Switches tabs and lets the switch finish, so the old tab's nodes are gone. */
    fun tab(screen: Screen) {
        compose.onNodeWithTag("tab-${screen.name}").performClick()
        compose.waitForIdle()
    }
}
