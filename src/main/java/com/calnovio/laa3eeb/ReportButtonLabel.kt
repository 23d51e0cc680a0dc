/*
 * RowScope extension passing T the Arabic label, with a flag emoji, for reporting a name or
 * picture.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ReportButtonLabel() {
    T("🚩 بلّغ عن اسم أو صورة", 11, 800, muted)
}
