/*
 * ColumnScope extension passing T the Arabic "loading the ranking..." text, with muted.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.LoadingRankingNote() {
    T("بحمّل الترتيب...", 13, 600, muted)
}
