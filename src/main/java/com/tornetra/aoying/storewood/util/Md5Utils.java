/*
 * Hashes a string with MD5 over its default-charset bytes and returns 32 lowercase hex characters,
 * or an empty string if MD5 is unavailable.
 */
package com.tornetra.aoying.storewood.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5工具类
 */
public class Md5Utils {

    public static String md5(String text) {
        String md5Digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuilder md5DigestBuilder = new StringBuilder();
            for (byte aB : b) {
                i = aB;
                // Bytes are signed, so -1 becomes 255 and prints as ff. Values below 16 get a
                // leading 0, so 10 prints as 0a, which keeps two digits per byte.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    md5DigestBuilder.append(0);
                }
                md5DigestBuilder.append(Integer.toHexString(i));
            }
            md5Digest = md5DigestBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Digest;
    }
}
