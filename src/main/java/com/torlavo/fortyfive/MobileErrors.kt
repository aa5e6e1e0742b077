/*
 * Turns a server message and HTTP status into user-facing text. A status-based Chinese fallback is
 * chosen first. The cleaned message replaces it only if it passes every filter, and phone masking
 * is applied last.
 */
package com.torlavo.fortyfive

import kotlin.text.Regex
import kotlin.text.RegexOption

private val internalErrorDetails =
  Regex(
    """[{}<>]|https?://|/(?:www|var|etc|home|Users|storage)/|[A-Za-z]:\\|\b(?:SQLSTATE|PDOException|Exception|Traceback|stack\s*trace|JSON|user_?id|request_?id|[a-z]+_[a-z_]+)\b|\b(?:SELECT|INSERT|UPDATE|DELETE)\s+""",
    RegexOption.IGNORE_CASE,
  )

fun safeApiMessage(
  value: String,
  status: Int = 0,
): String {
  val fallback =
    when (status) {
      401 -> "登录已失效，请重新登录。"
      403 -> "当前账号暂无权限，请检查正版权益。"
      404 -> "内容不存在或已移除，请返回后刷新。"
      429 -> "操作频繁，请稍后重试。"
      in 500..599 -> "服务暂时不可用，请稍后重试。"
      else -> "操作未完成，请稍后重试。"
    }
  // 3xx and 5xx statuses always show the fallback and ignore the message.
  if (status in 500..599 || status in 300..399) return fallback
  val message = cleanDisplayText(value)
  // Messages that are blank, over 180 characters, or match the internal-detail pattern use the
  // fallback.
  if (message.isBlank() || message.length > 180 || internalErrorDetails.containsMatchIn(message)) return fallback
  if (!message.any { it.code in 0x4e00..0x9fff }) return fallback
  if (looksLikeMojibake(message)) return fallback
  return maskPhonesInText(message)
}
