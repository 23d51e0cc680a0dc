package com.calnovio.laa3eeb

import androidx.compose.ui.graphics.Color

// شكل أفاتار اللاعب.
class Look(
    val bg: Color, val skin: Color, val hair: Color,
    val style: Int, val shirt: Color, val extra: Color
)
