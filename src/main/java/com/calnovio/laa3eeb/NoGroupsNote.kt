/*
 * ColumnScope extension passing T the Arabic empty-state text: no group yet, start a game and name
 * one to save it automatically.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.NoGroupsNote() {
    T("لسه معندكش شلة. ابدأ لعبة واكتب اسم للشلة وهتتحفظ لوحدها.", 13, 600, muted)
}
