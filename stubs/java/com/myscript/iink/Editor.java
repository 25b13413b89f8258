/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing.
 * An editor holds its part and listeners, converts nothing and exports
 * empty text, since no ink is ever recognized.
 */
package com.myscript.iink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Editor {

    private final ContentBlock rootBlock = new ContentBlock();
    private final List<IEditorListener> listeners = new ArrayList<>();
    private ContentPart part;

    public Editor() {
    }

    public void setPart(ContentPart part) {
        this.part = part;
    }

    public void addListener(IEditorListener listener) {
        listeners.add(listener);
    }

    public ContentBlock getRootBlock() {
        return rootBlock;
    }

    public void convert(ContentBlock block, ConversionState state) {
    }

    public String export_(ContentBlock block, MimeType mimeType) throws IOException {
        return "";
    }

    public void waitForIdle() {
    }

    public void clear() {
    }
}
