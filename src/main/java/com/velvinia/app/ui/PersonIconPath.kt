package com.velvinia.app.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// Open shoulder curve, in fractions of the canvas size.
internal val DrawScope.personIconPath: Path.() -> Unit
    get() = {
        moveTo(0.18f * size.width, 0.86f * size.height)
        cubicTo(
            0.20f * size.width, 0.56f * size.height,
            0.80f * size.width, 0.56f * size.height,
            0.82f * size.width, 0.86f * size.height
        )
    }
