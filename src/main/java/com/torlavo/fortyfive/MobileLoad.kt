/*
 * Generic load state whose defaults mean loading, with no data, no error and no entitlements.
 */
package com.torlavo.fortyfive

data class MobileLoad<T>(
    val data: T? = null,
    val loading: Boolean = true,
    val error: String = "",
    val requiredEntitlements: Set<String> = emptySet(),
)
