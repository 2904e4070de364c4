package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackWrapper {
    public final Function0<Unit> callback;

    public CallbackWrapper(final Function0<Unit> callback) {
        this.callback = callback;
    }
}
