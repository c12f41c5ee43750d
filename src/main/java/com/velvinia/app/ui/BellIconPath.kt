package com.velvinia.app.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// Bell outline, in fractions of the canvas size.
internal val DrawScope.bellIconPath: Path.() -> Unit
    get() = {
        moveTo(0.22f * size.width, 0.68f * size.height)
        cubicTo(
            0.30f * size.width, 0.58f * size.height,
            0.28f * size.width, 0.20f * size.height,
            0.50f * size.width, 0.18f * size.height
        )
        cubicTo(
            0.72f * size.width, 0.20f * size.height,
            0.70f * size.width, 0.58f * size.height,
            0.78f * size.width, 0.68f * size.height
        )
        close()
    }
