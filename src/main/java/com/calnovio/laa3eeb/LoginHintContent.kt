/*
 * Prompts the player to sign in with Google before publishing their group to the ranking; the
 * full-width button launches secondaryLogin in the caller's scope.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.LoginHintContent(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    auth: MutableState<Auth?>,
    msg: MutableState<String>
) {
    T("سجّل دخول بجوجل علشان تنشر شلتك في الترتيب. إنت المؤسس والوحيد اللي يعدّل فيها.", 12, 700, Muted)
    SecondaryButton("الدخول بجوجل", modifier = Modifier.fillMaxWidth()) {
        // Unlike the other sign-in prompt, this one passes no friends reload counter.
        scope.launch { secondaryLogin(context, auth, msg) }
    }
}
