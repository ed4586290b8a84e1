// Stand-in for the CWAC StreamProvider library (no registry serves it): serves the asset folders
// that the provider's STREAM_PROVIDER_PATHS meta-data names, at
// content://<authority>/<prefix>/<name>/<file>.
package com.commonsware.cwac.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StreamProvider extends ContentProvider {
    private static final String META_DATA_PATHS = "com.commonsware.cwac.provider.STREAM_PROVIDER_PATHS";
    private static final Map<String, String> PREFIXES = new HashMap<>();
    private final Map<String, String> assetFolders = new HashMap<>();
    private String authority;

    /** A prefix, made once per authority in this process, that every served URI starts with. */
    public static synchronized String getUriPrefix(String authority) {
        String prefix = PREFIXES.get(authority);
        if (prefix == null) {
            prefix = UUID.randomUUID().toString();
            PREFIXES.put(authority, prefix);
        }
        return prefix;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        authority = info.authority;
        try (XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), META_DATA_PATHS)) {
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "asset".equals(xml.getName())) {
                    assetFolders.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "path"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable " + META_DATA_PATHS, e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private String assetPath(Uri uri) throws FileNotFoundException {
        String start = "/" + getUriPrefix(authority) + "/";
        String path = uri.getPath();
        if (path != null && path.startsWith(start)) {
            String[] nameAndFile = path.substring(start.length()).split("/", 2);
            String folder = assetFolders.get(nameAndFile[0]);
            if (folder != null && nameAndFile.length == 2) {
                return folder + "/" + nameAndFile[1];
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = assetPath(uri);
        try {
            return getContext().getAssets().openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(path);
        }
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
    }

    /**
     * A query gives null in this stub, while the library's StreamProvider answers with a cursor
     * holding the file's display name and size.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
