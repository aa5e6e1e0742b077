/*
 * Maps screens, feature ids and server targets onto app route strings. Screens are folded to a
 * tab, feature ids get a "feature/" prefix, and server target or type codes become fixed route
 * names.
 */
package com.torlavo.fortyfive

object MobileRoutes {
    val tabs = listOf(Screen.Home, Screen.Customers, Screen.Work, Screen.Learn, Screen.Me)
    private val standaloneRoutes = setOf("book-practice-purchase", "ai-token-balance")

    /**
     * Ai has no tab of its own, so it is shown under Home.
     */
    fun primary(screen: Screen): Screen = if (screen == Screen.Ai) Screen.Home else screen

    /**
     * Rebuilds the feature list from every screen on each call.
     */
    fun feature(id: String): AppFeature? =
        Screen.entries.flatMap(::featureSpecs).find { it.id == id }

    /**
     * A known feature id becomes "feature/<id>", and any other id is returned unchanged.
     */
    fun destination(id: String): String = feature(id)?.let { "feature/$id" } ?: id

    fun isStandaloneRoute(id: String): Boolean = id in standaloneRoutes

    fun supportsTarget(id: String): Boolean = feature(id) != null || isStandaloneRoute(id)

    /**
     * Type is checked before target, so daily_checkin wins over any target. For example,
     * forTarget("orders") gives "me-shop", and an empty or unknown target gives "home-journey".
     */
    fun forTarget(target: String, type: String = ""): String = when {
        type == "daily_checkin" -> "work-record"
        type == "mistake_review" -> "work-exam"
        target == "borrow" -> "borrow-list"
        target == "meeting" -> "meeting-list"
        target == "team" -> "team-list"
        target in setOf("learn", "learning") -> "work-learning"
        target == "ai" -> "ai-ask"
        target in setOf("shop", "orders", "purchase") -> "me-shop"
        target in setOf("activate", "account") -> "me-status"
        else -> "home-journey"
    }
}
