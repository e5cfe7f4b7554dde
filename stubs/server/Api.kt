// Part of the replacement for the app's backend, for runs and tests: the answers to the app's calls
// (ApiService.kt, BreathingApiService.kt), computed from the catalogue and the per-user state, in
// the field names of core/network/dto.
package stubs

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

/** What the app shows for a favourite, history row or playlist item, looked up by target type and id. */
class Target(
    val title: String?,
    val cover: String?,
    val coverType: String?,
    val coverId: Long?,
    val coverVersion: Int?,
    val brief: String?,
    val durationSec: Int?,
    val contentType: Int?,
    val contentId: Long?,
    val accessType: Int?,
    val sounds: List<Slot> = emptyList(),
)

internal class Api(private val s: StubServer) {
    private val c get() = s.catalogue
    private val st get() = s.store

    fun routes() = listOf(
        Route("POST", "user/guestLogin", Access.NONE, ::guestLogin),
        Route("POST", "user/wechatLogin", Access.NONE, ::wechatLogin),
        Route("POST", "user/refreshToken", Access.NONE, ::refreshToken),
        Route("GET", "user/info", Access.USER) { ok(userDto(it.user)) },
        Route("POST", "user/logout", Access.USER, ::logout),
        Route("GET", "content/manifest", Access.OPTIONAL, ::manifest),
        Route("GET", "category/sync", Access.OPTIONAL) { sync(it, "category", "changedCategories", "deletedCategoryIds") },
        Route("GET", "sound/sync", Access.OPTIONAL) { sync(it, "sound", "changedSounds", "deletedIds") },
        Route("GET", "sound/category-ref/sync", Access.OPTIONAL, ::syncRefs),
        Route("GET", "sleepBackgroundSound/sync", Access.OPTIONAL) {
            sync(it, "sleep_background_sound", "changedItems", "deletedIds", "sleep_background_cover")
        },
        Route("GET", "combinationSound/sync", Access.OPTIONAL) {
            sync(it, "combination_sound", "changedItems", "deletedIds", "combination_cover")
        },
        Route("GET", "contentCollection/sync", Access.OPTIONAL) {
            sync(it, "content_collection", "changedItems", "deletedIds", "content_cover")
        },
        Route("GET", "iconfont/sync", Access.OPTIONAL, ::syncIconfont),
        Route("GET", "breathingPattern/sync", Access.OPTIONAL, ::syncBreathing),
        Route("GET", "contentCollection/page", Access.OPTIONAL, ::contentPage),
        Route("GET", "contentCollection/by-tag", Access.OPTIONAL, ::contentByTag),
        Route("GET", "contentCollection/detail/{contentType}/{id}", Access.OPTIONAL, ::contentDetail),
        Route("GET", "combinationSound/page", Access.OPTIONAL, ::combinationPage),
        Route("GET", "combinationSound/by-tag", Access.OPTIONAL, ::combinationByTag),
        Route("GET", "audio/page", Access.OPTIONAL, ::audioPage),
        Route("GET", "search/page", Access.OPTIONAL, ::search),
        Route("GET", "sound/play/{id}", Access.OPTIONAL, ::playSound),
        Route("GET", "audio/play/{id}", Access.OPTIONAL, ::playAudio),
        Route("GET", "combinationSound/play/{id}", Access.OPTIONAL, ::playCombination),
        Route("GET", "breathingPattern/play/{code}", Access.OPTIONAL, ::playBreathing),
        Route("POST", "image/sign/batch", Access.OPTIONAL, ::signImages),
        Route("GET", "home/sleep-assistant/default", Access.OPTIONAL, ::assistantDefault),
        Route("POST", "home/sleep-assistant/choice", Access.USER, ::assistantChoice),
        Route("POST", "home/sleep-assistant/event", Access.USER, ::assistantEvent),
        Route("GET", "home/topics", Access.OPTIONAL, ::topics),
        Route("GET", "favorite/status", Access.USER, ::favoriteStatus),
        Route("PUT", "favorite", Access.USER, ::setFavorite),
        Route("GET", "favorite/sync", Access.USER, ::favoriteSync),
        Route("GET", "playHistory/page", Access.USER, ::historyPage),
        Route("POST", "playHistory/report", Access.USER, ::historyReport),
        Route("POST", "playHistory/delete", Access.USER, ::historyDelete),
        Route("POST", "playHistory/clear", Access.USER, ::historyClear),
        Route("GET", "playlist/page", Access.USER, ::playlistPage),
        Route("GET", "playlist/detail", Access.USER, ::playlistDetail),
        Route("POST", "playlist/create", Access.USER, ::playlistCreate),
        Route("POST", "playlist/item/add", Access.USER, ::playlistAdd),
        Route("POST", "playlist/item/remove", Access.USER, ::playlistRemove),
        Route("POST", "playlist/delete", Access.USER, ::playlistDelete),
        Route("GET", "userCombinationSound/detail", Access.USER, ::mixDetail),
        Route("POST", "userCombinationSound/status", Access.USER, ::mixStatus),
        Route("POST", "userCombinationSound/saveAndFavorite", Access.USER, ::mixSave),
        Route("GET", "package/list", Access.OPTIONAL, ::packages),
        Route("POST", "pay/create", Access.USER, ::payCreate),
        Route("POST", "pay/continue", Access.USER, ::payContinue),
        Route("GET", "pay/status", Access.USER, ::payStatus),
        Route("GET", "pay/list", Access.USER, ::payList),
        Route("GET", "alarmReminder/list", Access.USER, ::reminderList),
        Route("PUT", "alarmReminder/save", Access.USER, ::reminderSave),
        Route("POST", "alarmReminder/disable", Access.USER, ::reminderDisable),
        Route("DELETE", "alarmReminder/{clientId}", Access.USER, ::reminderDelete),
        Route("POST", "sleep/report/sync", Access.USER, ::reportSync),
        Route("POST", "breathingPattern/complete", Access.USER, ::breathingComplete),
    )

    // ── envelopes and small helpers ──

    private fun ok(data: Any?) = Reply(200, mapOf("code" to 200, "msg" to "操作成功", "data" to data))
    private fun fail(code: Int, msg: String) = Reply(200, mapOf("code" to code, "msg" to msg))

    private fun <T> page(list: List<T>, call: Call): Map<String, Any?> {
        val size = (call.qInt("pageSize") ?: 20).coerceIn(1, 100)
        val num = (call.qInt("pageNum") ?: 1).coerceAtLeast(1)
        return mapOf(
            "total" to list.size,
            "pages" to (list.size + size - 1) / size,
            "pageNum" to num,
            "pageSize" to size,
            "records" to list.drop((num - 1) * size).take(size),
        )
    }

    private fun now() = System.currentTimeMillis()
    private fun fmt(ms: Long?) = ms?.takeIf { it > 0 }?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it)) }
    private fun image(type: String, id: Long?) = id?.let { s.url("files/image/$type/$it.png") }
    private val bySort = compareBy<JsonObject>({ it.int("sort") ?: Int.MAX_VALUE }, { it.long("id") ?: 0L })

    private fun withImage(item: JsonObject, type: String?): JsonObject = item.deepCopy().also {
        if (type != null && !it.has("image")) it.addProperty("image", image(type, it.long("id")))
    }

    private fun hasTag(item: JsonObject, tagId: Long?) =
        item.getAsJsonArray("tags")?.any { it.asJsonObject.long("id") == tagId } == true

    private fun vip(call: Call) = call.userOrNull?.isVip(now()) == true

    // ── users and tokens ──

    private fun userDto(u: User) = mapOf(
        "id" to u.id,
        "nickname" to u.nickname,
        "avatarUrl" to image("user_avatar", u.id),
        "status" to 1,
        "vipStatus" to if (u.isVip(now())) 1 else 0,
        "vipExpireTime" to fmt(u.vipExpireAt),
        "vipType" to u.vipType,
        "isVip" to u.isVip(now()),
        "createTime" to fmt(u.createdAt),
        "updateTime" to fmt(u.updatedAt),
    )

    private fun login(u: User): Reply {
        val (access, refresh) = s.issueTokens(u)
        return Reply(200, mapOf(
            "code" to 200,
            "msg" to "登录成功",
            "accessToken" to access.value,
            "refreshToken" to refresh.value,
            "expiresIn" to StubServer.ACCESS_TTL_S,
            "user" to userDto(u),
            "userType" to u.userType,
            "isVip" to u.isVip(now()),
            "vipExpireTime" to fmt(u.vipExpireAt),
            "vipType" to u.vipType,
        ))
    }

    private fun newUser(deviceId: String?, openId: String?, userType: String, name: String): User {
        val id = st.newId()
        return User(id, deviceId, openId, userType, name + id, createdAt = now(), updatedAt = now()).also { st.users += it }
    }

    private fun guestLogin(call: Call): Reply {
        val deviceId = call.body.str("deviceId")?.trim().orEmpty()
        if (deviceId.isEmpty()) return fail(400, "deviceId不能为空")
        val user = st.users.find { it.deviceId == deviceId && it.userType == "guest" }
            ?: newUser(deviceId, null, "guest", "游客")
        return login(user)
    }

    /** The WeChat sign-in stand-in's code stands for the WeChat user, so one code always gives one account. */
    private fun wechatLogin(call: Call): Reply {
        val code = call.body.str("code")?.trim().orEmpty()
        if (code.isEmpty()) return fail(400, "code不能为空")
        // WeChat's own login trades a code, which can be used once, for the user's openid. Here
        // the code itself is stored as the openId, and the same code can be sent again and again.
        val user = st.users.find { it.openId == code } ?: newUser(null, code, "app", "微信用户")
        return login(user)
    }

    private fun refreshToken(call: Call): Reply {
        val value = call.body.str("refreshToken").orEmpty()
        val token = st.tokens.find { it.value == value && it.kind == StubServer.REFRESH }
            ?: return fail(401, "refreshToken无效")
        st.tokens.remove(token)
        if (token.expiresAt <= now()) return fail(401, "refreshToken已过期")
        val user = st.users.find { it.id == token.userId } ?: return fail(401, "refreshToken无效")
        val (access, refresh) = s.issueTokens(user)
        return Reply(200, mapOf(
            "code" to 200,
            "msg" to "刷新成功",
            "accessToken" to access.value,
            "refreshToken" to refresh.value,
            "expiresIn" to StubServer.ACCESS_TTL_S,
            "userType" to user.userType,
        ))
    }

    private fun logout(call: Call): Reply {
        val refresh = call.body.str("refreshToken")
        st.tokens.removeAll { it.userId == call.user.id && (it.value == refresh || it.value == call.token) }
        return ok(null)
    }

    // ── sync: deltas since the client's version ──

    private fun clientVersion(call: Call, dataset: String): Int =
        call.qInt("clientVersion")?.takeIf { it <= c.version(dataset) } ?: 0

    private fun changed(dataset: String, since: Int) = c.items(dataset).filter { (it.int("version") ?: 0) > since }
    private fun gone(dataset: String, since: Int) = c.deleted(dataset).filter { (it.int("version") ?: 0) > since }

    private fun manifest(call: Call): Reply = ok(mapOf(
        "generatedAt" to now(),
        "datasets" to listOf(
            "category", "sound", "sound_category_ref", "sleep_background_sound", "combination_sound",
            "content_collection", "iconfont", "breathing_pattern",
        ).associateWith { mapOf("version" to c.version(it), "minDeltaVersion" to 0) },
    ))

    private fun sync(call: Call, dataset: String, changedKey: String, deletedKey: String, imageType: String? = null): Reply {
        val since = clientVersion(call, dataset)
        val version = c.version(dataset)
        return ok(mapOf(
            changedKey to changed(dataset, since).map { withImage(it, imageType) },
            deletedKey to gone(dataset, since).map { it.long("id") },
            "serverVersion" to version,
            "needSync" to (version > since),
        ))
    }

    private fun syncRefs(call: Call): Reply {
        val dataset = "sound_category_ref"
        val since = clientVersion(call, dataset)
        val version = c.version(dataset)
        return ok(mapOf(
            "changedRefs" to changed(dataset, since),
            "deletedRefs" to gone(dataset, since).map { mapOf("soundId" to it.int("soundId"), "categoryId" to it.int("categoryId")) },
            "serverVersion" to version,
            "needSync" to (version > since),
        ))
    }

    private fun syncIconfont(call: Call): Reply {
        val since = clientVersion(call, "iconfont")
        val version = c.version("iconfont")
        val fonts = changed("iconfont", since).map { font ->
            mapOf("id" to font.long("id"), "ttfUrl" to Media.font?.let { s.url("files/font/${font.long("id")}.ttf") })
        }
        return ok(mapOf("serverVersion" to version, "needSync" to (version > since), "iconfonts" to fonts))
    }

    /** Breathing patterns come whole: the full list when the client's version is behind, none otherwise. */
    private fun syncBreathing(call: Call): Reply {
        val version = c.version("breathing_pattern").toLong()
        val changed = call.qLong("clientVersion").let { it == null || it != version }
        return ok(mapOf(
            "version" to version,
            "changed" to changed,
            "patterns" to if (changed) c.items("breathing_pattern").map { withImage(it, "breathing_cover") } else emptyList(),
        ))
    }

    // ── content lists ──

    private fun contentPage(call: Call): Reply {
        val contentType = call.qInt("contentType")
        val categoryId = call.qInt("categoryId")
        val name = call.q("name")
        val enabled = call.qInt("isEnabled")
        val list = c.items("content_collection").filter {
            (contentType == null || it.int("contentType") == contentType) &&
                (categoryId == null || it.int("categoryId") == categoryId) &&
                (name == null || it.str("name").orEmpty().contains(name, ignoreCase = true)) &&
                (enabled == null || it.int("isEnabled") == enabled)
        }
        return ok(page(list.sortedWith(bySort).map { withImage(it, "content_cover") }, call))
    }

    private fun contentByTag(call: Call): Reply {
        val tagId = call.qLong("tagId") ?: return fail(400, "tagId不能为空")
        val contentType = call.qInt("contentType")
        val enabled = call.qInt("isEnabled")
        val list = c.items("content_collection").filter {
            hasTag(it, tagId) && (contentType == null || it.int("contentType") == contentType) &&
                (enabled == null || it.int("isEnabled") == enabled)
        }
        return ok(page(list.sortedWith(bySort).map { withImage(it, "content_cover") }, call))
    }

    /** Mentors are the ones who read the content's chapters; the default is the first by sort. */
    private fun contentDetail(call: Call): Reply {
        val contentType = call.p("contentType").toIntOrNull()
        val id = call.p("id").toLongOrNull()
        val content = c.content(id)?.takeIf { it.int("contentType") == contentType } ?: return fail(404, "内容不存在")
        val mentors = c.list("audios").filter { it.long("contentId") == id && it.int("isEnabled") == 1 }
            .mapNotNull { it.long("mentorId") }.distinct()
            .mapNotNull { c.mentor(it) }.sortedWith(bySort)
        val defaultId = mentors.firstOrNull()?.long("id")
        return ok(mapOf(
            "content" to withImage(content, "content_cover"),
            "mentors" to mentors.map { mentor ->
                withImage(mentor, null).also {
                    it.addProperty("avatar", image("mentor_avatar", mentor.long("id")))
                    it.addProperty("isDefault", if (mentor.long("id") == defaultId) 1 else 0)
                }
            },
            "defaultMentorId" to defaultId,
        ))
    }

    private fun combinationPage(call: Call): Reply {
        val categoryId = call.qInt("categoryId")
        val name = call.q("name")
        val enabled = call.qInt("isEnabled")
        val list = c.items("combination_sound").filter {
            (categoryId == null || it.int("categoryId") == categoryId) &&
                (name == null || it.str("name").orEmpty().contains(name, ignoreCase = true)) &&
                (enabled == null || it.int("isEnabled") == enabled)
        }
        return ok(page(list.sortedWith(bySort).map { withImage(it, "combination_cover") }, call))
    }

    private fun combinationByTag(call: Call): Reply {
        val tagId = call.qLong("tagId") ?: return fail(400, "tagId不能为空")
        val enabled = call.qInt("isEnabled")
        val list = c.items("combination_sound").filter { hasTag(it, tagId) && (enabled == null || it.int("isEnabled") == enabled) }
        return ok(page(list.sortedWith(bySort).map { withImage(it, "combination_cover") }, call))
    }

    /** Chapters carry no audio URL: playing one goes through audio/play and its grant. */
    private fun audioPage(call: Call): Reply {
        val contentType = call.qInt("contentType")
        val contentId = call.qLong("contentId")
        val mentorId = call.qLong("mentorId")
        val enabled = call.qInt("isEnabled")
        val list = c.list("audios").filter {
            (contentType == null || it.int("contentType") == contentType) &&
                (contentId == null || it.long("contentId") == contentId) &&
                (mentorId == null || it.long("mentorId") == mentorId) &&
                (enabled == null || it.int("isEnabled") == enabled)
        }.sortedWith(bySort).map { audio ->
            audio.deepCopy().also {
                it.remove("bgmSoundId")
                it.remove("bgmVolume")
                val mentor = c.mentor(audio.long("mentorId"))
                it.addProperty("mentorName", mentor?.str("name"))
                it.addProperty("mentorAvatar", image("mentor_avatar", mentor?.long("id")))
            }
        }
        return ok(page(list, call))
    }

    // ── search ──

    private fun search(call: Call): Reply {
        val keyword = call.q("keyword")?.trim() ?: return ok(page(emptyList<Any>(), call))
        val tab = call.q("tab") ?: "all"
        fun matches(item: JsonObject, name: String?) = name.orEmpty().contains(keyword, ignoreCase = true) ||
            item.getAsJsonArray("tags")?.any { it.asJsonObject.str("name").orEmpty().contains(keyword, ignoreCase = true) } == true
        val results = mutableListOf<Map<String, Any?>>()
        if (tab == "all" || tab == "sound") {
            c.items("sound").filter { matches(it, it.str("name")) }.sortedWith(bySort).forEach {
                results += mapOf(
                    "id" to it.long("id"), "sourceType" to "sound", "bizType" to "sound", "name" to it.str("name"),
                    "iconCode" to it.str("iconCode"), "color" to it.str("color"), "isEnabled" to it.int("isEnabled"),
                    "accessType" to it.int("accessType"), "version" to it.int("version"),
                )
            }
        }
        if (tab == "all" || tab == "combinationSound") {
            c.items("combination_sound").filter { matches(it, it.str("name")) }.sortedWith(bySort).forEach {
                results += mapOf(
                    "id" to it.long("id"), "sourceType" to "combinationSound", "bizType" to "combinationSound",
                    "name" to it.str("name"), "image" to image("combination_cover", it.long("id")),
                    "isEnabled" to it.int("isEnabled"), "accessType" to it.int("accessType"), "version" to it.int("version"),
                    "tags" to it.get("tags"),
                )
            }
        }
        for ((tabName, contentType) in listOf("meditation" to 1, "story" to 2)) {
            if (tab != "all" && tab != tabName) continue
            c.items("content_collection").filter { it.int("contentType") == contentType && matches(it, it.str("name")) }
                .sortedWith(bySort).forEach {
                    results += mapOf(
                        "id" to it.long("id"), "sourceType" to "contentCollection", "bizType" to tabName,
                        "name" to it.str("name"), "image" to image("content_cover", it.long("id")),
                        "contentType" to contentType, "contentId" to it.long("id"), "isEnabled" to it.int("isEnabled"),
                        "accessType" to it.int("accessType"), "version" to it.int("version"), "tags" to it.get("tags"),
                    )
                }
            c.list("audios").filter { it.int("contentType") == contentType && matches(it, it.str("title")) }
                .sortedWith(bySort).forEach {
                    val parent = c.content(it.long("contentId"))
                    results += mapOf(
                        "id" to it.long("id"), "sourceType" to "audio", "bizType" to tabName, "name" to it.str("title"),
                        "image" to image("content_cover", parent?.long("id")), "contentType" to contentType,
                        "contentId" to it.long("contentId"), "isEnabled" to it.int("isEnabled"),
                        "accessType" to it.int("isVipOnly"), "version" to parent?.int("version"),
                    )
                }
        }
        if (tab == "all" || tab == "breathing") {
            c.items("breathing_pattern").filter { matches(it, it.str("title")) }.sortedWith(bySort).forEach {
                results += mapOf(
                    "id" to it.long("id"), "sourceType" to "breathingPattern", "bizType" to "breathing",
                    "name" to it.str("title"), "image" to image("breathing_cover", it.long("id")),
                    "routeKey" to it.str("code"), "isEnabled" to 1, "accessType" to 0, "version" to it.int("version"),
                    "tags" to it.get("tags"),
                )
            }
        }
        return ok(page(results, call))
    }

    // ── play grants: a preview for a user who isn't VIP, the full audio otherwise ──

    private fun playInfo(call: Call, type: String, id: Long, version: Int?, durationSec: Int?, vipOnly: Boolean): MutableMap<String, Any?> {
        val preview = vipOnly && !vip(call)
        val trial = c.previewSeconds
        return mutableMapOf(
            "playType" to if (preview) "preview" else "full",
            "trialSeconds" to if (preview) trial else null,
            "playUrl" to audioUrl(type, id, preview),
            "expiresIn" to 3600,
            "resourceType" to type,
            "resourceId" to id,
            "version" to version,
            "durationSec" to if (preview) minOf(trial, durationSec ?: trial) else durationSec,
            "totalDurationSec" to durationSec,
            "cacheKey" to "${type}_${id}_v${version ?: 0}" + if (preview) "_preview" else "",
            "cachePolicy" to if (preview) "preview" else "full",
            "canCache" to true,
            "requiresVip" to vipOnly,
            "grantedBy" to if (preview) "preview" else if (vipOnly) "vip" else "free",
        )
    }

    private fun audioUrl(type: String, id: Long, preview: Boolean) =
        s.url("files/audio/$type/$id" + (if (preview) ".preview" else "") + ".wav")

    private fun playSound(call: Call): Reply {
        val sound = c.sound(call.p("id").toLongOrNull())?.takeIf { it.int("isEnabled") == 1 } ?: return fail(404, "声音不存在")
        return ok(playInfo(call, "sound", sound.long("id")!!, sound.int("version"), sound.int("durationSec"), sound.int("accessType") == 1))
    }

    private fun playAudio(call: Call): Reply {
        val audio = c.audio(call.p("id").toLongOrNull())?.takeIf { it.int("isEnabled") == 1 } ?: return fail(404, "音频不存在")
        val info = playInfo(call, "audio", audio.long("id")!!, audio.int("version"), audio.int("durationSec"), audio.int("isVipOnly") == 1)
        info["bgmSoundId"] = audio.int("bgmSoundId")
        info["bgmVolume"] = audio.int("bgmVolume")
        return ok(info)
    }

    private fun slots(item: JsonObject) = (1..3).mapNotNull { i ->
        item.long("sound${i}Id")?.takeIf { it > 0 }?.let { Slot(it, item.int("sound${i}Volume"), item.value("sound${i}Multiple")?.asFloat) }
    }

    /** A mix needs VIP when it is marked so or holds a VIP sound; then a user who isn't VIP hears every track as a preview. */
    private fun playCombination(call: Call): Reply {
        val comb = c.combination(call.p("id").toLongOrNull())?.takeIf { it.int("isEnabled") == 1 } ?: return fail(404, "组合不存在")
        val sounds = slots(comb).map { slot -> slot to (c.sound(slot.soundId) ?: return fail(404, "声音不存在")) }
        val requiresVip = comb.int("accessType") == 1 || sounds.any { it.second.int("accessType") == 1 }
        val preview = requiresVip && !vip(call)
        val grantedBy = if (preview) "preview" else if (requiresVip) "vip" else "free"
        val tracks = sounds.map { (slot, sound) ->
            val info = playInfo(call, "sound", slot.soundId, sound.int("version"), sound.int("durationSec"), requiresVip)
            mapOf(
                "soundId" to slot.soundId, "volume" to slot.volume, "multiple" to 1, "playUrl" to info["playUrl"],
                "playType" to info["playType"], "version" to info["version"], "durationSec" to info["durationSec"],
                "cacheKey" to info["cacheKey"], "cachePolicy" to info["cachePolicy"], "canCache" to true,
                "trialSeconds" to info["trialSeconds"], "requiresVip" to requiresVip, "grantedBy" to grantedBy,
            )
        }
        return ok(mapOf(
            "combinationId" to comb.long("id"),
            "name" to comb.str("name"),
            "image" to image("combination_cover", comb.long("id")),
            "imageCacheKey" to "combination_image_${comb.long("id")}_v${comb.int("version") ?: 0}",
            "accessType" to comb.int("accessType"),
            "version" to comb.int("version"),
            "expiresIn" to 3600,
            "playMode" to if (preview) "preview" else "full",
            "requiresVip" to requiresVip,
            "canPlayFull" to !preview,
            "trialSeconds" to if (preview) c.previewSeconds else null,
            "grantedBy" to grantedBy,
            "tracks" to tracks,
        ))
    }

    private fun playBreathing(call: Call): Reply {
        c.breathing(call.p("code")) ?: return fail(404, "呼吸方式不存在")
        val soundId = c.obj("breathingBackground").long(call.q("style") ?: "regular") ?: return fail(400, "未知的引导风格")
        val sound = c.sound(soundId) ?: return fail(404, "声音不存在")
        val preview = sound.int("accessType") == 1 && !vip(call)
        return ok(mapOf("playUrl" to audioUrl("sound", soundId, preview), "expiresIn" to 3600))
    }

    // ── images ──

    private fun signImages(call: Call): Reply {
        val items = call.body.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        return ok(items.map { item ->
            val type = item.str("resourceType").orEmpty()
            val id = item.long("resourceId") ?: 0L
            val version = item.int("version")
            if (!c.hasImage(type, id)) {
                mapOf("resourceType" to type, "resourceId" to id, "version" to version, "available" to false, "message" to "图片不存在")
            } else {
                mapOf(
                    "resourceType" to type, "resourceId" to id, "version" to version,
                    "downloadUrl" to image(type, id) + "?v=${version ?: 0}",
                    "cacheKey" to "${type}_${id}_v${version ?: 0}", "expiresIn" to 3600, "ext" to ".png",
                    "contentType" to "image/png", "canCache" to true, "available" to true,
                )
            }
        })
    }

    /** Serves files/image/{type}/{id}.png, files/audio/{type}/{id}[.preview].wav and files/font/{id}.ttf. */
    fun file(path: List<String>): Reply {
        val id = path.lastOrNull()?.substringBefore(".")?.toLongOrNull() ?: return s.notFound()
        return when {
            path.size == 3 && path[0] == "image" -> {
                val known = if (path[1] == "user_avatar") st.users.any { it.id == id } else c.hasImage(path[1], id)
                // Any known id gets a PNG made by Media.png from the hash of the type name joined
                // to the id. For example, "content_cover" and 7 give the hash of "content_cover7".
                // The picture therefore stays the same across versions, and the ?v= query that
                // signImages adds is never read.
                if (known) Reply(200, Media.png((path[1] + id).hashCode()), "image/png") else s.notFound()
            }
            path.size == 3 && path[0] == "audio" -> {
                val item = if (path[1] == "sound") c.sound(id) else if (path[1] == "audio") c.audio(id) else null
                // A preview clip lasts as long as its grant's durationSec says: the trial, cut to the track's length.
                val seconds = if (path[2].contains(".preview.")) minOf(c.previewSeconds, item?.int("durationSec") ?: c.previewSeconds) else 6
                if (item != null) Reply(200, Media.wav(if (path[1] == "sound") id else id + 10_000, seconds), "audio/wav") else s.notFound()
            }
            path.size == 2 && path[0] == "font" && c.items("iconfont").any { it.long("id") == id } ->
                Media.font?.let { Reply(200, it, "font/ttf") } ?: s.notFound()
            else -> s.notFound()
        }
    }

    // ── targets: what favourites, history and playlists point at ──

    private fun target(type: Int?, id: Long?, userId: Long): Target? = when (type) {
        1 -> c.combination(id)?.let { comb ->
            val slots = slots(comb)
            Target(
                comb.str("name"), image("combination_cover", id), "combination_cover", id, comb.int("version"),
                soundNames(slots), null, null, null, comb.int("accessType"), slots,
            )
        }
        2, 3 -> c.content(id)?.takeIf { it.int("contentType") == type - 1 }?.let { content ->
            val chapters = c.list("audios").filter { it.long("contentId") == id }
            val mentor = chapters.firstOrNull()?.long("mentorId")
            Target(
                content.str("name"), image("content_cover", id), "content_cover", id, content.int("version"),
                content.str("cardBrief"), chapters.filter { it.long("mentorId") == mentor }.sumOf { it.int("durationSec") ?: 0 },
                content.int("contentType"), id, content.int("accessType"),
            )
        }
        4 -> c.audio(id)?.let { audio ->
            val parent = c.content(audio.long("contentId"))
            Target(
                audio.str("title"), image("content_cover", parent?.long("id")), "content_cover", parent?.long("id"),
                parent?.int("version"), parent?.str("name"), audio.int("durationSec"), audio.int("contentType"),
                audio.long("contentId"), audio.int("isVipOnly"),
            )
        }
        5 -> st.mixes.find { it.id == id && it.userId == userId }?.let { mix ->
            Target(mix.name, null, null, null, null, soundNames(mix.sounds), null, null, null, 0, mix.sounds)
        }
        else -> null
    }

    private fun soundNames(slots: List<Slot>) = slots.mapNotNull { c.sound(it.soundId)?.str("name") }.joinToString("·")

    /** The sound slot fields (icons, names, colours) that mixes show with. */
    private fun soundFields(slots: List<Slot>, withIds: Boolean = false): Map<String, Any?> {
        val fields = mutableMapOf<String, Any?>()
        slots.take(3).forEachIndexed { i, slot ->
            val sound = c.sound(slot.soundId)
            fields["iconCode${i + 1}"] = sound?.str("iconCode")
            fields["soundName${i + 1}"] = sound?.str("name")
            if (withIds) {
                fields["sound${i + 1}Id"] = slot.soundId
                fields["sound${i + 1}Volume"] = slot.volume
            }
        }
        fields["backgroundColor"] = slots.firstOrNull()?.let { c.sound(it.soundId)?.str("color") }
        return fields
    }

    // ── home ──

    private fun inPeriod(from: Int, to: Int, minute: Int) = if (from <= to) minute in from until to else minute >= from || minute < to

    private fun topics(call: Call): Reply {
        val minute = call.qInt("localMinute")
        val periods = c.obj("timePeriods")
        val topics = c.list("topics").filter { topic ->
            val range = topic.str("timePeriodCode")?.let { periods.getAsJsonArray(it) }
            minute == null || range == null || inPeriod(range[0].asInt, range[1].asInt, minute)
        }.sortedWith(compareByDescending<JsonObject> { it.int("priority") ?: 0 }.then(bySort))
        return ok(topics.take((call.qInt("limit") ?: 8).coerceAtLeast(0)).map { topic ->
            val items = topic.getAsJsonArray("items").map { it.asJsonObject }.mapNotNull { item ->
                val itemType = item.int("itemType")
                val id = item.long("id")
                val targetType = when (itemType) { 1 -> 1; 2 -> c.content(id)?.int("contentType")?.plus(1); 3 -> 4; else -> null }
                val t = target(targetType, id, 0L) ?: return@mapNotNull null
                mapOf(
                    "topicId" to topic.long("id"), "topicItemId" to item.long("topicItemId"), "id" to id,
                    "itemType" to itemType,
                    "sourceType" to when (itemType) { 1 -> "combinationSound"; 2 -> "contentCollection"; else -> "audio" },
                    "bizType" to when (itemType) { 1 -> "combinationSound"; 2 -> if (t.contentType == 2) "story" else "meditation"; else -> "audio" },
                    "name" to t.title, "image" to t.cover, "contentType" to t.contentType, "contentId" to t.contentId,
                    "accessType" to t.accessType, "sort" to item.int("sort"),
                )
            }
            mapOf(
                "id" to topic.long("id"), "topicId" to topic.long("id"), "name" to topic.str("name"),
                "subtitle" to topic.str("subtitle"), "sort" to topic.int("sort"), "priority" to topic.int("priority"),
                "timePeriodCode" to topic.str("timePeriodCode"), "items" to items,
            )
        })
    }

    /**
     * The user's own choice for the mode while it is fresh (30 minutes), else the catalogue's pick
     * for the mode and the local time of day.
     */
    private fun assistantDefault(call: Call): Reply {
        val mode = call.q("mode") ?: return fail(400, "mode不能为空")
        val userId = call.userOrNull?.id
        val choice = st.choices.lastOrNull {
            it.userId == userId && it.mode == mode.lowercase() && now() - it.at < MANUAL_KEEP_MIN * 60_000L
        }
        val rules = c.list("assistant").filter { it.str("mode").equals(mode, ignoreCase = true) }
        val minute = call.qInt("localMinute")
        val rule = rules.firstOrNull { minute != null && inPeriod(it.int("fromMinute") ?: 0, it.int("toMinute") ?: 0, minute) }
            ?: rules.firstOrNull()
        val type = choice?.body?.int("recommendTargetType") ?: rule?.int("targetType")
        val id = choice?.body?.long("recommendContentId") ?: rule?.long("targetId")
        val t = target(type, id, userId ?: 0L) ?: return fail(404, "暂无推荐内容")
        val reason = if (choice != null) "延续你刚才的选择" else rule?.str("reasonText")
        return ok(mapOf(
            "recommendId" to if (choice != null) null else rules.indexOf(rule) + 1L,
            "bizScene" to "HOME_SLEEP_ASSISTANT",
            "mode" to mode,
            "sceneCode" to (choice?.body?.str("sceneCode") ?: rule?.str("sceneCode")),
            "source" to if (choice != null) "manual" else "auto",
            "strategy" to if (choice != null) "KEEP_CHOICE" else "TIME_OF_DAY",
            "recommendTargetType" to type,
            "recommendContentId" to id,
            "contentType" to t.contentType,
            "title" to t.title,
            "subtitle" to reason,
            "cover" to t.cover,
            "coverResourceType" to t.coverType,
            "coverResourceId" to t.coverId,
            "coverVersion" to t.coverVersion,
            "reasonText" to reason,
            "expiresInSeconds" to 21_600,
            "manualKeepMinutes" to MANUAL_KEEP_MIN,
            "softKeepSeconds" to 21_600,
        ))
    }

    private fun assistantChoice(call: Call): Reply {
        val mode = call.body.str("mode")?.lowercase() ?: return fail(400, "mode不能为空")
        val type = call.body.int("recommendTargetType")
        if (type != null && target(type, call.body.long("recommendContentId"), call.user.id) == null) return fail(404, "推荐内容不存在")
        st.choices += AssistantNote(call.user.id, mode, call.body, now())
        return ok(null)
    }

    private fun assistantEvent(call: Call): Reply {
        val mode = call.body.str("mode")?.lowercase() ?: return fail(400, "mode不能为空")
        if (call.body.str("eventType").isNullOrBlank()) return fail(400, "eventType不能为空")
        st.events += AssistantNote(call.user.id, mode, call.body, now())
        return ok(null)
    }

    // ── favourites ──

    private fun favoriteOf(userId: Long, targetType: Int?, targetId: Long?) =
        st.favorites.find { it.userId == userId && it.targetType == targetType && it.targetId == targetId }

    private fun statusDto(userId: Long, targetType: Int, targetId: Long) = mapOf(
        "userId" to userId, "targetType" to targetType, "targetId" to targetId,
        "favorited" to (favoriteOf(userId, targetType, targetId)?.favorited == true),
    )

    private fun favoriteStatus(call: Call): Reply {
        val targetType = call.qInt("targetType") ?: return fail(400, "targetType不能为空")
        val targetId = call.qLong("targetId") ?: return fail(400, "targetId不能为空")
        return ok(statusDto(call.user.id, targetType, targetId))
    }

    /** favorited null toggles the current state. */
    private fun setFavorite(call: Call): Reply {
        val targetType = call.body.int("targetType") ?: return fail(400, "targetType不能为空")
        val targetId = call.body.long("targetId") ?: return fail(400, "targetId不能为空")
        val user = call.user
        val t = target(targetType, targetId, user.id) ?: return fail(404, "收藏对象不存在")
        markFavorite(user.id, targetType, targetId, call.body.int("contentType") ?: t.contentType, call.body.bool("favorited"))
        return ok(statusDto(user.id, targetType, targetId))
    }

    private fun markFavorite(userId: Long, targetType: Int, targetId: Long, contentType: Int?, favorited: Boolean?) {
        val row = favoriteOf(userId, targetType, targetId)
            ?: Favorite(st.newId(), userId, targetType, targetId, contentType, false, now(), 0L).also { st.favorites += it }
        val next = favorited ?: !row.favorited
        if (next && !row.favorited) row.createdAt = now()
        row.favorited = next
        row.contentType = contentType ?: row.contentType
        row.updatedAt = st.tick()
    }

    /** Rows changed after the (time, id) cursor, oldest first; a removal comes as favorited false. */
    private fun favoriteSync(call: Call): Reply {
        val cursorTime = call.qLong("cursorTime") ?: 0L
        val cursorId = call.qLong("cursorId") ?: 0L
        val limit = (call.qInt("limit") ?: 200).coerceIn(1, 500)
        val targetType = call.qInt("targetType")
        val user = call.user
        val after = st.favorites
            .filter { it.userId == user.id && (targetType == null || it.targetType == targetType) }
            .filter { it.updatedAt > cursorTime || (it.updatedAt == cursorTime && it.id > cursorId) }
            .sortedWith(compareBy({ it.updatedAt }, { it.id }))
        val rows = after.take(limit)
        return ok(mapOf(
            "records" to rows.map { favoriteItem(it) },
            "nextCursorTime" to (rows.lastOrNull()?.updatedAt ?: cursorTime),
            "nextCursorId" to (rows.lastOrNull()?.id ?: cursorId),
            "hasMore" to (after.size > limit),
        ))
    }

    private fun favoriteItem(f: Favorite): Map<String, Any?> {
        val t = target(f.targetType, f.targetId, f.userId)
        return mapOf(
            "favoriteId" to f.id, "userId" to f.userId, "targetType" to f.targetType, "targetId" to f.targetId,
            "contentType" to (f.contentType ?: t?.contentType), "title" to t?.title, "cover" to t?.cover,
            "brief" to t?.brief, "durationSec" to t?.durationSec, "favoriteTime" to fmt(f.createdAt),
            "favorited" to f.favorited, "updateTimeMillis" to f.updatedAt,
        ) + soundFields(t?.sounds.orEmpty())
    }

    // ── play history ──

    private fun historyReport(call: Call): Reply {
        val b = call.body
        val user = call.user
        val targetType = b.int("targetType") ?: return fail(400, "targetType不能为空")
        val slots = slots(b)
        if (slots.any { c.sound(it.soundId) == null }) return fail(404, "声音不存在")
        val mixKey = b.str("mixKey")?.takeIf { it.isNotBlank() } ?: slots.takeIf { it.isNotEmpty() }?.let(::mixKeyOf)
        val targetId = b.long("targetId")
        val t = if (targetType == TEMP_MIX) null else target(targetType, targetId, user.id) ?: return fail(404, "播放内容不存在")
        if (targetType == TEMP_MIX && mixKey == null) return fail(400, "mixKey不能为空")
        val row = st.histories.find {
            it.userId == user.id && it.targetType == targetType &&
                if (targetType == TEMP_MIX) it.mixKey == mixKey else it.targetId == targetId
        } ?: History(st.newId(), user.id, targetType, targetId, null, mixKey, null, null, null, null, null, 0, 0L, emptyList())
            .also { st.histories += it }
        val sounds = slots.ifEmpty { t?.sounds.orEmpty() }.ifEmpty { row.sounds }
        row.contentType = b.int("contentType") ?: t?.contentType ?: row.contentType
        row.title = b.str("title") ?: t?.title ?: soundNames(sounds)
        row.cover = b.str("cover") ?: t?.cover ?: row.cover
        row.brief = b.str("brief") ?: t?.brief ?: row.brief
        row.durationSec = b.int("durationSec") ?: t?.durationSec ?: row.durationSec
        row.lastProgressSec = b.int("lastProgressSec") ?: row.lastProgressSec
        row.mixKey = mixKey ?: row.mixKey
        row.sounds = sounds
        row.playCount += 1
        row.lastPlayAt = st.tick()
        return ok(historyItem(row))
    }

    private fun historyItem(h: History): Map<String, Any?> = mapOf(
        "historyId" to h.id, "userId" to h.userId, "targetType" to h.targetType, "targetId" to h.targetId,
        "contentType" to h.contentType, "title" to h.title, "cover" to h.cover, "brief" to h.brief,
        "durationSec" to h.durationSec, "lastProgressSec" to h.lastProgressSec, "playCount" to h.playCount,
        "lastPlayTime" to fmt(h.lastPlayAt), "lastPlayTimeMs" to h.lastPlayAt, "mixKey" to h.mixKey,
    ) + soundFields(h.sounds, withIds = true)

    private fun historyPage(call: Call): Reply {
        val targetType = call.qInt("targetType")
        val rows = st.histories.filter { it.userId == call.user.id && (targetType == null || it.targetType == targetType) }
            .sortedByDescending { it.lastPlayAt }
        return ok(page(rows.map(::historyItem), call))
    }

    private fun historyDelete(call: Call): Reply {
        val historyId = call.body.long("historyId")
        val removed = st.histories.removeAll { it.userId == call.user.id && it.id == historyId }
        return if (removed) ok(null) else fail(404, "记录不存在")
    }

    private fun historyClear(call: Call): Reply {
        val targetType = call.qInt("targetType")
        st.histories.removeAll { it.userId == call.user.id && (targetType == null || it.targetType == targetType) }
        return ok(null)
    }

    // ── playlists (item types: 1 official mix, 2 user mix, 3 audio) ──

    private fun itemTarget(itemType: Int?, itemId: Long?, userId: Long) =
        target(when (itemType) { 1 -> 1; 2 -> 5; 3 -> 4; else -> null }, itemId, userId)

    private fun playlistDto(p: Playlist, withItems: Boolean): Map<String, Any?> {
        val first = p.items.minByOrNull { it.sort }?.let { itemTarget(it.itemType, it.itemId, p.userId) }
        return mapOf(
            "id" to p.id, "userId" to p.userId, "name" to p.name, "cover" to (p.cover ?: first?.cover),
            "coverResourceType" to first?.coverType.takeIf { p.cover == null },
            "coverResourceId" to first?.coverId.takeIf { p.cover == null },
            "coverVersion" to first?.coverVersion.takeIf { p.cover == null },
            "sort" to p.sort, "itemCount" to p.items.size, "createTime" to fmt(p.createdAt), "updateTime" to fmt(p.updatedAt),
            "items" to if (withItems) p.items.sortedBy { it.sort }.map { playlistItem(p, it) } else null,
        )
    }

    private fun playlistItem(p: Playlist, e: PlaylistEntry): Map<String, Any?> {
        val t = itemTarget(e.itemType, e.itemId, p.userId)
        return mapOf(
            "id" to e.id, "playlistId" to p.id, "itemType" to e.itemType, "itemId" to e.itemId,
            "contentId" to t?.contentId, "contentType" to t?.contentType, "title" to t?.title, "cover" to t?.cover,
            "coverResourceType" to t?.coverType, "coverResourceId" to t?.coverId, "coverVersion" to t?.coverVersion,
            "brief" to t?.brief, "durationSec" to t?.durationSec, "sort" to e.sort,
        ) + soundFields(t?.sounds.orEmpty())
    }

    private fun ownPlaylist(call: Call, id: Long?) = st.playlists.find { it.id == id && it.userId == call.user.id }

    private fun playlistPage(call: Call): Reply {
        val rows = st.playlists.filter { it.userId == call.user.id }
            .sortedWith(compareBy<Playlist> { it.sort ?: Int.MAX_VALUE }.thenByDescending { it.updatedAt })
        return ok(page(rows.map { playlistDto(it, withItems = false) }, call))
    }

    private fun playlistDetail(call: Call): Reply {
        val playlist = ownPlaylist(call, call.qLong("playlistId")) ?: return fail(404, "歌单不存在")
        return ok(playlistDto(playlist, withItems = true))
    }

    private fun playlistCreate(call: Call): Reply {
        val name = call.body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) return fail(400, "歌单名称不能为空")
        val itemType = call.body.int("itemType")
        val itemId = call.body.long("itemId")
        if (itemType != null && itemTarget(itemType, itemId, call.user.id) == null) return fail(404, "内容不存在")
        val playlist = Playlist(st.newId(), call.user.id, name, call.body.str("cover"), call.body.int("sort"), now(), now(), mutableListOf())
        if (itemType != null && itemId != null) playlist.items += PlaylistEntry(st.newId(), itemType, itemId, 1)
        st.playlists += playlist
        return ok(playlistDto(playlist, withItems = true))
    }

    private fun playlistAdd(call: Call): Reply {
        val playlist = ownPlaylist(call, call.body.long("playlistId")) ?: return fail(404, "歌单不存在")
        val itemType = call.body.int("itemType")
        val itemId = call.body.long("itemId")
        if (itemType == null || itemId == null || itemTarget(itemType, itemId, call.user.id) == null) return fail(404, "内容不存在")
        if (playlist.items.none { it.itemType == itemType && it.itemId == itemId }) {
            playlist.items += PlaylistEntry(st.newId(), itemType, itemId, (playlist.items.maxOfOrNull { it.sort } ?: 0) + 1)
            playlist.updatedAt = now()
        }
        return ok(playlistDto(playlist, withItems = true))
    }

    private fun playlistRemove(call: Call): Reply {
        val playlist = ownPlaylist(call, call.body.long("playlistId")) ?: return fail(404, "歌单不存在")
        val itemType = call.body.int("itemType")
        val itemId = call.body.long("itemId")
        if (!playlist.items.removeAll { it.itemType == itemType && it.itemId == itemId }) return fail(404, "内容不在歌单中")
        playlist.updatedAt = now()
        return ok(playlistDto(playlist, withItems = true))
    }

    private fun playlistDelete(call: Call): Reply {
        val playlist = ownPlaylist(call, call.qLong("playlistId")) ?: return fail(404, "歌单不存在")
        st.playlists.remove(playlist)
        return ok(null)
    }

    // ── user mixes: one per user and mix key (sounds and volumes), saved and favourited together ──

    private fun mixKeyOf(slots: List<Slot>) = slots.sortedBy { it.soundId }.joinToString("|") { "${it.soundId}:${it.volume ?: 100}" }

    private fun mixDto(m: UserMix): Map<String, Any?> {
        val fields = mutableMapOf<String, Any?>(
            "id" to m.id, "userId" to m.userId, "name" to m.name, "mixKey" to m.mixKey,
            "favorited" to (favoriteOf(m.userId, USER_MIX, m.id)?.favorited == true),
        )
        m.sounds.take(3).forEachIndexed { i, slot ->
            fields["sound${i + 1}Id"] = slot.soundId
            fields["sound${i + 1}Volume"] = slot.volume
            fields["sound${i + 1}Multiple"] = slot.multiple
            fields["color${i + 1}"] = c.sound(slot.soundId)?.str("color")
        }
        return fields + soundFields(m.sounds)
    }

    private fun mixSlots(call: Call): List<Slot>? = slots(call.body).takeIf { list -> list.isNotEmpty() && list.all { c.sound(it.soundId) != null } }

    private fun mixDetail(call: Call): Reply {
        val mix = st.mixes.find { it.id == call.qLong("id") && it.userId == call.user.id } ?: return fail(404, "组合不存在")
        return ok(mixDto(mix))
    }

    private fun mixStatus(call: Call): Reply {
        val slots = mixSlots(call) ?: return fail(400, "组合声音无效")
        val key = mixKeyOf(slots)
        val mix = st.mixes.find { it.userId == call.user.id && it.mixKey == key }
        return ok(mapOf(
            "favorited" to (mix != null && favoriteOf(mix.userId, USER_MIX, mix.id)?.favorited == true),
            "combinationId" to mix?.id, "name" to mix?.name, "mixKey" to key,
        ))
    }

    private fun mixSave(call: Call): Reply {
        val name = call.body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) return fail(400, "组合名称不能为空")
        val slots = mixSlots(call) ?: return fail(400, "组合声音无效")
        val key = mixKeyOf(slots)
        val mix = st.mixes.find { it.userId == call.user.id && it.mixKey == key }?.also { it.name = name; it.sounds = slots }
            ?: UserMix(st.newId(), call.user.id, name, key, slots, now()).also { st.mixes += it }
        markFavorite(call.user.id, USER_MIX, mix.id, null, true)
        return ok(mixDto(mix))
    }

    // ── membership: plans and orders; payment is a billing service whose stand-in answers unpaid ──

    private fun packageDto(plan: JsonObject, user: User?): Map<String, Any?> {
        val amount = BigDecimal(plan.str("amount"))
        val original = plan.str("originalAmount")?.let(::BigDecimal)
        val days = plan.int("durationDays") ?: 0
        val active = user?.isVip(now()) == true
        val from = if (active) user!!.vipExpireAt else now()
        return mapOf(
            "packageCode" to plan.str("packageCode"), "packageName" to plan.str("packageName"),
            "originalAmount" to original?.toPlainString(), "amount" to amount.toPlainString(), "durationDays" to days,
            "avgDailyAmount" to amount.divide(BigDecimal(days.coerceAtLeast(1)), 2, RoundingMode.HALF_UP).toPlainString(),
            "discountAmount" to original?.subtract(amount)?.toPlainString(),
            "vipActive" to active, "currentExpireTime" to fmt(user?.vipExpireAt?.takeIf { active }),
            "expectedExpireTime" to fmt(from + days * StubServer.DAY_MS), "purchaseAllowed" to true,
            "purchaseMode" to if (active) "RENEW" else "OPEN", "sort" to plan.int("sort"), "remark" to plan.str("remark"),
        )
    }

    private fun packages(call: Call): Reply = ok(c.list("plans").sortedWith(bySort).map { packageDto(it, call.userOrNull) })

    /** An unpaid order closes once its pay window has passed. */
    private fun order(call: Call, orderNo: String?): Order? =
        st.orders.find { it.orderNo == orderNo && it.userId == call.user.id }?.also {
            if (it.payStatus == WAIT_PAY && it.expireAt <= now()) it.payStatus = "CLOSED"
        }

    private fun orderVo(o: Order, user: User): Map<String, Any?> {
        val plan = c.plan(o.packageCode)?.let { packageDto(it, user) }
        val bizContent = "{\"out_trade_no\":\"${o.orderNo}\",\"total_amount\":\"${o.amount}\",\"subject\":\"${o.subject}\"}"
        // The order string has a fixed app_id and no sign, sign_type, timestamp or version, all of
        // which Alipay's app payment request requires, so Alipay itself would refuse it. Only the
        // PayTask stub takes it, and that stub ignores the order string and always answers a
        // cancelled payment.
        return mapOf(
            "orderNo" to o.orderNo, "payChannel" to o.payChannel,
            "orderStr" to "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(bizContent, "UTF-8"),
            "subject" to o.subject, "originalAmount" to o.originalAmount, "amount" to o.amount, "durationDays" to o.durationDays,
            "currentExpireTime" to plan?.get("currentExpireTime"), "expectedExpireTime" to plan?.get("expectedExpireTime"),
            "purchaseMode" to plan?.get("purchaseMode"), "payStatus" to o.payStatus, "expireTime" to o.expireAt,
        )
    }

    private fun payCreate(call: Call): Reply {
        val channel = call.body.str("payChannel")?.trim()?.uppercase().orEmpty()
        if (channel.isEmpty()) return fail(400, "payChannel不能为空")
        val plan = c.plan(call.body.str("productCode")) ?: return fail(404, "套餐不存在")
        val created = now()
        val order = Order(
            "RM" + SimpleDateFormat("yyyyMMddHHmmss").format(Date(created)) + st.newId(), call.user.id,
            plan.str("packageCode")!!, plan.str("packageName")!!, plan.str("originalAmount"), plan.str("amount")!!,
            plan.int("durationDays") ?: 0, channel, WAIT_PAY, created, created + ORDER_MINUTES * 60_000L,
        )
        st.orders += order
        return ok(orderVo(order, call.user))
    }

    private fun payContinue(call: Call): Reply {
        val order = order(call, call.body.str("orderNo")) ?: return fail(404, "订单不存在")
        if (order.payStatus != WAIT_PAY) return fail(400, "订单已关闭，请重新下单")
        call.body.str("payChannel")?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }?.let { order.payChannel = it }
        return ok(orderVo(order, call.user))
    }

    /**
     * No route here sets an order's payStatus to SUCCESS or extends a user's vipExpireAt. So paid
     * and fulfilled are always false, and vipActive never changes through payment. An order only
     * moves from WAIT_PAY to CLOSED, when order() finds its 15-minute window has passed. A
     * completed Alipay payment would instead be reported as paid.
     */
    private fun payStatus(call: Call): Reply {
        val order = order(call, call.q("orderNo")) ?: return fail(404, "订单不存在")
        val user = call.user
        return ok(mapOf(
            "orderNo" to order.orderNo, "payStatus" to order.payStatus, "paid" to (order.payStatus == "SUCCESS"),
            "fulfilled" to false, "payChannel" to order.payChannel, "expireTime" to order.expireAt,
            "canContinuePay" to (order.payStatus == WAIT_PAY), "vipActive" to user.isVip(now()),
            "vipType" to user.vipType, "vipExpireTime" to fmt(user.vipExpireAt),
        ))
    }

    /** Answers TableDataDto itself, not the usual envelope. */
    private fun payList(call: Call): Reply {
        val status = call.q("payStatus")?.uppercase()
        val channel = call.q("payChannel")?.uppercase()
        val rows = st.orders.filter { it.userId == call.user.id }.mapNotNull { order(call, it.orderNo) }
            .filter { (status == null || it.payStatus == status) && (channel == null || it.payChannel == channel) }
            .sortedByDescending { it.createdAt }
            .map {
                mapOf(
                    "orderNo" to it.orderNo, "subject" to it.subject, "originalAmount" to it.originalAmount?.let(::BigDecimal),
                    "amount" to BigDecimal(it.amount), "payChannel" to it.payChannel, "payStatus" to it.payStatus,
                    "packageCode" to it.packageCode, "expireTime" to fmt(it.expireAt), "canContinuePay" to (it.payStatus == WAIT_PAY),
                    "createTime" to fmt(it.createdAt),
                )
            }
        val page = page(rows, call)
        return Reply(200, mapOf("code" to 200, "msg" to "查询成功", "total" to rows.size, "rows" to page["records"]))
    }

    // ── alarm reminders, keyed by the app's clientId ──

    private fun reminderDto(r: Reminder) = mapOf(
        "id" to r.id, "clientId" to r.clientId, "type" to r.type, "title" to c.obj("reminderTitles").str(r.type),
        "enabled" to r.enabled, "hour" to r.hour, "minute" to r.minute, "repeatDays" to r.repeatDays,
        "timeText" to "%02d:%02d".format(r.hour, r.minute),
    )

    private fun reminderList(call: Call): Reply =
        ok(st.reminders.filter { it.userId == call.user.id }.sortedWith(compareBy({ it.hour }, { it.minute })).map(::reminderDto))

    private fun reminderSave(call: Call): Reply {
        val b = call.body
        val clientId = b.str("clientId")?.trim().orEmpty()
        val type = b.str("type").orEmpty()
        val hour = b.int("hour") ?: -1
        val minute = b.int("minute") ?: -1
        val repeatDays = b.int("repeatDays") ?: 127
        if (clientId.isEmpty()) return fail(400, "clientId不能为空")
        if (!c.obj("reminderTitles").has(type)) return fail(400, "未知的提醒类型")
        if (hour !in 0..23 || minute !in 0..59 || repeatDays !in 1..127) return fail(400, "提醒时间无效")
        val row = st.reminders.find { it.userId == call.user.id && it.clientId == clientId }
            ?: Reminder(st.newId(), call.user.id, clientId, type, false, 0, 0, 127, 0L).also { st.reminders += it }
        row.type = type
        row.enabled = b.bool("enabled") ?: false
        row.hour = hour
        row.minute = minute
        row.repeatDays = repeatDays
        row.updatedAt = now()
        return ok(reminderDto(row))
    }

    private fun reminderDisable(call: Call): Reply {
        val row = st.reminders.find {
            it.userId == call.user.id && it.clientId == call.body.str("clientId") && it.type == call.body.str("type")
        } ?: return ok(null)
        row.enabled = false
        row.updatedAt = now()
        return ok(reminderDto(row))
    }

    private fun reminderDelete(call: Call): Reply {
        st.reminders.removeAll { it.userId == call.user.id && it.clientId == call.p("clientId") }
        return ok(null)
    }

    // ── sleep reports and breathing sessions ──

    /** Stores the report once per client report id (a re-upload replaces it) and answers its server id. */
    private fun reportSync(call: Call): Reply {
        val clientReportId = call.body.long("clientReportId") ?: return fail(400, "clientReportId不能为空")
        val row = st.reports.find { it.userId == call.user.id && it.clientReportId == clientReportId }
            ?: SleepReport(st.newId(), call.user.id, clientReportId, call.body, now()).also { st.reports += it }
        row.body = call.body
        row.receivedAt = now()
        return ok(mapOf(
            "id" to row.id, "clientReportId" to clientReportId,
            "reportLevel" to call.body.str("reportLevel"), "qualityGrade" to call.body.str("qualityGrade"),
        ))
    }

    private fun breathingComplete(call: Call): Reply {
        val b = call.body
        val code = b.str("patternCode")
        c.breathing(code) ?: return fail(404, "呼吸方式不存在")
        val duration = b.int("durationSeconds") ?: return fail(400, "durationSeconds不能为空")
        st.breathing += BreathingRecord(st.newId(), call.user.id, code!!, duration, b.bool("completed") ?: false, b.int("quitAtSeconds"), now())
        return ok(null)
    }

    companion object {
        private const val TEMP_MIX = 6
        private const val USER_MIX = 5
        private const val WAIT_PAY = "WAIT_PAY"
        private const val ORDER_MINUTES = 15
        private const val MANUAL_KEEP_MIN = 30
    }
}
