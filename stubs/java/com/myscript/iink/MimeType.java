/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * The export formats passed to Editor.export_.
 */
package com.myscript.iink;

public enum MimeType {
    TEXT,
    LATEX
}
