/*
 * Wraps one untyped storage object whose real type depends on which constructor was used, and each
 * method casts storage to the type it expects. The header methods treat it as a flat list of
 * alternating names and values: addHeader appends a pair, removeAll drops pairs by name, and build
 * turns the list into okhttp Headers. The file methods treat storage as a directory: writeFile
 * stages bytes in a temporary file and renames it, and readFile returns a file's bytes or null.
 * iterator walks storage as a List, so calling a method that does not match the storage's type
 * fails with a ClassCastException.
 */
package app.core;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.ConnectionPool;
import okhttp3.Headers;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class KeyValueStore implements Iterable {
    public final Object storage;

    public KeyValueStore(Object storage) {
        this.storage = storage;
    }

    /**
     * Mode 1 gives an okhttp ConnectionPool, 2 an ArrayList with initial capacity 20 for header
     * pairs, 4 a LinkedHashSet, and any other value a ConcurrentHashMap with capacity 16.
     */
    public KeyValueStore(int mode) {
        switch (mode) {
            case 1:
                Intrinsics.checkNotNullParameter(TimeUnit.MINUTES, "timeUnit");
                ConnectionPool timedCache = new ConnectionPool();
                this.storage = timedCache;
                return;
            case 2:
                this.storage = new ArrayList(20);
                return;
            case 4:
                this.storage = new LinkedHashSet();
                return;
            default:
                this.storage = new ConcurrentHashMap(16);
                return;
        }
    }

    /**
     * No core threads and no thread limit; idle threads end after 60 seconds, and the
     * SynchronousQueue holds no tasks, so each submitted task goes straight to a free or new
     * thread.
     */
    public KeyValueStore(ThreadFactory threadFactory) {
        this.storage = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    public void addHeader(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(str2, "value");
        ArrayList list = (ArrayList) storage;
        list.add(str);
        // Only the value is trimmed; the name is stored exactly as given, so names keep their case
        // and spacing.
        list.add(StringsKt.trim(str2).toString());
    }

    public Headers build() {
        return Headers.of((String[]) ((ArrayList) storage).toArray(new String[0]));
    }

    /**
     * Returns null both when the file does not exist and when reading throws, so callers cannot
     * tell the two apart.
     */
    public byte[] readFile(String str) {
        File file = new File((java.io.File) storage, str);
        try {
            if (file.exists()) {
                return FilesKt.readBytes(file);
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Only even indexes, which hold names, are compared, and the comparison ignores case. Removing
     * index twice drops the name and its value, and the next pair shifts into that slot, so index
     * is moved back 2 so that the loop's +2 checks the same slot again. Example: [a,1,A,2] with
     * "a" removes both pairs and leaves the list empty.
     */
    public void removeAll(String str) {
        int index = 0;
        while (true) {
            ArrayList arrayList = (ArrayList) storage;
            if (index >= arrayList.size()) {
                return;
            }
            if (str.equalsIgnoreCase((String) arrayList.get(index))) {
                arrayList.remove(index);
                arrayList.remove(index);
                index -= 2;
            }
            index += 2;
        }
    }

    public void writeFile(String str, byte[] bytes) {
        java.io.File file = (java.io.File) storage;
        try {
            // Bytes go to name.tmp first, so a failed write leaves any existing file untouched. If
            // the rename fails, the target is written directly and the temporary file is deleted.
            // Failures are logged rather than thrown.
            java.io.File file2 = new java.io.File(file, str.concat(".tmp"));
            FilesKt.writeBytes(file2, bytes);
            java.io.File file3 = new java.io.File(file, str);
            if (!file2.renameTo(file3)) {
                FilesKt.writeBytes(file3, bytes);
                file2.delete();
            }
        } catch (Exception e) {
            Log.w("Granny", "could not write ".concat(str), e);
        }
    }

    @Override
    public Iterator iterator() {
        return ((List) storage).iterator();
    }
}
