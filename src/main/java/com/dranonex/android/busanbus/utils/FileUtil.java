/*
 * Copies a database file bundled in the app's assets to a path on disk, replacing any existing
 * copy. The asset and the output file share the name saveFilename. Failures are logged and
 * swallowed, so a caller cannot tell a complete copy from a missing or partial one.
 */
package com.dranonex.android.busanbus.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {
    /**
     * The asset is opened by saveFilename alone, so the asset and the target file must have the
     * same name.
     */
    public static void InitFavoriteDB(AssetManager assetManager, String savePath, String saveFilename){
        final int CountOfCopyFiles = 1;
        final InputStream[] inputStream = new InputStream[CountOfCopyFiles];
        final BufferedInputStream[] bufferedInputStream = new BufferedInputStream[CountOfCopyFiles];

        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File MakePath = new File(savePath);
            // mkdir creates only the last directory level, so the parent of savePath must already
            // exist.
            if(MakePath.exists() == false){
                MakePath.mkdir();
            }
            File file = new File(savePath + saveFilename);
            if(file.exists() == true){
                file.delete();
                file.createNewFile();
            }
            // With CountOfCopyFiles at 1, the arrays hold one stream and both loops run exactly
            // once.
            for(int i=0;i<CountOfCopyFiles;i++) {
                inputStream[i] = assetManager.open(saveFilename);
                bufferedInputStream[i] = new BufferedInputStream(inputStream[i]);
            }

            fileOutputStream = new FileOutputStream(savePath + saveFilename);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            byte[] buffer = new byte[1024];
            int count;
            for(int i=0;i<CountOfCopyFiles;i++) {
                while ((count = bufferedInputStream[i].read(buffer, 0, 1024)) != -1) {
                    bufferedOutputStream.write(buffer, 0, count);
                }
                bufferedOutputStream.flush();
            }

        }
        catch(Exception e){
            Log.e("DEBUG_LOG", e.toString());
        }
        finally {
            try { if(inputStream[0] != null) inputStream[0].close();} catch (Exception e) { }
            try { if(bufferedInputStream[0] != null) bufferedInputStream[0].close();} catch (Exception e) { }
            try { if(fileOutputStream != null) fileOutputStream.close(); } catch (Exception e) { }
            try { if(bufferedOutputStream != null) bufferedOutputStream.close(); } catch (Exception e) { }
        }
    }
}
