package com.jalvirix.rumian.capability.playback

import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.testing.AppRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.setNetworkOnline
import kotlinx.coroutines.runBlocking
import stubs.StubServer

/**
 * Enters (by default as a server guest) with a validated network, as the app resolves play grants
 * only online, and waits until the content sync has put the catalogue's sounds in Room, which the
 * mix launcher reads.
 */
fun AppRule.enterReadyToPlay(server: StubServer, enter: AppRule.() -> Unit = { enterWithServerGuest(server) }) {
    activity.setNetworkOnline(true)
    enter()
    val sounds = DatabaseModule.provideDatabase(activity).soundDao()
    awaitTrue(30_000) { runBlocking { sounds.getAllEnabledOnce().size } == server.catalogue.items("sound").size }
}
