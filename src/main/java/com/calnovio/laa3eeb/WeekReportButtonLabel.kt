/*
 * RowScope extension passing T the same report-a-name-or-picture label and arguments as
 * ReportButtonLabel.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.WeekReportButtonLabel() {
    T("🚩 بلّغ عن اسم أو صورة", 11, 800, muted)
}
