/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * Engine settings are accepted and ignored.
 */
package com.myscript.iink;

public class Configuration {

    public void setStringArray(String key, String[] values) {
    }

    public void setBoolean(String key, boolean value) {
    }

    public void setString(String key, String value) {
    }
}
