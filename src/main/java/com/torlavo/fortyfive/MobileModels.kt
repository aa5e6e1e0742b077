/*
 * Reads fields from org.json objects for the mobile models and decides whether a quiz may be
 * submitted. The lenient readers (text, paragraphs) turn missing or unexpected values into an
 * empty string. The strict readers (requiredObject, requiredText, number, objects) throw
 * ApiException with one shared message, so a parse fails as a whole on a malformed payload.
 */
package com.torlavo.fortyfive

import org.json.JSONObject

fun canSubmitQuiz(
    selectedBankId: Int,
    questionsBankId: Int,
    questionCount: Int,
    bankLoading: Boolean,
    questionLoading: Boolean,
    submitting: Boolean,
    questionError: String
): Boolean {
    // Every check must pass. For example, selectedBankId 3 with questionsBankId 2 means the loaded
    // questions are stale, so the result is false.
    return selectedBankId > 0 && questionsBankId == selectedBankId && questionCount > 0 &&
        !bankLoading && !questionLoading && !submitting && questionError.isBlank()
}

fun Any?.requiredObject(): JSONObject {
    return this as? JSONObject ?: throw ApiException("数据暂时无法读取，请稍后重试。")
}

/**
 * Gives this a distinct JVM name, because the top-level text(json, key) below would otherwise
 * compile to the same static signature.
 */
@JvmName("textOf")
fun JSONObject.text(key: String): String {
    // Strings are cleaned, and a literal "null" becomes empty. Numbers and booleans are turned
    // into strings, so 42 gives "42". Objects, arrays and missing keys give "".
    return when (val value = opt(key)) {
        is String -> cleanDisplayText(value).takeUnless { it == "null" }.orEmpty()
        is Number, is Boolean -> value.toString()
        else -> ""
    }
}

fun text(json: JSONObject, key: String): String = json.text(key)

/**
 * CRLF and lone CR are changed to LF first, so each line is cleaned on its own and the line breaks
 * survive. A value that is not a string gives "".
 */
fun JSONObject.paragraphs(key: String): String =
    ((opt(key) as? String).orEmpty())
        .replace("\r\n", "\n")
        .replace('\r', '\n')
        .lines()
        .joinToString("\n", transform = ::cleanDisplayText)
        .trim()

fun JSONObject.requiredText(key: String): String =
    text(key).takeIf(String::isNotBlank) ?: throw ApiException("数据暂时无法读取，请稍后重试。")

@JvmName("numberOf")
fun JSONObject.number(key: String): Int = runCatching { getInt(key) }.getOrElse { throw ApiException("数据暂时无法读取，请稍后重试。") }

fun number(json: JSONObject, key: String): Int = json.number(key)

fun JSONObject.objects(key: String): List<JSONObject> {
    // A missing array throws, but an empty array gives an empty list.
    val array = optJSONArray(key) ?: throw ApiException("数据暂时无法读取，请稍后重试。")
    return (0 until array.length()).map { array.getJSONObject(it) }
}
