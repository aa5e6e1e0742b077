/*
 * Builds the body of the prospect dashboard card from a prospect list and a JSON object of counts:
 * a header whose badge shows the list size, a four-cell metric grid, and a full-width refresh
 * button. The metrics read the counts object by key, falling back to the list size or zero when a
 * key is missing. The refresh button only bumps a shared integer state. Whatever reads that
 * counter is expected to reload the data that feeds this card.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ColumnScope passed to invoke is not used. The children are emitted into whatever column the
 * caller is composing.
 */
internal class ProspectCrmCardBlockContent(
    private val prospects: JSONArray,
    private val counts: JSONObject,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun invoke(cardBlock: ColumnScope) {
            // The badge counts the entries actually in the prospects array, not the "total" count.
            // The two can differ if the counts object reports another number.
            VisualCardHeader(
                title = "客户推进看板",
                subtitle = "优先处理到期跟进，再推进阅读、兴趣和会议培养。",
                icon = Icons.Filled.Groups,
                accent = navAccent(Screen.Customers),
                badge = "${prospects.length()} 人",
            )
            // Each optInt call falls back to its default when the key is absent or not numeric.
            // For example, counts {"due":3} with 10 prospects shows total 10, due 3, reading 0 and
            // meeting 0.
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
                )
            )
            // remember with no keys keeps one lambda instance across recompositions, so the button
            // receives a stable onClick.
            val onClick: () -> Unit = remember {
                {
                    // Increments the shared counter, for example from 3 to 4. Any composition or
                    // effect that reads refresh.intValue observes the new value.
                    refresh.intValue = refresh.intValue + 1
                }
            }
            OutlinedButton(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                content = { Text("刷新") }
            )
    }
}
