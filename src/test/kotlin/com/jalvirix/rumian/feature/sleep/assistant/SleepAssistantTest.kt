/*
 * Runs the sleep assistant against the test backend inside a Robolectric MainActivity and checks
 * two paths. The first fills the assistant's recent, favourite and recommend lists from server
 * data, then turns list and recommend clicks into navigation effects. The second opens the
 * assistant from the record setup's picker and checks that the chosen item becomes the setup's
 * selection and is posted to the server. Both tests enter as a server guest first, because the
 * bearer token and the user row come from that session. Every wait polls with awaitTrue, which
 * drives the main looper, instead of sleeping.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.session
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class SleepAssistantTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The backend is the outer rule, so its server starts before the activity launches and stops
     * only after the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /** The same user on another device, through the server's own API (its handlers hold the store's lock). */
    private fun fromAnotherDevice(method: String, path: String, json: String) {
        val request = Request.Builder()
            .url(backend.server.url("api/app/$path"))
            .header("Authorization", "Bearer ${compose.session().accessToken}")
            .method(method, json.toRequestBody("application/json".toMediaType()))
            .build()
        // Success is read from the JSON body's "code":200, not from the HTTP status; use closes
        // the response even when the assertion throws.
        OkHttpClient().newCall(request).execute().use { assertEquals(true, it.body!!.string().contains("\"code\":200")) }
    }

    @Test
    fun tabsFillFromTheServerAndATapOpensTheDetail() {
        compose.enterWithServerGuest(backend.server)
        // The access token used by fromAnotherDevice exists only once the server has assigned a
        // user id.
        compose.awaitTrue { compose.session().userId > 0 }
        // These writes land on the server before OnEnter, so the view model's first load must
        // already include them; target 201 comes back below as NavigateToStoryDetail(201).
        fromAnotherDevice("PUT", "favorite", """{"targetType":3,"targetId":201,"contentType":2,"favorited":true}""")
        fromAnotherDevice("POST", "playHistory/report", """{"targetType":1,"targetId":1}""")
        val vm = compose.viewModel<SleepAssistantViewModel>()
        vm.onEvent(SleepAssistantUiEvent.OnEnter(SleepLaunchMode.Sleep))
        // isLoading must also be false, because hasListReady alone can be true while a reload is
        // still running.
        compose.awaitTrue { vm.uiState.value.hasListReady && !vm.uiState.value.isLoading }
        val state = vm.uiState.value
        assertEquals(null, state.errorMessage)
        assertEquals(listOf("雨夜篝火"), state.recentItems.map { it.title })
        assertEquals(listOf("月光下的小镇"), state.favoriteItems.map { it.title })
        // Keyed by title so the recommend item can be picked by name whatever section holds it; a
        // duplicate title keeps only the last item.
        val recommended = state.recommendSections.flatMap { it.items }.associateBy { it.title }

        // UNDISPATCHED runs the collector up to its first suspension right away, so it is already
        // collecting when the two clicks below are sent; take(2) ends the collection after exactly
        // two effects.
        val effects = compose.activity.lifecycleScope.async(start = CoroutineStart.UNDISPATCHED) { vm.effect.take(2).toList() }
        vm.onEvent(SleepAssistantUiEvent.ClickListItem(state.favoriteItems.single()))
        vm.onEvent(SleepAssistantUiEvent.ClickRecommendItem(recommended.getValue("呼吸觉察")))
        // awaitTrue keeps the looper moving until the collector finishes, so the runBlocking await
        // below returns without blocking.
        compose.awaitTrue { effects.isCompleted }
        // Effects arrive in click order: favourite story first, then the recommended meditation.
        assertEquals(
            listOf(SleepAssistantUiEffect.NavigateToStoryDetail(201), SleepAssistantUiEffect.NavigateToMeditationDetail(102)),
            runBlocking { effects.await() },
        )
    }

    @Test
    fun selectModeFromRecordSetupHandsThePickBackToTheSetup() {
        compose.enterWithServerGuest(backend.server)
        compose.waitFor(hasContentDescription("记录睡眠"))
        compose.onNodeWithContentDescription("记录睡眠").performClick()
        // The setup's picker first shows the server's default pick; tapping it opens the assistant.
        val setup = compose.viewModel<SleepRecordSetupViewModel>()
        // The picker's title is known only after the server's default pick has loaded, so tapping
        // earlier would find no text.
        compose.awaitTrue { setup.getSleepAssistantSelection(SleepLaunchMode.Sleep)?.recommendContentId != null }
        compose.tap(setup.getSleepAssistantSelection(SleepLaunchMode.Sleep)!!.title)
        // A recommended card takes taps on its cover only.
        compose.waitFor(hasContentDescription("呼吸觉察"))
        // Several nodes carry this description, and the first one is taken as the cover.
        compose.onAllNodes(hasContentDescription("呼吸觉察")).onFirst().performClick()

        // The setup counts as back only when the pick is 102, the start button shows and the
        // assistant's recommend tab is gone; checking the id alone could pass while the assistant
        // is still open.
        compose.awaitTrue {
            setup.getSleepAssistantSelection(SleepLaunchMode.Sleep)?.recommendContentId == 102L &&
                compose.onAllNodes(hasText("开始睡眠")).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasText("推荐")).fetchSemanticsNodes().isEmpty()
        }
        compose.waitForText("呼吸觉察")
        assertEquals(SleepAssistantContentKind.Meditation, setup.getSleepAssistantSelection(SleepLaunchMode.Sleep)!!.assistantKind)
        // read returns null while the store throws, so the poll keeps going until the last posted
        // choice carries 102.
        compose.awaitTrue { backend.read { choices.lastOrNull()?.body?.get("recommendContentId")?.asLong } == 102L }
    }
}
