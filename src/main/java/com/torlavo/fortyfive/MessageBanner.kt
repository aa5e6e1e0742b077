/*
 * Renders the shared status message as a full-width rounded banner whose colours depend on whether
 * the text contains 失败, the marker that failure fallbacks such as removeMemberClick's carry.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.MessageBanner(message: MutableState<String>) {
    // Background and text colour run the same contains check, so failure text gets a red tint and
    // anything else, including an empty message, goes green.
    Text(
        message.value,
        modifier = Modifier.fillMaxWidth()
            .background(
                if (message.value.contains("失败")) brandRed.copy(alpha = 0.08f) else Color(0xFFEAF6EF),
                RoundedCornerShape(8.dp),
            )
            .padding(12.dp),
        color = if (message.value.contains("失败")) brandRed else Color(0xFF2F7D5B),
    )
}
