package com.weldato.famileo.app.family.children.home.containers

/**
 * Lets a child row ask its host to edit or delete a child by id.
 */
interface ChildActionListener {
    fun onEditChild(childId: Long)
    fun onDeleteChild(childId: Long)
}
