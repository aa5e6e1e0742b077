/*
 * Marks a wish completed by resending its fields with status "completed"; reload runs only if
 * nothing throws.
 */
package com.torlavo.fortyfive

internal suspend fun completeWish(
    client: ApiClient,
    wish: MobileLifeWish,
    reload: () -> Unit
) {
    // Failures are caught and dropped without notice.
    runCatching {
        client.post(
            "/api/life-style/wishes",
            jsonOf(
                "id" to wish.id,
                "title" to wish.title,
                "why" to wish.why,
                "target_date" to wish.targetDate,
                "status" to "completed"
            )
        ).data.requiredObject()
    }.onSuccess { reload() }
}
