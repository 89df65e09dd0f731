/*
 * Migrates the cached schema: coming from version 1, it adds a nullable boolean structureActive
 * field to the Pad class, and any other old version passes through unchanged.
 */
package app.core.storage.cache

import io.realm.DynamicRealm
import io.realm.RealmMigration

class StructureActiveMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        val schema = realm.schema

        // From version 1: add the structureActive flag to Pad
        if (oldVersion == 1L) {
            schema.get("Pad")?.let { s ->
                s.addField("structureActive", Boolean::class.javaPrimitiveType)
                        ?.setNullable("structureActive", true)
            }
        }
    }
}
