package com.selriro.st;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Edits a file as its hex text, two digits per byte: position counts hex digits from the start of
 * the file, so digits 32 and 33 are the byte at offset 16. save() writes the bytes back.
 */
public class HexEditor {

    private final File file;
    private final byte[] bytes;

    public HexEditor(String path) throws IOException {
        file = new File(path);
        bytes = Files.readAllBytes(file.toPath());
    }

    public void replacePosition(int position, char c) {
        int digit = Character.digit(c, 16);
        int b = bytes[position / 2] & 0xff;
        bytes[position / 2] = (byte) (position % 2 == 0 ? (digit << 4) | (b & 0x0f) : (b & 0xf0) | digit);
    }

    public void save() throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
