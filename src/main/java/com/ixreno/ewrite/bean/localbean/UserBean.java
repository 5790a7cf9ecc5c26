/*
 * Maps one local user row through LitePal. The four string columns copy the account fields of the
 * login answer. The three lists are one-to-many links to NotesBook, PenHistory and FlagBean rows.
 * Each list starts empty rather than null, so a caller can add to it before saving. A setter
 * stores the list it is given, not a copy, and can put null in place of the empty list.
 */
package com.ixreno.ewrite.bean.localbean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * LitePal row of a user who logged in on this device (column phone), with the user's notebooks, pen history and flags.
 */
public class UserBean extends DataSupport {
    private String uname;
    private String token;
    private String phone;
    private String state;
    private List<NotesBook> notesBooksList = new ArrayList<>();
    private List<PenHistory> penHistoryList = new ArrayList<>();
    private List<FlagBean> flagBeanList = new ArrayList<>();

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<NotesBook> getNotesBooksList() {
        return notesBooksList;
    }

    public void setNotesBooksList(List<NotesBook> notesBooksList) {
        this.notesBooksList = notesBooksList;
    }

    public List<PenHistory> getPenHistoryList() {
        return penHistoryList;
    }

    public void setPenHistoryList(List<PenHistory> penHistoryList) {
        this.penHistoryList = penHistoryList;
    }

    public List<FlagBean> getFlagBeanList() {
        return flagBeanList;
    }

    public void setFlagBeanList(List<FlagBean> flagBeanList) {
        this.flagBeanList = flagBeanList;
    }
}
