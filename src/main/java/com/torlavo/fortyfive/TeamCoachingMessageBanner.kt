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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Reads message.value while composing, so the banner redraws whenever the shared message changes.
 */
internal class TeamCoachingMessageBanner(
    private val message: MutableState<kotlin.String>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // The color depends on the text: a message containing "失败" is brandRed, and any other
        // message, including an empty one, is brandBlue.
        Text(
            text = message.value,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(12.dp),
            color = if (message.value.contains("失败")) brandRed else brandBlue,
        )
    }
}
