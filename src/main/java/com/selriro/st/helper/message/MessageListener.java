/*
 * Callback through which a watch session delivers its messages.
 */
package com.selriro.st.helper.message;

public interface MessageListener {
    void onMessage(Message message);
}
