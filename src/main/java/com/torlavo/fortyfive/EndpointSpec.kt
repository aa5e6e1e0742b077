/*
 * Pairs a display title with a path, and equality compares both fields.
 */
package com.torlavo.fortyfive

data class EndpointSpec(val title: String, val path: String)
