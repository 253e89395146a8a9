/*
 * Holds a reply carrying a list of entries, each a mobile string and a username, with getters but
 * no setters.
 */
package com.belleto.Bean;

import java.util.List;

public class Mobile {
    private List<MobileBean> mobile;

    public List<MobileBean> getMobile() {
        return mobile;
    }

    public static class MobileBean {
        private String mobile;
        private String username;

        public String getMobile() {
            return mobile;
        }

        public String getUsername() {
            return username;
        }
    }
}
