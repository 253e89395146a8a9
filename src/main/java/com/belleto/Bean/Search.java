/*
 * Holds a parcel list reply that MainActivity parses with Gson: a status code, a message and a
 * list of entries. MainActivity reads status -1 as a lost login and 0 as no parcels, and for any
 * other status passes the list on as an Intent extra.
 */
package com.belleto.Bean;

import java.io.Serializable;
import java.util.List;

public class Search {
    private int status;
    private String info;
    private List<DatalistBean> datalist;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    /**
     * Serializable so entries can travel inside that Intent extra; every field is a String or a
     * boolean.
     */
    public static class DatalistBean implements Serializable {
        private String id;
        private String addtime;
        private String bianhao;
        private String expressname;
        private String danhao;
        private String xm;
        private String mobile;
        private String updatetime;
        private String weixinstatus;
        private String smsstatus;
        private String status;
        private String attr;
        private String zl;
        private String yf;
        /**
         * Public and writable from outside, unlike the parsed fields, and carried along when an
         * entry is serialized.
         */
        public boolean isCheck;

        public String getId() {
            return id;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getBianhao() {
            return bianhao;
        }

        public String getExpressname() {
            return expressname;
        }

        public String getDanhao() {
            return danhao;
        }

        public String getXm() {
            return xm;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getWeixinstatus() {
            return weixinstatus;
        }

        public String getSmsstatus() {
            return smsstatus;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only setter, so status is the one parsed field that other code can change after
         * parsing.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getAttr() {
            return attr;
        }

        public String getZl() {
            return zl;
        }

        public String getYf() {
            return yf;
        }
    }
}
