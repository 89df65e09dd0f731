/*
 * Callbacks through which duplicate-child list items hand back the user's choice.
 */
package com.weldato.famileo.app.child.edition.form.viewmodel

import app.model.Child

interface ChildEditionCallback {
    fun onChildUpdate(child: Child)
    fun onChildRetry()
}
