/*
 * revealContact wraps this repository lookup in Dispatchers.IO and reads the returned JSON.
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

import org.json.JSONObject

fun fetchContactReveal(post: Listing): JSONObject = Repo.contactReveal(post.id)
