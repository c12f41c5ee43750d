package com.velvinia.app.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// Open mountain line, in fractions of the canvas size.
internal val DrawScope.photoIconPath: Path.() -> Unit
    get() = {
        moveTo(0.20f * size.width, 0.74f * size.height)
        lineTo(0.44f * size.width, 0.48f * size.height)
        lineTo(0.62f * size.width, 0.68f * size.height)
        lineTo(0.72f * size.width, 0.58f * size.height)
        lineTo(0.82f * size.width, 0.74f * size.height)
    }
