/*
 * Keeps the profile screen's state by merging two streams into one ProfileUiState: the user
 * session, which sets the login, name and VIP banner fields, and the stored sleep reports, which
 * set the score and the seven-bar week chart. Both collectors start in init and run on
 * viewModelScope, and each writes a copy of the current state that changes only its own fields, so
 * neither overwrites the other's. VIP expiry strings are parsed and shown in Asia/Shanghai time.
 * UI actions come in through onEvent and leave as one-shot navigation effects on a SharedFlow.
 */
package com.jalvirix.rumian.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.auth.AuthRepository
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userSessionManager: UserSessionManager,
    private val authRepository: AuthRepository,
    private val sleepReportRepository: SleepReportRepository
) : ViewModel() {

    /**
     * Begins with ProfileUiState defaults, so the screen shows those values until each collector
     * has produced its first emission.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an effect emitted while nothing is collecting is not stored for a later
     * collector.
     */
    private val _effect = MutableSharedFlow<ProfileUiEffect>()
    val effect: SharedFlow<ProfileUiEffect> = _effect.asSharedFlow()

    init {
        observeSession()
        observeSleepReports()
    }

    private fun observeSession() {
        viewModelScope.launch {
            // collectLatest cancels the block still running for an older session, and the block
            // does not suspend, so each session value is applied in full.
            userSessionManager.sessionFlow.collectLatest { session ->
                val vipBannerUi = buildVipBannerUi(
                    isLoggedIn = session.isLoggedIn,
                    isVip = session.isVip,
                    vipType = session.vipType,
                    vipExpireTime = session.vipExpireTime
                )
                _uiState.value = _uiState.value.copy(
                    isLoggedIn = session.isLoggedIn,
                    isGuestMode = session.isGuestMode,
                    userName = if (session.isLoggedIn) {
                        // A logged-in user with a blank nickname gets a fixed default name rather
                        // than an empty label.
                        session.nickname.ifBlank { "微信用户" }
                    } else {
                        "登录"
                    },
                    memberStatusText = when {
                        !session.isLoggedIn -> "开启睡眠之旅"
                        // This check compares vipType exactly, while the banner logic below
                        // ignores case, so the two texts can differ for a value such as
                        // "Permanent".
                        session.isVip && session.vipType == "permanent" -> "TIDE Plus 永久会员"
                        session.isVip -> "TIDE Plus 会员"
                        else -> "普通用户"
                    },
                    avatarUrl = if (session.isLoggedIn) session.avatarUrl else "",
                    isVip = session.isVip,
                    vipType = session.vipType,
                    vipExpireTime = session.vipExpireTime,
                    vipSubTitle = vipBannerUi.subtitle,
                    vipButtonText = vipBannerUi.buttonText,
                    phone = session.phone
                )
            }
        }
    }

    /**
     * Checks run in order: logged out, then permanent VIP, then not VIP, then VIP with no
     * parseable expiry, then VIP already past expiry, then days remaining. The first match
     * returns.
     */
    private fun buildVipBannerUi(
        isLoggedIn: Boolean,
        isVip: Boolean,
        vipType: String?,
        vipExpireTime: String
    ): VipBannerUi {
        if (!isLoggedIn) {
            return VipBannerUi(
                subtitle = "立即开通，畅享所有精品内容",
                buttonText = "开通会员"
            )
        }
        if (isVip && vipType.equals("permanent", ignoreCase = true)) {
            return VipBannerUi(
                subtitle = "永久会员已开通，会员权益长期有效",
                buttonText = "已开通"
            )
        }
        val now = System.currentTimeMillis()
        val expireTime = parseVipTime(vipExpireTime)?.time
        val expireDate = formatVipDate(vipExpireTime)
        if (!isVip) {
            // A non-VIP counts as expired only when a parseable expiry is at or before now. An
            // unparseable or future time gives the plain sign-up text.
            val expired = expireTime != null && expireTime <= now
            return VipBannerUi(
                subtitle = if (expired) "会员已到期 · 原有效期至 $expireDate" else "开通会员，解锁全部精品内容",
                buttonText = if (expired) "重新开通" else "开通会员"
            )
        }
        val buttonText = "会员中心"
        // A VIP whose expiry string cannot be parsed gets a generic active text without any date.
        if (expireTime == null) {
            return VipBannerUi(
                subtitle = "会员已开通，畅享全部精品内容",
                buttonText = buttonText
            )
        }
        val remainingMs = expireTime - now
        // A session still flagged VIP with a past expiry is shown as expired and is offered
        // renewal.
        if (remainingMs <= 0) {
            return VipBannerUi(
                subtitle = "会员已到期 · 原有效期至 $expireDate",
                buttonText = "重新开通"
            )
        }
        // Counts calendar days, not 24-hour blocks. At 23:00, an expiry at 01:00 the next day
        // gives 1 ("tomorrow"), and a later time on the same day gives 0 ("today"). Any value up
        // to 7 switches the button to renewal.
        val remainingDays = calendarDaysUntil(now, expireTime)
        val subtitle = when {
            remainingDays <= 0L -> "会员今天到期 · 有效期至 $expireDate"
            remainingDays == 1L -> "会员明天到期 · 有效期至 $expireDate"
            remainingDays <= 7L -> "会员还剩${remainingDays}天 · 有效期至 $expireDate"
            else -> "会员已开通 · 有效期至 $expireDate"
        }
        return VipBannerUi(
            subtitle = subtitle,
            buttonText = if (remainingDays <= 7L) "立即续费" else buttonText
        )
    }

    // Difference in calendar days between the two instants, counted in Asia/Shanghai local dates.
    private fun calendarDaysUntil(nowMs: Long, expireAtMs: Long): Long {
        val beijingTz = TimeZone.getTimeZone("Asia/Shanghai")
        val nowCal = Calendar.getInstance(beijingTz).apply { timeInMillis = nowMs }
        val expireCal = Calendar.getInstance(beijingTz).apply { timeInMillis = expireAtMs }
        // Rebuilds the Shanghai local year, month and day as UTC midnight, so dividing by
        // MILLIS_PER_DAY gives an exact day index. The zone offset then cannot shift the result.
        fun localDateEpochDay(cal: Calendar): Long {
            val y = cal.get(Calendar.YEAR)
            val m = cal.get(Calendar.MONTH)
            val d = cal.get(Calendar.DAY_OF_MONTH)
            return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                clear()
                set(y, m, d, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis / MILLIS_PER_DAY
        }
        return localDateEpochDay(expireCal) - localDateEpochDay(nowCal)
    }

    private fun parseVipTime(raw: String): Date? {
        // Every "T" becomes a space, and everything from the first "." on is dropped. Anything
        // shorter than the 19 characters of yyyy-MM-dd HH:mm:ss is rejected, and take(19) discards
        // any trailing zone text. The time is then read as Shanghai local time.
        val cleaned = raw.trim().replace("T", " ").substringBefore(".")
        if (cleaned.length < 19) return null
        return runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply {
                // Non-lenient parsing rejects out-of-range fields such as month 13, and
                // runCatching turns the parse failure into null.
                isLenient = false
                timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            }.parse(cleaned.take(19))
        }.getOrNull()
    }

    private fun formatVipDate(raw: String): String {
        val date = parseVipTime(raw)
        if (date == null) {
            // When parsing fails, keeps the text before the first space or "T" and replaces dashes
            // with dots. A blank result shows "--".
            return raw.trim().substringBefore(" ").substringBefore("T")
                .replace("-", ".")
                .ifBlank { "--" }
        }
        return SimpleDateFormat("yyyy.MM.dd", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }.format(date)
    }

    private fun observeSleepReports() {
        viewModelScope.launch {
            // The first eligible report is taken as the latest, so the order of the repository's
            // list decides which score is shown.
            sleepReportRepository.observeAllReports().collectLatest { reports ->
                val eligibleReports = reports.filter { report ->
                    report.mode.equals("SLEEP", ignoreCase = true)
                        && report.reportLevel == "FULL"
                        && report.scoreAvailable
                        && report.includeInTrends
                        && report.sleepOnsetDetected
                        && report.qualityGrade in setOf("HIGH", "MEDIUM")
                }
                // With no eligible report, the score is 0 and focusScoreAvailable is false.
                val latest = eligibleReports.firstOrNull()
                // The latest eligible report's score is stored in focusMinutes.
                _uiState.value = _uiState.value.copy(
                    focusTitle = "睡眠报告",
                    focusMinutes = latest?.score ?: 0,
                    focusScoreAvailable = latest != null,
                    weekFocus = buildWeekChartData(eligibleReports)
                )
            }
        }
    }

    /**
     * Every branch launches its own coroutine, so onEvent returns at once.
     */
    fun onEvent(event: ProfileUiEvent) {
        when (event) {
            ProfileUiEvent.OnLoginClick -> {
                viewModelScope.launch {
                    _effect.emit(ProfileUiEffect.NavigateToLogin)
                }
            }

            ProfileUiEvent.OnVipClick -> {
                viewModelScope.launch {
                    _effect.emit(ProfileUiEffect.NavigateToVip)
                }
            }

            ProfileUiEvent.OnLogoutClick -> {
                viewModelScope.launch {
                    userSessionManager.logout()
                    // Navigation is emitted only after logout returns. If logout throws, no effect
                    // is sent.
                    _effect.emit(ProfileUiEffect.NavigateToLogin)
                }
            }

            ProfileUiEvent.OnEnter -> {
                viewModelScope.launch {
                    // first() reads a single snapshot of the session instead of subscribing to it.
                    // The user info is refreshed only for a logged-in session, and its result is
                    // not used here.
                    val session = userSessionManager.sessionFlow.first()
                    if (session.isLoggedIn) {
                        authRepository.fetchCurrentUserInfo()
                    }
                }
            }
        }
    }

    /**
     * Takes the first seven reports, clamps each score to 0..100 and reverses them so the last bar
     * is the first report. For example, scores 85, 50, 0 become [0, 50, 85], map to [2, 14, 25],
     * and are padded to [2, 2, 2, 2, 2, 14, 25].
     */
    private fun buildWeekChartData(reports: List<SleepReportEntity>): List<Int> {
        val recentScores = reports
            .take(7)
            .map { it.score.coerceIn(0, 100) }
            .reversed()
        if (recentScores.isEmpty()) {
            // With no reports, a fixed placeholder shape is shown, with one tall middle bar.
            return listOf(2, 2, 2, 25, 2, 2, 2)
        }
        val normalized = recentScores.map { score ->
            mapScoreToChartValue(score)
        }
        // take(7) caps the list at seven, so this branch is reached only with exactly seven
        // scores.
        return if (normalized.size >= 7) {
            normalized.takeLast(7)
        } else {
            List(7 - normalized.size) { 2 } + normalized
        }
    }

    /**
     * Maps a score to a bar height in five buckets: 0 or below gives 2, 39 gives 8, 40 gives 14,
     * 79 gives 20, and 80 or above gives 25.
     */
    private fun mapScoreToChartValue(score: Int): Int {
        return when {
            score <= 0 -> 2
            score < 40 -> 8
            score < 60 -> 14
            score < 80 -> 20
            else -> 25
        }
    }

    private data class VipBannerUi(
        val subtitle: String,
        val buttonText: String
    )

    private companion object {
        /**
         * Equals 86,400,000, one UTC day, which has no daylight-saving changes.
         */
        const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L
    }
}
