/*
 * Saved groups, sign-in and account, the online ranking, team invites and reports driven through
 * MainActivity against the game-server and Google sign-in stand-ins, then the plain rules under
 * them: parseJoinCode, serverErrorText, authFromToken, expiresText and GroupStore's create and
 * renameMember.
 */
package com.calnovio.laa3eeb

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.calnovio.laa3eeb.stubs.StandIns
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * StandIns is reset before each test, since the tests sign in with the same account ids.
     */
    @Before fun fresh() = StandIns.reset()

    /** Replaces the text of the field labelled [label]. */
    private fun field(label: String, text: String) {
        // The label is matched as a substring of the editable node's text.
        val m = hasSetTextAction() and hasText(label, substring = true)
        compose.waitUntil(15_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Scrolling is wrapped in runCatching because performScrollTo throws when the node has no
        // scrollable parent; the replacement runs either way.
        compose.onAllNodes(m)[0].run { runCatching { performScrollTo() }; performTextReplacement(text) }; compose.waitForIdle()
    }

    private fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * The token has three dot-separated parts; the middle one is the JSON payload in unpadded
     * URL-safe Base64.
     */
    private fun jwt(p: JSONObject) = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(p.toString().toByteArray()) + ".x"
    /**
     * exp is in seconds, one hour ahead. The !! holds because the payload has an exp, and
     * authFromToken returns null without one.
     */
    private fun auth(sub: String, name: String) =
        authFromToken(jwt(JSONObject().put("sub", sub).put("name", name).put("exp", System.currentTimeMillis() / 1000 + 3600)))!!
    private fun signIn(sub: String, name: String) = AuthStore.set(app, auth(sub, name))

    /** A saved group عمر 13 / سارة 4 after one finished game. */
    private fun seed(name: String = "الصحاب"): String {
        val gid = GroupStore.start(app, null, name, listOf(Player("عمر", 0, 1), Player("سارة", 0, 2)))
        // From a baseline of 0, the finished game credits عمر 13 and سارة 4, so عمر holds the one
        // win and the group totals 17.
        GroupStore.credit(app, gid, listOf(Player("عمر", 13), Player("سارة", 4)), listOf(0, 0), true,
            GroupStore.idsFor(app, gid, listOf("عمر", "سارة")))
        return gid
    }

    /**
     * The launched app is returned so a test can close it before launching again.
     */
    private fun openGroups(tab: String? = null) = compose.launchApp().also {
        compose.tap("الشلل المحفوظة")
        tab?.let { compose.press(it) }
    }

    @Test fun savedGroups() {
        seed()
        openGroups()
        compose.waitForText("👑 الملك: عمر")
        assertTrue(compose.hasText("مجموع النقط: 17") && compose.hasText("عمر: 1 فوز من 1 (100%)"))
        field("اسم الشلة", "شلة الجمعة")
        compose.press("اعمل شلة")
        compose.waitForText("شلة الجمعة")
        compose.tapIcon("غيّر اسم عمر")
        field("الاسم", "حمادة")
        compose.press("حفظ")
        // The renamed member keeps first place and the crown.
        compose.waitForText("1. حمادة 👑")
        compose.tapIcon("شيل سارة")
        compose.press("تمام")
        compose.waitUntil(15_000) { GroupStore.load(app).first { it.name == "الصحاب" }.members.map { it.name } == listOf("حمادة") }
        // Index 1 picks the second delete button: the newer group is listed first, so the second
        // one is الصحاب.
        compose.press("امسح الشلة", 1)
        compose.waitForText("تمسح شلة الصحاب؟")
        compose.press("امسح")
        gone("الصحاب")
        assertEquals(listOf("شلة الجمعة"), GroupStore.load(app).map { it.name })
    }

    @Test fun signInAndAccount() {
        // منى's profile is created through Board first, so her friend code exists to be added.
        val friend = runBlocking { Board.profile(auth("g-mona", "منى"), "منى", null).getOrThrow() }
        openGroups("حسابي")
        compose.press("الدخول بجوجل")
        compose.waitForText("الكود بتاعك")
        assertTrue(compose.hasText("أحمد"))
        field("اسمك الجديد", "كابتن أحمد")
        // Two send buttons share this label: index 0 sends the new name, and index 1 later sends
        // the friend code.
        compose.press("ابعت", 0)
        compose.waitForText("اسمك اتغيّر")
        assertTrue(compose.hasText("كابتن أحمد"))
        field("كود صاحبك", friend.code)
        compose.press("ابعت", 1)
        compose.waitForText("أصحابي (1)")
        compose.press("شيل")
        compose.waitForText("أصحابي (0)")
        compose.press("امسح حسابي")
        compose.waitForText("تمسح حسابك؟")
        compose.press("امسح")
        compose.waitForText("الحساب اختياري")
        assertNull(AuthStore.get(app))
    }

    @Test fun publishAndBoards() {
        signIn("g-a", "أحمد")
        seed()
        openGroups()
        compose.press("انشر")
        compose.waitForText("اتنشرت في الترتيب: #1")
        compose.press("الترتيب")
        compose.waitForText("17 نقطة")
        assertTrue(compose.hasText("الصحاب") && compose.hasText("👑 عمر"))
        compose.press("الأسبوع")
        // The week board shows the same 17 points as the all-time board.
        compose.waitForText("17 نقطة الأسبوع ده")
        compose.press("الأرشيف")
        // The archive lists only closed weeks and has none yet.
        compose.waitForText("لسه مفيش أسابيع اتقفلت")
        compose.press("شلتي")
        compose.press("شيل من الترتيب")
        compose.waitForText("اتشالت من الترتيب")
        compose.press("الترتيب")
        compose.waitForText("لسه مفيش شلة منشورة")
    }

    /**
     * Six characters from A–Z and 2–9, the form the invite codes take here.
     */
    private val codeRe = Regex("[A-Z2-9]{6}")
    private fun inviteCode(): String {
        // Every text of a node is checked, since one node may hold several.
        val m = SemanticsMatcher("invite code") { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { codeRe.matches(it.text) } }
        // The second argument reads the unmerged tree, where the code is a text node of its own.
        compose.waitUntil(15_000) { compose.onAllNodes(m, true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(m, true).fetchSemanticsNodes()[0].config[SemanticsProperties.Text].first { codeRe.matches(it.text) }.text
    }

    @Test fun invites() {
        signIn("g-a", "أحمد")
        val gid = seed()
        val first = openGroups()
        compose.press("انشر")
        compose.waitForText("اتنشرت")
        compose.press("شللي")
        compose.press("ادعي أصحابك")
        // The first code is kept so the test can show later that a cancelled code is refused.
        val cancelled = inviteCode()
        compose.press("ألغِ الدعوة")
        compose.waitForText("الدعوة اتلغت")
        compose.press("ادعي أصحابك")
        compose.waitForText("باقي 47 ساعة")
        val code = inviteCode()
        compose.press("قفل")
        // The first app instance is closed before the second account opens the link.
        first.close()
        GroupStore.delete(app, gid); RemoteStore.clear(app)   // the second account is on another phone

        signIn("g-b", "منى")
        // Opening the invite link joins منى directly. waitFor is null because the first screen is
        // the join message, which the next line waits for.
        compose.launchApp(Intent(Intent.ACTION_VIEW, Uri.parse(inviteLink(code))), waitFor = null)
        compose.waitForText("انضميت لشلة الصحاب")
        field("كود الدعوة", cancelled)
        compose.press("ابعت")
        // The cancelled code is refused as missing or expired.
        compose.waitForText("الدعوة دي مش موجودة أو انتهت")
        compose.press("الأعضاء")
        compose.waitForText("الأعضاء (2)")   // the founder and the friend who joined
        assertTrue(compose.hasText("أحمد") && compose.hasText("منى"))
        compose.press("قفل")
        compose.press("اخرج")
        compose.waitForText("تخرج من شلة الصحاب؟")
        compose.press("تمام")
        compose.waitForText("لسه ماانضمتش لشلة")
        assertNull(PendingJoin.get(app))
    }

    @Test fun reports() {
        // A group published by another account gives منى an entry on the board to report.
        runBlocking { Board.publish(app, Group("x", "شلة المشاغبين", listOf(Member("m", "عمر", 0, 5))), auth("g-a", "أحمد")).getOrThrow() }
        signIn("g-b", "منى")
        openGroups("الترتيب")
        compose.press("🚩 بلّغ عن اسم أو صورة")
        compose.waitForText("بلّغ عن شلة المشاغبين")
        compose.press("الاسم")
        compose.waitForText("وصل البلاغ، شكرًا")
        compose.press("البلاغات")
        compose.waitForText("1 بلاغ")
        assertTrue(compose.hasText("الأعضاء: عمر"))
        // Hiding the reported group closes its report and takes the group off the ranking.
        compose.press("إخفاء")
        compose.waitForText("مفيش بلاغات مفتوحة.")
        compose.press("الترتيب")
        compose.waitForText("لسه مفيش شلة منشورة")
    }

    @Test fun parseJoinCode_forms() {
        // A link inside other text is found, and the lower-case code comes back upper-case.
        assertEquals("ABC234", parseJoinCode("افتح " + inviteLink("abc234") + " دلوقتي"))
        // With the link removed, the code written in the invite text itself is still found; the
        // next check shows spaces inside and around a code are dropped.
        assertEquals("XYZ789", parseJoinCode(inviteText("الصحاب", "XYZ789").replace(inviteLink("XYZ789"), "")))
        assertEquals("ABC234", parseJoinCode(" ab c234 "))
        assertNull(parseJoinCode("https://invite.example/?join=%E0%A4%A"))
        // 0 is outside A–Z and 2–9, so this six-character code gives null.
        assertNull(parseJoinCode("ABCDE0"))
        assertNull(parseJoinCode("  "))
    }

    @Test fun serverErrorText_codes() {
        // 204 gives no error text. 404 gives the fixed update message whatever the body says, 403
        // passes the body's error through, 503 has its own message, and other codes fall back to a
        // message showing the number.
        assertNull(serverErrorText(204, JSONObject()))
        assertEquals("الخدمة مش متاحة دلوقتي (السيرفر محتاج تحديث). جرّب بعد شوية", serverErrorText(404, JSONObject().put("error", "x")))
        assertEquals("x", serverErrorText(403, JSONObject().put("error", "x")))
        assertEquals("السيرفر وقع، جرّب تاني", serverErrorText(503, JSONObject()))
        assertEquals("حصلت مشكلة (400)", serverErrorText(400, JSONObject()))
    }

    @Test fun authFromToken_payloads() {
        val t = jwt(JSONObject().put("sub", "s").put("name", "Ahmed Hassan").put("given_name", "Ahmed").put("exp", 100))
        // given_name wins over name, and exp in seconds becomes milliseconds: 100 becomes 100_000.
        assertEquals(Auth(t, "Ahmed", 100_000), authFromToken(t))
        assertEquals("Ahmed Hassan", authFromToken(jwt(JSONObject().put("name", "Ahmed Hassan").put("exp", 1)))?.name)
        // With no name at all, the default لاعب is used. Without exp, or without dots, the result
        // is null.
        assertEquals("لاعب", authFromToken(jwt(JSONObject().put("exp", 1)))?.name)
        assertNull(authFromToken(jwt(JSONObject().put("name", "A"))))
        assertNull(authFromToken("no-dots"))
    }

    @Test fun expiresText_ranges() {
        // Under a minute left counts as ended, 59 minutes shows minutes, and 90 minutes shows 1
        // hour, so hours round down.
        assertEquals("انتهت", expiresText(30_000, 0))
        assertEquals("باقي 59 دقيقة", expiresText(59 * 60_000L, 0))
        assertEquals("باقي 1 ساعة", expiresText(90 * 60_000L, 0))
    }

    @Test fun groupStore_createRules() {
        assertNull(GroupStore.create(app, "   "))
        GroupStore.create(app, "  " + "ش".repeat(30), 99)
        GroupStore.create(app, "الصحاب")
        GroupStore.create(app, "الصحاب")
        val l = GroupStore.load(app)
        // Newest first. A repeated name gets " 2" appended, and the long name is trimmed and cut
        // to 24 characters.
        assertEquals(listOf("الصحاب 2", "الصحاب", "ش".repeat(24)), l.map { it.name })
        // The requested avatar 99 is stored as 11.
        assertEquals(11, l.last().avatar)
    }

    @Test fun groupStore_renameMemberRules() {
        val gid = seed()
        val omar = GroupStore.idsFor(app, gid, listOf("عمر"))[0]
        // renameMember refuses an unknown group, a blank name, an unknown member and a name
        // another member already has.
        assertFalse(GroupStore.renameMember(app, "nope", omar, "حمادة"))
        assertFalse(GroupStore.renameMember(app, gid, omar, "  "))
        assertFalse(GroupStore.renameMember(app, gid, "nope", "حمادة"))
        assertFalse(GroupStore.renameMember(app, gid, omar, "سارة"))
        // When accepted, the name is trimmed and cut to 20 characters, and that member's score row
        // in the log is renamed too.
        assertTrue(GroupStore.renameMember(app, gid, omar, "  " + "ح".repeat(25)))
        val g = GroupStore.load(app).single()
        assertEquals(listOf("ح".repeat(20), "سارة"), g.members.map { it.name })
        assertEquals("ح".repeat(20), g.log.single().scores.first { it.mid == omar }.name)
    }
}
