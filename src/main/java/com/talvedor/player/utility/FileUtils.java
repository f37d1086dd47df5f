/*
 * Reads and writes whole files as UTF-8 under the app's private files directory; the public cache
 * methods are synchronized on the class, so only one of them runs at a time. writeText and
 * readText serve the text caches here and EpgSourceManager: writeText creates parent directories
 * and logs failures instead of throwing, and readText returns null for a missing or unreadable
 * file.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

// Cache files in the app's files dir: "<name>.json" holds raw API JSON, "<key>.ser" a Java-serialised object.
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static synchronized void saveDataToFile(Context context, String name, String json) {
        writeText(jsonFile(context, name), json);
    }

    public static synchronized String readDataFromFile(Context context, String name) {
        return readText(jsonFile(context, name));
    }

    // Merges a per-category response into the cached JSON array of key (no duplicates by uniqueKey); returns the file's path.
    public static synchronized String saveSingleApiResponse(Context context, Map<String, String> allDataMap, String key,
                                                            String response, String uniqueKey) {
        File file = jsonFile(context, key);
        String previous = allDataMap.get(key);
        // Earlier data comes from the path allDataMap holds for key when that file exists, else
        // from key's own JSON file, and is null when neither exists.
        String old = previous != null && new File(previous).isFile() ? readText(new File(previous)) : readText(file);
        // The merge always lands in key's file and its path is returned; allDataMap is read here
        // but not updated.
        writeText(file, Constants.mergeStreamsJson(old, response, uniqueKey));
        return file.getAbsolutePath();
    }

    public static synchronized void saveObjectToFile(Context context, String key, Object object) {
        // The object and all its fields must be Serializable; otherwise writeObject throws
        // NotSerializableException, which is logged after the file was already truncated, and
        // readObjectFromFile then returns null for it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key + ".ser")))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.e(TAG, "saveObjectToFile " + key + ": " + e.getMessage());
        }
    }

    /**
     * Returns null for a missing file or any read or class error; the caller casts the result.
     */
    public static synchronized Object readObjectFromFile(Context context, String key) {
        File file = new File(context.getFilesDir(), key + ".ser");
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "readObjectFromFile " + key + ": " + e.getMessage());
            return null;
        }
    }

    public static String getPath(Context context, Uri uri) {
        // A file URI needs no query; any other goes through the content resolver's _data column,
        // and a failed query, empty cursor or missing column gives null.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
        } catch (Exception e) {
            Log.e(TAG, "getPath: " + e.getMessage());
        }
        return null;
    }

    public static Drawable getAttributeDrawable(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        // Null when the theme lacks the attribute or it resolves to a plain value, such as a
        // literal colour, with no resource id.
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) return null;
        return ContextCompat.getDrawable(context, value.resourceId);
    }

    // Files under 1 KB are empty or error answers, not videos.
    public static boolean checkFileSizeIsSmall(long bytes) {
        // Exactly 1024 bytes is not small.
        return bytes < 1024;
    }

    public static String getFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // The exponent picks the unit: 5000000 bytes gives a log ratio of about 2.23, so exp is 2,
        // 5000000 / 1048576 ≈ 4.8 and the text is "4.8 MB"; Locale.US keeps the decimal point.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    public static File getDataDir(Context context, String sub) {
        File dir = new File(context.getFilesDir(), sub);
        dir.mkdirs();
        return dir;
    }

    static void writeText(File file, String text) {
        // Opening the stream truncates the file first, so a failed write leaves it empty or
        // partial; null text writes an empty file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "writeText " + file.getName() + ": " + e.getMessage());
        }
    }

    static String readText(File file) {
        if (!file.isFile()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads in a loop because read may return fewer bytes than asked; if the file shrinks,
            // only the bytes read are decoded, and an empty file gives "".
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "readText " + file.getName() + ": " + e.getMessage());
            return null;
        }
    }

    private static File jsonFile(Context context, String name) {
        return new File(context.getFilesDir(), name + ".json");
    }
}
