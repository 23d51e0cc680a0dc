/*
 * RowScope extension passing T the Arabic "no" label and gold, exactly as EditorNoButtonLabel does.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DeleteGroupNoButtonLabel() {
    T("لأ", 14, 900, gold)
}
