/*
 * Fixed muted "group name" label with no receiver, so any composable slot can use it.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

internal val groupNameLabel: @Composable () -> Unit = {
    T("اسم الشلة", 12, 600, muted)
}
