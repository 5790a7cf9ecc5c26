package com.ixreno.ewrite.utils;

/**
 * A point of a stroke in view pixels, as Bezier takes it.
 */
public class TimedPoint {
    public float x;
    public float y;

    public TimedPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
