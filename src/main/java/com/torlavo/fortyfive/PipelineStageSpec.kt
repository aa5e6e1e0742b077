/*
 * Immutable record of three strings describing one pipeline stage.
 */
package com.torlavo.fortyfive

data class PipelineStageSpec(
    val step: String,
    val title: String,
    val detail: String,
)
