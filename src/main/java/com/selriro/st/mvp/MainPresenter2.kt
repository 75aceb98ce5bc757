/*
 * Reads the element children of each node in a parsed XML NodeList and sends every recognised
 * field to MainView through Moxy's view state. The view state is a MainView$$State from
 * MainPresenter2$$ViewStateProvider, which holds calls until a view attaches.
 */
package com.selriro.st.mvp

import moxy.MvpPresenter
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import org.w3c.dom.Element
import org.w3c.dom.NodeList

class MainPresenter2 : MvpPresenter<MainView>() {
    /**
     * Hands each known child of the watchfaceinfo elements to the view.
     */
    fun parseWatchFaceInfo(list: NodeList) {
        for (i in 0 until list.length) {
            val children = list.item(i).childNodes
            for (j in 0 until children.length) {
                // Only direct children are visited; text and comment nodes fail the Element cast
                // and are skipped.
                val node = children.item(j) as? Element ?: continue
                // Each tag matches in two spellings, capitalised or lower case, and all others are
                // ignored. An element that appears twice sends two updates.
                when (node.tagName) {
                    "Preview", "preview" -> viewState.update(UpdateResult.Preview)
                    "Author", "author" -> viewState.update(UpdateResult.Author(node.textContent))
                    "Title", "title" -> viewState.update(UpdateResult.Description(node.textContent))
                    "Version", "version" -> viewState.update(UpdateResult.Version(node.textContent))
                }
            }
        }
    }
}

class `MainPresenter2$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<*> = `MainView$$State`()
}
