/*
 * Downloads a resource type's changed files on a background thread and reports each step to the
 * bookshelf's handler. setBookShelfActivity must run before downloadFileListsWithResourcesType,
 * which reads that activity's handler and files dir. download compares the server's list with the
 * local copy, fetches each differing file through fetch, and saves the local list after every
 * file. The list on disk therefore names only versions that have already been written.
 */
package com.galvara.writedance_core.Singleton;

import android.os.Handler;
import android.os.Message;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.galvara.writedance_core.BookShelf.BookShelfActivity;
import com.galvara.writedance_core.Helper.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Keeps a resource type's files (the bookshelf's covers, texts and book list) in step with the
 * vendor server. The server's file_list.plist maps each file name to a version; a file whose
 * version differs from the one last downloaded is fetched into <files dir>/<resource type>/.
 * Progress goes to the bookshelf as the messages its activityHandler handles.
 */
public class BookResourceManager {

    public static final String FILE_LIST = "file_list.plist";

    private static BookResourceManager _instance;
    private BookShelfActivity bookShelfActivity;

    public static BookResourceManager getInstance() {
        if (_instance == null) {
            _instance = new BookResourceManager();
        }
        return _instance;
    }

    private BookResourceManager() {

    }

    public void setBookShelfActivity(BookShelfActivity activity) {
        bookShelfActivity = activity;
    }

    public void downloadFileListsWithResourcesType(final String resourcesType) {
        // Handler and folder are read here, on the calling thread, so the worker keeps the
        // activity set at the time of the call even if another one is set later.
        final Handler handler = bookShelfActivity.activityHandler;
        final File folder = new File(bookShelfActivity.getFilesDir(), resourcesType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(handler, folder, resourcesType);
            }
        }).start();
    }

    /**
     * 1006 checking, 1004 connecting, 1000 and 1002 per file, 1001 when files came, 1007 checking
     * done; 1005 with the error instead on any failure. 1009 always comes last.
     */
    private void download(Handler handler, File folder, String resourcesType) {
        handler.sendEmptyMessage(1006);
        // The base URL ends with the resource type and a slash, and the list and every file name
        // are resolved against it: book_shelf_resources fetches
        // book_shelf_resources/file_list.plist under the chosen domain.
        String url = (SettingsManager.isDebug ? UserData.UAT_DOMAIN : UserData.PRODUCTION_DOMAIN) + resourcesType + "/";
        try {
            handler.sendMessage(Message.obtain(handler, 1004, url + FILE_LIST));
            NSDictionary serverList = (NSDictionary) PropertyListParser.parse(fetch(url + FILE_LIST));
            File localListFile = new File(folder, FILE_LIST);
            // With no local list yet, every server entry counts as changed, so a first run
            // downloads everything.
            NSDictionary localList = localListFile.exists()
                    ? (NSDictionary) PropertyListParser.parse(localListFile) : new NSDictionary();

            ArrayList<String> changedFiles = new ArrayList<String>();
            for (String name : serverList.allKeys()) {
                // A name missing from the local list gives null, which equals no version, so new
                // files are taken as well as changed ones; names found only in the local list are
                // ignored.
                if (!serverList.objectForKey(name).equals(localList.objectForKey(name))) {
                    changedFiles.add(name);
                }
            }

            for (int i = 0; i < changedFiles.size(); i++) {
                String name = changedFiles.get(i);
                // 1000 goes out once, before the first file, with the file count in arg1; for four
                // files it is followed by 1002 with arg1 set to 1, 2, 3 and 4.
                if (i == 0) {
                    handler.sendMessage(Message.obtain(handler, 1000, changedFiles.size(), 0, name));
                }
                File file = new File(folder, name);
                // File names may contain folders, such as images/normal/, which are created before
                // the file is written.
                file.getParentFile().mkdirs();
                // Written aside and then renamed, so the shelf never reads a half-written file.
                File part = new File(folder, name + ".part");
                FileOutputStream out = new FileOutputStream(part);
                out.write(fetch(url + name));
                out.close();
                part.renameTo(file);
                // Recorded file by file, so an interrupted update resumes where it stopped.
                localList.put(name, serverList.objectForKey(name));
                PropertyListParser.saveAsXML(localList, localListFile);
                handler.sendMessage(Message.obtain(handler, 1002, i + 1, 0, name));
            }
            if (!changedFiles.isEmpty()) {
                handler.sendEmptyMessage(1001);
            }
            handler.sendEmptyMessage(1007);
        } catch (Exception e) {
            // Any failure, including a non-200 answer that fetch throws, skips the remaining files
            // as well as 1001 and 1007; files finished before it stay recorded.
            handler.sendMessage(Message.obtain(handler, 1005, e.toString()));
        }
        // Sent on both paths, so 1009 always closes the check.
        handler.sendEmptyMessage(1009);
    }

    /**
     * Reads the whole response into memory and throws an IOException naming the code and URL for
     * any status other than 200; connecting and each read wait at most 10 s.
     */
    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
