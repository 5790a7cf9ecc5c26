/*
 * Tests that lists parsed from server answers are merged by SyncDataManager into the LitePal rows
 * of the logged-in user, under Robolectric so the database and SharedPreferences work in a JVM.
 * Before each test a user is logged in by storing the phone under "userPhone" and saving the user
 * bean. Helpers wrap a JSON list in the server's code/info/message envelope, parse it back out
 * with JsonUtils, and read the stored rows for the assertions. Each test runs sync calls in order
 * and checks the rows after each one, so later steps depend on what earlier calls stored.
 */
package com.ixreno.ewrite.https;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixreno.ewrite.bean.localbean.BindPenList;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.LocalNoteBackGroudBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBackGroudBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Server lists reach the logged-in user's LitePal rows through SyncDataManager, parsed from the
 * server's JSON the way the list presenters parse it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataManagerTest {
    /**
     * The shared singleton used by every test; what it writes is read back through LitePalUtils
     * and DataSupport, not from this object.
     */
    private final SyncDataManager sync = SyncDataManager.getInstance();

    /**
     * Runs before each test, so every sync call sees a logged-in user unless a test removes
     * "userPhone" itself, as the logout test does.
     */
    @Before
    public void logIn() {
        // As LoginActivity.loginSuccess stores the user the login answer names.
        String login = "{\"code\":1,\"info\":\"ok\",\"message\":{\"phone\":\"13800000001\",\"uname\":\"amy\","
                + "\"token\":\"tk1\",\"state\":\"1\"}}";
        // Only the "message" object is handed to Gson, so the envelope fields code and info never
        // reach NetUserBean.
        NetUserBean user = new Gson().fromJson(JsonUtils.getFieldValue(login, "message"), NetUserBean.class);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userPhone", user.getPhone());
        LitePalUtils.getInstance().saveUserBean(user);
    }

    /** The "message" list of a server answer, parsed as the presenters do. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> message(String list, TypeToken<List<T>> type) {
        // Builds a full answer so the list goes through getFieldValue and parseJsonToList, the
        // same two steps the presenters use, rather than being parsed directly.
        String json = "{\"code\":1,\"info\":\"ok\",\"message\":" + list + "}";
        // The result is cast to List<T>; the unchecked warning this raises is what the annotation
        // on the method suppresses.
        return (List<T>) JsonUtils.parseJsonToList(JsonUtils.getFieldValue(json, "message"), type.getType());
    }

    /**
     * Each helper passes an anonymous TypeToken subclass so the element type survives erasure and
     * Gson builds beans of that class, not generic maps.
     */
    private static List<BindPenList> pens(String list) {
        return message(list, new TypeToken<List<BindPenList>>() {});
    }

    private static List<NetFlagBean> flags(String list) {
        return message(list, new TypeToken<List<NetFlagBean>>() {});
    }

    private static List<NetNoteBookBean> books(String list) {
        return message(list, new TypeToken<List<NetNoteBookBean>>() {});
    }

    private static List<NotesListBean> notes(String list) {
        return message(list, new TypeToken<List<NotesListBean>>() {});
    }

    private static String pen(String id, String title) {
        // The address ends in the fifth character of the id, so "EWR-1" gives charAt(4) = '1' and
        // "AA:BB:CC:00:00:01", which the first pen test asserts.
        return "{\"encoding\":\"" + id + "\",\"title\":\"" + title + "\",\"address\":\"AA:BB:CC:00:00:0" + id.charAt(4) + "\"}";
    }

    /**
     * The page argument is what later shows up as the note's encoding, which pages() reads; pageid
     * and fileid are the same for every note.
     */
    private static String note(String id, String page, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"pagecode\":\"" + page + "\",\"pageid\":\"1\","
                + "\"fileid\":\"11\",\"ctime\":\"2024-01-02 10:00\",\"latesttime\":\"2024-01-03 10:00\","
                + "\"thumburl\":\"http://img/" + id + ".png\"}";
    }

    /**
     * Keeps the order findPenHistoryList returns, and the list assertions compare against that
     * order.
     */
    private static List<String> penIds() {
        List<String> ids = new ArrayList<>();
        for (PenHistory p : LitePalUtils.getInstance().findPenHistoryList()) ids.add(p.getPenId());
        return ids;
    }

    private static NotesBook book(String bookId) {
        // Passing true loads the book's associated notes eagerly so getList() is filled; get(0)
        // throws if no book has that id.
        return DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true).get(0);
    }

    private static List<String> pages(String bookId) {
        List<String> pages = new ArrayList<>();
        for (Notes n : book(bookId).getList()) pages.add(n.getNoteEncoding());
        return pages;
    }

    @Test
    public void pensFollowTheServerAndArePrunedOnlyWhenLocalHasMore() {
        // First sync into an empty table: all three server pens are stored.
        sync.syncBindPenData(pens("[" + pen("EWR-1", "Pen 1") + "," + pen("EWR-2", "Pen 2") + ","
                + pen("EWR-3", "Pen 3") + "]"));
        assertEquals(Arrays.asList("EWR-1", "EWR-2", "EWR-3"), penIds());
        PenHistory first = LitePalUtils.getInstance().findPenHistoryList().get(0);
        assertEquals("Pen 1", first.getName());
        assertEquals("AA:BB:CC:00:00:01", first.getAddress());
        // A freshly synced pen is stored with isBreakOut "0".
        assertEquals("0", first.getIsBreakOut());

        // 3 local > 2 on the server: EWR-2 goes, EWR-1 takes its new title.
        sync.syncBindPenData(pens("[" + pen("EWR-1", "Desk pen") + "," + pen("EWR-3", "Pen 3") + "]"));
        assertEquals(Arrays.asList("EWR-1", "EWR-3"), penIds());
        assertEquals("Desk pen", LitePalUtils.getInstance().findPenHistoryList().get(0).getName());
        // Counting every row shows EWR-2 was deleted from the table, not just left out of the
        // user's list.
        assertEquals(2, DataSupport.findAll(PenHistory.class).size());

        // 2 local, 2 on the server: nothing is pruned, EWR-4 is added.
        sync.syncBindPenData(pens("[" + pen("EWR-1", "Desk pen") + "," + pen("EWR-4", "Pen 4") + "]"));
        // EWR-3 is kept although the server dropped it, because two local pens are not more than
        // two server pens; EWR-4 is appended after it.
        assertEquals(Arrays.asList("EWR-1", "EWR-3", "EWR-4"), penIds());
    }

    @Test
    public void flagsFollowTheServerAndArePrunedOnlyWhenLocalHasMore() {
        // The numeric JSON id 7 is stored as the string flagId "7", as the next assertions show.
        sync.syncFlagListData(flags("[{\"id\":7,\"name\":\"work\",\"number\":\"2\",\"ctime\":\"2024-01-01\",\"uid\":\"5\"},"
                + "{\"id\":8,\"name\":\"home\",\"number\":\"0\",\"ctime\":\"2024-01-01\",\"uid\":\"5\"},"
                + "{\"id\":9,\"name\":\"misc\",\"number\":\"1\",\"ctime\":\"2024-01-01\",\"uid\":\"5\"}]"));
        List<FlagBean> local = LitePalUtils.getInstance().findFlagBeanList();
        assertEquals(3, local.size());
        assertEquals("7", local.get(0).getFlagId());
        assertEquals("work", local.get(0).getName());

        // 3 local > 2 on the server: "home" goes, "work" takes its new count.
        sync.syncFlagListData(flags("[{\"id\":7,\"name\":\"work\",\"number\":\"5\",\"ctime\":\"2024-01-01\",\"uid\":\"5\"},"
                + "{\"id\":9,\"name\":\"misc\",\"number\":\"1\",\"ctime\":\"2024-01-01\",\"uid\":\"5\"}]"));
        local = LitePalUtils.getInstance().findFlagBeanList();
        assertEquals(2, local.size());
        assertEquals("work", local.get(0).getName());
        assertEquals("5", local.get(0).getNumber());
        assertEquals("misc", local.get(1).getName());
        // Two rows in the whole table show "home" was deleted outright.
        assertEquals(2, DataSupport.findAll(FlagBean.class).size());
    }

    @Test
    public void notebooksNotesAndNoteFlagsFollowTheServer() {
        // Book 12 has both switch and physics set to "1", and the assertions below expect both
        // isLock and create_model to read "1".
        sync.syncNoteBookListData(books("[{\"id\":\"11\",\"bookcoding\":\"B11\",\"title\":\"Maths\",\"switch\":\"0\","
                + "\"physics\":\"0\",\"unpload\":\"1\",\"count\":\"3\"},"
                + "{\"id\":\"12\",\"bookcoding\":\"B12\",\"title\":\"Notes\",\"switch\":\"1\",\"physics\":\"1\","
                + "\"unpload\":\"1\",\"count\":\"1\"}]"));
        List<NotesBook> local = LitePalUtils.getInstance().findNotesBookList();
        assertEquals(2, local.size());
        assertEquals("11", local.get(0).getBookId());
        assertEquals("B11", local.get(0).getBookEncoding());
        assertEquals("Maths", local.get(0).getName());
        assertEquals("1", local.get(1).getIsLock());
        assertEquals("1", local.get(1).getCreate_model());

        // Notes are synced per book; the second argument is the book id the notes are stored
        // under.
        sync.syncNoteListData(notes("[" + note("101", "P1", "a") + "," + note("102", "P2", "b") + ","
                + note("103", "P3", "c") + "]"), "11");
        sync.syncNoteListData(notes("[" + note("201", "Q1", "q") + "]"), "12");
        assertEquals(Arrays.asList("P1", "P2", "P3"), pages("11"));
        Notes n = book("11").getList().get(0);
        assertEquals("101", n.getNoteId());
        assertEquals("11", n.getBookid());
        // The note JSON has no book coding, so "B11" here comes from the book stored by the
        // earlier notebook sync.
        assertEquals("B11", n.getBookEncoding());
        assertEquals("http://img/101.png", n.getUrlImg());

        // 3 local > 2 on the server: P2 goes, P1 takes its new title.
        sync.syncNoteListData(notes("[" + note("101", "P1", "a2") + "," + note("103", "P3", "c") + "]"), "11");
        assertEquals(Arrays.asList("P1", "P3"), pages("11"));
        assertEquals("a2", book("11").getList().get(0).getName());
        // The note for page P2 is gone from the Notes table, not only unlinked from book 11.
        assertTrue(DataSupport.where("noteEncoding = ?", "P2").find(Notes.class, true).isEmpty());

        // The flags of a note are kept by name.
        sync.syncNoteFlagListData("11", "101", flags("[{\"id\":7,\"name\":\"work\"},{\"id\":8,\"name\":\"home\"}]"));
        assertEquals(Arrays.asList("work", "home"),
                DataSupport.where("noteId = ?", "101").find(Notes.class, true).get(0).getFlagList());
        // A second flag sync for the same note replaces its list, so "work" is dropped.
        sync.syncNoteFlagListData("11", "101", flags("[{\"id\":8,\"name\":\"home\"}]"));
        assertEquals(Arrays.asList("home"),
                DataSupport.where("noteId = ?", "101").find(Notes.class, true).get(0).getFlagList());

        // 2 local > 1 on the server: book 12 goes with its notes, book 11 keeps its notes.
        sync.syncNoteBookListData(books("[{\"id\":\"11\",\"bookcoding\":\"B11\",\"title\":\"Maths 2\",\"switch\":\"0\","
                + "\"physics\":\"0\",\"unpload\":\"1\",\"count\":\"2\"}]"));
        local = LitePalUtils.getInstance().findNotesBookList();
        assertEquals(1, local.size());
        assertEquals("Maths 2", local.get(0).getName());
        assertEquals(Arrays.asList("P1", "P3"), pages("11"));
        // Removing book 12 also removes its note on page Q1, checked on the next line, while book
        // 11 keeps P1 and P3.
        assertTrue(DataSupport.where("bookId = ?", "12").find(NotesBook.class, true).isEmpty());
        assertTrue(DataSupport.where("noteEncoding = ?", "Q1").find(Notes.class, true).isEmpty());

        // 1 local, 1 on the server: book 11 was deleted there and book 13 added, so 11 goes too.
        sync.syncNoteBookListData(books("[{\"id\":\"13\",\"bookcoding\":\"B13\",\"title\":\"Art\",\"switch\":\"0\","
                + "\"physics\":\"0\",\"unpload\":\"1\",\"count\":\"0\"}]"));
        // Here the counts are equal, yet book 11 is expected to be removed because the server list
        // no longer names it.
        local = LitePalUtils.getInstance().findNotesBookList();
        assertEquals(1, local.size());
        assertEquals("13", local.get(0).getBookId());
        assertTrue(DataSupport.where("bookId = ?", "11").find(NotesBook.class, true).isEmpty());
    }

    @Test
    public void listsAnsweredAfterLogoutAreDroppedQuietly() {
        // As MineFragment.requestSuccess forgets the phone on logout; the answers then come in.
        SPUtils.remove(RuntimeEnvironment.getApplication(), "userPhone");
        // The JSON carries only some fields; the test expects nothing stored, not an error.
        sync.syncNoteBookListData(books("[{\"id\":\"21\",\"bookcoding\":\"B21\",\"title\":\"Late\"}]"));
        sync.syncFlagListData(flags("[{\"id\":7,\"name\":\"work\"}]"));
        // Both lists stay empty, so the late answers were dropped rather than saved without an
        // owner.
        assertTrue(LitePalUtils.getInstance().findNotesBookList().isEmpty());
        assertTrue(LitePalUtils.getInstance().findFlagBeanList().isEmpty());
    }

    @Test
    public void backgroundsAreReplacedByTheServerList() {
        sync.syncNoteBackGroudListData(message("[{\"id\":\"1\",\"bjurl\":\"http://bg/1.png\",\"format\":\"png\","
                + "\"title\":\"grid\",\"size\":\"A5\"},{\"id\":\"2\",\"bjurl\":\"http://bg/2.png\",\"format\":\"png\","
                + "\"title\":\"lines\",\"size\":\"A5\"}]", new TypeToken<List<NetNoteBackGroudBean>>() {}));
        // Backgrounds are read straight from the table with eager loading, since the user-scoped
        // LitePalUtils helpers are not used for them.
        List<LocalNoteBackGroudBean> local = DataSupport.findAll(LocalNoteBackGroudBean.class, true);
        assertEquals(2, local.size());
        assertEquals("1", local.get(0).getBgId());
        assertEquals("http://bg/1.png", local.get(0).getBjurl());
        assertEquals("lines", local.get(1).getTitle());

        // A second non-empty list replaces both earlier backgrounds with the single one it holds.
        sync.syncNoteBackGroudListData(message("[{\"id\":\"3\",\"bjurl\":\"http://bg/3.png\",\"format\":\"jpg\","
                + "\"title\":\"dots\",\"size\":\"A4\"}]", new TypeToken<List<NetNoteBackGroudBean>>() {}));
        // An empty answer keeps what is stored.
        sync.syncNoteBackGroudListData(new ArrayList<NetNoteBackGroudBean>());
        local = DataSupport.findAll(LocalNoteBackGroudBean.class, true);
        // One row remains and it is background 3, so the empty list neither cleared the table nor
        // brought back 1 and 2.
        assertEquals(1, local.size());
        assertEquals("3", local.get(0).getBgId());
        assertEquals("jpg", local.get(0).getFormat());
    }
}
