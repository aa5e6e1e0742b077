/*
 * The action screens of the Work tab: recording a study check-in (work-record) and showing one
 * (action-detail/{id}).
 */
package com.torlavo.fortyfive

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Both screens in this file use this one path: the editor posts a new check-in to it, and the
 * detail screen reads the check-in list from it.
 */
internal const val studyCheckinsPath = "/api/study-checkins"

/**
 * Records one study check-in: what was done, with whom, and notes; onDone once it is stored.
 */
@Composable
fun MobileActionEditor(client: ApiClient, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The three form fields use rememberSaveable, so typed text survives recreation of the screen.
    // The saving and error flags use plain remember, so they start fresh.
    var title by rememberSaveable { mutableStateOf("") }
    var target by rememberSaveable { mutableStateOf("") }
    var notes by rememberSaveable { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    fun save() {
        // A second tap while a post is in flight does nothing, so one tap can't store two
        // check-ins.
        if (saving) return
        saving = true
        error = ""
        // Main.immediate keeps every state write here on the main thread. The launch belongs to
        // the composition's scope, so leaving the screen cancels a pending save.
        scope.launch(Dispatchers.Main.immediate) {
            try {
                val payload = jsonOf("action_title" to title.trim(), "target_name" to target.trim(), "notes" to notes.trim())
                // The returned object is not kept. onDone runs only when both the post and this
                // call return without throwing.
                client.post(studyCheckinsPath, payload).data.requiredObject()
                onDone()
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation end the coroutine instead of showing up as a save
                // error.
                throw e
            } catch (e: Exception) {
                error = mobileError(e)
            } finally {
                // This runs on success, failure and cancellation alike, so the fields and button
                // are never left disabled.
                saving = false
            }
        }
    }
    MobileForm {
        Text("记录今天完成的一个动作", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth().testTag("action-title"), enabled = !saving, label = { Text("完成的动作") }, singleLine = true)
        OutlinedTextField(target, { target = it }, Modifier.fillMaxWidth().testTag("action-target"), enabled = !saving, label = { Text("对象（可不填）") }, singleLine = true)
        OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth().testTag("action-notes"), enabled = !saving, label = { Text("备注") }, minLines = 3, maxLines = 8)
        MobileSaveButton(saving, error, "action-save") { save() }
    }
}

/**
 * One check-in, found by id in the check-in list.
 */
@Composable
fun MobileActionDetail(client: ApiClient, id: Int) {
    val (refreshToken, refresh) = rememberMobileRefresh()
    // The whole check-in list is fetched and searched for the id. No match gives null data rather
    // than an error, and changing refreshToken fetches again.
    val state = mobileLoad(client, studyCheckinsPath, refreshToken) { root ->
        root.objects("items").map(MobileCheckin::parse).firstOrNull { it.id == id }
    }.value
    MobileForm {
        MobileLoadStatus(state.loading, state.error, refresh)
        // The not-found text appears only after a load that finished without error and found no
        // matching id.
        if (!state.loading && state.error.isBlank() && state.data == null) MobileEmpty("未找到这条行动记录")
        state.data?.let { checkin ->
            Text(checkin.title, Modifier.testTag("action-detail-title"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // The target is optional, so its panel is left out when blank. Notes always get a
            // panel, with a placeholder text when empty.
            if (checkin.target.isNotBlank()) FocusPanel("对象", checkin.target)
            FocusPanel("完成时间", checkin.completedAt)
            FocusPanel("备注", checkin.notes.ifBlank { "没有备注" })
        }
    }
}
