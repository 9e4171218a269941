// Stand-in for the app's API server: one handler per v1/ path, each computing its reply from the
// request parameters and the Store. Replies use the app's envelope {"status","msg","resTime","data"}.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Api {

    static final int OK = 0;
    static final int BAD_PARAM = 10001;
    static final int SMS_WRONG = 10011;
    static final int SESSION_INVALID = 10029;
    static final int CHAT_REFUSED = 10030;
    static final int DIRTY_WORD = 10040;
    static final int FORBIDDEN = 10403;
    static final int NOT_FOUND = 10404;

    private static final int VIDEO_PAGE = 6;
    private static final int USER_PAGE = 20;
    private static final String COMMENT_CHANNEL = "cmnt_";

    /** Paths that answer 10029 unless authToken (and authUid, when sent) match a live session. */
    private static final Set<String> NEED_LOGIN = new HashSet<>(Arrays.asList(
            "feed/follow", "video/praise", "video/modify", "video/destroy", "video/publish", "comment/post",
            "comment/delete", "user/following/act", "user/following/list", "user/update", "user/search",
            "logout/index", "chat/recent", "chat/post", "chat/banStatus", "chat/ban", "music/publish",
            "music/destroy", "topic/search"));

    /**
     * A success's msg, which the app shows as is: comment/delete's in a toast. Empty elsewhere, where
     * the app (publish, music upload) shows its own success text for an empty one.
     */
    private static final Map<String, String> SUCCESS_MSG = Collections.singletonMap("comment/delete", "删除成功");

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: merged query and body parameters plus the session user (null when anonymous). */
    static final class Req {
        final Map<String, String> p;
        final String uid, token;

        Req(Map<String, String> p, String uid) {
            this.p = p;
            this.uid = uid;
            this.token = p.get("authToken");
        }

        String get(String k) {
            String v = p.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        String need(String k) {
            String v = get(k);
            if (v.isEmpty()) {
                throw new ApiError(BAD_PARAM, "缺少参数 " + k);
            }
            return v;
        }

        /** Who sees the feed: the user, or the device when anonymous. */
        String client() {
            return uid != null ? "u:" + uid : "d:" + (get("did").isEmpty() ? "anonymous" : get("did"));
        }
    }

    private interface Handler {
        JsonObject handle(Req r);
    }

    private final Store s;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(Store s) {
        this.s = s;
        routes.put("feed/recommend", this::feedRecommend);
        routes.put("feed/follow", r -> page(s.videos(v -> s.isFollowing(r.uid, v.ownerUid) && !v.privacy), r, VIDEO_PAGE,
                v -> videoItem(v, r.uid), "videos"));
        routes.put("video/play", this::videoPlay);
        routes.put("video/playreport", r -> count(r, true));
        routes.put("video/sharereport", r -> count(r, false));
        routes.put("video/praise", this::videoPraise);
        routes.put("video/dislike", r -> {
            s.dislike(r.client(), visibleVideo(r).id);
            return obj("dislikeStatus", "1");
        });
        routes.put("video/modify", r -> {
            ownVideo(r).privacy = "1".equals(r.get("privacy"));
            return new JsonObject();
        });
        routes.put("video/destroy", r -> {
            ownVideo(r).deleted = true;
            return new JsonObject();
        });
        routes.put("video/publish", this::videoPublish);
        routes.put("video/postlist", r -> {
            String tuid = r.get("tuid").isEmpty() ? String.valueOf(r.uid) : r.get("tuid");
            return page(s.videos(v -> v.ownerUid.equals(tuid) && s.visible(v, r.uid)), r, VIDEO_PAGE, v -> videoItem(v, r.uid), "videos");
        });
        routes.put("user/praise/list", this::praiseList);
        routes.put("video/listbytagid", r -> {
            List<Store.Video> list = s.videos(v -> v.tagId.equals(r.need("tagId")) && !v.privacy);
            JsonObject out = page(list, r, VIDEO_PAGE, v -> videoItem(v, r.uid), "videos");
            out.addProperty("useUserCount", String.valueOf(owners(list)));
            return out;
        });
        routes.put("video/listbymusicid", r -> page(s.videos(v -> v.musicId.equals(r.need("musicId")) && !v.privacy), r,
                VIDEO_PAGE, v -> videoItem(v, r.uid), "videos"));
        routes.put("video/listbytopicid", this::topicVideos);
        routes.put("video/search", r -> page(s.videos(v -> !v.privacy && matchesVideo(v, r.get("keyword"), false)), r,
                VIDEO_PAGE, v -> videoItem(v, r.uid), "videos"));
        routes.put("search/general", this::searchGeneral);
        routes.put("video/tags", r -> {
            JsonArray list = new JsonArray();
            s.videoTags.forEach((id, name) -> list.add(obj("tagId", id, "tagName", name)));
            return obj("list", list);
        });
        routes.put("comment/post", this::commentPost);
        routes.put("comment/delete", this::commentDelete);
        routes.put("user/info", this::userInfo);
        routes.put("user/following/act", this::followAct);
        routes.put("user/recommend", this::hotUsers);
        routes.put("user/update", this::userUpdate);
        routes.put("user/following/list", r -> {
            String tuid = r.get("tuid").isEmpty() ? r.uid : r.get("tuid");
            return page(s.following(tuid), r, USER_PAGE, uid -> atItem(s.user(uid)), "list");
        });
        routes.put("user/search", r -> page(searchUsers(r.get("keyword")), r, USER_PAGE,
                u -> obj("userInfo", userInfoJson(u)), "users"));
        routes.put("sms/send", this::smsSend);
        routes.put("sms/verify", this::smsVerify);
        routes.put("logout/index", r -> {
            s.logout(r.token);
            return obj("authGuid", "", "authUid", "", "authToken", "", "expireIn", "0", "expireAt", "0",
                    "loginType", "0", "cookie", new JsonArray());
        });
        routes.put("notice/count", r -> {
            JsonArray list = new JsonArray();
            for (String g : Store.NOTICE_GROUPS) {
                list.add(obj("group", g, "count", String.valueOf(r.uid == null ? 0 : s.unreadCount(r.uid, g))));
            }
            return obj("list", list);
        });
        routes.put("notice/new", r -> obj("count", String.valueOf(r.uid == null ? 0 : s.unreadCount(r.uid, null))));
        routes.put("chat/recent", r -> page(s.chatPartners(r.uid), r, USER_PAGE, uid -> {
            Store.User u = s.user(uid);
            return obj("friend", obj("authUid", u.uid, "nickname", u.nickname, "description", u.description,
                    "avatar", Store.fileUrl(Store.IMG_BUCKET, u.avatar)));
        }, "list"));
        routes.put("chat/post", this::chatPost);
        routes.put("chat/banStatus", r -> obj("banStatus", s.isBanned(r.uid, existingUser(r.need("tuid")).uid) ? "1" : "0"));
        routes.put("chat/ban", r -> {
            String tuid = existingUser(r.need("tuid")).uid;
            s.ban(r.uid, tuid, "1".equals(r.need("type")));
            return obj("banStatus", s.isBanned(r.uid, tuid) ? "1" : "0");
        });
        routes.put("music/collection", this::musicCollection);
        routes.put("music/publish", this::musicPublish);
        routes.put("music/destroy", r -> {
            Store.Music m = s.music(r.need("musicId"));
            if (m == null || m.deleted) {
                throw new ApiError(NOT_FOUND, "音乐不存在");
            }
            if (!m.ownerUid.equals(r.uid)) {
                throw new ApiError(FORBIDDEN, "只能删除自己上传的音乐");
            }
            m.deleted = true;
            return new JsonObject();
        });
        routes.put("music/tags", r -> {
            JsonArray list = new JsonArray();
            s.musicTags.forEach((id, t) -> list.add(obj("id", id, "name", t[0], "icon", t[1])));
            return obj("list", list);
        });
        routes.put("topic/search", this::topicSearch);
        routes.put("oss/sign", r -> obj("sign", s.issueOssSign(r.need("content"))));
        routes.put("check/dirtyword", r -> {
            String word = s.findDirtyWord(r.get("text"));
            return obj("hitStatus", word == null ? "0" : "1", "tipMessage", word == null ? "" : "内容包含敏感词：" + word);
        });
        routes.put("latestversion/info", this::latestVersion);
        routes.put("token/register", this::pushToken);
        routes.put("token/update", this::pushToken);
        routes.put("hbconf/index", r -> {
            JsonArray list = new JsonArray();
            s.hybridModules.forEach(list::add);
            return obj("list", list);
        });
        routes.put("conf/index", this::configCenter);
    }

    /** The JSON reply for an app API path ("v1/..."), or null when no such path exists. */
    String reply(String path, Map<String, String> params) {
        String name = path.substring(3).replaceAll("/+$", "");
        Handler h = routes.get(name);
        if (h == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        synchronized (s) {
            String uid = s.uidForToken(params.get("authToken"));
            String authUid = params.get("authUid");
            if (uid != null && authUid != null && !authUid.isEmpty() && !"null".equals(authUid) && !authUid.equals(uid)) {
                uid = null;
            }
            try {
                if (uid == null && NEED_LOGIN.contains(name)) {
                    throw new ApiError(SESSION_INVALID, "登录状态已失效，请重新登录");
                }
                JsonObject data = h.handle(new Req(params, uid));
                out.addProperty("status", OK);
                out.addProperty("msg", SUCCESS_MSG.getOrDefault(name, ""));
                out.add("data", data);
            } catch (ApiError e) {
                out.addProperty("status", e.status);
                out.addProperty("msg", e.getMessage());
            }
        }
        out.addProperty("resTime", System.currentTimeMillis() / 1000);
        return out.toString();
    }

    // ---------------------------------------------------------------- videos

    private JsonObject feedRecommend(Req r) {
        List<Store.Video> all = s.videos(v -> !v.privacy && !s.isDisliked(r.client(), v.id));
        int from = "1".equals(r.get("pullType")) ? s.recommendPositions.getOrDefault(r.client(), 0) : 0;
        from = Math.min(from, all.size());
        int to = Math.min(all.size(), from + VIDEO_PAGE);
        s.recommendPositions.put(r.client(), to);
        JsonArray videos = new JsonArray();
        for (Store.Video v : all.subList(from, to)) {
            videos.add(videoItem(v, r.uid));
        }
        return obj("videos", videos, "nextCursor", to < all.size() ? String.valueOf(to) : "0");
    }

    private JsonObject videoPlay(Req r) {
        Store.Video v = s.video(r.need("videoId"));
        if (v == null) {
            throw new ApiError(NOT_FOUND, "视频不存在");
        }
        if (!v.deleted && !s.visible(v, r.uid)) {
            throw new ApiError(FORBIDDEN, "该视频已设为私密");
        }
        return videoItem(v, r.uid);
    }

    private JsonObject count(Req r, boolean play) {
        Store.Video v = visibleVideo(r);
        if (play) {
            v.plays++;
        } else {
            v.shares++;
        }
        return new JsonObject();
    }

    private JsonObject videoPraise(Req r) {
        Store.Video v = visibleVideo(r);
        boolean on = "1".equals(r.need("type"));
        if (on && !s.isPraised(r.uid, v.id)) {
            s.notify(v.ownerUid, r.uid, "2", v.id, "赞了你的作品");
        }
        s.praise(r.uid, v.id, on);
        return new JsonObject();
    }

    private JsonObject videoPublish(Req r) {
        String videoKey = r.need("videoId");
        if (s.object(Store.VIDEO_BUCKET, videoKey) == null) {
            throw new ApiError(NOT_FOUND, "视频文件未上传");
        }
        String title = r.get("videoTitle");
        checkClean(title);
        String musicId = r.get("musicId").isEmpty() ? "0" : r.get("musicId");
        if (!"0".equals(musicId) && (s.music(musicId) == null || s.music(musicId).deleted)) {
            throw new ApiError(NOT_FOUND, "音乐不存在");
        }
        String tagId = s.videoTags.containsKey(r.get("videoTagId")) ? r.get("videoTagId") : "";
        String imageKey = s.object(Store.IMG_BUCKET, r.get("imageId")) == null ? "" : r.get("imageId");
        Store.Video v = s.addVideo(r.uid, title, videoKey, imageKey, musicId, tagId, "1".equals(r.get("privacy")));
        v.cosName = r.get("cosName");
        v.watermark = "1".equals(r.get("watermark"));
        v.duration = intOf(r.get("videoDuration"), 0);
        v.width = intOf(r.get("videoWidth"), v.width);
        v.height = intOf(r.get("videoHeight"), v.height);
        v.imageWidth = intOf(r.get("imageWidth"), v.imageWidth);
        v.imageHeight = intOf(r.get("imageHeight"), v.imageHeight);
        for (JsonElement e : jsonArray(r.get("extraInfo"))) {
            JsonObject x = e.getAsJsonObject();
            Map<String, String> entry = new java.util.LinkedHashMap<>();
            entry.put("type", str(x, "type"));
            if ("1".equals(str(x, "type"))) {
                Store.Topic t = s.topic(str(x, "topicId"));
                if (t == null) {
                    if (str(x, "topicName").isEmpty()) {
                        continue;
                    }
                    t = s.topicByName(str(x, "topicName"), true);
                }
                entry.put("topicId", t.id);
                entry.put("topicName", t.name);
            } else {
                Store.User at = s.user(str(x, "atUserId"));
                if (at == null) {
                    continue;
                }
                entry.put("atUserId", at.uid);
                entry.put("atUserNick", at.nickname);
                s.notify(at.uid, r.uid, "7", v.id, "在作品中@了你");
            }
            entry.put("start", str(x, "start"));
            entry.put("end", str(x, "end"));
            v.extra.add(entry);
        }
        return videoItem(v, r.uid);
    }

    private JsonObject praiseList(Req r) {
        String tuid = r.get("tuid").isEmpty() ? String.valueOf(r.uid) : r.get("tuid");
        List<Store.Video> list = new ArrayList<>();
        for (String id : s.praisedVideoIds(tuid)) {
            Store.Video v = s.video(id);
            if (s.visible(v, r.uid)) {
                list.add(v);
            }
        }
        return page(list, r, VIDEO_PAGE, v -> videoItem(v, r.uid), "videos");
    }

    /** sortType "1" = newest first, anything else = most praised first. */
    private JsonObject topicVideos(Req r) {
        Store.Topic t = s.topic(r.need("topicId"));
        if (t == null) {
            throw new ApiError(NOT_FOUND, "话题不存在");
        }
        List<Store.Video> list = s.videos(v -> !v.privacy && hasTopic(v, t.id));
        if (!"1".equals(r.get("sortType"))) {
            list.sort((a, b) -> s.praiseCount(b.id) - s.praiseCount(a.id));
        }
        JsonObject out = page(list, r, VIDEO_PAGE, v -> videoItem(v, r.uid), "videos");
        List<Store.Video> byAge = s.videos(v -> !v.privacy && hasTopic(v, t.id));
        if (offset(r) == 0 && !byAge.isEmpty()) {
            out.add("startVideo", videoItem(byAge.get(byAge.size() - 1), r.uid));
        }
        return out;
    }

    private JsonObject searchGeneral(Req r) {
        String kw = r.get("keyword");
        JsonObject out = page(s.videos(v -> !v.privacy && matchesVideo(v, kw, true)), r, VIDEO_PAGE,
                v -> videoItem(v, r.uid), "videos");
        if (offset(r) == 0) {
            JsonArray users = new JsonArray();
            for (Store.User u : searchUsers(kw)) {
                users.add(userBrief(u));
            }
            JsonArray musics = new JsonArray();
            for (Store.Music m : s.musics(m -> !m.privacy && !kw.isEmpty()
                    && (contains(m.title, kw) || contains(m.author, kw)))) {
                musics.add(musicJson(m, r.uid));
            }
            out.add("userList", users);
            out.add("musics", musics);
        }
        return out;
    }

    // ---------------------------------------------------------------- comments

    private JsonObject commentPost(Req r) {
        String docId = r.get("docId");
        if (docId.isEmpty() && r.get("commentId").startsWith(COMMENT_CHANNEL)) {
            docId = r.get("commentId").substring(COMMENT_CHANNEL.length());
        }
        Store.Video v = s.video(docId);
        if (v == null || v.deleted) {
            throw new ApiError(NOT_FOUND, "视频不存在");
        }
        if (v.privacy) {
            throw new ApiError(FORBIDDEN, "私密视频不能评论");
        }
        String content = r.need("content");
        checkClean(content);
        Store.Comment parent = null;
        if (!r.get("toMid").isEmpty()) {
            parent = s.comment(r.get("toMid"));
            if (parent == null || !parent.videoId.equals(v.id)) {
                throw new ApiError(NOT_FOUND, "回复的评论不存在");
            }
        }
        Store.Comment c = s.addComment(v.id, r.uid, content, parent == null ? "" : parent.id, parent == null ? "" : parent.uid);
        s.notify(v.ownerUid, r.uid, "1", c.id, content);
        if (parent != null && !parent.uid.equals(v.ownerUid)) {
            s.notify(parent.uid, r.uid, "1", c.id, content);
        }
        for (JsonElement e : jsonArray(r.get("extraInfo"))) {
            Store.User at = s.user(str(e.getAsJsonObject(), "atUserId"));
            if (at != null) {
                s.notify(at.uid, r.uid, "7", c.id, content);
            }
        }
        return obj("mid", c.id, "fake", "0");
    }

    /** Deletes toMid (or commentId when toMid is empty); allowed to its author and the video's owner. */
    private JsonObject commentDelete(Req r) {
        String mid = r.get("toMid").isEmpty() ? r.get("commentId") : r.get("toMid");
        Store.Comment c = s.comment(mid);
        if (c == null) {
            throw new ApiError(NOT_FOUND, "评论不存在");
        }
        Store.Video v = s.video(c.videoId);
        if (!c.uid.equals(r.uid) && (v == null || !v.ownerUid.equals(r.uid))) {
            throw new ApiError(FORBIDDEN, "没有权限删除这条评论");
        }
        s.removeComment(c.id);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- users

    private JsonObject userInfo(Req r) {
        String tuid = r.get("tuid").isEmpty() ? r.uid : r.get("tuid");
        Store.User u = existingUser(tuid);
        int praised = 0;
        for (Store.Video v : s.videos(v -> v.ownerUid.equals(u.uid))) {
            praised += s.praiseCount(v.id);
        }
        JsonArray labels = new JsonArray();
        u.labels.forEach(l -> labels.add(obj("label", l)));
        return obj("userInfo", userInfoJson(u),
                "praisedCount", String.valueOf(praised),
                "followingCount", String.valueOf(s.following(u.uid).size()),
                "followerCount", String.valueOf(s.followers(u.uid).size()),
                "bindWeibo", "0",
                "videoCount", String.valueOf(s.videos(v -> v.ownerUid.equals(u.uid) && s.visible(v, r.uid)).size()),
                "isFoucus", s.isFollowing(r.uid, u.uid) ? "1" : "0",
                "musicCount", String.valueOf(s.musics(m -> m.ownerUid.equals(u.uid)).size()),
                "praiseCount", String.valueOf(s.praisedVideoIds(u.uid).size()),
                "labels", labels);
    }

    private JsonObject followAct(Req r) {
        Store.User t = existingUser(r.need("tuid"));
        if (t.uid.equals(r.uid)) {
            throw new ApiError(BAD_PARAM, "不能关注自己");
        }
        boolean on = "1".equals(r.need("type"));
        if (on && !s.isFollowing(r.uid, t.uid)) {
            s.notify(t.uid, r.uid, "3", r.uid, "关注了你");
        }
        s.follow(r.uid, t.uid, on);
        return obj("followStatus", s.isFollowing(r.uid, t.uid) ? "1" : "0");
    }

    /** Everyone but the viewer, most followed first. */
    private JsonObject hotUsers(Req r) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : s.users()) {
            if (!u.uid.equals(r.uid) && !u.nickname.isEmpty()) {
                list.add(u);
            }
        }
        list.sort((a, b) -> s.followers(b.uid).size() - s.followers(a.uid).size());
        return page(list, r, USER_PAGE, u -> {
            JsonArray labels = new JsonArray();
            u.labels.forEach(l -> labels.add(obj("label", l)));
            return obj("hasFollow", s.isFollowing(r.uid, u.uid), "followerCount", String.valueOf(s.followers(u.uid).size()),
                    "userInfo", userBrief(u), "labels", labels);
        }, "users");
    }

    private JsonObject userUpdate(Req r) {
        Store.User u = s.user(r.uid);
        String nickname = r.get("nickname");
        if (!nickname.isEmpty()) {
            checkClean(nickname);
            if (nickname.length() > 20) {
                throw new ApiError(BAD_PARAM, "昵称不能超过20个字");
            }
            for (Store.User other : s.users()) {
                if (!other.uid.equals(u.uid) && other.nickname.equals(nickname)) {
                    throw new ApiError(BAD_PARAM, "昵称已被占用");
                }
            }
            u.nickname = nickname;
        }
        if (!r.get("avatar").isEmpty()) {
            String avatar = r.get("avatar");
            if (!avatar.startsWith("http") && s.object(Store.IMG_BUCKET, avatar) == null) {
                throw new ApiError(NOT_FOUND, "头像未上传");
            }
            u.avatar = avatar;
        }
        if (!r.get("gender").isEmpty()) {
            u.gender = r.get("gender");
        }
        if (!r.get("birthday").isEmpty()) {
            u.birthday = r.get("birthday");
        }
        if (!r.get("description").isEmpty()) {
            checkClean(r.get("description"));
            u.description = r.get("description");
        }
        if (!u.nickname.isEmpty()) {
            u.newUser = false;
        }
        return userInfoJson(u);
    }

    private JsonObject smsSend(Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(BAD_PARAM, "手机号格式不正确");
        }
        return obj("smsToken", s.sendSms(mobile));
    }

    private JsonObject smsVerify(Req r) {
        String mobile = r.need("mobile");
        if (!s.checkSms(mobile, r.need("smscode"), r.get("state"))) {
            throw new ApiError(SMS_WRONG, "验证码错误或已过期");
        }
        Store.User u = s.userByMobile(mobile);
        boolean created = u == null;
        if (created) {
            u = s.addUser(mobile, "");
            u.newUser = true;
        }
        String token = s.login(u.uid);
        long expireIn = 30L * 24 * 3600;
        return obj("authGuid", "g" + u.uid, "authUid", u.uid, "authToken", token,
                "expireIn", String.valueOf(expireIn), "expireAt", String.valueOf(System.currentTimeMillis() / 1000 + expireIn),
                "userInfo", userInfoJson(u), "mergeData", "", "isNewUser", created || u.newUser ? "1" : "0",
                "state", r.get("state"), "cookie", new JsonArray());
    }

    private List<Store.User> searchUsers(String kw) {
        List<Store.User> out = new ArrayList<>();
        if (kw.isEmpty()) {
            return out;
        }
        for (Store.User u : s.users()) {
            if (contains(u.nickname, kw) || u.biuId.equals(kw)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- chat, music, topics, system

    private JsonObject chatPost(Req r) {
        Store.User to = existingUser(r.need("tuid"));
        if (to.uid.equals(r.uid)) {
            throw new ApiError(BAD_PARAM, "不能给自己发消息");
        }
        if (s.isBanned(to.uid, r.uid)) {
            throw new ApiError(CHAT_REFUSED, "对方已拒收你的消息");
        }
        String content = r.get("content"), img = r.get("img");
        if (content.isEmpty() && img.isEmpty()) {
            throw new ApiError(BAD_PARAM, "消息不能为空");
        }
        checkClean(content);
        if (!img.isEmpty() && !img.startsWith("http") && s.object(Store.IMG_BUCKET, img) == null) {
            throw new ApiError(NOT_FOUND, "图片未上传");
        }
        Store.ChatMessage m = s.addChat(r.uid, to.uid, content, img);
        s.notify(to.uid, r.uid, "4", m.id, content.isEmpty() ? "[图片]" : content);
        boolean replied = false;
        for (Store.ChatMessage x : s.chats(r.uid, to.uid)) {
            replied |= x.fromUid.equals(to.uid);
        }
        JsonObject data = obj("id", m.id, "content", m.content, "img", Store.fileUrl(Store.IMG_BUCKET, m.img),
                "timestamp", m.timestamp, "time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(m.timestamp)));
        return obj("data", data, "timestamp", r.get("timestamp").isEmpty() ? String.valueOf(m.timestamp) : r.get("timestamp"),
                "followStatus", s.isFollowing(to.uid, r.uid) ? "1" : "0", "hasReplied", replied ? "1" : "0");
    }

    /** The music home's first page: tags, public music, the user's favourites and uploads. */
    private JsonObject musicCollection(Req r) {
        JsonArray tags = new JsonArray();
        s.musicTags.forEach((id, t) -> tags.add(obj("id", id, "name", t[0], "icon", t[1])));
        JsonArray hot = new JsonArray(), fav = new JsonArray(), mine = new JsonArray();
        for (Store.Music m : s.musics(m -> !m.privacy)) {
            hot.add(musicJson(m, r.uid));
        }
        if (r.uid != null) {
            for (String id : s.favouriteMusicIds(r.uid)) {
                Store.Music m = s.music(id);
                if (m != null && !m.deleted) {
                    fav.add(musicJson(m, r.uid));
                }
            }
            for (Store.Music m : s.musics(m -> m.ownerUid.equals(r.uid))) {
                mine.add(musicJson(m, r.uid));
            }
        }
        return obj("tags", tags, "musics", hot, "collectMusics", fav, "myMusics", mine);
    }

    private JsonObject musicPublish(Req r) {
        String fileKey = r.need("musicId");
        if (s.object(Store.IMG_BUCKET, fileKey) == null) {
            throw new ApiError(NOT_FOUND, "音乐文件未上传");
        }
        String title = r.need("musicTitle");
        checkClean(title);
        checkClean(r.get("musicAuthor"));
        String cover = s.object(Store.IMG_BUCKET, r.get("coverId")) == null ? "" : r.get("coverId");
        Store.Music m = s.addMusic(r.uid, title, r.get("musicAuthor"), fileKey, cover, r.get("cateId"),
                intOf(r.get("musicDuration"), 0));
        m.album = r.get("musicAlbum");
        m.privacy = "1".equals(r.get("privacy"));
        m.original = "1".equals(r.get("isOriginal"));
        return musicJson(m, r.uid);
    }

    private JsonObject topicSearch(Req r) {
        String kw = r.get("keyword").replaceFirst("^#", "");
        List<Store.Topic> list = new ArrayList<>();
        for (Store.Topic t : s.topics()) {
            if (contains(t.name, kw)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> topicUsers(b) - topicUsers(a));
        JsonArray topics = new JsonArray();
        for (Store.Topic t : list.subList(0, Math.min(USER_PAGE, list.size()))) {
            topics.add(obj("topicId", t.id, "topicName", t.name, "useUserCount", String.valueOf(topicUsers(t))));
        }
        return obj("topics", topics);
    }

    private JsonObject latestVersion(Req r) {
        Store.Release rel = s.release;
        long current = intOf(r.get("versionCode"), 0);
        if (rel == null || rel.versionCode <= current) {
            return new JsonObject();
        }
        Store.StoredObject apk = null;
        String prefix = Store.fileUrl(Store.IMG_BUCKET, "");
        if (rel.apkUrl.startsWith(prefix)) {
            apk = s.object(Store.IMG_BUCKET, rel.apkUrl.substring(prefix.length()));
        }
        JsonObject message = obj("appForceUpdate", rel.force ? "1" : "0", "msg", rel.description, "buttonPos", "1",
                "version", rel.versionName, "md5", apk == null ? "" : apk.etag.toLowerCase(), "appShowUpdate", "1",
                "sTitle", rel.description, "downloadUrl", rel.apkUrl, "updateTime", String.valueOf(System.currentTimeMillis() / 1000),
                "buttonTxt", "立即更新", "newsId", rel.title, "bgImgInstall", "", "bgImgDownLoad", "", "title", rel.title);
        JsonObject display = obj("backgroundColor", "#FFFFFF", "opacity", "1", "displayTime", "0", "requireMessage", "1");
        JsonObject box = obj("msgBoxId", "upgrade_" + rel.versionCode, "maxShowTimes", "3", "maxClickTimes", "1",
                "actionId", "", "pageId", "", "actionName", "upgrade", "type", "upgrade", "msgBoxStyle", "1",
                "delayTime", "0", "repeatInterval", "86400",
                "msgBoxData", obj("display", display, "message", message, "modalCode", "upgrade", "preFetchUrl", ""));
        return obj("msgBox", box);
    }

    private JsonObject pushToken(Req r) {
        String did = r.get("did").isEmpty() ? r.client() : r.get("did");
        s.registerPushToken(did, r.uid, r.need("pushToken"));
        return new JsonObject();
    }

    /** All config-centre items in one module; the module version moves whenever an item changes. */
    private JsonObject configCenter(Req r) {
        JsonArray items = new JsonArray();
        int ver = 0;
        for (Map.Entry<String, JsonObject> e : s.configItems.entrySet()) {
            int v = s.configVersions.getOrDefault(e.getKey(), 1);
            ver += v;
            items.add(obj("itemName", e.getKey(), "ver", String.valueOf(v), "data", e.getValue()));
        }
        JsonArray list = new JsonArray();
        list.add(obj("mod", "biubiu", "ver", String.valueOf(ver), "items", items));
        return obj("list", list);
    }

    // ---------------------------------------------------------------- JSON shapes of the app's beans

    /** VideoItemBean. */
    JsonObject videoItem(Store.Video v, String viewer) {
        String playUrl = Store.fileUrl(Store.VIDEO_BUCKET, v.videoKey);
        String imageUrl = Store.fileUrl(Store.IMG_BUCKET, v.imageKey);
        JsonArray tags = new JsonArray();
        if (s.videoTags.containsKey(v.tagId)) {
            tags.add(obj("tagId", v.tagId, "tagName", s.videoTags.get(v.tagId)));
        }
        JsonObject video = obj("videoWidth", String.valueOf(v.width), "videoHeight", String.valueOf(v.height),
                "videoDuration", String.valueOf(v.duration), "imageUrl", imageUrl,
                "imageWidth", String.valueOf(v.imageWidth), "imageHeight", String.valueOf(v.imageHeight),
                "videoPlayUrl", playUrl, "videoId", v.id, "videoTitle", v.title, "videoSize", String.valueOf(v.size),
                "isPrivacy", v.privacy ? "1" : "0", "dynamicImageUrl", imageUrl, "cosName", v.cosName,
                "canPlay", v.deleted ? "0" : "1", "downloadUrl", playUrl + "?source=download", "videoTags", tags,
                "videoStatus", v.deleted ? "0" : "1",
                "playAddr", obj("h264", obj("normal", obj("playUrl", playUrl))));
        Store.User owner = s.user(v.ownerUid);
        String focus = s.isFollowing(viewer, v.ownerUid) ? "1" : "0";
        JsonObject author = obj("nick", owner == null ? "" : owner.nickname,
                "image", owner == null ? "" : Store.fileUrl(Store.IMG_BUCKET, owner.avatar),
                "uid", v.ownerUid, "isFocus", focus, "cosName", "");
        JsonObject interact = obj("isPraise", s.isPraised(viewer, v.id) ? "1" : "0",
                "praiseCount", String.valueOf(s.praiseCount(v.id)), "commentCount", String.valueOf(s.comments(v.id).size()),
                "shareCount", String.valueOf(v.shares), "commentId", COMMENT_CHANNEL + v.id, "isFocus", focus);
        Store.Music m = s.music(v.musicId);
        JsonObject music = m == null ? obj("musicId", "0", "musicName", "原声", "ownerId", v.ownerUid)
                : obj("musicId", m.id, "musicName", m.title, "ownerId", m.ownerUid);
        JsonObject share = obj("title", v.title.isEmpty() ? "来看看这个视频" : v.title,
                "desc", (owner == null ? "" : owner.nickname) + "的作品",
                "url", "http://wap-front.dev.example/marauder/share/index.html?videoId=" + v.id);
        JsonArray extra = new JsonArray();
        for (Map<String, String> e : v.extra) {
            JsonObject x = new JsonObject();
            e.forEach(x::addProperty);
            extra.add(x);
        }
        return obj("bid", v.id, "video", video, "author", author, "interact", interact, "music", music,
                "shareInfo", share, "extraInfo", extra);
    }

    /** UserInfo. */
    JsonObject userInfoJson(Store.User u) {
        String avatar = Store.fileUrl(Store.IMG_BUCKET, u.avatar);
        return obj("authUid", u.uid, "nickname", u.nickname, "description", u.description, "avatar", avatar,
                "avatarLarge", avatar, "gender", u.gender, "birthday", u.birthday,
                "createTime", String.valueOf(u.createTime / 1000), "biuId", u.biuId,
                "label", u.labels.isEmpty() ? "" : u.labels.get(0), "mobile", maskMobile(u.mobile),
                "starSign", starSign(u.birthday), "age", age(u.birthday), "isNewUser", u.newUser);
    }

    /** UserInfoBean. */
    private JsonObject userBrief(Store.User u) {
        return obj("authUid", u.uid, "nickname", u.nickname, "avatar", Store.fileUrl(Store.IMG_BUCKET, u.avatar), "biuId", u.biuId);
    }

    /** AtItemBean. */
    private JsonObject atItem(Store.User u) {
        return obj("uid", u.uid, "nick", u.nickname, "image", Store.fileUrl(Store.IMG_BUCKET, u.avatar),
                "description", u.description, "flag", "0", "start", "", "end", "");
    }

    /** MusicBean plus what the music pages show. */
    private JsonObject musicJson(Store.Music m, String viewer) {
        return obj("musicId", m.id, "musicName", m.title, "ownerId", m.ownerUid, "musicAuthor", m.author,
                "musicAlbum", m.album, "musicUrl", Store.fileUrl(Store.IMG_BUCKET, m.fileKey),
                "coverUrl", Store.fileUrl(Store.IMG_BUCKET, m.coverKey), "musicDuration", String.valueOf(m.duration),
                "musicSize", String.valueOf(m.size), "cateId", m.cateId, "isOriginal", m.original ? "1" : "0",
                "isPrivacy", m.privacy ? "1" : "0",
                "isCollect", viewer != null && s.favouriteMusicIds(viewer).contains(m.id) ? "1" : "0",
                "useCount", String.valueOf(s.videos(v -> v.musicId.equals(m.id) && !v.privacy).size()));
    }

    // ---------------------------------------------------------------- helpers

    /** Cursor paging: "-1", "" or "0" start at the top; nextCursor is the next offset, "0" at the end. */
    private static <T> JsonObject page(List<T> all, Req r, int size, Function<T, JsonElement> f, String field) {
        int from = Math.min(offset(r), all.size());
        int to = Math.min(all.size(), from + size);
        JsonArray items = new JsonArray();
        for (T t : all.subList(from, to)) {
            items.add(f.apply(t));
        }
        return obj(field, items, "nextCursor", to < all.size() ? String.valueOf(to) : "0");
    }

    private static int offset(Req r) {
        return Math.max(0, intOf(r.get("cursor"), 0));
    }

    private Store.Video visibleVideo(Req r) {
        Store.Video v = s.video(r.need("videoId"));
        if (!s.visible(v, r.uid)) {
            throw new ApiError(NOT_FOUND, "视频不存在");
        }
        return v;
    }

    private Store.Video ownVideo(Req r) {
        Store.Video v = visibleVideo(r);
        if (!v.ownerUid.equals(r.uid)) {
            throw new ApiError(FORBIDDEN, "只能操作自己的视频");
        }
        return v;
    }

    private Store.User existingUser(String uid) {
        Store.User u = s.user(uid);
        if (u == null) {
            throw new ApiError(NOT_FOUND, "用户不存在");
        }
        return u;
    }

    private void checkClean(String text) {
        String word = s.findDirtyWord(text);
        if (word != null) {
            throw new ApiError(DIRTY_WORD, "内容包含敏感词：" + word);
        }
    }

    private boolean matchesVideo(Store.Video v, String kw, boolean wide) {
        if (kw.isEmpty()) {
            return false;
        }
        if (contains(v.title, kw)) {
            return true;
        }
        for (Map<String, String> e : v.extra) {
            if (contains(e.get("topicName"), kw)) {
                return true;
            }
        }
        Store.User owner = s.user(v.ownerUid);
        Store.Music m = s.music(v.musicId);
        return wide && ((owner != null && contains(owner.nickname, kw)) || (m != null && contains(m.title, kw)));
    }

    private static boolean hasTopic(Store.Video v, String topicId) {
        for (Map<String, String> e : v.extra) {
            if (topicId.equals(e.get("topicId"))) {
                return true;
            }
        }
        return false;
    }

    private int topicUsers(Store.Topic t) {
        return owners(s.videos(v -> !v.privacy && hasTopic(v, t.id)));
    }

    private static int owners(List<Store.Video> videos) {
        Set<String> set = new LinkedHashSet<>();
        videos.forEach(v -> set.add(v.ownerUid));
        return set.size();
    }

    private static boolean contains(String text, String kw) {
        return text != null && !kw.isEmpty() && text.toLowerCase().contains(kw.toLowerCase());
    }

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            JsonArray out = new JsonArray();
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonObject()) {
                        out.add(x);
                    }
                }
            }
            return out;
        } catch (Exception ex) {
            return new JsonArray();
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String maskMobile(String m) {
        return m == null || m.length() < 11 ? "" : m.substring(0, 3) + "****" + m.substring(7);
    }

    private static Calendar birthday(String b) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(b));
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    private static String age(String b) {
        Calendar c = birthday(b);
        if (c == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return String.valueOf(Math.max(0, age));
    }

    private static String starSign(String b) {
        Calendar c = birthday(b);
        if (c == null) {
            return "";
        }
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int month = c.get(Calendar.MONTH);
        return signs[c.get(Calendar.DAY_OF_MONTH) < firstDay[month] ? month : month + 1];
    }

    /** obj("a", 1, "b", "x", "c", jsonElement) -> {"a":1,"b":"x","c":...}. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v));
            o.add((String) kv[i], e);
        }
        return o;
    }
}
