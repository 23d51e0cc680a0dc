/*
 * Wraps the leaderboard server's JSON API for the app: public, weekly and archived boards,
 * publishing and removing groups, profiles, friends, team invites and members, and moderation
 * reports. Every network call goes through call, or callPath for read-only views, both running on
 * the IO dispatcher and returning the HTTP status with the parsed body. Each public method wraps
 * its work in runCatching, so thrown errors, including server error text, come back as a failed
 * Result rather than an exception. Server ids of published groups are kept in RemoteStore, and the
 * signed-in user lives in AuthStore. Authenticated calls send the stored ID token under idToken.
 */
package com.calnovio.laa3eeb

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Passed to the Google ID option as the server client id, so the token Google returns is issued
 * for this backend.
 */
private const val WEB_CLIENT =
    "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

/** Leaderboard network calls, signed in with the app's own Google session. */
object Board {

    /**
     * Moves the blocking callServer request onto the IO dispatcher; callers get the status code
     * paired with the response JSON.
     */
    internal suspend fun call(method: String, body: JSONObject?): Pair<Int, JSONObject> =
        withContext(Dispatchers.IO) { callServer(method, body) }

    /** The public leaderboard. */
    suspend fun list(): Result<List<BoardRow>> = runCatching {
        // A GET with no body fetches the public board.
        val (code, json) = call("GET", null)
        // A non-null text from serverErrorText is thrown through error(), which runCatching turns
        // into a failure.
        serverErrorText(code, json)?.let { error(it) }
        parseBoard(json)
    }

    /** Keep a published group in sync. Returns server id + rank. */
    suspend fun publish(c: Context, g: Group, a: Auth) = runCatching {
        // The stored remote id, or null when the group was never published, goes into the body so
        // the server can update the existing entry instead of creating a new one.
        val body = publishBody(g, a.idToken, RemoteStore.get(c, g.id))
        val (code, json) = call("POST", body)
        // Any non-2xx status fails with the server's "error" field, or a fixed fallback message
        // when that field is absent.
        if (code !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        // The returned id is saved before returning, so later publishes and unpublish find it;
        // rank defaults to 0 when missing.
        RemoteStore.set(c, g.id, json.getString("id"))
        json.getString("id") to json.optInt("rank")
    }

    /**
     * Runs republishAll off the main thread, passing onlyId through unchanged, and returns its
     * count.
     */
    suspend fun autoRepublish(c: Context, groups: List<Group>, onlyId: String? = null): Int =
        withContext(Dispatchers.IO) { republishAll(c, groups, onlyId) }

    /**
     * Missing fields fall back to "" and 0 rather than throwing.
     */
    private fun profileJson(o: JSONObject) =
        MyProfile(o.optString("name"), o.optInt("avatar"), o.optString("code"))

    /** Read or update MY profile. */
    suspend fun profile(a: Auth, name: String?, avatar: Int?) = runCatching {
        // With both name and avatar null only action and token are sent, so the call just reads
        // the profile.
        val body = JSONObject().put("action", "profile").put("idToken", a.idToken)
        if (name != null) body.put("name", name)
        if (avatar != null) body.put("avatar", avatar)
        val (code, json) = call("POST", body)
        if (code !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        // getJSONObject throws if the success body lacks "profile", which surfaces as a failed
        // Result.
        profileJson(json.getJSONObject("profile"))
    }

    /** My friends list, together with my own profile. */
    suspend fun friends(a: Auth) = runCatching {
        val body = JSONObject().put("action", "friends").put("idToken", a.idToken)
        val (code, json) = call("POST", body)
        if (code !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        // A missing "friends" array yields an empty list.
        val arr = json.optJSONArray("friends") ?: JSONArray()
        val list = (0 until arr.length()).map {
            profileJson(arr.getJSONObject(it)).let { p -> Friend(p.name, p.avatar, p.code) }
        }
        // The first element is null when the server sends no profile; join relies on this to
        // detect an unregistered user.
        json.optJSONObject("profile")?.let { profileJson(it) } to list
    }

    /** Add a friend by their code. */
    suspend fun addFriend(a: Auth, code: String) = runCatching {
        val body = JSONObject().put("action", "friend_add").put("idToken", a.idToken)
            .put("code", code)
        // The status is named c because code already names the friend code parameter.
        val (c, json) = call("POST", body)
        if (c !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        Unit
    }

    /** Remove a friend by code. */
    suspend fun removeFriend(a: Auth, code: String) = runCatching {
        val body = JSONObject().put("action", "friend_remove").put("idToken", a.idToken)
            .put("code", code)
        val (c, json) = call("POST", body)
        if (c !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        Unit
    }

    /** Delete my account on the server and clear the local stores. */
    suspend fun deleteAccount(c: Context, a: Auth) = runCatching {
        val body = JSONObject().put("action", "account_delete").put("idToken", a.idToken)
        val (code, json) = call("POST", body)
        // The local stores are cleared only after the server confirms, so a failed delete keeps
        // the user signed in.
        if (code !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        AuthStore.clear(c)
        RemoteStore.clear(c)
        Unit
    }

    /** Remove a published group from the server; nothing to do if it was never published. */
    suspend fun unpublish(c: Context, localId: String, a: Auth) = runCatching {
        // Never published: succeed at once without a network call.
        val remote = RemoteStore.get(c, localId) ?: return@runCatching Unit
        val body = JSONObject().put("action", "delete").put("idToken", a.idToken)
            .put("groupId", remote)
        val (code, json) = call("POST", body)
        if (code !in 200..299) error(json.optString("error", "حصلت مشكلة"))
        // The mapping is dropped only after the server deletes the group.
        RemoteStore.unset(c, localId)
        Unit
    }

    /** Google native sign-in. Returns the decoded user on success. */
    suspend fun signIn(activity: Context) = runCatching {
        // Not filtering by authorized accounts lets the user pick any Google account on the
        // device, not only ones that used the app before.
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(WEB_CLIENT)
            .build()
        val result = try {
            CredentialManager.create(activity)
                .getCredential(activity, GetCredentialRequest.Builder().addCredentialOption(option).build())
        } catch (e: GetCredentialException) {
            // Credential Manager failures become a readable message through signInErrorText.
            error(signInErrorText(e))
        }
        val token = try {
            GoogleIdTokenCredential.createFrom(result.credential.data).idToken
        } catch (e: Exception) {
            // The message includes the exception text, or its class name when the text is null.
            error("رد جوجل مش مفهوم: ${e.message ?: e.javaClass.simpleName}")
        }
        // A token that authFromToken cannot decode fails the sign-in, and nothing is stored.
        val auth = authFromToken(token)
            ?: error("جوجل رجّع توكن مش مقروء، جرّب تاني")
        // The session is persisted only after the token is decoded.
        AuthStore.set(activity, auth)
        auth
    }

    // ── Team mode ──────────────────────────────────────────────────────────

    /** Throws the server's error text, else maps the body with [f]. */
    private fun <T> ok(r: Pair<Int, JSONObject>, f: (JSONObject) -> T): T =
        r.let { (code, json) ->
            serverErrorText(code, json)?.let { error(it) }
            // Reached only when serverErrorText found no error, so f always sees a success body.
            f(json)
        }

    /** Every POST shares {action, idToken} — pass the rest to [build]. */
    private suspend fun post(a: Auth, action: String, build: JSONObject.() -> Unit = {}) =
        call("POST", JSONObject().put("action", action).put("idToken", a.idToken).apply(build))

    /** Create the group invite code. */
    suspend fun createInvite(a: Auth, remoteId: String) = runCatching {
        // The invite carries its code and expiry; missing fields throw and fail the Result.
        post(a, "invite_create") { put("groupId", remoteId) }.let { r ->
            ok(r) { j -> Invite(j.getString("code"), j.getLong("exp")) }
        }
    }

    /** Revoke the invite code. */
    suspend fun revokeInvite(a: Auth, remoteId: String) = runCatching {
        post(a, "invite_revoke") { put("groupId", remoteId) }.let { ok(it) { } }
    }

    /** Join with a code. Registers a profile first if there is none yet. */
    suspend fun join(a: Auth, code: String) = runCatching {
        // If the friends lookup itself fails, f is null and the profile step is skipped; only a
        // successful lookup without a profile registers one, using the account name.
        val f = friends(a).getOrNull()
        // getOrThrow makes a failed registration abort the join before the invite is used.
        if (f != null && f.first == null) profile(a, a.name, null).getOrThrow()
        post(a, "invite_join") { put("code", code) }.let { r ->
            ok(r) { j -> JoinResult(j.optString("id"), j.optString("name"), j.optBoolean("already")) }
        }
    }

    /** Leave a share group. */
    suspend fun leave(a: Auth, remoteId: String) = runCatching {
        // A success yields Unit, since the body is ignored.
        post(a, "group_leave") { put("groupId", remoteId) }.let { ok(it) { } }
    }

    /** All my joined team groups as board rows. */
    suspend fun joined(a: Auth) = runCatching {
        // The joined groups come back in the same shape as the public board, so parseBoard reads
        // them too.
        post(a, "joined").let { r -> ok(r) { j -> parseBoard(j) } }
    }

    /** A team's member list. */
    suspend fun members(a: Auth, remoteId: String) = runCatching {
        post(a, "group_members") { put("groupId", remoteId) }.let { r ->
            ok(r) { j ->
                val arr = j.optJSONArray("members") ?: JSONArray()
                (0 until arr.length()).map {
                    val o = arr.getJSONObject(it)
                    // Member entries are read field by field with defaults, like friends.
                    Friend(o.optString("name"), o.optInt("avatar"), o.optString("code"))
                }
            }
        }
    }

    /** Remove a member by code. */
    suspend fun kick(a: Auth, remoteId: String, code: String) = runCatching {
        // Both the group and the member code go in the one request.
        post(a, "group_kick") { put("groupId", remoteId); put("code", code) }.let { ok(it) { } }
    }

    /** Weekly ranking, each row carrying its weekly points. */
    suspend fun week(): Result<WeekBoard> = runCatching {
        // A read-only GET by path with no token.
        callPath("/api/leaderboard?view=week").let { r ->
            ok(r) { j ->
                WeekBoard(j.optString("week"), j.optLong("ends"),
                    parseBoard(j).mapIndexed { i, row ->
                        row.copy(weekly = j.getJSONArray("groups").getJSONObject(i).optInt("weekly"))
                    })
            }
        }
    }

    /** Archived final standings, week by week. */
    suspend fun archive(): Result<List<ArchivedWeek>> = runCatching {
        callPath("/api/leaderboard?view=archive").let { r ->
            ok(r) { j ->
                val arr = j.optJSONArray("archive") ?: JSONArray()
                (0 until arr.length()).map {
                    val o = arr.getJSONObject(it)
                    val rows = o.optJSONArray("rows") ?: JSONArray()
                    // Missing "archive" or "rows" arrays produce empty lists.
                    ArchivedWeek(o.optString("week"), (0 until rows.length()).map { k ->
                        val row = rows.getJSONObject(k)
                        ArchRow(row.optString("name"), row.optString("founder"),
                            row.optInt("pts"), row.optInt("count"))
                    })
                }
            }
        }
    }

    /**
     * Same as call, but fetches a path through fetchPath on the IO dispatcher.
     */
    private suspend fun callPath(path: String): Pair<Int, JSONObject> =
        withContext(Dispatchers.IO) { fetchPath(path) }

    /**
     * Returns the server's "already" flag, false when absent.
     */
    suspend fun report(a: Auth, remoteId: String, kind: String) = runCatching {
        post(a, "report") {
            put("groupId", remoteId); put("kind", kind)
        }.let { r -> ok(r) { j -> j.optBoolean("already") } }
    }

    /** Open reports with the reported groups' details. */
    suspend fun reports(a: Auth) = runCatching {
        post(a, "reports").let { r ->
            ok(r) { j ->
                val arr = j.optJSONArray("reports") ?: JSONArray()
                (0 until arr.length()).map {
                    val o = arr.getJSONObject(it)
                    val m = o.optJSONArray("members") ?: JSONArray()
                    // Member entries are read as plain strings.
                    ReportRow(o.optString("id"), o.optString("name"), o.optString("founder"),
                        o.optInt("reporters"), o.optBoolean("hidden"),
                        (0 until m.length()).map { k -> m.getString(k) })
                }
            }
        }
    }

    /**
     * The decision string is sent to the server unchanged.
     */
    suspend fun resolve(a: Auth, remoteId: String, decision: String) = runCatching {
        post(a, "report_resolve") {
            put("groupId", remoteId); put("decision", decision)
        }.let { ok(it) { } }
    }
}
