/*
 * RowScope extension, so callable only inside a Row; passes T the Arabic "save" label.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SaveButtonLabel() {
    T("حفظ", 14, 900, gold)
}
