package com.jalvirix.rumian.feature.sleep

/**
 * 睡眠入场阶段：引导 → 问候 → 主界面。
 */
internal enum class SleepEnterPhase {
    /**
     * Declaration order matches the entry sequence: Guide, Greeting, Main.
     */
    Guide,
    Greeting,
    Main,
}
