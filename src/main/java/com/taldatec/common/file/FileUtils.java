/*
 * Static file helpers. The read and write pairs for private files and plain paths, asset reading
 * and single-file zipping all go through readStream, writeStream and copy. Those helpers own the
 * closing of every stream they get and use UTF-8 for text. Private files go through
 * Context.openFileInput and openFileOutput, so their names must be plain file names. A name
 * containing a path separator throws IllegalArgumentException, which the IOException catches do
 * not stop. The class also starts the system image picker and maps a returned Uri back to a file
 * path.
 */
package com.taldatec.common.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Text files in the app's private files dir, plain paths and assets, all as UTF-8. Reads give null
 * and writes false when the file cannot be used.
 */
public class FileUtils {

    public static boolean exists(Context context, String name) {
        // getFileStreamPath resolves the name inside the same private dir that openFileInput and
        // openFileOutput use.
        return context.getFileStreamPath(name).exists();
    }

    public static String readText(Context context, String name) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the result
            // is null.
            return readStream(context.openFileInput(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static String read(Context context, String name) {
        return readText(context, name);
    }

    /**
     * Replaces the private file's content.
     */
    public static boolean writeText(Context context, String name, String text) {
        return write(context, name, text, Context.MODE_PRIVATE);
    }

    /**
     * Appends to the private file.
     */
    public static boolean write(Context context, String name, String text) {
        // Mind the naming: this three-argument write appends, while writeText replaces the
        // content.
        return write(context, name, text, Context.MODE_APPEND);
    }

    private static boolean write(Context context, String name, String text, int mode) {
        try {
            // writeStream closes the stream, so the file is released even when the write fails.
            return writeStream(context.openFileOutput(name, mode), text);
        } catch (IOException e) {
            // Failures are only printed to stderr, not logged through LogUtil, and reported as
            // false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a plain path: a missing file or a directory throws FileNotFoundException and gives
     * null.
     */
    public static String readText(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean write(String path, String text, boolean append) {
        try {
            // append false truncates the file. A missing parent directory makes FileOutputStream
            // throw, and the result is false.
            return writeStream(new FileOutputStream(path, append), text);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readAsset(Context context, String path) {
        try {
            // The path is relative to the assets root, for example "data/list.json".
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Packs the file at src as the one entry of a new zip at dst.
     */
    public static void zip(String src, String dst) throws IOException {
        File source = new File(src);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst));
        InputStream in = new FileInputStream(source);
        try {
            // The entry takes only the file name, so the zip holds no directories.
            out.putNextEntry(new ZipEntry(source.getName()));
            copy(in, out);
            // The entry is closed before out.close, which writes the zip's central directory.
            out.closeEntry();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Opens the gallery; the picked image's Uri comes back to onActivityResult with requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of a file or media Uri, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris carry the path directly; any other scheme is resolved through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks for the DATA column. A provider that lacks it or refuses the query throws,
            // which is caught and gives null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is used, and the column value itself may be null.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The whole stream is buffered before decoding, so a multi-byte UTF-8 character split across
     * two reads still decodes correctly.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            // Closes the stream it was given, even on failure, so callers always pass a fresh
            // stream and never close it themselves.
            in.close();
        }
    }

    private static boolean writeStream(OutputStream out, String text) throws IOException {
        try {
            out.write(text.getBytes("UTF-8"));
            return true;
        } finally {
            // Closed on success and on failure alike, which completes ownership of the stream
            // handed in.
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Uses an 8 KB buffer; copy itself leaves both streams open for its callers to close.
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, so a short read just loops again.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

}
