package com.torlavo.fortyfive

// Maps a list index to the key of the item at that index.
class MobileLearningItemsKey<T : Any?>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any> {
  /**
   * Keys must be unique across items; an out-of-range index throws.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
