/*
 * A suspending shortcut that returns the Me record from Repo.me().
 */
package com.velvinia.app.ui

import com.velvinia.app.data.Me
import com.velvinia.app.data.Repo

suspend fun currentMe(): Me = Repo.me()
