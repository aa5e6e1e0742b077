/*
 * Renders one lazy-list item as a card with a bold heading, the snapshot's next action and a
 * full-width button that passes "ai-ask" to onOpen.
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LazyItemScope.MobileLifeStyleItemContent(
    data: MobileLifeStyleSnapshot,
    onOpen: (String) -> Unit,
) {
    CardBlock {
        Text(text = "今天先做", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // A blank nextAction is replaced by a fixed placeholder sentence, so the body line is
        // never empty.
        Text(text = data.nextAction.ifBlank { "把重要的生活安排写进日程。" }, color = muted)
        Button(onClick = { onOpen("ai-ask") }, modifier = Modifier.fillMaxWidth()) { Text("打开AI问答") }
    }
}
