package app.core;

public final class CallbackWrapper implements a.p.b.d_2.a_2 {
    public final d.c.a.a_2 callback;

    public CallbackWrapper(final d.c.a.a_2 callback) {
        this.callback = callback;
    }
}
