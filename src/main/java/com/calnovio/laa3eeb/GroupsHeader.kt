/*
 * Fixed header for the groups screen: one reusable lambda that passes a preset icon, title and
 * subtitle to HeaderBlock.
 */
package com.calnovio.laa3eeb

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable

internal val groupsHeader: @Composable () -> Unit = {
    HeaderBlock(
        icon = Icons.Filled.Groups,
        title = "الشلل",
        subtitle = "نقط شلتك على جهازك، وتقدر تنشرها في الترتيب"
    )
}
