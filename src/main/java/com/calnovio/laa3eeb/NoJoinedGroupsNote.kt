/*
 * ColumnScope extension passing T the Arabic empty-state text: not in a group yet, ask its founder
 * for an invite link.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.NoJoinedGroupsNote() {
    T("لسه ماانضمتش لشلة. اطلب لينك دعوة من مؤسس الشلة.", 13, 600, muted)
}
