/*
 * Passes T a heading built from the board row's name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun ReportGroupTitle(r: BoardRow) {
    T("بلّغ عن ${r.name}", 18, 900)
}
