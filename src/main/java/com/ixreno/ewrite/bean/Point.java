package com.ixreno.ewrite.bean;

/**
 * One pen record as drawn and stored: its color (hex RGB, e.g. "333333") and the record's hex body.
 * Lists of points are kept as Gson JSON in a note's points.
 */
public class Point {
    private String color;
    private String pointsStr;

    public Point(String color, String pointsStr) {
        this.color = color;
        this.pointsStr = pointsStr;
    }

    public String getColor() {
        return color;
    }

    public String getPointsStr() {
        return pointsStr;
    }
}
