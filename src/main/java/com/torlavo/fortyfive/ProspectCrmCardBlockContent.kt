package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3
import org.json.JSONArray
import org.json.JSONObject

/**
 * List-item body for the prospect board. It shows a header, four metrics and a button that adds
 * one to refresh. It reads the JSON it was built with and never changes it.
 */
internal class ProspectCrmCardBlockContent(
    private val prospects: JSONArray,
    private val counts: JSONObject,
    private val refresh: MutableIntState
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(cardBlock: ColumnScope, composer: Composer, i: Int) {
        // Skip when nothing changed since the last composition.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end are both guarded by the same check, so a trace event opened here is
            // closed before the method returns.
            if (isTraceInProgress()) {
                traceEventStart(
                    1254569857,
                    i,
                    -1,
                    "com.torlavo.fortyfive.ProspectCrmWorkbenchScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3495)"
                )
            }
            VisualCardHeader(
                title = "客户推进看板",
                subtitle = "优先处理到期跟进，再推进阅读、兴趣和会议培养。",
                icon = Icons.Filled.Groups,
                accent = navAccent(Screen.Customers),
                badge = "${prospects.length()} 人",
                composer = composer,
                changed = 54,
                changed1 = 0
            )
            VisualMetricGrid(
                metrics = listOf(
                    VisualMetric(
                        label = "总名单",
                        value = "${counts.optInt("total", prospects.length())} 人",
                        color = brandRed
                    ),
                    VisualMetric(
                        label = "待跟进",
                        value = "${counts.optInt("due", 0)} 人",
                        color = dangerColor(counts.optInt("due", 0))
                    ),
                    VisualMetric(
                        label = "阅读中",
                        value = "${counts.optInt("reading", 0)} 人",
                        color = brandBlue
                    ),
                    VisualMetric(
                        label = "会议培养",
                        value = "${counts.optInt("meeting", 0)} 人",
                        color = Color(0xFF5B4BA0)
                    )
                ),
                composer = composer,
                changed = 0
            )
            // The click handler is created only when its slot is empty. It keeps the refresh state
            // captured on the first composition and does not allocate a new lambda on every pass.
            composer.startReplaceGroup(-1792746136)
            var onClick = composer.rememberedValue()
            if (onClick == Composer.Empty) {
                onClick = {
                    refresh.intValue = refresh.intValue + 1
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            OutlinedButton(
                onClick = onClick as () -> Unit,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                content = ComposableSingletonsMainActivityKt.lambda63
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
