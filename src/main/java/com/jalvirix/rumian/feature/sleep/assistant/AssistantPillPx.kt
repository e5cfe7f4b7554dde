package com.jalvirix.rumian.feature.sleep.assistant

/** 胶囊的像素位置与宽度 */
internal data class AssistantPillPx(val x: Int, val w: Int)
