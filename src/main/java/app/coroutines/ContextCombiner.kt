/*
 * Fold step that adds one element to a coroutine context, replacing any element with the same key
 * and moving a continuation interceptor to the outermost position.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ContextCombiner : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    override fun invoke (acc: CoroutineContext, element: CoroutineContext.Element):
            CoroutineContext {
        val removed = acc.minusKey(element.key)
        // If the replaced key was the only one present, the element alone is the result.
        return if (removed === EmptyCoroutineContext) {
            element
        } else {
            // the interceptor, if any, is kept as the outermost element
            val interceptor = removed[ContinuationInterceptor]
            if (interceptor == null) {
                CombinedContext(removed, element)
            } else {
                val left = removed.minusKey(ContinuationInterceptor)
                // Example: acc holds only an interceptor, so left is empty and the result is the
                // element wrapped by the interceptor.
                if (left === EmptyCoroutineContext) CombinedContext(element, interceptor)
                else CombinedContext(CombinedContext(left, element), interceptor)
            }
        }
    }
}
