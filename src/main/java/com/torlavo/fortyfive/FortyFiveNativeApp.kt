package com.torlavo.fortyfive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The app: the session from SessionStore decides between the sign-in screen and the shell. The
 * client is rebuilt only when the token changes, because screens key their loads on it.
 */
@Composable
fun FortyFiveNativeApp(store: SessionStore, onExitApp: () -> Unit) {
    MaterialTheme(colorScheme = MobileColorScheme, typography = MobileTypography) {
        val baseUrl = remember { store.apiBase() }
        var token by remember { mutableStateOf(store.getToken()) }
        var user by remember { mutableStateOf(store.user()) }
        val client = remember(baseUrl, token) { ApiClient(baseUrl, token) }
        val signedIn = user
        if (token.isBlank() || signedIn == null) {
            SignInScreen(client) { newToken, userJson ->
                store.saveSession(newToken, userJson)
                user = NativeUser.fromJson(userJson)
                token = newToken
            }
        } else {
            AppShell(
                signedIn,
                client,
                onUserChanged = {
                    store.updateUser(it)
                    user = it
                },
                onLogout = {
                    store.clearSession()
                    token = ""
                    user = null
                },
                onExitApp = onExitApp,
            )
        }
    }
}

/**
 * Sign in with phone and password, or register with a name, an SMS code and the agreement. The
 * form is checked by MobileValidation.auth before any request; the server's answer carries the
 * token and the user.
 */
@Composable
private fun SignInScreen(client: ApiClient, onSignedIn: (String, JSONObject) -> Unit) {
    val scope = rememberCoroutineScope()
    var registering by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    var notice by remember { mutableStateOf("") }

    fun request(path: String, body: JSONObject, onDone: (JSONObject) -> Unit) {
        busy = true
        message = ""
        notice = ""
        scope.launch {
            try {
                onDone(client.post(path, body).data.requiredObject())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                message = mobileError(error)
            } finally {
                busy = false
            }
        }
    }

    fun submit() {
        val invalid = MobileValidation.auth(phone, password, registering, name, code, agreed)
        if (invalid != null) {
            message = invalid
            return
        }
        val body = jsonOf("phone" to phone.trim(), "password" to password)
        if (registering) body.put("name", name.trim()).put("code", code.trim())
        request(if (registering) "/api/auth/register" else "/api/auth/login", body) { data ->
            onSignedIn(data.requiredText("token"), data.getJSONObject("user"))
        }
    }

    Surface(Modifier.fillMaxSize(), color = paper) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("45 秒系统", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = brandRed)
            Text("学习、借书、会议和团队，每天一个真实动作。", color = muted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = !registering, onClick = { registering = false; message = "" }, label = { Text("登录") })
                FilterChip(
                    selected = registering,
                    onClick = { registering = true; message = "" },
                    label = { Text("注册") },
                    modifier = Modifier.testTag("auth-register-mode"),
                )
            }
            if (registering) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth().testTag("auth-name"), label = { Text("姓名") }, singleLine = true)
            }
            OutlinedTextField(
                phone, { phone = it }, Modifier.fillMaxWidth().testTag("auth-phone"), label = { Text("手机号") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            OutlinedTextField(
                password, { password = it }, Modifier.fillMaxWidth().testTag("auth-password"), label = { Text("密码") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            if (registering) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        code, { code = it }, Modifier.weight(1f).testTag("auth-code"), label = { Text("短信验证码") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    OutlinedButton(
                        onClick = {
                            if (!MobileValidation.phone(phone)) message = "请输入正确的 11 位手机号。"
                            else request("/api/auth/sms-code", jsonOf("phone" to phone.trim())) { data ->
                                notice = data.optString("message").displayMessage("验证码已发送。")
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier.testTag("auth-send-code"),
                    ) { Text("获取验证码") }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(agreed, { agreed = it }, Modifier.testTag("auth-agree"))
                    Text("我已阅读并同意用户协议与隐私政策", style = MaterialTheme.typography.bodySmall)
                }
            }
            if (notice.isNotBlank()) Text(notice, color = brandBlue)
            if (message.isNotBlank()) Text(message, color = brandRed, modifier = Modifier.testTag("auth-message"))
            Button(onClick = ::submit, enabled = !busy, modifier = Modifier.fillMaxWidth().testTag("auth-submit")) {
                Text(if (busy) "请稍候" else if (registering) "注册并登录" else "登录")
            }
        }
    }
}
