package com.elvedor.android.encrypt;

import java.security.MessageDigest;

/** MD5 checksums of the pay web pages' query strings. */
public class MD5Utils {

    /** The lower-case hex MD5 digest of the text's UTF-8 bytes. */
    public String MD5_Encode(String text) {
        try {
            return RSAUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
