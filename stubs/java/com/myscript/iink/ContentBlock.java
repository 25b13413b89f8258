/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * The root block of an editor, with no content.
 */
package com.myscript.iink;

public class ContentBlock {
}
