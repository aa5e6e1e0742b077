/*
 * Checks borrow form input before any request is sent, returning the message of the first failing
 * rule or null when all pass; the create, follow-up and return screens show that message as their
 * error. Dates are compared as strings, so each order check sits after the validity checks.
 */
package com.torlavo.fortyfive

object MobileBorrowValidation {
    fun create(prospectId: Int, name: String, borrowedAt: String, dueAt: String, nextAt: String, notes: String): String? = when {
        prospectId <= 0 || name.isBlank() -> "请从客户名单选择借阅人。"
        !MobileDates.valid(borrowedAt) || !MobileDates.valid(dueAt) || !MobileDates.valid(nextAt) -> "请选择有效的日期。"
        borrowedAt > MobileDates.today() -> "借出日期不能晚于今天。"
        dueAt < borrowedAt -> "应还日期不能早于借出日期。"
        nextAt < borrowedAt -> "跟进日期不能早于借出日期。"
        notes.length > 5_000 -> "备注不能超过 5000 字。"
        else -> null
    }

    fun followup(record: MobileBorrow, nextAt: String, notes: String): String? = when {
        record.returned -> "这本书已归还，无需继续跟进。"
        !MobileDates.valid(nextAt) || nextAt < record.borrowedAt -> "请选择不早于借出日期的跟进日期。"
        notes.trim().isBlank() -> "请填写本次沟通结果。"
        notes.length > 5_000 -> "跟进记录不能超过 5000 字。"
        else -> null
    }

    fun returned(record: MobileBorrow, date: String, notes: String): String? = when {
        record.returned -> "这本书已归还，无需重复提交。"
        !MobileDates.valid(date) -> "请选择有效的归还日期。"
        // Both ends are inclusive: a return on the borrow day or on today passes.
        date < record.borrowedAt || date > MobileDates.today() -> "归还日期应在借出日期与今天之间。"
        notes.length > 5_000 -> "归还备注不能超过 5000 字。"
        else -> null
    }
}
