/*
 * Shipping-address screens in Compose: a list, a detail page with delete and set-default, and an
 * editor that creates or changes one address. Each screen loads data through mobileLoad with a
 * reload key, and writes go through ApiClient.post on a coroutine from the screen's scope. Write
 * state lives in MutableState holders that the screen creates and passes down. That lets helpers
 * like mobileAddressDetailMutate and mobileAddressEditorSave set the busy, error and dialog flags
 * the screen renders. Every write carries a request_key from rememberAddressRequestKey, and a busy
 * flag blocks a second submit until the coroutine ends.
 */
package com.torlavo.fortyfive

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Lists every address from AddressPath, with a status row, an empty message and one tappable row
 * per address.
 */
@Composable
fun MobileAddressList(
    client: ApiClient,
    onOpen: (String) -> Unit,
) {
    // reloadKey and reload come as a pair; passing reloadKey to mobileLoad ties a refetch to calls
    // of reload.
    val (reloadKey, reload) = rememberMobileRefresh()
    // Each element of the response's items array is parsed into a MobileAddress. The state object
    // itself is kept because the section item takes the holder, while address below is its
    // delegated value.
    val addressState = mobileLoad(client, AddressPath, reloadKey) { body ->
        body.objects("items").map { item -> MobileAddress.parse(item) }
    }
    val address by addressState
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("address-list"),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item { MobileAddressSectionItem(addressState, reload, onOpen) }
        item { MobileLoadStatus(address.loading, address.error, reload) }
        // Only a loaded, empty list shows the empty message; while data is null (loading or
        // failed), isEmpty() == true is false and MobileLoadStatus speaks instead.
        if (address.data?.isEmpty() == true) item { MobileEmpty("address-empty", "还没有收货地址") }
        val addresses = address.data.orEmpty()
        // Rows are keyed by address id, so after a reload each row keeps its state with its
        // address; LazyColumn rejects duplicate keys, so ids must be unique.
        items(addresses.size, key = { addresses[it].id }) { MobileAddressRow(addresses[it], onOpen) }
    }
}

/** One address of the list: receiver (marked when default), phone and address; opens the detail. */
@Composable
private fun MobileAddressRow(address: MobileAddress, onOpen: (String) -> Unit) {
    // The default marker is appended to the receiver name only, so the subtitle layout is the same
    // for every row.
    val title = if (address.isDefault) "${address.name}（默认）" else address.name
    MobileRow(title, "${maskPhone(address.phone)}  ${address.fullAddress}", Icons.Filled.LocationOn) {
        // The detail route is the address id after a slash, e.g. id 7 opens "address-detail/7".
        onOpen("address-detail/${address.id}")
    }
}

/**
 * Shows one address by id, with delete behind a confirmation dialog. Busy, confirm and error live
 * in separate holders so the content and mobileAddressDetailMutate can read and write the same
 * flags.
 */
@Composable
fun MobileAddressDetail(
    client: ApiClient,
    id: Int,
    onEdit: () -> Unit,
    onDeleted: () -> Unit,
) {
    val (reloadKey, reload) = rememberMobileRefresh()
    // single() throws unless the query returns exactly one item, so a missing or duplicated id
    // never yields a wrong address.
    val detailState = mobileLoad(client, "$AddressPath?id=$id", reloadKey) { body ->
        body.objects("items").map { item -> MobileAddress.parse(item) }.single()
    }
    val detail by detailState
    // Null until the load succeeds; mutate returns early while it is null.
    val address = detail.data
    val scope = rememberCoroutineScope()
    val busyState = remember { mutableStateOf(false) }
    val confirmState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf("") }
    val busy by busyState
    var confirmDelete by confirmState
    var error by errorState
    // One key generator serves both delete and set-default, and the endpoint is part of its input,
    // so the two never share a key.
    val requestKey = rememberAddressRequestKey()

    fun mutate(delete: Boolean) {
        mobileAddressDetailMutate(address, id, requestKey, scope, busyState, confirmState, client, onDeleted, reload, errorState, delete)
    }

    MobileForm {
        MobileAddressDetailContent(reload, address, onEdit, id, requestKey, scope, client, onDeleted, detailState, busyState, confirmState, errorState)(this)
    }
    // The delete request is sent only from this dialog's confirm button, never straight from the
    // page.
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
    // A blank error shows nothing; dismissing clears the message, which hides the dialog.
    AddressError(error) { error = "" }
    AddressBusy(busy)
}

/** The detail page's delete (delete = true) and set-default (false) request. */
internal fun mobileAddressDetailMutate(
    address: MobileAddress?,
    id: Int,
    requestKey: (String, JSONObject) -> String,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    confirmState: MutableState<Boolean>,
    client: ApiClient,
    onDeleted: () -> Unit,
    reload: () -> Unit,
    errorState: MutableState<String>,
    delete: Boolean,
) {
    var busy by busyState
    var confirmDelete by confirmState
    var error by errorState
    // Ignores a tap while a request is running or before the address has loaded.
    if (busy || address == null) return
    // The confirm dialog is closed before the request starts, so it is not left open under the
    // busy overlay.
    confirmDelete = false
    busy = true
    // Delete sends only id and the loaded revision. Set-default resends the whole address payload
    // with is_default forced to true through the save endpoint.
    val body = if (delete) {
        JSONObject().put("id", id).put("revision", address.revision)
    } else {
        address.payload().put("is_default", true)
    }
    // For example, delete = true posts to "/api/shipping-addresses/delete", false to ".../save".
    val suffix = if (delete) "delete" else "save"
    val endpoint = "/api/shipping-addresses/$suffix"
    // The key is computed before request_key is added to the body, so it depends only on the
    // endpoint and the request fields.
    body.put("request_key", requestKey(endpoint, body))
    // Main.immediate keeps the state writes below on the main thread and starts at once when the
    // caller is already there.
    scope.launch(Dispatchers.Main.immediate) {
        try {
            client.post(endpoint, body).data.requiredObject()
            // After a delete the page leaves through onDeleted; after set-default it reloads to
            // show the new default.
            if (delete) onDeleted() else reload()
        } catch (error: CancellationException) {
            throw error
        } catch (failure: Exception) {
            error = mobileError(failure)
        } finally {
            // Runs on success, failure and cancellation alike, so the busy overlay never stays up.
            busy = false
        }
    }
}

/**
 * Creates an address when addressId is null, otherwise loads that address into the form and edits
 * it. Back with unsaved changes asks before leaving.
 */
@Composable
fun MobileAddressEditor(
    client: ApiClient,
    addressId: Int?,
    onSaved: () -> Unit,
    onBack: () -> Unit,
) {
    // rememberSaveable keeps typed fields, revision and the initialized flag across recreation.
    val nameState = rememberSaveable { mutableStateOf("") }
    var name by nameState
    val phoneState = rememberSaveable { mutableStateOf("") }
    var phone by phoneState
    val provinceState = rememberSaveable { mutableStateOf("") }
    var province by provinceState
    val cityState = rememberSaveable { mutableStateOf("") }
    var city by cityState
    val districtState = rememberSaveable { mutableStateOf("") }
    var district by districtState
    val streetState = rememberSaveable { mutableStateOf("") }
    var street by streetState
    val isDefaultState = rememberSaveable { mutableStateOf(false) }
    var isDefault by isDefaultState
    val revisionState = rememberSaveable { mutableIntStateOf(0) }
    var revision by revisionState
    // A new address needs no load, so it starts initialized.
    var initialized by rememberSaveable { mutableStateOf(addressId == null) }
    // The baseline is the empty payload, so a new form counts as unchanged until something is
    // typed.
    var original by rememberSaveable { mutableStateOf(addressPayload("", "", "", "", "", "", false).toString()) }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    var confirmDiscard by remember { mutableStateOf(false) }
    var reloadKey by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val requestKey = rememberAddressRequestKey()

    if (addressId != null) {
        val load by mobileLoad(client, "/api/shipping-addresses?id=$addressId", reloadKey) { body ->
            body.objects("items").map { item -> MobileAddress.parse(item) }.single()
        }
        LaunchedEffect(load.data) {
            // Fields are filled from the first loaded address only. Because initialized is saved,
            // a later load after recreation does not overwrite edits.
            if (!initialized) load.data?.let { address ->
                name = address.name
                phone = address.phone
                province = address.province
                city = address.city
                district = address.district
                street = address.street
                isDefault = address.isDefault
                revision = address.revision
                // The baseline is taken from the just-filled fields, so the form starts clean.
                original = addressPayload(name, phone, province, city, district, street, isDefault).toString()
                initialized = true
            }
        }
        if (!initialized) {
            // Retry bumps the local reloadKey, which mobileLoad receives as its key.
            MobileLoadStatus(load.loading, load.error) { reloadKey += 1 }
            // The form stays hidden until the fields hold the loaded address.
            return
        }
    }

    val draft = addressPayload(name, phone, province, city, district, street, isDefault)
    // Dirty compares the serialized payloads. Typing "A" into the name and deleting it again makes
    // dirty false once more.
    val dirty = draft.toString() != original

    // Back does nothing while saving, asks when there are changes and otherwise leaves at once.
    fun discard() {
        when {
            busy -> Unit
            dirty -> confirmDiscard = true
            else -> onBack()
        }
    }

    // System back takes the same path as discard, so unsaved changes are never dropped silently.
    BackHandler { discard() }
    MobileForm {
        MobileAddressEditorContent(nameState, phoneState, provinceState, cityState, districtState, streetState, isDefaultState, addressId, revisionState, requestKey, scope, client, onSaved, busyState, errorState)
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

/** The editor's save: validate, then post the address with id, revision and request_key. */
internal fun mobileAddressEditorSave(
    id: Int?,
    requestKey: (String, JSONObject) -> String,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    name: MutableState<String>,
    phone: MutableState<String>,
    province: MutableState<String>,
    city: MutableState<String>,
    district: MutableState<String>,
    street: MutableState<String>,
    isDefault: MutableState<Boolean>,
    message: MutableState<String>,
    revision: MutableIntState,
    client: ApiClient,
    onSaved: () -> Unit,
) {
    // Another tap while a save is running is ignored.
    if (busy.value) return
    val payload = addressPayload(name.value, phone.value, province.value, city.value, district.value, street.value, isDefault.value)
    // Validation sees only the user fields, before id, revision and request_key are added. A
    // non-null result is shown as the error message, and nothing is sent.
    val validation = addressValidation(payload)
    if (validation != null) {
        message.value = validation
        return
    }
    // A new address sends no id or revision; an edit sends the revision taken when the form was
    // filled.
    if (id != null) {
        payload.put("id", id).put("revision", revision.intValue)
    }
    // The key covers id and revision too. A retry of an unchanged form after a failure therefore
    // reuses the previous key.
    payload.put("request_key", requestKey("/api/shipping-addresses/save", payload))
    // Busy is set only after validation passes, so a rejected form stays editable.
    busy.value = true
    scope.launch(Dispatchers.Main.immediate) {
        try {
            client.post("/api/shipping-addresses/save", payload).data.requiredObject()
            // onSaved runs only after the post and requiredObject() return without throwing; any
            // other exception becomes the error message.
            onSaved()
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            message.value = mobileError(failure)
        } finally {
            busy.value = false
        }
    }
}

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
    client: ApiClient,
    onSaved: () -> Unit,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
) {
    // Every input is disabled while busy, so the payload cannot change under a running save.
    AddressField("收货人", "name", name.value, !busy.value) { name.value = it }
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
    // The street field grows from 2 to 5 visible lines instead of staying single-line like
    // AddressField.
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
    // MobileAddressEditorSaveAction is handed the holders themselves.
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
        MobileAddressEditorSaveAction(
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
    MobileSaveButton(
        busy.value,
        "",
        "address-save",
        onClick = save,
    )
}

/**
 * Single-line field whose test tag is "address-" plus tag, e.g. "phone" gives "address-phone".
 */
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
    // A blank message means no error, so no dialog is composed.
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
    // Neither back nor an outside tap closes it; it disappears only when busy turns false.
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
    // Both values are saveable, so a submit repeated after recreation with the same route and
    // payload still gets the same key.
    var lastPayload by rememberSaveable { mutableStateOf("") }
    var requestId by rememberSaveable { mutableStateOf("") }
    return { route: String, payload: JSONObject ->
        val key = "$route$payload"
        // A new UUID is made on the first call or when route or payload differ. Two saves of
        // identical data share one id, and changing one field produces a fresh id.
        if (lastPayload != key || requestId.isBlank()) {
            lastPayload = key
            requestId = UUID.randomUUID().toString()
        }
        requestId
    }
}
