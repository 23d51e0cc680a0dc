/*
 * Loads a question bank from a bundled JSON asset and turns a date key into the same question set
 * and option order for every caller. The key is hashed with fnv1a to seed mulberry32, and that
 * single generator drives seededShuffle, first over the bank and then over each picked question's
 * options. Streaks are tracked by comparing the last-played key with today's key, using addDays to
 * find the next day.
 */
package com.calnovio.laa3eeb

import android.content.Context
import org.json.JSONArray
import java.util.Calendar
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Default number of questions per challenge; buildDailyChallenge clamps it to between 1 and the
 * bank size.
 */
const val DAILY_COUNT = 5

fun loadBank(ctx: Context): List<DailyQuestion> {
    // Reads the whole asset; a missing field or malformed JSON makes org.json throw.
    val raw = ctx.assets.open("daily_questions.json").bufferedReader().use { it.readText() }
    val arr = JSONArray(raw)
    return (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        val opts = o.getJSONArray("options")
        DailyQuestion(
            id = o.getString("id"),
            question = o.getString("question"),
            options = (0 until opts.length()).map { opts.getString(it) },
            correctIndex = o.getInt("correctIndex")
        )
    }
}

/**
 * Zero-padded year-month-day, so equal dates give equal strings; the month gets +1 because
 * Calendar months start at zero.
 */
fun dailyKey(c: Calendar = Calendar.getInstance()): String =
    "%04d-%02d-%02d".format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

fun addDays(key: String, delta: Int): String {
    val p = key.split("-").map { it.toInt() }
    val c = Calendar.getInstance().apply {
        // clear() drops the current time fields so only the parsed date is set; add rolls over
        // month and year ends.
        clear()
        set(p[0], p[1] - 1, p[2])
        add(Calendar.DATE, delta)
    }
    return dailyKey(c)
}

/** FNV-1a 32-bit hash. */
fun fnv1a(s: String): Long {
    var h = 0x811c9dc5L
    for (ch in s) {
        h = h xor ch.code.toLong()
        // The mask keeps the hash within 32 unsigned bits after each multiply.
        h = (h * 0x01000193L) and 0xffffffffL
    }
    return h
}

/**
 * mulberry32 seeded PRNG → () -> Double in [0,1).
 * Kotlin Int arithmetic wraps on overflow, giving the 32-bit multiplication the algorithm needs.
 */
fun mulberry32(seed: Long): () -> Double {
    var a = (seed and 0xffffffffL).toInt()
    // Each call advances a and divides the mixed result, read as unsigned, by 2^32, giving a value
    // in [0,1).
    return {
        a = a + 0x6D2B79F5
        var t = a
        t = (t xor (t ushr 15)) * (t or 1)
        t = t xor (t + ((t xor (t ushr 7)) * (t or 61)))
        t = t xor (t ushr 14)
        ((t.toLong() and 0xffffffffL)) / 4294967296.0
    }
}

/**
 * Fisher–Yates from the end on a copy; j stays within 0..i because rng() is below 1.
 */
fun <T> seededShuffle(items: List<T>, rng: () -> Double): List<T> {
    val a = items.toMutableList()
    var i = a.size - 1
    while (i > 0) {
        val j = floor(rng() * (i + 1)).toInt()
        val tmp = a[i]; a[i] = a[j]; a[j] = tmp
        i--
    }
    return a
}

/**
 * Deterministic daily challenge seeded from `laa3eeb-daily:<key>`,
 * so everyone on a given date gets the same questions + answer order.
 */
fun buildDailyChallenge(bank: List<DailyQuestion>, key: String, count: Int = DAILY_COUNT): List<DQ> {
    if (bank.isEmpty()) return emptyList()
    // One generator is shared, so reordering the shuffles or changing the bank alters every later
    // draw.
    val rng = mulberry32(fnv1a("laa3eeb-daily:$key"))
    // Example: a bank of 3 with count 5 takes 3; a count of 0 still takes 1.
    val picked = seededShuffle(bank, rng).take(max(1, min(count, bank.size)))
    return picked.map { dq ->
        val opts = dq.options.mapIndexed { i, t -> Opt(t, i == dq.correctIndex) }
        DQ(dq.id, dq.question, seededShuffle(opts, rng))
    }
}

fun computeNextStreak(last: String?, cur: Int, today: String): Int {
    val base = if (cur <= 0) 0 else cur
    return when {
        // Replaying on the same day keeps the streak, at least 1; if last is yesterday, 4 becomes
        // 5; a gap or null resets to 1.
        last == today -> max(1, base)
        last != null && addDays(last, 1) == today -> base + 1
        else -> 1
    }
}

fun streakLabel(n0: Int): String {
    // Negative counts are shown as zero; the wording changes at 1, 2, 3..10 and above 10.
    val n = max(0, n0)
    return when {
        n == 0 -> "لسه مفيش سلسلة"
        n == 1 -> "يوم واحد ورا بعض"
        n == 2 -> "يومين ورا بعض"
        n in 3..10 -> "$n أيام ورا بعض"
        else -> "$n يوم ورا بعض"
    }
}

/**
 * Checked in order; a total of 0 falls to the default, and a score of 4 of 5 hits the second case.
 */
fun dailyHeadline(score: Int, total: Int): String = when {
    total > 0 && score >= total -> "علامة كاملة في تحدي اليوم! 🔥"
    total > 0 && score == total - 1 -> "قريب من العلامة الكاملة 👏"
    total > 0 && score <= 0 -> "التحدي كان صعب النهارده 😅"
    else -> "تحدي اليوم خلص ⚽"
}
