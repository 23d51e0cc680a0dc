/*
 * The signed-in Google user (ID token, display name, expiry in ms) and the preferences file that
 * keeps it, plus the sign-in and friend actions the groups screen's buttons launch.
 */
package com.calnovio.laa3eeb

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

data class Auth(val idToken: String, val name: String, val exp: Long)

/** The session: only the token is stored, the rest is read back from it. */
object AuthStore {
    private fun sp(c: Context) = c.getSharedPreferences("la3eeb_auth", Context.MODE_PRIVATE)
    fun get(c: Context): Auth? = sp(c).getString("t", null)?.let { authFromToken(it) }
    fun set(c: Context, a: Auth) = sp(c).edit().putString("t", a.idToken).apply()
    fun clear(c: Context) = sp(c).edit().clear().apply()
}

// الدخول بجوجل: النجاح يحط المستخدم، والفشل رسالة
suspend fun loginWithGoogle(ctx: Context, auth: MutableState<Auth?>, msg: MutableState<String?>) {
    Board.signIn(ctx).onSuccess { auth.value = it; msg.value = null }
        .onFailure { msg.value = it.message ?: "الدخول ما نفعش" }
}

suspend fun secondaryLogin(ctx: Context, auth: MutableState<Auth?>, msg: MutableState<String>) {
    Board.signIn(ctx).onSuccess { auth.value = it; msg.value = "" }
        .onFailure { msg.value = it.message ?: "الدخول ما نفعش" }
}

/** Same, then reloads the friends list. */
suspend fun secondaryLoginReloading(ctx: Context, auth: MutableState<Auth?>, msg: MutableState<String>, friendsReload: MutableIntState) {
    secondaryLogin(ctx, auth, msg)
    friendsReload.intValue++
}

suspend fun removeFriend(auth: Auth, friend: Friend, msg: MutableState<String>, reload: MutableIntState) {
    Board.removeFriend(auth, friend.code).onSuccess { reload.intValue++ }
        .onFailure { msg.value = it.message ?: "حصلت مشكلة" }
}
