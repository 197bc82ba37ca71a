package com.elvedor.android.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Triple-DES in CBC mode: the cipher of the pay protocol's encrypted fields. */
public class DesUtils {

    /** Encrypts data under the 24-byte key; a null iv means eight zero bytes. */
    public static byte[] des3EncodeCBC(byte[] iv, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"),
                new IvParameterSpec(iv != null ? iv : new byte[8]));
        return cipher.doFinal(data);
    }
}
