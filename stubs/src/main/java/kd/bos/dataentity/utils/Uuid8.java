// Stand-in for the platform's short id generator: random 8-character ids over digits and letters.
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

public class Uuid8 {
    static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static final SecureRandom RANDOM = new SecureRandom();

    static String random(int length) {
        char[] c = new char[length];
        for (int i = 0; i < length; i++) {
            c[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        }
        return new String(c);
    }

    public static String generateShortUuid() {
        return random(8);
    }
}
