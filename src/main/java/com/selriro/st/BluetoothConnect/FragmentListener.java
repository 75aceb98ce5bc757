/*
 * Five callbacks: an order click by id, language, refresh, sort and top-type selections.
 */
package com.selriro.st.BluetoothConnect;

public interface FragmentListener {
    void clickOrder(int id);
    void lang(String id);
    void refresh();
    void sort_by(String id);
    void top_type(String id);
}
