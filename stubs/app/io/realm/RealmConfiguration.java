// Part of the in-memory Realm stand-in (see Realm.java): the in-memory store starts empty on each
// run, so it never has an older schema to migrate.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {
        /**
         * Ignored, as is the migration below, while Realm applies both.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
