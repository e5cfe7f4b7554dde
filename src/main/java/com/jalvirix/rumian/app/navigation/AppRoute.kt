/*
 * Defines every navigation destination as a singleton object that pairs a route string with a
 * display label. Routes containing {name} placeholders act as patterns. The builder functions on
 * those objects produce concrete strings that fill the placeholders, percent-encoding free text
 * with Uri.encode and clamping, defaulting or omitting numeric values. Because a pattern and its
 * builder are written separately, every placeholder or query key name used in one must be spelled
 * identically in the other.
 */
package com.jalvirix.rumian.app.navigation

import android.net.Uri
import com.jalvirix.rumian.feature.home.SleepLaunchMode

/**
 * Every subclass is a data object, so each destination exists exactly once. Destinations can be
 * compared by identity, and their route and label never vary.
 */
sealed class AppRoute(
    val route: String,
    val label: String
) {
    data object Home : AppRoute(route = "home", label = "首页")
    data object Discover : AppRoute(
        route = "discover",
        label = "发现"
    ) {
        const val ARG_TAB = "tab"
        /**
         * Kept apart from route so that the bare "discover" path stays available for the no-tab
         * case, while the pattern declares the optional tab query argument.
         */
        val routePattern = "discover?tab={tab}"

        /**
         * Trims first, so null, empty or whitespace-only input yields bare "discover". For
         * example, " sleep " becomes "discover?tab=sleep".
         */
        fun createRoute(tab: String? = null): String {
            val targetTab = tab?.trim().orEmpty()
            return if (targetTab.isBlank()) {
                route
            } else {
                "discover?$ARG_TAB=${Uri.encode(targetTab)}"
            }
        }
    }
    data object Sleep : AppRoute(route = "sleep", label = "Sleep")
    data object Profile : AppRoute(route = "profile", label = "我的")
    data object Login : AppRoute(route = "login", label = "登录")
    data object LoginRequired : AppRoute(
        route = "login_required/{redirect}",
        label = "登录"
    ) {
        /**
         * A blank redirect falls back to Home.route, giving "login_required/home". Encoding also
         * turns "/" into %2F, so a target such as "player/story/7" stays one path segment:
         * "login_required/player%2Fstory%2F7".
         */
        fun createRoute(redirectRoute: String): String {
            return "login_required/${Uri.encode(redirectRoute.ifBlank { Home.route })}"
        }
    }
    data object MemberPay : AppRoute(route = "member_pay", label = "会员中心")
    data object MyOrders : AppRoute(route = "my_orders", label = "我的订单")
    data object MemberServiceAgreement : AppRoute(route = "member_service_agreement", label = "会员服务协议")
    data object AccountProfile : AppRoute(route = "account_profile", label = "账户资料")
    data object Favorite : AppRoute(route = "favorite", label = "我喜欢的")
    data object Playlist : AppRoute(route = "playlist", label = "我的播单")
    data object PlayHistory : AppRoute(route = "play_history", label = "播放历史")
    data object AlarmReminder : AppRoute(route = "alarm_reminder", label = "每日提醒")
    data object Search : AppRoute(
        route = "search",
        label = "搜索"
    ) {
        const val ARG_KEYWORD = "keyword"
        const val ARG_TAG_ID = "tagId"
        const val ARG_TAG_NAME = "tagName"
        const val ARG_CONTENT_TYPE = "contentType"
        /**
         * Declares all four query arguments, while each builder below fills only some of them and
         * leaves the rest out of the string.
         */
        val routePattern = "search?keyword={keyword}&tagId={tagId}&tagName={tagName}&contentType={contentType}"

        /**
         * Blank names give plain "search". Otherwise "deep sleep" becomes
         * "search?tagName=deep%20sleep". substringBefore returns the whole route here because
         * "search" contains no "?".
         */
        fun createTagNameRoute(tagName: String): String {
            val normalizedTagName = tagName.trim()
            return if (normalizedTagName.isBlank()) {
                route
            } else {
                "${route.substringBefore("?")}?$ARG_TAG_NAME=${Uri.encode(normalizedTagName)}"
            }
        }

        /**
         * tagId and tagName are always written, so a blank name still produces an empty
         * "tagName=". contentType is appended only when positive. For example, (5, "rain", 0)
         * gives "search?tagId=5&tagName=rain".
         */
        fun createTagRoute(
            tagId: Long,
            tagName: String,
            contentType: Int? = null
        ): String {
            val normalizedTagName = tagName.trim()
            val baseRoute = route.substringBefore("?")
            return buildString {
                append(baseRoute)
                append("?$ARG_TAG_ID=$tagId")
                append("&$ARG_TAG_NAME=${Uri.encode(normalizedTagName)}")
                if (contentType != null && contentType > 0) {
                    append("&$ARG_CONTENT_TYPE=$contentType")
                }
            }
        }
    }
    data object RecommendMore : AppRoute(
        route = "recommend_more?bizScene={bizScene}&sectionCode={sectionCode}&sectionTitle={sectionTitle}&sectionSubTitle={sectionSubTitle}",
        label = "更多推荐"
    ) {
        fun createRoute(
            bizScene: String,
            sectionCode: String,
            sectionTitle: String,
            sectionSubTitle: String = ""
        ): String {
            // All four arguments are always present and encoded. The default empty subtitle is
            // written as "sectionSubTitle=" with no value rather than being omitted.
            return "recommend_more" +
                "?bizScene=${Uri.encode(bizScene)}" +
                "&sectionCode=${Uri.encode(sectionCode)}" +
                "&sectionTitle=${Uri.encode(sectionTitle)}" +
                "&sectionSubTitle=${Uri.encode(sectionSubTitle)}"
        }
    }
    data object TopicDetail : AppRoute(
        route = "topic_detail/{topicId}?title={title}&subtitle={subtitle}",
        label = "专题详情"
    ) {
        fun createRoute(
            topicId: Long,
            title: String,
            subtitle: String = ""
        ): String {
            // topicId goes into the path unencoded as a plain number, while title and subtitle are
            // query values that are encoded and always included.
            return "topic_detail/$topicId" +
                "?title=${Uri.encode(title)}" +
                "&subtitle=${Uri.encode(subtitle)}"
        }
    }
    data object BreathingGuideSettings : AppRoute(route = "breathing_guide_settings", label = "呼吸设置")
    data object BreathingSetup : AppRoute(route = "breathing_setup?patternId={patternId}", label = "呼吸练习") {
        const val ARG_PATTERN_ID = "patternId"

        fun createRoute(patternId: String? = null): String {
            // Trimming happens before encoding, so surrounding spaces never become %20. Null or
            // whitespace-only input then encodes to an empty string and takes the bare branch,
            // while interior spaces survive as %20.
            val encodedPatternId = Uri.encode(patternId?.trim().orEmpty())
            return if (encodedPatternId.isBlank()) {
                "breathing_setup"
            } else {
                "breathing_setup?$ARG_PATTERN_ID=$encodedPatternId"
            }
        }
    }
    data object BreathingSession : AppRoute(
        route = "breathing_session?patternId={patternId}&durationMinutes={durationMinutes}&fromRitual={fromRitual}&ritualStepIndex={ritualStepIndex}&ritualNextStepIndex={ritualNextStepIndex}",
        label = "呼吸练习中"
    ) {
        const val ARG_PATTERN_ID = "patternId"
        const val ARG_DURATION_MINUTES = "durationMinutes"
        const val ARG_FROM_RITUAL = "fromRitual"
        const val ARG_RITUAL_STEP_INDEX = "ritualStepIndex"
        const val ARG_RITUAL_NEXT_STEP_INDEX = "ritualNextStepIndex"

        fun createRoute(
            patternId: String = "box",
            durationMinutes: Int = 6,
            fromRitual: Boolean = false,
            ritualStepIndex: Int = -1,
            ritualNextStepIndex: Int = -1
        ): String {
            // A blank pattern id falls back to "box". Duration is clamped to 1..60, so 0 becomes 1
            // and 90 becomes 60.
            val safePatternId = Uri.encode(patternId.ifBlank { "box" })
            val safeDuration = durationMinutes.coerceIn(1, 60)
            // Every argument is always written. The ritual indexes pass through unchanged, keeping
            // the default -1 when the session is not launched from a ritual.
            return "breathing_session" +
                "?$ARG_PATTERN_ID=$safePatternId" +
                "&$ARG_DURATION_MINUTES=$safeDuration" +
                "&$ARG_FROM_RITUAL=$fromRitual" +
                "&$ARG_RITUAL_STEP_INDEX=$ritualStepIndex" +
                "&$ARG_RITUAL_NEXT_STEP_INDEX=$ritualNextStepIndex"
        }
    }
    data object SleepAssistant : AppRoute(
        route = "sleep_assistant?selectMode={selectMode}&mode={mode}",
        label = "睡眠助手"
    ) {
        internal fun createRoute(
            selectMode: Boolean = false,
            mode: SleepLaunchMode = SleepLaunchMode.Sleep
        ): String {
            // mode is written as the enum constant's name, so the defaults give
            // "sleep_assistant?selectMode=false&mode=Sleep", and renaming a SleepLaunchMode
            // constant changes the produced route.
            return "sleep_assistant?selectMode=$selectMode&mode=${Uri.encode(mode.name)}"
        }
    }
    data object SleepMonitorSettings : AppRoute(route = "sleep_monitor_settings", label = "睡眠监测设置")
    data object SleepOptimization : AppRoute(route = "sleep_optimization", label = "睡眠监测优化")
    data object SleepRecordSetup : AppRoute(route = "sleep_record_setup", label = "记录睡眠")
    data object SleepReport : AppRoute(route = "sleep_report/{reportId}", label = "睡眠报告") {
        fun createRoute(reportId: Long): String {
            return "sleep_report/$reportId"
        }
    }
    data object SleepReportList : AppRoute(route = "sleep_report_list", label = "睡眠报告列表")
    data object SleepRitual : AppRoute(route = "sleep_ritual", label = "睡前仪式")
    data object SleepRitualSetup : AppRoute(route = "sleep_ritual_setup", label = "睡前仪式设置")
    data object SleepRitualFlow : AppRoute(route = "sleep_ritual_flow?stepIndex={stepIndex}", label = "睡前仪式流程") {
        const val ARG_STEP_INDEX = "stepIndex"

        fun createRoute(stepIndex: Int): String {
            // Negative indexes are raised to 0, so -3 gives "sleep_ritual_flow?stepIndex=0".
            return "sleep_ritual_flow?$ARG_STEP_INDEX=${stepIndex.coerceAtLeast(0)}"
        }
    }
    data object SleepRitualTimer : AppRoute(route = "sleep_ritual_timer?stepIndex={stepIndex}", label = "睡前仪式中") {
        const val ARG_STEP_INDEX = "stepIndex"

        fun createRoute(stepIndex: Int): String {
            // Uses the same clamping as SleepRitualFlow, so a negative index never reaches the
            // timer route.
            return "sleep_ritual_timer?$ARG_STEP_INDEX=${stepIndex.coerceAtLeast(0)}"
        }
    }
    data object Player : AppRoute(
        route = "player/{type}/{id}?playlistId={playlistId}&index={index}",
        label = "播放"
    ) {
        fun createRoute(type: String, id: Long, playlistId: Long? = null, index: Int? = null): String {
            // type is inserted as a path segment without encoding, so it must not contain "/" or
            // "?".
            val base = "player/$type/$id"
            val params = mutableListOf<String>()
            
            // Non-positive playlist ids are dropped, as are negative indexes. For example,
            // ("story", 7, 0, 2) gives "player/story/7?index=2".
            if (playlistId != null && playlistId > 0) {
                params.add("playlistId=$playlistId")
            }
            if (index != null && index >= 0) {
                params.add("index=$index")
            }
            
            // With no query arguments the "?" is left off entirely, giving just "player/story/7".
            return if (params.isEmpty()) {
                base
            } else {
                "$base?${params.joinToString("&")}"
            }
        }
    }
    /**
     * Builds the concrete path by substituting the raw numeric id for the placeholder. StoryDetail
     * and MeditationDetail below follow the same shape.
     */
    data object PlaylistDetail : AppRoute(route = "playlist_detail/{playlistId}", label = "播单详情") {
        fun createRoute(playlistId: Long): String = "playlist_detail/$playlistId"
    }
    data object StoryDetail : AppRoute(route = "story_detail/{id}", label = "故事详情") {
        fun createRoute(id: Long): String = "story_detail/$id"
    }
    data object MeditationDetail : AppRoute(route = "meditation_detail/{id}", label = "冥想详情") {
        fun createRoute(id: Long): String = "meditation_detail/$id"
    }
    data object PrivacyPolicy : AppRoute(route = "privacy_policy", label = "隐私政策")
    data object UserAgreement : AppRoute(route = "user_agreement", label = "用户协议")
}
