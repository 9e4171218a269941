// Stand-in for the app's API server: seed data (users, videos, music, tags, config) and the tiny media
// files it serves, generated in code and stored through the same Store methods the handlers use.
package apiserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Seed {

    private Seed() {
    }

    static void fill(Store s) {
        String[][] videoTags = {{"1", "搞笑"}, {"2", "舞蹈"}, {"3", "美食"}, {"4", "旅行"}, {"5", "萌宠"}};
        for (String[] t : videoTags) {
            s.addVideoTag(t[0], t[1]);
        }
        String[][] musicTags = {{"1", "流行"}, {"2", "电音"}, {"3", "古风"}, {"4", "原创"}};
        for (String[] t : musicTags) {
            s.putObject(Store.IMG_BUCKET, "seed/music_tag_" + t[0] + ".png", png(64, 64, 0x3366CC + 0x1100 * Integer.parseInt(t[0])), "image/png");
            s.addMusicTag(t[0], t[1], Store.fileUrl(Store.IMG_BUCKET, "seed/music_tag_" + t[0] + ".png"));
        }

        Store.User lu = user(s, "13800000001", "小鹿", "2", "1998-04-12", "爱跳舞，也爱拍日常", 0xF4A7B9);
        Store.User jie = user(s, "13800000002", "阿杰", "1", "1995-10-03", "美食探店中", 0x7FB77E);
        Store.User momo = user(s, "13800000003", "Momo", "2", "2000-01-20", "一路走一路拍", 0x6FA8DC);
        lu.labels.add("舞蹈达人");
        jie.labels.add("吃货");
        momo.labels.add("旅行");

        Store.Music m1 = music(s, lu.uid, "夏日微风", "小鹿", "1", 1);
        Store.Music m2 = music(s, jie.uid, "Night Drive", "阿杰", "2", 2);
        Store.Music m3 = music(s, momo.uid, "山间小调", "Momo", "3", 3);
        m1.original = true;

        Store.Video v1 = video(s, lu.uid, "#舞蹈挑战 今天的练习", m1.id, "2", 1, 0xE06666);
        Store.Video v2 = video(s, jie.uid, "这家面馆排队一小时 #周末去哪儿", m2.id, "3", 2, 0xF6B26B);
        Store.Video v3 = video(s, momo.uid, "海边日落 #周末去哪儿", m3.id, "4", 3, 0xFFD966);
        Store.Video v4 = video(s, lu.uid, "猫咪学跳舞", m1.id, "5", 4, 0x93C47D);
        Store.Video v5 = video(s, jie.uid, "办公室的日常", "0", "1", 5, 0x76A5AF);
        Store.Video v6 = video(s, momo.uid, "古镇夜景 @小鹿", m3.id, "4", 6, 0x8E7CC3);
        topics(s, v1, v2, v3);
        v6.extra.add(at(lu, 5, 8));

        s.follow(jie.uid, lu.uid, true);
        s.follow(momo.uid, lu.uid, true);
        s.follow(lu.uid, momo.uid, true);
        s.praise(jie.uid, v1.id, true);
        s.praise(momo.uid, v1.id, true);
        s.praise(lu.uid, v3.id, true);
        s.praise(momo.uid, v2.id, true);
        s.addComment(v1.id, jie.uid, "跳得太好看了", "", "");
        s.addComment(v1.id, lu.uid, "谢谢～", "", jie.uid);
        s.addComment(v3.id, lu.uid, "好想去", "", "");
        s.favouriteMusic(jie.uid, m1.id, true);
        v2.plays = 12;
        v4.shares = 1;
        v5.plays = 3;

        for (String w : new String[]{"赌博", "色情", "代开发票", "枪支", "毒品"}) {
            s.addDirtyWord(w);
        }

        JsonObject cloud = new JsonObject();
        cloud.addProperty("isShowCloudTrans", "1");
        cloud.addProperty("isUseHardwareTransCode", "1");
        cloud.addProperty("maxLocalVideoDealDuration", "300");
        cloud.addProperty("minVideoBitrate", "2000");
        s.setConfigItem("cloud_trans", cloud);
        JsonObject play = new JsonObject();
        play.addProperty("mMaxPlayerCount", "3");
        s.setConfigItem("video_play_param", play);
        JsonObject search = new JsonObject();
        search.addProperty("searchHint", "搜索用户、视频、音乐");
        s.setConfigItem("search_param", search);
        JsonObject channel = new JsonObject();
        channel.addProperty("useMessageChannel", "0");
        channel.addProperty("useLoopOnly", "0");
        channel.addProperty("ignoreTopicFirstMessage", 0);
        channel.addProperty("shouldCleanSession", "1");
        s.setConfigItem("MESSAGECHANNEL_COMMO", channel);
    }

    private static Store.User user(Store s, String mobile, String nick, String gender, String birthday, String desc, int rgb) {
        Store.User u = s.addUser(mobile, nick);
        u.gender = gender;
        u.birthday = birthday;
        u.description = desc;
        String key = "seed/avatar_" + u.uid + ".png";
        s.putObject(Store.IMG_BUCKET, key, png(96, 96, rgb), "image/png");
        u.avatar = key;
        return u;
    }

    private static Store.Music music(Store s, String owner, String title, String author, String cate, int n) {
        String file = "seed/music_" + n + ".mp3";
        String cover = "seed/music_cover_" + n + ".png";
        s.putObject(Store.IMG_BUCKET, file, mp3(40), "audio/mpeg");
        s.putObject(Store.IMG_BUCKET, cover, png(120, 120, 0x444444 * n), "image/png");
        return s.addMusic(owner, title, author, file, cover, cate, 1);
    }

    private static Store.Video video(Store s, String owner, String title, String musicId, String tagId, int n, int rgb) {
        String file = "seed/video_" + n + ".mp4";
        String cover = "seed/cover_" + n + ".png";
        s.putObject(Store.VIDEO_BUCKET, file, mp4(2048), "video/mp4");
        s.putObject(Store.IMG_BUCKET, cover, png(72, 128, rgb), "image/png");
        return s.addVideo(owner, title, file, cover, musicId, tagId, false);
    }

    /** Records every "#name" of the titles as a topic entry with its offsets. */
    private static void topics(Store s, Store.Video... videos) {
        for (Store.Video v : videos) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("#[^\\s#@]+").matcher(v.title);
            while (m.find()) {
                Store.Topic t = s.topicByName(m.group().substring(1), true);
                java.util.Map<String, String> e = new java.util.LinkedHashMap<>();
                e.put("type", "1");
                e.put("topicId", t.id);
                e.put("topicName", t.name);
                e.put("start", String.valueOf(m.start()));
                e.put("end", String.valueOf(m.end()));
                v.extra.add(e);
            }
        }
    }

    private static java.util.Map<String, String> at(Store.User u, int start, int end) {
        java.util.Map<String, String> e = new java.util.LinkedHashMap<>();
        e.put("type", "0");
        e.put("atUserId", u.uid);
        e.put("atUserNick", u.nickname);
        e.put("start", String.valueOf(start));
        e.put("end", String.valueOf(end));
        return e;
    }

    /** A valid PNG of one colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16 & 0xFF);
                        z.write(rgb >> 8 & 0xFF);
                        z.write(rgb & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** An ISO media file: ftyp box plus an mdat box of the given payload size. */
    static byte[] mp4(int payload) {
        // The file has an ftyp box and a zero-filled mdat box but no moov box. Unlike a real
        // recorded video, it therefore carries no tracks or duration for a player to read.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(0x200);
            d.writeBytes("isomavc1");
            d.writeInt(8 + payload);
            d.writeBytes("mdat");
            d.write(new byte[payload]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    static byte[] mp3(int frames) {
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0x64;
        }
        return out;
    }
}
