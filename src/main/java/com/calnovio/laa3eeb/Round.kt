/*
 * Each action returns a new Round with only entry i replaced and leaves the original untouched.
 * When a limit is already reached, the action returns this same Round.
 */
package com.calnovio.laa3eeb

// Round-level state: one GS per guesser plus derived helpers.
data class Round(val gs: List<GS>) {
    private fun update(i: Int, f: (GS) -> GS) =
        Round(gs.mapIndexed { idx, s -> if (idx == i) f(s) else s })

    fun ask(i: Int) = if (gs[i].qLeft > 0) update(i) { it.copy(qLeft = it.qLeft - 1, qUsed = it.qUsed + 1) } else this
    fun wrong(i: Int) = if (gs[i].gLeft > 0) update(i) { it.copy(gLeft = it.gLeft - 1) } else this
    fun useGift(i: Int) = if (!gs[i].extra) update(i) { it.copy(extra = true) } else this
    /**
     * Buying and the gift both set extra, so they share one extra per guesser. After either one,
     * both return the Round unchanged.
     */
    fun buy(i: Int) = if (!gs[i].extra) update(i) { it.copy(gLeft = it.gLeft + 1, extra = true) } else this
    /**
     * An empty gs list also counts as exhausted.
     */
    fun exhausted() = gs.all { it.gLeft <= 0 }

    companion object {
        fun start(guessers: Int, r: Rules) = Round(List(guessers) { GS(r.questions, r.guesses) })
    }
}

// One guesser's state: questions and guesses left, questions used, and whether the one extra is taken.
data class GS(val qLeft: Int, val gLeft: Int, val qUsed: Int = 0, val extra: Boolean = false)
