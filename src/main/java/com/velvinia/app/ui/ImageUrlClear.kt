/*
 * Clears the image URL by storing an empty string through livePublishSetImageUrl.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

internal class ImageUrlClear(
    private val imageUrlState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        livePublishSetImageUrl(imageUrlState, "")
    }
}
