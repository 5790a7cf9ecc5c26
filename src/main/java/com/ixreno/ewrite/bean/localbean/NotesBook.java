package com.ixreno.ewrite.bean.localbean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * LitePal row of a notebook (columns bookId, bookEncoding) with its notes. isLock "1" means closed,
 * create_model "0" a pen book and "1" an app book, isUpLoad "1" synced with the server. The note list
 * starts empty and is filled only by an eager query on NotesBook itself.
 */
public class NotesBook extends DataSupport {
    private long id;
    private String bookId;
    private String bookEncoding;
    private String name;
    private String isLock;
    private String create_model;
    private String isUpLoad;
    private String count;
    private List<Notes> list = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookEncoding() {
        return bookEncoding;
    }

    public void setBookEncoding(String bookEncoding) {
        this.bookEncoding = bookEncoding;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    public String getCreate_model() {
        return create_model;
    }

    public void setCreate_model(String create_model) {
        this.create_model = create_model;
    }

    public String getIsUpLoad() {
        return isUpLoad;
    }

    public void setIsUpLoad(String isUpLoad) {
        this.isUpLoad = isUpLoad;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<Notes> getList() {
        return list;
    }

    /** The same list as getList(). */
    public List<Notes> getNotesList() {
        return list;
    }

    public void setList(List<Notes> list) {
        this.list = list;
    }
}
