/*
 * Lets a WebView page pick an image: each chooser request settles the pending callback, stores the
 * new one and opens the image picker.
 */
package com.torlavo.fortyfive

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class NameCardEditorChromeClient(
  private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
  private val fileCallback: MutableState<ValueCallback<Array<Uri>>?>
) : WebChromeClient() {
  override fun onShowFileChooser(
    webView: WebView?,
    filePathCallback: ValueCallback<Array<Uri>>?,
    fileChooserParams: FileChooserParams?
  ): Boolean {
    // Answering the older callback with null ends its request rather than leaving it open.
    nameCardFileCallback(fileCallback)?.onReceiveValue(null)
    setNameCardFileCallback(fileCallback, filePathCallback)
    filePicker.launch("image/*")
    return true
  }
}
