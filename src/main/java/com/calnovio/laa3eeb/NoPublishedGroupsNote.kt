/*
 * ColumnScope extension passing T the Arabic empty-state text: no published group yet, publish
 * yours from the "my group" tab.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.NoPublishedGroupsNote() {
    T("لسه مفيش شلة منشورة. انشر شلتك من تبويب \"شلتي\".", 13, 600, muted)
}
