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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's own file and collection helpers. */
public final class M {
    /** Text files larger than this are not read: {@link #c(String)} returns null. */
    public static final long MAX_TEXT_SIZE = 1024 * 1024;

    private M() {
    }

    /** Appends a line break. */
    public static StringBuilder a(StringBuilder sb) {
        return sb.append('\n');
    }

    /** A list of one element. */
    public static <T> List<T> a(T element) {
        return Collections.singletonList(element);
    }

    public static <T> boolean a(T[] array, T element) {
        return Arrays.asList(array).contains(element);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" to epoch milliseconds. */
    public static long a(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(dateTime, e);
        }
    }

    /** The file path in the _data column of a content Uri, or null. */
    public static String a(Context context, Uri uri, String selection, String[] selectionArgs) {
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
    public static void a(String path, String text) {
        a(path, text, true);
    }

    /** Writes obj to the file: as text when asText, else Java-serialised for {@link #b(String)}. */
    public static void a(String path, Object obj, boolean asText) {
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
    public static Object b(String path) {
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
    public static String c(String path) {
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
