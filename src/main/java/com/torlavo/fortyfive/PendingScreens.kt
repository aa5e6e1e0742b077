/*
 * TEMPORARY: the route screens of issue 5 that are still being written on their own branches.
 * Each branch deletes its screens from this file when it lands; the file goes with the last one.
 */
package com.torlavo.fortyfive

import androidx.compose.runtime.Composable

@Composable
private fun Pending(title: String) = MobileEmpty("pending", "$title 正在开发中")

@Composable fun MobileAddressList(client: ApiClient, onOpen: (String) -> Unit) = Pending("收货地址")
@Composable fun MobileAddressDetail(client: ApiClient, id: Int, onEdit: () -> Unit, onDeleted: () -> Unit) = Pending("地址详情")
@Composable fun MobileAddressEditor(client: ApiClient, addressId: Int?, onSaved: () -> Unit, onBack: () -> Unit) = Pending("收货地址")
@Composable internal fun MobileTokenBalanceScreen(client: ApiClient, onOpenShop: () -> Unit) = Pending("Token 余额")
@Composable fun MobileBookFirstPracticeScreen(client: ApiClient, onOpen: (String) -> Unit) = Pending("先买书再借书")
