// Stand-in for Firebase Storage uploads: the file is read into memory and sent to the server
// at once, and the listeners are called on the main thread through a play-services Task.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
            // The file is read and uploaded on the caller's thread before putFile returns, whereas
            // Firebase uploads in the background and returns at once.
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            send(reference.url(), bytes);
            reference.storage.files.put(reference.path, bytes);
            result = Tasks.forResult(snapshot);
        } catch (IOException | RuntimeException e) {
            result = Tasks.forException(e);
        }
        task = result;
    }

    // Hands the bytes to the server at the download URL, as a form with the Base64 "data".
    private static void send(String url, byte[] bytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "UTF-8")).getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != 200) throw new IOException("Upload failed: " + connection.getResponseCode());
        connection.getInputStream().close();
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
        // The listener is called once, and only after a successful upload, whereas Firebase
        // reports progress repeatedly while the bytes are being sent.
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
