package app.core.storage.cache

import app.model.Member as Pad
import app.utils.isUser
import com.weldato.famileo.app.App
import com.weldato.famileo.utils.AppPreferences
import com.weldato.famileo.utils.saveCurrentPadState
import io.realm.Realm
import io.realm.RealmResults

/**
 * Access to the cached pads
 */
class PadRepository {

    private fun getRealm() = Realm.getDefaultInstance()

    /**
     * The Pad considered current based on [AppPreferences.currentPadId]
     */
    fun findCurrent(): Pad? {
        val preferences = AppPreferences()
        val realm = getRealm()
        // The refresh lets the query see writes that other threads have committed.
        realm.refresh()
        return realm.where(Pad::class.java).equalTo("padId", preferences.currentPadId).findFirst()
    }

    /**
     * All pads sorted by name
     */
    fun findAllWithName(): RealmResults<Pad> = getRealm().where(Pad::class.java)
            .sort("padName")
            .findAll()

    /**
     * All pads except the current one
     */
    fun findOthers(): List<Pad> = findAllWithName().toMutableList()
            .apply { findCurrent()?.let { this@apply.removeAt(this@apply.indexOf(it)) } }

    fun hasActiveCurrent(): Boolean {
        val current = findCurrent()
        return current != null && current.isUser()
    }

    /**
     * One pad identified by its ident
     */
    fun findByIdent(ident: Long): Pad? = getRealm().where(Pad::class.java).equalTo("padId", ident).findFirst()

    /**
     * Pads sorted by name whose duplicatePostEnabled is 1, the current one only if [includeCurrent]
     */
    fun filterVisible(includeCurrent: Boolean): List<Pad> {
        val current = AppPreferences().currentPadId
        // Only pads whose duplicatePostEnabled equals exactly 1 are kept.
        return findAllWithName().filter { (includeCurrent || it.padId != current) && it.duplicatePostEnabled == 1.toShort() }
    }

    /**
     * Saves the given pads to the cache, discards the others and updates the current pad.
     */
    fun updatePads(pads: List<Pad>) {
        val identifiers = pads.map { it.padId }
        val cache = App.cache
        // Cached pads missing from the new list are deleted before the new list is saved.
        val toDeletePads = findAllWithName().filter { it.padId !in identifiers }
        toDeletePads.forEach { cache.deleteObject(it) }
        cache.saveAll(pads)
        val preferences = AppPreferences()
        val currentPadId = preferences.currentPadId
        // An empty list gives -1. If the current id is missing, the first pad in the given order
        // is used, not the first by name. Otherwise the current id is kept.
        val newId = when {
            identifiers.isEmpty() -> -1L
            !identifiers.contains(currentPadId) -> pads.first().padId
            else -> currentPadId
        }
        // The second argument is true only when the current pad id changes.
        saveCurrentPadState(newId, newId != preferences.currentPadId)
    }
}
