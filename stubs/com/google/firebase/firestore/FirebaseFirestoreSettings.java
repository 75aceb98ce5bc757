// Stand-in for Cloud Firestore (not served): its settings (offline persistence on or off).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    /**
     * Unlike Firestore's builder, this one has no host, SSL or cache-size settings.
     */
    public static final class Builder {
        private boolean persistenceEnabled = true;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
