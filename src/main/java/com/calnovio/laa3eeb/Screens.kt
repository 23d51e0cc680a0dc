/*
 * Builds the Compose screens for a pass-the-device guessing game: home, player setup, rule setup,
 * a round, the round result and the final result. Each screen wraps its content in Screen, and
 * most place it in Body, a padded column. State is held with remember at screen level and handed
 * to the Body/Content composables together with setter lambdas, so those children read and change
 * it without owning it. Navigation happens only through callbacks such as onNext, onStart and
 * onEnd. The result screens run one-shot effects through LaunchedEffect(Unit) and draw Confetti in
 * a Box above the Body, so the overlay does not scroll with the content.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Scrolling is added before padding, so the 16dp padding sits inside the scrolled area and moves
 * with the content; scroll = false gives a plain full-size column for content that must not
 * scroll.
 */
@Composable
fun Body(
    scroll: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) = Column(
    modifier = Modifier
        .fillMaxSize()
        .then(if (scroll) Modifier.verticalScroll(rememberScrollState()) else Modifier)
        .padding(horizontal = 16.dp, vertical = 16.dp),
    verticalArrangement = Arrangement.spacedBy(14.dp),
    horizontalAlignment = Alignment.Start,
    content = content,
)

/* ════════════════ HOME ════════════════ */

@Composable
fun HomeScreen(onStart: () -> Unit, onRules: () -> Unit, onDaily: () -> Unit = {},
               onTutorial: () -> Unit = {}, onBoard: () -> Unit = {},
               onGroups: () -> Unit = {}) =
    Screen(title = "خمّن اللاعب") {
        // The streak is read during composition without remember, so every recomposition of
        // HomeScreen calls DailyStore.load again; 0 selects the generic subtitle on the daily
        // card.
        val streak = DailyStore.load(LocalContext.current).streak
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This column fills the screen instead of sitting in a scrolling Body, so the two
            // weight(0.5f) spacers here and below split the leftover height evenly, one half above
            // the hero and one half above the start button.
            Spacer(Modifier.weight(0.5f))
            HeroBall(132.dp)
            Spacer(Modifier.height(14.dp))
            Wordmark(84)
            Spacer(Modifier.height(8.dp))
            // "خمّن اللاعب!" as a sticker sign, slightly tilted
            Box(Modifier.graphicsLayer { rotationZ = 3f }
                .padding(end = 3.dp, bottom = 3.dp)
                .sticker(RoundedCornerShape(6.dp), red, offset = 3.dp, borderWidth = 2.dp)
                .padding(horizontal = 18.dp, vertical = 4.dp)) {
                T("خمّن اللاعب!", 18, 900, cream)
            }
            Spacer(Modifier.height(22.dp))

            // quick facts
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair is a large value and its small caption; the fixed 100dp width lets the
                // three columns spread out evenly under SpaceBetween.
                listOf("2 لـ 8" to "لاعبين", "جهاز" to "واحد بس", "5" to "أسئلة يوميًا").forEach { (a, b) ->
                    Column(Modifier.width(100.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        T(a, 22, 900, green)
                        T(b, 11, 700, muted)
                    }
                }
            }

            Spacer(Modifier.weight(0.5f))
            PrimaryButton("ابدأ اللعبة", onClick = onStart)
            Spacer(Modifier.height(10.dp))
            // Daily challenge card
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(end = 4.dp, bottom = 4.dp)
                    .sticker(RoundedCornerShape(14.dp), red, offset = 4.dp, borderWidth = 2.5.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { Fx.select(); onDaily() }
                    .padding(14.dp),
            ) {
                // The card above applies clip before clickable, so the ripple stays inside the
                // rounded corners, and a tap calls Fx.select before onDaily.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    T("🔥", 24)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        T("تحدي اليوم", 20, 900, cream)
                        // A streak of 1 uses the singular day word and any larger value the
                        // plural, for example 3 shows the plural form.
                        T(
                            if (streak > 0) "سلسلتك: $streak ${if (streak == 1) "يوم" else "أيام"} 🔥 كمّل النهارده"
                            else "أسئلة جديدة كل يوم وحافظ على سلسلتك", 11, 700, cream.copy(alpha = 0.85f),
                        )
                    }
                    // The AutoMirrored icon flips with the layout direction instead of always
                    // pointing the same way.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = cream)
                }
            }

            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The weights 1.3, 1.2 and 1 divide the row width in proportion, so the first
                // button gets about 37% of it (1.3 of 3.5).
                SecondaryButton("لوحة الشرف", Icons.Default.EmojiEvents, Modifier.weight(1.3f), onClick = onBoard)
                SecondaryButton("كيف تلعب؟", Icons.Default.School, Modifier.weight(1.2f), onClick = onTutorial)
                SecondaryButton("القواعد", Icons.Default.HelpOutline, Modifier.weight(1f), onClick = onRules)
            }
            Spacer(Modifier.height(8.dp))
            SecondaryButton("الشلل المحفوظة 👥", Icons.Default.Groups, Modifier.fillMaxWidth(), onClick = onGroups)
            Spacer(Modifier.height(8.dp))
            T("By : Alex R. Morgan", 11, 500, faint)
        }
    }

/* ════════════════ SETUP · PLAYERS ════════════════ */

@Composable
fun SetupPlayersScreen(onBack: () -> Unit, onNext: (List<Player>, String, String) -> Unit) =
    Screen {
        val ctx = LocalContext.current
        // Saved groups are loaded once when the screen enters composition and are not re-read on
        // recomposition.
        val groups = remember { GroupStore.load(ctx) }
        var selected by remember { mutableStateOf<String?>(null) }
        var groupOrigin by remember { mutableStateOf("") }
        var count by remember { mutableIntStateOf(3) }
        // All eight name slots exist from the start, because eight is the maximum player count;
        // count (initially 3) only says how many are in use, and the list is never trimmed here,
        // so lowering count keeps names already typed.
        val names = remember { mutableStateListOf("", "", "", "", "", "", "", "") }
        // order begins as the identity 0..7 over the name slots.
        val order = remember { mutableStateListOf(0, 1, 2, 3, 4, 5, 6, 7) }
        var confetti by remember { mutableIntStateOf(0) }  // bumps to fire a burst

        // The Box stacks Body and the confetti overlay, and the overlay is drawn second so it
        // appears on top; with confetti at 0 nothing is drawn.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Body {
                // The arguments are positional, so their order must match SetupPlayersBody's
                // parameters; each lambda writes one piece of the state declared above.
                SetupPlayersBody(
                    names, onNext, onBack, groups, selected, groupOrigin, count, order,
                    confetti, { selected = it }, { groupOrigin = it }, { count = it },
                    { confetti++ },
                )
            }
            // celebration overlay — keyed so each new burst gets a fresh burst object
            if (confetti > 0) androidx.compose.runtime.key(confetti) { Confetti(pieceCount = 36) }
        }
    }

/**
 * A single-line, full-width field with green focus colours and the same translucent elevated fill
 * that StatBox uses.
 */
@Composable
fun NameField(label: String, value: String, onChange: (String) -> Unit) =
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(),
        textStyle = cairo(15, 600),
        label = { T(label, 12, 600, muted) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = ink, unfocusedTextColor = ink,
            focusedContainerColor = elevated.copy(alpha = .5f),
            unfocusedContainerColor = elevated.copy(alpha = .5f),
            cursorColor = green,
            focusedBorderColor = green, unfocusedBorderColor = border,
        ),
    )

/* ════════════════ SETUP · RULES ════════════════ */

@Composable
fun SetupRulesScreen(onBack: () -> Unit, onStart: (Rules) -> Unit) =
    Screen {
        // Question count, guess count and time start from the Fx defaults; plain remember keeps
        // them across recompositions but not across activity recreation.
        var q by remember { mutableIntStateOf(Fx.defQ) }
        var gu by remember { mutableIntStateOf(Fx.defG) }
        var t by remember { mutableIntStateOf(Fx.defT) }
        Body { SetupRulesBody(onStart, q, { q = it }, gu, { gu = it }, t, { t = it }) }
    }

/* ════════════════ GAME · ROUND ════════════════ */

@Composable
fun RoundScreen(players: List<Player>, rules: Rules, picker: Int, profile: Profile?,
                round: Int = picker + 1, giftTo: Int? = null,
                onGift: (Int) -> Unit = {},
                pickerRun: Int = 0, onEnd: (RoundOutcome, List<Player>) -> Unit) {
    // round defaults to picker + 1, so picker 0 shows round 1 unless the caller passes a round
    // number.
    Screen(title = "الجولة $round") {
        RoundScreenContent(players, picker, profile, rules, pickerRun, giftTo, onGift, onEnd, round)
    }
}

/**
 * color is only compared with red: red gives a green value and a red-tinted action box, and any
 * other colour gives ink text on bg; alpha comes before clickable, so a disabled action is dimmed
 * to 0.4 and ignores taps.
 */
@Composable
fun StatBox(label: String, value: Int, action: String, enabled: Boolean, color: Color, modifier: Modifier, onClick: () -> Unit) = Column(
    modifier = modifier
        .background(elevated.copy(alpha = .5f), RoundedCornerShape(16.dp))
        .border(1.dp, border, RoundedCornerShape(16.dp))
        .padding(12.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    T(label, 11, 500, muted)
    T("$value", 28, 900, if (color == red) green else ink)
    Box(
        Modifier
            .fillMaxWidth().height(36.dp)
            .background(if (color == red) red.copy(.12f) else bg, RoundedCornerShape(10.dp))
            .border(1.dp, if (color == red) red.copy(.4f) else border, RoundedCornerShape(10.dp))
            .alpha(if (enabled) 1f else .4f)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { T(action, 12, 800, if (color == red) Color(0xFFFCA5A5) else ink) }
}

/**
 * Moves one seat forward and skips the picker once, for example n = 4, picker = 2, cur = 1 gives 3
 * and cur = 3 wraps to 0; with n = 2 and picker 0, cur 1 returns 1 again, and n = 0 throws
 * ArithmeticException from the modulo.
 */
fun nextGuesser(cur: Int, picker: Int, n: Int): Int {
    var g = (cur + 1) % n
    return if (g == picker) ((g + 1) % n) else g
}

/* ════════════════ ROUND RESULT ════════════════ */

@Composable
fun RoundResultScreen(players: List<Player>, picker: Int, o: RoundOutcome,
                      secret: Profile?, last: Boolean, streakN: Int = 0,
                      rnd: Int = 1, onNext: () -> Unit) {
    Screen {
        // The Unit key makes the effect run once when the screen enters composition, not on later
        // recompositions.
        LaunchedEffect(Unit) { playRoundResultSound(o, last) }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Body {
                RoundResultContent(secret, players, picker, o, rnd, streakN, last, onNext)
            }
            // celebration overlay for a winning round
            if (o.winner != null) Confetti()
        }
    }
}

@Composable
fun ScoreBoard(players: List<Player>, picker: Int, gains: List<Int>? = null) {
    // withIndex before sorting keeps each player's original index i for the picker check and the
    // gains lookup, while si is the rank; the sort is stable, so tied players keep their input
    // order.
    val sorted = players.withIndex().sortedByDescending { it.value.score }
    CardBox {
        sorted.forEachIndexed { si, (i, p) ->
            val g = gains?.getOrNull(i) ?: 0
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The medal appears only on the top row and only when its score is above zero, so
                // a board of all zeros starts with 1.
                T(if (si == 0 && p.score > 0) "🥇" else "${si + 1}", 13, 900, muted, Modifier.width(24.dp))
                PlayerAvatar(p, 28.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    T(p.name, 14, 800, if (i == picker) green else ink)
                    if (i == picker) T("صاحب الجولة", 10, 700, muted)
                }
                // A missing gains list or a short one gives 0 through getOrNull, and no badge is
                // shown.
                if (g > 0) { T("+$g", 12, 900, gold); Spacer(Modifier.width(8.dp)) }
                T("${p.score}", 16, 900)
            }
        }
    }
}

/* ════════════════ FINAL RESULT ════════════════ */

@Composable
fun ResultScreen(players: List<Player>, finished: Boolean, onNext: () -> Unit,
                 onContinue: () -> Unit = {}, king: String? = null,
                 streakWho: Int = -1, streakN: Int = 0) {
    Screen {
        // wins holds every player tied at the best score; an empty list gives best 0 and no
        // winners.
        val sorted = players.sortedByDescending { it.score }
        val best = sorted.firstOrNull()?.score ?: 0
        val wins = sorted.filter { it.score == best }
        LaunchedEffect(Unit) { playResultSound(finished) }
        // Computed once per players list so the quips don't re-roll on recomposition
        val total = sorted.sumOf { it.score } + players.size
        val quips = remember(players) {
            if (!finished) emptyList<String>() else buildList {
                if (wins.size == 1) add("🎙️ ${wins[0].name}: " + Lines.pick(Lines.gameWinner, total))
                val last = sorted.last()
                // The loser line needs a single winner, more than two players, a last place below
                // the best score and nobody tied with last; scores 5, 3, 3 give no loser line.
                if (wins.size == 1 && sorted.size > 2 && last.score < best &&
                    sorted.count { it.score == last.score } == 1) add("🎙️ ${last.name}: " + Lines.pick(Lines.gameLoser, total + 1))
                // The crown line is added only when the single winner's name equals king.
                if (king != null && wins.size == 1 && wins[0].name == king) add("👑 ${wins[0].name}: " + Lines.pick(Lines.king, total + 2))
            }
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Body {
                ResultContent(quips, sorted, finished, players, onContinue, onNext, wins, best, king, streakN, streakWho)
            }
            // The final screen uses 110 pieces, against 36 for the setup burst.
            if (finished) Confetti(pieceCount = 110)
        }
    }
}

/**
 * Eight ordinal words indexed 0..7, one per seat, up to the eight-player maximum.
 */
val ORD = listOf("الأول", "الثاني", "الثالث", "الرابع", "الخامس", "السادس", "السابع", "الثامن")
