// Stand-in for the app's backend (see StubServer): its in-memory state, seeded from server-data.json.
// Tests read it (and may change it) through StubServer.state(); every access goes through this object's lock.
package com.nordavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerState {

    /** The seed (catalogue, banners, tabs, competition, goods, versions, config, classes, invite scenes). Tests may edit it. */
    public final JsonObject seed;
    /** When the state was made: task validity (start_days/end_days in the seed) counts from here. */
    public final long startedAt = System.currentTimeMillis();

    public final List<SmsCode> sms = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    public final List<Practice> practices = new ArrayList<>();
    public final List<CandyEntry> candies = new ArrayList<>();
    public final List<UniqueSlot> uniqueSlots = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** Stored files by key; served at GET /cdn/{key}. Both /api/common/upload and the Qiniu path store here. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();

    public static class SmsCode {
        public String mobile, event, code;
        public long sentAt;
        public boolean used;
    }

    public static class User {
        public int id;
        public String mobile, nickname, avatar = "", birthday = "";
        public int gender, danceAgeType, avatarFlag;
        public boolean deleted;
        public long createdAt;
        /** Favourite move ids in the order they were added. */
        public final Set<Integer> favourites = new LinkedHashSet<>();
        /** Move ids whose warning the user has acknowledged (warn/toggle). */
        public final Set<Integer> warnAcks = new LinkedHashSet<>();
        public final List<Integer> classIds = new ArrayList<>();
        public int selectedClassId;
        /** Device bindings: channel -> {channel, device_name, device_token, time}. */
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    public static class Practice {
        public int id, userId, moveId, taskId, uniqueId, topicId, score, candy, duration, videoDuration, moveType;
        public String videoUrl = "", eventId, date;
        public JsonObject bodyPartScore = new JsonObject(), keypoints = new JsonObject();
        public long startTime, endTime, createdAt;
    }

    /** Candy ledger. kind: earned 1 free practice / 2 homework / 4 invite; spent 1 online / 2 offline / 3 expired. */
    public static class CandyEntry {
        public int id, userId, kind, amount, practiceId;
        public boolean spent;
        public String name;
        public long createdAt;
    }

    public static class UniqueSlot {
        public int id, userId, moveId, taskId, topicId, practiceId;
        public String videoUrl = "";
    }

    /** An order made by createAppOrder. Nothing in the server ever pays it; only a test may set paid. */
    public static class Order {
        public int id, userId, goodsId;
        public double totalFee;
        public String outTradeNo;
        public boolean paid;
        public long createdAt;
    }

    public static class Feedback {
        public int id, userId, type;
        public String content, contact;
        public final List<String> screenshots = new ArrayList<>();
        public long createdAt;
    }

    public static class StoredFile {
        public String key, contentType;
        public byte[] bytes;
    }

    ServerState() {
        InputStream in = ServerState.class.getResourceAsStream("/server-data.json");
        if (in == null) throw new IllegalStateException("server-data.json is not on the class path");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- read access for tests ----

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastSmsCode(String mobile) {
        for (int i = sms.size() - 1; i >= 0; i--) if (sms.get(i).mobile.equals(mobile)) return sms.get(i).code;
        return null;
    }

    public synchronized User user(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public synchronized User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public synchronized List<Practice> practicesOf(int userId) {
        List<Practice> out = new ArrayList<>();
        for (Practice p : practices) if (p.userId == userId) out.add(p);
        return out;
    }

    public synchronized List<Order> ordersOf(int userId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.userId == userId) out.add(o);
        return out;
    }

    public synchronized StoredFile file(String key) {
        return files.get(key);
    }

    // ---- seed look-ups ----

    JsonObject move(int id) {
        for (JsonElement e : seed.getAsJsonArray("moves")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject goods(int id) {
        for (JsonElement e : seed.getAsJsonArray("goods")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject classById(int id) {
        for (JsonElement e : seed.getAsJsonArray("classes")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject classByCode(String code) {
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("invitation_code").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The task with this id, with "class_id" added, or null. */
    JsonObject task(int id) {
        for (JsonElement c : seed.getAsJsonArray("classes")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tasks")) {
                if (t.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject task = t.getAsJsonObject().deepCopy();
                    task.addProperty("class_id", c.getAsJsonObject().get("id").getAsInt());
                    return task;
                }
            }
        }
        return null;
    }

    long taskStart(JsonObject task) {
        return startedAt + task.get("start_days").getAsLong() * 86_400_000L;
    }

    long taskEnd(JsonObject task) {
        return startedAt + task.get("end_days").getAsLong() * 86_400_000L;
    }

    JsonArray array(String name) {
        return seed.getAsJsonArray(name);
    }
}
