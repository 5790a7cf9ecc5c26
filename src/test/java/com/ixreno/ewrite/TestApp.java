package com.ixreno.ewrite;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ixreno.ble.BleService;
import com.google.gson.reflect.TypeToken;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.bean.networkbean.NetUserBean;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.https.ServiceFactory;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the job tests share: the stand-in server the app is pointed at, the pen service that
 * MainActivity binds, and running the main looper while replies come back from other threads.
 */
public final class TestApp {
    private static StubServer server;

    private TestApp() {
    }

    /** The stand-in server (one per test JVM), with the app's base-URL setting pointed at it. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("ewrite.server.url", server.baseUrl());
        return server;
    }

    /**
     * Lets bindService(BleService) hand the app the service's binder, as the host does, on a
     * device that has Bluetooth LE (MainActivity finishes without it) and animations turned off
     * (the notebook tab's progress animation would otherwise run frame by frame in the looper).
     */
    public static void bindPenService() {
        Application app = RuntimeEnvironment.getApplication();
        ValueAnimator.setDurationScale(0f);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = new Intent(app, BleService.class);
        BleService service = Robolectric.buildService(BleService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BleService.class), service.onBind(intent));
    }

    /**
     * Adds the user to the stand-in server, logs in through the app's UserService and stores the
     * answer as LoginActivity.loginSuccess does (SP userPhone, LitePal UserBean with the token).
     */
    public static NetUserBean logIn(String phone, String uname, String password) throws Exception {
        server().addUser(phone, uname, password);
        String json = ServiceFactory.getUserService().userLogin("phone", password, phone).blockingFirst().string();
        NetUserBean user = new Gson().fromJson(JsonUtils.getFieldValue(json, "message"), NetUserBean.class);
        SPUtils.put(RuntimeEnvironment.getApplication(), "userPhone", user.getPhone());
        LitePalUtils.getInstance().saveUserBean(user);
        return user;
    }

    /** Binds BleService and hands its binder to LeProxy, the way MainActivity does. */
    public static void bindLeProxy() {
        bindPenService();
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, BleService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LeProxy.getInstance().setBleService(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the screen's EditText, as the user does. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Turns the device's network on (a connected wifi network) or off, as NetWorkUtils reads it. */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Creates a notebook on the stand-in server for the logged-in user and brings the server's
     * book list into LitePal as NoteBookFragment does (SyncDataManager); returns the book id.
     */
    public static String serverBook(String title, String bookcoding, String unpload) throws Exception {
        String token = EwriteApplication.getUserToken();
        String json = ServiceFactory.getNoteService().createNoteBook(token, title, "0", bookcoding, unpload, "0")
                .blockingFirst().string();
        String id = JsonUtils.getFieldValue(JsonUtils.getFieldValue(json, "message"), "id");
        String list = ServiceFactory.getNoteService().getNoteBookList(token, "").blockingFirst().string();
        List<NetNoteBookBean> books = JsonUtils.parseJsonToList(JsonUtils.getFieldValue(list, "message"),
                new TypeToken<List<NetNoteBookBean>>() { }.getType());
        SyncDataManager.getInstance().syncNoteBookListData(books);
        return id;
    }

    /** Creates a page on the stand-in server (type "new", points as the app's JSON); returns its id. */
    public static String serverNote(String bookId, String bookcoding, String pagecode, String title, String points)
            throws Exception {
        String json = ServiceFactory.getNoteService().createNote(EwriteApplication.getUserToken(), pagecode, title, bookId,
                bookcoding, "", "0", points, "new").blockingFirst().string();
        String list = ServiceFactory.getNoteService().getNotesFromNoteBook(EwriteApplication.getUserToken(), bookId)
                .blockingFirst().string();
        List<NotesListBean> notes = JsonUtils.parseJsonToList(JsonUtils.getFieldValue(list, "message"),
                new TypeToken<List<NotesListBean>>() { }.getType());
        SyncDataManager.getInstance().syncNoteListData(notes, bookId);
        return JsonUtils.getFieldValue(JsonUtils.getFieldValue(json, "message"), "id");
    }

    /** One stroke on a page as the app stores it (JSON of bean.Point, each a pen record's hex body). */
    public static String strokeJson(long book, int page, int[]... xy) {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i++) {
            int f = i == 0 ? 0x0A : i == xy.length - 1 ? 0x0C : 0x0B;
            points.add(new Point("333333", String.format("10F%02X000001%08X%06X%04X%04X0000", f, book, page, xy[i][0], xy[i][1])));
        }
        return JsonUtils.ListToJson(points);
    }
}
