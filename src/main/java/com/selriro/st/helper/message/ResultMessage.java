package com.selriro.st.helper.message;

/** The watch's answer to the session. */
public class ResultMessage extends Message {
    public ResultMessage(String text) {
        super(text);
    }
}
