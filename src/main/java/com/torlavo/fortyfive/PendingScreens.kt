/*
 * TEMPORARY: the route screens of issue 5 that are still being written on their own branches.
 * Each branch deletes its screens from this file when it lands; the file goes with the last one.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable

@Composable
private fun Pending(title: String) = MobileEmpty("pending", "$title 正在开发中")

@Composable fun MobileCustomerDetail(client: ApiClient, customerId: Int, onOpenRoute: (String) -> Unit) = Pending("客户详情")
@Composable fun MobileCustomerEditor(client: ApiClient, customerId: Int?, onDone: () -> Unit) = Pending("客户资料")
@Composable fun MobileFollowupEditor(client: ApiClient, customerId: Int, onDone: () -> Unit) = Pending("记录跟进")
@Composable fun MobileBorrowList(client: ApiClient, onOpen: (String) -> Unit, initialFilter: String = "") = Pending("借书记录")
@Composable fun MobileBorrowDetail(client: ApiClient, id: Int, onOpen: (String) -> Unit) = Pending("借书详情")
@Composable fun MobileBorrowCustomerPicker(client: ApiClient, onSelected: (Int) -> Unit) = Pending("选择借阅人")
@Composable fun MobileBorrowEditor(client: ApiClient, prospectId: Int, onPickCustomer: () -> Unit, onSaved: (Int) -> Unit) = Pending("登记借出")
@Composable fun MobileBorrowActionEditor(client: ApiClient, id: Int, returning: Boolean, onSaved: () -> Unit) = Pending("借书跟进")
@Composable fun MobileLessonsScreen(client: ApiClient, moduleId: Int, onOpen: (String) -> Unit) = Pending("课程章节")
@Composable fun MobileLessonReader(client: ApiClient, moduleId: Int, lessonId: Int, onOpen: (String) -> Unit) = Pending("课程正文")
@Composable fun MobileLessonNote(client: ApiClient, id: Int, onDone: () -> Unit) = Pending("完成学习")
@Composable fun MobileLessonPracticeRecord(client: ApiClient, lessonId: Int, onBack: () -> Unit) = Pending("练习记录")
@Composable fun MobileActionEditor(client: ApiClient, onDone: () -> Unit) = Pending("记录行动")
@Composable fun MobileActionDetail(client: ApiClient, id: Int) = Pending("行动详情")
