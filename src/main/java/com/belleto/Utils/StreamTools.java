/*
 * Reads an input stream to its end and decodes the bytes, picking the charset by searching the
 * decoded text for a charset name.
 */
package com.belleto.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {
    // 把输入流转换成字符串; null when reading fails
    public static String readInputStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        String str = "";
        try {
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.close();
            byte b[] = baos.toByteArray();
            // This first decode uses the platform default charset; it serves the search below and
            // is kept when no name matches.
            str = new String(b);
            // The searches are case sensitive and run in this order, so text that names utf-8
            // keeps the default decoding even if gbk also appears.
            if (str.contains("utf-8")) {
                str = new String(b);
            } else if (str.contains("gb2312")) {
                str = new String(b, "gb2312");
            } else if (str.contains("gbk")) {
                str = new String(b, "gbk");
            }
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
}
