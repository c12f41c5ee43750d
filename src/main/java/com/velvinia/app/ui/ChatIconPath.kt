package com.velvinia.app.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// Speech bubble tail, in fractions of the canvas size.
internal val DrawScope.chatIconPath: Path.() -> Unit
    get() = {
        moveTo(0.30f * size.width, 0.74f * size.height)
        lineTo(0.24f * size.width, 0.90f * size.height)
        lineTo(0.48f * size.width, 0.75f * size.height)
        close()
    }
