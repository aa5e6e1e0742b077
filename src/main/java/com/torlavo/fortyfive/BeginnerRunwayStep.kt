package com.torlavo.fortyfive

/**
 * One step of the beginner runway; featureId is the feature or route the step opens, under screen.
 */
data class BeginnerRunwayStep(
    val step: String,
    val title: String,
    val source: String,
    val action: String,
    val acceptance: String,
    val screen: Screen,
    val featureId: String,
)
