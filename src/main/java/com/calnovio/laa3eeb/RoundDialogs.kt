/*
 * The picker's two dialogs during a round: the secret player's profile (card and career), and a
 * small chat panel with the AI helper about that player. Both close only through onClose.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun ProfileDialog(secret: Profile, pickerName: String, onClose: () -> Unit) {
    CardDialog("ملف اللاعب بتاع $pickerName 🤫", "تمام", onClose) {
        PlayerCard(secret)
        CareerBlock(secret)
    }
}

/**
 * Each sent question goes to Api.ask with the messages before it; the answer is appended when it
 * comes back, and sending is blocked while one is on its way.
 */
@Composable
fun AssistantDialog(secret: Profile, pickerName: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val msgs = remember { mutableStateListOf<ChatMsg>() }
    var q by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // A panel on the round screen rather than a dialog window: a window of its own focuses the field.
    Column(
        Modifier.fillMaxWidth().heightIn(max = 620.dp).background(card, RoundedCornerShape(24.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        T("اسأل الـAI عن ${secret.displayName}", 18, 900)
        Muted("يا $pickerName، لو مش متأكد من إجابة اسأل هنا قبل ما ترد.", size = 12)
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            msgs.forEach { m ->
                Row(Modifier.fillMaxWidth()) {
                    T(m.text, 13, 700, if (m.fromUser) ink else cream,
                        Modifier.background(if (m.fromUser) elevated else primary.copy(alpha = 0.35f), RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 8.dp))
                }
            }
            if (busy) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = green)
        }
        NameField("سؤالك", q) { q = it }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PrimaryButton("ابعت", Modifier.weight(1f)) {
                val text = q.trim()
                if (text.isBlank() || busy) return@PrimaryButton
                val before = msgs.toList()
                msgs.add(ChatMsg(true, text)); q = ""; busy = true
                scope.launch { msgs.add(ChatMsg(false, Api.ask(secret, text, before))); busy = false }
            }
            SecondaryButton("اقفل", modifier = Modifier.weight(1f), onClick = onClose)
        }
    }
}
