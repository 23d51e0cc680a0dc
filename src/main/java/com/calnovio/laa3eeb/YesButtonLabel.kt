/*
 * A RowScope composable that passes one fixed string, 14, 900 and red to T.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

val YesButtonLabel: @Composable RowScope.() -> Unit = {
    T("اطلع", 14, 900, red)
}
