// Part of the backend stand-in (see Backend.kt): a family's photo albums, made of the photos of its
// wall's posts (see Wall.kt), newest first, a page at a time.
package com.weldato.famileo.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldato.famileo.backend.Backend.error
import com.weldato.famileo.backend.Backend.ok
import com.weldato.famileo.backend.Backend.route

object Gallery {

    private const val PAGE = 30

    /** The post types that each album ("type" of the app's GalleryType) takes its photos from. */
    private val albums = mapOf(
        "all" to setOf("family_post", "pad_post", "structure_post"),
        "family" to setOf("family_post"), "pad" to setOf("pad_post"), "struct" to setOf("structure_post"))

    fun register() {
        route("GET", "galleries/(\\d+)") { call, (pad) ->
            val padId = pad.toLong()
            if (padId !in Backend.memberships[call.user!!.id].orEmpty()) return@route error(403)
            val types = albums[call.query["type"]] ?: return@route error(400)
            val photos = (Wall.posts[padId].orEmpty() + Wall.structurePosts[padId].orEmpty())
                .filter { it.json.has("image_2x") }.sortedByDescending { it.date }
            fun count(album: String) = photos.count { it.json["type"].asString in albums.getValue(album) }
            val before = call.query["timestamp"]?.let { Wall.parse(it) }
            val page = photos.filter { it.json["type"].asString in types && (before == null || it.date.before(before)) }.take(PAGE)
            ok(JsonObject().apply {
                add("gallery", JsonArray().apply {
                    page.forEach { post ->
                        val author = Backend.users.firstOrNull { it.id == post.authorId }?.account
                        add(JsonObject().apply {
                            author?.let { addProperty("firstname", it["firstname"].asString); addProperty("lastname", it["lastname"].asString) }
                            add("image", post.json["image_2x"]); add("image_select_2x", post.json["image_2x"])
                            add("image_thumbnail_2x", post.json["image_2x"]); add("created_at_tz", post.json["date_tz"])
                        })
                    }
                })
                addProperty("nb_all_image", count("all")); addProperty("nb_pad_image", count("pad"))
                addProperty("nb_struct_image", count("struct")); addProperty("nb_family_image", count("family"))
            })
        }
    }
}
