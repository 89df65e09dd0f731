/*
 * Queries cached Account and Child rows through the default Realm; the current account is found by
 * the currentUserId stored in preferences.
 */
package app.core.storage.cache

import app.model.Account
import app.model.Child
import com.weldato.famileo.utils.AppPreferences
import io.realm.Realm
import io.realm.RealmResults

class StructureRepository {

    private fun getRealm() = Realm.getDefaultInstance()

    fun findAllStructures(): RealmResults<Account> = getRealm().where(Account::class.java).findAll()

    /**
     * The current account is the one whose userId equals currentUserId.
     */
    fun findCurrent(): Account? {
        val currentUserId = AppPreferences().currentUserId
        return findByIdentValue(currentUserId)
    }

    /**
     * Looks up a Child by its id field, while findByIdentValue matches an Account by userId.
     */
    fun findByIdent(ident: Long): Child? = getRealm().where(Child::class.java).equalTo("id", ident).findFirst()

    fun findByIdentValue(ident: Long): Account? = getRealm().where(Account::class.java).equalTo("userId", ident).findFirst()

}
