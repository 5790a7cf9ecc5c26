/*
 * Robolectric tests that walk the note-moving flow across three screens: the note grid
 * (NotesActivity), the book picker (MoveNotesActivity) and the confirmation screen
 * (NotesMoveListActivity). Robolectric does not launch a started activity, so each screen is built
 * by hand from the intent the previous one started. The online test moves two notes into a book
 * made from the picker's new-book item, then checks the stub server, the local LitePal rows and a
 * reopened grid. The offline test moves one note into an existing book, then checks that the move
 * is applied locally and queued as an OutLMoveNotesBean.
 */
package com.ixreno.ewrite.ui.uinotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLMoveNotesBean;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoveNotesActivityTest {

    /**
     * Takes the intent the screen started most recently from its Robolectric shadow, asserts that
     * it targets the expected class, and returns it so the caller can build that activity. Each
     * call takes one intent from the shadow's queue.
     */
    static Intent next(Activity screen, Class<?> target) {
        Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps the target book in the move screen's grid (item 0 makes a new book). */
    public static void pick(MoveNotesActivity screen, String bookId) throws Exception {
        RecyclerView books = screen.findViewById(R.id.rv_selected_list);
        // The picker's list is filled from the local database, so this waits until the book row
        // exists there; the assertion fails if waitFor gives up first.
        assertTrue(TestApp.waitFor(() -> {
            for (NotesBook b : LitePalUtils.getInstance().findNotesBookList()) if (bookId.equals(b.getBookId())) return true;
            return false;
        }));
        List<NotesBook> list = LitePalUtils.getInstance().findNotesBookList();
        // A book's grid position is its index in findNotesBookList plus one, because position 0 is
        // the new-book item; a target at list index 1 is tapped at position 2. This relies on the
        // adapter showing books in the same order as findNotesBookList.
        for (int i = 0; i < list.size(); i++) {
            if (bookId.equals(list.get(i).getBookId())) CreateNotesActivityTest.clickItem(books, i + 1);
        }
    }

    static List<Notes> localNotes(String bookId) {
        // The true argument loads the book's associated notes eagerly so getList() is filled;
        // get(0) throws if no local book has that id.
        return DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true).get(0).getList();
    }

    @Test
    public void severalNotesMoveOnTheServerIntoABookMadeOnTheWay() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000031", "i10_move", "secret10");
        String source = TestApp.serverBook("Source", "00000131", "1");
        for (int page = 1; page <= 3; page++) {
            // "00000" + page gives the six-digit codes 000001 to 000003.
            TestApp.serverNote(source, "00000131", "00000" + page, "Page " + page, "[]");
        }
        ActivityController<NotesActivity> notes = NotesActivityTest.open(source, "00000131");
        assertTrue(TestApp.waitFor(() -> NotesActivityTest.grid(notes.get()).getCount() == 3));
        // Switches the grid to multi-select move mode, selects the first two rows, and confirms
        // with pop_rl1_button, which must start MoveNotesActivity.
        NotesActivityTest.menu(notes.get(), R.id.move_many);
        NotesActivityTest.row(notes.get(), 0, R.id.rl_notes).performClick();
        NotesActivityTest.row(notes.get(), 1, R.id.rl_notes).performClick();
        notes.get().findViewById(R.id.pop_rl1_button).performClick();

        ActivityController<MoveNotesActivity> move = Robolectric.buildActivity(MoveNotesActivity.class,
                next(notes.get(), MoveNotesActivity.class)).setup();
        RecyclerView books = move.get().findViewById(R.id.rv_selected_list);
        // Two items are expected: the new-book entry and the Source book.
        assertTrue(TestApp.waitFor(() -> books.getAdapter().getItemCount() == 2));
        // Item 0 opens a name dialog; btn_exit confirms it and creates the book "Target".
        CreateNotesActivityTest.clickItem(books, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog)).setText("Target");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // The new book's id is not known to the test, so it is looked up by title once the server
        // holds two notebooks.
        assertTrue(TestApp.waitFor(() -> server.notebooks("13100000031").size() == 2));
        String target = null;
        for (Data.NoteBook b : server.notebooks("13100000031")) if ("Target".equals(b.title)) target = b.id;
        pick(move.get(), target);

        ActivityController<NotesMoveListActivity> confirm = Robolectric.buildActivity(NotesMoveListActivity.class,
                next(move.get(), NotesMoveListActivity.class)).setup();
        confirm.get().findViewById(R.id.tv_save).performClick();
        // The lambda below needs an effectively final copy, because target was reassigned in the
        // loop.
        String to = target;
        // Waits until both notes reach the target on the server and the confirmation screen has
        // finished.
        assertTrue(TestApp.waitFor(() -> server.notes(to).size() == 2 && confirm.get().isFinishing()));
        assertEquals(1, server.notes(source).size());
        assertEquals(2, localNotes(to).size());
        assertEquals(1, localNotes(source).size());
        confirm.destroy();
        move.destroy();
        notes.destroy();

        // Reopened with an empty encoding; the grid must still show the two moved notes.
        ActivityController<NotesActivity> shown = NotesActivityTest.open(to, "");
        assertTrue(TestApp.waitFor(() -> NotesActivityTest.grid(shown.get()).getCount() == 2));
        shown.destroy();
    }

    @Test
    public void oneNoteMovesLocallyAndIsQueuedOffline() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000032", "i10_move_off", "secret10");
        String source = TestApp.serverBook("Source", "00000133", "1");
        String target = TestApp.serverBook("Target", "00000134", "1");
        String moved = TestApp.serverNote(source, "00000133", "000001", "Mine", "[]");
        TestApp.serverNote(source, "00000133", "000002", "Stays", "[]");
        TestApp.serverNote(target, "00000134", "000001", "There", "[]");
        // Offline from here on; the finally block restores online mode so later tests start
        // connected.
        TestApp.setOnline(false);
        try {
            ActivityController<NotesActivity> notes = NotesActivityTest.open(source, "00000133");
            assertEquals(2, NotesActivityTest.grid(notes.get()).getCount());
            // The test does not fix the grid's row order, so the row is picked by label: if row 0
            // ends with "Mine" it is used, otherwise row 1.
            int row = NotesActivityTest.label(notes.get(), 0).endsWith("Mine") ? 0 : 1;
            // The row's more button opens a popup whose pop_rl1 entry starts MoveNotesActivity, as
            // next() asserts.
            NotesActivityTest.row(notes.get(), row, R.id.iv_gengduo).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_rl1).performClick();

            ActivityController<MoveNotesActivity> move = Robolectric.buildActivity(MoveNotesActivity.class,
                    next(notes.get(), MoveNotesActivity.class)).setup();
            pick(move.get(), target);
            ActivityController<NotesMoveListActivity> confirm = Robolectric.buildActivity(NotesMoveListActivity.class,
                    next(move.get(), NotesMoveListActivity.class)).setup();
            confirm.get().findViewById(R.id.tv_save).performClick();

            // These checks run without waiting: offline, the move must be applied locally before
            // the click returns.
            assertEquals(2, localNotes(target).size());
            assertEquals(1, localNotes(source).size());
            assertEquals("Stays", localNotes(source).get(0).getName());
            boolean queued = false;
            for (OutLMoveNotesBean q : DataSupport.findAll(OutLMoveNotesBean.class, false)) {
                // The |= keeps the result true once any queued record matches: its move id string
                // must start with the moved note's id followed by "-", and its book id must be the
                // target's.
                queued |= q.getMoveIdStr().startsWith(moved + "-") && target.equals(q.getBookId());
            }
            assertTrue(queued);
            confirm.destroy();
            move.destroy();
            notes.destroy();
            ActivityController<NotesActivity> shown = NotesActivityTest.open(target, "00000134");
            // The reopened target shows its own note plus the moved one.
            assertEquals(2, NotesActivityTest.grid(shown.get()).getCount());
            shown.destroy();
        } finally {
            TestApp.setOnline(true);
        }
    }
}
