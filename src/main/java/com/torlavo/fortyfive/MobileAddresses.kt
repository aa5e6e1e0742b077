package com.torlavo.fortyfive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CancellationException

@Composable
fun MobileAddressList(
    client: ApiClient,
    onOpen: (String) -> Unit,
) {
    val (reloadKey, reload) = rememberMobileRefresh()
    val address by mobileLoad(client, "/api/shipping-addresses", reloadKey) { body ->
        body.objects("items").map { item -> MobileAddress.parse(item) }
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("address-list"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item { mobileAddressListHeader(address, onOpen, reload) }
        item { mobileAddressListFooter(address, reload) }
        // The empty message appears only after data has loaded and is empty. While loading, data
        // is null.
        if (address.data?.isEmpty() == true) item { MobileEmpty("address-empty", "还没有收货地址") }
        val addresses = address.data.orEmpty()
        // Items are keyed by id so their row state follows the address when the list changes.
        items(addresses.size, key = { addresses[it].id }) { mobileAddressListItem(addresses[it], onOpen) }
    }
}

@Composable
fun MobileAddressDetail(
    client: ApiClient,
    id: Int,
    onEdit: () -> Unit,
    onDeleted: () -> Unit,
) {
    val (reloadKey, reload) = rememberMobileRefresh()
    // single() throws when the response holds no item or more than one.
    val detail by mobileLoad(client, "/api/shipping-addresses?id=$id", reloadKey) { body ->
        body.objects("items").map { item -> MobileAddress.parse(item) }.single()
    }
    val address = detail.data
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val requestKey = rememberAddressRequestKey()

    fun mutate(delete: Boolean) {
        // This ignores a second tap while a request is running, and any tap before the address has
        // loaded.
        if (busy || address == null) return
        // The confirmation dialog is closed before the request starts, so it cannot trigger a
        // second delete.
        confirmDelete = false
        busy = true
        val body = if (delete) {
            JSONObject().put("id", id).put("revision", address.revision)
        } else {
            // The non-delete action resends the whole loaded address with is_default forced to
            // true.
            address.payload().put("is_default", true)
        }
        val suffix = if (delete) "delete" else "save"
        val endpoint = "/api/shipping-addresses/$suffix"
        // The key is derived from the body before request_key is added, so the added field never
        // feeds into its own key.
        body.put("request_key", requestKey(endpoint, body))
        scope.launch(Dispatchers.Main.immediate) {
            try {
                client.post(endpoint, body).data.requiredObject()
                if (delete) onDeleted() else reload()
            } catch (error: CancellationException) {
                throw error
            } catch (failure: Exception) {
                error = mobileError(failure)
            } finally {
                busy = false
            }
        }
    }

    MobileForm {
        mobileAddressDetailContent(address, onEdit, id, requestKey, scope, client, onDeleted, reload, detail, { busy }, { busy = it }, { confirmDelete }, { confirmDelete = it }, { error }, { error = it }, ::mutate)
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(
                    onClick = { mutate(true) },
                    modifier = Modifier.testTag("address-confirm-delete"),
                    content = { Text("删除") },
                )
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
            title = { Text("删除地址？") },
            text = { Text("删除后不可恢复，其他地址不变。") },
        )
    }
    AddressError(error) { error = "" }
    AddressBusy(busy)
}

@Composable
fun MobileAddressEditor(
    client: ApiClient,
    addressId: Int?,
    onSaved: () -> Unit,
    onBack: () -> Unit,
) {
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var province by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf("") }
    var district by rememberSaveable { mutableStateOf("") }
    var street by rememberSaveable { mutableStateOf("") }
    var isDefault by rememberSaveable { mutableStateOf(false) }
    var revision by rememberSaveable { mutableIntStateOf(0) }
    // A new address has nothing to load, so it counts as initialized from the start.
    var initialized by rememberSaveable { mutableStateOf(addressId == null) }
    // The baseline for a new address is an all-empty payload, so any typed text marks the form
    // dirty.
    var original by rememberSaveable { mutableStateOf(addressPayload("", "", "", "", "", "", false).toString()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var confirmDiscard by remember { mutableStateOf(false) }
    var reloadKey by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val requestKey = rememberAddressRequestKey()

    if (addressId != null) {
        val load by mobileLoad(client, "/api/shipping-addresses?id=$addressId", reloadKey) { body ->
            body.objects("items").map { item -> MobileAddress.parse(item) }.single()
        }
        LaunchedEffect(load.data) {
            // The initialized flag is saveable, so loaded data never overwrites edits restored
            // after recreation.
            if (!initialized) load.data?.let { address ->
                name = address.name
                phone = address.phone
                province = address.province
                city = address.city
                district = address.district
                street = address.street
                isDefault = address.isDefault
                revision = address.revision
                // The baseline is rebuilt from the loaded fields, so an untouched form compares
                // equal and is not dirty.
                original = addressPayload(name, phone, province, city, district, street, isDefault).toString()
                initialized = true
            }
        }
        // The form stays hidden until the load succeeds. Retry bumps reloadKey to refetch.
        if (!initialized) {
            MobileLoadStatus(load.loading, load.error) { reloadKey += 1 }
            return
        }
    }

    val draft = addressPayload(name, phone, province, city, district, street, isDefault)
    // Dirty compares serialized payloads. Typing a character and then deleting it makes the form
    // clean again.
    val dirty = draft.toString() != original

    fun save() {
        if (busy) return
        val payload = addressPayload(name, phone, province, city, district, street, isDefault)
        // Validation runs before id, revision and request_key are added, so it only sees the user
        // fields.
        val validation = addressValidation(payload)
        if (validation != null) {
            error = validation
            return
        }
        if (addressId != null) {
            payload.put("id", addressId).put("revision", revision)
        }
        // The key covers id and revision too, so editing an existing address and a new one never
        // share a key.
        payload.put("request_key", requestKey("/api/shipping-addresses/save", payload))
        busy = true
        scope.launch(Dispatchers.Main.immediate) {
            try {
                client.post("/api/shipping-addresses/save", payload).data.requiredObject()
                onSaved()
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                error = mobileError(failure)
            } finally {
                busy = false
            }
        }
    }
    fun discard() {
        // Back is ignored while saving. Unsaved changes ask for confirmation before leaving.
        when {
            busy -> Unit
            dirty -> confirmDiscard = true
            else -> onBack()
        }
    }

    // This takes over system back so unsaved edits go through discard().
    BackHandler { discard() }
    MobileForm {
        mobileAddressEditorContent(name, { name = it }, phone, { phone = it }, province, { province = it }, city, { city = it }, district, { district = it }, street, { street = it }, isDefault, { isDefault = it }, busy, ::save)
    }
    if (confirmDiscard) {
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            confirmButton = { TextButton(onClick = onBack, modifier = Modifier.testTag("address-discard"), content = { Text("放弃更改") }) },
            dismissButton = { TextButton(onClick = { confirmDiscard = false }) { Text("继续编辑") } },
            title = { Text("放弃未保存的地址更改？") },
        )
    }
    AddressError(error) { error = "" }
    AddressBusy(busy)
}

@Composable
private fun AddressField(
    label: String,
    tag: String,
    value: String,
    enabled: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    onChange: (String) -> Unit,
) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    modifier = Modifier
        .fillMaxWidth()
        .testTag("address-$tag"),
    enabled = enabled,
    label = { Text(label) },
    singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
)

@Composable
private fun AddressError(message: String, onDismiss: () -> Unit) {
    // An empty or blank message means there is no error, and no dialog is shown.
    if (message.isBlank()) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, modifier = Modifier.testTag("address-error-dismiss"), content = { Text("知道了") }) },
        title = { Text("无法保存地址") },
        text = { Text(message) },
    )
}

@Composable
private fun AddressBusy(busy: Boolean) {
    if (!busy) return
    // Back presses and taps outside cannot close this dialog. It closes only when busy turns
    // false.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        Surface(modifier = Modifier.size(72.dp), color = MaterialTheme.colorScheme.surfaceContainerHigh, shape = MaterialTheme.shapes.extraLarge) {
            Box(contentAlignment = Alignment.Center) { CircularProgressIndicator(strokeCap = androidx.compose.ui.graphics.StrokeCap.Round) }
        }
    }
}

// Keeps the same request key while path and payload stay unchanged, so a repeated submit reuses it.
@Composable
private fun rememberAddressRequestKey(): (String, JSONObject) -> String {
    // Both values are saveable, so a retry after the activity is recreated still reuses the
    // earlier key.
    var lastPayload by rememberSaveable { mutableStateOf("") }
    var requestId by rememberSaveable { mutableStateOf("") }
    return { route: String, payload: JSONObject ->
        val key = "$route$payload"
        // A new UUID is made only when the route or payload text changes, or on the first call
        // when requestId is still blank. An identical resubmit after a failure therefore sends the
        // same key.
        if (lastPayload != key || requestId.isBlank()) {
            lastPayload = key
            requestId = UUID.randomUUID().toString()
        }
        requestId
    }
}
