/*
 * Stand-in for MyScript iink (com.myscript.iink), a handwriting recognizer that no reachable package
 * offers; it recognizes nothing. The engine cannot be created: create() refuses every certificate, since no
 * licence key exists here (MyCertificate holds none). The other members are plain bodies that only
 * let the app's code compile.
 */
package com.myscript.iink;

import java.io.File;
import java.io.IOException;

public class Engine {

    private final Configuration configuration = new Configuration();

    private Engine() {
    }

    /**
     * Refuses every certificate: no licence key exists for this stand-in.
     */
    public static Engine create(byte[] certificate) {
        throw new IllegalArgumentException("invalid certificate");
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ContentPackage createPackage(File file) throws IOException {
        return new ContentPackage();
    }
}
