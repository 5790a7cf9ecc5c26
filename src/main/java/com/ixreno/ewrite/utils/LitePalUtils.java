/*
 * Stores and reads the signed-in user's data through LitePal. The user is found by the phone
 * number saved under "userPhone" in SPUtils. Each find method starts from findUserBean, which
 * loads the user with its associated lists, and returns an empty list instead of null when nothing
 * is there. Each single-item save reads the current list, replaces the entry with a matching key
 * in place or appends it, and writes the whole list back onto the user row. Nothing is stored when
 * no user row matches.
 */
package com.ixreno.ewrite.utils;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.bean.localbean.UserBean;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 数据库帮助类
 */

public class LitePalUtils {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LitePalUtils litePalUtils = null;

    private LitePalUtils() {

    }

    public static LitePalUtils getInstance() {
        if (litePalUtils == null) {
            synchronized (LitePalUtils.class) {
                if (litePalUtils == null) {
                    litePalUtils = new LitePalUtils();
                }
            }
        }
        return litePalUtils;
    }

    /**
     * 查找本地user表
     */
    public UserBean findUserBean() {
        List<UserBean> userBeanList = DataSupport.where("phone = ?", String
                .valueOf(SPUtils.get(EwriteApplication
                        .getAppContext(), "userPhone", ""))).find(UserBean.class, true);
        if (userBeanList != null && userBeanList.size() > 0) {
            return userBeanList.get(0);
        }
        return null;
    }


    /**
     * 从当前用户信息中取得笔记本列表
     */
    public List<NotesBook> findNotesBookList() {
        UserBean user = findUserBean();
        List<NotesBook> notesBooks = user == null ? null : user.getNotesBooksList();
        if (notesBooks != null && notesBooks.size() > 0) {
            return notesBooks;
        }
        return new ArrayList<>();
    }

    /**
     * 从当前用户信息中取得笔的使用记录列表
     */
    public List<PenHistory> findPenHistoryList() {
        List<PenHistory> penHistories = null;
        // findUserBean is called twice here, so two separate queries run.
        if (findUserBean() != null) {
            penHistories = findUserBean().getPenHistoryList();
        }
        if (penHistories != null && penHistories.size() > 0) {
            return penHistories;
        }
        return new ArrayList<>();
    }

    /**
     * 从当前用户信息中取得旗标列表
     */
    public List<FlagBean> findFlagBeanList() {
        UserBean user = findUserBean();
        List<FlagBean> flagList = user == null ? null : user.getFlagBeanList();
        if (flagList != null && flagList.size() > 0) {
            return flagList;
        }
        return new ArrayList<>();
    }

    /**
     * 从本地数据库取得当前笔记本
     */
    public NotesBook findNotesBook(String bookId) {
        List<NotesBook> notesBooks = findNotesBookList();
        if (notesBooks != null && notesBooks.size() > 0) {
            for (int i = 0; i < notesBooks.size(); i++) {
                if (bookId.equals(notesBooks.get(i).getBookId())) {
                    return notesBooks.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 从本地数据库取得笔记列表
     */
    public List<Notes> findNotesList(String bookId) {
        // Returns an empty list when the book is not found for the current user.
        NotesBook notesBook = findNotesBook(bookId);
        if (notesBook != null) {
            return notesBook.getList();
        }
        return new ArrayList<>();
    }

    /**
     * 从本地数据库中找当前点击的笔记
     */
    public Notes findNotes(String bookId, String noteId) {
        List<Notes> notes = findNotesList(bookId);

        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                if (noteId.equals(notes.get(i).getNoteId())) {
                    return notes.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 保存当前用户信息
     */
    public void saveUserBean(NetUserBean userBeanNet) {
        // Matches by the phone in the network bean, not the saved "userPhone". An existing row
        // keeps its other fields and only these four are overwritten.
        List<UserBean> userBeanList = DataSupport.where("phone = ?", userBeanNet.getPhone()).find(UserBean.class, true);
        UserBean userBean = null;
        if (userBeanList != null && userBeanList.size() > 0) {
            userBean = userBeanList.get(0);
        } else {
            userBean = new UserBean();
        }
        userBean.setUname(userBeanNet.getUname());
        userBean.setToken(userBeanNet.getToken());
        userBean.setPhone(userBeanNet.getPhone());
        userBean.setState(userBeanNet.getState());
        userBean.saveOrUpdate("phone = ?", userBeanNet.getPhone());
    }

    /**
     * 保存笔记本列表
     */
    public void saveNotesBookList(List<NotesBook> notesBookList) {
        // A null or empty list is not written, so an existing stored list cannot be cleared
        // through this method.
        UserBean user = findUserBean();
        //没找到当前用户不存储笔记本信息
        if (user == null) {
            return;
        }
        if (notesBookList != null && notesBookList.size() > 0) {
            user.setNotesBooksList(notesBookList);
            user.saveOrUpdate("phone = ?", String
                    .valueOf(SPUtils.get(EwriteApplication
                            .getAppContext(), "userPhone", "")));
        }
    }

    /**
     * 保存笔的使用记录
     */
    public void savePenHistoryList(List<PenHistory> penHistoryList) {
        UserBean user = findUserBean();
        //没找到当前用户不存储笔的使用记录
        if (user == null) {
            return;
        }
        if (penHistoryList != null && penHistoryList.size() > 0) {
            user.setPenHistoryList(penHistoryList);
            user.saveOrUpdate("phone = ?", String
                    .valueOf(SPUtils.get(EwriteApplication
                            .getAppContext(), "userPhone", "")));
        }
    }

    /**
     * 保存旗标列表
     */
    public void saveFlagBeanList(List<FlagBean> flagBeanList) {
        UserBean user = findUserBean();
        //没找到当前用户不存储旗标信息
        if (user == null) {
            return;
        }
        if (flagBeanList != null && flagBeanList.size() > 0) {
            user.setFlagBeanList(flagBeanList);
            user.saveOrUpdate("phone = ?", String
                    .valueOf(SPUtils.get(EwriteApplication
                            .getAppContext(), "userPhone", "")));
        }
    }

    /**
     * 保存旗标信息
     */
    public void saveFlagBean(FlagBean flagBean) {
        // Example: stored names [A, B] and saving B gives position 1, so B is replaced in place
        // and the list stays [A, B]. Saving C finds no match and gives [A, B, C].
        List<FlagBean> flagBeanList = findFlagBeanList();
        List<String> nameList = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < flagBeanList.size(); i++) {
            if (flagBean.getName().equals(flagBeanList.get(i).getName())) {
                position = i;
            }
            nameList.add(flagBeanList.get(i).getName());
        }
        // Whenever the name is present, position holds the index of the last entry with that name.
        if (nameList.contains(flagBean.getName())) {
            flagBeanList.remove(position);
            flagBeanList.add(position, flagBean);
        } else {
            flagBeanList.add(flagBean);
        }
        saveFlagBeanList(flagBeanList);
    }

    /**
     * 保存笔记本
     */
    public void saveNotesBook(NotesBook notesBook) {
        // Keyed by bookId in the same way saveFlagBean keys by name: a matching book is replaced
        // at its index, otherwise it is appended.
        List<NotesBook> notesBookList = findNotesBookList();
        List<String> bookIdList = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < notesBookList.size(); i++) {
            if (notesBook.getBookId().equals(notesBookList.get(i).getBookId())) {
                position = i;
            }
            bookIdList.add(notesBookList.get(i).getBookId());
        }
        if (bookIdList.contains(notesBook.getBookId())) {
            notesBookList.remove(position);
            notesBookList.add(position, notesBook);
        } else {
            notesBookList.add(notesBook);
        }
        saveNotesBookList(notesBookList);
    }

    /**
     * 保存笔记列表
     */
    public void saveNotesList(String bookId, List<Notes> notesList) {
        // The book must already exist for the current user, because notesBook is used without a
        // null check. Notes are appended with no check on noteId, so saving a note whose id is
        // already stored, such as n1 into [n1], gives [n1, n1].
        NotesBook notesBook = findNotesBook(bookId);
        List<Notes> notesLocalist = notesBook.getList();
        notesLocalist.addAll(notesList);
        notesBook.setList(notesLocalist);
        saveNotesBook(notesBook);
    }

    /**
     * 保存当前笔记
     */
    public void saveNotes(String bookId, Notes note) {
        // Wraps the single note in a list and goes through saveNotesList, so it is appended the
        // same way.
        List<Notes> notesList = new ArrayList<>();
        notesList.add(note);
        saveNotesList(bookId, notesList);
    }

}
