package com.torlavo.fortyfive

// Default content type for lazy list items: always null.
object MobileLearningItemsDefault1 : Function1<Any?, Any?> {
  /**
   * Null for every item makes all items one shared content type for composition reuse.
   */
  override fun invoke(it: Any?): Nothing? = null
}
