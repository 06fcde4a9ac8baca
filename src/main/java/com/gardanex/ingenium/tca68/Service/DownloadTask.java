/*
 * Runs as an AsyncTask: doInBackground streams the URL to a temporary file and renames it into
 * place, then onPostExecute, on the main thread, tells the listener only when a file was saved.
 */
package com.gardanex.ingenium.tca68.Service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gardanex.ingenium.tca68.interfaces.ItemClickViewPositionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the file at a URL as filesDir/attachments/(last segment of the URL), where the Study Bin
 * looks for a copy before it downloads again, and tells the listener once it is saved.
 */
public class DownloadTask extends AsyncTask<String, Void, File> {

    private final File directory;
    private final ItemClickViewPositionListener listener;

    public DownloadTask(Context context, ItemClickViewPositionListener listener) {
        this.directory = new File(context.getFilesDir(), "attachments");
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... urls) {
        String url = urls[0];
        File file = new File(directory, url.substring(url.lastIndexOf('/') + 1));
        // Writing to a .part file first keeps a broken download from sitting under the name the
        // Study Bin checks.
        File part = new File(directory, file.getName() + ".part");
        directory.mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("DownloadTask", "could not save " + url, e);
            // On a read or write error the partial file is removed and null returned, so nothing
            // is reported.
            part.delete();
            return null;
        }
        return part.renameTo(file) ? file : null;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            // Position and view are always 0 and null; the listener only learns that the save
            // finished.
            listener.onItemClick(0, null);
        }
    }
}
