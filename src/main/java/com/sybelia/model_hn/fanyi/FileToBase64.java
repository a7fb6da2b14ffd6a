package com.sybelia.model_hn.fanyi;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片文件转Base64（翻译接口的 image_url）
 */
public class FileToBase64 {

    /**
     * Returns the file's bytes as Base64 without line breaks, or null when the file can't be read.
     */
    public static String encodeFileToBase64(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
