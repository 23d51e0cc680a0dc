/*
 * Shared palette of opaque ARGB colour constants for the Compose UI; Ink and Cream hold the same
 * value, so changing one leaves the other as is.
 */
package com.calnovio.laa3eeb

import androidx.compose.ui.graphics.Color

// ───────────────────────── theme ─────────────────────────
val Bg = Color(0xFF0D2B1D)
val Card = Color(0xFF144030)
val Elevated = Color(0xFF0F3324)
val Tint = Color(0xFF1C4A36)
val Border = Color(0xFFF3EAD3)
val Green = Color(0xFFB6F23C)
val Gold = Color(0xFFFFD23F)
val Red = Color(0xFFFF5A5F)
val Blue = Color(0xFF0EA5E9)
val Ink = Color(0xFFF7EFD9)
val Muted = Color(0xFFB4CBB8)
val Faint = Color(0xFF7FA08A)

val Cream = Color(0xFFF7EFD9)
val Ink0 = Color(0xFF0A1A12)
