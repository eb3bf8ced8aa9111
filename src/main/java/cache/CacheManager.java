/*
 * Stores Serializable values as one file each under cacheDir/records, the file named by the hex
 * SHA-1 of the key parts joined with newlines. save wraps the value in a CacheRecord stamped with
 * an absolute expiry time, and find reads it back, treating an expired record as absent. Expired
 * files are only ignored here, not deleted.
 */
package cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

import support.ContextHelper;

/**
 * Records kept as files under the app's cache dir, one per key; expired records are ignored.
 */
public class CacheManager {

    private static File fileFor(String... key) throws Exception {
        // Key parts are joined with a newline, so the keys ("a", "b") and ("a\nb") map to the same
        // file.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(TextUtils.join("\n", key).getBytes("UTF-8"));
        File dir = new File(ContextHelper.getContext().getCacheDir(), "records");
        dir.mkdirs();
        // Signum 1 keeps the number positive; leading zero hex digits are dropped, so a name can
        // be shorter than 40 characters.
        return new File(dir, new BigInteger(1, digest).toString(16));
    }

    public static void save(String group, long ttlMs, Serializable value, String... key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeObject(new CacheRecord(group, System.currentTimeMillis() + ttlMs, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The record saved under this key, or null when there is none or it has expired. */
    public static CacheRecord find(String... key) {
        try {
            File file = fileFor(key);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                CacheRecord record = (CacheRecord) in.readObject();
                return record.expiresAt > System.currentTimeMillis() ? record : null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
