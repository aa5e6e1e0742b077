package com.torlavo.fortyfive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Every control here is disabled while busy is true, so the form's values cannot be edited during
 * a save.
 */
@Composable
private fun ColumnScope.MobileAddressEditorContent(
    name: MutableState<String>,
    phone: MutableState<String>,
    province: MutableState<String>,
    city: MutableState<String>,
    district: MutableState<String>,
    street: MutableState<String>,
    isDefault: MutableState<Boolean>,
    id: Int?,
    revision: MutableIntState,
    requestKey: String.(JSONObject) -> String,
    scope: CoroutineScope,
    client: ApiClient?,
    onSaved: () -> Unit,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
) {
    AddressField("收货人", "name", name.value, !busy.value) { name.value = it }
    // KeyboardType.Phone only selects the on-screen keyboard; it does not restrict what text the
    // field accepts.
    AddressField(
        "收货手机号",
        "phone",
        phone.value,
        !busy.value,
        KeyboardType.Phone,
    ) { phone.value = it }
    HorizontalDivider()
    AddressField("省份／直辖市", "province", province.value, !busy.value) {
        province.value = it
    }
    AddressField("城市", "city", city.value, !busy.value) { city.value = it }
    AddressField("区／县", "district", district.value, !busy.value) {
        district.value = it
    }
    // Street is the one multi-line field: it starts two lines tall and grows to at most five.
    OutlinedTextField(street.value, { street.value = it }, Modifier
        .fillMaxWidth()
        .testTag("address-street"), enabled = !busy.value, label = { Text("详细地址") },
        maxLines = 5, minLines = 2)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("设为默认地址", Modifier.weight(1f))
        Switch(
            isDefault.value,
            { isDefault.value = it },
            Modifier.testTag("address-default-switch"),
            enabled = !busy.value,
        )
    }
    // The keys are the state holders, not their values, so typing does not rebuild this lambda;
    // saveAddress is handed the holders themselves.
    val save = remember(
        name,
        phone,
        province,
        city,
        district,
        street,
        isDefault,
        id,
        revision,
        requestKey,
        scope,
        client,
        onSaved,
    ) {
        {
            saveAddress(
                id,
                requestKey,
                scope,
                busy,
                name,
                phone,
                province,
                city,
                district,
                street,
                isDefault,
                message,
                revision,
                client,
                onSaved,
            )
        }
    }
    MobileSaveButton(
        busy.value,
        "",
        "address-save",
        onClick = save,
    )
}
