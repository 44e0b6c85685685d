// Stand-in for androidx.core's FileProvider: serves, read-only, the files under the roots that the
// provider's android.support.FILE_PROVIDER_PATHS meta-data names (files-path, cache-path,
// external-files-path, external-cache-path) as content://<authority>/<root name>/<path in the root>.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    /**
     * The first root in XML order whose path holds the file wins, whereas androidx picks the
     * longest matching root path.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        for (Map.Entry<String, String> root : roots(context, authority).entrySet()) {
            if (path.startsWith(root.getValue() + "/")) {
                return new Uri.Builder().scheme("content").authority(authority).appendPath(root.getKey())
                        .appendEncodedPath(Uri.encode(path.substring(root.getValue().length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("No root of " + authority + " holds " + path);
    }

    /** The file of a Uri that getUriForFile made; nothing outside its root. */
    private File fileFor(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        String root = roots(getContext(), uri.getAuthority()).get(name);
        String path = root == null ? "" : canonical(new File(root, uri.getPath().substring(name.length() + 1)));
        if (!path.startsWith(root + "/")) {
            throw new IllegalArgumentException("No root of " + uri.getAuthority() + " holds " + uri);
        }
        return new File(path);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        Map<String, String> roots = new LinkedHashMap<>();
        try (XmlResourceParser xml = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                String tag = event == XmlPullParser.START_TAG ? xml.getName() : "";
                // Only these four tags count here; androidx also reads root-path, external-path
                // and external-media-path.
                File base = tag.equals("files-path") ? context.getFilesDir()
                        : tag.equals("cache-path") ? context.getCacheDir()
                        : tag.equals("external-files-path") ? context.getExternalFilesDir(null)
                        : tag.equals("external-cache-path") ? context.getExternalCacheDir() : null;
                if (base != null) {
                    roots.put(xml.getAttributeValue(null, "name"), canonical(new File(base, xml.getAttributeValue(null, "path"))));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the roots of " + authority, e);
        }
        return roots;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only, whereas androidx honours write
        // modes.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection is ignored: both columns always come back, whereas androidx returns only
        // the requested ones.
        File file = fileFor(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // androidx deletes the file and returns 1 or 0 here; this stub throws.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
