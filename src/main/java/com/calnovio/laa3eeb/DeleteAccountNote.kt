/*
 * Passes T the Arabic deletion warning, with 12, 600 and muted, as fixed arguments.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun DeleteAccountNote() {
    T("هيتمسح البروفايل والكود والأصحاب وكل الشلل المنشورة. شللك على الموبايل مش هتتأثر.", 12, 600, muted)
}
