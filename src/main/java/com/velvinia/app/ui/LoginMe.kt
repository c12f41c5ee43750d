/*
 * Points Api at the server URL that was entered, then logs in with the entered phone and password.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import com.velvinia.app.data.Me
import com.velvinia.app.data.Repo

suspend fun loginMe(
    baseUrl: MutableState<String>,
    phone: MutableState<String>,
    password: MutableState<String>,
): Me {
    // This is assigned before Repo.login starts, so the login call sees the new base URL.
    Api.baseUrl = baseUrl.value
    return Repo.login(phone.value, password.value)
}
