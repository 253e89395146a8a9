/*
 * Holds a mobile, name and pinyin fixed by the constructor; only mobile and name are readable from
 * outside.
 */
package com.belleto.Bean;

public class Phone {
    private String mobile;
    private String name;
    private String pinyin;

    public Phone(String mobile, String name, String pinyin) {
        this.mobile = mobile;
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
