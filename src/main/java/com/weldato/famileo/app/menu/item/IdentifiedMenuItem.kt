/*
 * A generic menu row that also carries a numeric id, which takes no part in equality.
 */
package com.weldato.famileo.app.menu.item

import android.graphics.drawable.Drawable

class IdentifiedMenuItem(
        type: MenuType,
        private val id: Long,
        name: String,
        icon: Drawable?,
        info: String?
) : GenericMenuItem(type, name, icon, info)
{
    fun getId() = id
}
