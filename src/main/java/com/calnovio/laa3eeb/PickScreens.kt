/*
 * Composable screens for one round of a player-guessing game: hand the device to the picker, let
 * them search for or draw a player, confirm and load that player's profile, then hand the device
 * back to everyone. Each screen keeps only its own remembered UI state and reports progress
 * through callbacks (onReady, onPicked, onSecret, onConfirm, onBack, onNext, onStart), so the
 * caller decides which screen comes next. SearchScreen and ConfirmScreen take their network work
 * as suspend lambdas that default to Api and Wiki calls. Both also take optional preset or preview
 * values, so a result or profile can be shown without any fetch.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// أسماء لاعبين مشهورين للاقتراح أثناء الكتابة
val QUICK = listOf(
    "محمد صلاح","ليونيل ميسي","كريستيانو رونالدو","زين الدين زيدان","كيليان مبابي",
    "إمام عاشور","شيكابالا","أندريس إنييستا","إيرلينج هالاند","لوكا مودريتش",
    "نيمار","كريم بنزيما",
)

// سكرين ١: الجهاز بيتسلّم للي هيختار اللاعب
@Composable
fun PassDeviceScreen(round: Int, pickerName: String, onReady: () -> Unit) {
    // The round number goes into the title, and a single card is centred vertically with the
    // continue button below it.
    Screen("الجولة $round") {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                Modifier.fillMaxWidth().background(card, RoundedCornerShape(24.dp)).border(1.dp, border, RoundedCornerShape(24.dp)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A square badge with a translucent gold fill and border holds the hidden-eye
                // icon, so the screen reads as private before any text does.
                Box(
                    Modifier.size(72.dp).background(gold.copy(alpha = 0.10f), RoundedCornerShape(18.dp))
                        .border(1.dp, gold.copy(alpha = 0.4f), RoundedCornerShape(18.dp)),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Default.VisibilityOff, null, tint = gold, modifier = Modifier.size(34.dp)) }

                T("الشاشة دي ليك إنت بس يا $pickerName 🤫", 24, 900, align = TextAlign.Center)
                T("ماتخليش حد يشوف الشاشة أو المعلومات اللي هتختارها.", 13, 500, muted, align = TextAlign.Center)

                // The gold warning strip gives its text weight 1f so a long line wraps and the
                // small icon stays at the row's end.
                Row(
                    Modifier.fillMaxWidth().background(elevated.copy(alpha = 0.6f), RoundedCornerShape(14.dp))
                        .border(1.dp, border, RoundedCornerShape(14.dp)).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    T("تأكد إن الجهاز في إيدك وباقي الصحاب مش باصين!", 12, 700, gold, Modifier.weight(1f))
                    Icon(Icons.Default.VisibilityOff, null, tint = gold, modifier = Modifier.size(18.dp))
                }
            }
            Spacer(Modifier.height(16.dp))
            // onReady is the only way to leave this screen, which holds no state of its own.
            PrimaryButton("تمام، نبدأ", onClick = onReady)
        }
    }
}

// سكرين ٢: البحث عن اللاعب
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SearchScreen(
    pickerName: String,
    round: Int,
    onPicked: (Candidate) -> Unit,
    onSecret: (String) -> Unit,
    preset: SearchResult? = null,   // نتيجة مبدئية تظهر من غير بحث
    search: suspend (String) -> SearchResult? = { Api.search(it) }
) {
    // The title repeats the same round label as the other screens, so every step of a round looks
    // the same.
    Screen("الجولة $round") {
        val scope = rememberCoroutineScope()
        var q by remember { mutableStateOf("") }
        var loading by remember { mutableStateOf(false) }
        // res starts as preset, so a preset result is rendered at once. remember has no key, so
        // only the preset from the first composition is used.
        var res by remember { mutableStateOf(preset) }
        // الحزمة اللي بيتسحب منها لاعب عشوائي دلوقتي، وغلطة السحب لو حصلت
        var packLoading by remember { mutableStateOf<String?>(null) }
        // packError stays on screen until the next draw clears it; a new text search does not
        // reset it.
        var packError by remember { mutableStateOf<String?>(null) }
        // go ignores blank text and any call made while a search is running. It clears res first,
        // so the spinner branch shows and suggestions stay hidden, then searches the trimmed text.
        // A null result leaves res null, which brings back the empty-state prompt.
        fun go(text: String) { if (text.isBlank() || loading) return; loading = true; res = null
            scope.launch { res = search(text.trim()); loading = false } }
        // نسحب لاعب عشوائي من الحزمة؛ لو مفيش لاعب بنعرض رسالة الغلطة
        fun draw(id: String) { if (packLoading != null || loading) return; packLoading = id; packError = null
            // packLoading is cleared as soon as the call returns, before success or failure is
            // decided, so the spinner never outlives the request.
            scope.launch { val (c, err) = Api.randomPlayer(id); packLoading = null
                if (c != null) onPicked(c) else packError = err } }

        Body {
            BigText("ابحث عن اللاعب")
            Muted("اللي هتكتبه هو $pickerName اللي هيختاره (بالعربي أو الإنجليزي) — الباقي يخمّن من بياناته")
            Spacer(Modifier.height(16.dp))

            // أزرار سريعة: يا إما تسحب من حزمة يا إما تبحث بالكلمة
            val quick = listOf(
                "✦ جديد (+40)" to "new2526",
                "💎 رمضان (+40)" to "ramadan25",
                "⚙️ مواهب مصر (-10)" to "mahab24",
                "🧠 أسئلة تامر (+40)" to "r22",
                "❤️ أهلاوي (+40)" to "ahly",
                "🛡️ زملكاوي (+40)" to "zamalek",
                "🌙 رمضان بيختم (-20)" to "__maz",
                "⚽ دوري لوكا (-20)" to "__luca",
                "♂️ إجبار الجولة (-20)" to "__shuffle4",
                "⚡ من الذكريات (-20)" to "__shuffle5",
                "🔥 رمضان 2024 (-20)" to "__shuffle6",
                "✨ رمضان 2025 (-20)" to "__shuffle7",
                "الترتيب ينتظر +20" to "__rule",
                "عشوائي (-20)" to "__surprise",
                "كرة عربية" to "لاعب في الدوري المصري",
                "كرة إنجليزية" to "law3eb fel el new",
                "دوري مصري" to "الدوري المصري",
                "دوري إنجليزي" to "الدوري الإنجليزي",
                "كاميروني" to "لاعب كاميروني",
                "إصابة صعبة" to "لاعب تعرّض لإصابة قوية",
            )
            // chipClick ignores null values and any click made while a draw or search is running.
            // It strips the listed space-plus-emoji suffixes and turns "__rule" into "__rule__".
            // Values named in the when list are drawn as pack ids, and everything else becomes the
            // typed query and is searched. For example "ahly" calls draw("ahly"), while "الدوري
            // المصري" sets q and calls go.
            val chipClick = { s: String? ->
                if (s != null && packLoading == null && !loading) {
                    var clean = s.replace(" ✦", "").replace(" 💎", "")
                        .replace(" ⚙️", "").replace(" ⚡", "").replace(" 🔥", "")
                        .replace(" ✨", "").replace(" 🧠", "").replace(" ❤️", "")
                        .replace(" 🛡️", "").replace(" 🌙", "").replace(" ⚽", "").replace(" ♂️", "")
                    if (clean == "__rule") clean = "__rule__"
                    when (clean) {
                        "__surprise", "__shuffle4", "__shuffle5", "__shuffle6", "__shuffle7", "__maz", "__luca", "__rule__", "new2526", "ramadan25", "r22",
                        "ahly", "zamalek", "mahab24" -> draw(clean)
                        else -> { q = clean; go(clean) }
                    }
                }
            }
            // A 20dp rounded shape with only the top-end corner reduced to 8dp gives the prompt
            // the look of a chat bubble.
            val msgShape = RoundedCornerShape(20.dp).copy(topEnd = CornerSize(8.dp))
            // The prompt block takes 92% of the width and aligns to the end edge, like an incoming
            // message.
            Column(Modifier.align(Alignment.End).padding(bottom = 16.dp).fillMaxWidth(0.92f)) {
                Row(Modifier.align(Alignment.End).background(primary.copy(alpha = 0.22f), msgShape)
                    .border(1.dp, primary.copy(alpha = 0.5f), msgShape).padding(horizontal = 14.dp, vertical = 8.dp)) {
                    StyledText("اختر كلمة سرية! 🤫", size = 12, weight = 900, color = Color.White) }
                Muted("هستخمن مين إللي هايكتبو", size = 10, modifier = Modifier.align(Alignment.End).padding(end = 8.dp))
                // The chips wrap at no more than three per row; each chip passes its value, not
                // its label, to chipClick.
                FlowRow(modifier = Modifier.align(Alignment.End), maxItemsInEachRow = 3) {
                    quick.forEach { (label, value) ->
                        Box(Modifier.padding(6.dp)
                            .background(elevated.copy(alpha = 0.7f), RoundedCornerShape(16.dp))
                            .border(1.dp, border, RoundedCornerShape(16.dp))
                            .clickable { chipClick(value) }.padding(horizontal = 12.dp, vertical = 6.dp)) { Text(label, color = green, fontSize = 11.sp) } }
                }
            }

            // شريط الكتابة
            Row(Modifier.fillMaxWidth().background(card, RoundedCornerShape(20.dp))
                .border(1.dp, border, RoundedCornerShape(20.dp)).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Editing only changes q. A search runs only through the send button, and typing
                // does not clear a result that is already shown.
                TextField(q, { q = it }, placeholder = { Text("تهيئة...") }, singleLine = true, modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent, cursorColor = gold))
                Spacer(Modifier.width(6.dp))
                // The enabled check follows go's own guard, blank text or a running search, so the
                // button can't start a second request.
                Button({ go(q) }, enabled = q.isNotBlank() && !loading,
                    modifier = Modifier.size(50.dp),
                    shape = CircleShape, contentPadding = PaddingValues(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color.White,
                        disabledContainerColor = elevated, disabledContentColor = muted)) {
                    // During a search the send icon is replaced by a small spinner inside the same
                    // 50dp circle.
                    if (loading) CircularProgressIndicator(color = gold, strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                    else Icon(Icons.Default.Send, "بحث", modifier = Modifier.size(24.dp))
                }
            }
            // اقتراحات أثناء الكتابة
            val words = q.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
            // No suggestions appear while the query is blank, a result is shown, or a search is
            // running. Otherwise a QUICK name matches if it starts with the trimmed query, or if
            // any query word longer than one character starts it or follows a space inside it; at
            // most six are kept. For example, q "صلاح" matches "محمد صلاح" through " صلاح".
            val sugs = if (q.trim().isEmpty() || res != null || loading) emptyList()
                       else QUICK.filter { it.startsWith(q.trim()) || words.any { w -> w.length > 1 && (it.startsWith(w) || it.contains(" $w")) } }.take(6)
            if (sugs.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Column(Modifier.fillMaxWidth().background(elevated.copy(alpha = 0.6f), RoundedCornerShape(12.dp)).border(1.dp, border, RoundedCornerShape(12.dp))) {
                    // Tapping a suggestion fills q and clears res but does not search; the user
                    // still presses send.
                    sugs.forEach { s -> Text(s,
                        Modifier.fillMaxWidth().clickable { q = s; res = null }.padding(12.dp),
                        color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp) }
                }
            }
            Spacer(Modifier.height(12.dp))

            // Only one body branch shows, in this order: pack-draw spinner, then search spinner,
            // then empty prompt, then the result.
            if (packLoading != null) {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = gold, strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
                        Spacer(Modifier.height(12.dp))
                        Muted("بنجيب لاعب عشوائي...")
                    }
                }
            } else if (loading) {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = gold, strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
                }
            } else if (res == null) {
                // حالة فارغة قبل أي بحث
                Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("اختر كلمة أو اكتب اللاعب!", color = muted, fontSize = 13.sp)
                }
            } else {
                // res is non-null in this branch; the local copy gives a stable value for the when
                // and the lambdas below.
                val r = res!!
                when (r.status) {
                    SearchStatus.SECRET -> Hint("السؤال مش تحدي.. اكتب اسم اللاعب مباشرة 😉", color = gold)
                    // NOT_FOUND only shows a hint; the query stays in the field so it can be
                    // corrected and sent again.
                    SearchStatus.NOT_FOUND -> Hint("مش لاقي صفحة للاسم ده. جرّب كتابة الاسم صح", color = red)
                    SearchStatus.AMBIGUOUS -> {
                        Hint("أكتر من لاعب اسمه كده — اختار المقصود:")
                        Spacer(Modifier.height(8.dp))
                        // For AMBIGUOUS every candidate gets its own row, and tapping any row
                        // passes that candidate to onPicked.
                        r.candidates.forEach { c -> CandidateRow(c) { onPicked(c) }; Spacer(Modifier.height(8.dp)) }
                    }
                    // For OK, candidate may be null. In that case no row is drawn, but the
                    // secret-word effect below still runs.
                    SearchStatus.OK -> { r.candidate?.let { c -> CandidateRow(c) { onPicked(c) } }
                        // الكلمة السرية بتتبعت مرة واحدة لكل نتيجة
                        LaunchedEffect(r.secretWord) { r.secretWord?.let { onSecret(it) } } }
                }
            }
            // A draw error is drawn below whichever branch is active, including a shown result.
            if (packError != null) { Spacer(Modifier.height(10.dp)); Hint(packError!!, color = red) }
        }
    }
}

// سكرين ٣: تأكيد اللاعب وتحميل ملفه
@Composable
fun ConfirmScreen(
    c: Candidate,
    pickerName: String,
    round: Int,
    onConfirm: (Profile) -> Unit,
    onBack: () -> Unit,
    preview: Profile? = null,
    load: suspend (Candidate) -> Profile? = { cand -> Api.profile(cand)?.let { Wiki.enrich(it, cand) } }
) {
    // All screens share the round title, so ConfirmScreen looks like part of the same round flow.
    Screen("الجولة $round") {
        // profile starts as preview, so a preview skips loading entirely.
        var profile by remember { mutableStateOf(preview) }
        var loading by remember { mutableStateOf(false) }
        // The effect is keyed on c, so a new candidate starts a new fetch. The default load asks
        // Api.profile and passes a non-null profile through Wiki.enrich with the same candidate.
        LaunchedEffect(c) {
            if (preview == null) { loading = true; profile = load(c); loading = false }
        }
        Body {
            T("ده اللاعب اللي اخترته يا $pickerName؟", 22, 900)
            Spacer(Modifier.height(12.dp))
            // The candidate row is display-only here; its click handler does nothing.
            CandidateRow(c) { }
            Spacer(Modifier.height(16.dp))
            if (loading) {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = gold, strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
                }
            } else {
                // The local copy lets onConfirm receive a non-null profile. A null profile after
                // loading shows the failure text and no confirm button.
                val p = profile
                if (p == null) T("تعذر تحميل بيانات اللاعب", 13, 600, muted)
                else PrimaryButton("تأكيد", onClick = { onConfirm(p) })
            }
            Spacer(Modifier.height(8.dp))
            // The back button is always shown, even while loading or after a failure, so the
            // picker can return to the search.
            PrimaryButton("رجوع", onClick = onBack)
        }
    }
}

// سكرين ٤: ملف اللاعب جاهز
@Composable
fun ProfileReadyScreen(p: Profile, pickerName: String, round: Int, onNext: () -> Unit) {
    // ProfileReadyScreen only shows the picker's name and a ready title; onNext is its only
    // action.
    Screen("الجولة $round") {
        Body {
            GoldPill(pickerName)
            Spacer(Modifier.height(12.dp))
            T("ملف اللاعب جاهز", 22, 900)
            Spacer(Modifier.height(16.dp))
            PrimaryButton("التالي", onClick = onNext)
        }
    }
}

// سكرين ٥: الجهاز يرجع للكل
@Composable
fun PassBackScreen(round: Int, onStart: () -> Unit) {
    // PassBackScreen uses the same centred-card layout as PassDeviceScreen, with the icon chip and
    // a green hint strip instead.
    Screen("الجولة $round") {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                Modifier.fillMaxWidth().background(card, RoundedCornerShape(24.dp)).border(1.dp, border, RoundedCornerShape(24.dp)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The phone icon is drawn as a filled 72dp chip, matching the badge size on the
                // hand-over screen.
                IconChip(Icons.Default.PhoneAndroid, 72.dp, filled = true)
                T("اللاعب جاهز ✓", 26, 900)
                T("سلّموا الجهاز للكل عشان تبدأوا تسألوا وتخمنوا. صاحب الجولة معاه ملف اللاعب الكامل وبيقدر يفتحه في أي وقت.", 13, 500, muted, align = TextAlign.Center)

                // The green-bordered strip centres its single line horizontally instead of pairing
                // it with an icon.
                Row(
                    Modifier.fillMaxWidth().background(tint, RoundedCornerShape(14.dp))
                        .border(1.dp, green.copy(alpha = 0.3f), RoundedCornerShape(14.dp)).padding(12.dp),
                    horizontalArrangement = Arrangement.Center
                ) {
                    T("حطوا الجهاز في النص بينكم وابدأوا الكلام!", 12, 800, green)
                }
            }
            Spacer(Modifier.height(16.dp))
            PrimaryButton("يلا نبدأ الجولة", onClick = onStart)
        }
    }
}

// بطاقة معلومة؛ مبتظهرش لو القيمة فاضية
@Composable
fun Info(label: String, value: String) {
    // isBlank also treats whitespace-only values as empty, and returning before CardBox means
    // nothing is emitted at all.
    if (value.isBlank()) return
    CardBox {
        T(label, 12, 800, green)
        T(value, 14, 600)
    }
}

/**
 * GoldPill is Pill with the gold colour fixed; it labels the round's picker on the ready screen.
 */
@Composable fun GoldPill(text: String) = Pill(text, gold)
