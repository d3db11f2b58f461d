package stubs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's document picker and storage provider, which these machines lack. The
 * provider answers the document URIs that DocumentFile and ContentResolver use from real files of
 * this machine, a document id being a file's path; the static methods answer the picker's intents
 * as a user would.
 */
public class DocumentsStub extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** Registers the provider with Robolectric's ContentResolver. */
    public static void install() {
        Robolectric.buildContentProvider(DocumentsStub.class).create(AUTHORITY);
    }

    /** Answers the OPEN_DOCUMENT_TREE request that the activity started last with the folder. */
    public static void pickFolder(Activity activity, File folder) {
        answer(activity, Intent.ACTION_OPEN_DOCUMENT_TREE, DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getPath()));
    }

    /** Answers the CREATE_DOCUMENT request with a file of its title in the folder, and returns it. */
    public static File createDocument(Activity activity, File folder) {
        IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        File file = new File(folder, request.intent.getStringExtra(Intent.EXTRA_TITLE));
        answer(activity, Intent.ACTION_CREATE_DOCUMENT, DocumentsContract.buildDocumentUri(AUTHORITY, file.getPath()));
        return file;
    }

    private static void answer(Activity activity, String action, Uri uri) {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (!action.equals(request.intent.getAction())) {
            throw new IllegalStateException("The activity asked for " + request.intent.getAction());
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(DocumentsContract.getDocumentId(uri));
        File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles()
                : file.exists() ? new File[]{file} : new File[0];
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File each : files) {
            cursor.newRow()
                    .add(Document.COLUMN_DOCUMENT_ID, each.getPath())
                    .add(Document.COLUMN_DISPLAY_NAME, each.getName())
                    .add(Document.COLUMN_MIME_TYPE, each.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_SIZE, each.length())
                    .add(Document.COLUMN_LAST_MODIFIED, each.lastModified())
                    .add(Document.COLUMN_FLAGS, 0);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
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
