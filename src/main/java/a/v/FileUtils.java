package a.v;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The app's own file helpers: text and serialised files, the file path of a content Uri, and the
 * date-time format of the schedules.
 */
public final class FileUtils {
    /** Text files larger than this are not read: {@link #readText(String)} returns null. */
    public static final long MAX_TEXT_SIZE = 1024 * 1024;

    private FileUtils() {
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" to epoch milliseconds. */
    public static long parseDateTime(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(dateTime, e);
        }
    }

    /** The file path in the _data column of a content Uri, or null. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null || uri == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /** Writes a text file, replacing what it held. */
    public static void writeText(String path, String text) {
        writeFile(path, text, true);
    }

    /** Writes obj to the file: as text when asText, else Java-serialised for {@link #readObject(String)}. */
    public static void writeFile(String path, Object obj, boolean asText) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (asText) {
                out.write(String.valueOf(obj).getBytes(StandardCharsets.UTF_8));
            } else {
                ObjectOutputStream objects = new ObjectOutputStream(out);
                objects.writeObject(obj);
                objects.flush();
            }
        } catch (Exception e) {
            throw new RuntimeException(path, e);
        }
    }

    /** The object serialised in the file, or null when it is missing or unreadable. */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The whole text file, or null when it is missing, unreadable or over MAX_TEXT_SIZE. */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() > MAX_TEXT_SIZE) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
