// Stand-in for the device's media store (content://media), which the host provides and Robolectric
// lacks: its images are the picture files (by name) in the folder named by the setting (JVM system
// property) media.pictures and its subfolders, newest first, each row with its path in the column
// _data. With no folder given it has no images. Start and the tests install it under the authority
// "media" (Robolectric.setupContentProvider); it writes nothing.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        String folder = System.getProperty("media.pictures");
        if (folder == null || !new File(folder).isDirectory()) {
            return cursor;
        }
        try (Stream<Path> files = Files.walk(Paths.get(folder))) {
            List<File> pictures = files.map(Path::toFile).filter(File::isFile)
                    .filter(f -> String.valueOf(URLConnection.guessContentTypeFromName(f.getName())).startsWith("image/"))
                    .sorted(Comparator.comparingLong(File::lastModified).reversed()).collect(Collectors.toList());
            for (File picture : pictures) {
                cursor.addRow(new Object[]{picture.getAbsolutePath()});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
