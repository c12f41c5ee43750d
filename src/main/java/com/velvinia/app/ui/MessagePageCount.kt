/*
 * Page-count supplier that gives the pager one page for each MSG_TABS entry.
 */
package com.velvinia.app.ui

internal class MessagePageCount : () -> Int {
    override fun invoke(): Int = MSG_TABS.size
}
