/*
 * Every get...Service call goes through retrofit(), which resolves the base URL and adds a
 * trailing slash. It reuses the cached Retrofit unless the URL differs from the one it was built
 * with. All Retrofit instances share one OkHttpClient, so the timeouts of 15 s to connect and 30 s
 * to read and write carry over a rebuild. Each call creates a new service proxy, which stays tied
 * to the URL that was current when it was made.
 */
package com.ixreno.ewrite.https;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.https.service.CommenService;
import com.ixreno.ewrite.https.service.NoteService;
import com.ixreno.ewrite.https.service.PenService;
import com.ixreno.ewrite.https.service.UserService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the app's server. The base URL is a setting: the system property
 * ewrite.server.url when set, else the string resource server_url. It is read on every call and
 * Retrofit is rebuilt when it changes.
 */
public class ServiceFactory {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static Retrofit retrofit;
    private static String retrofitUrl;

    public static NoteService getNoteService() {
        return retrofit().create(NoteService.class);
    }

    public static PenService getPenService() {
        return retrofit().create(PenService.class);
    }

    public static UserService getUserService() {
        return retrofit().create(UserService.class);
    }

    public static CommenService getCommenService() {
        return retrofit().create(CommenService.class);
    }

    /**
     * synchronized keeps the check, the rebuild and the retrofitUrl update together. Two threads
     * cannot each build an instance, nor leave the cached instance and its URL mismatched.
     */
    private static synchronized Retrofit retrofit() {
        String url = System.getProperty("ewrite.server.url");
        if (url == null || url.isEmpty()) {
            url = EwriteApplication.getAppContext().getString(R.string.server_url);
        }
        // Retrofit's baseUrl rejects a base whose path lacks a trailing slash, so a setting ending
        // in /api becomes /api/ here.
        if (!url.endsWith("/")) {
            url += "/";
        }
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(CLIENT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }
}
