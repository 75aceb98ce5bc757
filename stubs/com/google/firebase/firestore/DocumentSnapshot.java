// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore, not
// served): a document of the in-memory store, known by its id.
package com.google.firebase.firestore;

public class DocumentSnapshot {
    private final String id;

    public DocumentSnapshot(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
