package app.core;

public final class CounterHolder {
    public static int counter;
}
