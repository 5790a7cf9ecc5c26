/*
 * Mirrors server lists into the local LitePal database: bound pens, notebook flags, one note's
 * flags, notebooks, the notes of one book and note backgrounds. Each sync method returns at once
 * on a null or empty server list, so an empty response leaves local rows untouched. Most methods
 * load local rows, delete those whose key is absent from the server list, update rows whose key
 * matches and insert the rest with saveOrUpdate keyed on that column. Pens, flags and notebooks
 * also keep a cached list through LitePalUtils that is re-saved as rows change, while notes live
 * on their NotesBook's list. Backgrounds are replaced wholesale.
 */
package com.ixreno.ewrite.https;

import com.ixreno.ewrite.bean.localbean.BindPenList;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.LocalNoteBackGroudBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBackGroudBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.utils.LitePalUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SyncDataManager {
    /**
     * Shared instance, created lazily by the first getInstance call.
     */
    private static SyncDataManager syncDataInstance;

    private SyncDataManager() {}
    public static SyncDataManager getInstance() {
        if (syncDataInstance == null) {
            synchronized (SyncDataManager.class) {
                // Second null check under the class lock stops a thread that waited on the lock
                // from building another instance after the first thread already did.
                if (syncDataInstance == null) {
                    syncDataInstance = new SyncDataManager();
                }
            }
        }
        return syncDataInstance;
    }

    /**
     * 保存书写历史中的笔信息
     */
    public void syncBindPenData(List<BindPenList> penList) {
        if (penList == null || penList.size() == 0) return;
        // Cached pen history kept by LitePalUtils; it is changed in place below and re-saved after
        // every change.
        List<PenHistory> penHistoryList = LitePalUtils.getInstance().findPenHistoryList();
        if (penHistoryList != null && penHistoryList.size() > 0) {
            // Stale pens are pruned only when there are more local pens than server pens: local
            // [A,B,C] with server [A,D] deletes B and C, but local [A,B] with server [A,D] deletes
            // nothing and just adds D.
            if (penHistoryList.size() > penList.size()) {
                // Server pens are matched to local ones by comparing the server encoding with the
                // local penId.
                ArrayList<String> penOnLineIds = new ArrayList<>();
                for (int i = 0; i < penList.size(); i++) {
                    penOnLineIds.add(penList.get(i).getEncoding());
                }
                for (int i = 0; i < penHistoryList.size(); i++) {
                    PenHistory penHistory = penHistoryList.get(i);
                    if (!penOnLineIds.contains(penHistory.getPenId())) {
                        // Deletes the stored row; the next line drops it from the cached list as
                        // well.
                        penHistory.delete();
                        penHistoryList.remove(i);
                        // Steps back one index because remove shifts the following element into
                        // slot i, which would otherwise be skipped.
                        i--;
                        LitePalUtils.getInstance().savePenHistoryList(penHistoryList);
                    }
                }
            }
            // Built after pruning, so it holds only the ids that are still stored locally.
            ArrayList<String> penLocalIds = new ArrayList<>();
            for (int i = 0; i < penHistoryList.size(); i++) {
                penLocalIds.add(penHistoryList.get(i).getPenId());
            }
            for (int i = 0; i < penList.size(); i++) {
                if (penLocalIds.contains(penList.get(i).getEncoding())) {
                    // Re-reads the stored row by penId with eager loading rather than reusing the
                    // cached object, then overwrites name and address from the server copy.
                    List<PenHistory> penHistories = DataSupport.where("penId = ?",penList.get(i).getEncoding()).find(PenHistory.class, true);
                    PenHistory penHistory = penHistories.get(0);
                    penHistory.setName(penList.get(i).getTitle());
                    penHistory.setPenId(penList.get(i).getEncoding());
                    penHistory.setAddress(penList.get(i).getAddress());
                    // Keyed on penId, so this updates the existing row instead of inserting a
                    // duplicate.
                    penHistory.saveOrUpdate("penId = ?",penList.get(i).getEncoding());
                } else {
                    PenHistory penHistory = new PenHistory();
                    penHistory.setName(penList.get(i).getTitle());
                    penHistory.setPenId(penList.get(i).getEncoding());
                    penHistory.setAddress(penList.get(i).getAddress());
                    penHistory.saveOrUpdate("penId = ?",penList.get(i).getEncoding());
                    // New pens are appended to the cache and the cache is saved right away, once
                    // per added pen.
                    penHistoryList.add(penHistory);
                    LitePalUtils.getInstance().savePenHistoryList(penHistoryList);
                }
            }
        } else {
            for (int i = 0; i < penList.size(); i++) {
                PenHistory penHistory = new PenHistory();
                penHistory.setName(penList.get(i).getTitle());
                penHistory.setPenId(penList.get(i).getEncoding());
                penHistory.setAddress(penList.get(i).getAddress());
                // Only pens created when no local history exists get isBreakOut set to "0"; pens
                // added by the other branch leave it unset.
                penHistory.setIsBreakOut("0");
                penHistory.saveOrUpdate("penId = ?",penList.get(i).getEncoding());
                penHistoryList.add(penHistory);
                LitePalUtils.getInstance().savePenHistoryList(penHistoryList);
            }
        }
    }

    /**
     * 保存笔记本的标签列表
     */
    public void syncFlagListData(List<NetFlagBean> flagList) {
        if (flagList == null || flagList.size() == 0) return;
        List<FlagBean> flagBeans = LitePalUtils.getInstance().findFlagBeanList();
        // Same prune, update and insert pattern as the pen sync, but local flags are keyed by
        // flagId for matching and by name for storage.
        if (flagBeans != null && flagBeans.size() > 0) {
            if (flagBeans.size() > flagList.size()) {
                ArrayList<Object> flagOnLineIds = new ArrayList<>();
                for (int i = 0; i < flagList.size(); i++) {
                    // Server ids are collected as plain objects and compared against the stored
                    // flagId strings.
                    flagOnLineIds.add(flagList.get(i).getId());
                }
                for (int i = 0; i < flagBeans.size(); i++) {
                    FlagBean flagBean = flagBeans.get(i);
                    if (!flagOnLineIds.contains(flagBean.getFlagId())) {
                        flagBean.delete();
                        flagBeans.remove(i);
                        i--;
                        LitePalUtils.getInstance().saveFlagBeanList(flagBeans);
                    }
                }
            }
            ArrayList<String> flagLocalIds = new ArrayList<>();
            for (int i = 0; i < flagBeans.size(); i++) {
                flagLocalIds.add(flagBeans.get(i).getFlagId());
            }
            for (int i = 0; i < flagList.size(); i++) {
                if (flagLocalIds.contains(flagList.get(i).getId())) {
                    // The stored flag is looked up by the server flag's name, not its id, so the
                    // name must already exist locally for get(0) to succeed.
                    List<FlagBean> flagBeanList = DataSupport.where("name = ?", flagList.get(i).getName()).find(FlagBean.class, true);
                    FlagBean flagBean = flagBeanList.get(0);
                    // Drops cached entries with the same name before the updated bean is appended,
                    // so the cache does not hold the old copy next to the new one.
                    for (int j = 0; j < flagBeans.size(); j++) {
                        if (flagBean.getName().equals(flagBeans.get(j).getName())) {
                            flagBeans.remove(j);
                        }
                    }
                    // Server id is stored as a string, the form flagId has throughout the local
                    // table.
                    flagBean.setFlagId(String.valueOf(flagList.get(i).getId()));
                    flagBean.setName(flagList.get(i).getName());
                    flagBean.setNumber(flagList.get(i).getNumber());
                    flagBean.setCtime(flagList.get(i).getCtime());
                    flagBean.setUid(flagList.get(i).getUid());
                    // Keyed on name: a server flag whose name matches a stored row overwrites that
                    // row.
                    flagBean.saveOrUpdate("name = ?", flagList.get(i).getName());
                    flagBeans.add(flagBean);
                    LitePalUtils.getInstance().saveFlagBeanList(flagBeans);
                } else {
                    FlagBean flagBean = new FlagBean();
                    flagBean.setFlagId(String.valueOf(flagList.get(i).getId()));
                    flagBean.setName(flagList.get(i).getName());
                    flagBean.setNumber(flagList.get(i).getNumber());
                    flagBean.setCtime(flagList.get(i).getCtime());
                    flagBean.setUid(flagList.get(i).getUid());
                    flagBean.saveOrUpdate("name = ?", flagList.get(i).getName());
                    flagBeans.add(flagBean);
                    LitePalUtils.getInstance().saveFlagBeanList(flagBeans);
                }
            }
        } else {
            // No local flags: every server flag is inserted and the cache is re-saved after each
            // one.
            for (int i = 0; i < flagList.size(); i++) {
                FlagBean flagBean = new FlagBean();
                flagBean.setFlagId(String.valueOf(flagList.get(i).getId()));
                flagBean.setName(flagList.get(i).getName());
                flagBean.setNumber(flagList.get(i).getNumber());
                flagBean.setCtime(flagList.get(i).getCtime());
                flagBean.setUid(flagList.get(i).getUid());
                flagBean.saveOrUpdate("name = ?", flagList.get(i).getName());
                flagBeans.add(flagBean);
                LitePalUtils.getInstance().saveFlagBeanList(flagBeans);
            }
        }
    }

    /**
     * 保存笔记点击进入的笔记页中的标签
     */
    public void syncNoteFlagListData(String bookId, String noteId, List<NetFlagBean> netFlagBeans) {
        if (netFlagBeans == null || netFlagBeans.size() == 0) return;
        List<NotesBook> notesBooks = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
        // The book with this bookId must already be stored, since the first result is taken
        // without a size check.
        NotesBook notesBook = notesBooks.get(0);
        List<Notes> noteList = notesBook.getList();
        ArrayList<String> flagNames = new ArrayList<>();
        // Placeholder used only when no note in the book has this noteId; saveOrUpdate then stores
        // a row carrying just the flag names.
        Notes note = new Notes();
        for (int j = 0; j < netFlagBeans.size(); j++) {
            flagNames.add(netFlagBeans.get(j).getName());
        }
        for (int i = 0; i < noteList.size(); i++) {
            if (noteList.get(i).getNoteId().equals(noteId)) {
                note = noteList.get(i);
                // Clears the old names first so the new list fully replaces them rather than
                // adding to them.
                if (note.getFlagList() != null) note.getFlagList().clear();
                break;
            }
        }
        note.setFlagList(flagNames);
        // Keyed on noteId, so the matched note row is updated in place.
        note.saveOrUpdate("noteId = ?", noteId);
    }

    /**
     * 保存笔记本列表
     */
    public void syncNoteBookListData(List<NetNoteBookBean> noteBookBeans) {
        if (noteBookBeans == null || noteBookBeans.size() == 0) return;
        List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
        // Unlike pens, flags and notes, pruning here always runs; after it the cached list holds
        // only books the server still has.
        if (notesBookList != null && notesBookList.size() > 0) {
            // Every local book missing from the server list is deleted, whatever the two counts:
            // a book deleted on the server while another was added leaves them equal.
            ArrayList<String> bookOnlineIds = new ArrayList<>();
            for (int i = 0; i < noteBookBeans.size(); i++) {
                bookOnlineIds.add(noteBookBeans.get(i).getId());
            }
            for (int i = 0; i < notesBookList.size(); i++) {
                NotesBook notesBook = notesBookList.get(i);
                // Local books are matched by bookId against the server id; with local
                // ["1","2","3"] and server ["2","4"], books 1 and 3 are deleted, 2 is updated and
                // 4 is inserted.
                if (!bookOnlineIds.contains(notesBook.getBookId())) {
                    notesBook.delete();
                    notesBookList.remove(i);
                    i--;
                    LitePalUtils.getInstance().saveNotesBookList(notesBookList);
                }
            }
            ArrayList<String> bookLocalIds = new ArrayList<>();
            for (int i = 0; i < notesBookList.size(); i++) {
                bookLocalIds.add(notesBookList.get(i).getBookId());
            }
            for (int i = 0; i < noteBookBeans.size(); i++) {
                NetNoteBookBean netNoteBookBean = noteBookBeans.get(i);
                if (bookLocalIds.contains(netNoteBookBean.getId())) {
                    List<NotesBook> booksList = DataSupport.where("bookId = ?", noteBookBeans.get(i).getId()).find(NotesBook.class, true);
                    NotesBook notesBook = booksList.get(0);
                    // The server id is parsed as a long and also used as the local primary id; a
                    // non-numeric id throws NumberFormatException.
                    notesBook.setId(Long.parseLong(netNoteBookBean.getId()));
                    notesBook.setBookId(netNoteBookBean.getId());
                    notesBook.setBookEncoding(netNoteBookBean.getBookcoding());
                    notesBook.setName(netNoteBookBean.getTitle());
                    // Lock switch, creation mode and upload state are copied straight from the
                    // server fields without conversion.
                    notesBook.setIsLock(netNoteBookBean.getSwitchX());
                    notesBook.setCreate_model(netNoteBookBean.getPhysics());
                    notesBook.setIsUpLoad(netNoteBookBean.getUnpload());
                    notesBook.setCount(netNoteBookBean.getCount());
                    notesBook.saveOrUpdate("bookId = ?", netNoteBookBean.getId());
                } else {
                    NotesBook notesBook = new NotesBook();
                    notesBook.setId(Long.parseLong(netNoteBookBean.getId()));
                    notesBook.setBookId(netNoteBookBean.getId());
                    notesBook.setBookEncoding(netNoteBookBean.getBookcoding());
                    notesBook.setName(netNoteBookBean.getTitle());
                    notesBook.setIsLock(netNoteBookBean.getSwitchX());
                    notesBook.setCreate_model(netNoteBookBean.getPhysics());
                    notesBook.setIsUpLoad(netNoteBookBean.getUnpload());
                    notesBook.setCount(netNoteBookBean.getCount());
                    notesBook.saveOrUpdate("bookId = ?", netNoteBookBean.getId());
                    // Only new books are appended to the cache; updated ones are already in it
                    // from the earlier load.
                    notesBookList.add(notesBook);
                }
            }
            // The cache is written once after all server books are handled, not once per book as
            // in the pen and flag syncs.
            LitePalUtils.getInstance().saveNotesBookList(notesBookList);
        } else {
            for (int i = 0; i < noteBookBeans.size(); i++) {
                NetNoteBookBean netNoteBookBean = noteBookBeans.get(i);
                NotesBook notesBook = new NotesBook();
                notesBook.setId(Long.parseLong(netNoteBookBean.getId()));
                notesBook.setBookId(netNoteBookBean.getId());
                notesBook.setBookEncoding(netNoteBookBean.getBookcoding());
                notesBook.setName(netNoteBookBean.getTitle());
                notesBook.setIsLock(netNoteBookBean.getSwitchX());
                notesBook.setCreate_model(netNoteBookBean.getPhysics());
                notesBook.setIsUpLoad(netNoteBookBean.getUnpload());
                notesBook.setCount(netNoteBookBean.getCount());
                notesBook.saveOrUpdate("bookId = ?", netNoteBookBean.getId());
                notesBookList.add(notesBook);
            }
            LitePalUtils.getInstance().saveNotesBookList(notesBookList);
        }
    }

    /**
     * 保存笔记列表
     */
    public void syncNoteListData(List<NotesListBean> noteList, String bookId) {
        if (noteList == null || noteList.size() == 0) return;
        // Returns without change when the book is not stored locally, since every note is attached
        // to that book's list.
        List<NotesBook> notesBooks = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
        NotesBook notesBook = null;
        if (notesBooks != null && notesBooks.size() > 0)
            notesBook = notesBooks.get(0);
        if (notesBook == null) return;
        List<Notes> localNotes = notesBook.getList();
        if (localNotes != null && localNotes.size() > 0) {
            // Notes are pruned only when the book holds more local notes than the server sent;
            // matching uses the note encoding against the server pagecode.
            if (localNotes.size() > noteList.size()) {
                ArrayList<String> noteOnLineIds = new ArrayList<>();
                for (int i = 0; i < noteList.size(); i++) {
                    noteOnLineIds.add(noteList.get(i).getPagecode());
                }
                for (int i = 0; i < localNotes.size(); i++) {
                    Notes notes = localNotes.get(i);
                    if (!noteOnLineIds.contains(notes.getNoteEncoding())) {
                        notes.delete();
                        localNotes.remove(i);
                        i--;
                        // Book's note list is re-saved after each deletion so the stored
                        // association drops the removed note too.
                        notesBook.setList(localNotes);
                        notesBook.saveOrUpdate("bookId = ?", bookId);
                    }
                }
            }
            ArrayList<String> noteLocalIds = new ArrayList<>();
            for (int i = 0; i < localNotes.size(); i++) {
                noteLocalIds.add(localNotes.get(i).getNoteEncoding());
            }
            for (int i = 0; i < noteList.size(); i++) {
                NotesListBean notesListBean = noteList.get(i);
                if (noteLocalIds.contains(notesListBean.getPagecode())) {
                    for (int j = 0; j < localNotes.size(); j++) {
                        // Null checks on both encodings avoid a NullPointerException from equals,
                        // since a present key can still pair with a local note lacking an
                        // encoding.
                        if (notesListBean.getPagecode()!=null &&localNotes.get(j).getNoteEncoding()!=null && notesListBean.getPagecode().equals(localNotes.get(j).getNoteEncoding())) {
                            Notes notes = localNotes.get(j);
                            // Takes noteId from the server, so a note first known only by its
                            // encoding gains its server id here.
                            notes.setNoteId(notesListBean.getId());
                            notes.setBookid(bookId);
                            notes.setBookEncoding(notesBook.getBookEncoding());
                            notes.setNoteEncoding(notesListBean.getPagecode());
                            notes.setName(notesListBean.getTitle());
                            notes.setPageid(notesListBean.getPageid());
                            notes.setTime(notesListBean.getCtime());
                            notes.setUrlImg(notesListBean.getThumburl());
                            notes.setLatesttime(notesListBean.getLatesttime());
                            // Saved by the server noteId; book id and book encoding are copied
                            // from the parent book so the note stays linked to it.
                            notes.saveOrUpdate("noteId = ?", notesListBean.getId());
                            break;
                        }
                    }
                } else {
                    Notes notes = new Notes();
                    // Server note id becomes the local primary id as well as noteId; a non-numeric
                    // id throws NumberFormatException.
                    notes.setId(Long.parseLong(notesListBean.getId()));
                    notes.setNoteId(notesListBean.getId());
                    notes.setBookid(bookId);
                    notes.setBookEncoding(notesBook.getBookEncoding());
                    notes.setNoteEncoding(notesListBean.getPagecode());
                    notes.setName(notesListBean.getTitle());
                    notes.setPageid(notesListBean.getPageid());
                    notes.setTime(notesListBean.getCtime());
                    notes.setUrlImg(notesListBean.getThumburl());
                    notes.setLatesttime(notesListBean.getLatesttime());
                    notes.saveOrUpdate("noteId = ?", notesListBean.getId());
                    // New notes join the in-memory list, which is written back to the book after
                    // the branches.
                    localNotes.add(notes);
                }
            }
        } else {
            // Starts a fresh list because the book had none, or it was empty, before the sync.
            localNotes = new ArrayList<>();
            for (int i = 0; i < noteList.size(); i++) {
                NotesListBean notesListBean = noteList.get(i);
                Notes notes = new Notes();
                notes.setId(Long.parseLong(notesListBean.getId()));
                notes.setNoteId(notesListBean.getId());
                notes.setBookid(bookId);
                notes.setBookEncoding(notesBook.getBookEncoding());
                notes.setNoteEncoding(notesListBean.getPagecode());
                notes.setName(notesListBean.getTitle());
                notes.setPageid(notesListBean.getPageid());
                notes.setTime(notesListBean.getCtime());
                notes.setUrlImg(notesListBean.getThumburl());
                notes.setLatesttime(notesListBean.getLatesttime());
                notes.saveOrUpdate("noteId = ?", notesListBean.getId());
                localNotes.add(notes);
            }
        }
        // Attaches the final list to the book and saves the book by bookId, persisting the
        // association for both branches.
        notesBook.setList(localNotes);
        notesBook.saveOrUpdate("bookId = ?", bookId);
    }


    /**
     * 保存笔记背景列表
     */
    public void syncNoteBackGroudListData(List<NetNoteBackGroudBean> netNoteBackGroudBeans) {
        if (netNoteBackGroudBeans == null || netNoteBackGroudBeans.size() == 0) return;
        // Every stored background is deleted before the server list is inserted, so the local
        // table ends up an exact copy of the server list in the same order.
        DataSupport.deleteAll(LocalNoteBackGroudBean.class);
        for (int i = 0; i < netNoteBackGroudBeans.size(); i++) {
            NetNoteBackGroudBean netNoteBackGroudBean = netNoteBackGroudBeans.get(i);
            LocalNoteBackGroudBean localBean = new LocalNoteBackGroudBean();
            localBean.setBgId(netNoteBackGroudBean.getId());
            localBean.setBjurl(netNoteBackGroudBean.getBjurl());
            localBean.setFormat(netNoteBackGroudBean.getFormat());
            localBean.setTitle(netNoteBackGroudBean.getTitle());
            localBean.setSize(netNoteBackGroudBean.getSize());
            // Uses save rather than saveOrUpdate, which is enough because the table was just
            // emptied.
            localBean.save();
        }
    }
}
