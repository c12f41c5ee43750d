/*
 * Plain value holder for the display fields of one message row.
 */
package com.velvinia.app.ui

data class MsgRow(val label: String, val title: String, val body: String, val time: String, val unread: Boolean, val tone: Int)
