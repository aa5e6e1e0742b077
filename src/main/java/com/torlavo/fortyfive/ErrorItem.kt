/*
 * Adds a single list item showing the error text in DataErrorCard.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

fun LazyListScope.errorItem(error: MutableState<String>) {
    item { DataErrorCard("铁板烧会议", error.value) }
}
