/*
 * Draws one friend as a row holding the name and a fixed-width remove button; tapping it launches
 * removeFriend in the caller's scope with that friend, the auth, the message state and the reload
 * counter.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.FriendRowContent(
    friend: Friend,
    scope: kotlinx.coroutines.CoroutineScope,
    auth: Auth,
    msg: MutableState<String>,
    friendsReload: MutableIntState
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the name take all the width left over after the 80 dp button.
        T(friend.name, 14, 800, modifier = Modifier.weight(1f))
        SecondaryButton("شيل", modifier = Modifier.width(80.dp)) {
            scope.launch { removeFriend(auth, friend, msg, friendsReload) }
        }
    }
}
