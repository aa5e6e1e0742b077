package com.torlavo.fortyfive

// group list default content type, always null.
object SyncGroupNullKey : (Any?) -> Nothing? {
    /**
     * returns null for every item, so all items share one value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
