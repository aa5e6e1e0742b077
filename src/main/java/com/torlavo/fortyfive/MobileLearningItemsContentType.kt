package com.torlavo.fortyfive

// Maps a list index to the content type of the item at that index.
class MobileLearningItemsContentType<T : Any?, CT : Any?>(
    private val contentType: Function1<T, CT>,
    private val items: List<T>,
) : Function1<Int, CT> {
  /**
   * An index outside items throws, as in the key mapper.
   */
  override fun invoke(index: Int): CT = contentType(items[index])
}
