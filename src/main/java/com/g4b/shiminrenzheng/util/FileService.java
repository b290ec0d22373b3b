/*
 * Handles files for the app. A static helper deletes a regular file at any path. The instance
 * methods use the given Context to append to, replace or fully read files in the app's private
 * files directory.
 */
package com.g4b.shiminrenzheng.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileService {

    private Context context;

    public FileService(Context context) {
        this.context = context;
    }

	/**
	 * Returns true only when the path exists as a regular file and the delete call succeeds.
	 * Directories and missing paths return false and print a console message.
	 */
	public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + sPath + "成功！");

                flag = true;
            } else {
                System.out.println("删除单个文件" + sPath + "失败！");

            }
        } else {
            System.out.println("删除单个文件失败：" + sPath + "不存在！");
        }
        return flag;
	}

    /**
     * Opens the file with MODE_APPEND, so each call adds to the end of any existing content
     * instead of replacing it.
     */
    public void save(String fileName, String fileContent) throws Exception {

        //将数据写到文件中数据保存到data/data/ 包名/files
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_APPEND);

        out.write(fileContent.getBytes());
        out.close();

    }

    /**
     * Unlike save, MODE_PRIVATE truncates the file, so only this call's content remains.
     */
    public void overwrite(String fileName, String fileContent) throws Exception {

        //将数据写到文件中数据保存到data/data/ 包名/files
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

        out.write(fileContent.getBytes());
        out.close();

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. It then decodes the bytes with
     * the default charset, the same one getBytes uses when saving.
     */
    public String read(String fileName) throws Exception{
        FileInputStream in = context.openFileInput(fileName);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        byte[] data = out.toByteArray();

        return new String(data);
    }
}
