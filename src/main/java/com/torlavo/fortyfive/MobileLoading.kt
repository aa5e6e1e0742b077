/*
 * Loads one API path into Compose produced state, turning every non-cancellation failure into
 * error fields.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.ProduceStateScope
import java.util.concurrent.CancellationException

internal suspend fun <T> ProduceStateScope<MobileLoad<T>>.loadMobile(
    client: ApiClient,
    path: String,
    decode: (Any?) -> T
) {
    value = MobileLoad()
    try {
        val result = client.get(path)
        // A throw from requiredObject or decode is caught below like a request failure.
        value = MobileLoad(data = decode(result.data.requiredObject()), loading = false)
    } catch (error: CancellationException) {
        // Cancellation must propagate instead of being reported as a load error
        throw error
    } catch (error: Exception) {
        // Only ApiException supplies entitlements; other failures report an empty set.
        value = MobileLoad(
            loading = false,
            error = mobileError(error),
            requiredEntitlements = (error as? ApiException)?.requiredEntitlements ?: emptySet()
        )
    }
}
