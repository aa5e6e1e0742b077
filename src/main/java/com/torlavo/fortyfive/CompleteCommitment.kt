/*
 * Marks a commitment completed by posting all its fields with status "completed", then triggers
 * reload.
 */
package com.torlavo.fortyfive

internal suspend fun completeCommitment(
    client: ApiClient,
    commitment: MobileLifeCommitment,
    reload: () -> Unit
) {
    // Any exception from the post or requiredObject is caught here, so a failure quietly skips
    // reload.
    runCatching {
        client.post(
            "/api/life-style/commitments",
            jsonOf(
                "id" to commitment.id,
                "commitment_type" to commitment.type,
                "title" to commitment.title,
                "promise" to commitment.promise,
                "due_date" to commitment.dueDate,
                "status" to "completed"
            )
        ).data.requiredObject()
    }.onSuccess { reload() }
}
