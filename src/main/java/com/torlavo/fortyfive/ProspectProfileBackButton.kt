package com.torlavo.fortyfive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/**
 * Lazy list item holding a text button that calls onBack. Its label comes from a shared lambda.
 */
internal class ProspectProfileBackButton(
    private val onBack: () -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    911913615,
                    i,
                    -1,
                    "com.torlavo.fortyfive.ProspectProfileScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:3621)"
                )
            }
            // onBack is passed straight through rather than remembered, so each new instance's
            // callback reaches the button.
            TextButton(
                onClick = onBack,
                content = ComposableSingletonsMainActivityKt.lambda66
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
