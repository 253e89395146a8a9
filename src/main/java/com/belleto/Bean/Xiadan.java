/*
 * Holds a reply's status and message plus six strings, appid, partnerid, prepayid, noncestr,
 * timestamp and sign; with no setters or constructor, the fields are filled only by reflection.
 */
package com.belleto.Bean;

public class Xiadan {
    private int status;
    private String info;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
