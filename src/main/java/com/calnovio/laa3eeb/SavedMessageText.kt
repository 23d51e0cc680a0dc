/*
 * A parameterless composable passing a fixed string, 12, 600 and muted to T.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

val SavedMessageText: @Composable () -> Unit = {
    T("اللعبة محفوظة وتقدر ترجع لها وقت ما تحب.", 12, 600, muted)
}
