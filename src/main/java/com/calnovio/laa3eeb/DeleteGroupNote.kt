/*
 * Passes T an Arabic note that all of its points will be deleted.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun DeleteGroupNote() {
    T("نقطها كلها هتتمسح.", 12, 600, muted)
}
