/*
 * Holds app-wide settings in static fields that init fills once from the package manager, the
 * stored EnvSetting values and the display metrics. Until init runs, environment keeps its default
 * "test", buildType keeps "release", and the version and screen fields stay null or zero. The
 * environment and the build type are each read from EnvSetting, and an empty stored value is
 * replaced by a default chosen by AppUtils.isDebug. isDev, isTest, isAlpha and isOnline compare
 * the one environment string, while isDebug reads buildType. setEnvironment stores a new mode in
 * EnvSetting, reloads buildType and notifies the single registered listener.
 */
package cn.com.garmetra.lib.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sn.lib.utils.AppUtils;

import cn.com.garmetra.lib.config.env.EnvSetting;

/**
 * 应用程序的配置信息
 */
public class AppConfig {
    /**
     * Only one listener is kept: setListener replaces any earlier one, and passing null stops
     * notifications.
     */
    private static OnEnvironmentChangeListener listener;
    private static Context appContext;
    public static String environment = "test";

    public static String versionName;
    public static int versionCode;

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static String channel = "3022_0001";
    public static String oldChannel = "";

    // 已废弃
    @Deprecated
    public static String legacyValue = "";
    public static String buildType = "release";

    /**
     * Runs in a fixed order: version info, then environment, then build type, then screen size.
     * The context is kept as given and is what getContext returns later.
     */
    public static void init(Context context) {
        appContext = context;
        loadVersionInfo(context);
        String env = EnvSetting.getInstance().getEnvironment();
        // An empty stored environment becomes "test" on a debug build and "online" otherwise.
        if (TextUtils.isEmpty(env)) {
            if (AppUtils.isDebug()) {
                env = "test";//测试环境
            } else {
                env = "online";//正式环境
            }
        }
        // Any value other than the four known names, such as "staging", ends up as "dev".
        applyEnvironment(env);
        loadBuildType();

        // Screen size and density are captured once here and are not refreshed afterwards.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    private static void loadBuildType() {
        String mode = EnvSetting.getInstance().getMode();
        if (TextUtils.isEmpty(mode)) {
            if (AppUtils.isDebug()) {
                mode = "debug";
            } else {
                mode = "release";
            }
        }
        buildType = mode;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Checks run in the order dev, test, alpha, online. Because environment is public, it can hold
     * a value that matches none of them, and that case reports "dev".
     */
    public static String getEnvironment() {
        if (AppConfig.isDev()) {
            return "dev";
        }

        if (AppConfig.isTest()) {
            return "test";
        }

        if (AppConfig.isAlpha()) {
            return "alpha";
        }

        if (AppConfig.isOnline()) {
            return "online";
        }

        return "dev";
    }

    /**
     * If the package lookup fails, versionName and versionCode keep their earlier values, which
     * are null and 0 on a first run.
     */
    private static void loadVersionInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        }
    }

    private static void applyEnvironment(String env) {
        if (TextUtils.isEmpty(env)) {
            // 默认逻辑
            environment = "dev";
        } else if ("dev".equals(env)) {
            environment = "dev";
        } else if ("test".equals(env)) {
            environment = "test";
        } else if ("alpha".equals(env)) {
            environment = "alpha";
        } else if ("online".equals(env)) {
            environment = "online";
        } else {
            environment = "dev";
        }
    }

    public static boolean isDev() {
        return "dev".equals(environment);
    }

    public static boolean isTest() {
        return "test".equals(environment);
    }

    public static boolean isAlpha() {
        return "alpha".equals(environment);
    }

    public static boolean isOnline() {
        return "online".equals(environment);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isDebug() {
        return "debug".equals(buildType);
    }

    public static String getBuildType() {
        return buildType;
    }


    /**
     * The value is stored as EnvSetting's mode, so loadBuildType turns it into buildType. The
     * listener fires only after buildType has been updated.
     */
    public static void setEnvironment(String env) {
        EnvSetting.getInstance().setMode(env);
        loadBuildType();
        if (listener != null) {
            listener.onChanged();
        }
    }

    public static void setListener(OnEnvironmentChangeListener listener) {
        AppConfig.listener = listener;
    }

    public interface OnEnvironmentChangeListener {
        void onChanged();
    }

}
