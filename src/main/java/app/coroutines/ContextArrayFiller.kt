/*
 * Fold step that stores each context element at the shared index and then advances it, so the
 * array must fit every element.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class ContextArrayFiller (
    private val elements: Array<CoroutineContext>,
    private val index: Ref.IntRef
): (Unit, CoroutineContext.Element) -> Unit {
    override fun invoke(unit: Unit, element: CoroutineContext.Element) {
        elements[index.element++] = element
    }
}
