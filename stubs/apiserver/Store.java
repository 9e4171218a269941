// Stand-in for the app's API server: the in-memory store behind every reply (users, sessions, videos,
// comments, praise, follows, music, topics, notices, chats, uploaded files, config).
package apiserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * All state of the stand-in server. Every public method is synchronized, so tests may call them while
 * the app talks to the server on other threads.
 */
public final class Store {

    public static final String IMG_BUCKET = "biubiuimg1";
    public static final String VIDEO_BUCKET = "biubiuvideo1";
    public static final String OSS_DOMAIN = "oss-cn-beijing.aliyuncs.com";
    /** Notice groups as the app counts them: 1 comment, 2 praise, 3 fans, 4 chat, 5 tag praise, 7 @. */
    public static final String[] NOTICE_GROUPS = {"1", "2", "3", "4", "5", "7"};

    static final String OSS_ACCESS_KEY = "STSapiserverLocal";
    private static final byte[] OSS_SECRET = "apiserver-oss-secret".getBytes(StandardCharsets.UTF_8);
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;

    public static final class User {
        public String uid, mobile, nickname = "", description = "", avatar = "", gender = "", birthday = "",
                biuId, label = "";
        public long createTime;
        public boolean newUser;
        public final List<String> labels = new ArrayList<>();
    }

    public static final class Video {
        public String id, ownerUid, title = "", videoKey, imageKey, musicId = "0", tagId = "", cosName = "";
        public int width, height, imageWidth, imageHeight, duration;
        public long size, createTime;
        public boolean privacy, watermark, deleted;
        public int plays, shares;
        /** #topic and @user entries of the title: type "1" topic (topicId, topicName), "0" @ (atUserId, atUserNick). */
        public final List<Map<String, String>> extra = new ArrayList<>();
    }

    public static final class Comment {
        public String id, videoId, uid, content, parentId, toUid;
        public long time;
    }

    public static final class Music {
        public String id, ownerUid, title, author = "", album = "", fileKey, coverKey = "", cateId = "";
        public int duration;
        public long size, createTime;
        public boolean privacy, original, deleted;
    }

    public static final class Topic {
        public String id, name;
        public long createTime;
    }

    public static final class Notice {
        public String id, toUid, fromUid, group, targetId, text;
        public long time;
        public boolean read;
    }

    public static final class ChatMessage {
        public String id, fromUid, toUid, content, img;
        public long timestamp;
    }

    public static final class StoredObject {
        public final byte[] data;
        public final String contentType, etag;
        public final long lastModified;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.etag = md5Hex(data);
            this.lastModified = System.currentTimeMillis();
        }
    }

    /** A release newer than the app's own version; null means no newer version exists. */
    public static final class Release {
        public long versionCode;
        public String versionName, apkUrl, title, description;
        public boolean force;
    }

    /** Ids grow with every insert, so the larger id is the newer record. */
    private static final Comparator<Object> NEWEST_FIRST = Comparator.comparingLong((Object o) ->
            Long.parseLong(o instanceof Video ? ((Video) o).id : ((Music) o).id)).reversed();

    private final Random random = new Random();
    private long seq;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();              // token -> uid
    final Map<String, String[]> smsCodes = new HashMap<>();            // mobile -> {code, smsToken, sentAt}
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, LinkedHashSet<String>> praises = new HashMap<>(); // uid -> videoIds, oldest first
    final Map<String, LinkedHashSet<String>> follows = new HashMap<>(); // uid -> followed uids
    final Map<String, Set<String>> dislikes = new HashMap<>();          // client -> videoIds
    final Map<String, Music> musics = new LinkedHashMap<>();
    final Map<String, LinkedHashSet<String>> musicFavourites = new HashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, String> videoTags = new LinkedHashMap<>();       // tagId -> name
    final Map<String, String[]> musicTags = new LinkedHashMap<>();     // id -> {name, icon}
    final List<Notice> notices = new ArrayList<>();
    final List<ChatMessage> chats = new ArrayList<>();
    final Map<String, Set<String>> bans = new HashMap<>();              // uid -> uids it refuses messages from
    final Map<String, String> pushTokens = new HashMap<>();            // did -> token
    final Map<String, String> pushTokenUids = new HashMap<>();         // did -> uid at registration
    final Map<String, StoredObject> objects = new LinkedHashMap<>();   // "bucket/key" -> object
    final Set<String> issuedOssSigns = new HashSet<>();
    final Map<String, Integer> recommendPositions = new HashMap<>();   // client -> next offset
    final List<String> dirtyWords = new ArrayList<>();
    final Map<String, JsonObject> configItems = new LinkedHashMap<>(); // itemName -> data
    final Map<String, Integer> configVersions = new HashMap<>();
    final List<JsonObject> hybridModules = new ArrayList<>();
    /** Requests the account service answered (oauth2/getuser). */
    int accountUserRequests;
    final Map<String, Boolean> gkGates = new HashMap<>();
    Release release;

    Store() {
        Seed.fill(this);
    }

    /** Drops every change and goes back to the seed data. */
    public synchronized void reset() {
        seq = 0;
        for (Map<?, ?> m : new Map<?, ?>[]{users, sessions, smsCodes, videos, comments, praises, follows, dislikes,
                musics, musicFavourites, topics, videoTags, musicTags, bans, pushTokens, pushTokenUids, objects,
                recommendPositions, configItems, configVersions, gkGates}) {
            m.clear();
        }
        notices.clear();
        chats.clear();
        issuedOssSigns.clear();
        dirtyWords.clear();
        hybridModules.clear();
        accountUserRequests = 0;
        release = null;
        Seed.fill(this);
    }

    synchronized String nextId(long base) {
        return String.valueOf(base + (++seq));
    }

    // ---------------------------------------------------------------- users and sessions

    public synchronized User addUser(String mobile, String nickname) {
        User u = new User();
        u.uid = nextId(10000);
        u.mobile = mobile;
        u.nickname = nickname == null ? "" : nickname;
        u.biuId = "8" + u.uid;
        u.createTime = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    public synchronized User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Opens a session for uid and returns its authToken (what sms/verify does after a right code). */
    public synchronized String login(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    public synchronized String uidForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void logout(String token) {
        sessions.remove(token);
    }

    /** Stores a fresh 6-digit code for the phone (the SMS gateway keeps it here); returns the smsToken. */
    public synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        String smsToken = UUID.randomUUID().toString().replace("-", "");
        smsCodes.put(mobile, new String[]{code, smsToken, String.valueOf(System.currentTimeMillis())});
        return smsToken;
    }

    public synchronized String lastSmsCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    /** True once for the right code within its lifetime; state, when given, must be the smsToken of that code. */
    public synchronized boolean checkSms(String mobile, String code, String state) {
        String[] c = smsCodes.get(mobile);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[2]) > SMS_TTL_MS) {
            return false;
        }
        if (state != null && !state.isEmpty() && !state.equals(c[1])) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---------------------------------------------------------------- videos

    public synchronized Video addVideo(String ownerUid, String title, String videoKey, String imageKey,
                                       String musicId, String tagId, boolean privacy) {
        Video v = new Video();
        v.id = nextId(20000);
        v.ownerUid = ownerUid;
        v.title = title == null ? "" : title;
        v.videoKey = videoKey;
        v.imageKey = imageKey;
        v.musicId = musicId == null || musicId.isEmpty() ? "0" : musicId;
        v.tagId = tagId == null || "0".equals(tagId) ? "" : tagId;
        v.privacy = privacy;
        v.width = 720;
        v.height = 1280;
        v.imageWidth = 720;
        v.imageHeight = 1280;
        v.duration = 15;
        v.createTime = System.currentTimeMillis();
        StoredObject o = objects.get(VIDEO_BUCKET + "/" + videoKey);
        v.size = o == null ? 0 : o.data.length;
        videos.put(v.id, v);
        return v;
    }

    public synchronized Video video(String id) {
        return id == null ? null : videos.get(id);
    }

    /** Videos not deleted. */
    public synchronized int videoCount() {
        return videos(v -> true).size();
    }

    /** Videos not deleted that match, newest first. */
    public synchronized List<Video> videos(Predicate<Video> filter) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos.values()) {
            if (!v.deleted && filter.test(v)) {
                out.add(v);
            }
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** Whether viewer may see v: public, or viewer owns it. */
    public synchronized boolean visible(Video v, String viewerUid) {
        return v != null && !v.deleted && (!v.privacy || v.ownerUid.equals(viewerUid));
    }

    public synchronized void praise(String uid, String videoId, boolean on) {
        LinkedHashSet<String> set = praises.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if (on) {
            set.add(videoId);
        } else {
            set.remove(videoId);
        }
    }

    public synchronized boolean isPraised(String uid, String videoId) {
        return uid != null && praises.containsKey(uid) && praises.get(uid).contains(videoId);
    }

    public synchronized int praiseCount(String videoId) {
        int n = 0;
        for (Set<String> s : praises.values()) {
            n += s.contains(videoId) ? 1 : 0;
        }
        return n;
    }

    /** Videos uid praised, latest praise first. */
    public synchronized List<String> praisedVideoIds(String uid) {
        List<String> ids = new ArrayList<>(praises.getOrDefault(uid, new LinkedHashSet<>()));
        Collections.reverse(ids);
        return ids;
    }

    public synchronized void dislike(String client, String videoId) {
        dislikes.computeIfAbsent(client, k -> new HashSet<>()).add(videoId);
    }

    public synchronized boolean isDisliked(String client, String videoId) {
        return dislikes.containsKey(client) && dislikes.get(client).contains(videoId);
    }

    // ---------------------------------------------------------------- follows

    public synchronized void follow(String uid, String targetUid, boolean on) {
        LinkedHashSet<String> set = follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if (on) {
            set.add(targetUid);
        } else {
            set.remove(targetUid);
        }
    }

    public synchronized boolean isFollowing(String uid, String targetUid) {
        return uid != null && follows.containsKey(uid) && follows.get(uid).contains(targetUid);
    }

    /** Users uid follows, latest first. */
    public synchronized List<String> following(String uid) {
        List<String> out = new ArrayList<>(follows.getOrDefault(uid, new LinkedHashSet<>()));
        Collections.reverse(out);
        return out;
    }

    public synchronized List<String> followers(String uid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- comments

    public synchronized Comment addComment(String videoId, String uid, String content, String parentId, String toUid) {
        Comment c = new Comment();
        c.id = nextId(30000);
        c.videoId = videoId;
        c.uid = uid;
        c.content = content;
        c.parentId = parentId == null ? "" : parentId;
        c.toUid = toUid == null ? "" : toUid;
        c.time = System.currentTimeMillis();
        comments.put(c.id, c);
        return c;
    }

    public synchronized Comment comment(String id) {
        return id == null ? null : comments.get(id);
    }

    /** Removes the comment and the replies under it. */
    public synchronized void removeComment(String id) {
        comments.remove(id);
        comments.values().removeIf(c -> id.equals(c.parentId));
    }

    /** Comments of a video, oldest first. */
    public synchronized List<Comment> comments(String videoId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.videoId.equals(videoId)) {
                out.add(c);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- music, topics, tags

    public synchronized Music addMusic(String ownerUid, String title, String author, String fileKey, String coverKey,
                                       String cateId, int duration) {
        Music m = new Music();
        m.id = nextId(40000);
        m.ownerUid = ownerUid;
        m.title = title;
        m.author = author == null ? "" : author;
        m.fileKey = fileKey;
        m.coverKey = coverKey == null ? "" : coverKey;
        m.cateId = cateId == null ? "" : cateId;
        m.duration = duration;
        m.createTime = System.currentTimeMillis();
        StoredObject o = objects.get(IMG_BUCKET + "/" + fileKey);
        m.size = o == null ? 0 : o.data.length;
        musics.put(m.id, m);
        return m;
    }

    public synchronized Music music(String id) {
        return id == null ? null : musics.get(id);
    }

    /** Music not deleted that matches, newest first. */
    public synchronized List<Music> musics(Predicate<Music> filter) {
        List<Music> out = new ArrayList<>();
        for (Music m : musics.values()) {
            if (!m.deleted && filter.test(m)) {
                out.add(m);
            }
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    public synchronized void favouriteMusic(String uid, String musicId, boolean on) {
        LinkedHashSet<String> set = musicFavourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if (on) {
            set.add(musicId);
        } else {
            set.remove(musicId);
        }
    }

    public synchronized List<String> favouriteMusicIds(String uid) {
        return new ArrayList<>(musicFavourites.getOrDefault(uid, new LinkedHashSet<>()));
    }

    /** The topic with this name; created when missing and create is true. */
    public synchronized Topic topicByName(String name, boolean create) {
        for (Topic t : topics.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        Topic t = new Topic();
        t.id = nextId(50000);
        t.name = name;
        t.createTime = System.currentTimeMillis();
        topics.put(t.id, t);
        return t;
    }

    public synchronized Topic topic(String id) {
        return id == null ? null : topics.get(id);
    }

    public synchronized List<Topic> topics() {
        return new ArrayList<>(topics.values());
    }

    public synchronized void addVideoTag(String id, String name) {
        videoTags.put(id, name);
    }

    public synchronized void addMusicTag(String id, String name, String icon) {
        musicTags.put(id, new String[]{name, icon});
    }

    // ---------------------------------------------------------------- notices and chat

    public synchronized void notify(String toUid, String fromUid, String group, String targetId, String text) {
        if (toUid == null || toUid.equals(fromUid)) {
            return;
        }
        Notice n = new Notice();
        n.id = nextId(70000);
        n.toUid = toUid;
        n.fromUid = fromUid;
        n.group = group;
        n.targetId = targetId;
        n.text = text;
        n.time = System.currentTimeMillis();
        notices.add(n);
    }

    public synchronized int unreadCount(String uid, String group) {
        int n = 0;
        for (Notice x : notices) {
            n += x.toUid.equals(uid) && !x.read && (group == null || group.equals(x.group)) ? 1 : 0;
        }
        return n;
    }

    /** Marks uid's notices of a group (all groups for null) read. */
    public synchronized void markNoticesRead(String uid, String group) {
        for (Notice x : notices) {
            if (x.toUid.equals(uid) && (group == null || group.equals(x.group))) {
                x.read = true;
            }
        }
    }

    public synchronized List<Notice> notices(String uid) {
        List<Notice> out = new ArrayList<>();
        for (Notice x : notices) {
            if (x.toUid.equals(uid)) {
                out.add(x);
            }
        }
        return out;
    }

    public synchronized ChatMessage addChat(String fromUid, String toUid, String content, String img) {
        ChatMessage m = new ChatMessage();
        m.id = nextId(60000);
        m.fromUid = fromUid;
        m.toUid = toUid;
        m.content = content == null ? "" : content;
        m.img = img == null ? "" : img;
        m.timestamp = System.currentTimeMillis();
        chats.add(m);
        return m;
    }

    /** Messages between two users, oldest first. */
    public synchronized List<ChatMessage> chats(String a, String b) {
        List<ChatMessage> out = new ArrayList<>();
        for (ChatMessage m : chats) {
            if ((m.fromUid.equals(a) && m.toUid.equals(b)) || (m.fromUid.equals(b) && m.toUid.equals(a))) {
                out.add(m);
            }
        }
        return out;
    }

    /** Users uid has chatted with, most recent conversation first. */
    public synchronized List<String> chatPartners(String uid) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            ChatMessage m = chats.get(i);
            if (m.fromUid.equals(uid)) {
                out.add(m.toUid);
            } else if (m.toUid.equals(uid)) {
                out.add(m.fromUid);
            }
        }
        return new ArrayList<>(out);
    }

    public synchronized void ban(String uid, String targetUid, boolean on) {
        Set<String> set = bans.computeIfAbsent(uid, k -> new HashSet<>());
        if (on) {
            set.add(targetUid);
        } else {
            set.remove(targetUid);
        }
    }

    /** Whether uid refuses messages from targetUid. */
    public synchronized boolean isBanned(String uid, String targetUid) {
        return bans.containsKey(uid) && bans.get(uid).contains(targetUid);
    }

    public synchronized void registerPushToken(String did, String uid, String token) {
        pushTokens.put(did, token);
        pushTokenUids.put(did, uid == null ? "" : uid);
    }

    public synchronized String pushToken(String did) {
        return pushTokens.get(did);
    }

    // ---------------------------------------------------------------- files (OSS buckets and web hosts)

    public synchronized void putObject(String bucket, String key, byte[] data, String contentType) {
        objects.put(bucket + "/" + key, new StoredObject(data, contentType));
    }

    public synchronized StoredObject object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public synchronized boolean deleteObject(String bucket, String key) {
        return objects.remove(bucket + "/" + key) != null;
    }

    /** Public URL of a stored key; values that already are URLs are returned as they are. */
    public static String fileUrl(String bucket, String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        return key.startsWith("http://") || key.startsWith("https://") ? key
                : "http://" + bucket + "." + OSS_DOMAIN + "/" + key;
    }

    /** Signs content like an STS-backed sign service does, and remembers the signature as issued. */
    public synchronized String issueOssSign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_SECRET, "HmacSHA1"));
            String sign = "OSS " + OSS_ACCESS_KEY + ":"
                    + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
            issuedOssSigns.add(sign);
            return sign;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This accepts any signature this store has issued, whatever request it arrives with, after
     * trimming surrounding spaces. Alibaba Cloud OSS itself recomputes the HMAC-SHA1 over the
     * incoming request's method, headers and resource, and compares the result.
     */
    public synchronized boolean isIssuedOssSign(String authorization) {
        return authorization != null && issuedOssSigns.contains(authorization.trim());
    }

    // ---------------------------------------------------------------- content safety, versions, config

    /** The first listed word the text contains, or null. */
    public synchronized String findDirtyWord(String text) {
        if (text == null) {
            return null;
        }
        String lower = text.toLowerCase();
        for (String w : dirtyWords) {
            if (lower.contains(w.toLowerCase())) {
                return w;
            }
        }
        return null;
    }

    public synchronized void addDirtyWord(String word) {
        dirtyWords.add(word);
    }

    /** Publishes a release; latestversion/info offers it to apps whose versionCode is lower. */
    public synchronized void setRelease(long versionCode, String versionName, String apkUrl, boolean force) {
        Release r = new Release();
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.apkUrl = apkUrl;
        r.force = force;
        r.title = "发现新版本 " + versionName;
        r.description = "新版本 " + versionName + " 已发布";
        release = r;
    }

    public synchronized void clearRelease() {
        release = null;
    }

    /** Sets a config-centre item; its version goes up so clients see the change. */
    public synchronized void setConfigItem(String itemName, JsonObject data) {
        configItems.put(itemName, data);
        configVersions.put(itemName, configVersions.getOrDefault(itemName, 0) + 1);
    }

    public synchronized void addHybridModule(JsonObject module) {
        hybridModules.add(module);
    }

    public synchronized int accountUserRequests() {
        return accountUserRequests;
    }

    /** Turns a GK experiment gate on or off (all are off unless set). */
    public synchronized void setGate(String id, boolean on) {
        gkGates.put(id, on);
    }

    public synchronized boolean gate(String id) {
        return gkGates.getOrDefault(id, false);
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
