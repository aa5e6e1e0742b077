package com.torlavo.fortyfive

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasAnyAncestor
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): not part of the test run. It starts the stand-in API server, launches
 * MainActivity under Robolectric, registers and signs in as a new user would (the SMS code is read
 * where the stand-in's SMS service leaves it), then prints what the first screen shows and writes
 * target/app-start.png where Robolectric's native graphics allow.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val app = AppRule(signedIn = false)

    @Test
    fun start() {
        val phone = "13500135000"
        app.compose.onNodeWithTag("auth-register-mode").performClick()
        app.compose.onNodeWithTag("auth-name").performTextInput("新用户")
        app.compose.onNodeWithTag("auth-phone").performTextInput(phone)
        app.compose.onNodeWithTag("auth-password").performTextInput("password1")
        app.compose.onNodeWithTag("auth-send-code").performClick()
        app.waitFor { app.server.store.smsCodes[phone] != null }
        app.compose.onNodeWithTag("auth-code").performTextInput(app.server.store.smsCodes.getValue(phone))
        app.compose.onNodeWithTag("auth-agree").performClick()
        app.compose.onNodeWithTag("auth-submit").performClick()
        app.waitForText("你好，新用户")
        app.waitFor { app.compose.onAllNodes(hasAnyAncestor(isRoot())).fetchSemanticsNodes().none { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null } }
        println("==== 45 秒系统 — the first screen after signing in (API: ${app.server.baseUrl}) ====")
        app.compose.onAllNodes(hasAnyAncestor(isRoot()), useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            texts.filter { it.isNotBlank() }.forEach { println("  $it") }
        }
        runCatching {
            val png = File("target/app-start.png")
            val root = app.compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            app.compose.runOnUiThread { root.draw(Canvas(bitmap)) }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("==== screenshot: ${png.absolutePath} ====")
        }.onFailure { println("==== no screenshot here: $it ====") }
    }
}
