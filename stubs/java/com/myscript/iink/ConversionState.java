/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * The conversion target passed to Editor.convert.
 */
package com.myscript.iink;

public enum ConversionState {
    DIGITAL_EDIT
}
