/*
 * Lazy-list hero item for one prospect's profile. Its title comes from the prospect's "name" field
 * via readableText, with "客户画像" supplied as the alternative. The descriptive text is fixed.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3
import org.json.JSONObject

internal class ProspectProfileHeroItem(
    private val prospect: JSONObject
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            HeroCard(
                title = readableText(prospect.optString("name"), "客户画像"),
                text = "围绕一个真实对象维护关系、意愿、行动记录和下一次联系。",
            )
    }
}
