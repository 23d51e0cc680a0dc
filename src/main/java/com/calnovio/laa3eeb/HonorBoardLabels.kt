/*
 * Holds the honor board header and its empty-state note as top-level lambdas, so each is created
 * once and reused wherever it is shown.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * It has no receiver, so it fits any composable slot.
 */
internal val honorBoardHeader: @Composable () -> Unit = {
    HeaderBlock(
        icon = Icons.Filled.EmojiEvents,
        title = "لوحة الشرف",
        subtitle = "أحسن نتائج القعدات وأكتر ناس بتكسب",
    )
}

/**
 * The ColumnScope receiver limits it to column content slots; it also passes full width and
 * centred alignment to T.
 */
internal val honorBoardEmptyNote: @Composable ColumnScope.() -> Unit = {
    T(
        "لسه محدش لعب قعدة كاملة. خلّصوا دورة وهتلاقوا أسماءكم هنا ⚽",
        13,
        700,
        muted,
        Modifier.fillMaxWidth(),
        TextAlign.Center,
    )
}
