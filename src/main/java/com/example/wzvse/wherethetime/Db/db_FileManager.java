/*
 * Copies the app's timerec.db database file to or from a folder on external storage, and saves
 * bitmaps as PNG files to another folder there. dbFileOperation reads the command from Params[0],
 * backup or restore, and a target selector from Params[1]; only the contact selector sets up the
 * two paths. The copy itself runs through fileCopy's channel transfer, and the method returns a
 * status code while leaving any exception message in ErrMessage.
 */
package com.example.wzvse.wherethetime.Db;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**********************************
*
* db操作流程
*
 **********************************/

public class db_FileManager {

    public String ErrMessage;
    private Context mContext;

    public final static String COMMAND_BACKUP = "backup";
    public final static String COMMAND_RESTORE = "restore";
    public final static String COMMAND_ISCONTACT = "contact";

    public db_FileManager(Context context){
        mContext = context;
    }

    /**
     * With the contact selector the codes are 0 after a backup, 1 after a restore, -1 for an
     * unrecognised command and -2 when the copy throws.
     */
    public int dbFileOperation(String... Params) {
        int Result = 0;
        File Database = null;
        File DatabaseBackup = null;
        String operateIsContact = Params[1];
        if (operateIsContact.equals(COMMAND_ISCONTACT)) {//针对联系人目录的操作
            Database = mContext.getDatabasePath("timerec.db");
            DatabaseBackup = new File(Environment.getExternalStorageDirectory(), "掌时者数据");
        }
        // The folder is created before any copy so the target file can be made inside it.
        if (!DatabaseBackup.exists()) {
            DatabaseBackup.mkdirs();
        }
        // The copy keeps the database's own file name inside the folder, so backup and restore
        // address the same file.
        File DatabaseCopy = new File(DatabaseBackup, Database.getName());
        String BackupRestore = Params[0];
        if (BackupRestore.equals(COMMAND_BACKUP)) {
            try {
                if (operateIsContact.equals(COMMAND_ISCONTACT)) {
                    DatabaseCopy.createNewFile();
                } else {
                    DatabaseCopy.createNewFile();
                }
                fileCopy(Database, DatabaseCopy);
                if (!operateIsContact.equals(COMMAND_ISCONTACT)) {
                    Result = 3;
                }
            } catch (Exception e) {
                ErrMessage = e.getMessage();
                Result = -2;
            }
        } else if (BackupRestore.equals(COMMAND_RESTORE)) {
            try {
                if (operateIsContact.equals(COMMAND_ISCONTACT)) {
                    // Restoring writes the folder's copy over the live database file.
                    fileCopy(DatabaseCopy, Database);
                    Result = 1;
                } else {
                    fileCopy(DatabaseCopy, Database);
                    Result = 4;
                }
            } catch (Exception e) {
                ErrMessage = e.getMessage();
                Result = -2;
            }
        } else {
            Result = -1;
        }
        return Result;
    }

    //将一个文件复制到另一个地方
    private void fileCopy(File from, File to) throws IOException {
        // Both streams are opened before the try, and transferTo copies from position 0 for the
        // source's full size.
        FileChannel src = new FileInputStream(from).getChannel();
        FileChannel dst = new FileOutputStream(to).getChannel();
        try {
            src.transferTo(0, src.size(), dst);
        } catch(IOException e) {
            // A failed transfer reaches the caller, which reports it instead of success.
            e.printStackTrace();
            throw e;
        } finally {
            if (src != null) src.close();
            if (dst != null) dst.close();
        }
    }

    public String savePic(Bitmap b, String strFileName) {
        String Result = "";
        try{
            // The folder is created on demand; a file with the same name inside it is overwritten.
            File PicDir = new File(Environment.getExternalStorageDirectory(), "掌时者截图");
            if (!PicDir.exists()) {
                PicDir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(new File(PicDir, strFileName));
            if(null != fos) {
                // PNG is lossless, so the quality value 90 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
            Result = "截图\"" + strFileName + "\"已保存至SD卡中的\"掌时者截图\"目录下。";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The success message is returned only when writing finished; on failure the empty string
        // is returned.
        return Result;
    }
}
