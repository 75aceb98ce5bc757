package com.selriro.st.helper.message;

/** The session failed; the text says why. */
public class FailureMessage extends Message {
    public FailureMessage(String text) {
        super(text);
    }
}
