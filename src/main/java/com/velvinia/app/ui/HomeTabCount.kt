/*
 * Returns the number of home tabs, reading HOME_TABS.size at each call.
 */
package com.velvinia.app.ui

internal object HomeTabCount : () -> Int {
    override fun invoke(): Int {
        return HOME_TABS.size
    }
}
