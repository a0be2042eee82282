// Stand-in start of the remote services: a provider the program's manifest declares, so it runs
// when the program starts (before the Application). It starts the local servers that stand in for
// the remote services and routes the placeholder hosts to them (LoopbackHosts). It holds no data.
package localserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class LocalServicesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        PhotoMeetServer.start();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
