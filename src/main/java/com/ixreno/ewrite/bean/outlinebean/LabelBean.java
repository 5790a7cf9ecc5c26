/*
 * Stores a beanName string and a set of int flags, one per kind of notebook or note operation, as
 * a LitePal model. Every flag starts at 0. Only plain getters and setters touch them, so what each
 * value means is settled by callers. A caller sets the flags it needs and then saves or updates
 * the row through DataSupport.
 */
package com.ixreno.ewrite.bean.outlinebean;

import org.litepal.crud.DataSupport;

@SuppressWarnings("ALL")
public class LabelBean extends DataSupport {

    /**
     * Starts as the text labelbean, so unlike the flags it is never at a Java default; only
     * setBeanName changes it.
     */
    private String beanName = "labelbean";
    /**
     * Like every int field here, starts at 0 and changes only through its setter, which stores any
     * int with no range check.
     */
    private int CREATE_FLAG = 0;
    private int RENAME_FLAG = 0;
    private int DELETE_FLAG = 0;

    //笔记本条目的增删改及上传
    private int CREATE_NOTEBOOK = 0;
    private int RENAME_NOTEBOOK = 0;
    private int DELETE_NOTEBOOK = 0;
    /**
     * Kept as an int, while other beans in this package keep upload state as a string.
     */
    private int ISUPLOAD_NOTEBOOK = 0;

    //笔记需要增删改移动转背景
    private int CREATE_NOTE = 0;
    private int DELETE_NOTE = 0;
    private int MOVE_NOTE = 0;
    private int CHANGE_NOTE_CONTENT = 0;
    private int MOVE_NOTE_CONTENT = 0;
    private int CHOOSE_NOTE_FLAG = 0;
    private int ADD_BG_NOTE = 0;
    /**
     * Sits in the note group though its name refers to a notebook; the grouping has no effect on
     * how it is stored.
     */
    private int CLOSE_NOTE_BOOK = 0;
    private int CHANGE_NOTE_BG = 0;

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    /**
     * Getter and setter names copy the field names exactly, upper case and underscores included,
     * e.g. getCREATE_FLAG and setCREATE_FLAG.
     */
    public int getCREATE_FLAG() {
        return CREATE_FLAG;
    }

    /**
     * LitePal update calls skip fields that hold a Java default, so writing 0 through this or any
     * other flag setter and then updating leaves the stored value unchanged unless setToDefault
     * names that field.
     */
    public void setCREATE_FLAG(int CREATE_FLAG) {
        this.CREATE_FLAG = CREATE_FLAG;
    }


    public int getRENAME_FLAG() {
        return RENAME_FLAG;
    }

    public void setRENAME_FLAG(int RENAME_FLAG) {
        this.RENAME_FLAG = RENAME_FLAG;
    }

    public int getDELETE_FLAG() {
        return DELETE_FLAG;
    }

    public void setDELETE_FLAG(int DELETE_FLAG) {
        this.DELETE_FLAG = DELETE_FLAG;
    }

    public int getCREATE_NOTEBOOK() {
        return CREATE_NOTEBOOK;
    }

    public void setCREATE_NOTEBOOK(int CREATE_NOTEBOOK) {
        this.CREATE_NOTEBOOK = CREATE_NOTEBOOK;
    }

    public int getRENAME_NOTEBOOK() {
        return RENAME_NOTEBOOK;
    }

    public void setRENAME_NOTEBOOK(int RENAME_NOTEBOOK) {
        this.RENAME_NOTEBOOK = RENAME_NOTEBOOK;
    }

    public int getDELETE_NOTEBOOK() {
        return DELETE_NOTEBOOK;
    }

    public void setDELETE_NOTEBOOK(int DELETE_NOTEBOOK) {
        this.DELETE_NOTEBOOK = DELETE_NOTEBOOK;
    }

    public int getISUPLOAD_NOTEBOOK() {
        return ISUPLOAD_NOTEBOOK;
    }

    public void setISUPLOAD_NOTEBOOK(int ISUPLOAD_NOTEBOOK) {
        this.ISUPLOAD_NOTEBOOK = ISUPLOAD_NOTEBOOK;
    }

    public int getCREATE_NOTE() {
        return CREATE_NOTE;
    }

    public void setCREATE_NOTE(int CREATE_NOTE) {
        this.CREATE_NOTE = CREATE_NOTE;
    }

    public int getDELETE_NOTE() {
        return DELETE_NOTE;
    }

    public void setDELETE_NOTE(int DELETE_NOTE) {
        this.DELETE_NOTE = DELETE_NOTE;
    }

    public int getMOVE_NOTE() {
        return MOVE_NOTE;
    }

    public void setMOVE_NOTE(int MOVE_NOTE) {
        this.MOVE_NOTE = MOVE_NOTE;
    }

    public int getCHANGE_NOTE_CONTENT() {
        return CHANGE_NOTE_CONTENT;
    }

    public void setCHANGE_NOTE_CONTENT(int CHANGE_NOTE_CONTENT) {
        this.CHANGE_NOTE_CONTENT = CHANGE_NOTE_CONTENT;
    }

    public int getMOVE_NOTE_CONTENT() {
        return MOVE_NOTE_CONTENT;
    }

    public void setMOVE_NOTE_CONTENT(int MOVE_NOTE_CONTENT) {
        this.MOVE_NOTE_CONTENT = MOVE_NOTE_CONTENT;
    }

    public int getCHOOSE_NOTE_FLAG() {
        return CHOOSE_NOTE_FLAG;
    }

    public void setCHOOSE_NOTE_FLAG(int CHOOSE_NOTE_FLAG) {
        this.CHOOSE_NOTE_FLAG = CHOOSE_NOTE_FLAG;
    }

    public int getADD_BG_NOTE() {
        return ADD_BG_NOTE;
    }

    public void setADD_BG_NOTE(int ADD_BG_NOTE) {
        this.ADD_BG_NOTE = ADD_BG_NOTE;
    }

    public int getCLOSE_NOTE_BOOK() {
        return CLOSE_NOTE_BOOK;
    }

    public void setCLOSE_NOTE_BOOK(int CLOSE_NOTE_BOOK) {
        this.CLOSE_NOTE_BOOK = CLOSE_NOTE_BOOK;
    }

    public int getCHANGE_NOTE_BG() {
        return CHANGE_NOTE_BG;
    }

    public void setCHANGE_NOTE_BG(int CHANGE_NOTE_BG) {
        this.CHANGE_NOTE_BG = CHANGE_NOTE_BG;
    }
}
