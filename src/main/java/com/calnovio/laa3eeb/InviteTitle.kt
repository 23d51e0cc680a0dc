/*
 * Passes T a heading built from the group name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun InviteTitle(g: Group) {
    T("دعوة لشلة ${g.name}", 18, 900)
}
