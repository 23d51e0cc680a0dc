/*
 * A callable holder for a TextButton whose click sets the shared confirmExit state to false,
 * showing NoButtonLabel.
 */
package com.calnovio.laa3eeb

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ConfirmDismissButton(
    private val confirmExit: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { confirmExit.value = false }, content = NoButtonLabel)
    }
}
