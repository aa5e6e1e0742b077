package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lazy list item that places ProspectCrmCardBlockContent inside a CardBlock.
 */
internal class ProspectCrmCardItem(
    private val prospects: JSONArray,
    private val counts: JSONObject,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            CardBlock(
                content = { ProspectCrmCardBlockContent(prospects, counts, refresh)(this) }
            )
    }
}
