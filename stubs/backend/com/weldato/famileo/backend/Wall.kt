// Part of the backend stand-in (see Backend.kt): the walls, posts, badges and pad banners.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

object Wall {

    /** A post and the users who have been sent it, so for whom it is read. */
    class Post(val padId: Long, val json: JsonObject, val readers: MutableSet<Long> = mutableSetOf()) {
        val id: Long get() = json["wall_post_id"].asLong
        val date: Date get() = parse(json["date_tz"].asString)!!
        val authorId: Long get() = json["author_id"].asLong
        val isPrivate: Boolean get() = json["is_private"].asBoolean
    }

    /** Family posts, by pad; pad ids never come back after a reset, so stale ones are never read. */
    val posts = mutableMapOf<Long, MutableList<Post>>()
    /** Posts of the care structure, by pad. */
    val structurePosts = mutableMapOf<Long, MutableList<Post>>()
    /** When each pad's wall last changed. */
    private val changedAt = mutableMapOf<Long, Date>()
    /** Uploaded images by id; the served bytes are a picture of the upload's size. */
    private val images = mutableMapOf<Long, Int>()

    private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"

    fun format(date: Date): String = SimpleDateFormat(DATE_FORMAT, Locale.FRANCE).format(date)

    fun parse(value: String?): Date? = value?.takeIf { it.isNotBlank() }?.let {
        runCatching { SimpleDateFormat(DATE_FORMAT, Locale.FRANCE).parse(it.replace(' ', '+')) }.getOrNull()
    }

    /** Setup call: a family post by [author] on [padId]'s wall. */
    @Synchronized
    fun addPost(padId: Long, author: Backend.User, text: String, date: Date = Date(), isPrivate: Boolean = false): JsonObject =
        newPost(padId, author, text, date, isPrivate, null).json

    /** Setup call: a family post with a photo by [author] on [padId]'s wall. */
    @Synchronized
    fun addPhotoPost(padId: Long, author: Backend.User, text: String, date: Date = Date()): JsonObject {
        val imageId = Backend.newId()
        images[imageId] = 64
        return newPost(padId, author, text, date, false, imageId).json
    }

    /** Setup call: a post of the pad's care structure. */
    @Synchronized
    fun addStructurePost(padId: Long, text: String, date: Date = Date()): JsonObject {
        val post = Post(padId, JsonObject().apply {
            addProperty("wall_post_id", Backend.newId()); addProperty("type", "structure_post"); addProperty("text", text)
            addProperty("is_private", false); addProperty("is_published", true); addProperty("author_id", 0)
            addProperty("author_name", Backend.pads[padId]?.get("structure_name")?.asString ?: "Structure")
            addProperty("author_enabled", false); addProperty("date_tz", format(date))
        })
        structurePosts.getOrPut(padId) { mutableListOf() } += post
        return post.json
    }

    private fun newPost(padId: Long, author: Backend.User, text: String, date: Date, isPrivate: Boolean, imageId: Long?): Post {
        val post = Post(padId, JsonObject().apply {
            addProperty("wall_post_id", Backend.newId()); addProperty("type", "family_post"); addProperty("text", text)
            addProperty("is_private", isPrivate); addProperty("is_published", true); addProperty("author_id", author.id)
            addProperty("author_name", "${author.account["firstname"].asString} ${author.account["lastname"].asString}")
            addProperty("author_enabled", true); addProperty("date_tz", format(date))
            imageId?.let { setImage(this, it) }
        }, mutableSetOf(author.id))
        posts.getOrPut(padId) { mutableListOf() } += post
        changedAt[padId] = Date()
        return post
    }

    private fun setImage(post: JsonObject, imageId: Long) {
        post.addProperty("image_2x", imageUrl(imageId)); post.addProperty("full_image", imageUrl(imageId))
    }

    /** The URL at which the stand-in serves an uploaded image's bytes (a PNG). */
    fun imageUrl(imageId: Long): String = "${System.getProperty("korian.baseUrl")}images/$imageId.png"

    private fun png(seed: Int): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, seed * 7919 + x * 31 + y)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun isMember(call: Backend.Call, padId: Long) = padId in Backend.memberships[call.user!!.id].orEmpty()

    /** The earliest date a post may carry on [padId]: its last gazette, and no more than eight weeks back. */
    private fun earliestDate(padId: Long): Date {
        val pad = Backend.pads[padId]
        val now = Date()
        val floor = Calendar.getInstance().apply {
            add(Calendar.WEEK_OF_MONTH, -8); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.time
        val next = parse(pad?.get("next_gazette_tz")?.asString)?.takeUnless { it > now }
        val last = next ?: parse(pad?.get("last_gazette_date_tz")?.asString)
        return listOfNotNull(last, floor).maxOrNull()!!
    }

    private fun dateAllowed(padId: Long, date: Date) =
        !date.before(Date(earliestDate(padId).time / 1000 * 1000)) && date.time <= System.currentTimeMillis() + 24 * 3600_000L

    private fun lastGazette(padId: Long): Date? = parse(Backend.pads[padId]?.get("last_gazette_date_tz")?.asString)

    private fun visible(padId: Long) = posts[padId].orEmpty().sortedByDescending { it.date }

    private fun page(list: List<Post>, userId: Long, timestamp: String?, max: Int): JsonArray {
        val from = parse(timestamp)
        val chosen = list.filter { from == null || it.date.before(from) }.take(max)
        return JsonArray().apply {
            chosen.forEach { post ->
                add(post.json.deepCopy().apply { addProperty("is_read", userId in post.readers) })
                // Sent once, a post counts as read for this user.
                post.readers += userId
            }
        }
    }

    private fun badge(padId: Long, userId: Long): JsonObject {
        val gazette = lastGazette(padId)
        val waiting = posts[padId].orEmpty().count { !it.isPrivate && (gazette == null || it.date.after(gazette)) }
        val limit = Backend.pads[padId]?.get("post_count_limit")?.asInt
        return JsonObject().apply {
            addProperty("pad_id", padId)
            addProperty("gazette_waiting_post", waiting)
            addProperty("post_count_limit_exceeded", limit != null && waiting >= limit)
            addProperty("unread_msg_family_wall", posts[padId].orEmpty().count { userId !in it.readers })
            addProperty("unread_msg_structure", structurePosts[padId].orEmpty().count { userId !in it.readers })
            limit?.let { addProperty("post_count_limit", it) }
        }
    }

    private fun storeImage(part: Backend.Call.Part?): Long? = part?.takeIf { it.filename != null && it.content.isNotEmpty() }?.let {
        Backend.newId().also { id -> images[id] = it.content.length }
    }

    fun register() {
        route("GET", "/images/(\\d+)\\.png", public = true) { _, (id) ->
            synchronized(this) { images[id.toLong()] }?.let { Backend.file("image/png", png(it)) } ?: error(404)
        }
        route("GET", "families/(\\d+)/posts") { call, (pad) ->
            val padId = pad.toLong()
            if (!isMember(call, padId)) return@route error(403)
            val userId = call.user!!.id
            val unread = posts[padId].orEmpty().count { userId !in it.readers }
            // A member's profile asks for that member's posts only.
            val author = call.query["user_id"]?.toLong()
            val wall = page(visible(padId).filter { author == null || it.authorId == author }, userId,
                call.query["timestamp"], call.query["maxResult"]?.toInt() ?: 10)
            ok(JsonObject().apply {
                add("familyWall", wall)
                addProperty("unreadPost", unread)
                add("gazette_waiting_post", badge(padId, userId)["gazette_waiting_post"])
            })
        }
        route("GET", "families/(\\d+)/posts/update/info") { call, (pad) ->
            val padId = pad.toLong()
            if (!isMember(call, padId)) return@route error(403)
            val since = parse(call.query["last_date_refresh"])
            val changed = changedAt[padId]
            ok("wall_update_needed" to (since == null || (changed != null && !changed.before(since))))
        }
        route("GET", "structures/(\\d+)/wall") { call, (pad) ->
            val padId = pad.toLong()
            if (!isMember(call, padId)) return@route error(403)
            val list = structurePosts[padId].orEmpty().sortedByDescending { it.date }
            val userId = call.user!!.id
            val unread = list.count { userId !in it.readers }
            // The first page is asked with the current time, so posts of this very second are included.
            val timestamp = parse(call.query["timestamp"])?.let { format(Date(it.time + 1000)) }
            ok(JsonObject().apply { add("structureWall", page(list, userId, timestamp, 10)); addProperty("unreadPost", unread) })
        }
        route("GET", "families/(\\d+)/badges") { call, (pad) ->
            val padId = pad.toLong()
            if (!isMember(call, padId)) return@route error(403)
            ok(JsonObject().apply { add("badges", JsonArray().apply { add(badge(padId, call.user!!.id)) }) })
        }
        route("POST", "families/(\\d+)/posts") { call, (pad) ->
            val padId = pad.toLong()
            if (!isMember(call, padId)) return@route error(403)
            val parts = call.multipart()
            val text = parts["text"]?.content.orEmpty()
            if (text.isBlank()) return@route error(400, 100, "missing text")
            val date = parts["published_at"]?.let { parse(it.content) ?: return@route error(400, 101, "bad date") } ?: Date()
            val duplicates = parts["duplicate_options"]?.content?.takeIf { it.isNotBlank() }
                ?.let { JsonParser.parseString(it).asJsonArray.map { option -> option.asJsonObject["pad_id"].asLong } }.orEmpty()
                .filter { it != padId }
            if (duplicates.any { !isMember(call, it) }) return@route error(403)
            if ((duplicates + padId).any { !dateAllowed(it, date) }) return@route error(403, 104, "date out of range")
            val isPrivate = parts["is_private"]?.content?.trim() == "1"
            val imageId = storeImage(parts["file_image"])
            val post = newPost(padId, call.user!!, text, date, isPrivate, imageId)
            duplicates.forEach { newPost(it, call.user!!, text, date, isPrivate, imageId) }
            ok(JsonObject().apply { addProperty("code", 0); add("familyPost", post.json.deepCopy().apply { addProperty("is_read", true) }) })
        }
        route("POST", "families/(\\d+)/posts/(\\d+)") { call, (pad, id) ->
            val padId = pad.toLong()
            val post = posts[padId].orEmpty().firstOrNull { it.id == id.toLong() } ?: return@route error(404)
            if (post.authorId != call.user!!.id) return@route error(403)
            val parts = call.multipart()
            val text = parts["text"]?.content.orEmpty()
            if (text.isBlank()) return@route error(400, 100, "missing text")
            parts["published_at"]?.let { part ->
                val date = parse(part.content) ?: return@route error(400, 101, "bad date")
                if (!dateAllowed(padId, date)) return@route error(403, 104, "date out of range")
                post.json.addProperty("date_tz", format(date))
            }
            post.json.addProperty("text", text)
            post.json.addProperty("is_private", parts["is_private"]?.content?.trim() == "1")
            storeImage(parts["file_image"])?.let { setImage(post.json, it) }
            if (parts["remove_file"]?.content?.trim() == "true") {
                listOf("image_2x", "full_image", "file").forEach { post.json.remove(it) }
            }
            changedAt[padId] = Date()
            ok(JsonObject().apply { addProperty("code", 0); add("post", post.json.deepCopy().apply { addProperty("is_read", true) }) })
        }
        route("DELETE", "families/(\\d+)/posts/(\\d+)") { call, (pad, id) ->
            val padId = pad.toLong()
            val post = posts[padId].orEmpty().firstOrNull { it.id == id.toLong() } ?: return@route error(404)
            if (post.authorId != call.user!!.id) return@route error(403)
            posts[padId]!!.remove(post)
            changedAt[padId] = Date()
            ok("code" to 0)
        }
        route("POST", "pads/(\\d+)/images") { call, (pad) ->
            val padId = pad.toLong()
            if (!isMember(call, padId)) return@route error(403)
            val imageId = storeImage(call.multipart()["file_image"]) ?: return@route error(400, 100, "missing image")
            val json = Backend.pads[padId]!!
            json.addProperty("pad_image_2x", imageUrl(imageId)); json.addProperty("pad_large_image_3x", imageUrl(imageId))
            ok(JsonObject().apply { addProperty("code", 0); add("pad", json) })
        }
    }
}
