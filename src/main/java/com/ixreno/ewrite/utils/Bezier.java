/*
 * Holds a cubic Bezier segment as four timed points; point evaluates one axis at parameter t, and
 * length calls it for x and y to approximate the arc length by a polyline.
 */
package com.ixreno.ewrite.utils;

public class Bezier {
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    /**
     * 获取曲线长度（取 11 个采样点的折线长度近似）
     */
    public float length() {
        float temp = 0;
        double x = 0;
        double y = 0;
        // Eleven samples at t = 0, 0.1, …, 1 give ten chords; a straight segment from (0,0) to
        // (10,0) with controls at its thirds sums to 10.
        for (int i = 0; i <= 10; i++) {
            double t = (double) i / 10;
            double newX = point((float) t, startPoint.x, control1.x, control2.x, endPoint.x);
            double newY = point((float) t, startPoint.y, control1.y, control2.y, endPoint.y);

            // The first sample only seeds the previous point.
            if (i > 0) {
                double x_q = newX - x;
                double y_q = newY - y;
                temp += Math.sqrt(x_q * x_q + y_q * y_q);
            }
            x = newX;
            y = newY;
        }
        return temp;

    }

    /**
     * 贝塞尔点计算算法（三次贝塞尔曲线在 t 处的取值）
     */
    public double point(float t, float startValue, float control1, float control2, float endValue) {
        // At t = 0 this is startValue and at t = 1 it is endValue.
        return startValue * (1.0 - t) * (1.0 - t) * (1.0 - t)
                + 3.0 * control1 * (1.0 - t) * (1.0 - t) * t
                + +3.0 * control2 * (1.0 - t) * t * t
                + endValue * t * t * t;
    }


}
