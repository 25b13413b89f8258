/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * A part only knows its type ("Text" or "Math").
 */
package com.myscript.iink;

public class ContentPart {

    private final String type;

    ContentPart(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
