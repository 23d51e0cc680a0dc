/*
 * Passes T the Arabic question asking whether to delete your account, with 18 and 900.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun DeleteAccountTitle() {
    T("تمسح حسابك؟", 18, 900)
}
