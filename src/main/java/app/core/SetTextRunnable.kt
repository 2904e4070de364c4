/*
 * Sets the given text on the loader parent's view, and does nothing when that view is null.
 */
package app.core

internal class SetTextRunnable(private val owner: CmsInfoLoader, private val text: String): Runnable{
    override fun run() {
        owner.parent.view?.text = text
    }
}
