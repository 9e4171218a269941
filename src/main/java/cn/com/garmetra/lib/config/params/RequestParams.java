/*
 * Assembles the common parameters attached to network requests into one string map built by
 * buildParams. Every value lives in a static field shared through the single lazily created
 * instance. Most getters fill their field on first use from AppConfig or from device, network or
 * location helpers, then return the cached value; city, location and sign are instead recomputed
 * on every call. The RequestParamsEditor setters, plus setDid and setPushToken, overwrite these
 * fields, and each returns the editor so calls can be chained. Lookups that come back empty are
 * mostly returned as "" rather than null.
 */
package cn.com.garmetra.lib.config.params;

import android.text.TextUtils;

import com.sina.news.module.base.util.HttpSignUtils;
import com.sn.lib.location.amap.AMapLocationManager;
import com.sn.lib.utils.AppUtils;
import com.sn.lib.utils.DeviceUtils;
import com.sn.lib.utils.Md5Utils;
import com.sn.lib.utils.NetworkUtils;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.config.experiment.ExperimentGate;
import cn.com.garmetra.lib.config.device.DeviceId;
import cn.com.garmetra.lib.config.device.UserAgent;

/**
 * 公共参数获取工厂类
 *
 */
public class RequestParams implements RequestParamsEditor {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance. The
     * inner null check stops two threads that both passed the outer check from each creating one.
     */
    private static volatile RequestParams instance = null;

    private static String channel;
    private static String oldChannel;

    private static String authToken;

    /**
     * -1 means "not yet read". getNetType queries the network once and keeps that type until
     * setNetType changes it.
     */
    private static int netType = -1;

    private static String city;

    private static String userAgent;

    private static String did;

    private static String imei;

    private static String authUid;

    private static String authGuid;

    private static String location;

    private static String sign;

    private static String aId;

    private static String version;

    private static String versionCode;

    private static String osVersion;

    private static String platform;

    private static String seId;

    private static String actFrom;

    private static String pushToken;

    public static RequestParams getInstance() {
        if (instance == null) {
            synchronized (RequestParams.class) {
                if (instance == null) {
                    instance = new RequestParams();
                }
            }
        }
        return instance;
    }


    /**
     * The url is used only for the signature. The "sign" entry is left out entirely when
     * ExperimentGate reports the experiment as enabled.
     */
    public HashMap<String, String> buildParams(String url) {
        HashMap<String, String> params = new HashMap<>();

        params.put("chwm", getChannel());
        params.put("oldChwm", getOldChannel());
        params.put("authToken", getAuthToken());
        params.put("netType", String.valueOf(getNetType()));
        params.put("city", getCity());
        params.put("imei", getImei());
        params.put("authUid", getAuthUid());
        params.put("authGuid", getAuthGuid());
        params.put("did", getDeviceId());
        params.put("loc", getLocation());
        if (!ExperimentGate.isExperimentEnabled()) {
            params.put("sign", buildSign(url));
        }
        params.put("ua", getUserAgent());
        params.put("aId", getAId());
        params.put("version", getVersion());
        params.put("versionCode", getVersionCode());
        params.put("osVersion", getOsVersion());
        params.put("seId", getSeId());
        params.put("actFrom", getActFrom());
        params.put("platform",getPlatform());
        params.put("pushOsType",getPushOsType());
        // pushToken is put in as stored, so the map holds null for it until setPushToken is
        // called.
        params.put("pushToken",getPushToken());

        return params;
    }

    /**
     * An empty cached channel falls back to AppConfig.channel, so a value from setChannel takes
     * precedence over the app default. Setting "" brings the default back on the next call.
     */
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = AppConfig.channel;
        }

        if(TextUtils.isEmpty(channel)) {
            return "";
        }

        return channel;
    }

    public String getOldChannel() {
        if (TextUtils.isEmpty(oldChannel)) {
            oldChannel = AppConfig.oldChannel;
        }

        if(TextUtils.isEmpty(oldChannel)) {
            return "";
        }

        return oldChannel;
    }

    public String getAuthToken() {
        if (TextUtils.isEmpty(authToken)) {
            return "";
        }

        return authToken;
    }

    public int getNetType() {
        if (netType == -1) {
            netType = NetworkUtils.getNetworkType().getType();
        }

        return netType;
    }

    public String getCity() {
        // City is re-read from the location manager on every call, so a value given to setCity
        // lasts only until the next getCity.
        city = AMapLocationManager.getInstance().getCityCode();

        if(TextUtils.isEmpty(city)) {
            return "";
        }

        return city;
    }

    public String getUserAgent() {
        if(TextUtils.isEmpty(userAgent)) {
            userAgent = UserAgent.getUserAgent();
        }

        if(TextUtils.isEmpty(userAgent)) {
            return "";
        }

        return userAgent;
    }

    public String getDeviceId() {
        if(TextUtils.isEmpty(did)) {
            did = DeviceId.getDeviceId();
        }

        if (TextUtils.isEmpty(did)) {
            return "";
        }

        return did;
    }

    public String getImei() {
        // The text "null" is treated like an empty value and triggers a fresh read from
        // DeviceUtils.
        if (TextUtils.isEmpty(imei) || "null".equals(imei)) {
            imei = DeviceUtils.getImei();
        }

        if(TextUtils.isEmpty(imei)) {
            return "";
        }

        return imei;
    }

    public String getAuthUid() {
        if (TextUtils.isEmpty(authUid)) {
            authUid = "";
        }

        if(TextUtils.isEmpty(authUid)) {
            return "";
        }

        return authUid;
    }

    public String getAuthGuid() {
        if (TextUtils.isEmpty(authGuid)) {
            authGuid = "";
        }

        if(TextUtils.isEmpty(authGuid)) {
            return "";
        }

        return authGuid;
    }

    public String getLocation() {
        // Like getCity, each call overwrites the field, including any value set through
        // setLocation.
        location = AMapLocationManager.getInstance().getCoordinateString();

        if(TextUtils.isEmpty(location)) {
            return "";
        }

        return location;
    }

    public String buildSign(String url) {
        // A new signature is computed on every call, replacing any value given to setSign.
        sign = computeSign(url);

        if (TextUtils.isEmpty(sign)) {
            return "";
        }

        return sign;
    }

    public String getAId() {
        if (TextUtils.isEmpty(aId)) {
            aId = "";
        }

        if (TextUtils.isEmpty(aId)) {
            return "";
        }

        return aId;
    }

    public String getVersion() {
        if (TextUtils.isEmpty(version)) {
            // Inside this block the local AppInfo named version hides the field, which is why the
            // field is reached as this.version.
            AppUtils.AppInfo version = AppUtils.getAppInfo();
            if (null != version) {
                this.version = version.getVersionName();
            }
        }

        if (TextUtils.isEmpty(version)) {
            return "";
        }

        return version;
    }

    public String getVersionCode() {
        if (TextUtils.isEmpty(versionCode)) {
            AppUtils.AppInfo version = AppUtils.getAppInfo();
            if (null != version) {
                versionCode = String.valueOf(version.getVersionCode());
            }
        }

        if (TextUtils.isEmpty(versionCode)) {
            return "";
        }

        return versionCode;
    }

    public String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = DeviceUtils.getOsVersion();
        }

        // Unlike most getters here, this returns the helper's result as is, with no fallback to
        // "".
        return osVersion;
    }

    public String getPlatform() {
        if (TextUtils.isEmpty(platform)) {
            // 平台类别
            platform = "android" ;
        }

        return platform;
    }

    /**
     * The id is generated once and, because it is static, stays the same for the rest of the
     * process unless setSeId replaces it.
     */
    public String getSeId() {
        // seId为本次打开App的唯一标识
        if (TextUtils.isEmpty(seId)) {
            // seId 取值规则：UUID + 时间戳 + 随机数 md5加密 截取前10位字符
            String s = UUID.randomUUID().toString() + String.valueOf(System.currentTimeMillis()) + (new Random().nextInt(900) + 100);
            // nextInt(900) + 100 yields 100 to 999, so the random suffix always has three digits.
            String strMD5 = Md5Utils.md5(s);
            // If the hash is empty or shorter than 10 characters, seId stays unset and "" is
            // returned, so the next call tries again.
            if (!SNTextUtils.isEmpty(strMD5) && strMD5.length() >= 10) {
                setSeId(strMD5.substring(0, 10));
            }
        }

        if (TextUtils.isEmpty(seId)) {
            return "";
        }

        return seId;
    }

    public String getActFrom() {
        if (TextUtils.isEmpty(actFrom)) {
            actFrom = "";
        }

        return actFrom;
    }
    @Override
    public RequestParamsEditor setChannel(String newChannel) {
        channel = newChannel;
        return this;
    }

    @Override
    public RequestParamsEditor setAuthToken(String newAuthToken) {
        authToken = newAuthToken;
        return this;
    }

    @Override
    public RequestParamsEditor setNetType(int newNetType) {
        netType = newNetType;
        return this;
    }

    @Override
    public RequestParamsEditor setCity(String newCity) {
        city = newCity;
        return this;
    }

    @Override
    public RequestParamsEditor setImei(String newImei) {
        imei = newImei;
        return this;
    }

    @Override
    public RequestParamsEditor setAuthUid(String newAuthUid) {
        authUid = newAuthUid;
        return this;
    }

    @Override
    public RequestParamsEditor setAuthGuid(String newAuthGuid) {
        authGuid = newAuthGuid;
        return this;
    }

    /**
     * setDid and setPushToken are not declared in RequestParamsEditor, so they can only be called
     * through a RequestParams reference.
     */
    public RequestParamsEditor setDid(String newDid) {
        did = newDid;
        return this;
    }

    @Override
    public RequestParamsEditor setLocation(String newLocation) {
        location = newLocation;
        return this;
    }

    @Override
    public RequestParamsEditor setSign(String newSign) {
        sign = newSign;
        return this;
    }

    @Override
    public RequestParamsEditor setUserAgent(String newUserAgent) {
        userAgent = newUserAgent;
        return this;
    }

    @Override
    public RequestParamsEditor setAId(String newAId) {
        aId = newAId;
        return this;
    }

    @Override
    public RequestParamsEditor setVersion(String newVersion) {
        version = newVersion;
        return this;
    }

    @Override
    public RequestParamsEditor setSeId(String newSeId) {
        seId = newSeId;
        return this;
    }

    @Override
    public RequestParamsEditor setActFrom(String newActFrom) {
        actFrom = newActFrom;
        return this;
    }

    public String getPushToken() {
        return pushToken;
    }

    public RequestParamsEditor setPushToken(String newPushToken) {
        pushToken = newPushToken;
        return this;
    }

    /**
     * Always "1"; there is no setter for this value.
     */
    public String getPushOsType() {
        return "1";
    }

    /**
     * An empty url gives an empty signature, which buildSign passes on as "". Otherwise the url
     * and a number from 1 to 1000 go to HttpSignUtils. For example, Math.random() = 0.4567 gives
     * 457.7, which truncates to 457; a random value just below 1 gives just under 1001, which
     * truncates to 1000.
     */
    public String computeSign(String url) {
        if (StringUtils.isEmpty((CharSequence) url)) {
            return "";
        }

        double random = Math.random() * 1000 + 1; // 取整后为 [1, 1000] 的随机数
        int randomInt = (int) random;
        return HttpSignUtils.getSign(url, randomInt);
    }
}
