/*
 * Passes T a question built from the board row's name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun LeaveGroupTitle(r: BoardRow) {
    T("تخرج من شلة ${r.name}؟", 18, 900)
}
