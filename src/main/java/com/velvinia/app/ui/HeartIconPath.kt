package com.velvinia.app.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// Heart outline, in fractions of the canvas size.
internal val DrawScope.heartIconPath: Path.() -> Unit
    get() = {
        moveTo(0.5f * size.width, 0.86f * size.height)
        cubicTo(0.06f * size.width, 0.58f * size.height, 0.06f * size.width, 0.26f * size.height, 0.26f * size.width, 0.20f * size.height)
        cubicTo(0.40f * size.width, 0.16f * size.height, 0.48f * size.width, 0.26f * size.height, 0.5f * size.width, 0.34f * size.height)
        cubicTo(0.52f * size.width, 0.26f * size.height, 0.60f * size.width, 0.16f * size.height, 0.74f * size.width, 0.20f * size.height)
        cubicTo(0.94f * size.width, 0.26f * size.height, 0.94f * size.width, 0.58f * size.height, 0.5f * size.width, 0.86f * size.height)
        close()
    }
