/*
 * Keeps the WebView on one site: navigation passes only for https with that exact host, and
 * anything else is cancelled with a toast.
 */
package com.torlavo.fortyfive

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

class NameCardEditorWebViewClient(private val context: Context) : WebViewClient() {
  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
    val uri = request.url
    val allowed = uri.scheme == "https" && uri.host == "app.namecard.example"
    if (!allowed) {
      Toast.makeText(context, "为保护账号安全，已阻止离开名片工作室。", Toast.LENGTH_SHORT).show()
    }
    // Returning true cancels the load; returning false lets the WebView continue.
    return !allowed
  }
}
