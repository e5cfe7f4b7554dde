/*
 * Holds a fixed in-memory catalog of bedtime rituals and turns stored or user-chosen ritual picks
 * into a valid, bounded list. Each entry is either a TIMER ritual that carries an image, or a
 * BREATHING ritual that carries a breathing pattern code. Lookups go through find, which matches
 * by code. Durations are clamped into the 5–30 minute range by normalizeDurationMinutes.
 * resolveSelected feeds resolveSelectedSelections, which calls resolveSelections. That step
 * removes duplicates, drops unknown codes, normalizes durations and keeps at most three picks,
 * falling back to the three default rituals when nothing valid remains. All state is read-only
 * lists built once when the object initializes.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.icon.AppIcons
import kotlin.math.abs

// ===== 睡前仪式固定目录 =====

// 睡前仪式的稳定代码
typealias SleepRitualCode = String

// 内置仪式目录
object SleepRitualCatalog {
    /**
     * Lower bound of the selectable range; normalizeDurationMinutes raises anything smaller to
     * this value, so 2 becomes 5.
     */
    const val MIN_DURATION_MINUTES = 5

    // 可选时长涵盖 5 到 30 之间的每一个分钟数
    const val MAX_DURATION_MINUTES = 30
    /**
     * Returned by defaultDurationFor only for codes missing from the catalog, and returned
     * unnormalized by the empty-range guard; every shown catalog entry sets its own 15 minutes
     * explicitly.
     */
    const val DEFAULT_MINUTES = 15

    const val CATALOG_VERSION = 2

    /**
     * Upper limit applied by resolveSelections after duplicates and unknown codes are removed, so
     * invalid entries never take up one of the slots; the default combination also has exactly
     * this many codes.
     */
    const val MAX_SELECTED_COUNT = 3

    /**
     * Inclusive range in ascending order, giving 26 entries from 5 to 30. normalizeDurationMinutes
     * relies on that order to treat first() as the minimum and last() as the maximum.
     */
    private val availableDurationMinutes: List<Int> = (MIN_DURATION_MINUTES..MAX_DURATION_MINUTES).toList()

    // 默认选中的仪式组合
    private val defaultSelectedCodes = List(3) { "" }.mapIndexed { index, _ ->
        listOf("personal_habit", "download_today", "reverse_energy_breathing")[index]
    }

    /**
     * All 26 codes here are distinct, and find returns the first match, so a duplicate code added
     * later would hide the second entry. The three default codes all appear in this list. That is
     * why resolveSelectedSelections can always find them. Several breathing rituals share a
     * pattern code, for example focus_4_2_5_1 and equal_5_5, so the pattern code does not identify
     * a ritual.
     */
    private val allItems = listOf(
        SleepRitualItem(
            code = "light_reading",
            title = "轻度阅读",
            subtitle = "轻松的、平静的碎片阅读",
            description = "选择一段不刺激、不烧脑的短内容，让注意力从白天的任务中慢慢撤回来。建议阅读纸质书、散文或温和的非连续章节，避免悬疑、工作资料和信息流内容。时间结束后，把书合上，让大脑知道今天已经可以收尾。",
            iconRes = AppIcons.ritualReading,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_ritual_light_reading
        ),
        SleepRitualItem(
            code = "bedtime_wash",
            title = "睡前洗漱",
            subtitle = "良好个人卫生，开启优质睡眠",
            description = "把刷牙、洗脸、整理床边物品当作固定的入睡信号。稳定重复的洗漱流程能帮助身体形成条件反射：完成这些动作后，就该进入休息状态。建议动作放慢一点，少看镜子里的瑕疵，多关注清洁后的清爽感。",
            iconRes = AppIcons.ritualWash,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_ritual_bedtime_wash
        ),
        SleepRitualItem(
            code = "breathing_478",
            title = "478促眠呼吸",
            subtitle = "天然的镇定剂，适合入睡",
            description = "用吸气 4 拍、屏息 7 拍、呼气 8 拍的节奏降低身体唤醒水平。练习时不用追求完美，只要把呼气放长，让节奏逐渐稳定下来。若屏息不舒服，可以缩短停顿时间，保持轻松最重要。",
            iconRes = AppIcons.ritualBreath478,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "478"
        ),
        SleepRitualItem(
            code = "slimming_belly_breathing",
            title = "瘦身减腹呼吸",
            subtitle = "加速代谢，排毒收腹",
            description = "通过有意识的腹式呼吸带动腹部轻柔起伏，帮助身体从紧绷状态切换到放松状态。练习时把注意力放在腹部扩张和回落上，不要憋气用力，也不要把它当成高强度训练。",
            iconRes = AppIcons.ritualSlimBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "calm_4_1_6_1"
        ),
        SleepRitualItem(
            code = "learning_breathing",
            title = "高效学习呼吸",
            subtitle = "增强 α 脑波，高效学习",
            description = "这项呼吸适合在睡前学习结束后使用，帮助大脑从专注输入切换到整理吸收。跟随节奏呼吸，把注意力从知识点转移到身体感受上，让记忆在更平静的状态里沉淀。",
            iconRes = AppIcons.ritualStudyBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "focus_4_2_5_1"
        ),
        SleepRitualItem(
            code = "stomach_beauty_breathing",
            title = "养胃美颜呼吸",
            subtitle = "调节肠胃，养颜祛斑",
            description = "用均匀、温和的呼吸安抚睡前的身体紧张感，尤其适合晚间进食后仍觉得腹部不够放松的时候。练习时保持肩颈自然下沉，不做猛烈收腹，让呼吸像波浪一样平缓。",
            iconRes = AppIcons.ritualBeautyStomach,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "equal_5_5"
        ),
        SleepRitualItem(
            code = "focus_breathing",
            title = "专注提升呼吸",
            subtitle = "静心凝神，提升专注",
            description = "当思绪还在跳跃时，用固定节奏把注意力拉回当下。你只需要跟随吸气、停顿、呼气的提示，不评价自己有没有走神；每次发现走神，再轻轻回到下一次呼吸即可。",
            iconRes = AppIcons.ritualFocusBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "focus_4_2_5_1"
        ),
        SleepRitualItem(
            code = "restore_yang_breathing",
            title = "固本培元呼吸",
            subtitle = "扶正祛邪，提升阳气",
            description = "以缓慢稳定的节奏调动身体的温暖感，适合睡前觉得疲惫、发散或缺少安全感的时候。练习时可以把双手轻放在腹部，感受吸气时的微微扩张和呼气时的松开。",
            iconRes = AppIcons.ritualEnergyBase,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "moon_4_7"
        ),
        SleepRitualItem(
            code = "qi_clear_breathing",
            title = "凝气排浊呼吸",
            subtitle = "清理气道，呼吸更顺畅",
            description = "通过延长呼气，把胸口和喉咙附近的紧绷感一点点释放出去。练习时保持鼻吸、缓慢呼出；如果鼻腔不适，可以改为自然呼吸，不需要强行追求节奏。",
            iconRes = AppIcons.ritualDetoxBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "long_exhale_4_6"
        ),
        SleepRitualItem(
            code = "rapid_recovery_breathing",
            title = "急促平复呼吸",
            subtitle = "稳定节奏，减少急促感",
            description = "当你感觉呼吸偏快、心里有点急时，使用更长的呼气帮助节奏慢下来。练习时不要大口吸气，先让呼气变慢，身体会自然找到更舒服的吸气幅度。",
            iconRes = AppIcons.ritualCalmBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "anxiety_no_hold_4_8"
        ),
        SleepRitualItem(
            code = "oxygen_energy_breathing",
            title = "补氧充能呼吸",
            subtitle = "增强肺活量，提高耐力",
            description = "用连续而有节奏的呼吸帮助身体重新获得清醒、通畅的感觉。睡前使用时建议强度放轻，把它作为舒展胸腔的练习，而不是让自己兴奋起来的训练。",
            iconRes = AppIcons.ritualOxygenCharge,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "cyclic_sigh"
        ),
        SleepRitualItem(
            code = "equal_relax_breathing",
            title = "均等放松呼吸",
            subtitle = "增加氧气，缓解压力",
            description = "吸气和呼气保持相近长度，让身体进入均衡、稳定的节奏。它很适合不知道做什么练习时使用：不激烈、不复杂，只是温柔地把注意力放回呼吸。",
            iconRes = AppIcons.ritualEqualBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "equal_5_5"
        ),
        SleepRitualItem(
            code = "meditation_breathing",
            title = "冥想禅修呼吸",
            subtitle = "平心静气，内观自我",
            description = "用方盒式节奏帮助大脑从外界刺激中抽离。你可以把每一次吸气、停顿、呼气都想象成走过一个方形的边，稳定、安静、可预期。",
            iconRes = AppIcons.ritualMeditation,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "box_focus"
        ),
        SleepRitualItem(
            code = "tidy_environment",
            title = "整理环境",
            subtitle = "睡前扫扫地，整理抽屉什么的",
            description = "用几分钟把床边、桌面或地面恢复到更清爽的状态。目标不是大扫除，而是把影响入睡的小杂乱收起来：杯子归位、衣物放好、灯光调暗，让房间也进入休息模式。",
            iconRes = AppIcons.ritualCleanRoom,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_tidy_environment
        ),
        SleepRitualItem(
            code = "plan_tomorrow",
            title = "整理行程",
            subtitle = "为明天做好准备，无忧进入梦乡",
            description = "把明天要做的事简单写下来，给大脑一个明确的外部存放处。建议只列最重要的三件事，不在睡前展开复杂规划。写完后告诉自己：这些事情已经被妥善保存，明天再处理。",
            iconRes = AppIcons.ritualPlan,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_plan_tomorrow
        ),
        SleepRitualItem(
            code = "light_learning",
            title = "轻度学习",
            subtitle = "睡眠是学习者的铠甲，记忆的伴侣",
            description = "选择低压力、短时长的复习内容，比如回顾卡片、整理笔记或听一段温和课程。不要在这个阶段开启新难题，睡前学习的重点是巩固和收束，而不是制造新的兴奋点。",
            iconRes = AppIcons.ritualLightStudy,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_light_learning
        ),
        SleepRitualItem(
            code = "massage_scalp",
            title = "按摩头皮",
            subtitle = "有利大脑血脉通畅，消除疲劳",
            description = "用指腹从额头发际线、头顶到后脑轻轻按压，不用指甲抓挠。力度以舒服为准，配合缓慢呼吸，让眼周、额头和头皮的紧绷感逐渐松开。",
            iconRes = AppIcons.ritualScalp,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_massage_scalp
        ),
        SleepRitualItem(
            code = "yongquan_massage",
            title = "搓涌泉穴",
            subtitle = "有利气血运行，提升睡眠质量",
            description = "睡前把注意力从头脑带回脚底，能帮助身体更踏实地放松下来。可以用手掌轻搓脚心，或用拇指轻按足底前部凹陷处，保持温热、舒适，不需要用力过猛。",
            iconRes = AppIcons.ritualFoot,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_yongquan_massage
        ),
        SleepRitualItem(
            code = "supine_abdomen_massage",
            title = "仰卧揉腹",
            subtitle = "使阳入于阴，能安心守神",
            description = "平躺后把手掌放在腹部，以温和的圆周动作按摩。动作要慢，范围不要太大，重点是配合呼吸感受腹部逐渐柔软。饭后过饱或腹部不适时可以跳过。",
            iconRes = AppIcons.ritualBelly,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_supine_abdomen_massage
        ),
        SleepRitualItem(
            code = "pure_music",
            title = "聆听纯音乐",
            subtitle = "降低脑电波频率，放松神经",
            description = "播放一段没有强节奏、没有歌词干扰的轻音乐，让注意力慢慢落到声音的起伏里。音量保持很低，最好设置定时关闭，避免音乐变成新的刺激源。",
            iconRes = AppIcons.ritualMusic,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_pure_music
        ),
        SleepRitualItem(
            code = "contact_ta",
            title = "与ta联系",
            subtitle = "一句问候，带着温情入眠",
            description = "给重要的人发一句简短、温柔、没有负担的问候。睡前联系的重点是表达连接，而不是展开复杂对话。可以提前约定一句晚安，把这份安全感留给夜晚。",
            iconRes = AppIcons.ritualContact,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_contact_ta
        ),
        SleepRitualItem(
            code = "skin_care",
            title = "护理皮肤",
            subtitle = "睡个美容觉，光彩照人",
            description = "把护肤流程做得简单、稳定、轻柔。清洁、保湿、整理好第二天需要的用品即可，不在睡前反复检查皮肤状态，也不临时尝试刺激性产品，让护理成为放松的一部分。",
            iconRes = AppIcons.ritualSkin,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_skin_care
        ),
        SleepRitualItem(
            code = "snore_relief_breathing",
            title = "呼噜声缓解呼吸",
            subtitle = "锻炼咽喉肌肉，减少打呼噜",
            description = "通过温和延长呼气，帮助咽喉和呼吸通道放松。练习时保持颈部自然，不要仰头或用力吸气。如果长期严重打鼾、憋醒或白天嗜睡，建议另行咨询专业医生。",
            iconRes = AppIcons.ritualSnore,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "long_exhale_4_6"
        ),
        SleepRitualItem(
            code = "reverse_energy_breathing",
            title = "逆式振奋呼吸",
            subtitle = "恢复能量，强身健体",
            description = "用更有存在感的呼吸帮助身体恢复精神。作为睡前仪式时，建议把幅度控制得柔和一些，用来清理疲惫和浊重感，而不是把自己重新唤醒到兴奋状态。",
            iconRes = AppIcons.ritualPowerBreath,
            type = SleepRitualType.BREATHING,
            durationMinutes = 15,
            breathingPatternCode = "cyclic_sigh"
        ),
        SleepRitualItem(
            code = "download_today",
            title = "下载你的一天",
            subtitle = "清理杂念，保持情绪平静",
            description = "像把一天的数据下载归档一样，快速回顾今天发生的事：完成了什么、困扰了什么、可以放下什么。建议写下三句话即可，不分析、不复盘到深夜，让大脑确认今天已经结束。",
            iconRes = AppIcons.ritualDownloadDay,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_download_today
        ),
        SleepRitualItem(
            code = "personal_habit",
            title = "个人特有习惯",
            subtitle = "任何适合自己的睡前准备",
            description = "保留一个只属于你的睡前动作：整理枕头、点一盏小夜灯、写一句日记、给宠物道晚安都可以。只要它足够稳定、足够温和，并且能提醒你进入休息状态，就是有效的睡前仪式。",
            iconRes = AppIcons.ritualCustom,
            type = SleepRitualType.TIMER,
            durationMinutes = 15,
            timerImageRes = R.drawable.img_personal_habit
        )
    )

    // 可选时长列表
    fun getAvailableDurationMinutes(): List<Int> = availableDurationMinutes

    // 默认选中的仪式代码
    fun getDefaultSelectedCodes(): List<SleepRitualCode> = defaultSelectedCodes

    // 完整内置目录
    fun getAllItems(): List<SleepRitualItem> = allItems

    // 不存在的代码返回 null
    fun find(code: SleepRitualCode): SleepRitualItem? = allItems.find { it.code == code }

    // 目录中没有该代码时返回默认时长
    fun defaultDurationFor(code: SleepRitualCode): Int = find(code)?.durationMinutes ?: DEFAULT_MINUTES

    // 将时长限制在可选范围内，并取最接近的可选值
    fun normalizeDurationMinutes(minutes: Int): Int {
        // This can only trigger if MIN_DURATION_MINUTES is raised above MAX_DURATION_MINUTES,
        // which empties the range. Without the guard, first() would throw; with it,
        // DEFAULT_MINUTES is returned without clamping.
        if (availableDurationMinutes.isEmpty()) return DEFAULT_MINUTES
        // Clamps the value first so that out-of-range input maps to the nearest end: 42 becomes
        // 30, and -3 becomes 5.
        val bounded = minutes.coerceIn(availableDurationMinutes.first(), availableDurationMinutes.last())
        // The list holds every integer in the range, so the nearest value is simply bounded
        // itself. The minBy search only matters if the list becomes sparse: with 10 and 20
        // available, a bounded 15 ties, and minBy returns the first, smaller value 10.
        return availableDurationMinutes.minBy { abs(it - bounded) }
    }

    // 默认组合，每一项带各自的默认时长
    fun defaultSelections(): List<SleepRitualSelection> = defaultSelectedCodes.map { code ->
        SleepRitualSelection(code = code, durationMinutes = defaultDurationFor(code))
    }

    // 按代码去重，丢弃目录外的代码并规范时长，最多保留 MAX_SELECTED_COUNT 项；结果为空时回退到默认组合
    fun resolveSelections(selections: List<SleepRitualSelection>): List<SleepRitualSelection> {
        // distinctBy runs before the catalog filter and keeps the first occurrence of each code,
        // so a later duplicate with a different duration is lost. Filtering also runs before take,
        // so unknown codes do not consume slots. For example, a(40), a(10), "unknown", b(3), c, d
        // resolves to a(30), b(5), c.
        val resolved = selections
            .distinctBy { it.code }
            .mapNotNull { selection ->
                find(selection.code)?.let { item ->
                    SleepRitualSelection(
                        code = item.code,
                        durationMinutes = normalizeDurationMinutes(selection.durationMinutes)
                    )
                }
            }
            .take(MAX_SELECTED_COUNT)
        // The result is empty when the input is empty or every code is unknown. In that case the
        // caller gets the three default rituals at their catalog duration of 15 minutes, so this
        // function never returns an empty list.
        return resolved.ifEmpty { defaultSelections() }
    }

    // 只有代码时，补上各仪式的默认时长
    fun resolveSelected(codes: List<SleepRitualCode>): List<SleepRitualItem> {
        // Each code gets its catalog duration, or DEFAULT_MINUTES if the code is unknown; unknown
        // codes are then dropped by resolveSelections anyway. Repeated codes collapse, so at most
        // three items come back.
        return resolveSelectedSelections(codes.map { SleepRitualSelection(it, defaultDurationFor(it)) })
    }

    // 把解析后的选择转换为带规范时长的仪式条目
    fun resolveSelectedSelections(selections: List<SleepRitualSelection>): List<SleepRitualItem> {
        // Every code coming out of resolveSelections is in the catalog, the fallback defaults
        // included, so find never returns null here. The second normalization leaves the
        // already-normalized duration unchanged. copy builds a new item carrying the chosen
        // duration and leaves the shared catalog entry untouched.
        return resolveSelections(selections).mapNotNull { selection ->
            find(selection.code)?.copy(durationMinutes = normalizeDurationMinutes(selection.durationMinutes))
        }
    }
}
