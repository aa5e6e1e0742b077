package com.torlavo.fortyfive

// member name default content type, always null.
object MemberNameNullKey : (Any?) -> Nothing? {
    /**
     * returns null for every item, so all items share one value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
