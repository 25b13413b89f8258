/*
 * Stand-in for MyScript iink's reference editor view (com.myscript.iink.uireferenceimplementation),
 * part of a handwriting recognizer that no reachable package offers. A plain View that draws no ink;
 * setEngine gives it an Editor.
 */
package com.myscript.iink.uireferenceimplementation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.myscript.iink.Editor;
import com.myscript.iink.Engine;

public class EditorView extends View {

    private Editor editor;
    private int inputMode;

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEngine(Engine engine) {
        editor = new Editor();
    }

    public Editor getEditor() {
        return editor;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }
}
