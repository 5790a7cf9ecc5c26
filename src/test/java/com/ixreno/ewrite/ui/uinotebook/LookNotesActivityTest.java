package com.ixreno.ewrite.ui.uinotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.TestApp;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.outlinebean.OutLCreateNoteBean;
import com.ixreno.ewrite.event.MessageEvent;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.ui.uiflag.ChooseFlagActivity;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.widget.TuyaView;
import com.ixreno.stubpen.StandInPen;
import com.ixreno.stubserver.Data;
import com.ixreno.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LookNotesActivityTest {

    static ActivityController<LookNotesActivity> open(String bookId, String noteId, String bookcoding) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookNotesActivity.class);
        intent.putExtra("noteBookId", bookId);
        intent.putExtra("notePageId", noteId);
        intent.putExtra("noteBookEncoding", bookcoding);
        return Robolectric.buildActivity(LookNotesActivity.class, intent).setup();
    }

    static Notes local(String noteId) {
        // Returns the first local row for the note id. get(0) throws if there is no such row, so
        // callers use it only where the row should exist.
        return DataSupport.where("noteId = ?", noteId).find(Notes.class, false).get(0);
    }

    @Test
    public void uploadedNoteDrawsFromServerItsChangesAndDeleteGoThere() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000021", "i10_look", "secret10");
        String bookId = TestApp.serverBook("Look book", "00000121", "1");
        String noteId = TestApp.serverNote(bookId, "00000121", "000003", "Old name",
                TestApp.strokeJson(0x121, 3, new int[]{1000, 1000}, new int[]{1300, 1300}));
        StandInPen pen = CreateNotesActivityTest.connectPen("00:11:22:10:00:21");
        ActivityController<LookNotesActivity> c = open(bookId, noteId, "00000121");
        LookNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.tuyaview);
        // The server note's two points are drawn once loaded, and the wait covers loading that
        // does not finish within setup.
        assertTrue(TestApp.waitFor(() -> !tuya.isEmpty() && tuya.getmPointList().size() == 2));

        TestApp.type(screen, R.id.ed_create_title, "New name");
        screen.findViewById(R.id.tv_save).performClick();
        Data.Note onServer = server.notes(bookId).get(0);
        // onServer is fetched once, so the wait relies on the stub server changing that object in
        // place. The rename must reach both it and the local row.
        assertTrue(TestApp.waitFor(() -> "New name".equals(onServer.title) && "New name".equals(local(noteId).getName())));

        CreateNotesActivityTest.stroke(pen, tuya, 0x121, 3, new int[]{2000, 2000}, new int[]{2200, 2400});
        screen.findViewById(R.id.tv_save).performClick();
        // Two new points on top of the two stored make 4 on the server. "07D0", which is 2000 in
        // hex, shows that the new stroke reached the local points.
        assertTrue(TestApp.waitFor(() -> onServer.points.size() == 4 && local(noteId).getPoints().contains("07D0")));

        screen.findViewById(R.id.iv_canedit).performClick();
        screen.findViewById(R.id.iv_choose_edit_bg).performClick();
        RecyclerView backgrounds = screen.findViewById(R.id.notebg_recyclerview);
        CreateNotesActivityTest.clickItem(backgrounds, 1);
        screen.findViewById(R.id.tv_save).performClick();
        String bgId = server.backdrops().get(0).id;
        assertTrue(TestApp.waitFor(() -> bgId.equals(onServer.backdropid) && bgId.equals(local(noteId).getBackdropid())));

        ByteArrayOutputStream png = CreateNotesActivityTest.gallery(screen);
        screen.findViewById(R.id.iv_one).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, whose type must be image/png.
        // The picture is written to the stream that gallery registered.
        assertEquals("image/png", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(png.size() > 0);

        screen.findViewById(R.id.iv_three).performClick();
        Intent flags = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseFlagActivity.class.getName(), flags.getComponent().getClassName());
        // The flag screen gets the same note and book ids this screen was opened with.
        assertEquals(noteId, flags.getStringExtra("notePageId"));
        assertEquals(bookId, flags.getStringExtra("noteBookId"));

        screen.findViewById(R.id.iv_four).performClick();
        // Delete asks for confirmation, which NotesActivityTest.confirm answers. The note must
        // then be gone from the server and the local database, and the screen must close.
        NotesActivityTest.confirm();
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).isEmpty() && screen.isFinishing()));
        assertTrue(DataSupport.where("noteId = ?", noteId).find(Notes.class, false).isEmpty());
        c.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());
    }

    @Test
    public void localNoteDrawsFromTheDatabaseSavesAndDeletesThere() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000022", "i10_local", "secret10");
        String bookId = TestApp.serverBook("Local book", "00000122", "0");
        Notes note = new Notes();
        note.setNoteId("20260101000000");
        note.setBookid(bookId);
        note.setBookEncoding("00000122");
        note.setNoteEncoding("000004");
        note.setName("Here");
        note.setIsUpload("0");
        note.setPoints(TestApp.strokeJson(0x122, 4, new int[]{1000, 1000}, new int[]{1300, 1300}, new int[]{1500, 1600}));
        // The note is saved with isUpload "0" and is not created on the server, so its points
        // exist only in the database.
        note.save();
        NotesBook book = DataSupport.where("bookId = ?", bookId)
                .find(NotesBook.class, true).get(0);
        // The book is loaded eagerly so its note list can be extended, and saving the book links
        // the new note to it.
        book.getList().add(note);
        book.save();

        ActivityController<LookNotesActivity> c = open(bookId, "20260101000000", "00000122");
        LookNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.tuyaview);
        assertTrue(TestApp.waitFor(() -> !tuya.isEmpty() && tuya.getmPointList().size() == 3));
        TestApp.type(screen, R.id.ed_create_title, "There");
        screen.findViewById(R.id.tv_save).performClick();
        // These checks follow the click with no wait, so saving a local note must finish during
        // the click, storing the name and a rendered image.
        assertEquals("There", local("20260101000000").getName());
        assertFalse(local("20260101000000").getImg() == null);

        screen.findViewById(R.id.iv_four).performClick();
        NotesActivityTest.confirm();
        assertTrue(screen.isFinishing());
        assertTrue(DataSupport.where("noteId = ?", "20260101000000").find(Notes.class, false).isEmpty());
        c.destroy();
    }

    @Test
    public void offlineWritingOnAnUploadedNoteIsStoredAndQueued() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000023", "i10_look_off", "secret10");
        String bookId = TestApp.serverBook("Offline look", "00000123", "1");
        String noteId = TestApp.serverNote(bookId, "00000123", "000005", "Kept",
                TestApp.strokeJson(0x123, 5, new int[]{1000, 1000}, new int[]{1300, 1300}));
        StandInPen pen = CreateNotesActivityTest.connectPen("00:11:22:10:00:23");
        ActivityController<LookNotesActivity> c = open(bookId, noteId, "00000123");
        LookNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.tuyaview);
        assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 2));
        // The network goes while the note is on screen.
        TestApp.setOnline(false);
        try {
            // Three records are sent together, and the 2 stored points plus 3 new ones make 5 on
            // the canvas.
            pen.write(0x123, 5, new int[]{2000, 2000}, new int[]{2200, 2200}, new int[]{2500, 2500});
            assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 5));
            screen.findViewById(R.id.tv_save).performClick();

            // Save stores all five points locally, the new coordinates 2000, 2200 and 2500
            // appearing as 07D0, 0898 and 09C4. It also queues one row of type "old" that holds
            // only the three new points.
            String points = local(noteId).getPoints();
            assertEquals(5, JsonUtils.JsonToList(points).size());
            assertTrue(points.contains("07D0") && points.contains("0898") && points.contains("09C4"));
            List<OutLCreateNoteBean> queued = DataSupport.where("note_encoding = ?", "000005").find(OutLCreateNoteBean.class, false);
            assertEquals(1, queued.size());
            assertEquals("old", queued.get(0).getType());
            assertEquals(3, JsonUtils.JsonToList(queued.get(0).getPoints()).size());
            c.destroy();
        } finally {
            TestApp.setOnline(true);
            LeProxy.getInstance().disconnect(pen.getAddress());
        }
    }

    @Test
    public void savesAfterABackgroundChangeSendOnlyNewStrokesAndTheErase() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000024", "i17_bg", "secret17");
        String bookId = TestApp.serverBook("Bg book", "00000124", "1");
        String noteId = TestApp.serverNote(bookId, "00000124", "000006", "Bg",
                TestApp.strokeJson(0x124, 6, new int[]{1000, 1000}, new int[]{1300, 1300}));
        StandInPen pen = CreateNotesActivityTest.connectPen("00:11:22:10:00:24");
        ActivityController<LookNotesActivity> c = open(bookId, noteId, "00000124");
        LookNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.tuyaview);
        assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 2));
        screen.findViewById(R.id.iv_canedit).performClick();
        screen.findViewById(R.id.iv_choose_edit_bg).performClick();
        // The background change is saved before any new stroke, so the later saves run on a note
        // whose background has already changed.
        CreateNotesActivityTest.clickItem(screen.findViewById(R.id.notebg_recyclerview), 1);
        screen.findViewById(R.id.tv_save).performClick();
        Data.Note onServer = server.notes(bookId).get(0);
        String bgId = server.backdrops().get(0).id;
        assertTrue(TestApp.waitFor(() -> bgId.equals(onServer.backdropid) && bgId.equals(local(noteId).getBackdropid())));

        CreateNotesActivityTest.stroke(pen, tuya, 0x124, 6, new int[]{2000, 2000}, new int[]{2200, 2200}, new int[]{2400, 2400});
        screen.findViewById(R.id.tv_save).performClick();
        // 2 stored points plus 3 new make 5 on the server. The next two-point stroke brings the
        // count to 7, and "0BB8" is 3000 in hex, that stroke's first coordinate.
        assertTrue(TestApp.waitFor(() -> onServer.points.size() == 5 && local(noteId).getPoints().contains("07D0")));
        CreateNotesActivityTest.stroke(pen, tuya, 0x124, 6, new int[]{3000, 3000}, new int[]{3300, 3300});
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestApp.waitFor(() -> onServer.points.size() == 7 && local(noteId).getPoints().contains("0BB8")));
        screen.findViewById(R.id.iv_canedit).performClick();
        screen.findViewById(R.id.iv_choose_edit_rubber).performClick();
        // A rubber tap at 1000,1000 hits the original two-point stroke. The server then holds 5
        // points, none containing 03E8, which is 1000 in hex.
        CreateNotesActivityTest.drag(tuya, 1000, 1000, 1000, 1000);
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestApp.waitFor(() -> onServer.points.size() == 5 && !onServer.points.toString().contains("03E8")));
        c.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());
    }

    @Test
    public void anotherPageSyncedWithoutABackgroundIsRenamedAndClosedByBack() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000026", "i26_look", "secret26");
        String bookId = TestApp.serverBook("Two pages", "00000126", "1");
        String first = TestApp.serverNote(bookId, "00000126", "000008", "First",
                TestApp.strokeJson(0x126, 8, new int[]{1000, 1000}, new int[]{1300, 1300}));
        // Synced from the book's list, so stored without a background id.
        String second = TestApp.serverNote(bookId, "00000126", "000009", "Second",
                TestApp.strokeJson(0x126, 9, new int[]{1000, 1000}, new int[]{1300, 1300}));
        StandInPen pen = CreateNotesActivityTest.connectPen("00:11:22:10:00:26");
        ActivityController<LookNotesActivity> c = open(bookId, first, "00000126");
        LookNotesActivity screen = c.get();
        TuyaView tuya = screen.findViewById(R.id.tuyaview);
        assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 2));
        // The pen goes on to the second page; the stroke is undone and the page renamed.
        pen.writePoint(0x0A, 0x126, 9, 2000, 2000);
        TextView title = screen.findViewById(R.id.ed_create_title);
        assertTrue(TestApp.waitFor(() -> "Second".equals(title.getText().toString()) && tuya.getOldPointList().size() == 1));
        // Undo removes the new point before the rename.
        screen.findViewById(R.id.iv_remake_left).performClick();
        TestApp.type(screen, R.id.ed_create_title, "Second renamed");
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(TestApp.waitFor(() -> "Second renamed".equals(local(second).getName()) && screen.isFinishing()));
        for (Data.Note n : server.notes(bookId)) {
            // Only the second note's title changes on the server, and the first keeps "First".
            assertEquals(n.id.equals(second) ? "Second renamed" : "First", n.title);
        }
        c.destroy();
        // Destroying the screen must also unregister it from the default EventBus, which outlives
        // the activity.
        assertFalse(EventBus.getDefault().isRegistered(screen));
        LeProxy.getInstance().disconnect(pen.getAddress());
    }

    /** A point record as the pen sends it (hex): F, stroke 1, book, page, x, y. */
    private static String record(int f, long book, int page, int x, int y) {
        // Each record is 40 hex characters, 20 bytes. It holds the constant prefix, the flag in
        // two digits, stroke 000001, the book in eight digits, the page in six, x and y in four
        // each, and a closing 0000.
        return String.format("CA910F%02X000001%08X%06X%04X%04X0000", f, book, page, x, y);
    }

    /** One notification from the pen, as LeProxy passes it on. */
    private static void packet(String hex) {
        // Each pair of hex digits becomes one byte. Values above 7F wrap to negative bytes through
        // the cast, which keeps the same bits.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The bytes go out on the same local broadcast action and extra that LeProxy uses for pen
        // data, so the screen receives them as a pen notification.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(LeProxy.ACTION_DATA_AVAILABLE).putExtra(LeProxy.EXTRA_DATA, bytes));
    }

    @Test
    public void aRecordCutBetweenTwoNotificationsIsDrawn() throws Exception {
        TestApp.server();
        TestApp.logIn("13100000027", "i26_split", "secret26");
        String bookId = TestApp.serverBook("Split", "00000127", "1");
        String noteId = TestApp.serverNote(bookId, "00000127", "000010", "Split",
                TestApp.strokeJson(0x127, 10, new int[]{1000, 1000}, new int[]{1300, 1300}));
        ActivityController<LookNotesActivity> c = open(bookId, noteId, "00000127");
        TuyaView tuya = c.get().findViewById(R.id.tuyaview);
        assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 2));
        String two = record(0x0A, 0x127, 10, 2000, 2000) + record(0x0C, 0x127, 10, 2200, 2200);
        // The two records make 80 characters. The first 60 carry the whole first record and half
        // of the second, so one point is drawn. The last 20 complete the second record for a
        // fourth point.
        packet(two.substring(0, 60));
        assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 3));
        packet(two.substring(60));
        assertTrue(TestApp.waitFor(() -> tuya.getmPointList().size() == 4));
        c.destroy();
    }

    /** Takes note of each MessageEvent, as the app's subscribers get it. */
    public static class Messages {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            // Each message's text is kept in arrival order for the test to search.
            seen.add(event.getMessage());
        }
    }

    @Test
    public void aPenCheckWhileANoteIsOpenLeavesItsBookForTheDelete() throws Exception {
        StubServer server = TestApp.server();
        TestApp.logIn("13100000025", "i17_pen", "secret17");
        String bookId = TestApp.serverBook("Pen check", "00000125", "1");
        String noteId = TestApp.serverNote(bookId, "00000125", "000007", "Kept",
                TestApp.strokeJson(0x125, 7, new int[]{1000, 1000}, new int[]{1300, 1300}));
        // No pen confirmed yet, so a connecting pen is checked with the server.
        CurrentPenConfig.IS_CONNECT = false;
        // The pen service is bound and MainActivity is started before the pen connects, so both
        // are running when the connection is checked.
        TestApp.bindPenService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LookNotesActivity> c = open(bookId, noteId, "00000125");
        LookNotesActivity screen = c.get();
        Messages messages = new Messages();
        // The collector is registered before the pen connects, so the message that reports the
        // check's result can't be missed.
        EventBus.getDefault().register(messages);
        // The pen connects; the app checks it with the server and posts the result.
        StandInPen pen = CreateNotesActivityTest.connectPen("00:11:22:10:00:25");
        // The wait is for a message "0". After it, deleting the open note must still remove it
        // from the server and close the screen.
        assertTrue(TestApp.waitFor(() -> messages.seen.contains("0")));

        screen.findViewById(R.id.iv_four).performClick();
        NotesActivityTest.confirm();
        assertTrue(TestApp.waitFor(() -> server.notes(bookId).isEmpty() && screen.isFinishing()));
        // The collector is unregistered because the default EventBus is shared with later tests.
        EventBus.getDefault().unregister(messages);
        c.destroy();
        main.destroy();
        LeProxy.getInstance().disconnect(pen.getAddress());
    }
}
