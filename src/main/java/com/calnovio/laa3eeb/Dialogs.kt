/*
 * Builds the app's shared dialog and settings-row pieces with Jetpack Compose: an info dialog
 * that, for the "rules" kind, shows a scrollable stack of titled rule cards followed by a closing
 * button, plus a labelled switch row. Both card styles draw the same translucent elevated
 * background with rounded corners. The callers own all state, since visibility and switch values
 * come in as parameters and changes go out through callbacks.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun InfoDialog(kind: String, onClose: () -> Unit) {
    // Tapping outside or pressing back only calls onClose, so the caller must drop InfoDialog from
    // composition for it to disappear.
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 620.dp).background(card, RoundedCornerShape(24.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only "rules" draws content; any other kind shows an empty card that still closes
            // through the dialog's dismiss request.
            if (kind == "rules") {
                T("قواعد اللعبة في دقيقة", 20, 900)
                // weight(1f, fill = false) lets the rule list shrink under the 620dp cap and
                // scroll, keeping the button below it on screen instead of pushed past the card's
                // bottom.
                Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Rule("فكرة اللعبة ببساطة", "لعبة تخمين كروية للأصحاب على نفس الجهاز. في كل جولة واحد بيبقى «صاحب الجولة» ويختار لاعب كرة قدم في سره، والباقيين بيسألوه ويحاولوا يعرفوا مين هو بالكلام الحقيقي بينهم.")
                    Rule("السرية التامة", "صاحب الجولة بيختار اللاعب وملفه الكروي من غير ما يوري الشاشة لحد، بعدين يسلم الجهاز للباقيين.")
                    Rule("الكلام في الحقيقة", "مفيش شات. اللاعبين بيسألوا صاحب الجولة وبيرد بصوته، واللعبة بتسجل استهلاك الأسئلة والتخمينات.")
                    Rule("وقت الجولة (اختياري)", "من غير وقت أو دقيقة، دقيقتين، 5، أو 10 دقايق.")
                    Rule("هدية الفايز 🎁", "اللي كسب اللعبة اللي فاتت كلها ياخد هدية مجانية: تخمينة زيادة أو تلميح، هو يختار. مرة واحدة بس في عمره، ولما ياخدها مبتجيش له تاني.")
                    Rule("نظام النقاط 🏆", "تخمين صحيح بدون سؤال: 13 • بسؤال واحد: 12 • بسؤالين أو أكتر: 11.\nصاحب الجولة: 0 لو حد عرف. لو محدش عرف: لاعب مؤكد وكل التخمينات خلصت 8، لو الجولة اتقفلت بدري 4، لاعب سري 3. ولو نفس الشخص محدش عرف جولته مرتين ورا بعض الحد الأقصى 4 والتالتة 0.")
                }
                // Closing here goes through the same onClose as dismissal, so both paths end in
                // one place.
                PrimaryButton("فهمنا، يلا نلعب! ⚽") { onClose() }
            }
        }
    }
}

@Composable
fun Rule(title: String, body: String) {
    Column(Modifier.fillMaxWidth().background(elevated.copy(alpha = 0.6f), RoundedCornerShape(14.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        T(title, 14, 900, green)
        T(body, 12, 500, muted)
    }
}

@Composable
fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(elevated.copy(alpha = 0.6f), RoundedCornerShape(14.dp)).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label's weight takes all leftover width, pushing the Switch to the row's end edge.
        T(label, 14, 800, modifier = Modifier.weight(1f))
        // The Switch is controlled: it shows only the passed checked value, so it moves only when
        // the caller feeds back the value it gets through onChange.
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedThumbColor = bg, checkedTrackColor = green)
        )
    }
}

/** A titled card dialog whose [content] scrolls above a closing button, like the rules card. */
@Composable
fun CardDialog(title: String, button: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 640.dp).background(card, RoundedCornerShape(24.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            T(title, 20, 900)
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
            PrimaryButton(button, Modifier.fillMaxWidth(), onClick = onClose)
        }
    }
}
