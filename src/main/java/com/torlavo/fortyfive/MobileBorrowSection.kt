/*
 * Adds one lazy-list item that places the reload and add buttons inside MobileSection.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.mobileBorrowSection(reload: () -> Unit, onOpen: (String) -> Unit) {
    item {
        MobileSection("借书记录") {
            MobileBorrowActionButtons(reload, onOpen)
        }
    }
}
