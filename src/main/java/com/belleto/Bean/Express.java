/*
 * Stores an id and a name as strings; extending LitePal's DataSupport lets instances be saved and
 * queried through that library.
 */
package com.belleto.Bean;

import org.litepal.crud.DataSupport;

public class Express extends DataSupport {
    private String eid;
    private String express;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }
}
