package com.velvinia.app.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// House outline with a door cut-out, in fractions of the canvas size.
internal val DrawScope.homeIconPath: Path.() -> Unit
    get() = {
        moveTo(0.12f * size.width, 0.48f * size.height)
        lineTo(0.50f * size.width, 0.14f * size.height)
        lineTo(0.88f * size.width, 0.48f * size.height)
        lineTo(0.88f * size.width, 0.88f * size.height)
        lineTo(0.58f * size.width, 0.88f * size.height)
        lineTo(0.58f * size.width, 0.62f * size.height)
        lineTo(0.42f * size.width, 0.62f * size.height)
        lineTo(0.42f * size.width, 0.88f * size.height)
        lineTo(0.12f * size.width, 0.88f * size.height)
        close()
    }
