package app.core;

import app.log.LogKt;

/**
 * Runs a block and swallows any Exception; the message is logged only when showErrors is set.
 * Errors other than Exception still propagate.
 */
public final class SafeRunnable implements Runnable {
    public final d.c.a.a_2 block;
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

    public SafeRunnable(d.c.a.a_2 block, boolean showErrors) {
        this.block = block;
        this.showErrors = showErrors;
    }
}
