/*
 * Lets a WebView page save a file given as a data URL: saveBase64 decodes it, writes it under a
 * 45秒系统 folder in Downloads, and reports the outcome by toast. Any exception inside, from parsing,
 * decoding or storage, is caught and shown as the failure message.
 */
package com.torlavo.fortyfive

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream

internal class NameCardDownloadBridge(private val context: Context) {
    @JavascriptInterface
    fun saveBase64(dataUrl: String, filename: String) {
        runCatching {
            val separator = dataUrl.indexOf(',')
            // Fails when there is no comma or it is the first character.
            require(separator > 0) { "文件内容无效" }
            // For "data:image/png;base64,..." this yields "image/png"; with no "data:" prefix the
            // type falls back to application/octet-stream.
            val mimeType = dataUrl.substring(0, separator)
                .substringAfter("data:", "application/octet-stream")
                .substringBefore(';')
            // Invalid Base64 throws here and ends as the failure toast.
            val payload = Base64.decode(dataUrl.substring(separator + 1), Base64.DEFAULT)
            // Path and reserved characters become "_", the name is cut to 120 characters, and a
            // blank result uses the default name.
            val safeName = filename.replace(Regex("[\\\\/:*?\"<>|]"), "_").take(120).ifBlank { "45秒名片文件" }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, safeName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/45秒系统")
                    // IS_PENDING 1 keeps the entry hidden while its bytes are written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: error("无法创建下载文件")
                context.contentResolver.openOutputStream(uri)?.use { it.write(payload) }
                    ?: error("无法写入下载文件")
                // Clearing first means the update only changes IS_PENDING to 0, publishing the
                // finished file.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                context.contentResolver.update(uri, values, null, null)
            } else {
                // Before Android Q the file goes to the app's own external Downloads directory
                // instead of MediaStore.
                val directory = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "45秒系统")
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                FileOutputStream(File(directory, safeName)).use { it.write(payload) }
            }
            notifyUser("$safeName 已保存到下载目录")
        }.onFailure { notifyUser("文件保存失败，请重试") }
    }

    private fun notifyUser(message: String) {
        // JavascriptInterface calls arrive off the main thread, so the toast is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
