/*
 * Passes T a heading built from the member's name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun RenameMemberTitle(m: Member) {
    T("غيّر اسم ${m.name}", 18, 900)
}
