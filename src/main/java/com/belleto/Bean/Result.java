/*
 * Holds a reply's status code and message, with no setters.
 */
package com.belleto.Bean;

public class Result {
    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
