/*
 * Drives the recycle-bin screen end to end against the stub server. Notes are created and deleted
 * through the note service, and the bin's list is read after each load. A pull-to-refresh is fired
 * by hand, and a tapped note is restored from its detail screen. id turns a service reply into a
 * note id, and shown turns the laid-out list into its visible titles. At the end the test checks
 * the server's bin and the book.
 */
package com.ixreno.ewrite.ui.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.https.service.NoteService;
import com.ixreno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinActivityTest {

    @Test
    public void listsTheDeletedNotesReloadsOnPullAndRestoresATappedNoteToItsBook() throws Exception {
        StubServer server = TestApp.server();
        String token = TestApp.logIn("13900009301", "i9_bin", "secret09").getToken();
        NoteService notes = ServiceFactory.getNoteService();
        // Each create call blocks on its first reply, and id pulls message.id out of the JSON. The
        // book id then feeds both notes, and the note ids feed the deletes and the later checks.
        String book = id(notes.createNoteBook(token, "回收本", "0", "E9301", "1", "0").blockingFirst().string());
        String first = id(notes.createNote(token, "P1", "草稿一", book, "E9301", "", null, "[]", "new").blockingFirst().string());
        String second = id(notes.createNote(token, "P2", "草稿二", book, "E9301", "", null, "[]", "new").blockingFirst().string());
        // Only the first note is deleted before the screen opens, so the first load shows one
        // title. The second is deleted afterwards to show that a refresh picks up new rows.
        notes.deleteNote(token, first).blockingFirst();

        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> shown(bin).contains("草稿一")));
        assertEquals(1, shown(bin).size());

        notes.deleteNote(token, second).blockingFirst();
        SwipeRefreshLayout pull = bin.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reading it by
        // reflection and calling onRefresh runs the screen's reload without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(TestApp.waitFor(() -> shown(bin).size() == 2));

        RecyclerView list = bin.findViewById(R.id.rv_selected_list);
        // shown lists titles in child order, so a title's index is also the index of the row to
        // click.
        list.getChildAt(shown(bin).indexOf("草稿一")).performClick();
        Intent detail = shadowOf(bin).getNextStartedActivity();
        assertEquals(first, detail.getStringExtra("noteId"));
        RecycleNotesDetaisActivity screen = Robolectric.buildActivity(RecycleNotesDetaisActivity.class, detail).setup().get();
        assertEquals("草稿一", ((TextView) screen.findViewById(R.id.ed_create_title)).getText().toString());
        screen.findViewById(R.id.iv_one).performClick();
        // The restore option sits in a popup window opened by iv_one, so it is reached through the
        // latest popup window the shadow application recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl2).performClick();

        assertTrue(TestApp.waitFor(() -> screen.isFinishing()));
        // After the restore one note is left in the bin, and the restored note is back as the
        // book's first note.
        assertEquals(1, server.recycleBin("13900009301").size());
        assertEquals(first, server.notes(book).get(0).id);
    }

    private static String id(String json) {
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("message").get("id").getAsString();
    }

    /** The note titles the bin's grid shows. */
    private static List<String> shown(RecycleBinActivity bin) {
        RecyclerView list = bin.findViewById(R.id.rv_selected_list);
        // The list is measured and laid out at a fixed 1080 by 1920 so that its children exist
        // under the test runner; only rows that fit in that area are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv2_notebook)).getText().toString());
        }
        return out;
    }
}
