/*
 * Emits one lazy-list item: a CardBlock whose column content is the prospect dashboard body. The
 * same prospects, counts and refresh state are handed straight through, and the column receiver
 * (this) is passed into the content's invoke.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3
import org.json.JSONArray
import org.json.JSONObject

internal class ProspectCrmCardItem(
    private val prospects: JSONArray,
    private val counts: JSONObject,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            // A new ProspectCrmCardBlockContent is built each time this content lambda runs. It
            // holds no state of its own, so only its three arguments matter.
            CardBlock(
                content = { ProspectCrmCardBlockContent(prospects, counts, refresh)(this) }
            )
    }
}
