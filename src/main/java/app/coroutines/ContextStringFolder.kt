/*
 * Fold step that joins element strings with ", " and gives the first element no leading separator.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext

object ContextStringFolder: (String, CoroutineContext.Element) -> String {
    override fun invoke(acc: String, element: CoroutineContext.Element): String {
        return if (acc.isEmpty()) {
            element.toString()
        } else ("$acc, $element")
    }
}
