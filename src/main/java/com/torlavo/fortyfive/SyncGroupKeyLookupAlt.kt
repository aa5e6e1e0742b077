package com.torlavo.fortyfive

// group list key lookup variant.
class SyncGroupKeyLookupAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * index must be within items; the key is taken from that item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
