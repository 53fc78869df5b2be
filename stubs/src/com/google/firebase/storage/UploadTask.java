// Stand-in for Firebase Storage uploads: the file is read into memory at once, and the listeners
// are called on the main thread through a play-services Task.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UploadTask {

    public class TaskSnapshot {
        public StorageReference getStorage() {
            return reference;
        }
    }

    private final StorageReference reference;
    private final TaskSnapshot snapshot = new TaskSnapshot();
    private final Task<TaskSnapshot> task;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        Task<TaskSnapshot> result;
        try {
            reference.storage.files.put(reference.path, Files.readAllBytes(new File(uri.getPath()).toPath()));
            result = Tasks.forResult(snapshot);
        } catch (IOException | RuntimeException e) {
            result = Tasks.forException(e);
        }
        task = result;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        if (task.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(snapshot);
                }
            });
        }
        return this;
    }
}
