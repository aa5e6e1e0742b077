/*
 * The name-card studio's editor: the studio's web page in a WebView (JavaScript and DOM storage on),
 * kept on its site by NameCardEditorWebViewClient, with image picking through
 * NameCardEditorChromeClient and file export through NameCardDownloadBridge.
 */
package com.torlavo.fortyfive

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView

/** The name under which the editor page reaches NameCardDownloadBridge. */
internal const val NameCardBridgeName = "FortyFiveNameCard"

/** The page's file chooser still waiting for a picked image, if any. */
internal fun nameCardFileCallback(state: MutableState<ValueCallback<Array<Uri>>?>): ValueCallback<Array<Uri>>? = state.value

internal fun setNameCardFileCallback(state: MutableState<ValueCallback<Array<Uri>>?>, callback: ValueCallback<Array<Uri>>?) {
    state.value = callback
}

/** The picked image (or null when the picker was closed) goes to the waiting chooser, which is then cleared. */
@Composable
internal fun NameCardEditor(url: String) {
    val fileCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        nameCardFileCallback(fileCallback)?.onReceiveValue(uri?.let { arrayOf(it) })
        setNameCardFileCallback(fileCallback, null)
    }
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = NameCardEditorWebViewClient(context)
                webChromeClient = NameCardEditorChromeClient(picker, fileCallback)
                addJavascriptInterface(NameCardDownloadBridge(context), NameCardBridgeName)
                loadUrl(url)
            }
        },
        modifier = Modifier.fillMaxSize().testTag("name-card-editor"),
    )
}
