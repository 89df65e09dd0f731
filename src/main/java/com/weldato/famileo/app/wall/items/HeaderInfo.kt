package com.weldato.famileo.app.wall.items

/**
 * Mutable header state; data-class equality on all five fields drives HeaderItem equality.
 */
data class HeaderInfo (
    var hasStructure: Boolean,
    var isFamilySelected: Boolean,
    var gazetteInfo: GazetteInfo?,
    var nbUnreadPostsFamily: Int,
    var nbUnreadPostsStructure: Int
)
