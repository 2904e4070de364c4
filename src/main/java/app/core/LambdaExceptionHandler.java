package app.core;

// UncaughtExceptionHandler的Lambda包装类
public final class LambdaExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final d.c.a.l callback;

    @Override
    public final void uncaughtException(Thread p0, Throwable e) {
        callback.invoke(e);
    }


    public LambdaExceptionHandler(d.c.a.l callback) {
        this.callback = callback;
    }
}
