package com.google.firebase.storage;

// Stands in for Cloud Storage's StorageReference: an object path, kept as a file under the
// folder of FirebaseStorage. putFile copies the Uri's bytes there; getDownloadUrl gives the
// file:// Uri of the copy; delete removes it; listAll lists the files directly under the path.
// Reading or deleting a missing object fails with "Object does not exist at location.".

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("^/+|/+$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        // The bytes are copied on the calling thread before putFile returns, unlike Cloud Storage,
        // whose upload runs in the background and completes later.
        try (InputStream in = open(uri)) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        File file = file();
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    /**
     * Only files count as items and subfolders are skipped, unlike Cloud Storage, whose ListResult
     * also reports the prefixes under the path.
     */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    items.add(child(f.getName()));
                }
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.root().getName() + "/" + path;
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }

    private static InputStream open(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        return in;
    }

    /**
     * A missing object fails with a plain FileNotFoundException here, unlike Cloud Storage, which
     * fails with a StorageException carrying an object-not-found error code.
     */
    private static Exception notFound() {
        return new FileNotFoundException("Object does not exist at location.");
    }
}
