/*
 * Turns sign-in failures and HTTP status codes into Arabic messages for the user, and converts
 * between the app's group data and the leaderboard server's JSON. publishBody builds the request
 * that uploads a group, and parseBoard reads the returned ranking. authFromToken extracts a
 * display name and an expiry from an ID token, in the milliseconds that expiresText compares
 * against the clock. inviteText embeds a code both in a link and in a "code:" line, and
 * parseJoinCode pulls the code back out of either form, or takes a bare code, then checks it
 * against CODE_RE.
 */
package com.calnovio.laa3eeb

import android.util.Base64

import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.NoCredentialException

import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONObject

/**
 * Six to eight characters from uppercase letters and digits, leaving out I, O, 0 and 1. Input must
 * be uppercased and stripped of whitespace before matching, as parseJoinCode does.
 */
private const val CODE_RE = "^[ABCDEFGHJKLMNPQRSTUVWXYZ23456789]{6,8}$"

/**
 * Known credential exceptions get fixed messages. Any other throwable falls back to its message or
 * class name, cut to 160 characters.
 */
fun signInErrorText(e: Throwable): String = when (e) {
    is GetCredentialCancellationException -> "قفلت شاشة الدخول قبل ما تختار الحساب"
    is NoCredentialException -> "مفيش حساب جوجل جاهز على التليفون. ضيف حساب من إعدادات الأندرويد وجرّب تاني"
    is GetCredentialInterruptedException -> "الدخول اتقطع في النص، جرّب تاني"
    is GetCredentialProviderConfigurationException -> "خدمات جوجل بلاي على التليفون قديمة أو مش متاحة. حدّثها وجرّب تاني"
    is GetCredentialUnknownException -> "جوجل رفض الطلب: ${e.message ?: e.javaClass.simpleName}"
    else -> (e.message ?: e.javaClass.simpleName).take(160)
}

/**
 * Returns null for any 2xx code, meaning success. Otherwise it returns a message: 404 always gets
 * its fixed text, and other codes prefer the body's "error" field. Example: 503 with no error
 * field gives the server-down text, and 400 gives the generic text with "(400)".
 */
fun serverErrorText(code: Int, body: JSONObject): String? {
    if (code !in 200..299) {
        if (code == 404) return "الخدمة مش متاحة دلوقتي (السيرفر محتاج تحديث). جرّب بعد شوية"
        val s = body.optString("error")
        return s.ifBlank { if (code >= 500) "السيرفر وقع، جرّب تاني" else "حصلت مشكلة ($code)" }
    }
    return null
}

// Reads the display name and expiry from the JWT payload (base64url, no padding).
fun authFromToken(token: String): Auth? = try {
    // Index 1 is the middle, payload segment. A token without a dot throws here, and the catch
    // returns null.
    val payload = token.split(".")[1]
    val json = JSONObject(
        String(
            Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
            Charsets.UTF_8
        )
    )
    // Falls back from given_name to name, then to a default player label.
    val name = json.optString("given_name").ifBlank { json.optString("name") }
        .ifBlank { "لاعب" }
    // exp is in seconds, so multiplying by 1000 gives milliseconds, comparable to
    // System.currentTimeMillis in expiresText. A missing exp throws and yields null.
    Auth(token, name, json.getLong("exp") * 1000)
} catch (e: Throwable) { null }

fun publishBody(g: Group, idToken: String, remoteId: String?): JSONObject {
    val b = JSONObject().put("action", "publish").put("idToken", idToken)
    if (!remoteId.isNullOrBlank()) b.put("groupId", remoteId)
    val members = JSONArray()
    for (p in g.members)
        members.put(
            JSONObject().put("id", p.id).put("name", p.name)
                .put("avatar", p.avatar).put("points", p.points).put("wins", p.wins)
        )
    return b.put("name", g.name).put("games", g.games).put("members", members)
}

fun parseBoard(j: JSONObject): List<BoardRow> {
    // A response without a groups array yields an empty list rather than an error.
    val arr = j.optJSONArray("groups") ?: return emptyList()
    val out = ArrayList<BoardRow>(arr.length())
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        val top = o.optJSONObject("top")
        // top and king are optional: top becomes a name-to-points pair, and kingName stays null
        // when king is absent. Other missing fields get the opt defaults of 0 or an empty string.
        val king = o.optJSONObject("king")
        out.add(
            BoardRow(
                rank = o.optInt("rank"), id = o.optString("id"), name = o.optString("name"),
                total = o.optInt("total"), games = o.optInt("games"),
                founder = o.optString("founder"), count = o.optInt("count"),
                top = top?.let { it.optString("name") to it.optInt("points") },
                king = king?.optString("name"), updated = o.optLong("updated")
            )
        )
    }
    return out
}

const val INVITE_BASE = "https://invite.example/"

/**
 * The code is appended unencoded as the join query parameter, which parseJoinCode's link pattern
 * reads back.
 */
fun inviteLink(code: String) = "$INVITE_BASE?join=$code"

fun inviteText(group: String, code: String) =
    "تعالى انضم لشلة \"$group\" على لعيب 🎮⚽\nالكود: $code\n${inviteLink(code)}\n(الدعوة سارية 48 ساعة، وتحتاج تسجيل دخول بجوجل)"

// Accepts an invite link, a shared invite text or a bare code; a link whose code can't be decoded is rejected.
fun parseJoinCode(input: String?): String? {
    val s = input?.trim().orEmpty()
    if (s.isEmpty()) return null
    // Finds join= after ? or & anywhere in the text, taking the value up to the next &, # or
    // whitespace.
    val linkMatch = Regex("[?&]join=([^&#\\s]+)", RegexOption.IGNORE_CASE).find(s)
    val fromLink = linkMatch?.groupValues?.get(1)?.let {
        try { URLDecoder.decode(it, "UTF-8") } catch (e: Throwable) { null }
    }
    // A link was present but its value failed URL-decoding, so the input is rejected instead of
    // falling through to the other forms.
    if (linkMatch != null && fromLink == null) return null
    // Matches the "code:" line that inviteText produces, in Arabic or English, and also accepts a
    // full-width colon.
    val fromDetails = Regex("(?:الكود|code)\\s*[:：]\\s*([A-Za-z0-9]{4,12})", RegexOption.IGNORE_CASE)
        .find(s)?.groupValues?.get(1)
    // Priority goes to the link value, then the code line, then the whole input as a bare code.
    // Example: "ab c234" is uppercased and stripped of spaces to "ABC234", which passes CODE_RE.
    val raw = fromLink ?: fromDetails ?: s
    val cand = raw.uppercase().replace(Regex("\\s"), "")
    return if (cand.matches(Regex(CODE_RE))) cand else null
}

fun expiresText(exp: Long, now: Long = System.currentTimeMillis()): String {
    // Minutes left, using integer division. Example: 90 minutes remaining shows 1 hour, since
    // hours are also whole-number division, and 30 seconds left gives m = 0 and the expired text.
    val m = (exp - now) / 60000
    return when {
        m <= 0 -> "انتهت"
        m < 60 -> "باقي $m دقيقة"
        else -> "باقي ${m / 60} ساعة"
    }
}

const val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
