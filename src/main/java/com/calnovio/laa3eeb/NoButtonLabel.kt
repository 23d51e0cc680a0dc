/*
 * A RowScope composable passing a fixed string, 14, 900 and gold to T.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

val NoButtonLabel: @Composable RowScope.() -> Unit = {
    T("كمّل لعب", 14, 900, gold)
}
