/*
 * Tests MyFlagActivity: the flag list with per-flag note counts, and creating, renaming and
 * deleting flags. Online these go to the stub server; offline they go to LitePal rows plus queued
 * OutL rows. It also holds public helpers that the other flag tests share. id reads a created id
 * from a server answer, and localFlags, note and localBook build local flags, notes and notebooks.
 * row lays out the RecyclerView and matches tv_content exactly, and count reads that row's
 * tv_totals text.
 */
package com.ixreno.ewrite.ui.uiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLRenameFlagBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.https.service.NoteService;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flag home: list with counts, create, rename and delete, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class MyFlagActivityTest {

    @Test
    public void listShowsTheServersFlagsWithTheirNoteCounts() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000001", "i11_flags1", "secret01");
        NoteService api = ServiceFactory.getNoteService();
        String token = server.user("13110000001").token;
        String work = id(api.createLabel(token, "工作").blockingFirst().string());
        api.createLabel(token, "生活").blockingFirst();
        String book = id(api.createNoteBook(token, "本子", "1", "B1", "1", "0").blockingFirst().string());
        String note = id(api.createNote(token, "P1", "会议", book, "B1", null, null, null, "new").blockingFirst().string());
        // Only 会议 is flagged 工作, so the expected counts are one for 工作 and none for 生活.
        api.noteChooseFlag(token, note, work).blockingFirst();

        ActivityController<MyFlagActivity> controller = Robolectric.buildActivity(MyFlagActivity.class).setup();
        MyFlagActivity screen = controller.get();

        // The count text is the number followed by 条. The test waits because the list loads from
        // the server.
        assertTrue(TestApp.waitFor(() -> "1条".equals(count(screen, "工作")) && "0条".equals(count(screen, "生活"))));
        // The locally stored FlagBean keeps the count as the string "1".
        assertEquals("1", DataSupport.where("name = ?", "工作").find(FlagBean.class, false).get(0).getNumber());
        controller.destroy();
    }

    @Test
    public void offlineListCountsTheLocalNotesOfEachFlag() throws Exception {
        TestApp.logIn("13110000002", "i11_flags2", "secret01");
        localFlags("工作", "生活");
        // n1 carries both flags and n2 only 工作, so offline counting gives 2 for 工作 and 1 for 生活.
        localBook("b2", note("n1", "会议", "工作", "生活"), note("n2", "周报", "工作"));
        TestApp.setOnline(false);

        ActivityController<MyFlagActivity> controller = Robolectric.buildActivity(MyFlagActivity.class).setup();
        MyFlagActivity screen = controller.get();

        assertTrue(TestApp.waitFor(() -> "2条".equals(count(screen, "工作")) && "1条".equals(count(screen, "生活"))));
        controller.destroy();
        TestApp.setOnline(true);
    }

    @Test
    public void createRenameAndDeleteReachTheServerAndTheLocalRows() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000003", "i11_flags3", "secret01");
        ActivityController<MyFlagActivity> controller = Robolectric.buildActivity(MyFlagActivity.class).setup();
        MyFlagActivity screen = controller.get();

        screen.findViewById(R.id.tv_create_flag).performClick();
        // A blank name is rejected with a toast and the dialog stays open, so the next confirm
        // fills the same dialog.
        confirm("  ");
        assertEquals("请输入标签", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm("工作");
        assertTrue(TestApp.waitFor(() -> row(screen, "工作") != null));
        assertEquals("工作", server.flags("13110000003").get(0).name);

        // tv_stick on a row opens the rename dialog that confirm then fills.
        row(screen, "工作").findViewById(R.id.tv_stick).performClick();
        confirm("学习");
        // The renamed row shows at once beside the old one, until the server's list replaces both.
        assertTrue(TestApp.waitFor(() -> row(screen, "学习") != null && row(screen, "工作") == null));
        assertEquals("学习", server.flags("13110000003").get(0).name);
        // After the rename, the local FlagBean still holds the server's id for the flag.
        assertEquals(server.flags("13110000003").get(0).id, LitePalUtils.getInstance().findFlagBeanList().get(0).getFlagId());

        // Delete takes effect on the tap alone, with no dialog to confirm.
        row(screen, "学习").findViewById(R.id.tv_delete).performClick();
        assertTrue(TestApp.waitFor(() -> server.flags("13110000003").isEmpty() && row(screen, "学习") == null));
        assertTrue(LitePalUtils.getInstance().findFlagBeanList().isEmpty());
        controller.destroy();
    }

    @Test
    public void offlineCreateRenameAndDeleteAreStoredAndQueued() throws Exception {
        TestApp.logIn("13110000004", "i11_flags4", "secret01");
        TestApp.setOnline(false);
        ActivityController<MyFlagActivity> controller = Robolectric.buildActivity(MyFlagActivity.class).setup();
        MyFlagActivity screen = controller.get();

        screen.findViewById(R.id.tv_create_flag).performClick();
        confirm("工作");
        assertTrue(TestApp.waitFor(() -> row(screen, "工作") != null));
        assertEquals("工作", DataSupport.where("flagName = ?", "工作").find(OutLCreateFlagBean.class, false).get(0).getFlagName());
        // The local id is kept so the rename can be looked up and checked against it.
        String flagId = LitePalUtils.getInstance().findFlagBeanList().get(0).getFlagId();

        row(screen, "工作").findViewById(R.id.tv_stick).performClick();
        confirm("学习");
        assertTrue(TestApp.waitFor(() -> row(screen, "学习") != null));
        // The offline rename is queued under the same local flag id, and the local FlagBean keeps
        // that id.
        assertEquals("学习", DataSupport.where("flagID = ?", flagId).find(OutLRenameFlagBean.class, false).get(0).getFlagName());
        assertEquals(flagId, LitePalUtils.getInstance().findFlagBeanList().get(0).getFlagId());

        row(screen, "学习").findViewById(R.id.tv_delete).performClick();
        assertTrue(TestApp.waitFor(() -> row(screen, "学习") == null));
        // The offline delete leaves exactly one queued delete row and no local flag.
        assertEquals(1, DataSupport.findAll(OutLDeleteFlagBean.class).size());
        assertTrue(LitePalUtils.getInstance().findFlagBeanList().isEmpty());
        controller.destroy();
        TestApp.setOnline(true);
    }

    /** Types into the latest text dialog and taps its confirm button. */
    private static void confirm(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_dialog)).setText(text);
        dialog.findViewById(R.id.btn_exit).performClick();
    }

    private static View row(MyFlagActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.lrv_list);
        // Measuring and laying out the list makes the RecyclerView bind its rows before they are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the name exactly, and returns null when no bound row shows it.
            if (name.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) return row;
        }
        return null;
    }

    private static String count(MyFlagActivity screen, String name) {
        View row = row(screen, name);
        // Null when the row is missing, which keeps the waitFor conditions false until the row
        // appears.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_totals)).getText().toString();
    }

    public static String id(String answer) {
        // The answer's "message" field holds an object, and its "id" field is the created id.
        return JsonUtils.getFieldValue(JsonUtils.getFieldValue(answer, "message"), "id");
    }

    public static void localFlags(String... names) {
        List<FlagBean> flags = new ArrayList<>();
        for (String name : names) {
            FlagBean flag = new FlagBean();
            // Ids are "L" plus the name, the form the offline tests pass as the flagId extra, such
            // as "L工作".
            flag.setFlagId("L" + name);
            flag.setName(name);
            flag.save();
            flags.add(flag);
        }
        // Each flag is saved as its own row, and the whole list is then handed to
        // saveFlagBeanList.
        LitePalUtils.getInstance().saveFlagBeanList(flags);
    }

    public static Notes note(String noteId, String name, String... flags) {
        Notes note = new Notes();
        note.setNoteId(noteId);
        note.setName(name);
        // The note encoding is "P" plus the note id, so note "31" gets "P31".
        note.setNoteEncoding("P" + noteId);
        // The flags go into a mutable list. The note is not saved here, because localBook saves
        // it.
        note.setFlagList(new ArrayList<>(Arrays.asList(flags)));
        return note;
    }

    /** A local notebook holding the notes, stored for the logged-in user as the notebook sync stores it. */
    public static NotesBook localBook(String bookId, Notes... notes) {
        NotesBook book = new NotesBook();
        book.setBookId(bookId);
        // The notebook encoding is "E" plus the book id. isUpLoad starts at "0", and
        // ChooseFlagActivityTest's uploadedBook changes it to "1".
        book.setBookEncoding("E" + bookId);
        book.setName("本子");
        book.setIsUpLoad("0");
        for (Notes note : notes) {
            // Each note gets the book id and is saved before it joins the book's list, and the
            // book is saved after all its notes.
            note.setBookid(bookId);
            note.save();
            book.getList().add(note);
        }
        book.save();
        LitePalUtils.getInstance().saveNotesBook(book);
        return book;
    }
}
