package com.selriro.st.helper.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

/** Changes single bytes of a file in place: writeChar keeps a character for a position, flush writes the kept ones. */
public class RandomFileEditor {
    private final String path;
    private final Map<Integer, Character> pending = new TreeMap<>();

    public RandomFileEditor(String path) {
        this.path = path;
    }

    public void writeChar(int position, char c) {
        pending.put(position, c);
    }

    public void flush() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            for (Map.Entry<Integer, Character> e : pending.entrySet()) {
                file.seek(e.getKey());
                file.write(e.getValue());
            }
        }
        pending.clear();
    }
}
