/*
 * Column note shown when no week has closed yet; its text gives the Saturday-midnight Cairo
 * closing time.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val noClosedWeeksNote: @Composable ColumnScope.() -> Unit = {
    T(
        "لسه مفيش أسابيع اتقفلت. الأسبوع بيتقفل كل سبت 12 بالليل بتوقيت القاهرة.",
        13,
        600,
        muted,
    )
}
