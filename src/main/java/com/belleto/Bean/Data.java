/*
 * Holds twelve string values as plain fields. They are arranged as four prefixes, t, z, q and s,
 * each combined with the same three suffixes, rk, ck and ckl. The class has one getter and one
 * setter per field and no other behavior.
 */
package com.belleto.Bean;

public class Data {
    /**
     * The fields have no initializer, so each getter returns null until its setter has been
     * called.
     */
    private String t_rk;
    private String t_ck;
    private String t_ckl;
    private String z_rk;
    private String z_ck;
    private String z_ckl;
    private String q_rk;
    private String q_ck;
    private String q_ckl;
    private String s_rk;
    private String s_ck;
    private String s_ckl;

    public String getT_rk() {
        return t_rk;
    }

    /**
     * Setters store the given string as is, with no trimming, parsing or check for null or empty
     * values.
     */
    public void setT_rk(String t_rk) {
        this.t_rk = t_rk;
    }

    public String getT_ck() {
        return t_ck;
    }

    public void setT_ck(String t_ck) {
        this.t_ck = t_ck;
    }

    public String getT_ckl() {
        return t_ckl;
    }

    public void setT_ckl(String t_ckl) {
        this.t_ckl = t_ckl;
    }

    public String getZ_rk() {
        return z_rk;
    }

    public void setZ_rk(String z_rk) {
        this.z_rk = z_rk;
    }

    public String getZ_ck() {
        return z_ck;
    }

    public void setZ_ck(String z_ck) {
        this.z_ck = z_ck;
    }

    public String getZ_ckl() {
        return z_ckl;
    }

    public void setZ_ckl(String z_ckl) {
        this.z_ckl = z_ckl;
    }

    public String getQ_rk() {
        return q_rk;
    }

    public void setQ_rk(String q_rk) {
        this.q_rk = q_rk;
    }

    public String getQ_ck() {
        return q_ck;
    }

    public void setQ_ck(String q_ck) {
        this.q_ck = q_ck;
    }

    public String getQ_ckl() {
        return q_ckl;
    }

    public void setQ_ckl(String q_ckl) {
        this.q_ckl = q_ckl;
    }

    public String getS_rk() {
        return s_rk;
    }

    public void setS_rk(String s_rk) {
        this.s_rk = s_rk;
    }

    public String getS_ck() {
        return s_ck;
    }

    public void setS_ck(String s_ck) {
        this.s_ck = s_ck;
    }

    public String getS_ckl() {
        return s_ckl;
    }

    public void setS_ckl(String s_ckl) {
        this.s_ckl = s_ckl;
    }


}
