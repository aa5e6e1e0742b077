/*
 * Maps an index to a key by passing items[index] to key.
 */
package com.torlavo.fortyfive

class ProspectKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
