package com.torlavo.fortyfive

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Callback taking a position and a text; forwards to [pageAction]. */
class PageActionLambda(
    val scope: CoroutineScope,
    val pageIndex: MutableIntState,
    val message: MutableState<*>,
    val client: ApiClient,
    val context: Context
) : Function2<Int, String?, Unit> {

    /**
     * The captured values come first, then position and text. text may be null and is forwarded
     * unchecked.
     */
    override fun invoke(position: Int, text: String?) =
        pageAction(scope, pageIndex, message, client, context, position, text)
}
