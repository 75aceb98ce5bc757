package com.selriro.st.helper.message;

/** A message of a watch session to its listener: a text. */
public abstract class Message {
    private final String text;

    protected Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
