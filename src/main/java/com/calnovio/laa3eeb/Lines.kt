/*
 * Holds fixed banks of Arabic commentary lines for wrong answers, fast answers, winners, losers,
 * streaks and the top player, and picks one line from a bank.
 */
package com.calnovio.laa3eeb

object Lines {
    val wrong  = listOf("يا ساتر.. دي راحت في حتة تانية!",
        "حاول تاني يا كابتن!","الحكم قال مفيش هدف!",
        "المعلومة دي محتاجة VAR.","قربت… بس مش أوي!")
    val fast   = listOf("يا نهار أبيض! من أولها؟!","إيه السرعة دي يا نجم؟!",
        "لسه بنقول بسم الله!","جبتها من غير ما تسخّن!",
        "كشافين ريال مدريد فين؟!")
    val gameWinner = listOf("الشلة تحت أمرك يا بطل!","دي كانت سهرة كروية ولا استعراض؟!",
        "واحد بس والباقي كومبارس!","ارفع الكاس يا معلم!","النهارده مفيش غير اسم واحد!")
    val gameLoser  = listOf("حظ أوفر في الماتش الجاي!","المهم الروح الرياضية يا كابتن!",
        "يوم ليك ويوم عليك!","صافرة النهاية مش في صالحك!","معلش.. الموسم لسه طويل!")
    val streak = listOf("إنت مولّعها يا نجم!","محدش عارف يوقفك!",
        "سلسلة انتصارات مش طبيعية!","سخّنت زيادة عن اللزوم!",
        "هو إحنا بنلعب ولا بنتفرج عليك؟!")
    val king   = listOf("العرش ليه صاحب!","كبير اللعبة وصل!",
        "الشلة كلها في جيبك!","الملك لا يُنافس!","التاج مش جاي بالصدفة!")

    private val last = HashMap<List<String>, String>()
    fun pick(bank: List<String>, seed: Int? = null): String {
        // A seed gives a fixed pick, and floorMod keeps negative seeds in range: seed -1 on a
        // 5-line bank gives index 4.
        if (seed != null) return bank[Math.floorMod(seed, bank.size)]
        // Leaving out the bank's last pick stops a line from repeating twice in a row; a one-line
        // bank filters to empty and falls back to itself.
        val pool = bank.filter { it != last[bank] }.ifEmpty { bank }
        return pool.random().also { last[bank] = it }
    }
}
