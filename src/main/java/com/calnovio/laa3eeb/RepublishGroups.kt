/*
 * This is a suspend function, so callers need a coroutine; when AuthStore.get returns null,
 * nothing is sent.
 */
package com.calnovio.laa3eeb

import android.content.Context
import kotlinx.coroutines.runBlocking

// When the user is signed in, republish the current groups to the board.
suspend fun republishGroups(ctx: Context, groups: List<Group>) {
    if (AuthStore.get(ctx) != null) Board.autoRepublish(ctx, groups)
}

// ينشر تاني كل شلة منشورة (أو onlyId بس) بالحساب المحفوظ؛ بيرجّع عدد اللي اتنشر. بيوقف الخيط.
fun republishAll(c: Context, groups: List<Group>, onlyId: String?): Int {
    val a = AuthStore.get(c) ?: return 0
    return groups.filter { RemoteStore.get(c, it.id) != null && (onlyId == null || it.id == onlyId) }
        .count { runBlocking { Board.publish(c, it, a) }.isSuccess }
}
