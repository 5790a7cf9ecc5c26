/*
 * LitePal model, since it extends DataSupport, holding one record's color, book and page ids, five
 * single-letter int fields and a pointStr text. It is also Serializable. Every method is a plain
 * getter or setter with no checks, plus a toString for logging.
 */
package com.ixreno.ewrite.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Points extends DataSupport implements Serializable {
    /**
     * In LitePal an int or long field named id maps to the table's generated key rather than an
     * ordinary column.
     */
    private int id;
    private int color;
    /**
     * bookid and pageid are strings and stay null until set; nothing here checks their format.
     */
    private String bookid;
    private String pageid;
    private int B;
    private int V;
    private int X;
    private int Y;
    private int F;
    private String pointStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public int getB() {
        return B;
    }

    public void setB(int b) {
        this.B = b;
    }

    public int getV() {
        return V;
    }

    public void setV(int v) {
        this.V = v;
    }

    public int getX() {
        return X;
    }

    public void setX(int x) {
        this.X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        this.Y = y;
    }

    public int getF() {
        return F;
    }

    public void setF(int f) {
        this.F = f;
    }

    public String getPointStr() {
        return pointStr;
    }

    public void setPointStr(String pointStr) {
        this.pointStr = pointStr;
    }

    @Override
    public String toString() {
        // Prints fields in its own order, not declaration order; a null string still appears
        // inside quotes, e.g. bookid='null'.
        return "Points{" +
                "id=" + id +
                ", X=" + X +
                ", Y=" + Y +
                ", F=" + F +
                ", V=" + V +
                ", B=" + B +
                ", bookid='" + bookid + '\'' +
                ", pageid='" + pageid + '\'' +
                ", color=" + color +
                ", pointStr='" + pointStr + '\'' +
                '}';
    }
}
