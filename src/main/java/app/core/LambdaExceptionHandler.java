package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// UncaughtExceptionHandler的Lambda包装类
public final class LambdaExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final Function1<? super Throwable, Unit> callback;

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        callback.invoke(e);
    }


    public LambdaExceptionHandler(Function1<? super Throwable, Unit> callback) {
        this.callback = callback;
    }
}
