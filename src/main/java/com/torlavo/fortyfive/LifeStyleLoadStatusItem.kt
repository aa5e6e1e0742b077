package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// List item that shows the loading / error status of the life style snapshot.
internal fun lifeStyleLoadStatusItem(
    reload: () -> Unit,
    result: State<MobileLoad<MobileLifeStyleSnapshot>>
): @Composable LazyItemScope.() -> Unit = {
    MobileLoadStatus(
        result.value.loading,
        result.value.error,
        reload
    )
}
