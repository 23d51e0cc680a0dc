/*
 * The how-to-play pages shown as a dialog on first run and from the home "كيف تلعب؟" button, and
 * the small guide card over the home screen until the first game's setup is done or it is hidden.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The dialog shows these pages in list order, one per page. A null tip, as on the fourth page,
 * leaves out the gold tip strip. The list's size sets the page counter and the number of dots, and
 * its last index decides when the main button closes the dialog.
 */
val tutorialSteps = listOf(
    TutorialStep("⚽", "أهلاً في خمّن اللاعب!",
        "لعبة تخمين كروية من 2 لـ 8 صحاب على موبايل واحد.", "محتاجين موبايل واحد بس وشوية صحاب."),
    TutorialStep("🤫", "صاحب الجولة بيختار في سره",
        "في كل جولة واحد بياخد الموبايل ويختار لاعب كرة من غير ما حد يشوف، وبعدين يسلّم الموبايل للباقيين.",
        "خلّي الشاشة بعيد عن عيون الصحاب!"),
    TutorialStep("❓", "اسألوا وخمّنوا",
        "الباقيين بيسألوا صاحب الجولة بصوتهم وهو بيرد. كل واحد عنده عدد أسئلة وتخمينات، وسجّلوا كل سؤال وكل تخمينة في اللعبة.",
        "لو الدنيا وقفت، خدوا تلميح."),
    TutorialStep("🏆", "النقط والفايز",
        "تخمين صح من غير أسئلة بـ 13 نقطة، بسؤال واحد بـ 12، وأكتر بـ 11. وبعدين الدور بيلف على اللي بعده.", null),
    TutorialStep("🔥", "تحدي اليوم والشلل",
        "كل يوم 5 أسئلة جديدة تحافظ بيها على سلسلتك، واحفظ شلّتك عشان تتابعوا الترتيب.",
        "تقدر تفتح الشرح ده تاني من «كيف تلعب؟»."),
)

/**
 * Every way out of the dialog runs done: skip, dismissing it, or the last page's button. done
 * marks the tutorial seen before calling onClose, and Shell reads that flag at start to decide
 * whether to open the dialog by itself.
 */
@Composable
fun TutorialDialog(onClose: () -> Unit) {
    val ctx = LocalContext.current
    // The page is remembered only while the dialog is shown, so opening it again starts on the
    // first page.
    var page by remember { mutableIntStateOf(0) }
    val done = { TutorialStore.markSeen(ctx); onClose() }
    // page stays within 0..lastIndex because the buttons below only step by one inside that range.
    // With five steps, last is true on page 4.
    val s = tutorialSteps[page]
    val last = page == tutorialSteps.lastIndex
    Dialog(onDismissRequest = done) {
        Column(
            Modifier.fillMaxWidth().background(card, RoundedCornerShape(24.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // page counts from zero, so the counter shows it plus one. The first page reads "1
                // / 5" and the last "5 / 5".
                T("${page + 1} / ${tutorialSteps.size}", 12, 700, faint, Modifier.weight(1f))
                TextButton(onClick = done, content = skipButtonLabel)
            }
            T(s.emoji, 48)
            T(s.title, 20, 900, align = TextAlign.Center)
            T(s.body, 14, 600, muted, align = TextAlign.Center)
            s.tip?.let {
                Box(Modifier.fillMaxWidth().background(gold.copy(alpha = 0.12f), RoundedCornerShape(12.dp)).padding(10.dp)) {
                    T("💡 $it", 12, 700, gold)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // There is one dot per step, and only the dot whose index equals page is filled
                // green.
                tutorialSteps.indices.forEach {
                    Box(Modifier.size(8.dp).background(if (it == page) green else border.copy(alpha = 0.3f), CircleShape))
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Previous is offered only from the second page on, so page never drops below 0.
                if (page > 0) SecondaryButton("السابق", modifier = Modifier.weight(1f)) { page-- }
                // On the last page the button calls done instead of stepping, so page never passes
                // lastIndex.
                PrimaryButton(if (last) "يلا نلعب!" else "التالي", Modifier.weight(1f)) { if (last) done() else page++ }
            }
        }
    }
}

/** A small card over the home screen for a first game; hide turns it off for good. */
@Composable
fun GuideCard(onHide: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(elevated.copy(alpha = 0.95f), RoundedCornerShape(14.dp))
            .padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text takes all the width the hide button leaves, so long text wraps instead of
        // pushing the button off the row.
        T("👋 أول مرة؟ دوس «ابدأ اللعبة»، اكتب أسامي الصحاب واختار القواعد وسلّم الموبايل.", 12, 700, modifier = Modifier.weight(1f))
        // In Shell, onHide calls GuideStore.hide and clears the guide flag, so the card goes away
        // at once.
        TextButton(onClick = onHide, content = hideButtonLabel)
    }
}
