/*
 * Names a list of ZeppItem; every override only forwards to ArrayList, so it behaves as a plain
 * ArrayList<ZeppItem>.
 */
package com.selriro.st.obj

class Zepp : ArrayList<ZeppItem>() {
    override fun contains(element: ZeppItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: ZeppItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ZeppItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): ZeppItem {
        return super.removeAt(index)
    }

    /**
     * Removes only the first element that is equal by equals, and returns false when none matches.
     */
    override fun remove(element: ZeppItem): Boolean {
        return super.remove(element)
    }

}
