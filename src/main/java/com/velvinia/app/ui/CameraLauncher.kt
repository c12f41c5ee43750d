/*
 * Wraps the camera launch as a no-argument callback that passes the context, take-picture
 * launcher, app state and pending-URI holder to livePublishLaunchCamera.
 */
package com.velvinia.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class CameraLauncher(
    private val ctx: Context,
    private val takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val state: AppState,
    private val pendingUriState: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        livePublishLaunchCamera(ctx, takePicture, state, pendingUriState)
    }
}
