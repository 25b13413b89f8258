/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * A package only makes parts of a given type.
 */
package com.myscript.iink;

public class ContentPackage {

    public ContentPart createPart(String type) {
        return new ContentPart(type);
    }
}
