/*
 * Checks how mobileError and safeApiMessage turn failures into text for the user. Statuses 401,
 * 403, 429 and 503, and an IOException, each get fixed text whatever the server sent. Other
 * statuses show the server's message only when it passes the checks in the second test.
 */
package com.torlavo.fortyfive

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

class MobileErrorsTest {
    @Test
    fun statusesWithTheirOwnTextIgnoreTheServerMessage() {
        assertEquals("登录已过期，请重新登录。", mobileError(ApiException("请先登录", 401)))
        assertEquals("当前账号尚未开通此功能，请在「我的」查看正版权益。", mobileError(ApiException("没有权限", 403)))
        assertEquals("操作频繁，请稍后重试。", mobileError(ApiException("太快了", 429)))
        assertEquals("服务暂时不可用，请稍后重试。", mobileError(ApiException("数据库坏了", 503)))
        assertEquals("内容暂时无法读取，请检查网络后重试。", mobileError(IOException("Connection refused")))
    }

    @Test
    fun otherStatusesShowOnlyShortCleanChineseText() {
        assertEquals("手机号格式不正确。", mobileError(ApiException("手机号格式不正确。", 422)))
        assertEquals("内容不存在或已移除，请返回后刷新。", mobileError(ApiException("Not Found", 404)))
        // A blank message, one of 181 characters, SQL words, an identifier-like field name, a
        // link, a 3xx status and the mis-encoded string each fall back to the generic text.
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("   ", 422))
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("错".repeat(181)))
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("服务器 UPDATE users SET 失败"))
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("字段 user_id 不能为空"))
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("请访问 https://example.com 查看"))
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("å­¦ä¹ 失败"))
        assertEquals("操作未完成，请稍后重试。", safeApiMessage("保存成功", 302))
    }

    @Test
    fun phoneNumbersInAShownMessageAreMasked() {
        // A phone number in a message keeps only its first three and last four digits.
        assertEquals("138****8000 已注册", safeApiMessage("13800138000 已注册", 409))
    }
}
