package com.torlavo.fortyfive

// Default content type: every item gets the same (null) content type.
val CommitmentHourNullContentType = object : Function1<Any?, Any?> {
    // Ignores its argument, so any item, including null, is accepted.
    override fun invoke(it: Any?): Any? = null
}
