/*
 * Passes T a heading that embeds the member list size, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun MembersCountTitle(ms: List<Friend>) {
    T("الأعضاء (${ms.size})", 18, 900)
}
