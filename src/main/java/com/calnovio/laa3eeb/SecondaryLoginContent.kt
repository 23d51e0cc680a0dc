/*
 * Renders an optional Google sign-in prompt in a column: a note and a full-width button that
 * starts the login work.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.SecondaryLoginContent(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    auth: MutableState<Auth?>,
    msg: MutableState<String>,
    friendsReload: MutableIntState
) {
    T("الحساب اختياري. سجّل دخول بجوجل علشان يبقى ليك بروفايل وكود تضيف بيه أصحابك. اللعب بالأسماء على الموبايل شغال من غير حساب.", 12, 700, Muted)
    SecondaryButton("الدخول بجوجل", modifier = Modifier.fillMaxWidth()) {
        // The click handler cannot suspend, so the login runs in the caller's coroutine scope,
        // which is also handed the friends reload counter.
        scope.launch { secondaryLoginReloading(context, auth, msg, friendsReload) }
    }
}
