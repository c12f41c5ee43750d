/*
 * Sets the shared API client's base URL, then returns the JSON reply of GET /health.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Api
import org.json.JSONObject

internal suspend fun healthCheckRequest(baseUrl: MutableState<String>): JSONObject {
    Api.baseUrl = baseUrl.value
    return Api.call("GET", "/health")
}
