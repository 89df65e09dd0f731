/*
 * Deletes a pad, clears every cached post, then makes the first remaining pad by name current, or
 * -1 if none remain.
 */
package app.core.storage.cache

import app.model.Member as Pad
import com.weldato.famileo.utils.saveCurrentPadState

fun RealmStore.deletePad(pad: Pad) {
    deleteObject(pad)
    postRepository.deleteAll()
    val newCurrent = padRepository.findAllWithName().firstOrNull()
    saveCurrentPadState(newCurrent?.padId ?: -1L)
}
