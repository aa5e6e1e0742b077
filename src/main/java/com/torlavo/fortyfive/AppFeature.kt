package com.torlavo.fortyfive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Today
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A feature opens as "feature/<id>" under its screen's tab (Ai's under Home); ids are unique across
 * all screens.
 */
data class AppFeature(val id: String, val screen: Screen, val title: String, val icon: ImageVector)

private val features: Map<Screen, List<AppFeature>> = listOf(
    AppFeature("home-today", Screen.Home, "今日优先级", Icons.Filled.Today),
    AppFeature("home-journey", Screen.Home, "系统判断", Icons.Filled.Insights),
    AppFeature("home-life-style", Screen.Home, "生活路径", Icons.Filled.Favorite),
    AppFeature("customer-list", Screen.Customers, "客户名单", Icons.Filled.Groups),
    AppFeature("customer-add", Screen.Customers, "添加客户", Icons.Filled.PersonAdd),
    AppFeature("customer-profile", Screen.Customers, "客户画像", Icons.Filled.AccountCircle),
    AppFeature("customer-crm", Screen.Customers, "客户推进看板", Icons.Filled.Insights),
    AppFeature("borrow-list", Screen.Customers, "借书记录", Icons.Filled.Book),
    AppFeature("borrow-action", Screen.Customers, "借书行动", Icons.Filled.TaskAlt),
    AppFeature("borrow-add", Screen.Customers, "登记借出", Icons.Filled.Inventory2),
    AppFeature("borrow-workbench", Screen.Customers, "借书工作台", Icons.Filled.Book),
    AppFeature("work-record", Screen.Work, "记录行动", Icons.Filled.EditNote),
    AppFeature("meeting-list", Screen.Work, "铁板烧会议", Icons.Filled.Event),
    AppFeature("meeting-add", Screen.Work, "组织铁板烧小组", Icons.Filled.Groups),
    AppFeature("team-list", Screen.Work, "团队伙伴", Icons.Filled.Groups),
    AppFeature("team-coaching", Screen.Work, "带教记录", Icons.Filled.FactCheck),
    AppFeature("team-replication", Screen.Work, "团队复制", Icons.Filled.TrendingUp),
    AppFeature("work-learning", Screen.Learn, "学习路线", Icons.Filled.School),
    AppFeature("work-course-foundation", Screen.Learn, "基础课程", Icons.Filled.Book),
    AppFeature("work-course-team", Screen.Learn, "团队课程", Icons.Filled.Book),
    AppFeature("work-course-meeting", Screen.Learn, "会议课程", Icons.Filled.Book),
    AppFeature("work-course-map", Screen.Learn, "课程地图", Icons.Filled.School),
    AppFeature("work-exam", Screen.Learn, "题库考试", Icons.Filled.FactCheck),
    AppFeature("work-learning-control", Screen.Learn, "学习记录", Icons.Filled.CheckCircle),
    AppFeature("ai-ask", Screen.Ai, "AI 唐教练", Icons.Filled.AutoAwesome),
    AppFeature("me-status", Screen.Me, "账号与正版资格", Icons.Filled.AccountCircle),
    AppFeature("me-shop", Screen.Me, "礼遇商店", Icons.Filled.Storefront),
    AppFeature("me-orders", Screen.Me, "我的订单", Icons.Filled.ReceiptLong),
    AppFeature("me-entitlements", Screen.Me, "我的权益", Icons.Filled.CardMembership),
    AppFeature("me-name-card", Screen.Me, "名片生成器权益", Icons.Filled.AccountCircle),
).groupBy { it.screen }

fun featureSpecs(screen: Screen): List<AppFeature> = features[screen].orEmpty()

fun featureTitle(feature: AppFeature): String = feature.title

fun featureIcon(feature: AppFeature): ImageVector = feature.icon

/**
 * Feature ids that the root screens open by meaning rather than by literal id.
 */
object MobileRouteFeature {
    const val NewAction = "work-record"
    const val NewActionFromServer = "work-record"
    const val Profile = "me-entitlements"
    const val Website = "me-shop"
    const val CourseShop = "me-shop"
    const val ClientVerification = "me-status"
}
