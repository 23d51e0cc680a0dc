/*
 * This is a suspend function, so callers need a coroutine; when AuthStore.get returns null,
 * nothing is sent.
 */
package com.calnovio.laa3eeb

import android.content.Context

// When the user is signed in, republish the current groups to the board.
suspend fun republishGroups(ctx: Context, groups: List<Group>) {
    if (AuthStore.get(ctx) != null) Board.autoRepublish(ctx, groups)
}
