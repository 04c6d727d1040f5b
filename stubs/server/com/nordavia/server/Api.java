// Stand-in for the app's backend (see StubServer): the endpoints of ApiService, each doing its work on ServerState.
package com.nordavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.nordavia.server.ServerState.CandyEntry;
import com.nordavia.server.ServerState.Feedback;
import com.nordavia.server.ServerState.Order;
import com.nordavia.server.ServerState.Practice;
import com.nordavia.server.ServerState.SmsCode;
import com.nordavia.server.ServerState.StoredFile;
import com.nordavia.server.ServerState.UniqueSlot;
import com.nordavia.server.ServerState.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {

    interface Handler {
        JsonElement handle(Call c) throws Fail;
    }

    /** One request: the resolved user (null when anonymous), the JSON body ({} for GET), multipart parts, headers. */
    static final class Call {
        User user;
        JsonObject body;
        Map<String, StubServer.Part> parts;
        Map<String, String> headers;
    }

    /** A business failure: code 0 (or 410) with a Chinese msg. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final long DAY = 86_400_000L;
    private static final String[] LEVEL_WORDS = {"加油", "良好", "优秀", "完美"};
    private static final String[] LEVEL_LETTERS = {"C", "G", "E", "S"};

    /**
     * The joint angles cal_score measures: name -> {body part, landmark a, vertex b, landmark c}, with the
     * 33 pose landmarks numbered as MediaPipe numbers them (11/12 shoulders, 13/14 elbows, 15/16 wrists,
     * 23/24 hips, 25/26 knees, 27/28 ankles). Each move's seed "standard" gives the target of each angle.
     */
    private static final Object[][] ANGLES = {
            {"左肘", "左臂", 11, 13, 15}, {"左肩", "左臂", 23, 11, 13},
            {"右肘", "右臂", 12, 14, 16}, {"右肩", "右臂", 24, 12, 14},
            {"左膝", "左腿", 23, 25, 27}, {"左髋", "左腿", 11, 23, 25},
            {"右膝", "右腿", 24, 26, 28}, {"右髋", "右腿", 12, 24, 26},
    };

    final ServerState st;
    final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[16];

    Api(ServerState st, String base) {
        this.st = st;
        this.base = base;
        // The key is new on each run, so upload tokens issued before a restart fail the check in
        // qiniuUpload, whereas Qiniu signs with the account's fixed SecretKey and a token stays
        // valid until its deadline.
        random.nextBytes(secret);
        register();
    }

    boolean has(String path) {
        return routes.containsKey(path);
    }

    /** Resolves the token and runs the route under the state's lock; returns the envelope. */
    JsonObject dispatch(String path, String token, Call c) {
        Route r = routes.get(path);
        synchronized (st) {
            Integer uid = token == null || token.isEmpty() ? null : st.tokens.get(token);
            User u = uid == null ? null : st.userById(uid);
            if (r.auth && u == null) return envelope(401, "请先登录", null);
            if (r.auth && u.deleted) return envelope(410, "账号已注销", null);
            c.user = u != null && u.deleted ? null : u;
            try {
                return envelope(1, "ok", r.handler.handle(c));
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return envelope(0, "参数错误: " + e, null);
            }
        }
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private void route(String path, boolean auth, Handler h) {
        routes.put(path, new Route(auth, h));
    }

    private void register() {
        final boolean AUTH = true, OPEN = false;
        // start-up
        route("/api/wj.versions/index", OPEN, c -> st.array("versions").deepCopy());
        route("/api/wj.start/init", OPEN, c -> st.seed.get("init").deepCopy());
        route("/api/wj.client_config/getDetectionConfig", OPEN, c -> st.seed.get("detection").deepCopy());
        route("/apix/v1/menu/home", OPEN, this::homeTabs);
        route("/apix/v1/user/device/bind", AUTH, this::bindDevice);
        // account
        route("/api/sms/send", OPEN, this::sendSms);
        route("/api/wj.user/mobile_register", OPEN, this::mobileRegister);
        route("/api/wj.user/quickLogin", OPEN, this::quickLogin);
        route("/api/wj.user/info", AUTH, c -> userInfo(c.user));
        route("/apix/v1/home-school/context", AUTH, this::schoolContext);
        route("/api/wj.student/save", AUTH, this::saveStudent);
        route("/api/wj.user/delete_account", AUTH, c -> {
            c.user.deleted = true;
            return new JsonObject();
        });
        route("/api/common/upload", AUTH, this::upload);
        route("/apix/v1/upload/token", AUTH, this::uploadToken);
        // home and catalogue
        route("/apix/v1/banner/home", OPEN, c -> banners(st.seed.getAsJsonObject("banners").getAsJsonObject("home")));
        route("/api/wj.user/banner", OPEN, c -> {
            JsonObject mine = new JsonObject();
            mine.add("banner", st.seed.getAsJsonObject("banners").getAsJsonArray("mine"));
            return banners(mine);
        });
        route("/api/wj.home_page/topBarInfo", OPEN, this::topBarInfo);
        route("/api/wj.home_page/hotMoves", OPEN, this::hotMoves);
        route("/api/wj.home_page/getNextStep", OPEN, this::nextStep);
        route("/api/wj.action_category/index", OPEN, this::categories);
        route("/api/wj.home_page/newHomeRecommend", OPEN, this::recommendList);
        route("/api/wj.home_page/recommendList", OPEN, this::recommendList);
        route("/apix/v1/competition", OPEN, this::competition);
        // move detail and personal lists
        route("/api/wj.basic_move/detailV2_3", OPEN, this::moveDetail);
        route("/api/wj.favourite/toggle", AUTH, this::toggleFavourite);
        route("/api/wj.favourite/list", AUTH, this::favouriteList);
        route("/api/wj.warn/toggle", AUTH, c -> {
            c.user.warnAcks.add(moveOf(c.body, "warn_id").get("id").getAsInt());
            return new JsonObject();
        });
        route("/api/wj.my/getPracticeList", AUTH, this::practiceList);
        route("/api/wj.task/getTaskPracticeList", AUTH, this::taskPracticeList);
        route("/api/wj.home/task_new_report", AUTH, this::report);
        // practice evaluation
        route("/api/wj.action_evaluation/endUnique", AUTH, this::endUnique);
        route("/api/wj.action_evaluation/end", AUTH, this::endPractice);
        route("/api/wj.action_evaluation/endVideoUrl", AUTH, this::endVideoUrl);
        route("/api/wj.action_evaluation/cal_score", AUTH, this::calScore);
        route("/api/wj.action_evaluation/client_check_in_screen", AUTH, this::checkInScreen);
        // VIP, orders, candy, feedback, invite
        route("/api/wj.my/getGoodsList", OPEN, c -> o("list", goodsList()));
        route("/api/wj.wechat_payment/createAppOrder", AUTH, this::createOrder);
        route("/api/wj.my/getMyOrderList", AUTH, this::orderList);
        route("/api/wj.my/getCandyListGet", AUTH, c -> candyList(c, false));
        route("/api/wj.my/getCandyListUse", AUTH, c -> candyList(c, true));
        route("/api/wj/user_feedback/add", AUTH, this::addFeedback);
        // the VIP page's lists: type 1 Q&A, type 2 parent feedback
        route("/api/wj.feedback/index", OPEN, c -> {
            JsonElement list = st.seed.getAsJsonObject("vip_feedback").get(String.valueOf(num(c.body, "type", 0)));
            return list == null ? new JsonArray() : list.deepCopy();
        });
        route("/api/wj.invite/prompt", AUTH, this::invitePrompt);
        // classes and homework
        route("/api/wj.task/getIsTask", AUTH, c -> o("isTask", c.user.classIds.isEmpty() ? 0 : 1));
        route("/api/wj.classes/invitation", AUTH, this::queryClass);
        route("/api/wj.classes/join_class", AUTH, this::joinClass);
        route("/api/wj.classes/class_list", AUTH, this::classList);
        route("/api/wj.classes/saveSelected", AUTH, this::selectClass);
        route("/api/wj.classes/quit_class", AUTH, this::quitClass);
        route("/api/wj.home_task/student_task_list", AUTH, this::taskList);
        route("/api/wj.task/getTopTaskStat", AUTH, this::topTaskStat);
    }

    // ------------------------------------------------------------------ start-up

    private JsonElement homeTabs(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.array("home_tabs")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("url", abs(str(t, "url", "")));
            out.add(t);
        }
        return out;
    }

    private JsonElement bindDevice(Call c) {
        String channel = str(c.body, "channel", "");
        c.user.devices.put(channel, o("channel", channel, "device_name", header(c, "device-name"),
                "device_token", header(c, "device-token"), "time", System.currentTimeMillis()));
        return new JsonPrimitive("绑定成功");
    }

    // ------------------------------------------------------------------ account

    /** Stands in for the SMS gateway too: the code is logged and kept in ServerState.sms. */
    private JsonElement sendSms(Call c) throws Fail {
        String mobile = mobile(c.body.has("mobile") ? str(c.body, "mobile", "") : str(c.body, "phone", ""));
        checkNotDeleted(mobile);
        SmsCode code = new SmsCode();
        code.mobile = mobile;
        code.event = str(c.body, "event", "register");
        code.code = String.format("%04d", random.nextInt(10000));
        code.sentAt = System.currentTimeMillis();
        st.sms.add(code);
        System.out.println("[stub-server] SMS to " + mobile + ": 验证码 " + code.code);
        return o("mobile", mobile, "event", code.event);
    }

    /** Checks the last code sent to the phone (once, within 5 minutes); creates the user on first use. */
    private JsonElement mobileRegister(Call c) throws Fail {
        String mobile = mobile(str(c.body, "mobile", ""));
        checkNotDeleted(mobile);
        SmsCode last = null;
        for (SmsCode s : st.sms) if (s.mobile.equals(mobile)) last = s;
        if (last == null || last.used || System.currentTimeMillis() - last.sentAt > 5 * 60_000L
                || !last.code.equals(str(c.body, "code", "").trim())) {
            throw new Fail(0, "验证码错误");
        }
        last.used = true;
        return login(mobile);
    }

    /** One-tap login: the JVerification stand-in's login token is "carrier:" + the SIM's phone number. */
    private JsonElement quickLogin(Call c) throws Fail {
        String token = str(c.body, "loginToken", str(c.body, "token", ""));
        if (!token.startsWith("carrier:")) throw new Fail(0, "一键登录失败，请使用验证码登录");
        String mobile = mobile(token.substring("carrier:".length()));
        checkNotDeleted(mobile);
        return login(mobile);
    }

    private JsonElement login(String mobile) {
        User u = st.user(mobile);
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.id = st.users.size() + 1;
            u.mobile = mobile;
            u.nickname = "用户" + mobile.substring(mobile.length() - 4);
            u.avatar = str(st.seed.getAsJsonObject("avatars"), "default", "");
            u.createdAt = System.currentTimeMillis();
            st.users.add(u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, u.id);
        JsonObject avatars = st.seed.getAsJsonObject("avatars");
        return o("is_new_user", isNew ? 1 : 0, "userinfo", o("token", token, "user_id", u.id, "mobile", u.mobile,
                "avatar", abs(u.avatar), "avatar_man", abs(str(avatars, "man", "")), "avatar_woman", abs(str(avatars, "woman", "")),
                "nickname", u.nickname, "dance_age", u.danceAgeType));
    }

    private String mobile(String mobile) throws Fail {
        mobile = mobile.trim();
        if (!mobile.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号");
        return mobile;
    }

    private void checkNotDeleted(String mobile) throws Fail {
        User u = st.user(mobile);
        if (u != null && u.deleted) throw new Fail(410, "账号已注销");
    }

    private JsonElement userInfo(User u) {
        List<Practice> mine = st.practicesOf(u.id);
        int seconds = 0;
        for (Practice p : mine) seconds += p.duration;
        long vipUntil = vipUntil(u);
        boolean vip = vipUntil > System.currentTimeMillis();
        String expire = vip ? "2" : vipUntil > 0 ? "1" : "0";
        return o("id", u.id, "username", u.mobile, "nickname", u.nickname, "mobile", u.mobile, "phone", u.mobile,
                "name", u.nickname, "member_type", vip ? 1 : 0, "end_time", vipUntil > 0 ? date(vipUntil) : null,
                "gender_text", u.gender == 1 ? "男" : u.gender == 2 ? "女" : "", "gender_id", u.gender,
                "avatar", abs(u.avatar), "bio", "", "birth", u.birthday, "dance_age_type", u.danceAgeType,
                "ages", ages(u.birthday), "vip_date", vipUntil > 0 ? date(vipUntil) : "",
                "vip_member_type", vip ? 1 : 0, "vip_member_type_name", vip ? "VIP会员" : "普通用户",
                "vip_title_type_name", vip ? "VIP" : "", "vip_member_expire", expire,
                "vip_member_expire_name", vip ? "会员中" : vipUntil > 0 ? "已过期" : "未开通", "become_due", "",
                "practice_total", mine.size(), "duration_total", (seconds / 60) + "分钟", "duration_total_seconds", seconds,
                "lollipop_total", candyTotal(u.id, false) - candyTotal(u.id, true), "url", "", "sales_title", "",
                "store_title", vip ? "VIP会员" : expire.equals("1") ? "会员已过期" : "开通会员", "active_url", "");
    }

    /** VIP runs from each paid order's time for the goods' days, back to back. */
    private long vipUntil(User u) {
        long until = 0;
        for (Order o : st.ordersOf(u.id)) {
            if (!o.paid) continue;
            JsonObject g = st.goods(o.goodsId);
            until = Math.max(until, o.createdAt) + (g == null ? 0 : g.get("days").getAsLong()) * DAY;
        }
        return until;
    }

    private static String ages(String birthday) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "未知";
        }
    }

    private JsonElement schoolContext(Call c) {
        User u = c.user;
        JsonObject cls = st.classById(u.selectedClassId);
        JsonObject campus = cls == null ? o("campus_id", "", "campus_name", "", "org_id", "", "org_name", "")
                : o("campus_id", "" + cls.get("id").getAsInt(), "campus_name", str(cls, "name", ""),
                "org_id", "" + cls.get("id").getAsInt(), "org_name", str(cls.getAsJsonObject("org"), "name", ""));
        return o("user", o("user_id", "" + u.id, "nickname", u.nickname, "mobile", u.mobile, "avatar", abs(u.avatar)),
                "current_student", o("student_id", "" + u.id, "name", u.nickname, "avatar", abs(u.avatar)),
                "current_campus", campus, "has_binding", !u.classIds.isEmpty(), "unread_message_count", 0);
    }

    /** Partial update: a missing key, gender 0 (or anything but 1/2) and negative values leave the value as it is. */
    private JsonElement saveStudent(Call c) throws Fail {
        User u = c.user;
        JsonObject b = c.body;
        if (b.has("birthday")) {
            try {
                LocalDate.parse(str(b, "birthday", ""));
            } catch (RuntimeException e) {
                throw new Fail(0, "生日格式不正确");
            }
            u.birthday = str(b, "birthday", "");
        }
        int gender = num(b, "gender", 0);
        if (gender == 1 || gender == 2) u.gender = gender;
        if (b.has("avatar") && !str(b, "avatar", "").isEmpty()) u.avatar = str(b, "avatar", "");
        if (b.has("nickname") && !str(b, "nickname", "").trim().isEmpty()) u.nickname = str(b, "nickname", "").trim();
        if (num(b, "flag", -1) >= 0) u.avatarFlag = num(b, "flag", -1);
        int age = num(b, "dance_age_type", -1);
        if (age >= 0 && age <= 4) u.danceAgeType = age;
        return o("user_id", u.id, "dance_age_type", u.danceAgeType);
    }

    // ------------------------------------------------------------------ uploads

    private JsonElement upload(Call c) throws Fail {
        StubServer.Part part = c.parts == null ? null : c.parts.get("file");
        if (part == null || part.filename == null) throw new Fail(0, "请选择要上传的文件");
        String key = "uploads/" + (st.files.size() + 1) + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        store(key, part);
        return o("url", "/cdn/" + key, "fullurl", base + "/cdn/" + key);
    }

    private void store(String key, StubServer.Part part) {
        StoredFile f = new StoredFile();
        f.key = key;
        f.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
        f.bytes = part.data;
        st.files.put(key, f);
    }

    /**
     * A Qiniu-shaped token "AK:sign:base64url(policy)", the policy scoping the key prefix (the scene's path) and a
     * deadline one hour on; the sign is an HMAC of the encoded policy with this server's secret.
     */
    private JsonElement uploadToken(Call c) throws Fail {
        JsonObject paths = st.seed.getAsJsonObject("upload_paths");
        String scene = str(c.body, "scene", "");
        if (!paths.has(scene)) throw new Fail(0, "不支持的上传场景");
        String path = paths.get(scene).getAsString();
        String policy = o("scope", "nordavia:" + path + "/", "isPrefixalScope", 1,
                "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return o("upload_token", "stubak:" + b64(hmac(encoded)) + ":" + encoded, "path", path, "cdn_domain", base + "/cdn");
    }

    /** The Qiniu stand-in's form upload: checks the token and stores the file under the key. Returns an error or null. */
    String qiniuUpload(String token, String key, StubServer.Part file) {
        synchronized (st) {
            String[] t = token == null ? new String[0] : token.split(":");
            // Only the sign and the policy are checked; the first part, which Qiniu uses to find
            // the AccessKey whose SecretKey signed the token, is ignored here, so any value there
            // passes.
            if (t.length != 3 || !MessageDigest.isEqual(b64(hmac(t[2])).getBytes(StandardCharsets.UTF_8), t[1].getBytes(StandardCharsets.UTF_8))) {
                return "invalid upload token";
            }
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return "expired token";
            String prefix = policy.get("scope").getAsString().substring("nordavia:".length());
            if (key == null || !key.startsWith(prefix) || key.contains("..")) return "key doesn't match scope";
            if (file == null) return "file is missing";
            store(key, file);
            return null;
        }
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    // ------------------------------------------------------------------ home and catalogue

    /** Every placement is sent, as an array; the top one under both spellings. */
    private JsonElement banners(JsonObject placement) {
        JsonArray top = bannerList(placement.getAsJsonArray("top_banner"));
        return o("banner", bannerList(placement.getAsJsonArray("banner")), "middle_banner", bannerList(placement.getAsJsonArray("middle_banner")),
                "topBanner", top, "top_banner", top);
    }

    private JsonArray bannerList(JsonArray seed) {
        JsonArray out = new JsonArray();
        if (seed == null) return out;
        for (JsonElement e : seed) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("image", abs(str(b, "image", "")));
            b.addProperty("url", abs(str(b, "url", "")));
            out.add(b);
        }
        return out;
    }

    /** The home categories with their moves (categories without moves left out), homework moves first. */
    private JsonElement topBarInfo(Call c) {
        User u = c.user;
        JsonArray categories = new JsonArray();
        if (u != null) {
            JsonArray homework = new JsonArray();
            for (JsonObject t : tasksOf(u)) {
                if (taskStatus(u, t) != 1) continue;
                JsonObject m = st.move(t.get("move_id").getAsInt());
                if (m != null) homework.add(topMove(m, t.get("id").getAsInt()));
            }
            if (homework.size() > 0) categories.add(o("category_id", 0, "category_name", "我的作业", "moves", homework));
        }
        for (JsonElement e : st.array("categories")) {
            JsonObject cat = e.getAsJsonObject();
            if (!cat.get("home").getAsBoolean()) continue;
            JsonArray moves = new JsonArray();
            for (JsonObject m : moves()) if (inCategory(m, cat.get("type").getAsInt())) moves.add(topMove(m, 0));
            if (moves.size() > 0) categories.add(o("category_id", cat.get("type").getAsInt(), "category_name", str(cat, "name", ""), "moves", moves));
        }
        // Anonymous callers get an empty user_info too, so the header goes back to its placeholders after logout.
        JsonObject userInfo = o("avatar", "", "username", "", "nickname", "", "today_duration", 0, "dance_age_type", 0);
        if (u != null) {
            int today = 0;
            for (Practice p : st.practicesOf(u.id)) if (isToday(p.createdAt)) today += p.duration;
            userInfo = o("avatar", abs(u.avatar), "username", u.mobile, "nickname", u.nickname, "today_duration", today / 60,
                    "dance_age_type", u.danceAgeType);
        }
        return o("user_info", userInfo, "categories", categories);
    }

    private JsonObject topMove(JsonObject m, int taskId) {
        int seconds = m.get("seconds").getAsInt();
        return o("move_id", m.get("id").getAsInt(), "move_name", str(m, "name", ""), "cover", abs(str(m, "cover", "")),
                "homepage_cover", abs(str(m, "cover", "")), "practice_video", abs(str(m, "video", "")), "music", "",
                "duration", mmss(seconds), "is_remote", 0, "is_task", taskId > 0 ? 1 : 0, "duration_int", seconds,
                "task_id", taskId, "seconds_int", seconds, "move_type", m.get("move_type").getAsInt());
    }

    /** The three moves most users have practised (ties by id). */
    private JsonElement hotMoves(Call c) {
        List<JsonObject> all = new ArrayList<>(moves());
        all.sort(Comparator.comparingInt((JsonObject m) -> -practiceUsers(m.get("id").getAsInt())));
        JsonArray out = new JsonArray();
        for (JsonObject m : all.subList(0, Math.min(3, all.size()))) out.add(card(m, c.user));
        return out;
    }

    /** Moves the user has not practised, rated at least as high as the highest-rated move practised, easiest first. */
    private JsonElement nextStep(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        if (c.user != null) {
            Set<Integer> done = new HashSet<>();
            int top = 0;
            for (Practice p : st.practicesOf(c.user.id)) {
                done.add(p.moveId);
                JsonObject m = st.move(p.moveId);
                if (m != null) top = Math.max(top, m.get("rating").getAsInt());
            }
            for (JsonObject m : moves()) {
                if (!done.contains(m.get("id").getAsInt()) && m.get("rating").getAsInt() >= top) rows.add(m);
            }
            rows.sort(Comparator.comparingInt((JsonObject m) -> m.get("rating").getAsInt()));
        }
        return page(c, rows, m -> card(m, c.user));
    }

    /**
     * type 1: the home categories; type 2: the categories that hold a move of level cate (0: any level), after a
     * first "全部" chip of type 0 (the more page's PART_ALL).
     */
    private JsonElement categories(Call c) {
        int scope = num(c.body, "type", 1), level = num(c.body, "cate", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : st.array("categories")) {
            JsonObject cat = e.getAsJsonObject();
            int type = cat.get("type").getAsInt();
            boolean show = scope == 1 ? cat.get("home").getAsBoolean() : false;
            if (scope != 1) {
                for (JsonObject m : moves()) if (inCategory(m, type) && (level == 0 || m.get("level").getAsInt() == level)) show = true;
            }
            if (show) out.add(o("type", type, "name", str(cat, "name", "")));
        }
        if (scope != 1 && out.size() > 0) out.asList().add(0, o("type", 0, "name", "全部"));
        return out;
    }

    /** newHomeRecommend and recommendList: filtered by category type, level (cate) and keyword (0/empty: any), paged. */
    private JsonElement recommendList(Call c) {
        int type = num(c.body, "type", 0), level = num(c.body, "cate", 0);
        String keyword = str(c.body, "keyword", "").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : moves()) {
            if (type != 0 && !inCategory(m, type)) continue;
            if (level != 0 && m.get("level").getAsInt() != level) continue;
            if (!keyword.isEmpty() && !str(m, "name", "").contains(keyword)) continue;
            rows.add(m);
        }
        return page(c, rows, m -> card(m, c.user));
    }

    /** The seed's competition; ranking_moves from the catalogue; the user's rank by number of practices. */
    private JsonElement competition(Call c) {
        JsonObject seed = st.seed.getAsJsonObject("competition");
        JsonArray moves = new JsonArray();
        for (JsonElement id : seed.getAsJsonArray("ranking_moves")) {
            JsonObject m = st.move(id.getAsInt());
            if (m != null) moves.add(card(m, c.user));
        }
        JsonArray registrations = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("registrations")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("student_icon", abs(str(r, "student_icon", "")));
            r.addProperty("org_icon", abs(str(r, "org_icon", "")));
            registrations.add(r);
        }
        JsonObject prizes = seed.getAsJsonObject("prizes").deepCopy();
        prizes.addProperty("icon", abs(str(prizes, "icon", "")));
        JsonObject ranking = null;
        if (c.user != null && !st.practicesOf(c.user.id).isEmpty()) {
            int mine = st.practicesOf(c.user.id).size(), rank = 1, above = Integer.MAX_VALUE;
            for (User other : st.users) {
                int n = st.practicesOf(other.id).size();
                if (other.id != c.user.id && !other.deleted && n > mine) {
                    rank++;
                    above = Math.min(above, n);
                }
            }
            ranking = o("my_ranking", rank, "distance_to_rank", rank == 1 ? 0 : above - mine);
        }
        return o("ranking", ranking, "popup_image", abs(str(seed, "popup_image", "")), "prizes", prizes,
                "deadline", seed.get("deadline").getAsInt(), "registrations", registrations, "ranking_moves", moves);
    }

    // ------------------------------------------------------------------ move detail, favourites, records, report

    private JsonElement moveDetail(Call c) throws Fail {
        JsonObject m = moveOf(c.body, "id");
        User u = c.user;
        int id = m.get("id").getAsInt(), seconds = m.get("seconds").getAsInt(), taskId = num(c.body, "task_id", 0);
        int count = 0, total = 0;
        if (u != null) {
            for (Practice p : st.practicesOf(u.id)) {
                if (p.moveId == id) {
                    count++;
                    total += p.duration;
                }
            }
        }
        JsonObject task = taskId > 0 && u != null ? st.task(taskId) : null;
        boolean inClass = task != null && task.get("move_id").getAsInt() == id && u.classIds.contains(task.get("class_id").getAsInt());
        int canCount = inClass ? Math.max(0, task.get("max").getAsInt() - submissions(u, taskId)) : 0;
        boolean vipMove = m.get("vip").getAsBoolean();
        boolean canPractice = !vipMove || inClass || (u != null && vipUntil(u) > System.currentTimeMillis());
        boolean collected = u != null && u.favourites.contains(id);
        JsonArray relations = new JsonArray();
        for (JsonElement r : m.getAsJsonArray("related")) {
            JsonObject rm = st.move(r.getAsInt());
            if (rm != null) relations.add(card(rm, u));
        }
        JsonArray desc = m.getAsJsonArray("description"), attention = m.getAsJsonArray("attention");
        JsonObject goodsInfo = null;
        if (vipMove) {
            JsonObject g = st.array("goods").get(0).getAsJsonObject();
            goodsInfo = o("id", g.get("id").getAsInt(), "title", str(g, "title", ""), "amoun", g.get("price"), "amount", g.get("price"),
                    "title_type_name", str(g, "title_type_name", ""), "small_title", str(g, "small_title", ""),
                    "crossout_title", str(g, "crossout_title", ""));
        }
        return o("id", id, "name", str(m, "name", ""), "practice_video", abs(str(m, "video", "")), "cover", abs(str(m, "cover", "")),
                "seconds_int", seconds, "duration", mmss(seconds), "practice_count", count, "total_seconds_int", total,
                "category", levelName(m), "move_type", m.get("move_type").getAsInt(), "show_type", m.get("show_type").getAsInt(),
                "can_practice_count", canCount, "isCanPractice", canPractice ? 1 : 0, "task_id", taskId,
                "is_warn", m.get("warn").getAsBoolean() && (u == null || !u.warnAcks.contains(id)) ? 1 : 0,
                "is_favourite", collected, "is_collect", collected, "collected", collected,
                "description", desc, "attention", attention, "relation_list", relations,
                "show_desc", desc.size() > 0, "show_precautions", attention.size() > 0, "show_associated_actions", relations.size() > 0,
                "goods_info", goodsInfo, "tags", m.get("tags"), "rating", m.get("rating").getAsInt(), "is_free", vipMove ? 0 : 1);
    }

    private JsonElement toggleFavourite(Call c) throws Fail {
        int id = moveOf(c.body, "favourite_id").get("id").getAsInt();
        boolean now = !c.user.favourites.remove(id);
        if (now) c.user.favourites.add(id);
        return o("action", now ? "add" : "cancel", "is_favourite", now);
    }

    /** Newest favourite first. */
    private JsonElement favouriteList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (int id : c.user.favourites) {
            JsonObject m = st.move(id);
            if (m != null) rows.add(m);
        }
        Collections.reverse(rows);
        return page(c, rows, m -> card(m, c.user));
    }

    /** type 1: free practice (task 0); type 2: homework practice. Newest first. */
    private JsonElement practiceList(Call c) {
        int type = num(c.body, "type", 1);
        List<Practice> rows = new ArrayList<>();
        for (Practice p : st.practicesOf(c.user.id)) if ((type == 2) == (p.taskId != 0)) rows.add(p);
        return practicePage(c, rows);
    }

    /** This user's records of one move within one task (task 0: free practice). */
    private JsonElement taskPracticeList(Call c) {
        int taskId = num(c.body, "task_id", 0), moveId = num(c.body, "move_id", 0);
        List<Practice> rows = new ArrayList<>();
        for (Practice p : st.practicesOf(c.user.id)) if (p.taskId == taskId && p.moveId == moveId) rows.add(p);
        return practicePage(c, rows);
    }

    private JsonElement practicePage(Call c, List<Practice> rows) {
        Collections.reverse(rows);
        int pageNo = Math.max(1, num(c.body, "pageNo", 1)), pageSize = Math.max(1, num(c.body, "pageSize", 10));
        JsonObject out = (JsonObject) page(c, rows, p -> practiceRow(c.user, p));
        JsonArray list = out.remove("rows").getAsJsonArray();
        out.add("list", list);
        out.addProperty("current_page", pageNo);
        out.addProperty("page_size", String.valueOf(pageSize));
        out.addProperty("total_page", (rows.size() + pageSize - 1) / pageSize);
        return out;
    }

    private JsonObject practiceRow(User u, Practice p) {
        JsonObject m = st.move(p.moveId);
        JsonObject task = p.taskId > 0 ? st.task(p.taskId) : null;
        JsonObject teacher = task == null ? new JsonObject() : teacher(task);
        String time = time(p.createdAt);
        return o("id", p.id, "is_free", p.taskId == 0 ? 1 : 2, "task_id", p.taskId, "move_id", p.moveId, "user_id", p.userId,
                "student_id", p.userId, "submit_time", time, "score", String.valueOf(p.score), "practice_duration", mmss(p.duration),
                "candy_count", p.candy, "body_score", p.bodyPartScore.toString(), "ai_evaluation", evaluation(p.score),
                "video_url", p.videoUrl, "create_time", time, "update_time", time, "seconds_int", m.get("seconds").getAsInt(),
                "move_type", p.moveType, "end_time", time(p.endTime), "is_look", 0, "status", 1, "plus", 0,
                "action_name", str(m, "name", ""), "cover", abs(str(m, "cover", "")), "action_thumb_image", abs(str(m, "cover", "")),
                "action_id", p.moveId, "action_level_id", String.valueOf(m.get("level").getAsInt()), "action_level_name", levelName(m),
                "teacher_name", str(teacher, "name", ""), "teacher_phone", "", "teacher_photo", abs(str(teacher, "photo", "")),
                "teacher_from_org_id", task == null ? "" : String.valueOf(task.get("class_id").getAsInt()),
                "student_name", u.nickname, "new_duration", mmss(p.duration), "tags", m.get("tags"));
    }

    /** The report, computed from the stored practice (practice_id may come as a string). */
    private JsonElement report(Call c) throws Fail {
        Practice p = practice(c.user, num(c.body, "practice_id", 0));
        JsonObject m = st.move(p.moveId);
        JsonArray parts = reportParts(p);
        JsonObject dims = new JsonObject();
        for (JsonElement part : parts) dims.addProperty(str(part.getAsJsonObject(), "name", ""), str(part.getAsJsonObject(), "score", ""));
        return o("title", "练习报告", "dance_name", str(m, "name", ""), "level", levelName(m), "level_id", m.get("level").getAsInt(),
                "score", p.score, "item_count", p.candy, "practice_duration", mmss(p.duration), "seconds_int", p.duration,
                "analysis_time", time(p.createdAt), "dimension_scores", dims, "basic_title", "动作分析",
                "overall_evaluation", evaluation(p.score),
                "practice_replay", o("title", "练习回放", "type", m.get("show_type").getAsInt() == 0 ? 2 : 1, "item_count", p.candy,
                        "duration", mss(p.videoDuration > 0 ? p.videoDuration : p.duration), "cover_img", abs(str(m, "cover", "")),
                        "cover_video", p.videoUrl),
                "candy_count", candyTotal(c.user.id, false), "parts", parts);
    }

    /**
     * One row per body part of the practice: its score, and of its angles (keypoints against the move's standard)
     * the one furthest off, shown as the problem, the deviation and the arc 0..180° with the actual angle.
     */
    private JsonArray reportParts(Practice p) {
        JsonObject standard = st.move(p.moveId).getAsJsonObject("standard");
        JsonArray parts = new JsonArray();
        for (Map.Entry<String, JsonElement> e : p.bodyPartScore.entrySet()) {
            int score = Math.max(0, Math.min(100, (int) Math.round(e.getValue().getAsDouble())));
            String worst = null;
            int actual = 0, target = 0;
            JsonObject angles = p.keypoints.has(e.getKey()) && p.keypoints.get(e.getKey()).isJsonObject() ? p.keypoints.getAsJsonObject(e.getKey()) : new JsonObject();
            for (Map.Entry<String, JsonElement> a : angles.entrySet()) {
                if (!standard.has(a.getKey())) continue;
                int act = (int) Math.round(a.getValue().getAsDouble()), std = standard.get(a.getKey()).getAsInt();
                if (worst == null || Math.abs(act - std) > Math.abs(actual - target)) {
                    worst = a.getKey();
                    actual = act;
                    target = std;
                }
            }
            int off = Math.abs(actual - target);
            String problem = worst == null ? "未采集到角度" : off <= 10 ? worst + "角度标准" : worst + (actual < target ? "角度偏小" : "角度偏大") + off + "°";
            parts.add(o("name", e.getKey(), "score", String.valueOf(score), "rating", LEVEL_WORDS[level(score)], "problem", problem,
                    "deviation_angle", off + "°", "angle_start", 0, "angle_current", actual, "angle_end", 180,
                    "standard", worst == null ? "" : "标准" + worst + "角度 " + target + "°"));
        }
        return parts;
    }

    // ------------------------------------------------------------------ practice evaluation

    private JsonElement endUnique(Call c) throws Fail {
        UniqueSlot s = new UniqueSlot();
        s.id = 1000 + st.uniqueSlots.size() + 1;
        s.userId = c.user.id;
        s.moveId = moveOf(c.body, "move_id").get("id").getAsInt();
        s.taskId = num(c.body, "task_id", 0);
        s.topicId = num(c.body, "topic_id", 0);
        st.uniqueSlots.add(s);
        return o("unique_id", s.id);
    }

    /**
     * Creates the practice record (homework when task_id names a task of one of the user's classes with
     * submissions left, else free practice), its candy entry (when it earned candies) and links the unique slot.
     */
    private JsonElement endPractice(Call c) throws Fail {
        JsonObject b = c.body, m = moveOf(b, "move_id");
        User u = c.user;
        Practice p = new Practice();
        p.id = st.practices.size() + 1;
        p.userId = u.id;
        p.moveId = m.get("id").getAsInt();
        int taskId = num(b, "task_id", 0);
        JsonObject task = taskId > 0 ? st.task(taskId) : null;
        if (task != null && task.get("move_id").getAsInt() == p.moveId && u.classIds.contains(task.get("class_id").getAsInt())
                && submissions(u, taskId) < task.get("max").getAsInt()) {
            p.taskId = taskId;
        }
        p.uniqueId = num(b, "unique_id", 0);
        p.topicId = num(b, "topic_id", 0);
        p.score = Math.max(0, Math.min(100, num(b, "total_score", 0)));
        p.candy = Math.max(0, num(b, "total_candy", 0));
        if (b.has("body_part_score") && b.get("body_part_score").isJsonObject()) p.bodyPartScore = b.getAsJsonObject("body_part_score");
        if (b.has("keypoints") && b.get("keypoints").isJsonObject()) p.keypoints = b.getAsJsonObject("keypoints");
        p.duration = Math.max(0, num(b, "practice_duration", 0));
        p.videoDuration = Math.max(0, num(b, "practice_video_duration", 0));
        p.videoUrl = str(b, "practice_video_url", "");
        p.startTime = b.has("start_time") ? b.get("start_time").getAsLong() : 0;
        p.endTime = b.has("end_time") ? b.get("end_time").getAsLong() : System.currentTimeMillis();
        p.moveType = num(b, "move_type", m.get("move_type").getAsInt());
        p.eventId = str(b, "event_id", "");
        p.date = str(b, "date", "");
        p.createdAt = System.currentTimeMillis();
        for (UniqueSlot s : st.uniqueSlots) {
            if (s.id == p.uniqueId && s.userId == u.id && p.uniqueId != 0) {
                s.practiceId = p.id;
                if (p.videoUrl.isEmpty()) p.videoUrl = s.videoUrl;
            }
        }
        st.practices.add(p);
        if (p.candy > 0) {
            CandyEntry e = new CandyEntry();
            e.id = st.candies.size() + 1;
            e.userId = u.id;
            e.kind = p.taskId == 0 ? 1 : 2;
            e.amount = p.candy;
            e.practiceId = p.id;
            e.name = str(m, "name", "");
            e.createdAt = p.createdAt;
            st.candies.add(e);
        }
        return o("practice_id", String.valueOf(p.id), "model_evaluation", evaluation(p.score),
                "motivation_comments", p.score >= 80 ? "太棒了，继续保持！" : "多练几次会更好哦！", "practice_video_url", p.videoUrl,
                "score", String.valueOf(p.score), "ai_evaluation_code", level(p.score), "move_type", p.moveType);
    }

    /** Attaches the replay to the unique slot and to its practice, whichever came first. */
    private JsonElement endVideoUrl(Call c) throws Fail {
        int id = num(c.body, "unique_id", 0);
        for (UniqueSlot s : st.uniqueSlots) {
            if (s.id == id && s.userId == c.user.id) {
                s.videoUrl = str(c.body, "video_url", "");
                for (Practice p : st.practices) if (p.id == s.practiceId || (p.uniqueId == id && p.userId == s.userId)) p.videoUrl = s.videoUrl;
                return o("unique_id", id);
            }
        }
        throw new Fail(0, "练习记录不存在");
    }

    /**
     * Scores one pose against the move. Rule: each angle of ANGLES whose three landmarks were seen (visibility and
     * presence >= 0.5) is measured at its vertex in 3D; its score is 100 - 2 x |actual - standard| (at least 0),
     * so 50 degrees off gives 0. A part scores the mean of its angles, the pose the mean of its parts (rounded).
     * Levels: S >= 90, E >= 80, G >= 60, else C. can_start when the total reaches the configured start_score.
     * Body: {"move_id": int, "points": {"0": {"x","y","z","visibility","presence"}, ... "32": ...}}.
     */
    private JsonElement calScore(Call c) throws Fail {
        JsonObject standard = moveOf(c.body, "move_id").getAsJsonObject("standard");
        JsonObject points = points(c.body);
        Map<String, JsonObject> parts = new LinkedHashMap<>();
        Map<String, List<Integer>> partScores = new LinkedHashMap<>();
        JsonObject summary = new JsonObject();
        for (String letter : LEVEL_LETTERS) summary.add(letter, new JsonArray());
        for (Object[] a : ANGLES) {
            String name = (String) a[0], part = (String) a[1];
            Double actual = angle(points, (int) a[2], (int) a[3], (int) a[4]);
            if (actual == null || !standard.has(name)) continue;
            int act = (int) Math.round(actual), std = standard.get(name).getAsInt(), diff = act - std;
            int score = Math.max(0, 100 - 2 * Math.abs(diff));
            JsonObject detail = parts.computeIfAbsent(part, k -> o("angles_detail", new JsonObject(), "deduction_detail", new JsonArray()));
            detail.getAsJsonObject("angles_detail").add(name, o("dimension", name, "angles", o("actual", actual, "standard", std),
                    "standard", std, "actual", act, "difference", diff, "level", LEVEL_LETTERS[level(score)]));
            detail.getAsJsonArray("deduction_detail").add(o("angle", name, "deduction", 100 - score, "level", LEVEL_LETTERS[level(score)]));
            partScores.computeIfAbsent(part, k -> new ArrayList<>()).add(score);
        }
        if (parts.isEmpty()) throw new Fail(0, "未识别到完整的人体姿态");
        int sum = 0;
        String worst = null;
        int worstScore = 101;
        JsonObject details = new JsonObject();
        for (Map.Entry<String, JsonObject> e : parts.entrySet()) {
            int score = (int) Math.round(partScores.get(e.getKey()).stream().mapToInt(Integer::intValue).average().orElse(0));
            e.getValue().addProperty("score", score);
            e.getValue().addProperty("level", LEVEL_LETTERS[level(score)]);
            details.add(e.getKey(), e.getValue());
            summary.getAsJsonArray(LEVEL_LETTERS[level(score)]).add(o("part", e.getKey(), "score", score));
            sum += score;
            if (score < worstScore) {
                worstScore = score;
                worst = e.getKey();
            }
        }
        int total = Math.round((float) sum / parts.size());
        JsonArray tips = new JsonArray();
        tips.add(o("text", total >= 90 ? "太棒了，动作很标准！" : worstScore < 60 ? worst + "的动作再对照示范调整一下" : "做得不错，继续加油！"));
        int startScore = 60;
        try {
            startScore = Integer.parseInt(st.seed.getAsJsonObject("init").getAsJsonObject("pre_start_tips")
                    .getAsJsonObject("move_check").get("start_score").getAsString());
        } catch (RuntimeException ignored) {
        }
        return o("code", 200, "msg", "OK", "data", o("level_summary", summary, "part_details", details, "total_score", total,
                "audio_tips", tips, "can_start", total >= startScore));
    }

    /** In screen when every landmark the move's angles need was seen (visibility and presence >= 0.5). */
    private JsonElement checkInScreen(Call c) throws Fail {
        JsonObject standard = moveOf(c.body, "move_id").getAsJsonObject("standard");
        JsonObject points = points(c.body);
        boolean in = true;
        for (Object[] a : ANGLES) {
            if (standard.has((String) a[0]) && angle(points, (int) a[2], (int) a[3], (int) a[4]) == null) in = false;
        }
        JsonArray tips = new JsonArray();
        tips.add(o("text", in ? "识别成功，准备开始" : "请后退一些，让全身进入画面"));
        return o("is_in_screen", in, "tips", tips);
    }

    /** The landmark map: "points", or else the first object member keyed "0".."32". */
    private static JsonObject points(JsonObject body) {
        if (body.has("points") && body.get("points").isJsonObject()) return body.getAsJsonObject("points");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("0")) return e.getValue().getAsJsonObject();
        }
        return new JsonObject();
    }

    /** The angle a-b-c in degrees at vertex b, or null when a landmark is missing or unseen. */
    private static Double angle(JsonObject points, int a, int b, int c) {
        double[][] p = new double[3][];
        int[] ids = {a, b, c};
        for (int i = 0; i < 3; i++) {
            JsonElement e = points.get(String.valueOf(ids[i]));
            if (e == null || !e.isJsonObject()) return null;
            JsonObject q = e.getAsJsonObject();
            if (num(q, "visibility", 1.0) < 0.5 || num(q, "presence", 1.0) < 0.5) return null;
            p[i] = new double[]{num(q, "x", 0.0), num(q, "y", 0.0), num(q, "z", 0.0)};
        }
        double dot = 0, n1 = 0, n2 = 0;
        for (int k = 0; k < 3; k++) {
            double u = p[0][k] - p[1][k], v = p[2][k] - p[1][k];
            dot += u * v;
            n1 += u * u;
            n2 += v * v;
        }
        if (n1 == 0 || n2 == 0) return null;
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot / Math.sqrt(n1 * n2)))));
    }

    // ------------------------------------------------------------------ VIP, orders, candy, feedback, invite

    private JsonArray goodsList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.array("goods")) out.add(e.deepCopy());
        return out;
    }

    /**
     * Checks the goods and that total_fee is its price x 100, then makes an unpaid order and the WeChat-shaped
     * fields for it (prepayid: the order's number; sign: an HMAC of the fields). Nothing here ever pays it.
     */
    private JsonElement createOrder(Call c) throws Fail {
        JsonObject g = st.goods(num(c.body, "goods_id", 0));
        if (g == null) throw new Fail(0, "商品不存在");
        double fee = num(c.body, "total_fee", 0.0);
        if (Math.abs(fee - g.get("price").getAsDouble() * 100) > 0.5) throw new Fail(0, "订单金额不正确");
        Order order = new Order();
        order.id = st.orders.size() + 1;
        order.userId = c.user.id;
        order.goodsId = g.get("id").getAsInt();
        order.totalFee = fee;
        order.createdAt = System.currentTimeMillis();
        order.outTradeNo = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.createdAt)) + order.id;
        st.orders.add(order);
        JsonObject wechat = st.seed.getAsJsonObject("wechat");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        long timestamp = order.createdAt / 1000;
        String appid = str(wechat, "appid", ""), partner = str(wechat, "partnerid", "");
        // WeChat Pay's APP sign is an MD5 or HMAC-SHA256 digest in upper-case hex keyed by the
        // merchant's API key, or an RSA signature in its v3 API; this base64url HMAC-SHA1 under
        // the server's random secret has neither form.
        String sign = b64(hmac("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                + "&prepayid=" + order.outTradeNo + "&timestamp=" + timestamp));
        // In WeChat Pay the prepayid is the prepay session id returned by its unified-order call;
        // here it is the order's own outTradeNo.
        return o("appid", appid, "partnerid", partner, "prepayid", order.outTradeNo, "noncestr", nonce,
                "timestamp", timestamp, "sign", sign, "package", "Sign=WXPay", "notify_url", base + "/api/wj.wechat_payment/notify");
    }

    /** The user's orders, newest first; an unpaid one says so in its pay and open type. */
    private JsonElement orderList(Call c) {
        List<Order> rows = st.ordersOf(c.user.id);
        Collections.reverse(rows);
        JsonObject out = (JsonObject) page(c, rows, order -> {
            JsonObject g = st.goods(order.goodsId);
            return o("id", order.id, "order_no", order.outTradeNo, "store_title", str(g, "title", ""),
                    "type_month_name", str(g, "type_month_name", ""), "str_time", date(order.createdAt),
                    "end_time", date(order.createdAt + g.get("days").getAsLong() * DAY),
                    "pay_type_name", order.paid ? "微信支付" : "未支付", "open_type_name", order.paid ? "已开通" : "待支付",
                    "total_fee", order.totalFee, "paid", order.paid);
        });
        out.add("list", out.remove("rows"));
        return out;
    }

    /** The earned (type 0 all / 1 free / 2 homework / 4 invite) or spent ledger, with the user's totals. */
    private JsonElement candyList(Call c, boolean spent) {
        int type = num(c.body, "type", 0);
        List<CandyEntry> rows = new ArrayList<>();
        for (CandyEntry e : st.candies) {
            if (e.userId == c.user.id && e.spent == spent && (type == 0 || e.kind == type)) rows.add(e);
        }
        Collections.reverse(rows);
        String[] earnNames = {"", "自由练习", "作业练习", "", "邀请奖励"}, spendNames = {"", "线上兑换", "线下兑换", "过期未使用"};
        JsonObject out = (JsonObject) page(c, rows, e -> o("id", e.id, "name", e.name, "create_time", time(e.createdAt),
                "candy_count", spent ? -e.amount : e.amount, "is_free", e.kind,
                "is_free_name", (spent ? spendNames : earnNames)[Math.min(e.kind, (spent ? spendNames : earnNames).length - 1)]));
        out.add("list", out.remove("rows"));
        int earned = candyTotal(c.user.id, false);
        out.addProperty("candy_count", earned);
        out.addProperty("candy_count_use", earned - candyTotal(c.user.id, true));
        return out;
    }

    private int candyTotal(int userId, boolean spent) {
        int sum = 0;
        for (CandyEntry e : st.candies) if (e.userId == userId && e.spent == spent) sum += e.amount;
        return sum;
    }

    private JsonElement addFeedback(Call c) throws Fail {
        String content = str(c.body, "content", "").trim();
        if (content.isEmpty()) throw new Fail(0, "请填写反馈内容");
        Feedback f = new Feedback();
        f.id = st.feedback.size() + 1;
        f.userId = c.user.id;
        f.type = num(c.body, "type", 0);
        f.content = content;
        f.contact = str(c.body, "contact", "");
        if (c.body.has("screenshots") && c.body.get("screenshots").isJsonArray()) {
            for (JsonElement e : c.body.getAsJsonArray("screenshots")) f.screenshots.add(e.getAsString());
        }
        f.createdAt = System.currentTimeMillis();
        st.feedback.add(f);
        return o("id", f.id);
    }

    /** The seed's share scenes; a "report" scene carries the user's latest practice; org from the selected class. */
    private JsonElement invitePrompt(Call c) {
        User u = c.user;
        List<Practice> mine = st.practicesOf(u.id);
        JsonObject reportInfo = null;
        if (!mine.isEmpty()) {
            Practice p = mine.get(mine.size() - 1);
            JsonObject m = st.move(p.moveId);
            JsonArray parts = new JsonArray();
            for (JsonElement e : reportParts(p)) parts.add(o("name", str(e.getAsJsonObject(), "name", ""), "score", str(e.getAsJsonObject(), "score", "")));
            reportInfo = o("dance_name", str(m, "name", ""), "level", levelName(m), "item_count", p.candy, "seconds_int", p.duration,
                    "score", p.score, "analysis_time", time(p.createdAt), "parts", parts);
        }
        JsonArray scenes = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonObject("invite").getAsJsonArray("scenes")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            boolean report = s.has("report") && s.remove("report").getAsBoolean();
            s.addProperty("img", abs(str(s, "img", "")));
            s.addProperty("share_url", abs(str(s, "share_url", "")) + "?inviter=" + u.id);
            s.add("reportInfo", report ? reportInfo : null);
            s.add("report_info", report ? reportInfo : null);
            scenes.add(s);
        }
        JsonObject cls = st.classById(u.selectedClassId), org = null;
        if (cls != null) {
            JsonObject seedOrg = cls.getAsJsonObject("org");
            org = o("name", str(seedOrg, "name", ""), "logo", abs(str(seedOrg, "logo", "")), "phone", str(seedOrg, "phone", ""));
        }
        return o("sceneConfig", scenes, "scene_config", scenes, "org", org, "student", o("avatar", abs(u.avatar), "nickname", u.nickname));
    }

    // ------------------------------------------------------------------ classes and homework

    private JsonObject classOfCode(Call c) throws Fail {
        JsonObject cls = st.classByCode(str(c.body, "invitation_code", ""));
        if (cls == null) throw new Fail(0, "班级未找到，请检查邀请码");
        return cls;
    }

    private JsonElement queryClass(Call c) throws Fail {
        JsonObject cls = classOfCode(c), org = cls.getAsJsonObject("org");
        JsonArray teachers = new JsonArray();
        for (JsonElement t : cls.getAsJsonArray("teachers")) {
            teachers.add(o("name", str(t.getAsJsonObject(), "name", ""), "photo", abs(str(t.getAsJsonObject(), "photo", ""))));
        }
        return o("class_id", cls.get("id").getAsInt(), "class_name", str(cls, "name", ""),
                "org_info", o("name", str(org, "name", ""), "logo", abs(str(org, "logo", "")), "phone", str(org, "phone", "")),
                "teachers", teachers);
    }

    /** The first class joined becomes the selected one. */
    private JsonElement joinClass(Call c) throws Fail {
        int id = classOfCode(c).get("id").getAsInt();
        if (c.user.classIds.contains(id)) throw new Fail(0, "你已加入该班级");
        c.user.classIds.add(id);
        if (c.user.selectedClassId == 0) c.user.selectedClassId = id;
        return o("class_id", id);
    }

    private JsonElement classList(Call c) {
        JsonArray rows = new JsonArray();
        for (int id : c.user.classIds) {
            rows.add(o("class_id", id, "class_name", str(st.classById(id), "name", ""), "is_select", id == c.user.selectedClassId ? 1 : 0));
        }
        return o("rows", rows, "total", rows.size());
    }

    private JsonElement selectClass(Call c) throws Fail {
        int id = num(c.body, "class_id", 0);
        if (!c.user.classIds.contains(id)) throw new Fail(0, "你不在该班级中");
        c.user.selectedClassId = id;
        return o("class_id", id);
    }

    /** Quitting the selected class selects the first one left. */
    private JsonElement quitClass(Call c) throws Fail {
        Integer id = num(c.body, "class_id", 0);
        if (!c.user.classIds.remove(id)) throw new Fail(0, "你不在该班级中");
        if (c.user.selectedClassId == id) c.user.selectedClassId = c.user.classIds.isEmpty() ? 0 : c.user.classIds.get(0);
        return o("class_id", id);
    }

    /** The tasks of one class (class_id; empty: the selected class) with status 1 in progress / 2 overdue / 3 done. */
    private JsonElement taskList(Call c) {
        User u = c.user;
        int status = num(c.body, "status", 1), classId = num(c.body, "class_id", 0);
        if (classId == 0) classId = u.selectedClassId;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasksOf(u)) if (t.get("class_id").getAsInt() == classId && taskStatus(u, t) == status) rows.add(t);
        JsonObject out = (JsonObject) page(c, rows, t -> taskRow(u, t));
        out.add("list", out.remove("rows"));
        return out;
    }

    private JsonObject taskRow(User u, JsonObject t) {
        int taskId = t.get("id").getAsInt();
        JsonObject m = st.move(t.get("move_id").getAsInt()), teacher = teacher(t);
        Practice last = null;
        for (Practice p : st.practicesOf(u.id)) if (p.taskId == taskId) last = p;
        return o("task_id", taskId, "move_id", m.get("id").getAsInt(), "action_id", m.get("id").getAsInt(),
                "is_expire", System.currentTimeMillis() > st.taskEnd(t) ? 1 : 0, "status", taskStatus(u, t),
                "move_cover", abs(str(m, "cover", "")), "action_level_name", levelName(m), "duration", m.get("seconds").getAsInt(),
                "move_name", str(m, "name", ""), "tags", m.get("tags"), "move_type", m.get("move_type").getAsInt(),
                "start_time", date(st.taskStart(t)), "end_time", date(st.taskEnd(t)),
                "teacher_name", str(teacher, "name", ""), "teacher_avatar", abs(str(teacher, "photo", "")),
                "submit_time", last == null ? "" : time(last.createdAt), "candy_count", last == null ? 0 : last.candy,
                "practice_duration", last == null ? 0 : last.duration, "score", last == null ? 0 : last.score,
                "max_count", t.get("max").getAsInt(), "submit_count", submissions(u, taskId));
    }

    /** Homework practice today (count and seconds) and in all (seconds). */
    private JsonElement topTaskStat(Call c) {
        int todayCount = 0, todaySeconds = 0, total = 0, open = 0;
        for (Practice p : st.practicesOf(c.user.id)) {
            if (p.taskId == 0) continue;
            total += p.duration;
            if (isToday(p.createdAt)) {
                todayCount++;
                todaySeconds += p.duration;
            }
        }
        for (JsonObject t : tasksOf(c.user)) if (taskStatus(c.user, t) == 1) open++;
        return o("today_count", todayCount, "todayCount", todayCount, "today_duration", todaySeconds, "total_duration", total,
                "msg_info", open > 0 ? "你有" + open + "个作业待完成" : "");
    }

    private List<JsonObject> tasksOf(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (int classId : u.classIds) {
            for (JsonElement t : st.classById(classId).getAsJsonArray("tasks")) {
                JsonObject task = t.getAsJsonObject().deepCopy();
                task.addProperty("class_id", classId);
                out.add(task);
            }
        }
        return out;
    }

    /** 3 done (at least one submission), else 2 overdue (past its end), else 1 in progress. */
    private int taskStatus(User u, JsonObject t) {
        if (submissions(u, t.get("id").getAsInt()) > 0) return 3;
        return System.currentTimeMillis() > st.taskEnd(t) ? 2 : 1;
    }

    private int submissions(User u, int taskId) {
        int n = 0;
        for (Practice p : st.practicesOf(u.id)) if (p.taskId == taskId) n++;
        return n;
    }

    private JsonObject teacher(JsonObject task) {
        JsonArray teachers = st.classById(task.get("class_id").getAsInt()).getAsJsonArray("teachers");
        int i = task.has("teacher") ? task.get("teacher").getAsInt() : 0;
        return i < teachers.size() ? teachers.get(i).getAsJsonObject() : new JsonObject();
    }

    // ------------------------------------------------------------------ shared pieces

    private List<JsonObject> moves() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.array("moves")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject moveOf(JsonObject body, String key) throws Fail {
        JsonObject m = st.move(num(body, key, 0));
        if (m == null) throw new Fail(0, "动作不存在");
        return m;
    }

    private Practice practice(User u, int id) throws Fail {
        for (Practice p : st.practices) if (p.id == id && p.userId == u.id) return p;
        throw new Fail(0, "练习记录不存在");
    }

    private static boolean inCategory(JsonObject m, int type) {
        for (JsonElement e : m.getAsJsonArray("categories")) if (e.getAsInt() == type) return true;
        return false;
    }

    private int practiceUsers(int moveId) {
        Set<Integer> users = new HashSet<>();
        for (Practice p : st.practices) if (p.moveId == moveId) users.add(p.userId);
        return users.size();
    }

    /** The move card that every move list sends (numbers parse into the String fields too). */
    private JsonObject card(JsonObject m, User u) {
        int id = m.get("id").getAsInt(), seconds = m.get("seconds").getAsInt(), users = practiceUsers(id);
        boolean practiced = false;
        if (u != null) for (Practice p : st.practicesOf(u.id)) practiced |= p.moveId == id;
        String cover = abs(str(m, "cover", ""));
        return o("move_id", id, "move_name", str(m, "name", ""), "cover", cover, "thumb_image", cover, "cover_png", cover,
                "seconds_int", seconds, "duration", mmss(seconds), "new_duration", mmss(seconds), "practice_users", users,
                "practice_users_sort", users, "tags", m.get("tags"), "move_type", m.get("move_type").getAsInt(),
                "rating", m.get("rating").getAsInt(), "is_free", m.get("vip").getAsBoolean() ? 0 : 1,
                "dance_age_type", m.get("level").getAsInt(), "level_name", levelName(m), "is_practiced", practiced);
    }

    private String levelName(JsonObject m) {
        return str(st.seed.getAsJsonObject("levels"), m.get("level").getAsString(), "");
    }

    interface Row<T> {
        JsonElement make(T item);
    }

    /** {"total": all rows, "rows": page pageNo (from 1) of pageSize}. */
    private <T> JsonElement page(Call c, List<T> all, Row<T> row) {
        int pageNo = Math.max(1, num(c.body, "pageNo", 1)), pageSize = Math.max(1, num(c.body, "pageSize", 10));
        JsonArray rows = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) rows.add(row.make(all.get(i)));
        return o("total", all.size(), "rows", rows);
    }

    private static int level(int score) {
        return score >= 90 ? 3 : score >= 80 ? 2 : score >= 60 ? 1 : 0;
    }

    private static String evaluation(int score) {
        return score >= 90 ? "动作非常标准，节奏感很好！" : score >= 80 ? "动作完成得很好，细节还可以更到位。"
                : score >= 60 ? "动作基本到位，注意对照示范调整角度。" : "多跟着示范练习，注意动作幅度。";
    }

    /** Seed URLs starting with "/" point at this server. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? base + url : url == null ? "" : url;
    }

    private static String header(Call c, String name) {
        String v = c.headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    private static boolean isToday(long ms) {
        return date(ms).equals(date(System.currentTimeMillis()));
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String mmss(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String mss(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) return def;
        return o.get(key).getAsString();
    }

    /** An int from a number or a numeric string ("12"), else def. */
    static int num(JsonObject o, String key, int def) {
        try {
            return (int) Math.round(o.get(key).getAsDouble());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double num(JsonObject o, String key, double def) {
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A JSON object from key, value pairs (null, String, Number, Boolean, JsonElement). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
