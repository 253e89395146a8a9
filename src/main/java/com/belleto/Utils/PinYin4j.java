/*
 * Builds every spelling of a string as a running product: for each char it collects that char's
 * pinyin readings, or the char itself when there are none, and appends each reading to every
 * prefix built so far. Both public methods share this walk and differ only in keeping the whole
 * reading or its first letter.
 */
package com.belleto.Utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Pinyin of a name: every combination of its characters' readings, so a polyphone gives several.
 */
public class PinYin4j {

    /** Initials, e.g. 张三 gives zs. */
    public Set<String> getPinyin(String src) {
        return combine(src, true);
    }

    /** Full pinyin, e.g. 张三 gives zhangsan. */
    public Set<String> getAllPinyin(String src) {
        return combine(src, false);
    }

    private Set<String> combine(String src, boolean initials) {
        Set<String> result = new HashSet<>();
        // Seeded with the empty string so the first char's readings become the first prefixes;
        // null or empty input gives a set holding only the empty string.
        result.add("");
        if (src == null) {
            return result;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : src.toCharArray()) {
            // A set, so readings that become equal, such as two with the same first letter in
            // initials mode, count once.
            Set<String> readings = new LinkedHashSet<>();
            try {
                String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (all != null) {
                    for (String reading : all) {
                        // Keeps only the first letter, so a zh initial becomes z, as in zhangsan
                        // giving zs.
                        readings.add(initials ? reading.substring(0, 1) : reading);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings.isEmpty()) {
                // Chars the helper has no reading for, such as digits and Latin letters, pass
                // through unchanged, so "A张" gives Az or Azhang.
                readings.add(String.valueOf(c));
            }
            Set<String> next = new HashSet<>();
            for (String head : result) {
                for (String reading : readings) {
                    // The set grows as the product of the per-char counts: three chars with 2, 3
                    // and 1 distinct readings give up to 6 strings.
                    next.add(head + reading);
                }
            }
            result = next;
        }
        return result;
    }
}
