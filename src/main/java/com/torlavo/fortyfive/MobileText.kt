package com.torlavo.fortyfive

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

// The palette; brandRed, brandBlue and paper are the values of res/values/colors.xml.
val brandRed = Color(0xFFB8232F)
val brandBlue = Color(0xFF1F5F8B)
val paper = Color(0xFFF7F5F0)
val ink = Color(0xFF1D2328)
val muted = Color(0xFF5E6A73)

/**
 * Builds an object from pairs; a null value leaves its key out.
 */
fun jsonOf(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
    pairs.forEach { (key, value) -> if (value != null) put(key, value) }
}

/**
 * One line of server text made fit to show: control and zero-width characters become spaces,
 * runs of spaces collapse, and the ends are trimmed.
 */
fun cleanDisplayText(value: String): String =
    value.replace(Regex("[\\p{Cc}\\u200B-\\u200F\\u2028\\u2029\\uFEFF]"), " ")
        .replace(Regex(" {2,}"), " ")
        .trim()

/**
 * UTF-8 read as Latin-1 (e.g. "å­¦"), or replacement characters left by a broken decode.
 */
fun looksLikeMojibake(text: String): Boolean =
    '\uFFFD' in text || Regex("[\\u00C2-\\u00EF][\\u0080-\\u00BF]").containsMatchIn(text)

/**
 * 13800138000 becomes 138****8000; anything that isn't an 11-digit number is returned cleaned.
 */
fun maskPhone(phone: String): String {
    val value = cleanDisplayText(phone)
    return if (Regex("^1[0-9]{10}$").matches(value)) value.take(3) + "****" + value.takeLast(4) else value
}

fun maskPhonesInText(text: String): String =
    text.replace(Regex("(?<![0-9])1[3-9][0-9]{9}(?![0-9])")) { maskPhone(it.value) }

/**
 * The cleaned value, or fallback when it is missing, blank, "null" or garbled.
 */
fun readableText(value: String?, fallback: String = ""): String =
    cleanDisplayText(value.orEmpty()).takeUnless { it.isBlank() || it == "null" || looksLikeMojibake(it) } ?: fallback

/**
 * A server message worth showing (short Chinese text with nothing internal in it, phones masked),
 * or fallback.
 */
fun displayMessage(value: String?, fallback: String): String {
    val shown = safeApiMessage(value.orEmpty())
    return if (shown == safeApiMessage("")) fallback else shown
}

@JvmName("displayMessageOf")
fun String?.displayMessage(fallback: String): String = displayMessage(this, fallback)

/**
 * A date or date-time as sent; blank for missing, "null" and zero dates.
 */
fun cleanDate(value: String): String =
    cleanDisplayText(value).takeUnless { it == "null" || it.startsWith("0000-00-00") }.orEmpty()

/**
 * yyyy-MM-dd of today plus days, in the zone of MobileDates.
 */
fun dateOffsetText(days: Int): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }
        .format(Date(System.currentTimeMillis() + days * 86_400_000L))

fun asJsonObject(value: Any?): JSONObject = value as? JSONObject ?: JSONObject()

@JvmName("asJsonObjectOf")
fun Any?.asJsonObject(): JSONObject = asJsonObject(this)

/**
 * The array's objects in order; entries that aren't objects are skipped.
 */
fun toObjectList(array: JSONArray): List<JSONObject> = (0 until array.length()).mapNotNull { array.optJSONObject(it) }

@JvmName("toObjectListOf")
fun JSONArray.toObjectList(): List<JSONObject> = toObjectList(this)

/**
 * Lenient readers: a missing key or a value of another type gives an empty result.
 */
fun JSONObject.objectArray(key: String): List<JSONObject> = optJSONArray(key)?.toObjectList().orEmpty()

fun JSONObject.stringArray(key: String): List<String> =
    optJSONArray(key)?.let { array -> (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() } }.orEmpty()

fun JSONObject.firstArray(key: String): JSONArray = optJSONArray(key) ?: JSONArray()

/**
 * Opens an address in the browser; false when the device has nothing that can open it.
 */
fun openUrl(context: Context, url: String): Boolean = try {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    true
} catch (error: ActivityNotFoundException) {
    false
}
