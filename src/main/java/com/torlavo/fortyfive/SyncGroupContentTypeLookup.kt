package com.torlavo.fortyfive

// group list content type lookup.
class SyncGroupContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * index must be within items; the content type comes from that item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
