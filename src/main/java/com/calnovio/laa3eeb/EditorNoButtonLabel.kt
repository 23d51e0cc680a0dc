/*
 * RowScope extension, so callable only inside a Row; passes T the Arabic "no" label.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EditorNoButtonLabel() {
    T("لأ", 14, 900, gold)
}
