package app.time;

import kotlin.jvm.functions.Function0;

/** The game clock in seconds: it advances only while the game ticks, so a pause stops it. */
public final class Clock implements Function0<Double> {
    private volatile double now;

    public double getNow() {
        return now;
    }

    public void advance(double dt) {
        now += dt;
    }

    @Override
    public Double invoke() {
        return now;
    }
}
