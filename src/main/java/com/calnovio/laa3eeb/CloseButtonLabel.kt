/*
 * Fixed muted "close" label, kept as one reusable lambda for RowScope slots.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    T("قفل", 13, 900, muted)
}
