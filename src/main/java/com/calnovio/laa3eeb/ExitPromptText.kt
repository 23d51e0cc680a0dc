/*
 * A parameterless composable that passes one fixed string, 18 and 900 to T.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

val ExitPromptText: @Composable () -> Unit = {
    T("تخرج من اللعبة؟", 18, 900)
}
