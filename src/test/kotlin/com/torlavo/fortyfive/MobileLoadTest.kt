package com.torlavo.fortyfive

import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import com.torlavo.fortyfive.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileLoadTest {
    @get:Rule
    val rule = createComposeRule()
    private val server = StandInServer().start()

    @After
    fun stop() = server.stop()

    private fun load(client: ApiClient, path: String): () -> MobileLoad<Int> {
        var last = MobileLoad<Int>()
        rule.setContent {
            val state by mobileLoad(client, path, 0) { it.getJSONArray("items").length() }
            last = state
        }
        rule.waitFor { !last.loading }
        return { last }
    }

    @Test
    fun aRefusedLoadCarriesTheMessageAndTheRequiredEntitlements() {
        val user = server.store.addUser("张三", "13800138000", "password1")
        val result = load(ApiClient(server.baseUrl, server.store.signIn(user)), "/api/modules")()
        assertEquals("当前账号尚未开通此功能，请在「我的」查看正版权益。", result.error)
        assertEquals(setOf("course_access"), result.requiredEntitlements)
        assertEquals(null, result.data)
    }

    @Test
    fun aLoadWithAnUnknownTokenSaysTheSessionExpired() {
        val result = load(ApiClient(server.baseUrl, "stale-token"), "/api/modules")()
        assertEquals("登录已过期，请重新登录。", result.error)
        assertEquals(emptySet<String>(), result.requiredEntitlements)
    }

    @Test
    fun aGrantedLoadDecodesTheItems() {
        val user = server.store.addUser("张三", "13800138000", "password1")
        user.entitlements += "course_access"
        val result = load(ApiClient(server.baseUrl, server.store.signIn(user)), "/api/modules")()
        assertEquals(3, result.data)
        assertEquals("", result.error)
        assertFalse(result.loading)
    }
}
