/*
 * Passes T a question built from the group's name, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun DeleteGroupTitle(g: Group) {
    T("تمسح شلة ${g.name}؟", 18, 900)
}
