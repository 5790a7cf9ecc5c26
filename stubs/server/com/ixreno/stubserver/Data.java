// Stand-in for the app's server: the records StubServer keeps in memory (read by tests through its accessors).
package com.ixreno.stubserver;

import com.google.gson.JsonArray;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Data {
    private Data() {
    }

    public static class User {
        public String id;
        public String phone;
        public String uname;
        public String token;
        public String state = "1";
        String salt;
        String passwordHash;
    }

    public static class NoteBook {
        public String id;
        public String owner;
        public String title;
        public String bookcoding;
        public String physics;
        public String unpload;
        public String switchState;
        public String ctime;
    }

    public static class Note {
        public String id;
        public String owner;
        public String bookId;
        public String pagecode;
        public String title;
        public String pageid;
        public String thumburl;
        public String backdropid;
        public String ctime;
        public String latesttime;
        public JsonArray points = new JsonArray();
        public final Set<String> flagIds = new LinkedHashSet<>();
        public boolean deleted;
        public String deltime;
    }

    public static class Flag {
        public String id;
        public String owner;
        public String name;
        public String ctime;
    }

    public static class Pen {
        public String encoding;
        public String owner;
        public String title;
        public String address;
        public String ctime;
    }

    public static class Feedback {
        public String phone;
        public String comment;
        public String type;
        public String ctime;
    }

    /** A banner or a note background; its image is served by the stand-in at {@code url}. */
    public static class Picture {
        public String id;
        public String title;
        public String url;
        public String link;
        public String site;
        public String format;
        public String size;
    }
}
