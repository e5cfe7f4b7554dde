// Part of the replacement for the app's backend, for runs and tests: the catalogue it loads from
// stubs/catalogue.json, and the media files (audio, images, icon font) its answers point at.
package stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

internal fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
internal fun JsonObject.str(key: String): String? = value(key)?.asString
internal fun JsonObject.int(key: String): Int? = value(key)?.asInt
internal fun JsonObject.long(key: String): Long? = value(key)?.asLong
internal fun JsonObject.bool(key: String): Boolean? = value(key)?.asBoolean

class Catalogue(private val root: JsonObject) {
    val previewSeconds: Int = root.int("previewSeconds") ?: 30

    fun items(dataset: String): List<JsonObject> =
        root.getAsJsonObject(dataset)?.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()

    fun deleted(dataset: String): List<JsonObject> =
        root.getAsJsonObject(dataset)?.getAsJsonArray("deleted")?.map { it.asJsonObject }.orEmpty()

    /** A dataset's version is the newest version any of its items or deletions carries. */
    fun version(dataset: String): Int =
        (items(dataset) + deleted(dataset)).maxOfOrNull { it.int("version") ?: 0 } ?: 0

    fun list(name: String): List<JsonObject> = root.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    fun obj(name: String): JsonObject = root.getAsJsonObject(name) ?: JsonObject()

    fun sound(id: Long?) = items("sound").find { it.long("id") == id }
    fun combination(id: Long?) = items("combination_sound").find { it.long("id") == id }
    fun content(id: Long?) = items("content_collection").find { it.long("id") == id }
    fun audio(id: Long?) = list("audios").find { it.long("id") == id }
    fun mentor(id: Long?) = list("mentors").find { it.long("id") == id }
    fun breathing(code: String?) = items("breathing_pattern").find { it.str("code") == code }
    fun plan(code: String?) = list("plans").find { it.str("packageCode") == code }

    /** Whether an image resource exists, by the resource types the app signs. */
    fun hasImage(resourceType: String, id: Long): Boolean = when (resourceType) {
        "combination_cover" -> combination(id) != null
        "content_cover" -> content(id) != null
        "mentor_avatar" -> mentor(id) != null
        "breathing_cover" -> items("breathing_pattern").any { it.long("id") == id }
        "sleep_background_cover" -> items("sleep_background_sound").any { it.long("id") == id }
        else -> false
    }

    companion object {
        /** The system property stubs.catalogue, else stubs/catalogue.json in or above the working directory. */
        fun load(): Catalogue {
            val file = System.getProperty("stubs.catalogue")?.let(::File)
                ?: generateSequence(File("").absoluteFile) { it.parentFile }
                    .map { File(it, "stubs/catalogue.json") }
                    .firstOrNull { it.isFile }
                ?: error("stubs/catalogue.json not found")
            return Catalogue(JsonParser.parseString(file.readText()).asJsonObject)
        }
    }
}

/** The files the server hands out: made here, or found on the machine (the font). */
object Media {
    private const val SAMPLE_RATE = 8000

    /** A mono 16-bit WAV: a soft tone with a little noise, its pitch picked by the seed. */
    fun wav(seed: Long, seconds: Int): ByteArray {
        val samples = SAMPLE_RATE * seconds
        val random = Random(seed)
        val frequency = 160.0 + (seed % 12) * 30.0
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) {
            val tone = sin(2 * PI * frequency * i / SAMPLE_RATE) * 0.15
            val noise = (random.nextDouble() - 0.5) * 0.1
            data.putShort(((tone + noise) * Short.MAX_VALUE).toInt().toShort())
        }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(samples * 2)
        return header.array() + data.array()
    }

    /** A small single-colour PNG, its colour picked by the seed. */
    fun png(seed: Int): ByteArray {
        val size = 32
        val rgb = 0x303060 + (seed * 0x2B1D47 and 0x7F7F7F)
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out ->
            repeat(size) {
                out.write(0)
                repeat(size) { out.write(rgb shr 16 and 0xFF); out.write(rgb shr 8 and 0xFF); out.write(rgb and 0xFF) }
            }
        }
        val png = ByteArrayOutputStream()
        png.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array()
        for ((type, data) in listOf("IHDR" to header, "IDAT" to pixels.toByteArray(), "IEND" to ByteArray(0))) {
            val body = type.toByteArray() + data
            png.write(ByteBuffer.allocate(4).putInt(data.size).array())
            png.write(body)
            png.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(body) }.value.toInt()).array())
        }
        return png.toByteArray()
    }

    /** The icon font: the system property stubs.font, else a TrueType font found under /usr/share/fonts. */
    val font: File? by lazy {
        System.getProperty("stubs.font")?.let(::File)?.takeIf { it.isFile }
            ?: File("/usr/share/fonts").walk().filter { it.isFile && it.name.endsWith(".ttf") }
                .sortedBy { if (it.name == "DejaVuSans.ttf") 0 else 1 }
                .firstOrNull()
    }
}
