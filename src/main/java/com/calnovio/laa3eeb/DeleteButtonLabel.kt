/*
 * RowScope extension passing T the Arabic "delete" label, with red in place of gold.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DeleteButtonLabel() {
    T("امسح", 14, 900, red)
}
