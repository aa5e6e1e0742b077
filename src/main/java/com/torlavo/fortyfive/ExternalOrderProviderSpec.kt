/*
 * Immutable record of a provider's id, title, status text and active flag.
 */
package com.torlavo.fortyfive

data class ExternalOrderProviderSpec(
    val id: String,
    val title: String,
    val status: String,
    val active: Boolean,
)
