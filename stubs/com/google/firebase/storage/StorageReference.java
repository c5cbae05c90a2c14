package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for com.google.firebase.storage.StorageReference: a path under the FirebaseStorage stand-in's folder.
 * getFile and putFile really copy the bytes, in a job on the main looper (progress after each 64 KiB); a missing
 * object fails with StorageException.ERROR_OBJECT_NOT_FOUND, as the real one does. The download URL is the file's
 * file: Uri.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: " + getPath(), null);
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        if (!file.delete())
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Could not delete " + getPath(), null));
        return Tasks.forResult(null);
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        // The copy runs on the main thread in this stub, whereas Firebase Storage transfers on its
        // own background threads and only delivers listener calls on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file();
            if (!file.isFile()) {
                task.source.setException(notFound());
                return;
            }
            long total = file.length();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destinationFile)) {
                copy(in, out, transferred -> task.progress(task.new TaskSnapshot(transferred, total)));
            } catch (IOException e) {
                task.source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
                return;
            }
            task.source.setResult(task.new TaskSnapshot(total, total));
        });
        return task;
    }

    /** file: Uris are read directly, others through the ContentResolver of FirebaseApp's context. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file();
            try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("Cannot read " + uri);
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, transferred -> task.progress(task.new TaskSnapshot()));
                }
            } catch (IOException | RuntimeException e) {
                task.source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
                return;
            }
            task.source.setResult(task.new TaskSnapshot());
        });
        return task;
    }

    private interface Progress {
        void transferred(long bytes);
    }

    private static void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long transferred = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            transferred += n;
            progress.transferred(transferred);
        }
    }

    @Override
    public String toString() {
        // The bucket is always "default" in this stub, whereas Firebase Storage puts the app's
        // configured bucket name here.
        return "gs://default" + getPath();
    }
}
