package com.torlavo.fortyfive

// group list null content type.
object SyncGroupNullContentType : (Any?) -> Nothing? {
    /**
     * returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
