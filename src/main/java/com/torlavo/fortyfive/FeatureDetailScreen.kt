package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Insights
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The screen of every feature without a branch of its own in FeatureRouteContent: a workbench where
 * the feature has one; otherwise the account page for me-status, and for a feature that has only
 * data, what the endpoints of its tab return.
 */
@Composable
fun FeatureDetailScreen(
    spec: AppFeature,
    client: ApiClient,
    user: NativeUser,
    onUserChanged: (NativeUser) -> Unit,
    onLogout: () -> Unit,
    onOpenRoute: (Screen, String) -> Unit,
) {
    when (spec.id) {
        "home-life-style" -> MobileLifeStyleScreen(client) { route -> onOpenRoute(Screen.Home, route) }
        "ai-ask" -> MobileAiCoachScreen(client) { onOpenRoute(Screen.Home, "ai-token-balance") }
        "meeting-list", "meeting-add" -> MeetingWorkbenchScreen(client, createFirst = spec.id == "meeting-add")
        "team-list" -> TeamMembersWorkbenchScreen(client)
        "team-coaching" -> TeamCoachingScreen(client)
        "team-replication" -> TeamReplicationScreen(client)
        "work-exam" -> MobileExamScreen(client) { route -> onOpenRoute(spec.screen, route) }
        "work-course-map" -> MobileCourseMapScreen(client, { route -> onOpenRoute(spec.screen, route) })
        "customer-crm" -> ProspectCrmWorkbenchScreen(client)
        "borrow-workbench" -> BorrowScreen(client) { route -> onOpenRoute(Screen.Customers, route) }
        "me-shop" -> ShopWorkbenchScreen(client, user, onOpenRoute)
        "me-orders" -> ShopOrdersScreen(client, onOpenRoute)
        "me-entitlements" -> ShopEntitlementsScreen(client, onOpenRoute)
        "me-name-card" -> NameCardStudioScreen(client)
        else -> FeatureDataScreen(spec, client, user, onUserChanged, onLogout)
    }
}

@Composable
private fun FeatureDataScreen(
    spec: AppFeature,
    client: ApiClient,
    user: NativeUser,
    onUserChanged: (NativeUser) -> Unit,
    onLogout: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val refresh = remember { mutableIntStateOf(0) }
    val activationCode = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp)) {
        when (spec.id) {
            "me-status" -> {
                item { with(AccountStatusItem(user, activationCode, scope, client, onUserChanged, message, refresh)) { Content() } }
                item { with(DataModuleItem(client, refresh)) { Content() } }
                item { with(LogoutItem(onLogout)) { Content() } }
            }
            "work-learning-control" -> item { DataModuleInline(client, refresh.intValue, learningRecordEndpoints) }
            "home-journey" -> {
                item { JourneyStagesCard(client, refresh) }
                item { DataModuleInline(client, refresh.intValue, featureEndpoints(spec.screen)) }
            }
            else -> item { DataModuleInline(client, refresh.intValue, featureEndpoints(spec.screen)) }
        }
    }
}

/**
 * The pipeline stages the app holds, one row each, with the status and proof that /api/journey's
 * stages give for the same step.
 */
@Composable
private fun JourneyStagesCard(client: ApiClient, refresh: MutableIntState) {
    val journey by mobileLoad(client, "/api/journey", refresh.intValue) { root -> root.objects("stages").associateBy { it.optString("step") } }
    CardBlock {
        VisualCardHeader("系统阶段", "学懂、跟进、成交、复制、证据", Icons.Filled.Insights, brandRed)
        NativeAppContracts.pipelineStages.forEach { stage ->
            val found = journey.data?.get(stage.step)
            Box(Modifier.testTag("journey-stage-${stage.step}")) {
                BusinessItemRow(
                    BusinessListItem(
                        title = "${stage.step} ${stage.title}",
                        subtitle = stage.detail,
                        meta = found?.optString("proof").orEmpty(),
                        badge = found?.optString("status").orEmpty(),
                        accent = brandRed,
                        icon = Icons.Filled.Insights,
                    ),
                )
            }
        }
        MobileLoadStatus(journey.loading && journey.data == null, journey.error) { refresh.intValue++ }
    }
}

/** Learning records: what the learning control tower computes from lessons, practice and exams. */
private val learningRecordEndpoints = NativeAppContracts.workEndpoints.filter { it.path == "/api/learning-control-tower" }

/**
 * The endpoint list NativeAppContracts gives each tab; the learning features share the Work list.
 */
private fun featureEndpoints(screen: Screen): List<EndpointSpec> = when (screen) {
    Screen.Home -> NativeAppContracts.homeEndpoints
    Screen.Customers -> NativeAppContracts.customerEndpoints
    Screen.Work, Screen.Learn -> NativeAppContracts.workEndpoints
    Screen.Ai -> NativeAppContracts.aiEndpoints
    Screen.Me -> NativeAppContracts.meEndpoints
}
