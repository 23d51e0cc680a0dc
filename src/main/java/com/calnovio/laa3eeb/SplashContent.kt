/*
 * Wraps SplashScreen as content for an AnimatedVisibilityScope receiver, which it ignores.
 */
package com.calnovio.laa3eeb

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

val SplashContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    SplashScreen()
}
