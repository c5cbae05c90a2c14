// Stand-in for Firebase Cloud Firestore (not served on Maven Central): a small in-memory document database.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database: documents by path ("users/uid", "chat-room/sv/chat/id"), held in memory for the whole process
 * and seeded, when first used, from a JSON file (document path -> fields) named by the system property
 * {@value #SEED_PROPERTY} (default {@value #DEFAULT_SEED}, relative to the working directory).
 * Every operation completes at once; Task listeners and snapshot listeners run on the main looper.
 */
public class FirebaseFirestore {
    public static final String SEED_PROPERTY = "firestore.seed";
    public static final String DEFAULT_SEED = "stubs/firestore-seed.json";

    static final Object LOCK = new Object();
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final List<Watch> WATCHES = new ArrayList<>();
    private static Map<String, Map<String, Object>> docs;

    FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Runs the function at once under the database lock; its writes are committed together, or none if one fails. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (LOCK) {
            Transaction transaction = new Transaction();
            TResult result;
            try {
                result = updateFunction.apply(transaction);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            if (transaction.failure != null) return Tasks.forException(transaction.failure);
            commit(transaction.writes);
            return Tasks.forResult(result);
        }
    }

    // ---- the store (callers hold LOCK) ----

    static Map<String, Map<String, Object>> docs() {
        if (docs == null) {
            docs = new HashMap<>();
            loadSeed();
        }
        return docs;
    }

    /** The stored fields of a document, or null. Stored maps are never changed in place: writes put new ones. */
    static Map<String, Object> read(String path) {
        return docs().get(path);
    }

    /** Puts each document (null value = delete), then tells the listeners whose results changed. */
    static void commit(Map<String, Map<String, Object>> writes) {
        for (Map.Entry<String, Map<String, Object>> write : writes.entrySet()) {
            if (write.getValue() == null) docs().remove(write.getKey());
            else docs().put(write.getKey(), write.getValue());
        }
        for (Watch watch : new ArrayList<>(WATCHES)) watch.check();
    }

    static void commit(String path, Map<String, Object> data) {
        Map<String, Map<String, Object>> writes = new HashMap<>();
        writes.put(path, data);
        commit(writes);
    }

    static FirebaseFirestoreException notFound(String path) {
        return new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void loadSeed() {
        File file = new File(System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
        if (!file.isFile()) {
            Log.w("Firestore", "no seed file at " + file.getAbsolutePath() + ": the database starts empty");
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> doc : root.entrySet()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) Values.fromJson(doc.getValue());
                docs.put(doc.getKey(), fields);
            }
        } catch (Exception e) {
            Log.e("Firestore", "could not read seed file " + file.getAbsolutePath(), e);
        }
    }

    // ---- snapshot listeners ----

    static ListenerRegistration watch(Watch watch) {
        synchronized (LOCK) {
            WATCHES.add(watch);
            watch.check();
        }
        return watch;
    }

    /** A snapshot listener: fires on the main looper at once and then whenever its result changes. */
    abstract static class Watch implements ListenerRegistration {
        private List<?> last;
        private volatile boolean removed;

        /** The current result, computed under LOCK (entries of path -> stored fields). */
        abstract List<Map.Entry<String, Map<String, Object>>> state();

        abstract void fire(List<Map.Entry<String, Map<String, Object>>> state);

        final void check() {
            List<Map.Entry<String, Map<String, Object>>> state = state();
            if (state.equals(last)) return;
            last = state;
            postToMain(() -> {
                if (!removed) fire(state);
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (LOCK) {
                WATCHES.remove(this);
            }
        }
    }
}
