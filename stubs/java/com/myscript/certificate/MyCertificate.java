/*
 * Stand-in for the MyScript certificate class (com.myscript.certificate), which is issued with a
 * licence and is not served anywhere. It holds no key: getBytes() returns an empty array, which the
 * stand-in Engine.create refuses, so the handwriting pad stays behind the licence.
 */
package com.myscript.certificate;

public class MyCertificate {

    public static byte[] getBytes() {
        return new byte[0];
    }
}
