/*
 * Holds a spec with its untyped data and an optional error, which defaults to null.
 */
package com.torlavo.fortyfive

data class EndpointResult(
    val spec: EndpointSpec,
    val data: Any?,
    val error: String? = null,
)
