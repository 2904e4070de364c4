/*
 * Runs one accessibility global action chosen by kind through TouchInjector, so back, home or
 * recents can be posted as a plain Runnable. Callers use the shared instances, and a kind outside
 * 0 to 2 throws a NullPointerException.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;

import app.trigger.TouchInjector;

/**
 * The three shared instances pass the global action back, home or recents to performGlobalAction,
 * each with false as its second argument.
 */
public final class GlobalActionRunnable implements Runnable {
    public final int kind;
    public static final GlobalActionRunnable BACK    = new GlobalActionRunnable(0);
    public static final GlobalActionRunnable HOME    = new GlobalActionRunnable(1);
    public static final GlobalActionRunnable RECENTS = new GlobalActionRunnable(2);


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK, false);
                return;
            case 1:
                TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME, false);
                return;
            case 2:
                TouchInjector.INSTANCE.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS, false);
                return;
            default:
                throw null;
        }
    }

    /**
     * The constructor is public, so kinds other than the shared 0, 1 and 2 can be built, but they
     * fail only when run.
     */
    public GlobalActionRunnable(int kind) {
        this.kind = kind;
    }


}
