/*
 * Returns an open SQLite handle for the bundled niyao.db database, copying it from assets into the
 * context's database path when it is not there yet. Each call overwrites both static paths with
 * that database file and its parent directory, so their sdcard starting values only hold before
 * the first call. After a successful copy the method calls itself, and that call takes the exists
 * branch and opens the copied file.
 */
package com.telbevo.niyaobra.spl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Opendb {
     static String filePath = "/sdcard/niyao/niyao.db";
     static String pathStr="/sdcard/niyao";
    public static SQLiteDatabase openDatabase(Context Maincontext){
        SQLiteDatabase jhdb = null;
        File jhPath = Maincontext.getDatabasePath("niyao.db");
        filePath = jhPath.getPath();
        pathStr = jhPath.getParent();
        System.out.println("filePath:"+filePath);
        //如果存在直接打开
        if (jhPath.exists()) {
            Log.i("huiyi", "存在数据库");
            jhdb=SQLiteDatabase.openOrCreateDatabase(jhPath, null);
            //否则从assets文件夹中复制该数据库
        } else {
            File path = new File(pathStr);
            Log.i("huiyi", "pathStr="+path);
            // mkdir returns false when the directory already exists, so a failure here is only
            // logged and the copy is still attempted.
            if (path.mkdir()) {
                Log.i("huiyi", "创建成功");
            } else {
                Log.i("huiyi", "创建失败");
            }

            try {
                InputStream is = Maincontext.getAssets().open("niyao.db");
                Log.i("huiyi", ""+is);
                FileOutputStream fos = new FileOutputStream(jhPath);
                Log.i("huiyi", "fos="+fos);
                Log.i("huiyi", "jhPath="+jhPath);
                byte[] buffer = new byte[1024];
                int count = 0;
                //开始复制
                while ((count = is.read(buffer)) > 0) {
                    Log.i("huiyi", "得到");
                    fos.write(buffer, 0, count); 
                }
                //关闭流
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // jhdb is still null at this point, so a failed copy hands callers null instead of
                // a database.
                return jhdb;
            }
            //打开数据库
            jhdb=openDatabase(Maincontext);
        }
        return jhdb;
    }
    
}
