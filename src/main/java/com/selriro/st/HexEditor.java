package com.selriro.st;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Patches a file's bytes: replacePosition(position, c) puts the character c as one byte at the
 * byte offset position, as the app's other model-id patch (RandomFileEditor) does. save() writes
 * the bytes back.
 */
public class HexEditor {

    private final File file;
    private final byte[] bytes;

    public HexEditor(String path) throws IOException {
        file = new File(path);
        bytes = Files.readAllBytes(file.toPath());
    }

    public void replacePosition(int position, char c) {
        bytes[position] = (byte) c;
    }

    public void save() throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
