package com.torlavo.fortyfive

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.json.JSONTokener

/**
 * data is the value of the body's "data" key: an object for every success the screens read.
 */
class ApiResult(val data: Any?)

/**
 * statusCode is the HTTP status (0 when none applies); requiredEntitlements are
 * the keys the server says the account lacks, such as course_access.
 */
class ApiException(
    message: String,
    val statusCode: Int = 0,
    val requiredEntitlements: Set<String> = emptySet(),
) : Exception(message)

/**
 * JSON over HTTP to baseUrl with the session's bearer token. Each call moves to Dispatchers.IO
 * itself, so screens call it from the main thread. A success is HTTP 2xx with {"data": …}; any
 * other answer becomes an ApiException carrying the status, the server's message and its
 * required_entitlements. A network failure stays an IOException, which mobileError reports as one.
 */
class ApiClient(private val baseUrl: String, private val token: String = "") {
    suspend fun get(path: String): ApiResult = request("GET", path, null)

    suspend fun post(path: String, body: JSONObject): ApiResult = request("POST", path, body)

    suspend fun addGroupMember(
        id: Int,
        name: String,
        role: String,
        attendanceStatus: String,
        depositPaid: Boolean,
        shareNotes: String,
        nextAction: String,
    ): ApiResult = post(
        NativeAppContracts.meetingMembersPath,
        NativeAppContracts.meetingMemberCreatePayload(id, name, role, attendanceStatus, depositPaid, shareNotes, nextAction),
    )

    suspend fun updateProspectProfile(
        prospectId: Int,
        stage: String,
        relationship: String,
        decisionPower: Int,
        influenceLevel: Int,
        commitmentLevel: Int,
        nextFollowupAt: String,
        notes: String,
    ): ApiResult = post(
        NativeAppContracts.prospectUpdatePath,
        NativeAppContracts.prospectUpdatePayload(
            prospectId, relationship, decisionPower, influenceLevel, commitmentLevel, stage, nextFollowupAt, notes,
        ),
    )

    private suspend fun request(method: String, path: String, body: JSONObject?): ApiResult = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept", "application/json")
            if (token.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            val json = runCatching { JSONTokener(text).nextValue() as? JSONObject }.getOrNull()
            if (status !in 200..299) {
                val entitlements = json?.optJSONArray("required_entitlements")
                throw ApiException(
                    json?.optString("message").orEmpty().ifBlank { "HTTP $status" },
                    status,
                    (0 until (entitlements?.length() ?: 0)).map { entitlements!!.optString(it) }.toSet(),
                )
            }
            if (json == null) throw ApiException("数据暂时无法读取，请稍后重试。", status)
            ApiResult(json.opt("data").takeUnless { it == JSONObject.NULL })
        } finally {
            connection.disconnect()
        }
    }
}
