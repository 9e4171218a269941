/*
 * Routes app deep links to screens and actions. navigateTo parses a URL and accepts it only when
 * the scheme is biubiu, the host is garmetra.com.cn and the path is non-empty; it then hands off
 * to navigateToPage. navigateToPage URL-decodes parameter values in place and sends ".ac" paths to
 * the follow action or to the flux action dispatcher. Otherwise it picks a NavRouter page by the
 * ".pg" name the path contains. Both methods return true when a route was taken and false when the
 * link is rejected or matches nothing.
 */
package cn.com.garmetra.lib.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.com.garmetra.lib.base.bean.PublishUploadState;
import cn.com.garmetra.lib.base.flux.dispatch.FluxActionDispatcher;

import com.sn.lib.utils.GsonUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.url.UrlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NavigationUtil {

    public static boolean navigateTo(String targetUrl) {
        // Short form, with no activity and video category 0.
        return navigateTo(targetUrl, null, 0);
    }

    public static boolean navigateTo(String targetUrl, Activity activity, Integer videoCategory) {
        Log.i("NavigationUtil", "navigationTo= " + targetUrl);

        UrlParser parser = null;
        // A URL that UrlParser cannot parse results in false rather than an exception.
        try {
            parser = new UrlParser(targetUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parser == null) {
            return false;
        }

        String scheme = parser.getScheme();
        String host = parser.getHost();
        String path = parser.getPath();
        Map<String, String> params = parser.getParams();

        if (TextUtils.isEmpty(scheme) || !"biubiu://".startsWith(scheme) || !scheme.startsWith("biubiu")) {
            //非biubiu的scheme
            return false;
        }

        // The same two-sided check applies to the host. "garmetra.com.cn" and "garmetra.com.cn/"
        // pass, while "garmetra.com.cnx" fails.
        if (TextUtils.isEmpty(host) || !"garmetra.com.cn/".startsWith(host) || !host.startsWith("garmetra.com.cn")) {
            //非法的host标识
            return false;
        }

        if (TextUtils.isEmpty(path)) {
            //非法的path
            return false;
        }

        return navigateToPage(activity, scheme, host, path, params, videoCategory);

    }

    @SuppressLint("LongLogTag")
    public static boolean navigateToPage(Activity activity, String scheme, String host, String path,
                                          Map<String, String> schemeParams, int category) {

        // The map passed in is modified. Each value is replaced by its decoded form, and entries
        // with an empty key or value are left unchanged.
        if (schemeParams != null && !schemeParams.isEmpty()) {
            for (Map.Entry entry : schemeParams.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                try {
                    // Decoding three times removes up to three layers of percent-encoding, for
                    // example "%252520" becomes "%2520", then "%20", then " ". If a malformed
                    // escape throws, the value keeps the result of the last successful decode.
                    value = URLDecoder.decode(value, "UTF-8");
                    value = URLDecoder.decode(value, "UTF-8");
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Log.i("NavigationUtil", "key = " + key + ", value = " + value);
                schemeParams.put(key, value);
            }
        }

        // A null map is replaced by an empty one so the page branches can call get safely.
        if (schemeParams == null) {
            schemeParams = new HashMap<>();
        }


        if (TextUtils.isEmpty(path)) {
            LogUtils.log("NavigationUtil", "path is empty");
            return false;
        }
        if (path.contains(".ac")) {
            // Slashes are stripped to form the action name, so "/follow.ac" becomes "follow.ac".
            // sendFollowUser is handled directly. Other actions go to FluxActionDispatcher with
            // the parameters serialised as JSON. If the dispatcher returns false, control falls
            // through to the page checks below.
            String eventName = path.replaceAll("/", "");
            if (path.contains("sendFollowUser.ac")) {
                NavRouter.sendFollowUser(schemeParams);
                return true;
            } else
                // 处理actionFlux跳转
                if (FluxActionDispatcher.dispatch(eventName, GsonUtils.toJson(schemeParams))) {
                    return true;
                }
        }

        // Names are matched with contains and the first matching branch wins. A path containing
        // two page names therefore goes to the branch listed earlier.
        if (path.contains("videoSelect.pg")) {
            //本地视频列表页
            NavRouter.goUploadVideoWithTagMap(activity, schemeParams);
        } else if (path.contains("record.pg")) {
            //直接录制页
            if (PublishUploadState.checkIsUploading()) {
                return false;
            }
            // When topicName is present, a trailing space is appended to it; a missing topicName
            // stays null.
            NavRouter.goRecordPage(
                    activity,
                    schemeParams.get("musicId"),
                    schemeParams.get("filePath"),
                    schemeParams.get("musicCoverUrl"),
                    schemeParams.get("musicName"),
                    schemeParams.get("tagId"),
                    schemeParams.get("topicId"),
                    schemeParams.get("topicName") == null ? null : schemeParams.get("topicName") + " ",
                    schemeParams.get("isRecordSameStyle"));

        } else if (path.contains("slide.pg")) {
            //幻灯片页
            if (PublishUploadState.checkIsUploading()) {
                return false;
            }
            NavRouter.goSlidePage(
                    activity,
                    schemeParams.get("musicId"),
                    schemeParams.get("filePath"),
                    schemeParams.get("musicCoverUrl"),
                    schemeParams.get("musicName"),
                    schemeParams.get("tagId"),
                    schemeParams.get("topicId"),
                    schemeParams.get("topicName") == null ? null : schemeParams.get("topicName") + " "
            );

        } else if (path.contains("setting.pg")) {
            //设置页
            NavRouter.goSetting();

        } else if (path.contains("profileEdit.pg")) {
            //编辑资料页
            NavRouter.goProfileEdit(schemeParams);

        } else if (path.contains("contentEdit.pg")) {
            //发布效果预览页
            NavRouter.goRecordContentEdit(schemeParams);

        } else if (path.contains("play.pg")) {
            //视频详情页面
            NavRouter.goVideoPlay(category, schemeParams);

        } else if (path.contains("draftBox.pg")) {
            //草稿箱
            NavRouter.goDraftBox();

        } else if (path.contains("musicUpload.pg")) {
            //音乐上传页
            NavRouter.goMusicUpload(activity != null && activity.getComponentName().getClassName()
                    .equals("cn.com.garmetra.module.search.ui.activity.SearchActivity") ? "musicHome" : "profileIndex");

        } else if (path.contains("profileIndex.pg")) {
            //用户主页
            NavRouter.goProfileIndex(schemeParams.get("authUid"), schemeParams.get("userType"),
                    schemeParams.get("title"));
        } else if (path.contains("profileAllLabel.pg")) {
            //全部标签页
            NavRouter.goProfileAllLabel(schemeParams);
        } else if (path.contains("profileEditLabel.pg")) {
            //编辑标签页
            NavRouter.goProfileEditLabel(schemeParams);
        } else if (path.contains("profileInteract.pg")) {
            NavRouter.goProfileInteract(
                    schemeParams.get("interactType"),
                    schemeParams.get("authUid"),
                    schemeParams.get("videoId"),
                    schemeParams.get("title"),
                    schemeParams.get("praiseCount"),
                    schemeParams.get("labelId")
            );
        } else if (path.contains("atMe.pg")) {
            //at我的列表
            NavRouter.goProfileAt(schemeParams);
        } else if (path.contains("musicList.pg")) {
            //歌单
            NavRouter.goMusicList(schemeParams);
        }else if (path.contains("musicDetails.pg")) {
            //音乐详情页
            NavRouter.goMusicDetail(schemeParams.get("musicId"),
                    schemeParams.get("fromPage"),schemeParams.get("type"), schemeParams.get("authUid"));
        }
        else if (path.contains("commentDetail.pg")) {
            //评论详情列表
            NavRouter.goCommentDetail(schemeParams);
        } else if (path.contains("topic.pg")) {
            //话题页
            NavRouter.goAssignTopic(schemeParams.get("fromPage"), schemeParams.get("topicName"), schemeParams.get("topicId"));
        } else if (path.contains("chat.pg")) {
            //聊天页
            NavRouter.goChat(schemeParams);
        } else if (path.contains("imageBrowser.pg")) {
            NavRouter.goImageBrowser(schemeParams);
        } else if (path.contains("chatImageBrowser.pg")) {
            //图片处理
            NavRouter.goChatImageBrowser(schemeParams);
        } else if (path.contains("search.pg")) {
            //搜索页
            NavRouter.goSearch(schemeParams.get("type"), schemeParams.get("fromPage"), schemeParams.get("fromPageType"));
        } else if (path.contains("home.pg")) {
            NavRouter.goHome(activity);
        } else {
            // An unrecognised page name returns false. Every matched page branch ends at the final
            // return true.
            return false;
        }
        return true;
    }
}
