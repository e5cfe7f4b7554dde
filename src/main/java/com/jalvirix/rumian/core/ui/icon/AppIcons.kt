/*
 * Collects the app's drawable resource IDs in one Kotlin object, so UI code names icons through
 * AppIcons instead of R.drawable. Every property is an Int copied from the generated R class.
 * There is no logic, shared state or call order to respect. Most property names are the drawable
 * file name without the ic_ prefix, written in camelCase.
 */
package com.jalvirix.rumian.core.ui.icon

import com.jalvirix.rumian.R

/**
 * App 通用图标统一出口。
 */
object AppIcons {
    /**
     * These are plain val rather than const, so each value is read through the object at runtime.
     * Renaming or deleting a drawable file breaks compilation on its line here.
     */
    val home = R.drawable.ic_home
    /**
     * homeSelected, discoverSelected and mineSelected each sit directly after the base icon they
     * share a name with, so both drawables for one item stay together.
     */
    val homeSelected = R.drawable.ic_home_selected
    val discover = R.drawable.ic_discover
    val discoverSelected = R.drawable.ic_discover_selected
    val mine = R.drawable.ic_mine
    val mineSelected = R.drawable.ic_mine_selected

    val play = R.drawable.ic_play
    val sleep = R.drawable.ic_sleep
    val rest = R.drawable.ic_rest
    val heal = R.drawable.ic_heal
    val back = R.drawable.ic_back
    val favorite = R.drawable.ic_favorite
    val share = R.drawable.ic_share
    val pause = R.drawable.ic_pause
    val last = R.drawable.ic_last
    val next = R.drawable.ic_next
    val playlist = R.drawable.ic_playlist
    val countdown = R.drawable.ic_countdown
    val slider = R.drawable.ic_slider
    val more = R.drawable.ic_more
    val whiteNoise = R.drawable.ic_white_noise
    val stop = R.drawable.ic_stop
    val close = R.drawable.ic_close
    val closeClock = R.drawable.ic_close_clock
    val clockFill = R.drawable.ic_clock_fill
    val sunrise = R.drawable.ic_sunrise
    val moon = R.drawable.ic_moon
    val reportSleepMoon = R.drawable.ic_report_sleep_moon
    val reportNap = R.drawable.ic_report_nap
    val search = R.drawable.ic_search
    val weChat = R.drawable.ic_wechat
    val weChatMoments = R.drawable.ic_wechat_moments
    /**
     * loginClose points to its own file, ic_login_close, not to ic_close, so the two close icons
     * can differ.
     */
    val loginClose = R.drawable.ic_login_close
    val approved = R.drawable.ic_approved
    val setting = R.drawable.ic_setting
    val playlistFill = R.drawable.ic_playlist_fill
    val favorited = R.drawable.ic_favorited
    val right = R.drawable.ic_right
    val down = R.drawable.ic_down
    val sequence = R.drawable.ic_sequence
    val repeatOne = R.drawable.ic_repeat_one
    val shuffle = R.drawable.ic_shuffle
    val listLoop = R.drawable.ic_list_loop
    val listItem = R.drawable.ic_list_item
    val add = R.drawable.ic_add
    val nap = R.drawable.ic_nap
    val wechatPay = R.drawable.ic_wechat_pay
    val alipay = R.drawable.ic_alipay
    val payVip = R.drawable.ic_pay_vip
    val networkError = R.drawable.ic_network_error
    val serverMaintenance = R.drawable.ic_server_maintenance
    val noData = R.drawable.ic_no_data
    /**
     * Unlike the other properties, this name does not follow its file: vipLock maps to ic_lock, so
     * a search for ic_lock lands here.
     */
    val vipLock = R.drawable.ic_lock
    val timer = R.drawable.ic_timer
    val playlistCover = R.drawable.ic_playlist_cover
    val clockLine = R.drawable.ic_clock_line
    val breathing = R.drawable.ic_breathing
    /**
     * Each ritual* property maps one-to-one to an ic_ritual_* drawable. ritualBreath478 keeps the
     * digits of ic_ritual_breath_478.
     */
    val ritualReading = R.drawable.ic_ritual_reading
    val ritualWash = R.drawable.ic_ritual_wash
    val ritualBreath478 = R.drawable.ic_ritual_breath_478
    val ritualSlimBreath = R.drawable.ic_ritual_slim_breath
    val ritualStudyBreath = R.drawable.ic_ritual_study_breath
    val ritualBeautyStomach = R.drawable.ic_ritual_beauty_stomach
    val ritualFocusBreath = R.drawable.ic_ritual_focus_breath
    val ritualEnergyBase = R.drawable.ic_ritual_energy_base
    val ritualDetoxBreath = R.drawable.ic_ritual_detox_breath
    val ritualCalmBreath = R.drawable.ic_ritual_calm_breath
    val ritualOxygenCharge = R.drawable.ic_ritual_oxygen_charge
    val ritualEqualBreath = R.drawable.ic_ritual_equal_breath
    val ritualMeditation = R.drawable.ic_ritual_meditation
    val ritualCleanRoom = R.drawable.ic_ritual_clean_room
    val ritualPlan = R.drawable.ic_ritual_plan
    val ritualLightStudy = R.drawable.ic_ritual_light_study
    val ritualScalp = R.drawable.ic_ritual_scalp
    val ritualFoot = R.drawable.ic_ritual_foot
    val ritualBelly = R.drawable.ic_ritual_belly
    val ritualMusic = R.drawable.ic_ritual_music
    val ritualContact = R.drawable.ic_ritual_contact
    val ritualSkin = R.drawable.ic_ritual_skin
    val ritualSnore = R.drawable.ic_ritual_snore
    val ritualPowerBreath = R.drawable.ic_ritual_power_breath
    val ritualDownloadDay = R.drawable.ic_ritual_download_day
    val ritualCustom = R.drawable.ic_ritual_custom
    val info = R.drawable.ic_info
    val sieve = R.drawable.ic_sieve
    val difficulty = R.drawable.ic_difficulty
    val equipment = R.drawable.ic_equipment
    val suitable = R.drawable.ic_suitable
}
