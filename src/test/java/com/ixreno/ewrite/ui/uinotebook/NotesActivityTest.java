/*
 * Robolectric tests of the note grid in NotesActivity. The first test covers notes loading from
 * the stub server into LitePal and the grid, the display switches in the more menu, and search
 * both online and offline. The other two tests cover deleting one note or several notes, including
 * deletes that act on a search result and offline deletes that must be queued as
 * OutLDeleteNoteBean rows. Static helpers open the screen, reach the NotesAdapter behind the
 * HeaderGridView, render a row to read its label or click its views, and press popup and dialog
 * buttons. MoveNotesActivityTest reuses these helpers.
 */
package com.ixreno.ewrite.ui.uinotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.adapter.NotesAdapter;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLDeleteNoteBean;
import com.ixreno.ewrite.widget.HeaderGridView;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import java.util.ArrayList;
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
public class NotesActivityTest {

    /**
     * Passes the book id, a fixed book name "b" and the given encoding; MoveNotesActivityTest
     * passes "" when it does not know the encoding. setup() drives the activity through create,
     * start and resume, so the screen is live on return.
     */
    static ActivityController<NotesActivity> open(String bookId, String bookcoding) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookname", "b");
        intent.putExtra("noteBookEncoding", bookcoding);
        return Robolectric.buildActivity(NotesActivity.class, intent).setup();
    }

    static NotesAdapter grid(NotesActivity screen) {
        ListAdapter a = ((HeaderGridView) screen.findViewById(R.id.gv_notebook_main)).getAdapter();
        // HeaderGridView may hand back a WrapperListAdapter around the real adapter, so this
        // unwraps it. When no adapter is set yet, the cast yields null, which callers check for.
        return (NotesAdapter) (a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a);
    }

    static String label(NotesActivity screen, int position) {
        // Renders the row afresh with no convertView and no parent, so it reflects the adapter's
        // current mode and data rather than what is on screen.
        return ((TextView) grid(screen).getView(position, null, null).findViewById(R.id.tv2_notes)).getText().toString();
    }

    /** Clicks an item of the notebook's more menu (iv_create_notebook). */
    static void menu(NotesActivity screen, int id) {
        screen.findViewById(R.id.iv_create_notebook).performClick();
        // Clicks the item in whichever popup window opened last, so the click on
        // iv_create_notebook must come first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void serverNotesReachDatabaseAndGridTogglesAndSearch() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000001", "i10_book", "secret10");
        String bookId = TestApp.serverBook("Diary", "00000101", "1");
        TestApp.serverNote(bookId, "00000101", "000001", "Monday", "[]");
        TestApp.serverNote(bookId, "00000101", "000002", "Tuesday", "[]");

        ActivityController<NotesActivity> c = open(bookId, "00000101");
        NotesActivity screen = c.get();
        // The null check covers the time before the adapter is attached.
        assertTrue(TestApp.waitFor(() -> grid(screen) != null && grid(screen).getCount() == 2));
        // Two notes are expected both through the book's eager note association and through a
        // direct query on the bookid column.
        assertEquals(2, DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true).get(0).getList().size());
        assertEquals(2, DataSupport.where("bookid = ?", bookId).find(Notes.class, false).size());
        // Row order is not fixed, so either row may hold Tuesday.
        assertTrue(label(screen, 0).endsWith("Tuesday") || label(screen, 1).endsWith("Tuesday"));

        menu(screen, R.id.show_title);
        // After show_title, the page-1 row's label must be exactly "第1页"; the row is found by its
        // prefix.
        assertEquals("第1页", label(screen, 0).startsWith("第1") ? label(screen, 0) : label(screen, 1));
        // With show_pagecode switched as well, the label is expected to be empty.
        menu(screen, R.id.show_pagecode);
        assertEquals("", label(screen, 0));
        menu(screen, R.id.show_data);
        // show_data hides the tv3_notes field.
        assertEquals(View.GONE, grid(screen).getView(0, null, null).findViewById(R.id.tv3_notes).getVisibility());
        // Clicking each item again puts the grid back before the search checks.
        menu(screen, R.id.show_title);
        menu(screen, R.id.show_pagecode);
        menu(screen, R.id.show_data);

        EditText search = screen.findViewById(R.id.et_select_notebook);
        search.setText("Mon");
        // Search runs on the IME search action, not on each typed character.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestApp.waitFor(() -> grid(screen).getCount() == 1 && label(screen, 0).endsWith("Monday")));

        // Offline, the same search must still filter the grid.
        TestApp.setOnline(false);
        try {
            search.setText("Tue");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(TestApp.waitFor(() -> grid(screen).getCount() == 1 && label(screen, 0).endsWith("Tuesday")));
        } finally {
            TestApp.setOnline(true);
            c.destroy();
        }
    }

    @Test
    public void theMenuAndTheBatchDeleteActOnTheNotesASearchShows() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000003", "i25_search", "secret25");
        String bookId = TestApp.serverBook("Week", "00000103", "1");
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday"}) {
            // The code is "00000" plus the name length: Monday gives 000006, Tuesday 000007 and
            // Wednesday 000009.
            TestApp.serverNote(bookId, "00000103", "00000" + day.length(), day, "[]");
        }
        ActivityController<NotesActivity> c = open(bookId, "00000103");
        NotesActivity screen = c.get();
        assertTrue(TestApp.waitFor(() -> grid(screen).getCount() == 3));
        EditText search = screen.findViewById(R.id.et_select_notebook);

        // Each time the note searched for is the one the whole book shows last.
        String last = label(screen, 2).replaceAll(".*:", "");
        search.setText(last);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestApp.waitFor(() -> grid(screen).getCount() == 1));
        row(screen, 0, R.id.iv_gengduo).performClick();
        // pop_rl2 in the row's popup is the delete entry; confirm() then accepts the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_rl2).performClick();
        confirm();
        // After the delete, the grid must show the book's two remaining notes, not the emptied
        // search result.
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).size() == 2 && grid(screen).getCount() == 2));
        assertTrue(server.notes(bookId).stream().noneMatch(n -> n.title.equals(last)));

        String second = label(screen, 1).replaceAll(".*:", "");
        search.setText(second);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestApp.waitFor(() -> grid(screen).getCount() == 1));
        menu(screen, R.id.delete_many);
        // Only the searched note is showing, so row 0 is that note.
        row(screen, 0, R.id.rl_notes).performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        confirm();
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).size() == 1));
        assertTrue(server.notes(bookId).stream().noneMatch(n -> n.title.equals(second)));
        c.destroy();
    }

    static View row(NotesActivity screen, int position, int id) {
        // The row view is not attached to the grid, so a click on it goes through whatever
        // listeners the adapter set in getView.
        return grid(screen).getView(position, null, null).findViewById(id);
    }

    static void confirm() {
        // btn_exit is the accepting button of the confirmation dialogs in these flows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
    }

    @Test
    public void deleteOneOrSeveralOnTheServerAndLocallyOrQueuedOffline() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000002", "i10_delete", "secret10");
        String bookId = TestApp.serverBook("Delete book", "00000102", "1");
        for (int page = 1; page <= 5; page++) {
            TestApp.serverNote(bookId, "00000102", "00000" + page, "Page " + page, "[]");
        }
        ActivityController<NotesActivity> c = open(bookId, "00000102");
        NotesActivity screen = c.get();
        assertTrue(TestApp.waitFor(() -> grid(screen).getCount() == 5));

        row(screen, 0, R.id.iv_gengduo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_rl2).performClick();
        confirm();
        // Waits until one note is gone from both the server and the grid.
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).size() == 4 && grid(screen).getCount() == 4));

        menu(screen, R.id.delete_many);
        row(screen, 0, R.id.rl_notes).performClick();
        row(screen, 1, R.id.rl_notes).performClick();
        screen.findViewById(R.id.pop_rl1_button).performClick();
        confirm();
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).size() == 2 && grid(screen).getCount() == 2));
        assertEquals(2, DataSupport.where("bookid = ?", bookId).find(Notes.class, false).size());

        TestApp.setOnline(false);
        try {
            List<String> ids = new ArrayList<>();
            // The two remaining ids are read from the server before the offline delete, so they
            // can be matched against the queue later.
            for (Data.Note n : server.notes(bookId)) ids.add(n.id);
            menu(screen, R.id.delete_many);
            row(screen, 0, R.id.rl_notes).performClick();
            row(screen, 1, R.id.rl_notes).performClick();
            screen.findViewById(R.id.pop_rl1_button).performClick();
            confirm();
            // Offline, the delete is checked without waiting: the grid and the local rows must be
            // empty at once.
            assertEquals(0, grid(screen).getCount());
            assertEquals(0, DataSupport.where("bookid = ?", bookId).find(Notes.class, false).size());
            boolean queued = false;
            for (OutLDeleteNoteBean q : DataSupport.findAll(OutLDeleteNoteBean.class, false)) {
                // A single queued record's delete id must mention both notes, so the batch is
                // queued together.
                queued |= q.getDeleteId().contains(ids.get(0)) && q.getDeleteId().contains(ids.get(1));
            }
            assertTrue(queued);
            // The server keeps both notes while the app is offline.
            assertEquals(2, server.notes(bookId).size());
        } finally {
            TestApp.setOnline(true);
            c.destroy();
        }
    }
}
