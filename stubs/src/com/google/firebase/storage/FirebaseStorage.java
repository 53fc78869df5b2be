// Stand-in for Firebase Storage: uploaded bytes are kept in memory, keyed by path.
package com.google.firebase.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
