// Stand-in for Firebase Storage references. Download URLs point at the base URL from the
// "firebase.storage.url" system property, by default the local API server stand-in, which
// serves the bytes that uploads hand it.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

public class StorageReference {

    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String childPath = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Uri> getDownloadUrl() {
        if (!storage.files.containsKey(path)) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.parse(url()));
    }

    String url() {
        return System.getProperty("firebase.storage.url", "http://127.0.0.1:8080/storage") + "/" + Uri.encode(path, "/");
    }
}
