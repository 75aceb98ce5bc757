/*
 * Callback reporting a favourite flag together with an idMsg string.
 */
package com.selriro.st.BluetoothConnect;

public interface MyChangeFavListener {
   void click(boolean isFav,String idMsg);
}
