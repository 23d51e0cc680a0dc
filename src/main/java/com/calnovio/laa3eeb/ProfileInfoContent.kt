/*
 * Shows the signed-in profile's name and code, with a note that friends see only name, avatar and
 * code.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ProfileInfoContent(me: MyProfile) {
    T(me.name, 16, 900)
    T("الكود بتاعك: ${me.code}", 13, 900, Gold)
    T("اللي بيشوفه أصحابك: الاسم والأفاتار والكود بس.", 11, 700, Muted)
}
