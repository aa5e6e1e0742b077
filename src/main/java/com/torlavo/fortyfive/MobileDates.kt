/*
 * Formats and validates yyyy-MM-dd dates in the Asia/Shanghai zone, making a new formatter on
 * every call.
 */
package com.torlavo.fortyfive

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object MobileDates {
  private fun formatter(): SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
      timeZone = TimeZone.getTimeZone("Asia/Shanghai")
      isLenient = false
    }

  fun today(): String = formatter().format(Date())

  fun valid(value: String): Boolean =
    runCatching {
      // A parsed value must format back unchanged, so 2024-2-5 fails; any exception gives false.
      formatter().parse(value)?.let { parsed -> formatter().format(parsed) == value } == true
    }.getOrDefault(false)
}
