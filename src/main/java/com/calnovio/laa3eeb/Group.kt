/*
 * Holds a group's members, game log and per-nationality pick counts, and computes its stats from
 * them. Each stat getter recomputes on every read and nothing is cached.
 */
package com.calnovio.laa3eeb

data class Group(
    val id: String,
    val name: String,
    val members: List<Member>,
    val games: Int = 0,                          // عدد المباريات المُسجَّلة
    val nats: Map<String, Int> = emptyMap(),     // عدد اختيارات كل جنسية
    val log: List<GameRecord> = emptyList(),     // سجل المباريات
    val avatar: Int = 0                          // أيقونة المجموعة
) {
    val total: Int get() = members.sumOf { it.points }                 // مجموع نقاط الجميع
    /** الملك = صاحب أعلى نقاط إن كانت نقاطه>0 والمنفرد بصدارتها. */
    val king: Member? get() {
        val st = members.sortedByDescending { it.points }
        val top = st.firstOrNull() ?: return null
        // A tie for first gives no king. Scores 5,5,2 give null, 5,3 gives the member with 5, and
        // all zeros give null.
        return top.takeIf { it.points > 0 && !(st.size >= 2 && st[1].points >= top.points) }
    }
    /** الأكثر اختياراً (الجنسية الأعلى عداً). */
    val topNat: Pair<String, Int>? get() = nats.maxByOrNull { it.value }?.let { it.key to it.value }
    /** الأسرع: أقل fastQ بين من لديهم fastQ أقل من 9. */
    val fastest: Member? get() = members.filter { it.fastQ < 9 }
        .minByOrNull { it.fastQ }
    /** الأكثر إجابات صحيحة. */
    val sharpest: Member? get() = members.filter { it.correct > 0 }
        .maxByOrNull { it.correct }
}

/** One finished game in a group's log: who scored what, who won, and the best streak in it. */
data class GameRecord(
    val id: String,
    val ts: Long,
    val rounds: Int,
    val scores: List<GameScore>,
    val winners: List<String>,
    val streakMid: String?,
    val streakN: Int,
)

data class GameScore(val mid: String, val name: String, val pts: Int)
