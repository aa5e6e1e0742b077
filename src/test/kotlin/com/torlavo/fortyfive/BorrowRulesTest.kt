/*
 * Unit tests for the loan rules. MobileBorrowValidation returns a message or null, and
 * MobileBorrow's label and matches classify a loan. All dates come from dateOffsetText relative to
 * today, so the cases hold whenever the tests run. The borrow date is ten days back, so offset -11
 * is the day before it and hits each not-before-borrowing bound.
 */
package com.torlavo.fortyfive

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BorrowRulesTest {
    private val today = MobileDates.today()
    private val ago = dateOffsetText(-10)

    /**
     * Only status, reminder, due date, next follow-up and count vary; every loan was borrowed ten
     * days ago.
     */
    private fun loan(status: String = "borrowed", reminder: String = "", due: String = dateOffsetText(7), next: String = "", count: Int = 0) =
        MobileBorrow(1, 2, "李四", "系统", status, reminder, ago, due, next, "", "", count, "待确认", "")

    @Test
    fun aNewLoanNeedsAPickedCustomerThenValidDatesInOrder() {
        // An id of 0 also blanks the name, modelling a customer who was never picked from the
        // list.
        fun create(id: Int = 2, borrowed: String = ago, due: String = today, next: String = today, notes: String = "") =
            MobileBorrowValidation.create(id, if (id > 0) "李四" else "", borrowed, due, next, notes)
        assertEquals("请从客户名单选择借阅人。", create(id = 0))
        // A month without zero padding is not accepted as a valid date.
        assertEquals("请选择有效的日期。", create(due = "2024-2-1"))
        // A borrow date of tomorrow fails even with later due and follow-up dates, so the future
        // check is separate from the ordering checks.
        assertEquals("借出日期不能晚于今天。", create(borrowed = dateOffsetText(1), due = dateOffsetText(2), next = dateOffsetText(2)))
        assertEquals("应还日期不能早于借出日期。", create(due = dateOffsetText(-11)))
        assertEquals("跟进日期不能早于借出日期。", create(next = dateOffsetText(-11)))
        // 5001 characters is one over the limit.
        assertEquals("备注不能超过 5000 字。", create(notes = "字".repeat(5_001)))
        // Same-day dates pass: every bound is inclusive.
        assertNull(create(borrowed = today, due = today, next = today))
    }

    @Test
    fun aFollowUpOrReturnIsRefusedOnAReturnedLoanAndOutsideItsDates() {
        val returned = loan(status = "returned")
        // A returned loan is refused before any date or text is checked, with a separate message
        // for each action.
        assertEquals("这本书已归还，无需继续跟进。", MobileBorrowValidation.followup(returned, today, "聊过"))
        assertEquals("这本书已归还，无需重复提交。", MobileBorrowValidation.returned(returned, today, ""))
        assertEquals("请选择不早于借出日期的跟进日期。", MobileBorrowValidation.followup(loan(), dateOffsetText(-11), "聊过"))
        // Notes made only of whitespace count as empty.
        assertEquals("请填写本次沟通结果。", MobileBorrowValidation.followup(loan(), today, "  "))
        // A follow-up dated on the borrow day itself passes.
        assertNull(MobileBorrowValidation.followup(loan(), ago, "聊过"))
        assertEquals("归还日期应在借出日期与今天之间。", MobileBorrowValidation.returned(loan(), dateOffsetText(1), ""))
        // The return date must lie between the borrow date and today, both inclusive: tomorrow and
        // the day before borrowing both fail.
        assertEquals("归还日期应在借出日期与今天之间。", MobileBorrowValidation.returned(loan(), dateOffsetText(-11), ""))
        assertNull(MobileBorrowValidation.returned(loan(), today, ""))
    }

    @Test
    fun theLabelPutsReturnedThenOverdueThenDueSoonThenFollowUpAndFiltersAgree() {
        // Overdue outranks a due_soon reminder, and a follow-up due today does not change the
        // label.
        val overdue = loan(reminder = "due_soon", due = dateOffsetText(-1), next = today)
        // Returned outranks a past due date.
        assertEquals("已归还", loan(status = "returned", due = dateOffsetText(-1)).label)
        assertEquals("已逾期", overdue.label)
        assertEquals("即将到期", loan(reminder = "due_soon", next = today).label)
        assertEquals("待跟进", loan(next = today).label)
        // A follow-up dated tomorrow is not due yet, which leaves the plain active label.
        assertEquals("借阅中", loan(next = dateOffsetText(1)).label)
        // One loan can be both overdue and due for a follow-up; a returned one is neither.
        assertTrue(overdue.matches("overdue") && overdue.matches("followup") && overdue.matches("active"))
        assertFalse(loan(status = "returned", due = dateOffsetText(-1), next = today).let { it.matches("overdue") || it.matches("followup") })
    }
}
