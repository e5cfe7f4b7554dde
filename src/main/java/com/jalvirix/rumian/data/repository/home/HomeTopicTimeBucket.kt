/*
 * Maps a local minute-of-day to one of six time buckets, each carrying a code and a display label.
 */
package com.jalvirix.rumian.data.repository.home

/**
 * 首页随机话题：按本地时间（当天分钟数）映射到话题时间桶。
 */
enum class HomeTopicTimeBucket(val code: String, val label: String) {
    Sunrise("SUNRISE", "清晨"),
    Morning("MORNING", "上午"),
    Noon("NOON", "中午"),
    Afternoon("AFTERNOON", "下午"),
    Sunset("SUNSET", "傍晚"),
    Evening("EVENING", "夜间");

    companion object {
        fun fromLocalMinute(localMinute: Int): HomeTopicTimeBucket {
            // Hour is clamped to 0..23, so minute 420 gives hour 7 (Morning) and minute 1500 gives
            // hour 23 (Evening); hours 19 through 4 fall to Evening.
            val hour = (localMinute / 60).coerceIn(0, 23)
            return when (hour) {
                in 5..6 -> Sunrise
                in 7..10 -> Morning
                in 11..13 -> Noon
                in 14..16 -> Afternoon
                in 17..18 -> Sunset
                else -> Evening
            }
        }
    }
}
