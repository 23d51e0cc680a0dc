/*
 * Adds a muted note and a full-width sign-in button to the caller's column. A press launches
 * loginWithGoogle on the caller's scope and hands it the shared auth and msg states.
 */
package com.calnovio.laa3eeb

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.LoginButton(scope: CoroutineScope, ctx: Context, auth: MutableState<Auth?>, msg: MutableState<String?>) {
    T("الانضمام لشلة بيحتاج تسجيل دخول بجوجل.", 13, 700, muted)
    SecondaryButton("الدخول بجوجل", modifier = Modifier.fillMaxWidth()) {
        scope.launch { loginWithGoogle(ctx, auth, msg) }
    }
}
