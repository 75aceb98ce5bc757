// Stand-in for Cloud Firestore's QueryDocumentSnapshot (not served): a document found by a query.
package com.google.firebase.firestore;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    public QueryDocumentSnapshot(String id) {
        super(id);
    }
}
