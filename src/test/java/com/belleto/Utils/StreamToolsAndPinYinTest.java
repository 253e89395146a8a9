/*
 * Checks that StreamTools.readInputStream gives back the same text for UTF-8, GBK and GB2312
 * bytes, and null when the stream throws. It also checks that PinYin4j returns sets of initials or
 * of full readings, with one entry per reading of a character that has several.
 */
package com.belleto.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class StreamToolsAndPinYinTest {

    /**
     * The text is encoded in the given charset first. The decoded string can equal the input only
     * if the reader decodes with the charset the bytes were written in.
     */
    private static String read(String text, String charset) throws IOException {
        return StreamTools.readInputStream(new ByteArrayInputStream(text.getBytes(charset)));
    }

    @Test
    public void readsTheCharsetThatTheTextNames() throws IOException {
        assertEquals("{\"info\":\"入库成功\"}", read("{\"info\":\"入库成功\"}", "UTF-8"));
        assertEquals("<meta charset=gbk>驿站", read("<meta charset=gbk>驿站", "GBK"));
        assertEquals("<meta charset=gb2312>快递", read("<meta charset=gb2312>快递", "GB2312"));
        // Every read on this stream throws, so the reader must return null instead of passing the
        // IOException on.
        assertNull(StreamTools.readInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("reset");
            }
        }));
    }

    @Test
    public void pinyinGivesEveryReadingOfAPolyphone() {
        PinYin4j pinyin = new PinYin4j();
        assertEquals(new HashSet<>(Arrays.asList("zs")), pinyin.getPinyin("张三"));
        assertEquals(new HashSet<>(Arrays.asList("zhangsan")), pinyin.getAllPinyin("张三"));
        // This character has two readings, so the result has two entries. The digit passes through
        // unchanged in each.
        assertEquals(new HashSet<>(Arrays.asList("zhang3", "chang3")), pinyin.getAllPinyin("长3"));
        assertEquals(new HashSet<>(Arrays.asList("z3", "c3")), pinyin.getPinyin("长3"));
    }
}
