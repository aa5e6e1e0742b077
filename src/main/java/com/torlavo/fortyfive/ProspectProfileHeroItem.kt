package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3
import org.json.JSONObject

/**
 * Lazy list item with the profile's hero card, built from the prospect's name.
 */
internal class ProspectProfileHeroItem(
    private val prospect: JSONObject
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1811094214,
                    i,
                    -1,
                    "com.torlavo.fortyfive.ProspectProfileScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3627)"
                )
            }
            HeroCard(
                title = readableText(prospect.optString("name"), "客户画像"),
                text = "围绕一个真实对象维护关系、意愿、行动记录和下一次联系。",
                badge = false,
                badge2 = false,
                composer = composer,
                changed = 48,
                changed1 = 12
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
