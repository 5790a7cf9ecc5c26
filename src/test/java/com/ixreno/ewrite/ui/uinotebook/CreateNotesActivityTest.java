package com.ixreno.ewrite.ui.uinotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLChangeNoteBgBean;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBean;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.NoteBookScale;
import com.ixreno.ewrite.widget.TuyaView;
import com.ixreno.stubpen.StandInPen;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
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
public class CreateNotesActivityTest {

    /** A pen connected through LeProxy and chosen as the app's pen, as MainActivity leaves it. */
    static StandInPen connectPen(String address) throws Exception {
        StandInPen pen = new StandInPen(address, "EWR0010", "EWR000000000010").install();
        TestApp.bindLeProxy();
        // Connected once the pen's answers to battery and serial reach the app.
        final int[] answers = {0};
        // The receiver is registered before connect is called, so answers that arrive during
        // connection are counted. answers is a one-element array because the anonymous class and
        // the lambda can only use effectively final locals.
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers[0]++;
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        lbm.registerReceiver(counter, new IntentFilter(LeProxy.ACTION_DATA_AVAILABLE));
        LeProxy.getInstance().connect(pen.getAddress(), true);
        // The app's GATT queue may wait out a 2.5 s response timeout per task first.
        for (int i = 0; i < 3 && answers[0] < 2; i++) {
            TestApp.waitFor(() -> answers[0] >= 2);
        }
        // Up to three waits are allowed in all, and the loop stops early once two answers have
        // arrived. If the third wait still ends short, this assert fails.
        assertTrue(answers[0] >= 2);
        lbm.unregisterReceiver(counter);
        // These two calls leave the application in the connected state the javadoc describes,
        // without opening MainActivity.
        EwriteApplication.getInstance().setmSelectedAddress(pen.getAddress());
        EwriteApplication.getInstance().setHasconnect(true);
        return pen;
    }

    /** Writes a stroke point by point, each record drawn before the pen sends the next. */
    static void stroke(StandInPen pen, TuyaView tuya, long book, int page, int[]... points) throws Exception {
        for (int i = 0; i < points.length; i++) {
            // n is the point count before each record, and the wait needs it to grow, so every
            // record is drawn before the next is sent. A record that never reaches the canvas
            // fails the assert.
            int n = tuya.getmPointList().size();
            // The first point is sent with flag 0x0A, the last with 0x0C and any in between with
            // 0x0B. A one-point stroke sends only 0x0A, because the first check wins.
            pen.writePoint(i == 0 ? 0x0A : i == points.length - 1 ? 0x0C : 0x0B, book, page, points[i][0], points[i][1]);
            assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() > n));
        }
    }

    /** The share sheet takes the picture through the gallery; the host has none, so this stands in for its first image. */
    static ByteArrayOutputStream gallery(Activity screen) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Bytes written to content URI id 1 under external images land in png, so callers check
        // png.size() after sharing.
        shadowOf(screen.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), png);
        return png;
    }

    static ActivityController<CreateNotesActivity> open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNotesActivity.class);
        // bookId may be null, as one test passes it, which starts the screen with no book. setup
        // runs the activity through its startup lifecycle before the controller is returned.
        intent.putExtra("bookId", bookId);
        return Robolectric.buildActivity(CreateNotesActivity.class, intent).setup();
    }

    /** Touches the canvas from one pen position to another (pen units, as the view scales them). */
    static void drag(View view, int x0, int y0, int x1, int y1) {
        // Pen units are divided by NoteBookScale's width and height scales to get view pixels. A
        // drag whose start and end are equal, as the rubber steps use, is a tap at one point.
        float ax = x0 / NoteBookScale.getWidthScale(), ay = y0 / NoteBookScale.getHeightScale();
        float bx = x1 / NoteBookScale.getWidthScale(), by = y1 / NoteBookScale.getHeightScale();
        // All three events share one down time, with the move 10 ms and the up 20 ms later, so the
        // view sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bx, by, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bx, by, 0));
    }

    static void clickItem(RecyclerView list, int position) {
        // Without a measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null. The tall 1000 by 4000 area keeps the
        // requested position inside the laid-out range.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void penDrawsToolsActAndFinishUploadsTheNewPage() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000011", "i10_write", "secret10");
        String bookId = TestApp.serverBook("Pen book", "00000111", "1");
        StandInPen pen = connectPen("00:11:22:10:00:11");
        ActivityController<CreateNotesActivity> c = open(bookId);
        CreateNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.signature_pad);

        // Book 0x111 and page 1, written as eight and six hex digits, match the book encoding
        // "00000111" and give the page code "000001" checked after finishing.
        stroke(pen, tuya, 0x111, 1, new int[]{1000, 1000}, new int[]{1200, 1100}, new int[]{1400, 1300});
        assertEquals(3, tuya.getmPointList().size());
        assertFalse(tuya.isEmpty());

        // Undo on the only stroke empties the canvas, and redo brings back all three points.
        screen.findViewById(R.id.iv_remake_left).performClick();
        assertTrue(tuya.isEmpty());
        screen.findViewById(R.id.iv_remake_right).performClick();
        assertEquals(3, tuya.getmPointList().size());

        screen.findViewById(R.id.iv_choose_edit_color).performClick();
        ((RadioButton) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.widget_color_group))
                .getChildAt(2)).setChecked(true);
        // The colour dialog's third choice is checked, so the next stroke's points take a colour
        // other than the default "333333". Index 4 is the last point of that stroke, after the
        // first stroke's three points.
        stroke(pen, tuya, 0x111, 1, new int[]{2000, 3000}, new int[]{2100, 3100});
        assertFalse("333333".equals(tuya.getmPointList().get(4).getColor()));

        screen.findViewById(R.id.iv_choose_edit_rubber).performClick();
        // A rubber tap on the second stroke's first point removes that whole two-point stroke,
        // leaving 3 points. Undo then restores the count to 5.
        drag(tuya, 2000, 3000, 2000, 3000);
        assertEquals(3, tuya.getmPointList().size());
        screen.findViewById(R.id.iv_remake_left).performClick();
        assertEquals(5, tuya.getmPointList().size());
        screen.findViewById(R.id.iv_choose_edit_rect).performClick();
        // Turning on the selection tool makes the canvas editable and drops the rubber. The tool
        // is clicked once more before the background step.
        assertTrue(tuya.getCanEdit());
        assertFalse(tuya.getEraser());
        screen.findViewById(R.id.iv_choose_edit_rect).performClick();

        screen.findViewById(R.id.iv_choose_edit_bg).performClick();
        RecyclerView backgrounds = screen.findViewById(R.id.notebg_recyclerview);
        // The background list fills asynchronously, so the click waits for more than one item.
        // Position 1 is expected to be the server's first backdrop, whose id is checked on the
        // uploaded note.
        assertTrue(TestApp.waitFor(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() > 1));
        clickItem(backgrounds, 1);
        String bgId = server.backdrops().get(0).id;

        TestApp.type(screen, R.id.ed_create_title, "First page");
        screen.findViewById(R.id.tv_finish).performClick();
        // Finishing is complete once the server has the note and the local database has a row with
        // page code "000001" and the new title. Both copies are then checked for the five points,
        // the background, a thumbnail and a stored image.
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).size() == 1
                && !DataSupport.where("noteEncoding = ? and name = ?", "000001", "First page").find(Notes.class, false).isEmpty()));
        Data.Note onServer = server.notes(bookId).get(0);
        assertEquals("000001", onServer.pagecode);
        assertEquals("First page", onServer.title);
        assertEquals(5, onServer.points.size());
        assertEquals(bgId, onServer.backdropid);
        assertNotNull(onServer.thumburl);
        Notes local = DataSupport.where("noteEncoding = ?", "000001").find(Notes.class, false).get(0);
        assertNotNull(local.getImg());
        // After finishing, the screen opens LookNotesActivity on the saved page and passes its
        // local note id as notePageId.
        Intent look = shadowOf(screen).getNextStartedActivity();
        assertEquals(LookNotesActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(local.getNoteId(), look.getStringExtra("notePageId"));
        c.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());
    }

    @Test
    public void penOnAPageSyncedFromTheServerDrawsThere() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000015", "i10_synced", "secret10");
        String bookId = TestApp.serverBook("Synced book", "00000115", "1");
        // Notes synced from a book's list carry no background id.
        TestApp.serverNote(bookId, "00000115", "000002", "Synced", TestApp.strokeJson(0x115, 2, new int[]{900, 900}, new int[]{950, 950}));
        StandInPen pen = connectPen("00:11:22:10:00:15");
        ActivityController<CreateNotesActivity> c = open(bookId);
        TuyaView tuya = c.get().findViewById(R.id.signature_pad);
        // The server note is page 2 of book 0x115, so writing on that page makes the screen load
        // the stored note, which shows as the title "Synced".
        stroke(pen, tuya, 0x115, 2, new int[]{1000, 1000}, new int[]{1200, 1200});
        assertEquals("Synced", ((android.widget.TextView) c.get().findViewById(R.id.ed_create_title)).getText().toString());
        // The background picker opens on the stored page, whose background is the plain one.
        c.get().findViewById(R.id.iv_choose_edit_bg).performClick();
        RecyclerView backgrounds = c.get().findViewById(R.id.notebg_recyclerview);
        assertTrue(TestApp.waitFor(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() > 1));
        // No assertion follows this click. The step passes as long as choosing a background on a
        // page with no background id throws nothing.
        clickItem(backgrounds, 1);
        c.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());
    }

    @Test
    public void aStrokeUndoneOnASyncedPageLeavesItsNewBackgroundAndTheScreenOnBack() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000016", "i26_synced", "secret26");
        String bookId = TestApp.serverBook("Synced bg", "00000116", "1");
        String points = TestApp.strokeJson(0x116, 3, new int[]{900, 900}, new int[]{950, 950});
        TestApp.serverNote(bookId, "00000116", "000003", "Synced", points);
        // Stored as the pen's offline sync leaves a page: its points, no background id.
        Notes stored = DataSupport.where("noteEncoding = ?", "000003").find(Notes.class, false).get(0);
        // The stored row gets the same points JSON the server note has, and saveOrUpdate writes it
        // back to the row with the same noteId.
        stored.setPoints(points);
        stored.saveOrUpdate("noteId = ?", stored.getNoteId());
        StandInPen pen = connectPen("00:11:22:10:00:16");
        ActivityController<CreateNotesActivity> c = open(bookId);
        TuyaView tuya = c.get().findViewById(R.id.signature_pad);
        // One point on page 3 brings up the stored page. Undo removes that point, so the page's
        // points are as stored before the background change.
        stroke(pen, tuya, 0x116, 3, new int[]{1000, 1000});
        c.get().findViewById(R.id.iv_remake_left).performClick();
        c.get().findViewById(R.id.iv_choose_edit_bg).performClick();
        RecyclerView backgrounds = c.get().findViewById(R.id.notebg_recyclerview);
        assertTrue(TestApp.waitFor(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() > 1));
        clickItem(backgrounds, 1);
        c.get().findViewById(R.id.iv_back).performClick();
        String bgId = server.backdrops().get(0).id;
        // onServer is fetched once, so the wait can only pass if the stub server updates that same
        // object. Back must both send the new backdrop id and close the screen.
        Data.Note onServer = server.notes(bookId).get(0);
        assertTrue(TestApp.waitFor(() -> bgId.equals(onServer.backdropid) && c.get().isFinishing()));
        c.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());
    }

    @Test
    public void offlineFirstPageOfANewBookKeepsItsBackgroundAndIsQueuedUnderThatBook() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000017", "i26_newbook", "secret26");
        StandInPen pen = connectPen("00:11:22:10:00:17");
        // A null bookId starts the screen with no book. The test later expects a local book with
        // encoding "00000117", from pen book 0x117.
        ActivityController<CreateNotesActivity> c = open(null);
        CreateNotesActivity screen = c.get();
        RecyclerView backgrounds = screen.findViewById(R.id.notebg_recyclerview);
        // The background list is waited for while still online, so position 1 can be clicked once
        // the network is off.
        assertTrue(TestApp.waitFor(() -> backgrounds.getAdapter() != null && backgrounds.getAdapter().getItemCount() > 1));
        TestApp.setOnline(false);
        try {
            // Page 0x11 in six hex digits is the "000011" note encoding looked up below.
            stroke(pen, screen.findViewById(R.id.signature_pad), 0x117, 0x11, new int[]{1000, 1000}, new int[]{1500, 1500});
            screen.findViewById(R.id.iv_choose_edit_bg).performClick();
            clickItem(backgrounds, 1);
            screen.findViewById(R.id.iv_back).performClick();
            assertTrue(screen.isFinishing());
            NotesBook book = DataSupport.where("bookEncoding = ?", "00000117").find(NotesBook.class, false).get(0);
            Notes local = DataSupport.where("noteEncoding = ?", "000011").find(Notes.class, false).get(0);
            assertEquals(server.backdrops().get(0).id, local.getBackdropid());
            // The queued create row must carry the id of the local book made offline for the same
            // encoding.
            assertEquals(book.getBookId(), DataSupport.where("note_encoding = ?", "000011")
                    .find(OutLCreateNoteBean.class, false).get(0).getBookId());
            c.destroy();
        } finally {
            // Restoring the network and disconnecting the pen in finally stops a failed assert
            // from leaving later tests offline or with a pen still connected.
            TestApp.setOnline(true);
            LeProxy.getInstance().disconnect(pen.getAddress());
        }
    }

    @Test
    public void offlineFinishStoresThePageAndQueuesIt() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000012", "i10_offline", "secret10");
        String bookId = TestApp.serverBook("Offline book", "00000112", "1");
        StandInPen pen = connectPen("00:11:22:10:00:12");
        TestApp.setOnline(false);
        try {
            ActivityController<CreateNotesActivity> c = open(bookId);
            CreateNotesActivity screen = c.get();
            TuyaView tuya = screen.findViewById(R.id.signature_pad);
            stroke(pen, tuya, 0x112, 7, new int[]{1000, 1000}, new int[]{1500, 1500});
            // Background queue rows are counted before back because earlier rows may exist.
            // Exactly one more is expected afterwards.
            int backgrounds = DataSupport.findAll(OutLChangeNoteBgBean.class, false).size();
            screen.findViewById(R.id.iv_back).performClick();
            assertTrue(screen.isFinishing());

            List<Notes> local = DataSupport.where("noteEncoding = ?", "000007").find(Notes.class, false);
            assertEquals(1, local.size());
            // Offline, back keeps the page locally under the opened book with a rendered image,
            // and it queues one create row of type "new".
            assertEquals(bookId, local.get(0).getBookid());
            assertNotNull(local.get(0).getImg());
            List<OutLCreateNoteBean> queued = DataSupport.where("note_encoding = ?", "000007").find(OutLCreateNoteBean.class, false);
            assertEquals(1, queued.size());
            assertEquals(bookId, queued.get(0).getBookId());
            assertEquals("new", queued.get(0).getType());
            // The background (code 15) is queued too; the row's fields are the queue's own business.
            assertEquals(backgrounds + 1, DataSupport.findAll(OutLChangeNoteBgBean.class, false).size());
            c.destroy();

            // Writing again on the stored page, records in quick succession: each is kept once,
            // and the new points are queued.
            ActivityController<CreateNotesActivity> again = open(bookId);
            TuyaView tuya2 = again.get().findViewById(R.id.signature_pad);
            // pen.write sends all three records without waiting after each point, unlike stroke.
            // The wait for 5 points, 2 stored plus 3 new, checks that none is dropped or doubled.
            pen.write(0x112, 7, new int[]{2000, 2000}, new int[]{2200, 2200}, new int[]{2500, 2500});
            assertTrue(TestApp.waitFor(() -> tuya2.getmPointList().size() == 5));
            again.get().findViewById(R.id.iv_back).performClick();
            String points = DataSupport.where("noteEncoding = ?", "000007").find(Notes.class, false).get(0).getPoints();
            assertEquals(5, JsonUtils.JsonToList(points).size());
            // 07D0, 0898 and 09C4 are 2000, 2200 and 2500 in four hex digits, the coordinates of
            // the three new points.
            assertTrue(points.contains("07D0") && points.contains("0898") && points.contains("09C4"));
            queued = DataSupport.where("note_encoding = ?", "000007").find(OutLCreateNoteBean.class, false);
            // The queued row for this page now has type "old" and carries only the 3 new points,
            // not the 2 already stored.
            assertEquals("old", queued.get(0).getType());
            assertEquals(3, JsonUtils.JsonToList(queued.get(0).getPoints()).size());
            again.destroy();
        } finally {
            TestApp.setOnline(true);
            LeProxy.getInstance().disconnect(pen.getAddress());
        }
    }

    @Test
    public void selectedStrokesAreRecolouredCopiedDeletedSharedAndPastedIntoAnotherBook() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000013", "i10_edit", "secret10");
        String bookId = TestApp.serverBook("Edit book", "00000113", "1");
        String other = TestApp.serverBook("Paste book", "00000114", "1");
        StandInPen pen = connectPen("00:11:22:10:00:13");
        ActivityController<CreateNotesActivity> c = open(bookId);
        CreateNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.signature_pad);
        // The first stroke lies within 1000 to 1400 by 1000 to 1300, and the second within 3000 to
        // 3200 by 5000 to 5200. Each selection box below therefore holds exactly one stroke.
        stroke(pen, tuya, 0x113, 1, new int[]{1000, 1000}, new int[]{1200, 1100}, new int[]{1400, 1300});
        stroke(pen, tuya, 0x113, 1, new int[]{3000, 5000}, new int[]{3200, 5200});
        screen.findViewById(R.id.iv_choose_edit_rect).performClick();

        // With the selection tool on, a drag from 800,800 to 1600,1500 encloses the first stroke's
        // three points and opens the menu dialog kept as menu.
        drag(tuya, 800, 800, 1600, 1500);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.create_note_popup_changecolor_tv).performClick();
        ((RadioButton) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.widget_color_group))
                .getChildAt(3)).setChecked(true);
        String colour = null;
        int recoloured = 0;
        // After the fourth colour is chosen, every point not in the default "333333" is counted.
        // Exactly the three selected points must have changed, and colour keeps the last one read.
        for (Point p : tuya.getmPointList()) {
            if (!"333333".equals(p.getColor())) {
                recoloured++;
                colour = p.getColor();
            }
        }
        assertEquals(3, recoloured);
        menu.findViewById(R.id.create_note_popup_copy_tv).performClick();
        // Copy stores the selected points as JSON in shared preferences under copy_points, with
        // the new colour.
        List<Point> copied = JsonUtils.JsonToList((String) SPUtils.get(screen, "copy_points", ""));
        assertEquals(3, copied.size());
        assertEquals(colour, copied.get(0).getColor());

        ByteArrayOutputStream png = gallery(screen);
        // The second box, 2800,4800 to 3400,5400, holds the two-point stroke. Sharing it must
        // start a chooser and write a PNG to the gallery stream.
        drag(tuya, 2800, 4800, 3400, 5400);
        ShadowDialog.getLatestDialog().findViewById(R.id.create_note_popup_share_tv).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(png.size() > 0);
        // The same box is selected again before the delete, and deleting it leaves the first
        // stroke's 3 points.
        drag(tuya, 2800, 4800, 3400, 5400);
        ShadowDialog.getLatestDialog().findViewById(R.id.create_note_popup_delete_tv).performClick();
        assertEquals(3, tuya.getmPointList().size());
        c.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());

        ActivityController<NotesActivity> notes = NotesActivityTest.open(other, "00000114");
        NotesActivityTest.menu(notes.get(), R.id.menu_item_paste);
        Intent[] started = new Intent[1];
        // The started intent is caught in a one-element array so the lambda can assign it. The
        // wait ends once the paste opens a screen.
        assertTrue(TestApp.waitFor(() -> (started[0] = shadowOf(notes.get()).getNextStartedActivity()) != null));
        assertEquals(3, server.notes(other).get(0).points.size());
        Intent look = started[0];
        assertEquals(LookNotesActivity.class.getName(), look.getComponent().getClassName());
        // The pasted note is found by the note id sent to LookNotesActivity. It must be flagged as
        // pasted and must belong to the other book.
        Notes pasted = DataSupport.where("noteId = ?", look.getStringExtra("notePageId")).find(Notes.class, false).get(0);
        assertEquals("1", pasted.getIsPasteNote());
        assertEquals(other, pasted.getBookid());
        notes.destroy();
    }
}
