/*
 * RowScope extension passing T the Arabic "no" label and gold, exactly as GroupsLambda33 does.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.GroupsLambda36() {
    T("لأ", 14, 900, gold)
}
