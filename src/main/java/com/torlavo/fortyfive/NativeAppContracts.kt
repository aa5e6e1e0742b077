/*
 * Holds the fixed contract between the native app and its server: relative API paths, key-to-label
 * option lists, guided-practice content, per-screen endpoint lists and external order providers.
 * It also has functions that build JSON request bodies. Each builder takes plain values, trims
 * free text, clamps numbers or falls back to a default for choices outside a fixed set, and
 * returns a new JSONObject without making any network call. Two helpers read order JSON to count
 * paid book orders. The object keeps no mutable state, so its members can be used in any order.
 */
package com.torlavo.fortyfive

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object NativeAppContracts {
    /**
     * These are relative API paths. Some of them also appear as literal strings in the endpoint
     * lists below (/api/orders, /api/entitlements, /api/team-members, /api/teppanyaki-groups,
     * /api/team-replication-center), so a path change must be made in both places.
     */
    const val borrowFollowupPath = "/api/borrow-records/followup"
    const val borrowReturnPath = "/api/borrow-records/return"
    const val entitlementsPath = "/api/entitlements"
    const val externalOrderClaimPath = "/api/external-orders/claim"
    const val meetingGroupsPath = "/api/teppanyaki-groups"
    const val meetingMemberRemovePath = "/api/teppanyaki-members/remove"
    const val meetingMemberUpdatePath = "/api/teppanyaki-members/update"
    const val meetingMembersPath = "/api/teppanyaki-members"
    const val meetingSyncPath = "/api/teppanyaki-groups/sync"
    const val ordersPath = "/api/orders"
    const val paymentConfigPath = "/api/payment-config"
    const val paymentCreatePath = "/api/payments/create"
    const val productsPath = "/api/products"
    const val prospectActivitiesPath = "/api/prospect-activities"
    const val prospectProfilePath = "/api/prospect-profile"
    const val prospectUpdatePath = "/api/prospects/update"
    const val shopCartPath = "/api/shop-cart"
    const val shopCheckoutPath = "/api/shop-cart/checkout"
    const val teamCoachingRecordsPath = "/api/team-coaching-records"
    const val teamCoachingUpdatePath = "/api/team-coaching-records/update"
    const val teamMemberProfilePath = "/api/team-member-profile"
    const val teamMemberUpdatePath = "/api/team-members/update"
    const val teamMembersPath = "/api/team-members"
    const val teamReplicationPath = "/api/team-replication-center"
    const val teamReplicationReminderPath = "/api/team-replication-center/reminders"

    /**
     * Page keys of the shop flow, listed in the order catalog, detail, cart, checkout, success.
     */
    val shopPageKeys = listOf("catalog", "detail", "cart", "checkout", "success")
    /**
     * Each pair holds a machine key first and a Chinese display label second. The key "all" is the
     * only entry that is not a product category.
     */
    val shopCategoryOptions = listOf(
        "all" to "全部",
        "book" to "书籍",
        "course" to "课程",
        "agent" to "AI 唐教练",
        "bundle" to "完整套餐"
    )

    /**
     * These are the same three books as bookPracticeSpecs, written here without the 《》 quotes used
     * in the practice specs.
     */
    val borrowBookTitles = listOf("45秒讲座 拥有你的人生", "系统", "45秒行动手册")
    /**
     * Like the other option lists, these keys are what payload builders such as
     * borrowCreatePayload and teamMemberUpdatePayload receive. The builders pass them through
     * without checking them against these lists.
     */
    val commitmentOptions = listOf("unknown" to "待确认", "5-10" to "每周 5～10 小时", "10+" to "每周 10 小时以上", "no" to "暂不愿意")
    val followupStatusOptions = listOf("borrowed" to "继续跟进", "interested" to "有兴趣", "not_interested" to "暂不推进", "converted" to "已加入学习")
    val prospectStageOptions = listOf(
        "new" to "新名单",
        "contacted" to "已联系",
        "reading" to "阅读中",
        "interested" to "有兴趣",
        "meeting" to "会议培养",
        "joined" to "已加入学习",
        "paused" to "暂缓推进"
    )
    val prospectActivityOptions = listOf(
        "contact" to "当面沟通",
        "wechat" to "微信联系",
        "phone" to "电话联系",
        "visit" to "拜访",
        "book" to "借书跟进",
        "meeting" to "会议邀请",
        "note" to "补充记录"
    )
    val meetingRoleOptions = listOf("member" to "成员", "host" to "主持人", "guest" to "嘉宾")
    val meetingAttendanceOptions = listOf("pending" to "未签到", "present" to "已到", "late" to "迟到", "leave" to "请假", "absent" to "缺席")
    val teamStatusOptions = listOf("learning" to "学习培养", "active" to "行动伙伴", "gold" to "重点复制", "silver" to "持续观察", "empty" to "暂缓投入")
    val teamCoachingActionOptions = listOf("learning" to "学习辅导", "borrow" to "借书实践", "meeting" to "铁板烧训练", "copy" to "邀请复制", "review" to "周复盘")

    /**
     * Stage numbers are strings "1" to "5", not integers.
     */
    val pipelineStages = listOf(
        PipelineStageSpec("1", "学懂", "前四章与题库"),
        PipelineStageSpec("2", "跟进", "借书对象"),
        PipelineStageSpec("3", "成交", "铁板烧会议"),
        PipelineStageSpec("4", "复制", "团队深耕"),
        PipelineStageSpec("5", "证据", "账本闭环")
    )

    /**
     * Each entry pairs a step number and a drawable with a title, focus line, task text and
     * acceptance text.
     */
    val bookPracticeSpecs = listOf(
        BookPracticeSpec(
            "1",
            R.drawable.book_45sec,
            "《45秒讲座》",
            "先建立共同语言",
            "完成前四章学习，把一句 45 秒开场话术用到一个真实对象。",
            "验收：学习记录 + 借书对象或跟进记录。"
        ),
        BookPracticeSpec(
            "2",
            R.drawable.book_system,
            "《系统》",
            "从筛选进入组织复制",
            "把有兴趣的人推进铁板烧会议，再把会后承诺同步到团队深耕。",
            "验收：会议记录 + 团队伙伴行动记录。"
        ),
        BookPracticeSpec(
            "3",
            R.drawable.book_handbook,
            "《45秒行动手册》",
            "每天只追一条真实证据",
            "按今日任务完成行动打卡，再让 AI 唐教练给下一步建议。",
            "验收：行动手册打卡 + 证据账本可见缺口或闭环。"
        )
    )

    /**
     * Each step ends with a target Screen and a string key such as "home-today". Step 4 and step 1
     * both target Screen.Home but use different keys.
     */
    val beginnerRunwaySteps = listOf(
        BeginnerRunwayStep(
            "1",
            "先定今天唯一动作",
            "《45秒行动手册》",
            "打开今日优先级，只选一个今天能完成的客户、学习或证据动作。",
            "验收：今日动作明确，并知道完成后要留下哪条证据。",
            Screen.Home,
            "home-today"
        ),
        BeginnerRunwayStep(
            "2",
            "先过前四章",
            "《45秒讲座》前四章",
            "进入学习路线，先完成前四章和题库，不急着讲完整系统。",
            "验收：学习进度或错题记录能在学习闭环里看见。",
            Screen.Learn,
            "work-learning"
        ),
        BeginnerRunwayStep(
            "3",
            "列 20 位 A 级名单",
            "生活风格推荐名单 / 经营会议",
            "添加真实对象，记录交情、积极态度、兼职可能、健康意识和赚钱意愿等线索。",
            "验收：名单线索已保存，后续可以进入借书或跟进。",
            Screen.Customers,
            "customer-add"
        ),
        BeginnerRunwayStep(
            "4",
            "先买书，再登记借阅",
            "商城书籍 / 《45秒讲座》",
            "先按计划买 5 本书，在商城选书并完成付款；返回后刷新订单。订单确认已付款后，再登记把书借给他人看、首次跟进和下周拿回书的安排。",
            "验收：书籍订单显示已付款；借书记录按手头实物填写书名、对象和首次跟进日期，并记录对方每周 5～10 小时学习意愿。",
            Screen.Home,
            "book-practice-purchase"
        ),
        BeginnerRunwayStep(
            "5",
            "组织铁板烧小组",
            "成功的铁板烧小组运作",
            "把愿意继续学习的人组织成 7～10 人小组，记录时间、押金规则和会后承诺。",
            "验收：会议记录包含每人 3 分钟分享和下周行动承诺。",
            Screen.Work,
            "meeting-add"
        ),
        BeginnerRunwayStep(
            "6",
            "问 AI 唐教练复盘",
            "AI系统.md / 唐教练问答",
            "带着真实学习、借书、会议和团队记录提问，只要下一步动作。",
            "验收：AI 建议落成一条今天可执行、可复查的行动。",
            Screen.Ai,
            "ai-ask"
        )
    )

    /**
     * Each EndpointSpec pairs a Chinese label with a relative path. /api/evidence-ledger appears
     * in the home, work and me lists.
     */
    val homeEndpoints = listOf(
        EndpointSpec("今日优先级", "/api/today-workbench"),
        EndpointSpec("执行编排器", "/api/execution-orchestrator"),
        EndpointSpec("客户提醒", "/api/reminder-center"),
        EndpointSpec("证据账本", "/api/evidence-ledger"),
        EndpointSpec("系统判断", "/api/journey")
    )
    val customerEndpoints = listOf(
        EndpointSpec("名单线索", "/api/prospects"),
        EndpointSpec("借书记录", "/api/borrow-records"),
        EndpointSpec("借书行动", "/api/borrow-action-center"),
        EndpointSpec("团队伙伴", "/api/team-members"),
        EndpointSpec("客户画像", "/api/user-behavior-profile")
    )
    val workEndpoints = listOf(
        EndpointSpec("学习路线", "/api/learning-path-map"),
        EndpointSpec("学习闭环", "/api/learning-control-tower"),
        EndpointSpec("行动手册", "/api/action-handbook-plan"),
        EndpointSpec("铁板烧会议", "/api/teppanyaki-groups"),
        EndpointSpec("团队复制", "/api/team-replication-center"),
        EndpointSpec("证据账本", "/api/evidence-ledger")
    )
    val aiEndpoints = listOf(
        EndpointSpec("问答历史", "/api/ai/history"),
        EndpointSpec("教练上下文", "/api/ai/coach-context"),
        EndpointSpec("学习核心", "/api/ai/learning-core")
    )
    val meEndpoints = listOf(
        EndpointSpec("我的资料", "/api/me"),
        EndpointSpec("我的订单", "/api/orders"),
        EndpointSpec("我的权益", "/api/entitlements"),
        EndpointSpec("名片生成器权益", "/api/value-added/name-card/status"),
        EndpointSpec("证据账本", "/api/evidence-ledger")
    )

    /**
     * This is the only provider built with true as its last argument. Its description requires the
     * order to be paid and its delivery phone to match the account phone.
     */
    val activeExternalOrderProvider = ExternalOrderProviderSpec("bd_luoxv", "orders.shop.example", "已接入，要求订单已付款且收货手机号与账号手机号一致。", true)
    val reservedExternalOrderProviders = listOf(
        ExternalOrderProviderSpec("crmeb", "CRMEB 商城系统", "已预留同步接口。", false),
        ExternalOrderProviderSpec("douyin", "抖音", "待后续接入。", false),
        ExternalOrderProviderSpec("jd", "京东", "待后续接入。", false),
        ExternalOrderProviderSpec("wechat_shop", "微信小店", "待后续接入。", false),
        ExternalOrderProviderSpec("taobao", "淘宝", "待后续接入。", false),
        ExternalOrderProviderSpec("pinduoduo", "拼多多", "待后续接入。", false)
    )
    /**
     * The active provider comes first, followed by the reserved ones in their listed order.
     */
    val allExternalOrderProviders = listOf(activeExternalOrderProvider) + reservedExternalOrderProviders

    /**
     * Missing fields read as empty strings through optString, so such orders never match.
     * product_type is compared case-insensitively, and status is lowercased with Locale.ROOT so
     * that locale-specific casing cannot change the match. For example, product_type " Book " with
     * status "PAID" gives true, while status "pending" gives false.
     */
    fun isConfirmedBookOrder(order: JSONObject): Boolean {
        val productType = order.optString("product_type").trim()
        val status = order.optString("status").trim()
        return productType.equals("book", ignoreCase = true) && status.lowercase(Locale.ROOT) in setOf("confirmed", "paid")
    }

    /**
     * Elements that are not JSON objects come back null from optJSONObject and are skipped. An
     * empty array gives 0.
     */
    fun confirmedBookOrderCount(orders: JSONArray): Int {
        var count = 0
        for (index in 0 until orders.length()) {
            val item = orders.optJSONObject(index) ?: continue
            if (isConfirmedBookOrder(item)) count += 1
        }
        return count
    }

    /**
     * The provider id always comes from activeExternalOrderProvider. The order number is trimmed
     * but not checked for blankness.
     */
    fun paidOrderClaimPayload(orderNo: String): JSONObject = jsonOf(
        "provider" to activeExternalOrderProvider.id,
        "order_no" to orderNo.trim()
    )

    /**
     * Entries with a non-positive id or quantity are dropped. The rest are sorted by id so the
     * item order does not depend on map iteration. Since the filter already excludes quantities
     * below 1, coerceIn effectively caps each quantity at 9. For example, {3:12, 1:2, 0:5, 2:0}
     * gives items [{1,2},{3,9}], and an empty map gives an empty items array.
     */
    fun shopCartPayload(quantities: Map<Int, Int>): JSONObject {
        val items = JSONArray()
        quantities.entries
            .filter { it.key > 0 && it.value > 0 }
            .sortedBy { it.key }
            .forEach { item ->
                items.put(
                    JSONObject()
                        .put("product_id", item.key)
                        .put("quantity", item.value.coerceIn(1, 9))
                )
            }
        return JSONObject().put("items", items)
    }

    fun shopCheckoutPayload(
        quantities: Map<Int, Int>,
        buyerName: String,
        buyerPhone: String,
        paymentMethod: String,
        paymentNote: String,
        shippingAddress: JSONObject? = null
    ): JSONObject {
        // The buyer fields are added on top of the cart payload, so checkout carries the same
        // filtered and capped items as the cart.
        return shopCartPayload(quantities)
            .put("buyer_name", buyerName.trim())
            .put("buyer_phone", buyerPhone.trim())
            .put(
                "payment_method",
                paymentMethod.takeIf { it in setOf("offline_transfer", "wechat", "alipay", "gateway", "cash", "other") }
                    ?: "offline_transfer"
            )
            .apply {
                // A blank note and a null address are left out of the payload entirely rather than
                // sent as empty values.
                if (paymentNote.isNotBlank()) put("payment_note", paymentNote.trim())
                shippingAddress?.let { put("shipping_address", it) }
            }
    }

    /**
     * The allowed channels form a smaller set than the checkout payment methods. For example,
     * "cash" or "offline_transfer" becomes "gateway" here.
     */
    fun paymentCreatePayload(orderId: Int, channel: String): JSONObject = jsonOf(
        "order_id" to orderId,
        "channel" to (channel.takeIf { it in setOf("wechat", "alipay", "gateway") } ?: "gateway")
    )

    /**
     * A negative id is raised to 0, so -5 produces order_id=0.
     */
    fun paymentStatusPath(orderId: Int): String = "/api/payments/status?order_id=${orderId.coerceAtLeast(0)}"

    /**
     * commitmentHours is the only string here that is passed untrimmed.
     */
    fun borrowCreatePayload(
        prospectName: String,
        bookTitle: String,
        dueAt: String,
        nextFollowupAt: String,
        commitmentHours: String,
        notes: String,
        prospectId: Int = 0
    ): JSONObject = jsonOf(
        "prospect_name" to prospectName.trim(),
        "book_title" to bookTitle.trim(),
        "due_at" to dueAt.trim(),
        "next_followup_at" to nextFollowupAt.trim(),
        "commitment_hours" to commitmentHours,
        "notes" to notes.trim(),
        "prospect_id" to if (prospectId > 0) prospectId else null
    )

    /**
     * Numbers are clamped before they are stored. For example, score 140 becomes 100,
     * influenceLevel -1 becomes 0, and commitmentLevel 7 becomes 5. stage is passed as given.
     */
    fun prospectUpdatePayload(
        id: Int,
        relationship: String,
        score: Int,
        influenceLevel: Int,
        commitmentLevel: Int,
        stage: String,
        nextFollowupAt: String,
        notes: String
    ): JSONObject = jsonOf(
        "id" to id,
        "relationship" to relationship.trim(),
        "score" to score.coerceIn(0, 100),
        "influence_level" to influenceLevel.coerceIn(0, 5),
        "commitment_level" to commitmentLevel.coerceIn(0, 5),
        "stage" to stage,
        "next_followup_at" to nextFollowupAt.trim(),
        "notes" to notes.trim()
    )
        .put("relationship", relationship.trim())
        .put("next_followup_at", nextFollowupAt.trim())
        .put("notes", notes.trim())

    fun prospectActivityPayload(
        prospectId: Int,
        activityType: String,
        outcome: String,
        nextFollowupAt: String
    ): JSONObject = jsonOf(
        "prospect_id" to prospectId,
        "activity_type" to activityType,
        "outcome" to outcome.trim(),
        "next_followup_at" to nextFollowupAt.trim()
    )

    /**
     * status is passed unchanged. The keys in followupStatusOptions are the values this payload
     * expects.
     */
    fun borrowFollowupPayload(id: Int, status: String, nextFollowupAt: String, notes: String): JSONObject = jsonOf(
        "id" to id,
        "status" to status,
        "next_followup_at" to nextFollowupAt.trim(),
        "notes" to notes.trim()
    )

    fun borrowReturnPayload(id: Int, returnedAt: String, notes: String): JSONObject = jsonOf(
        "id" to id,
        "returned_at" to returnedAt.trim(),
        "notes" to notes.trim()
    )

    fun meetingSyncPayload(groupId: Int): JSONObject = jsonOf("group_id" to groupId)

    /**
     * group_mode is "offline" only when provider is exactly "offline"; every other provider string
     * gives "online". Capacity is held to 7–10, matching the 7～10 人小组 in runway step 5, so 12
     * becomes 10 and 3 becomes 7.
     */
    fun meetingGroupCreatePayload(
        title: String,
        scheduledAt: String,
        reminderAt: String,
        provider: String,
        theme: String,
        capacity: Int,
        notes: String
    ): JSONObject = jsonOf(
        "title" to title.trim(),
        "scheduled_at" to scheduledAt.trim(),
        "reminder_at" to reminderAt.trim(),
        "meeting_provider" to provider,
        "group_mode" to if (provider == "offline") "offline" else "online",
        "theme" to theme.trim(),
        "capacity" to capacity.coerceIn(7, 10),
        "deposit_amount" to 100,
        "contribution_late" to 20,
        "contribution_absent" to 40,
        "notes" to notes.trim()
    )

    /**
     * role and attendanceStatus are passed untrimmed, while the boolean deposit flag is sent as 1
     * or 0.
     */
    fun meetingMemberCreatePayload(
        groupId: Int,
        memberName: String,
        role: String,
        attendanceStatus: String,
        depositPaid: Boolean,
        shareNotes: String,
        nextAction: String
    ): JSONObject = jsonOf(
        "group_id" to groupId,
        "member_name" to memberName.trim(),
        "role" to role,
        "attendance_status" to attendanceStatus,
        "deposit_paid" to if (depositPaid) 1 else 0,
        "share_notes" to shareNotes.trim(),
        "next_action" to nextAction.trim()
    )

    /**
     * This payload is built with JSONObject.put directly rather than jsonOf. It sends every field
     * on each update, so callers must pass the current values of any fields they are not changing.
     */
    fun meetingMemberUpdatePayload(
        id: Int,
        attendanceStatus: String,
        depositPaid: Boolean,
        shareNotes: String,
        nextAction: String
    ): JSONObject = JSONObject()
        .put("id", id)
        .put("attendance_status", attendanceStatus)
        .put("deposit_paid", if (depositPaid) 1 else 0)
        .put("share_notes", shareNotes.trim())
        .put("next_action", nextAction.trim())

    fun meetingMemberRemovePayload(id: Int): JSONObject = jsonOf("id" to id)

    /**
     * commitmentHours is passed untrimmed, as in borrowCreatePayload, and is expected to be one of
     * the commitmentOptions keys.
     */
    fun teamMemberUpdatePayload(id: Int, status: String, commitmentHours: String, notes: String): JSONObject = jsonOf(
        "id" to id,
        "status" to status,
        "commitment_hours" to commitmentHours,
        "notes" to notes.trim()
    )

    /**
     * actionType is expected to be one of the teamCoachingActionOptions keys. It is not validated
     * here.
     */
    fun teamCoachingCreatePayload(memberId: Int, actionType: String, dueAt: String, notes: String): JSONObject = jsonOf(
        "member_id" to memberId,
        "action_type" to actionType,
        "due_at" to dueAt.trim(),
        "notes" to notes.trim()
    )

    /**
     * Only the status and notes of an existing record are sent, keyed by its id.
     */
    fun teamCoachingUpdatePayload(id: Int, status: String, notes: String): JSONObject = jsonOf(
        "id" to id,
        "status" to status,
        "notes" to notes.trim()
    )
}
