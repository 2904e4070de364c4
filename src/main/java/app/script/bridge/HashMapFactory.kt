/*
 * Supplies a new empty String-to-String HashMap on every invocation.
 */
package app.script.bridge

object HashMapFactory : () -> HashMap<String, String> {
    override fun invoke(): HashMap<String, String> = HashMap()
}
