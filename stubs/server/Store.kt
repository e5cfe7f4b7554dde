// Part of the replacement for the app's backend, for runs and tests: the state it keeps per user,
// in memory, and in <dataDir>/state.json when the server is given a data directory.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

class User(
    var id: Long,
    var deviceId: String?,
    var openId: String?,
    var userType: String,
    var nickname: String,
    var vipExpireAt: Long = 0L,
    var vipType: String? = null,
    var createdAt: Long,
    var updatedAt: Long,
) {
    fun isVip(now: Long) = vipExpireAt > now
}

class Token(var value: String, var userId: Long, var kind: String, var expiresAt: Long)

class Favorite(
    var id: Long,
    var userId: Long,
    var targetType: Int,
    var targetId: Long,
    var contentType: Int?,
    var favorited: Boolean,
    var createdAt: Long,
    var updatedAt: Long,
)

class Slot(var soundId: Long, var volume: Int?, var multiple: Float?)

class History(
    var id: Long,
    var userId: Long,
    var targetType: Int,
    var targetId: Long?,
    var contentType: Int?,
    var mixKey: String?,
    var title: String?,
    var cover: String?,
    var brief: String?,
    var durationSec: Int?,
    var lastProgressSec: Int?,
    var playCount: Int,
    var lastPlayAt: Long,
    var sounds: List<Slot>,
)

class PlaylistEntry(var id: Long, var itemType: Int, var itemId: Long, var sort: Int)

class Playlist(
    var id: Long,
    var userId: Long,
    var name: String,
    var cover: String?,
    var sort: Int?,
    var createdAt: Long,
    var updatedAt: Long,
    var items: MutableList<PlaylistEntry>,
)

class UserMix(
    var id: Long,
    var userId: Long,
    var name: String,
    var mixKey: String,
    var sounds: List<Slot>,
    var createdAt: Long,
)

class Reminder(
    var id: Long,
    var userId: Long,
    var clientId: String,
    var type: String,
    var enabled: Boolean,
    var hour: Int,
    var minute: Int,
    var repeatDays: Int,
    var updatedAt: Long,
)

class SleepReport(var id: Long, var userId: Long, var clientReportId: Long, var body: JsonObject, var receivedAt: Long)

class BreathingRecord(
    var id: Long,
    var userId: Long,
    var patternCode: String,
    var durationSeconds: Int,
    var completed: Boolean,
    var quitAtSeconds: Int?,
    var at: Long,
)

class Order(
    var orderNo: String,
    var userId: Long,
    var packageCode: String,
    var subject: String,
    var originalAmount: String?,
    var amount: String,
    var durationDays: Int,
    var payChannel: String,
    var payStatus: String,
    var createdAt: Long,
    var expireAt: Long,
)

/** A sleep-assistant choice or event as the app sent it. */
class AssistantNote(var userId: Long, var mode: String, var body: JsonObject, var at: Long)

class Store {
    var nextId = 1000L
    var lastTick = 0L
    val users = mutableListOf<User>()
    val tokens = mutableListOf<Token>()
    val favorites = mutableListOf<Favorite>()
    val histories = mutableListOf<History>()
    val playlists = mutableListOf<Playlist>()
    val mixes = mutableListOf<UserMix>()
    val reminders = mutableListOf<Reminder>()
    val reports = mutableListOf<SleepReport>()
    val breathing = mutableListOf<BreathingRecord>()
    val orders = mutableListOf<Order>()
    val choices = mutableListOf<AssistantNote>()
    val events = mutableListOf<AssistantNote>()

    fun newId() = nextId++

    /** The current time, but always later than the last tick, so cursors never see two equal times. */
    fun tick(): Long = maxOf(System.currentTimeMillis(), lastTick + 1).also { lastTick = it }

    fun save(dataDir: File?) {
        dataDir ?: return
        dataDir.mkdirs()
        File(dataDir, FILE).writeText(Gson().toJson(this))
    }

    companion object {
        private const val FILE = "state.json"

        fun load(dataDir: File?): Store {
            val file = dataDir?.let { File(it, FILE) }?.takeIf { it.isFile } ?: return Store()
            return Gson().fromJson(file.readText(), Store::class.java)
        }
    }
}
