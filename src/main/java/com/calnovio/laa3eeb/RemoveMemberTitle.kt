/*
 * Passes T a question built from the member's name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun RemoveMemberTitle(m: Member) {
    T("تشيل ${m.name} من الشلة؟", 18, 900)
}
