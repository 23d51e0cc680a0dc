/*
 * Draws each bantering line as gold text in list order; an empty list draws nothing.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ResultBantering(
  bantering: List<String>,
) {
      for (l in bantering) T(l, 13, 800, gold)
}
