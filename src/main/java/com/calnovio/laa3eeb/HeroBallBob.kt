/*
 * Suspends while the receiver swings between its starting value and 5f, each 1400 ms leg reversing
 * direction, for thirteen legs in all, so it ends at 5f.
 */
package com.calnovio.laa3eeb

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween

/** Vertical bob for the hero ball: animates to 5f and back, ending at 5f. */
suspend fun Animatable<Float, AnimationVector1D>.animateHeroBallBob() {
    animateTo(5f, repeatable(13, tween(1400), RepeatMode.Reverse))
}
