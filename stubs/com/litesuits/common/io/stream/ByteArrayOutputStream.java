// Replacement for litesuits android-common's ByteArrayOutputStream (not served): the commons-io
// port it is, handed on to commons-io.
package com.litesuits.common.io.stream;

public class ByteArrayOutputStream extends org.apache.commons.io.output.ByteArrayOutputStream {
    public ByteArrayOutputStream(int size) {
        super(size);
    }
}
