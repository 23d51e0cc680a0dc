/*
 * Passes T a confirmation question that embeds the given name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun KickConfirmTitle(nm: String) {
    T("تطرد $nm؟", 18, 900)
}
