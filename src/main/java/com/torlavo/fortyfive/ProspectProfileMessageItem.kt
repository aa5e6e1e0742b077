/*
 * Shows a status message as full-width text. Both the tint and the text colour are chosen by
 * whether the message contains "失败". Because message.value is read during composition, the item
 * restyles whenever the message changes.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3

internal class ProspectProfileMessageItem(
    private val message: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
            // The same contains check runs twice, once for the background and once for the text
            // colour, so both always agree.
            Text(
                text = message.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = if (message.value
                                .contains("失败")
                        ) {
                            // An 8% alpha copy of brandRed gives a faint red fill behind the red
                            // text.
                            brandRed
                                .copy(alpha = 0.08f)
                        } else {
                            Color(0xFFEAF6EF)
                        },
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp),
                color = if (message.value
                        .contains("失败")
                ) {
                    brandRed
                } else {
                    Color(0xFF2F7D5B)
                }
            )
    }
}
