/*
 * Builds the app's signed-in navigation shell: a Compose scaffold with a top header, a bottom tab
 * bar and a NavHost that gives each tab its own nested graph. AppShell watches the current
 * back-stack entry and works out from it which tab owns the screen, whether the screen is a tab
 * root, and which title to show. Root screens get the tab bar and a profile shortcut, and deeper
 * screens get a back arrow. Back presses on a root go to the Home tab, and on Home a second press
 * exits. Route helpers read arguments and saved state from the entry being composed, so they must
 * run inside a NavHost destination.
 */
package com.torlavo.fortyfive

import android.widget.Toast
import android.os.SystemClock
import androidx.compose.animation.AnimatedContentScope
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navigation

/**
 * Maps the brand colours onto Material 3 colour roles for a light theme; roles not set here keep
 * the lightColorScheme defaults.
 */
val MobileColorScheme = lightColorScheme(
    primary = brandRed,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFBECEE),
    onPrimaryContainer = ink,
    secondary = brandBlue,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFEAF1F5),
    onSecondaryContainer = ink,
    tertiary = Color(0xFF247456),
    tertiaryContainer = Color(0xFFEEF6F1),
    background = paper,
    onBackground = ink,
    surface = Color.White,
    onSurface = ink,
    onSurfaceVariant = muted,
    outline = Color(0xFF858B91),
    outlineVariant = Color(0xFFDDE1E4),
    surfaceContainer = paper,
    surfaceContainerHighest = Color(0xFFECEFF1),
)

/**
 * Copies each of the fifteen default Material text styles with letter spacing forced to zero;
 * size, weight and line height stay as in the base.
 */
val MobileTypography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge.copy(letterSpacing = 0.sp),
        displayMedium = base.displayMedium.copy(letterSpacing = 0.sp),
        displaySmall = base.displaySmall.copy(letterSpacing = 0.sp),
        headlineLarge = base.headlineLarge.copy(letterSpacing = 0.sp),
        headlineMedium = base.headlineMedium.copy(letterSpacing = 0.sp),
        headlineSmall = base.headlineSmall.copy(letterSpacing = 0.sp),
        titleLarge = base.titleLarge.copy(letterSpacing = 0.sp),
        titleMedium = base.titleMedium.copy(letterSpacing = 0.sp),
        titleSmall = base.titleSmall.copy(letterSpacing = 0.sp),
        bodyLarge = base.bodyLarge.copy(letterSpacing = 0.sp),
        bodyMedium = base.bodyMedium.copy(letterSpacing = 0.sp),
        bodySmall = base.bodySmall.copy(letterSpacing = 0.sp),
        labelLarge = base.labelLarge.copy(letterSpacing = 0.sp),
        labelMedium = base.labelMedium.copy(letterSpacing = 0.sp),
        labelSmall = base.labelSmall.copy(letterSpacing = 0.sp),
    )
}

/**
 * Hosts every signed-in screen: the route derived from the back stack drives the header, the tab
 * bar, window-inset handling and back behaviour, and the callbacks are handed down to the feature
 * routes that change the user, log out or leave the app.
 */
@Composable
fun AppShell(
    user: NativeUser,
    client: ApiClient,
    onUserChanged: (NativeUser) -> Unit,
    onLogout: () -> Unit,
    onExitApp: () -> Unit,
) {
    // Remembered, so the same controller and back stack survive recomposition.
    val navController = rememberNavController()

    // Saves the current tab's nested stack when popping to the start destination and restores the
    // target tab's stack. For example, leaving Customers at customer-detail/5 for Learn and
    // tapping Customers again lands back on customer-detail/5. launchSingleTop keeps a re-tap from
    // stacking a second copy.
    fun selectTab(screen: Screen) {
        navController.navigate(screen.name) {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    fun open(destination: String) {
        navController.navigate(MobileRoutes.destination(destination)) { launchSingleTop = true }
    }

    // Observed as state, so every navigation recomposes the shell with the new route.
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val destination = currentBackStackEntry?.destination
    // This is the registered route pattern, such as "customer-detail/{id}", not the filled-in
    // path, which is why the title checks below match on prefixes. It is empty until the NavHost
    // has an entry.
    val currentRoute = destination?.route.orEmpty()
    // Only "feature/<id>" routes lose a prefix here; other routes are passed through unchanged,
    // and when no feature matches, the title falls back to the table below.
    val currentFeature = MobileRoutes.feature(currentRoute.removePrefix("feature/"))
    // Walks from the destination up through its parent graphs and picks the tab whose nested graph
    // contains it. "lesson-practice/{id}" sits outside every tab graph, so no tab matches and the
    // value falls back to Home.
    val currentScreen = MobileRoutes.tabs.firstOrNull { tab ->
        generateSequence(destination) { it.parent }.any { it.route == tab.name }
    } ?: Screen.Home
    // True for "Learn/root" and similar tab roots, and for the empty route before the first entry
    // exists. False for "module/{id}" or "feature/x", which hide the tab bar and show a back
    // arrow.
    val atRoot = currentRoute.isEmpty() || currentRoute.endsWith("/root")
    // Time of the first back press in the exit sequence; 0 means no press is pending.
    val lastExitBack = remember { mutableLongStateOf(0L) }
    val context = LocalContext.current
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Built once per composition of the shell; every Screen's feature specs are flattened into one
    // list and later filed under their primary tab.
    val features = remember { Screen.entries.flatMap { featureSpecs(it) } }

    // Clears a pending exit press whenever the route changes, so a press on Home followed by
    // navigating away and back does not count toward exiting.
    LaunchedEffect(currentRoute) { lastExitBack.longValue = 0L }

    // A matching feature's title wins. Otherwise the route pattern picks a fixed title, and any
    // route not listed, such as "book-practice-purchase", shows the owning tab's title.
    val title = currentFeature?.title ?: when {
        currentRoute.startsWith("customer-detail/") -> "客户详情"
        currentRoute.startsWith("customer-edit/") -> "编辑资料"
        currentRoute.startsWith("customer-followup/") -> "记录跟进"
        currentRoute.startsWith("borrow-detail/") -> "借书详情"
        currentRoute.startsWith("borrow-new/") -> "登记借出"
        currentRoute.startsWith("borrow-followup/") -> "借书跟进"
        currentRoute.startsWith("borrow-return/") -> "确认归还"
        currentRoute == "borrow-customers" -> "选择借阅人"
        currentRoute == "ai-token-balance" -> "Token 余额与用量"
        currentRoute.startsWith("module/") -> "课程章节"
        currentRoute.startsWith("lesson-practice/") -> "本节练习记录"
        currentRoute.startsWith("lesson-note/") -> "完成学习"
        currentRoute.startsWith("lesson/") -> "课程正文"
        currentRoute.startsWith("action-detail/") -> "行动详情"
        currentRoute == "addresses" -> "收货地址"
        currentRoute == "address-new" -> "新增收货地址"
        currentRoute.startsWith("address-detail/") -> "地址详情"
        currentRoute.startsWith("address-edit/") -> "修改收货地址"
        else -> currentScreen.title
    }

    // Content insets are zeroed and handled by hand. The header pads for the status bar, the tab
    // bar pads for the navigation bar, and off-root screens pad the NavHost instead because the
    // tab bar is hidden.
    Scaffold(
        containerColor = Color.White,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            AppHeader(
                title = title,
                onBack = if (atRoot) null else ({ onBackPressedDispatcher?.onBackPressed() }),
                onProfile = if (atRoot && currentScreen != Screen.Me) {
                    ({ selectTab(Screen.Me) })
                } else {
                    null
                },
            )
        },
        bottomBar = {
            if (atRoot) {
                // The tab bar is shown only on tab roots.
                AppBottomNavigation(currentScreen, ::selectTab)
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "Home",
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .then(if (atRoot) Modifier else Modifier.navigationBarsPadding()),
        ) {
            // Each tab owns a nested graph whose start destination is "<tab>/root".
            MobileRoutes.tabs.forEach { tab ->
                navigation(
                    startDestination = "${tab.name}/root",
                    route = tab.name,
                ) {
                    // Each tab root receives the controller so it can open deeper routes within
                    // the same graph.
                    composable("${tab.name}/root") { RootRoute(tab, client, user, navController) }
                    // A feature is registered only under the tab that MobileRoutes.primary reports
                    // for its screen, so each "feature/<id>" route lives in one graph and the tab
                    // bar highlights that tab.
                    features.filter { MobileRoutes.primary(it.screen) == tab }.forEach { item ->
                        composable("feature/${item.id}") {
                            FeatureRoute(item, client, user, navController, onUserChanged, onLogout)
                        }
                    }
                    // The borrow routes sit in the Customers graph, so while they are open the
                    // Customers tab is the current one and its stack is saved with them.
                    if (tab == Screen.Customers) {
                        composable("customer-detail/{id}") { CustomerDetailRoute(client, navController) }
                        composable("customer-edit/{id}") { CustomerEditRoute(client, navController) }
                        composable("customer-followup/{id}") { CustomerFollowupRoute(client, navController) }
                        composable("borrow-detail/{id}") { BorrowDetailRoute(client, navController) }
                        composable("borrow-new/{id}") { BorrowNewRoute(client, navController) }
                        // quick is an optional query argument; the pattern still begins with
                        // "borrow-followup/", so the title lookup matches it.
                        composable("borrow-followup/{id}?quick={quick}") { BorrowFollowupRoute(client, navController) }
                        composable("borrow-return/{id}") { BorrowReturnRoute(client, navController) }
                        composable("borrow-customers") { BorrowCustomersRoute(client, navController) }
                    }
                    // These two routes belong to the Home graph, so Home's saved stack keeps them
                    // when switching tabs.
                    if (tab == Screen.Home) {
                        composable("book-practice-purchase") {
                            BookPracticePurchaseRoute(client, navController)
                        }
                        composable("ai-token-balance") {
                            AiTokenBalanceRoute(client, navController)
                        }
                    }
                    // Module and lesson screens are kept inside the Learn graph, while lesson
                    // practice is registered at the top level below.
                    if (tab == Screen.Learn) {
                        composable("module/{id}") { ModuleRoute(client, navController) }
                        composable("lesson/{moduleId}/{id}") { LessonRoute(client, navController) }
                        composable("lesson-note/{id}") { LessonNoteRoute(client, navController) }
                    }
                    if (tab == Screen.Work) {
                        composable("action-detail/{id}") { ActionDetailRoute(client) }
                    }
                    if (tab == Screen.Me) {
                        composable("addresses") { AddressesRoute(client, navController) }
                        composable("address-new") { AddressNewRoute(client, navController) }
                        composable("address-detail/{id}") { AddressDetailRoute(client, navController) }
                        composable("address-edit/{id}") { AddressEditRoute(client, navController) }
                    }
                }
            }
            // Registered outside the tab graphs, so while it is open the current tab is Home and
            // the screen is never treated as a root.
            composable("lesson-practice/{id}") { LessonPracticeRoute(client, navController) }
        }
    }

    // On a root screen, back returns to the home tab; on home, a second back within two seconds exits.
    BackHandler(enabled = atRoot) {
        if (currentScreen != Screen.Home) {
            selectTab(Screen.Home)
        } else {
            // elapsedRealtime is monotonic and keeps counting through sleep, so wall-clock changes
            // cannot shorten or stretch the two-second window.
            val now = SystemClock.elapsedRealtime()
            val first = lastExitBack.longValue
            // Example: a first press at 10_000 ms stores the time and shows the hint. A second
            // press at 11_500 ms (gap 1_500) exits, while one at 12_500 ms (gap 2_500) restarts
            // the window instead.
            if (first != 0L && now - first <= 2_000L) {
                onExitApp()
            } else {
                lastExitBack.longValue = now
                Toast.makeText(context, "再返回一次退出 45 秒系统", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Shows the borrow editor with the prospect chosen either up front or through the picker route,
 * and replaces itself with the new record's detail screen once saved.
 */
@Composable
internal fun MobileBorrowCreateRoute(
    client: ApiClient,
    entry: NavBackStackEntry,
    navController: NavHostController,
    preselectedProspectId: Int = 0,
) {
    // The flow starts at the preselected id while the key is unset. Once the picker writes
    // "borrowProspectId" into this entry, the flow emits and the editor recomposes with the new
    // prospect.
    val prospectId = entry.savedStateHandle.getStateFlow("borrowProspectId", preselectedProspectId)
        .collectAsState().value
    MobileBorrowEditor(
        client,
        prospectId,
        { navController.navigate("borrow-customers") },
        { id ->
            navController.navigate("borrow-detail/$id") {
                // Popping the editor inclusively means back from the new detail screen skips the
                // finished form.
                popUpTo(entry.destination.id) { inclusive = true }
            }
        },
    )
}

/**
 * Reads a positive integer id from the entry's arguments: "42" yields 42, while a missing,
 * non-numeric, zero or negative value shows the not-found message instead of the content.
 */
@Composable
internal fun MobileRouteId(
    entry: NavBackStackEntry,
    argumentName: String = "id",
    content: @Composable (Int) -> Unit,
) {
    val id = entry.arguments?.getString(argumentName)?.toIntOrNull()?.takeIf { it > 0 }
    // The content lambda is composed only with a valid id, so screens need no check of their own.
    if (id == null) MobileEmpty("内容不存在，请返回后重新选择。") else content(id)
}

/**
 * The same lookup for a content class that takes the id.
 */
@Composable
internal fun MobileRouteId(entry: NavBackStackEntry, argumentName: String, content: IdContent) =
    MobileRouteId(entry, argumentName) { content(it) }

/**
 * One item per tab in MobileRoutes order; the test tags "bottom-navigation" and "tab-<name>" give
 * UI tests stable handles.
 */
@Composable
fun AppBottomNavigation(
    selected: Screen,
    onSelected: (Screen) -> Unit,
) {
    // Zero window insets plus navigationBarsPadding keep the bar above the system navigation bar
    // without being padded twice.
    NavigationBar(
        modifier = Modifier
            .navigationBarsPadding()
            .testTag("bottom-navigation"),
        containerColor = Color.White,
        tonalElevation = 0.dp,
        windowInsets = WindowInsets(0, 0, 0, 0),
    ) {
        MobileRoutes.tabs.forEach { screen ->
            NavigationBarItem(
                selected = screen == selected,
                onClick = { onSelected(screen) },
                icon = { TabIcon(screen) },
                label = { TabLabel(screen) },
                modifier = Modifier.testTag("tab-${screen.name}"),
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = brandRed,
                    selectedTextColor = brandRed,
                    indicatorColor = brandRed.copy(alpha = 0.08f),
                    unselectedIconColor = muted,
                    unselectedTextColor = muted,
                ),
            )
        }
    }
}

/**
 * A null onBack or onProfile leaves that slot empty, which is how the shell hides the arrow on
 * roots and the profile button elsewhere.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppHeader(
    title: String,
    onBack: (() -> Unit)?,
    onProfile: (() -> Unit)?,
) {
    // Window insets are zeroed and the status bar handled by statusBarsPadding, matching the
    // shell's manual inset handling.
    TopAppBar(
        title = {
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleLarge,
            )
        },
        modifier = Modifier.statusBarsPadding(),
        navigationIcon = {
            onBack?.let {
                IconButton(onClick = it) {
                    BackIcon()
                }
            }
        },
        actions = {
            onProfile?.let {
                IconButton(onClick = it) {
                    ProfileIcon()
                }
            }
        },
        windowInsets = WindowInsets(0, 0, 0, 0),
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.White,
            titleContentColor = ink,
        ),
    )
}

/**
 * The when is exhaustive over Screen, so adding a Screen entry will not compile until it gets an
 * accent here.
 */
fun navAccent(screen: Screen): Color = when (screen) {
    Screen.Home -> brandRed
    Screen.Work -> Color(0xFF247456)
    Screen.Customers, Screen.Learn, Screen.Ai, Screen.Me -> brandBlue
}

/**
 * The one route opener: a known feature id opens "feature/<id>", any other id is the route itself.
 */
internal fun appShellOpen(nav: NavHostController, route: String) {
    // launchSingleTop stops a repeated open of the route already on top from stacking a duplicate.
    nav.navigate(MobileRoutes.destination(route)) { launchSingleTop = true }
}

@Composable
fun TabIcon(screen: Screen) = Icon(screen.navIcon, contentDescription = null)

@Composable
fun TabLabel(screen: Screen) = Text(screen.navTitle)

@Composable
fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")

@Composable
fun ProfileIcon() = Icon(Icons.Filled.AccountCircle, contentDescription = "我的")

/**
 * The back-stack entry of the destination being composed: NavHost provides each destination's
 * entry as its ViewModelStoreOwner.
 */
@Composable
internal fun currentEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

/**
 * A tab's root screen; each opens routes through the shell's opener.
 */
@Composable
private fun RootRoute(tab: Screen, client: ApiClient, user: NativeUser, nav: NavHostController) {
    // Keyed on the controller, so the same opener object is handed down across recompositions.
    val open = remember(nav) { AppShellOpenRef31(nav) }
    when (tab) {
        // Home and Ai share the same root screen.
        Screen.Home, Screen.Ai -> MobileTodayScreen(client, user, open)
        Screen.Customers -> MobileCustomersScreen(client, open)
        Screen.Work -> MobileActionsScreen(client, open)
        Screen.Learn -> MobileLearningScreen(client, open)
        Screen.Me -> MobileProfileScreen(user, open)
    }
}

/**
 * Each wrapper below builds its route content from the client and controller and composes it with
 * the entry read through currentEntry, inside the NavHost's animated scope.
 */
@Composable
private fun AnimatedContentScope.CustomerDetailRoute(client: ApiClient, nav: NavHostController) =
    appShellNavContent(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.CustomerEditRoute(client: ApiClient, nav: NavHostController) =
    with(AppShellEntry(client, nav)) { invoke(currentEntry()) }

@Composable
private fun AnimatedContentScope.CustomerFollowupRoute(client: ApiClient, nav: NavHostController) =
    with(AppShellFollowupRoute(client, nav)) { invoke(currentEntry()) }

@Composable
private fun AnimatedContentScope.BorrowDetailRoute(client: ApiClient, nav: NavHostController) =
    with(AppShellDetailRoute(client, nav, ::appShellOpen)) { invoke(currentEntry()) }

@Composable
private fun AnimatedContentScope.BorrowNewRoute(client: ApiClient, nav: NavHostController) =
    with(AppShellCreateRoute(client, nav)) { invoke(currentEntry()) }

@Composable
private fun AnimatedContentScope.BorrowFollowupRoute(client: ApiClient, nav: NavHostController) =
    with(AppShellActionRoute(client, nav)) { invoke(currentEntry()) }

/**
 * The return editor: the follow-up route's twin with returning = true.
 */
@Composable
private fun BorrowReturnRoute(client: ApiClient, nav: NavHostController) {
    // A missing or invalid id shows the not-found message instead of the editor.
    MobileRouteId(currentEntry()) { i ->
        val onBack = remember<() -> Unit>(nav) { { nav.popBackStack() } }
        MobileBorrowActionEditor(client, i, true, onBack)
    }
}

/**
 * The picked prospect goes back to the create route through its saved state, under the key that
 * MobileBorrowCreateRoute reads.
 */
@Composable
private fun BorrowCustomersRoute(client: ApiClient, nav: NavHostController) {
    // The chosen id is written into the entry beneath the picker before it pops, so the create
    // route underneath reads it on return. With no entry beneath, the id is dropped and only the
    // pop happens.
    MobileBorrowCustomerPicker(client) { id ->
        nav.previousBackStackEntry?.savedStateHandle?.set("borrowProspectId", id)
        nav.popBackStack()
    }
}

@Composable
private fun AnimatedContentScope.BookPracticePurchaseRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute12(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.AiTokenBalanceRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute13(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.ModuleRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute14(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.LessonRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute15(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.LessonNoteRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute16(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.ActionDetailRoute(client: ApiClient) =
    AppShellRoute17(client)(this, currentEntry())

@Composable
private fun AnimatedContentScope.AddressesRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute18(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.AddressNewRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute19(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.AddressDetailRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute20(client, nav)(this, currentEntry())

@Composable
private fun AnimatedContentScope.AddressEditRoute(client: ApiClient, nav: NavHostController) =
    AppShellRoute21(client, nav)(this, currentEntry())

/**
 * Unlike the other wrappers, this one takes no animated scope and validates the id before building
 * its content.
 */
@Composable
private fun LessonPracticeRoute(client: ApiClient, nav: NavHostController) =
    MobileRouteId(currentEntry()) { id -> AppShellLessonRecord(client, nav)(id) }
