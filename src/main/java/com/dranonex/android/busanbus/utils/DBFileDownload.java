/*
 * Downloads a replacement database file in the background while a modal progress dialog shows
 * kilobytes received. The target file name comes from Configuration and is checked to be a bare
 * file name under dbPath. After the download, the UI thread compares the byte count with the
 * server's content length. On a match it renames the file over the existing database, records the
 * new DB version in FavoriteDB and reports true to the listener; otherwise it deletes the partial
 * file and reports false.
 */
package com.dranonex.android.busanbus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.Configuration;
import com.dranonex.android.busanbus.database.FavoriteDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DBFileDownload extends AsyncTask<String, Integer, Long>{
    private Context context;
    private ProgressDialog progressDialog = null;

    private String dbPath;
    private String dbFileName;
    /**
     * Stays -1 until a content length is read; onPostExecute compares it with the byte total to
     * decide success.
     */
    private int filesize = -1;
    private DownloadResultListener listener = null;

    public interface DownloadResultListener{
        void OnDBDownloadResult(boolean result);
    }
    public DBFileDownload(Context context, String dbPath, String dbFileName, DownloadResultListener listener){
        this.context = context;
        this.dbPath = dbPath;
        this.dbFileName = dbFileName;
        this.listener = listener;
    }

    /**
     * Returns null for empty, ".", "..", or any name with a path part. For example "a/b.db" has
     * getName "b.db", which differs from the name, so it is rejected.
     */
    private File getDownloadFile(){
        String name = String.valueOf(Configuration.getInstance().GetValue(AppString.JsonFieldLastDBFileName));
        if(name.isEmpty() || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name)){
            return null;
        }
        // dbPath is joined by plain concatenation, so it must already end with a separator.
        return new File(dbPath + name);
    }

    /**
     * Returns the number of bytes written. An exception mid-copy returns the partial count, which
     * then fails the size check in onPostExecute.
     */
    private long DownloadDB(URLConnection conn, URL url){
        long total = 0;
        File downloadFile = getDownloadFile();
        if(downloadFile == null){
            return total;
        }

        if(conn != null){
            InputStream input;
            try {
                int fileLength = conn.getContentLength();
                filesize = fileLength;
                // The progress scale is in kilobytes, matching the total / 1024 values published
                // in the loop.
                progressDialog.setMax(fileLength / 1024);
                input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(downloadFile);
                byte data[] = new byte[1024];

                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress((int) (total / 1024));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            }
            catch (Exception e) {
                return total;
            }
        }
        return total;
    }

    @Override
    protected Long doInBackground(String... strings) {
        long total = 0;
        try {
            URL url = new URL(strings[0]);
            URLConnection conn = url.openConnection();

            if(conn != null){
                conn.connect();
                total = DownloadDB(conn, url);
            }

        }
        catch (Exception e) {
            try {
                // fall back to the second download address
                URL url = new URL(strings[1]);
                URLConnection conn = url.openConnection();

                if(conn != null){
                    conn.connect();
                    total = DownloadDB(conn, url);
                }
            }
            catch(Exception e2){

            }
        }

        return total;
    }
    @Override
    public void onProgressUpdate(Integer... args){
        progressDialog.setProgress(args[0]);
    }
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog exists by the time DownloadDB
        // sets its maximum.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("데이터베이스 업데이트");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    protected void onPostExecute(Long result) {
        File downLoadFile = getDownloadFile();
        // Success requires the byte count to equal the content length. For example, an unknown
        // length of -1 never matches, and neither does a 0-byte total after a failed connect.
        if(this.filesize == result && downLoadFile != null) {
            File favOriginalFile = new File(dbPath + dbFileName);
            downLoadFile.renameTo(favOriginalFile);

            FavoriteDB favDbManager = new FavoriteDB(Context.MODE_PRIVATE, context);
            // The new version is read from the same Configuration that supplied the downloaded
            // file's name.
            favDbManager.update_dbVersion(Configuration.getInstance().GetValue(AppString.JsonFieldLastDBVer));

            progressDialog.dismiss();


            Toast.makeText(context, "DB업데이트 완료", Toast.LENGTH_LONG).show();
            if(listener != null){
                listener.OnDBDownloadResult(true);
            }
        }
        else{
            // On failure any partial file is removed, so the next attempt starts from a fresh
            // file.
            if(downLoadFile != null && downLoadFile.exists() == true){
                downLoadFile.delete();
            }
            progressDialog.dismiss();
            if(listener != null){
                listener.OnDBDownloadResult(false);
            }
        }
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
