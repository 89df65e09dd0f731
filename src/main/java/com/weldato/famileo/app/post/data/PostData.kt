package com.weldato.famileo.app.post.data

import java.io.File
import java.io.Serializable
import java.util.Date

/**
 * Données d'un post
 *
 * @property id Long
 * @property date Date?
 * @property text String
 * @property image String?
 * @property file File?
 * @property modeSharing Boolean
 * @property public Boolean
 * @property padIds MutableList<Long>
 * @property authorEnabled Boolean
 * @property refreshPostsNeeded Boolean?
 * @property gazetteId Long?
 */
data class PostData(var id: Long = 0L,
                    var date: Date? = Date(),
                    var text: String = "",
                    var image: String? = null,
                    var file: File? = null,
                    var public: Boolean = true,
                    var padIds: MutableList<Long> = mutableListOf(),
                    val modeSharing: Boolean = false,
                    val userId: Long = 0L,
                    val userImage: String? = null,
                    val userName: String? = null,
                    val attachedFile: String? = null,
                    var refreshPostsNeeded: Boolean? = null,
                    var gazetteId: Long? = null,
                    var fromFamily: Boolean = true,
                    var authorEnabled: Boolean = false,
                    var isUnread: Boolean = false,
                    var forFamily:Boolean = true): Serializable
