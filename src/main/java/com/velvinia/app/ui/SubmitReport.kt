package com.velvinia.app.ui

import androidx.compose.runtime.MutableState
import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo
import org.json.JSONObject

/** 提交上报。 */
fun submitReport(
    listing: Listing,
    reasonState: MutableState<String>,
    detailState: MutableState<String>,
): JSONObject = Repo.reportListing(listing.id, reasonState.value, detailState.value)
