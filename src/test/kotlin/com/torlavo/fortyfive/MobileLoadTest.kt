/*
 * Renders mobileLoad in a plain compose rule against a freshly started StandInServer. It checks
 * that a request with an unknown token ends with the expired-session text and an empty set of
 * required entitlements.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import com.torlavo.fortyfive.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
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

    /**
     * Stores each new state from composition into last and waits until loading is false. The
     * returned lambda reads last, so it sees any later recomposition too.
     */
    private fun load(client: ApiClient, path: String): () -> MobileLoad<Int> {
        var last = MobileLoad<Int>()
        rule.setContent {
            // The parser maps the response to the length of its items array.
            val state by mobileLoad(client, path, 0) { it.getJSONArray("items").length() }
            last = state
        }
        rule.waitFor { !last.loading }
        return { last }
    }

    @Test
    fun aLoadWithAnUnknownTokenSaysTheSessionExpired() {
        val result = load(ApiClient(server.baseUrl, "stale-token"), "/api/modules")()
        assertEquals("登录已过期，请重新登录。", result.error)
        assertEquals(emptySet<String>(), result.requiredEntitlements)
    }
}
