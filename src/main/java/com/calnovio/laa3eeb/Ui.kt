/*
 * The app's shared look: text in the bundled Cairo font, the frame every screen sits in (a top bar
 * with the rules and settings buttons), cards, pills, chips, rows and buttons in the "sticker"
 * style (a flat fill in a dark outline over a hard dark shadow), and the drawn pieces: the bobbing
 * hero ball, the wordmark, a confetti burst and a number that counts up.
 */
package com.calnovio.laa3eeb

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/* ════════════════ PALETTE ════════════════ */

// نفس ألوان Theme.kt بأسامي صغيرة، زي ما الشاشات بتقراها (هنا مش هناك عشان الـgetters ماتتخبطش)
val bg = Bg; val card = Card; val elevated = Elevated; val tint = Tint; val border = Border
val green = Green; val gold = Gold; val red = Red; val blue = Blue; val primary = Green
val ink = Ink; val muted = Muted; val faint = Faint; val cream = Cream; val ink0 = Ink0

/* ════════════════ TEXT ════════════════ */

// الخطوط المضمّنة: كايرو بأوزانه الستة، ولاليزار للاسم
private val Cairo = FontFamily(
    Font(R.font.cairo_400, FontWeight.W400), Font(R.font.cairo_500, FontWeight.W500),
    Font(R.font.cairo_600, FontWeight.W600), Font(R.font.cairo_700, FontWeight.W700),
    Font(R.font.cairo_800, FontWeight.W800), Font(R.font.cairo_900, FontWeight.W900),
)
private val Lalezar = FontFamily(Font(R.font.lalezar))

/**
 * Cairo at the nearest bundled weight: 400..900 in steps of 100, so 650 gives 700 and 300 gives
 * 400. After a crash (Safe.plainFont) the plain default font is used instead.
 */
fun cairo(size: Int, weight: Int): TextStyle = TextStyle(
    fontFamily = if (Safe.plainFont) FontFamily.Default else Cairo,
    fontWeight = FontWeight(((weight + 50) / 100 * 100).coerceIn(400, 900)),
    fontSize = size.sp,
)

/** The app's one text call: size in sp, weight 400..900, ink by default. */
@Composable
fun T(text: String, size: Int = 14, weight: Int = 400, color: Color = ink, modifier: Modifier = Modifier, align: TextAlign? = null) =
    Text(text, modifier, color = color, style = cairo(size, weight), textAlign = align ?: TextAlign.Unspecified)

@Composable fun BigText(text: String) = T(text, 26, 900)

@Composable
fun StyledText(text: String, size: Int = 14, weight: Int = 400, color: Color = ink) = T(text, size, weight, color)

/** Secondary text in the muted colour; the colour itself is the val Muted in Theme.kt. */
@Composable
fun Muted(text: String, size: Int = 13, modifier: Modifier = Modifier) = T(text, size, 600, muted, modifier)

/** A full-width note strip tinted with its colour. */
@Composable
fun Hint(text: String, color: Color = muted) = Box(
    Modifier.fillMaxWidth().background(color.copy(alpha = .1f), RoundedCornerShape(12.dp))
        .border(1.dp, color.copy(alpha = .35f), RoundedCornerShape(12.dp)).padding(12.dp),
) { T(text, 13, 700, color) }

/* ════════════════ FRAME AND BLOCKS ════════════════ */

/**
 * The frame of every screen: the bg colour over the whole window, a top bar (rules, the optional
 * title, settings) and the content column taking all the height left, so fillMaxSize and weight
 * inside it work.
 */
@Composable
fun Screen(title: String? = null, content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxSize().background(bg)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton({ LocalNav.rules() }) { Icon(Icons.AutoMirrored.Filled.HelpOutline, "القواعد", tint = muted) }
            if (title != null) T(title, 18, 900, ink, Modifier.weight(1f), TextAlign.Center) else Spacer(Modifier.weight(1f))
            IconButton({ LocalNav.settings() }) { Icon(Icons.Default.Settings, "الإعدادات", tint = muted) }
        }
        Column(Modifier.fillMaxWidth().weight(1f), content = content)
    }

@Composable
fun CardBox(content: @Composable ColumnScope.() -> Unit) = Column(
    Modifier.fillMaxWidth().background(card, RoundedCornerShape(18.dp)).border(1.dp, border, RoundedCornerShape(18.dp)).padding(14.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    content = content,
)

/** A small rounded label in its colour over a faint fill of the same colour. */
@Composable
fun Pill(text: String, color: Color) = Box(
    Modifier.background(color.copy(alpha = .15f), RoundedCornerShape(50)).border(1.dp, color.copy(alpha = .5f), RoundedCornerShape(50))
        .padding(horizontal = 10.dp, vertical = 3.dp),
) { T(text, 12, 900, color) }

@Composable
fun HeaderBlock(icon: ImageVector, title: String, subtitle: String) =
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconChip(icon, 52.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            T(title, 22, 900)
            T(subtitle, 12, 600, muted)
        }
    }

/**
 * A square gold badge around an icon: a faint fill with a thin gold edge, or, when filled, a gold
 * sticker with a dark icon.
 */
@Composable
fun IconChip(icon: ImageVector, size: Dp, filled: Boolean = false) {
    val shape = RoundedCornerShape(size / 4)
    Box(
        Modifier.size(size).then(
            if (filled) Modifier.sticker(shape, gold, offset = 3.dp, borderWidth = 2.dp)
            else Modifier.background(gold.copy(alpha = .1f), shape).border(1.dp, gold.copy(alpha = .4f), shape)
        ),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, tint = if (filled) ink0 else gold, modifier = Modifier.size(size * .47f)) }
}

/** One chip per value sharing the row's width; the selected one is filled with color. */
@Composable
fun NumberChips(values: List<Int>, selected: Int, color: Color = green, onTap: (Int) -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        values.forEach { v ->
            val on = v == selected
            val shape = RoundedCornerShape(12.dp)
            Box(
                Modifier.weight(1f).height(40.dp).clip(shape).background(if (on) color else elevated.copy(alpha = .6f))
                    .border(1.dp, if (on) color else border.copy(alpha = .3f), shape)
                    .clickable(role = Role.Button) { Fx.select(); onTap(v) },
                contentAlignment = Alignment.Center,
            ) { T("$v", 15, 900, if (on) ink0 else ink) }
        }
    }

/** Icon, title and subtitle with a switch at the end; the switch calls onChange, the row onTap. */
@Composable
fun SettingRow(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onChange: (Boolean) -> Unit, onTap: () -> Unit) = Row(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(elevated.copy(alpha = .6f))
        .clickable(onClick = onTap).padding(horizontal = 14.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Icon(icon, null, tint = if (checked) green else muted, modifier = Modifier.size(24.dp))
    Spacer(Modifier.width(12.dp))
    Column(Modifier.weight(1f)) {
        T(title, 14, 800)
        T(subtitle, 11, 600, muted)
    }
    Switch(checked, onChange, colors = SwitchDefaults.colors(checkedThumbColor = bg, checkedTrackColor = green))
}

/** A search result: the shown name, then nationality · position · club, then the note. */
@Composable
fun CandidateRow(c: Candidate, onClick: () -> Unit) = Row(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(card).border(1.dp, border, RoundedCornerShape(16.dp))
        .clickable(onClick = onClick).padding(14.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        T(c.displayName.ifBlank { c.name }, 16, 900)
        val facts = listOf(c.nationality, c.position, c.club).filter { it.isNotBlank() }.joinToString(" · ")
        if (facts.isNotEmpty()) T(facts, 12, 700, muted)
        if (c.note.isNotBlank()) T(c.note, 11, 600, faint)
    }
    Icon(Icons.Default.ChevronLeft, null, tint = green)
}

/* ════════════════ BUTTONS ════════════════ */

/** The big green sticker button, full width; the end and bottom padding make room for its shadow. */
@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier.fillMaxWidth().padding(end = 4.dp, bottom = 4.dp)
            .sticker(shape, green, offset = 4.dp, borderWidth = 2.5.dp)
            .clip(shape).clickable(role = Role.Button) { Fx.select(); onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) { T(text, 18, 900, ink0, align = TextAlign.Center) }
}

/** A smaller card-coloured sticker button with an optional gold icon before its text. */
@Composable
fun SecondaryButton(text: String, icon: ImageVector? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier.padding(end = 3.dp, bottom = 3.dp)
            .sticker(shape, card, offset = 3.dp, borderWidth = 2.dp)
            .clip(shape).clickable(role = Role.Button) { Fx.select(); onClick() }
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, tint = gold, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
        }
        T(text, 13, 800, cream, align = TextAlign.Center)
    }
}

/* ════════════════ DECORATION ════════════════ */

/**
 * The sticker look: a hard ink0 shadow pushed offset toward the end-bottom corner (left in RTL),
 * the shape filled with color, and an ink0 outline borderWidth wide. It draws outside its bounds,
 * so callers pad end and bottom by the offset.
 */
fun Modifier.sticker(shape: Shape, color: Color, offset: Dp = 4.dp, borderWidth: Dp = 2.dp): Modifier = drawBehind {
    val o = offset.toPx()
    val outline = shape.createOutline(size, layoutDirection, this)
    translate(if (layoutDirection == LayoutDirection.Rtl) -o else o, o) { drawOutline(outline, ink0) }
    drawOutline(outline, color)
    if (borderWidth > 0.dp) drawOutline(outline, ink0, style = Stroke(borderWidth.toPx()))
}

/** The same sticker called with the modifier first: shadow is the offset. */
@JvmName("stickerOn")
fun sticker(modifier: Modifier, shape: Shape, color: Color, shadow: Dp = 4.dp, borderWidth: Dp = 2.dp): Modifier =
    modifier.sticker(shape, color, shadow, borderWidth)

// خماسي منتظم حوالين c، رأسه الأول عند الزاوية rot (بالدرجات)
private fun pentagon(c: Offset, r: Float, rot: Float) = Path().apply {
    for (k in 0 until 5) {
        val a = (rot + 72f * k) * PI.toFloat() / 180f
        val p = Offset(c.x + r * cos(a), c.y + r * sin(a))
        if (k == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
    }
    close()
}

/** A drawn football with a hard shadow; it bobs up and down through animateHeroBallBob. */
@Composable
fun HeroBall(size: Dp) {
    val bob = remember { Animatable(0f) }
    LaunchedEffect(Unit) { bob.animateHeroBallBob() }
    Canvas(Modifier.size(size).graphicsLayer { translationY = -bob.value.dp.toPx() }) {
        val r = this.size.minDimension / 2f * .9f
        val c = Offset(center.x - r * .04f, center.y - r * .04f)
        drawCircle(ink0, r, c + Offset(r * .09f, r * .09f))
        drawCircle(Color.White, r, c)
        clipPath(Path().apply { addOval(Rect(c, r)) }) {
            drawPath(pentagon(c, r * .32f, -90f), ink0)
            for (i in 0 until 5) {
                val a = (-90f + 72f * i) * PI.toFloat() / 180f
                val out = a + 36f * PI.toFloat() / 180f
                // خط من رأس الخماسي للحافة، وخماسي مقصوص على الحافة بين كل خطين
                drawLine(ink0, Offset(c.x + r * .32f * cos(a), c.y + r * .32f * sin(a)),
                    Offset(c.x + r * cos(a), c.y + r * sin(a)), r * .05f, StrokeCap.Round)
                drawPath(pentagon(Offset(c.x + r * .98f * cos(out), c.y + r * .98f * sin(out)), r * .3f,
                    out * 180f / PI.toFloat() + 180f), ink0)
            }
            drawCircle(Color.White.copy(alpha = .35f), r * .16f, Offset(c.x - r * .45f, c.y - r * .5f))
        }
        drawCircle(ink0, r, c, style = Stroke(r * .07f))
    }
}

/** The game's name in Lalezar, gold, over a hard dark shadow. */
@Composable
fun Wordmark(size: Int) {
    val d = LocalDensity.current.density * size * .06f
    Text("لعيب", style = TextStyle(
        fontFamily = if (Safe.plainFont) FontFamily.Default else Lalezar, fontWeight = FontWeight.Black,
        fontSize = size.sp, color = gold, shadow = Shadow(ink0, Offset(d, d), 0f),
    ))
}

// قطعة كونفيتي: مكانها الأفقي، تأخيرها، سرعة وقوعها، ميلها ولفّها وحجمها ولونها
private class Bit(val x: Float, val delay: Float, val fall: Float, val sway: Float, val spin: Float, val w: Float, val color: Color)

/**
 * A one-shot burst of pieces falling from the top over 2.8 s, fading at the end. Only a Canvas, so
 * it takes no input and the screen under it stays usable.
 */
@Composable
fun Confetti(pieceCount: Int = 60) {
    val bits = remember {
        List(pieceCount) {
            Bit(Random.nextFloat(), Random.nextFloat() * .35f, .8f + Random.nextFloat() * .5f, Random.nextFloat() * 2f - 1f,
                Random.nextFloat() * 900f - 450f, 6f + Random.nextFloat() * 6f, listOf(green, gold, red, blue, cream)[it % 5])
        }
    }
    val t = remember { Animatable(0f) }
    LaunchedEffect(Unit) { t.animateTo(1f, tween(2800, easing = LinearEasing)) }
    Canvas(Modifier.fillMaxSize()) {
        val p = t.value
        if (p >= 1f) return@Canvas
        val fade = ((1f - p) / .15f).coerceAtMost(1f)
        bits.forEach { b ->
            val k = (p - b.delay) / (1f - b.delay)
            if (k <= 0f) return@forEach
            val w = b.w.dp.toPx()
            val y = -w + k * b.fall * (size.height + 2 * w)
            val x = b.x * size.width + sin(k * 7f + b.sway * 3f) * b.sway * 24.dp.toPx()
            rotate(b.spin * k, Offset(x, y)) {
                drawRect(b.color.copy(alpha = fade), Offset(x - w / 2, y - w * .3f), Size(w, w * .6f))
            }
        }
    }
}

/** Counts from 0 up to value, then rests on it as plain T text. */
@Composable
fun CountUp(value: Int, size: Int, color: Color) {
    val n = remember { Animatable(0f) }
    LaunchedEffect(value) { n.animateTo(value.toFloat(), tween(900, easing = FastOutSlowInEasing)) }
    T("${n.value.roundToInt()}", size, 900, color)
}
