/*
 * Queues note, notebook and flag changes made without a connection and replays them to the server
 * later. A caller records a change with addOutlineData, which writes a row to that kind's queue
 * table, and raises that kind's counter in the single LabelBean row with updataOutLineLabel.
 * uploadDataToService then goes through each handled kind whose counter is above zero. It reads
 * that kind's table and sends every row through the matching presenter. Each success deletes the
 * row and lowers the counter. Apart from one retry of a page, a failed send leaves both in place
 * for the next replay. Queued pages of a notebook that is itself still queued are held back until
 * the notebook's creation succeeds and gives them the server's book id.
 */
package com.ixreno.ewrite.https;

import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.LabelBean;
import com.ixreno.ewrite.bean.outlinebean.OutLChangeNoteBgBean;
import com.ixreno.ewrite.bean.outlinebean.OutLChangeNoteBookUploadBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCloseNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBookBean;
import com.ixreno.ewrite.bean.outlinebean.OutLMoveNotesBean;
import com.ixreno.ewrite.bean.outlinebean.OutLNoteChooseFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLRenameFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLRenameNoteBookBean;
import com.ixreno.ewrite.ui.NoteBookFragment;
import com.ixreno.ewrite.ui.uiflag.presenter.CreateFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.DeleteFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.NoteChooseFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.RenameFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.view.CreateFlagView;
import com.ixreno.ewrite.ui.uiflag.view.DeleteFlagView;
import com.ixreno.ewrite.ui.uiflag.view.NoteChooseFlagView;
import com.ixreno.ewrite.ui.uiflag.view.RenameFlagView;
import com.ixreno.ewrite.ui.uinotebook.presenter.ChangeNoteBackGroudPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.ChangeNoteBookUploadPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CloseNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.MoveNotesPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.RenameNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBackGroudView;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBookUploadView;
import com.ixreno.ewrite.ui.uinotebook.view.CloseNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.MoveNotesView;
import com.ixreno.ewrite.ui.uinotebook.view.RenameNoteBookView;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Outline标签的管理类
 */
public class OutlineWorkManager {
    /**
     * Work kinds passed as workDataId; in updataOutLineLabel each value picks one counter in
     * LabelBean. CHANGE_NOTE_CONTENT, MOVE_NOTE_CONTENT and ADD_BG_NOTE are only counted:
     * addOutlineData stores no row for them and uploadDataToService sends nothing for them. These
     * are plain ints, so any other int falls through every switch here with no effect beyond a
     * save.
     */
    public static final int CREATE_FLAG = 0;           ////新建标标签
    public static final int RENAME_FLAG = 1;           ////修改标签名
    public static final int DELETE_FLAG = 2;           ////删除标签
    public static final int CREATE_NOTEBOOK = 3;       ////创建笔记本
    public static final int RENAME_NOTEBOOK = 4;       ////修改笔记本名字
    public static final int DELETE_NOTEBOOK = 5;       ////删除笔记本
    public static final int ISUPLOAD_NOTEBOOK = 6;     ////上传改变状态
    public static final int CREATE_NOTE = 7;           ////创建note
    public static final int DELETE_NOTE = 8;           ////删除笔记
    public static final int MOVE_NOTE = 9;             ////移动笔记
    public static final int CHANGE_NOTE_CONTENT = 10;  ////刷新笔记本
    public static final int MOVE_NOTE_CONTENT = 11;    ////刷新笔记内容
    public static final int CHOOSE_NOTE_FLAG = 12;     ////选择本本的标签
    public static final int ADD_BG_NOTE = 13;          ////为笔记本添加背景
    public static final int CLOSE_NOTE_BOOK = 14;      ////关闭/打开笔记本
    public static final int CHANGE_NOTE_BG = 15;      ////修改笔记背景


    /**
     * The one shared instance, made on the first call to getInstance. The class holds no other
     * state, so all queued work lives in database rows, not in this object.
     */
    private static OutlineWorkManager outInstance;

    private OutlineWorkManager() {
    }

    /**
     * Returns the shared instance. The outer null check skips the lock once the instance exists.
     * The inner check, made while holding the lock, stops two threads that both saw null from each
     * building an instance.
     */
    public static OutlineWorkManager getInstance() {
        if (outInstance == null) {
            synchronized (OutlineWorkManager.class) {
                if (outInstance == null) {
                    outInstance = new OutlineWorkManager();
                }
            }
        }
        return outInstance;
    }

    /**
     * 修改outline标签个数
     */
    public void updataOutLineLabel(int workDataId) {
        // The counters live in the first LabelBean row. Both this method and uploadDataToService
        // read that row the same way and treat it as the only one.
        LabelBean labelBean = DataSupport.findFirst(LabelBean.class);
        if (labelBean == null) {
            // With no row yet, a new bean is built and the switch below raises one counter on it.
            // The first recorded change therefore saves the row with that counter at 1 and the
            // others as the new bean holds them.
            labelBean = new LabelBean();
        }
        // Raises by one the counter that matches workDataId. Example: a CREATE_FLAG counter at 2
        // becomes 3, so the next replay looks at the CREATE_FLAG queue. An id with no case leaves
        // every counter as it was, though the row is still saved below.
        switch (workDataId) {
            case CREATE_FLAG://新建标签
                labelBean.setCREATE_FLAG(labelBean.getCREATE_FLAG() + 1);
                break;
            case RENAME_FLAG://修改标签名
                labelBean.setRENAME_FLAG(labelBean.getRENAME_FLAG() + 1);
                break;
            case DELETE_FLAG://删除标签
                labelBean.setDELETE_FLAG(labelBean.getDELETE_FLAG() + 1);
                break;
            case CREATE_NOTEBOOK://创建笔记本
                labelBean.setCREATE_NOTEBOOK(labelBean.getCREATE_NOTEBOOK() + 1);
                break;
            case RENAME_NOTEBOOK://修改笔记名字
                labelBean.setRENAME_NOTEBOOK(labelBean.getRENAME_NOTEBOOK() + 1);
                break;
            case DELETE_NOTEBOOK://删除笔记本
                labelBean.setDELETE_NOTEBOOK(labelBean.getDELETE_NOTEBOOK() + 1);
                break;
            case ISUPLOAD_NOTEBOOK://上传改变状态
                labelBean.setISUPLOAD_NOTEBOOK(labelBean.getISUPLOAD_NOTEBOOK() + 1);
                break;
            case CREATE_NOTE://创建note
                labelBean.setCREATE_NOTE(labelBean.getCREATE_NOTE() + 1);
                break;
            case DELETE_NOTE://删除笔记
                labelBean.setDELETE_NOTE(labelBean.getDELETE_NOTE() + 1);
                break;
            case MOVE_NOTE://移动笔记
                labelBean.setMOVE_NOTE(labelBean.getMOVE_NOTE() + 1);
                break;
            case CHANGE_NOTE_CONTENT://刷新笔记本
                labelBean.setCHANGE_NOTE_CONTENT(labelBean.getCHANGE_NOTE_CONTENT() + 1);
                break;
            case MOVE_NOTE_CONTENT://刷新笔记内容
                labelBean.setMOVE_NOTE_CONTENT(labelBean.getMOVE_NOTE_CONTENT() + 1);
                break;
            case CHOOSE_NOTE_FLAG://选择本本的标签
                labelBean.setCHOOSE_NOTE_FLAG(labelBean.getCHOOSE_NOTE_FLAG() + 1);
                break;
            case ADD_BG_NOTE://为笔记本添加背景
                labelBean.setADD_BG_NOTE(labelBean.getADD_BG_NOTE() + 1);
                break;
            case CLOSE_NOTE_BOOK://关闭/打开笔记本
                labelBean.setCLOSE_NOTE_BOOK(labelBean.getCLOSE_NOTE_BOOK() + 1);
                break;
            case CHANGE_NOTE_BG:
                labelBean.setCHANGE_NOTE_BG(labelBean.getCHANGE_NOTE_BG() + 1);
                break;
        }
        // LitePal's saveOrUpdate updates the rows whose beanName matches this bean's and inserts a
        // row only when none match. Repeated calls therefore keep changing the same row instead of
        // adding one per call.
        labelBean.saveOrUpdate("beanName = ?", labelBean.getBeanName());
    }


    /**
     * 添加到本地数据库
     */
    public void addOutlineData(int workDataId, Object... args) {
        // Writes one queued row for workDataId into that kind's table. args is read by position,
        // with a different layout per kind as the cases show. Every value except the thumbnail
        // goes through String.valueOf, so a null arrives as the text "null", and a missing
        // position throws ArrayIndexOutOfBoundsException. This only stores the row;
        // updataOutLineLabel must be called as well, since the replay skips a kind whose counter
        // is zero.
        switch (workDataId) {
            case CREATE_FLAG:
                OutLCreateFlagBean outLCreateFlagBean = new OutLCreateFlagBean();
                outLCreateFlagBean.setFlagName(String.valueOf(args[0]));
                // Keyed by flag name: queuing the same new name twice updates the one row instead
                // of adding a second.
                outLCreateFlagBean.saveOrUpdate("flagName = ?", outLCreateFlagBean.getFlagName());
                break;

            case RENAME_FLAG:
                OutLRenameFlagBean rename = new OutLRenameFlagBean();
                rename.setFlagID(String.valueOf(args[0]));
                rename.setFlagName(String.valueOf(args[1]));
                // Keyed by flagID, so several renames of one flag leave a single row holding the
                // latest name, and only that name is sent on replay.
                rename.saveOrUpdate("flagID = ?", rename.getFlagID());
                break;

            case DELETE_FLAG:
                OutLDeleteFlagBean deleteFlagBean = new OutLDeleteFlagBean();
                deleteFlagBean.setFlagName(String.valueOf(args[0]));
                // Keyed by flagName; on replay, this name is what the delete presenter receives.
                deleteFlagBean.saveOrUpdate("flagName = ?", deleteFlagBean.getFlagName());
                break;

            case CREATE_NOTEBOOK:
                // The args are: [0] title, [1] physics, [2] bookcoding, [3] upload state, [4] the
                // notebook's local bookId. The row is keyed by bookcoding, which is the value
                // queued pages carry in book_encoding. The bookId is later used to find the local
                // placeholder notebook once the server has made the real one.
                OutLCreateNoteBookBean createNoteBookBean = new OutLCreateNoteBookBean();
                createNoteBookBean.setTitle(String.valueOf(args[0]));
                createNoteBookBean.setPhysics(String.valueOf(args[1]));
                createNoteBookBean.setBookcoding(String.valueOf(args[2]));
                createNoteBookBean.setUnpload(String.valueOf(args[3]));
                createNoteBookBean.setBookId(String.valueOf(args[4]));
                createNoteBookBean.saveOrUpdate("bookcoding = ?", createNoteBookBean.getBookcoding());
                break;

            case RENAME_NOTEBOOK:
                OutLRenameNoteBookBean renameNoteBookBean = new OutLRenameNoteBookBean();
                renameNoteBookBean.setTitle(String.valueOf(args[0]));
                renameNoteBookBean.setBookNoteId(String.valueOf(args[1]));
                // Keyed by bookNoteId, so a later rename of the same notebook replaces the queued
                // title.
                renameNoteBookBean.saveOrUpdate("bookNoteId = ?", renameNoteBookBean.getBookNoteId());
                break;

            case DELETE_NOTEBOOK:
                OutLDeleteNoteBookBean deleteNoteBookBean = new OutLDeleteNoteBookBean();
                deleteNoteBookBean.setNoteBookID(String.valueOf(args[0]));
                // Keyed by noteBookID, so deleting the same notebook twice leaves one queued row.
                deleteNoteBookBean.saveOrUpdate("noteBookID = ?", deleteNoteBookBean.getNoteBookID());
                break;

            case ISUPLOAD_NOTEBOOK:
                OutLChangeNoteBookUploadBean changeNoteBookUploadBean = new OutLChangeNoteBookUploadBean();
                // args[0] is the notebook id and args[1] its new upload state. The row is keyed by
                // notebook id, so a newer state for the same notebook overwrites the queued one.
                changeNoteBookUploadBean.setNoteBookId(String.valueOf(args[0]));
                changeNoteBookUploadBean.setUpload(String.valueOf(args[1]));
                changeNoteBookUploadBean.saveOrUpdate("noteBookID = ?", changeNoteBookUploadBean.getNoteBookId());
                break;

            case CREATE_NOTE:
                // The args are: [0] note_encoding, [1] name, [2] bookId, [3] book_encoding, [4]
                // thumbnail bytes, [5] backdropid, [6] points, [7] type, [8] local noteId. The row
                // is keyed by note_encoding, so saving the same page again replaces its queued
                // data with the newest.
                OutLCreateNoteBean createNoteBean = new OutLCreateNoteBean();
                createNoteBean.setNote_encoding(String.valueOf(args[0]));
                createNoteBean.setNoteName(String.valueOf(args[1]));
                createNoteBean.setBookId(String.valueOf(args[2]));
                createNoteBean.setBook_encoding(String.valueOf(args[3]));
                // The thumbnail must be passed as a byte[]; any other non-null type throws
                // ClassCastException here. uploadNote turns these bytes back into a file before
                // sending.
                createNoteBean.setThumburl((byte[]) args[4]);
                createNoteBean.setBackdropid(String.valueOf(args[5]));
                createNoteBean.setPoints(String.valueOf(args[6]));
                createNoteBean.setType(String.valueOf(args[7]));
                // The local noteId lets a later successful upload delete the local Notes row that
                // stood in for this page.
                createNoteBean.setNoteId(String.valueOf(args[8]));
                createNoteBean.saveOrUpdate("note_encoding = ?", createNoteBean.getNote_encoding());
                break;

            case DELETE_NOTE:
                OutLDeleteNoteBean outLDeleteNoteBean = new OutLDeleteNoteBean();
                outLDeleteNoteBean.setDeleteId(String.valueOf(args[0]));
                outLDeleteNoteBean.saveOrUpdate("deleteId = ?", outLDeleteNoteBean.getDeleteId());
                break;

            case MOVE_NOTE:
                List<OutLMoveNotesBean> outLMoveNotesBeen = DataSupport.findAll(OutLMoveNotesBean.class, true);
                for (int i = 0; i < outLMoveNotesBeen.size(); i++) {

                }
                // args[0] is the moved ids as one string and args[1] the target bookId. The row is
                // keyed by moveIdStr, so moving the same set of ids again keeps one row with the
                // newest target.
                OutLMoveNotesBean outLMoveNotesBean = new OutLMoveNotesBean();
                outLMoveNotesBean.setMoveIdStr(String.valueOf(args[0]));
                outLMoveNotesBean.setBookId(String.valueOf(args[1]));
                outLMoveNotesBean.saveOrUpdate("moveIdStr = ?", outLMoveNotesBean.getMoveIdStr());
                break;

            case CHOOSE_NOTE_FLAG:
                OutLNoteChooseFlagBean noteChooseFlagBean = new OutLNoteChooseFlagBean();
                noteChooseFlagBean.setNoteId(String.valueOf(args[0]));
                noteChooseFlagBean.setChooseFlagIdStr(String.valueOf(args[1]));
                // Plain save with no key: each call adds a row, so choosing flags for the same
                // note twice queues two rows, and both are sent on replay.
                noteChooseFlagBean.save();
                break;

            case CLOSE_NOTE_BOOK:
                OutLCloseNoteBookBean outLCloseNoteBookBean = new OutLCloseNoteBookBean();
                // args[0] is the notebook id stored through setId, args[1] the switch value and
                // args[2] the bookcoding. The update condition compares the bookId column with
                // args[0].
                outLCloseNoteBookBean.setId(String.valueOf(args[0]));
                outLCloseNoteBookBean.setSwitchStr(String.valueOf(args[1]));
                outLCloseNoteBookBean.setBookcoding(String.valueOf(args[2]));
                outLCloseNoteBookBean.saveOrUpdate("bookId = ?", outLCloseNoteBookBean.getId());
                break;

            case CHANGE_NOTE_BG:
                OutLChangeNoteBgBean changeNoteBgBean = new OutLChangeNoteBgBean();
                changeNoteBgBean.setBackdropid(String.valueOf(args[0]));
                changeNoteBgBean.setNoteEncoding(String.valueOf(args[1]));
                // Plain save, as for CHOOSE_NOTE_FLAG, so every background change adds its own
                // row. args[0] is the backdrop id and args[1] the note encoding.
                changeNoteBgBean.save();
                break;

        }
    }


    /**
     * 上传数据到服务器
     */
    public void uploadDataToService() {
        // With no counter row, nothing has ever been queued and the replay stops at once.
        // Otherwise every success callback below captures this one bean, lowers its own counter on
        // it and saves the row, so the counters fall as sends succeed.
        final LabelBean labelBean = DataSupport.findFirst(LabelBean.class);
        if (labelBean == null) {
            return;
        }
        // Each section follows one pattern. A counter above zero loads the rows of that kind's
        // table (findAll with true also loads associated rows) and sends each through a new
        // presenter. On error the row and counter stay untouched, so the next call to this method
        // retries them. Notebook creation runs before note creation so that the note section can
        // tell which pages still wait for their notebook.
        if (labelBean.getCREATE_FLAG() > 0) {
            final List<OutLCreateFlagBean> createFlagBeans = DataSupport.findAll(OutLCreateFlagBean.class, true);
            CreateFlagPresenter createFlagPresenter = new CreateFlagPresenter();
            for (int i = 0; i < createFlagBeans.size(); i++) {
                final int position = i;
                // createFlagSuccess receives the server's flag but no index, so the row is found
                // through position, captured per loop pass.
                createFlagPresenter.createFlag(createFlagBeans.get(i).getFlagName(), new CreateFlagView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }
                    @Override
                    public void createFlagSuccess(NetFlagBean netFlagBean) {
                        // Removing the queued row on success is what keeps a later replay from
                        // creating the flag a second time. With one count per queued row, the
                        // counter reaches zero once every create has gone through, and the section
                        // is then skipped.
                        createFlagBeans.get(position).delete();
                        labelBean.setCREATE_FLAG(labelBean.getCREATE_FLAG() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }
                    @Override
                    public void showError(String error) {

                    }
                    @Override
                    public void complete() {

                    }
                });
            }
        }
        if (labelBean.getDELETE_FLAG() > 0) {
            final List<OutLDeleteFlagBean> deleteFlagBeans = DataSupport.findAll(OutLDeleteFlagBean.class, true);
            DeleteFlagPresenter deleteFlagPresenter = new DeleteFlagPresenter();
            for (int i = 0; i < deleteFlagBeans.size(); i++) {
                // Here the index i is handed to the presenter and comes back as position in
                // deleteFlagSuccess, which uses it to pick the row to delete from the same list.
                deleteFlagPresenter.deleteFlag(deleteFlagBeans.get(i).getFlagName(), i, new DeleteFlagView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }
                    @Override
                    public void deleteFlagSuccess(int position) {
                        deleteFlagBeans.get(position).delete();
                        labelBean.setDELETE_FLAG(labelBean.getDELETE_FLAG() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }
                    @Override
                    public void showError(String error) {

                    }
                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getRENAME_FLAG() > 0) {
            final List<OutLRenameFlagBean> renameFlagBeans = DataSupport.findAll(OutLRenameFlagBean.class, true);
            RenameFlagPresenter renameFlagPresenter = new RenameFlagPresenter();
            for (int i = 0; i < renameFlagBeans.size(); i++) {
                // Sends the flag id with its latest name. The index i round-trips through the
                // presenter to pick the row to remove.
                renameFlagPresenter.rename(renameFlagBeans.get(i).getFlagID(), renameFlagBeans.get(i).getFlagName(), i, new RenameFlagView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }
                    @Override
                    public void renameFlagSuccess(int position) {
                        renameFlagBeans.get(position).delete();
                        labelBean.setRENAME_FLAG(labelBean.getRENAME_FLAG() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }
                    @Override
                    public void showError(String error) {

                    }
                    @Override
                    public void complete() {

                    }
                });
            }

        }

        if (labelBean.getCREATE_NOTEBOOK() > 0) {
            final List<OutLCreateNoteBookBean> createNoteBookBeans = DataSupport.findAll(OutLCreateNoteBookBean.class, true);
            CreateNoteBookPresenter createNoteBookPresenter = new CreateNoteBookPresenter();
            for (int i = 0; i < createNoteBookBeans.size(); i++) {
                final OutLCreateNoteBookBean createNoteBookBean = createNoteBookBeans.get(i);
                // Sends the queued title, physics value, bookcoding and upload state, with the
                // fixed fifth argument "0". The row itself is captured, so no index is needed to
                // delete it.
                createNoteBookPresenter.ceateNoteBook(createNoteBookBean.getTitle()
                        , createNoteBookBean.getPhysics()
                        , createNoteBookBean.getBookcoding()
                        , createNoteBookBean.getUnpload(), "0", new CreateNoteBookView() {
                            @Override
                            public void showProgressUI(boolean show) {

                            }
                            @Override
                            public void createNoteBookSuccess(NetNoteBookBean netNoteBookBean, String data) {
                                // While offline, the local notebook saved under the queued bookId
                                // stood in for this one. Now that the server copy exists, the
                                // first such row is deleted so it is not kept beside the server's
                                // notebook.
                                List<NotesBook> notesBookList = DataSupport.where("bookId = ?", createNoteBookBean.getBookId()).find(NotesBook.class, true);
                                if (notesBookList != null && notesBookList.size() > 0) {
                                    notesBookList.get(0).delete();
                                }
                                // A static call, so no fragment reference is needed; the note
                                // beside it marks it as a refresh of the notebook list.
                                NoteBookFragment.getServiceNoteBook();//刷新
                                createNoteBookBean.delete();
                                labelBean.setCREATE_NOTEBOOK(labelBean.getCREATE_NOTEBOOK() - 1);
                                labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                                // The pages queued for this notebook carry its local id or its
                                // code: they now name the server's id and are sent.
                                for (OutLCreateNoteBean page : DataSupport.where("book_encoding = ?", createNoteBookBean.getBookcoding()).find(OutLCreateNoteBean.class, true)) {
                                    // Example: a page queued with book_encoding "B1" and the
                                    // placeholder bookId gets the server id from netNoteBookBean.
                                    // It is saved so that a later replay sends the same id, and
                                    // then it is sent at once.
                                    page.setBookId(netNoteBookBean.getId());
                                    page.save();
                                    uploadNote(page, new CreateNotePresenter(), labelBean);
                                }
                            }
                            @Override
                            public void showError(String error) {

                            }

                            @Override
                            public void complete() {

                            }
                        });
            }
        }

        if (labelBean.getRENAME_NOTEBOOK() > 0) {
            // Loaded without associations, unlike most sections; each row's title and bookNoteId
            // are all that is read.
            final List<OutLRenameNoteBookBean> renameNoteBookBeans = DataSupport.findAll(OutLRenameNoteBookBean.class);
            RenameNoteBookPresenter renameNoteBookPresenter = new RenameNoteBookPresenter();
            for (int i = 0; i < renameNoteBookBeans.size(); i++) {
                final OutLRenameNoteBookBean renameNoteBookBean = renameNoteBookBeans.get(i);
                // The index i is passed, but the success callback deletes the captured row rather
                // than one picked by position.
                renameNoteBookPresenter.renameNoteBook(renameNoteBookBean.getTitle(), renameNoteBookBean.getBookNoteId(), i, new RenameNoteBookView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }

                    @Override
                    public void renameNoteBookSuccess(int position) {
                        renameNoteBookBean.delete();
                        labelBean.setRENAME_NOTEBOOK(labelBean.getRENAME_NOTEBOOK() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getDELETE_NOTEBOOK() > 0) {
            final List<OutLDeleteNoteBookBean> deleteNoteBookBeans = DataSupport.findAll(OutLDeleteNoteBookBean.class, true);
            DeleteNoteBookPresenter deleteNoteBookPresenter = new DeleteNoteBookPresenter();
            for (int i = 0; i < deleteNoteBookBeans.size(); i++) {
                final int position = i;
                // deleteNoteBookSuccess deletes the row at the captured position and does not use
                // its int argument to choose the row.
                deleteNoteBookPresenter.deleteNoteBook(deleteNoteBookBeans.get(i).getNoteBookID(), i, new DeleteNoteBookView() {
                    @Override
                    public void showProgressUI(boolean show) {
                    }

                    @Override
                    public void deleteNoteBookSuccess(int data) {
                        deleteNoteBookBeans.get(position).delete();
                        labelBean.setDELETE_NOTEBOOK(labelBean.getDELETE_NOTEBOOK() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getISUPLOAD_NOTEBOOK() > 0) {
            final List<OutLChangeNoteBookUploadBean> changeNoteBookUploadBeans = DataSupport.findAll(OutLChangeNoteBookUploadBean.class);
            ChangeNoteBookUploadPresenter changeNoteBookUploadPresenter = new ChangeNoteBookUploadPresenter();
            for (int i = 0; i < changeNoteBookUploadBeans.size(); i++) {
                final OutLChangeNoteBookUploadBean changeNoteBookUploadBean = changeNoteBookUploadBeans.get(i);
                // Sends the notebook id and its new upload state. Success deletes the captured
                // row, not one found by the returned position.
                changeNoteBookUploadPresenter.changeNoteBookUpload(changeNoteBookUploadBean.getNoteBookId(), changeNoteBookUploadBean.getUpload(), i, new ChangeNoteBookUploadView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }

                    @Override
                    public void changeNoteBookUploadSuccess(String data, int position) {
                        changeNoteBookUploadBean.delete();
                        labelBean.setISUPLOAD_NOTEBOOK(labelBean.getISUPLOAD_NOTEBOOK() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getCLOSE_NOTE_BOOK() > 0) {
            final List<OutLCloseNoteBookBean> outLCloseNoteBookBeans = DataSupport.findAll(OutLCloseNoteBookBean.class, true);
            CloseNoteBookPresenter closeNoteBookPresenter = new CloseNoteBookPresenter();
            for (int i = 0; i < outLCloseNoteBookBeans.size(); i++) {
                final OutLCloseNoteBookBean closeNoteBookBean = outLCloseNoteBookBeans.get(i);
                // Sends the id, switch value and bookcoding of each queued open/close change;
                // success removes the captured row.
                closeNoteBookPresenter.closeNoteBook(closeNoteBookBean.getId(), closeNoteBookBean.getSwitchStr(),closeNoteBookBean.getBookcoding(), i, new CloseNoteBookView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }

                    @Override
                    public void closeNoteBookSuccess(int data, String content) {
                        closeNoteBookBean.delete();
                        labelBean.setCLOSE_NOTE_BOOK(labelBean.getCLOSE_NOTE_BOOK() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getCREATE_NOTE() > 0) {
            final List<OutLCreateNoteBean> createNoteBeans = DataSupport.findAll(OutLCreateNoteBean.class, true);
            // This one presenter is shared by every page sent from this loop and by that page's
            // "old" retry in uploadNote.
            final CreateNotePresenter createNotePresenter = new CreateNotePresenter();
            for (int i = 0; i < createNoteBeans.size(); i++) {
                // A page of a notebook that is still queued waits: that notebook's success sends it.
                if (!DataSupport.where("bookcoding = ?", createNoteBeans.get(i).getBook_encoding()).find(OutLCreateNoteBookBean.class, true).isEmpty()) {
                    continue;
                }
                // No queued notebook has this page's book_encoding, so the page is sent with the
                // bookId it holds.
                uploadNote(createNoteBeans.get(i), createNotePresenter, labelBean);
            }
        }

        if (labelBean.getDELETE_NOTE() > 0) {
            final List<OutLDeleteNoteBean> deleteNoteBeanList = DataSupport.findAll(OutLDeleteNoteBean.class, true);
            DeleteNotePresenter deleteNotePresenter = new DeleteNotePresenter();
            for (int i = 0; i < deleteNoteBeanList.size(); i++) {
                final int position = i;
                // The second argument is null here. The captured position picks which row the
                // success removes.
                deleteNotePresenter.deleteNote(deleteNoteBeanList.get(i).getDeleteId(), null, new DeleteNoteView() {
                    @Override
                    public void showProgressUI(boolean show) {

                    }

                    @Override
                    public void deleteNoteSuccess(String data, int[] integer) {
                        deleteNoteBeanList.get(position).delete();
                        labelBean.setDELETE_NOTE(labelBean.getDELETE_NOTE() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getMOVE_NOTE() > 0) {
            List<OutLMoveNotesBean> moveNotesBeanList = DataSupport.findAll(OutLMoveNotesBean.class, true);
            MoveNotesPresenter moveNotesPresenter = new MoveNotesPresenter();
            for (int i = 0; i < moveNotesBeanList.size(); i++) {
                final OutLMoveNotesBean bean = moveNotesBeanList.get(i);
                // Sends the moved ids and target bookId through moveNotesNew; success removes the
                // captured row.
                moveNotesPresenter.moveNotesNew(bean.getMoveIdStr(), bean.getBookId(), new MoveNotesView() {

                    @Override
                    public void showProgressUI(boolean show) {

                    }

                    @Override
                    public void moveNotesSuccess(String data) {
                        bean.delete();
                        labelBean.setMOVE_NOTE(labelBean.getMOVE_NOTE() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getCHOOSE_NOTE_FLAG() > 0) {
            List<OutLNoteChooseFlagBean> outLNoteChooseFlagBeanList = DataSupport.findAll(OutLNoteChooseFlagBean.class, true);
            NoteChooseFlagPresenter noteChooseFlagPresenter = new NoteChooseFlagPresenter();
            for (int i = 0; i < outLNoteChooseFlagBeanList.size(); i++) {
                final OutLNoteChooseFlagBean bean = outLNoteChooseFlagBeanList.get(i);
                // Each queued pair of note id and chosen flag ids is sent. Rows added more than
                // once by plain save are each sent.
                noteChooseFlagPresenter.noteChooseFlag(bean.getNoteId(), bean.getChooseFlagIdStr(), new NoteChooseFlagView() {

                    @Override
                    public void showProgressUI(boolean show) {

                    }

                    @Override
                    public void chooseFlag(String data) {
                        bean.delete();
                        labelBean.setCHOOSE_NOTE_FLAG(labelBean.getCHOOSE_NOTE_FLAG() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {

                    }

                    @Override
                    public void complete() {

                    }
                });
            }
        }

        if (labelBean.getCHANGE_NOTE_BG() > 0) {
            List<OutLChangeNoteBgBean> changeNoteBgBeanList = DataSupport.findAll(OutLChangeNoteBgBean.class, true);
            ChangeNoteBackGroudPresenter changeNoteBackGroudPresenter = new ChangeNoteBackGroudPresenter();
            for (int i = 0; i < changeNoteBgBeanList.size(); i++) {
                final OutLChangeNoteBgBean bean = changeNoteBgBeanList.get(i);
                // This view has only the success callback, and the index i is passed after it. The
                // only delete is in that callback, so an unsuccessful send keeps the row and
                // counter for the next replay.
                changeNoteBackGroudPresenter.changeNoteBackGroud(bean.getBackdropid(), bean.getNoteEncoding(), new ChangeNoteBackGroudView() {
                    @Override
                    public void changeNoteBackGourd(String data, String mBackdropid, int noteCodingPosition, String mNoteBookID, String mNoteContentPosition) {
                        bean.delete();
                        labelBean.setCHANGE_NOTE_BG(labelBean.getCHANGE_NOTE_BG() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }
                }, i);
            }
        }

    }

    /**
     * Sends one queued note; its success removes the row and lowers the counter.
     */
    private void uploadNote(final OutLCreateNoteBean createNoteBean, final CreateNotePresenter createNotePresenter, final LabelBean labelBean) {
        // The stored thumbnail bytes are turned back into a bitmap and written to a file
        // named after note_encoding, because createNote takes a file rather than bytes.
        File filePath = PenSendMsgUtil.bitmapToFile(PenSendMsgUtil.Bytes2Bimap(createNoteBean.getThumburl()), createNoteBean.getNote_encoding());
        // The page is sent with the bookId currently on the bean. For a page of a just-created
        // notebook, the caller has already set that bookId to the server id.
        createNotePresenter.createNote(createNoteBean.getNote_encoding(),
                createNoteBean.getNoteName(),
                createNoteBean.getBookId(),
                createNoteBean.getBook_encoding(),
                filePath,
                createNoteBean.getBackdropid(),
                createNoteBean.getPoints(),
                createNoteBean.getType(),
                new CreateNoteView() {
                    @Override
                    public void showProgressUI(boolean show) {
                    }

                    @Override
                    public void createNoteSuccess(NetNoteBean data,
                                                  String note_encoding,
                                                  String noteName,
                                                  String bookId,
                                                  String book_encoding,
                                                  String filePath) {
                        //上传成功说明有网络了
                        if (createNoteBean.getNoteId() != null) {
                            // A queued page may have a local Notes row saved under its noteId so
                            // it shows while offline. The first match is deleted now that the
                            // server holds the page.
                            List<Notes> notes = DataSupport.where("noteId = ?", createNoteBean.getNoteId()).find(Notes.class, true);
                            if (notes != null && notes.size() > 0) {
                                notes.get(0).delete();
                            }
                        }
                        // Deleting the queued row and lowering the counter together keeps the
                        // counter in step with what is left to send. Without the delete, the page
                        // would be created again on the next replay.
                        createNoteBean.delete();
                        labelBean.setCREATE_NOTE(labelBean.getCREATE_NOTE() - 1);
                        labelBean.saveOrUpdate("beanName=?", labelBean.getBeanName());
                    }

                    @Override
                    public void showError(String error) {
                        // A page the server already has is sent once more, with type "old"
                        // and this same callback object, so a later success still removes
                        // the queued row and lowers the counter. An "old" send that fails
                        // too is not sent again; its row waits for the next replay.
                        if ("old".equals(createNoteBean.getType())) return;
                        // The type is changed only on this in-memory bean and not saved. The
                        // stored row keeps its first type, so the next replay again starts with a
                        // normal send before any "old" retry.
                        createNoteBean.setType("old");
                        // The thumbnail file is rebuilt from the stored bytes under the same
                        // note_encoding name as the first attempt.
                        createNotePresenter.createNote(createNoteBean.getNote_encoding(),
                                createNoteBean.getNoteName(),
                                createNoteBean.getBookId(),
                                createNoteBean.getBook_encoding(),
                                PenSendMsgUtil.bitmapToFile(PenSendMsgUtil.Bytes2Bimap(createNoteBean.getThumburl()), createNoteBean.getNote_encoding()),
                                createNoteBean.getBackdropid(),
                                createNoteBean.getPoints(),
                                "old",
                                this);
                    }

                    @Override
                    public void complete() {
                    }
                });
    }

}
