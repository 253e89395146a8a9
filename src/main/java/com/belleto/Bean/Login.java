/*
 * Holds a login reply: a status code, a message, a token, a store name and a list of ExpressBean
 * entries, each an id and an express string. With no constructor or setter, the fields are filled
 * only by reflection.
 */
package com.belleto.Bean;

import java.util.List;

public class Login {
    private int status;
    private String info;
    private String token;
    private String storename;
    private List<ExpressBean> express;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getToken() {
        return token;
    }

    public String getStorename() {
        return storename;
    }

    public List<ExpressBean> getExpress() {
        return express;
    }

    public static class ExpressBean {
        private String id;
        private String express;

        public String getId() {
            return id;
        }

        public String getExpress() {
            return express;
        }
    }
}
