package com.elvedor.android.util;

/** The config the pay server sends: the 3DES key (hex) of the encrypted fields. */
public class PayConfigs {
    public String LocalKey;

    /** A pay channel of the config. */
    public static class Channel {
        public String Name;
        public int PayId;
        public int PayType;
    }
}
