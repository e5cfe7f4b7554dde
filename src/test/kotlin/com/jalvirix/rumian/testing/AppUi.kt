package com.jalvirix.rumian.testing

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.capability.alarm.WakeAlarmReceiverEntryPoint
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import dagger.hilt.android.EntryPointAccessors
import stubs.StubServer

/** Waits (driving the main looper) until a node matches; a timeout reports what the screen shows. */
fun AppRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000) = try {
    awaitTrue(timeoutMs) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    val screen = onAllNodes(isRoot()).fetchSemanticsNodes().joinToString("\n") { root ->
        root.children.flatMap { it.textsBelow() }.joinToString(" | ")
    }
    throw AssertionError("no ${matcher.description} on screen: $screen", e)
}

private fun SemanticsNode.textsBelow(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) + children.flatMap { it.textsBelow() }

fun AppRule.waitForText(text: String) = waitFor(hasText(text))

/** The index of the first node with this text that is displayed (a pager keeps neighbouring pages composed off screen). */
fun AppRule.displayedIndex(text: String): Int? = onAllNodes(hasText(text)).let { nodes ->
    nodes.fetchSemanticsNodes().indices.firstOrNull { nodes[it].isDisplayed() }
}

/** Ticks the agreement box first, so "use without login" takes a guest session from the server. */
fun AppRule.enterWithServerGuest(server: StubServer) {
    waitForText("不登录直接使用")
    // The agreement box is the login screen's only control with neither text nor description.
    onNode(
        SemanticsMatcher("agreement box") {
            it.config.contains(SemanticsActions.OnClick) &&
                !it.config.contains(SemanticsProperties.Text) &&
                !it.config.contains(SemanticsProperties.ContentDescription)
        },
    ).performClick()
    onAllNodes(hasText("不登录直接使用")).onFirst().performClick()
    awaitTrue { server.store.users.isNotEmpty() && onAllNodes(hasText("不登录直接使用")).fetchSemanticsNodes().isEmpty() }
}

/** Clicks the first node with this text, once it shows. */
fun AppRule.tap(text: String) {
    waitForText(text)
    onAllNodes(hasText(text)).onFirst().performClick()
}

/** Scrolls whichever list holds it until a node with this text is laid out (lazy lists compose only what shows). */
fun AppRule.reveal(text: String) {
    waitForIdle()
    val lists = onAllNodes(hasScrollToNodeAction())
    for (i in lists.fetchSemanticsNodes().indices) {
        if (runCatching { lists[i].performScrollToNode(hasText(text)) }.isSuccess) return
    }
    waitForText(text)
}

fun AppRule.pressBack() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** The app's playback singleton as Hilt built it. */
fun playbackState(): PlaybackUiState = EntryPointAccessors.fromApplication(
    ApplicationProvider.getApplicationContext<Application>(),
    WakeAlarmReceiverEntryPoint::class.java,
).audioPlaybackManager().state.value

/** Reads the stand-in server's state without racing its handler threads. */
fun <T> BackendRule.read(block: stubs.Store.() -> T): T? = runCatching { server.store.block() }.getOrNull()
