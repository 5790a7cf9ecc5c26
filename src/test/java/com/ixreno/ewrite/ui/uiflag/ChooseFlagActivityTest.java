/*
 * Drives ChooseFlagActivity under Robolectric, once against the stub server and once offline
 * against the LitePal store. Each test stores a notebook whose note already carries one flag,
 * opens the screen with the notebook and note ids, then ticks rows, removes chips, creates a flag
 * and saves. Online, the saved choice is read back from the server's notes and from the stored
 * Notes row. Offline, the test checks the queued OutLCreateFlagBean and OutLNoteChooseFlagBean
 * rows instead. The helpers read the chip box rl_haschecked in child order and find list rows
 * through Flags_NotesActivityTest.find.
 */
package com.ixreno.ewrite.ui.uiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateFlagBean;
import com.ixreno.ewrite.bean.outlinebean.OutLNoteChooseFlagBean;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.https.service.NoteService;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A note's flags, opened from the note screen: list, chips, tick, untick, create, save. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFlagActivityTest {

    @Test
    public void savingSendsTheTickedFlagsOfAnUploadingNotebookAndStoresThemOnTheNote() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13110000201", "i11_choose1", "secret01");
        NoteService api = ServiceFactory.getNoteService();
        String token = server.user("13110000201").token;
        // MyFlagActivityTest.id reads message.id from the JSON answer. The second label's id is
        // not kept because the screen's row for it is found by name.
        String work = MyFlagActivityTest.id(api.createLabel(token, "工作").blockingFirst().string());
        api.createLabel(token, "生活").blockingFirst();
        String book = MyFlagActivityTest.id(api.createNoteBook(token, "本子", "1", "B1", "1", "0").blockingFirst().string());
        String note = MyFlagActivityTest.id(api.createNote(token, "P1", "会议", book, "B1", null, null, null, "new").blockingFirst().string());
        // On the server the note already carries 工作, so the screen must show it as a chip when it
        // opens.
        api.noteChooseFlag(token, note, work).blockingFirst();
        // Also stores the notebook locally with the note flagged 工作, so a local Notes row exists
        // for the check after saving.
        uploadedBook(book, note, "工作");

        ActivityController<ChooseFlagActivity> controller = open(book, note);
        ChooseFlagActivity screen = controller.get();
        // The flag list arrives from the server asynchronously, so the test waits for a row before
        // clicking. The existing chip 工作 is already there.
        assertTrue(TestApp.waitFor(() -> row(screen, "生活") != null));
        assertEquals(Arrays.asList("工作"), chips(screen));

        // A row click appends its chip and a chip click removes it: ["工作"] becomes ["工作","生活"],
        // then ["生活"].
        row(screen, "生活").performClick();
        assertEquals(Arrays.asList("工作", "生活"), chips(screen));
        chip(screen, "工作").performClick();
        assertEquals(Arrays.asList("生活"), chips(screen));
        // The edit box is still empty here, so create must only toast and add nothing.
        screen.findViewById(R.id.tv_create_flag).performClick();
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        TestApp.type(screen, R.id.et_create_flag, "学习");
        screen.findViewById(R.id.tv_create_flag).performClick();
        assertTrue(TestApp.waitFor(() -> chips(screen).contains("学习")));
        // The server now holds 工作, 生活 and the newly created 学习.
        assertEquals(3, server.flags("13110000201").size());

        screen.findViewById(R.id.tv_save).performClick();
        // Online, the screen finishes only after the save round trip, hence the wait.
        assertTrue(TestApp.waitFor(screen::isFinishing));
        List<String> sent = new ArrayList<>();
        // Collects the names of the server's flags set on the notebook's notes, in the server's
        // flag order. With one note that gives 生活, 学习, and 工作 is gone because it was unticked.
        for (Data.Note n : server.notes(book)) for (Data.Flag f : server.flags("13110000201")) if (n.flagIds.contains(f.id)) sent.add(f.name);
        assertEquals(Arrays.asList("生活", "学习"), sent);
        assertEquals(Arrays.asList("生活", "学习"), DataSupport.where("noteId = ?", note).find(Notes.class, false).get(0).getFlagList());
        controller.destroy();
    }

    @Test
    public void offlineTheChoiceAndANewFlagAreQueuedAndStoredOnTheNote() throws Exception {
        TestApp.logIn("13110000202", "i11_choose2", "secret01");
        // The local flags get ids "L工作" and "L生活", which the queued choice string is checked
        // against below.
        MyFlagActivityTest.localFlags("工作", "生活");
        uploadedBook("b2", "n2", "工作");
        // Offline is set before the screen opens, so it loads the stored flags instead of calling
        // the server.
        TestApp.setOnline(false);

        ActivityController<ChooseFlagActivity> controller = open("b2", "n2");
        ChooseFlagActivity screen = controller.get();
        // Offline the chips and rows are read straight from local rows, so no wait is needed.
        assertEquals(Arrays.asList("工作"), chips(screen));
        row(screen, "生活").performClick();
        TestApp.type(screen, R.id.et_create_flag, "学习");
        screen.findViewById(R.id.tv_create_flag).performClick();
        assertEquals(Arrays.asList("工作", "生活", "学习"), chips(screen));
        // Offline, creating a flag stores exactly one queued create row for it.
        assertEquals(1, DataSupport.where("flagName = ?", "学习").find(OutLCreateFlagBean.class, false).size());

        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(screen.isFinishing());
        OutLNoteChooseFlagBean queued = DataSupport.findAll(OutLNoteChooseFlagBean.class).get(0);
        assertEquals("n2", queued.getNoteId());
        // Only the prefix built from the two local ids is fixed. What follows for the new flag is
        // not checked.
        assertTrue(queued.getChooseFlagIdStr().startsWith("L工作,L生活,"));
        assertEquals(Arrays.asList("工作", "生活", "学习"), DataSupport.where("noteId = ?", "n2").find(Notes.class, false).get(0).getFlagList());
        controller.destroy();
        TestApp.setOnline(true);
    }

    /** As LookNotesActivity starts it from a note. */
    private static ActivityController<ChooseFlagActivity> open(String book, String note) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFlagActivity.class)
                .putExtra("noteBookId", book).putExtra("notePageId", note);
        // setup() takes the activity through create, start and resume, so its first load has begun
        // before the test reads any view.
        return Robolectric.buildActivity(ChooseFlagActivity.class, intent).setup();
    }

    /**
     * localBook saves the notebook with isUpLoad "0". This helper sets it to "1" and saves the
     * same row again.
     */
    private static void uploadedBook(String book, String note, String... flags) {
        NotesBook local = MyFlagActivityTest.localBook(book, MyFlagActivityTest.note(note, "会议", flags));
        local.setIsUpLoad("1");
        local.save();
    }

    /**
     * Returns null while no shown tv_flags text contains the name, which lets it serve as a
     * waitFor condition. The clickable row is the title's parent.
     */
    private static View row(ChooseFlagActivity screen, String name) {
        View title = Flags_NotesActivityTest.find(screen, R.id.tv_flags, name);
        return title == null ? null : (View) title.getParent();
    }

    private static List<String> chips(ChooseFlagActivity screen) {
        ViewGroup box = screen.findViewById(R.id.rl_haschecked);
        List<String> names = new ArrayList<>();
        // Every child of the chip box is read as a TextView, in display order, which is the order
        // the tests compare.
        for (int i = 0; i < box.getChildCount(); i++) names.add(((TextView) box.getChildAt(i)).getText().toString());
        return names;
    }

    private static View chip(ChooseFlagActivity screen, String name) {
        ViewGroup box = screen.findViewById(R.id.rl_haschecked);
        for (int i = 0; i < box.getChildCount(); i++) {
            // Returns the first chip whose text equals the name exactly, or null.
            if (name.equals(((TextView) box.getChildAt(i)).getText().toString())) return box.getChildAt(i);
        }
        return null;
    }
}
