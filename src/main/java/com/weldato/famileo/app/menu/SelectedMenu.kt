/*
 * Holds the highlighted menu entry in one process-wide object, read and set through two top-level
 * functions; it lives only in memory, so a new process starts at null.
 */
package com.weldato.famileo.app.menu

import com.weldato.famileo.app.menu.item.MenuType

/**
 * The menu entry drawn highlighted, shared by every menu screen; null highlights nothing.
 */
object SelectedMenu {
    private var current: MenuType? = null

    val selected: MenuType?
        get() = current

    fun setSelected(type: MenuType?) {
        current = type
    }
}

fun currentMenuType(): MenuType? = SelectedMenu.selected

fun selectMenuType(type: MenuType?) = SelectedMenu.setSelected(type)
