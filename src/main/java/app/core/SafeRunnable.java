/*
 * Runs a Kotlin block and swallows any Exception it throws, appending the message to the log only
 * when showErrors is set. Throwables that are not Exceptions still propagate.
 */
package app.core;

import app.log.LogKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SafeRunnable implements Runnable {
    public final Function0<Unit> block;
    public final boolean showErrors;

    @Override
    public final void run() {
        try {
            block.invoke();
        } catch (Exception e) {
            if (showErrors) {
                LogKt.appendLogln(e.getMessage());
            }
        }
    }

    public SafeRunnable(Function0<Unit> block, boolean showErrors) {
        this.block = block;
        this.showErrors = showErrors;
    }
}
