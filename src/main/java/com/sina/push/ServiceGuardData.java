/*
 * Parses a service-guard configuration from JSON and turns each entry into targets and extras on
 * an Android Intent. ServiceGuardData.fromJson reads a status and a data array, and it hands each
 * array element to IntentBean.fromJson. IntentBean.fromJson in turn parses an optional component,
 * string extras, typed extras (CooperateInfo) and strategy entries. IntentBean, ComponentBean and
 * CooperateInfo implement IntentFiller, so IntentBean.fillIntent writes its own fields and then
 * delegates the component and typed extras to the same target Intent. The IntentBean constructor
 * reads values from SinaPush.getInstance(), so parsing only works after SinaPush initialization
 * has finished; otherwise getInstance throws.
 */
package com.sina.push;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.push.util.Interpolator;
import com.sina.push.util.JsonUtils;
import com.sina.push.util.PushLog;
import com.sina.push.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push服务保护
 *
 */
public class ServiceGuardData {

    /**
     * Status code read from JSON; isValid accepts only 0.
     */
    private int status;
    /**
     * Parsed intent entries; this stays null when the JSON has no data key, and isValid then
     * reports false.
     */
    private List<IntentBean> data;

    /**
     * Shared contract for the parsed beans: each writes its own fields into a caller-supplied
     * Intent, so several fillers can build one Intent in sequence.
     */
    interface IntentFiller {
        void fillIntent(Intent target);
    }

    /**
     * Returns null for a null input (checked through Utils.assertNotNull) and propagates
     * JSONException for malformed text. Scalar fields such as status are filled by
     * JsonUtils.fillPrimaryFields; the data array is handled here because its elements are nested
     * objects.
     */
    public static ServiceGuardData fromJson(String jsonStr) throws JSONException {
        if (!Utils.assertNotNull(new Object[] { jsonStr })) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(jsonStr);
        ServiceGuardData sgd = new ServiceGuardData();
        JsonUtils.fillPrimaryFields(sgd, jsonObject);
        if (jsonObject.has("data")) {
            // The list is created only when the key is present, so an absent key leaves data null
            // while an empty array gives an empty list.
            if (sgd.data == null) {
                sgd.data = new ArrayList<IntentBean>();
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Null array elements are skipped; any other element is read as a string and
                // parsed again by IntentBean.fromJson, which throws if that text is not a JSON
                // object.
                if (jsonArray.isNull(i)) {
                    continue;
                }
                sgd.data.add(IntentBean.fromJson((jsonArray.getString(i))));
            }
        }

        return sgd;
    }

    /**
     * True only for status 0 with at least one entry: status 0 with data [] is invalid, and so is
     * status 1 with two entries.
     */
    public boolean isValid() {
        int status = getStatus();
        List<IntentBean> data = getData();
        return status == 0 && data != null && !data.isEmpty();
    }

    public int getStatus() {
        return status;
    }

    public List<IntentBean> getData() {
        return data;
    }

    /**
     * One trigger rule attached to an IntentBean, made of a numeric code, a name and a delay.
     */
    public static class StrategyInfo {

        /**
         * code : 1
         * name : startup
         * delay : 0
         */

        private int code;
        private String name;
        private int delay;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * Empty or null text yields null, and IntentBean.fromJson still appends that null to its
         * strategy list.
         */
        public static StrategyInfo fromJson(String jsonStr) throws JSONException {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonStr);
            StrategyInfo strategyInfo = new StrategyInfo();
            JsonUtils.fillPrimaryFields(strategyInfo, jsonObject);
            return strategyInfo;
        }

        /**
         * A rule is valid only with a non-empty name and a positive code, so the default code 0
         * fails.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(getName()) && getCode() > 0;
        }

        @Override
        public String toString() {
            return "StrategyInfo{" +
                    "code=" + code +
                    ", name='" + name + '\'' +
                    ", delay=" + delay +
                    '}';
        }
    }

    /**
     * One typed extra: the value text is converted according to valueType before it is put on the
     * Intent.
     */
    public static class CooperateInfo implements IntentFiller {

        /**
         * valueType : int
         * key : delay
         * value : 30
         */

        private String valueType;
        private String key;
        private String value;

        public String getValueType() {
            return valueType;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Empty text yields null; IntentBean.fillIntent skips such null entries.
         */
        public static CooperateInfo fromJson(String jsonStr) throws JSONException {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonStr);
            CooperateInfo cooperateInfo = new CooperateInfo();
            JsonUtils.fillPrimaryFields(cooperateInfo, jsonObject);
            return cooperateInfo;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(getValueType())
                    && !TextUtils.isEmpty(getValue())
                    && !TextUtils.isEmpty(getKey());
        }

        /**
         * Does nothing when any of the three strings is empty. The recognised types are int,
         * string, boolean, float and double, and any other valueType adds no extra. The numeric
         * parses throw NumberFormatException on bad text, for example valueType int with value
         * "3.5". Boolean.parseBoolean never throws and maps anything except a case-insensitive
         * "true" to false.
         */
        @Override
        public void fillIntent(Intent target) {

            final String valueType = getValueType();
            final String value = getValue();
            final String key = getKey();

            if (TextUtils.isEmpty(valueType)
                    || TextUtils.isEmpty(key)
                    || TextUtils.isEmpty(value)) {
                return;
            }

            switch (valueType) {
                case "int": {
                    int v = Integer.parseInt(value);
                    target.putExtra(key, v);
                    break;
                }
                case "string": {
                    target.putExtra(key, value);
                    break;
                }
                case "boolean": {
                    boolean v = Boolean.parseBoolean(value);
                    target.putExtra(key, v);
                    break;
                }
                case "float": {
                    float v = Float.parseFloat(value);
                    target.putExtra(key, v);
                    break;
                }
                case "double": {
                    double v = Double.parseDouble(value);
                    target.putExtra(key, v);
                    break;
                }
            }

        }
    }

    /**
     * One Intent description from the data array: action, data URI, package, categories, MIME
     * type, component, string extras with placeholder substitution, typed extras and strategy
     * rules.
     */
    public static class IntentBean implements IntentFiller {

        /**
         * Trigger rules parsed alongside the intent; fillIntent does not read them, and callers
         * reach them through getStrategy.
         */
        private List<StrategyInfo> strategy;

        /**
         * Substitution table applied to every string extra value in fillIntent.
         */
        private final Interpolator extraInterpolator = new Interpolator();

        /**
         * Registers the four substitution values at construction, so they reflect SinaPush state
         * when the bean is parsed, not when the Intent is filled. SinaPush.getInstance() throws
         * here if initialization has not reached done().
         */
        public IntentBean() {
            extraInterpolator.put("PACKAGE_NAME", Utils.getPackageName());
            extraInterpolator.put("CLIENT_ID", SinaPush.getInstance().getDeviceId());
            extraInterpolator.put("PRODUCT_NAME", SinaPush.getInstance().getProductName());
            extraInterpolator.put("WEIBO_UID", SinaPush.getInstance().getWeiboUid());
        }

        private String action;
        private String uri;
        private String packageName;
        private List<String> category;
        private String type;
        private ComponentBean component;
        private Map<String, String> extras;
        private List<CooperateInfo> extrasCooperate;

        public String getAction() {
            return action;
        }

        public String getUri() {
            return uri;
        }

        public String getPackageName() {
            return packageName;
        }

        public List<String> getCategory() {
            return category;
        }

        public String getType() {
            return type;
        }


        /**
         * Unlike the other beans, this method makes no empty-text check, so the text must be a
         * JSON object. Scalars come from fillPrimaryFields, category and extras are converted by
         * JsonUtils helpers, and the two arrays are parsed element by element below.
         */
        public static IntentBean fromJson(String jsonStr) throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonStr);
            IntentBean intentBean = new IntentBean();
            JsonUtils.fillPrimaryFields(intentBean, jsonObject);
            intentBean.category = JsonUtils.toStringList(jsonObject, "category", intentBean.category);
            // optString gives an empty string for a missing key, so ComponentBean.fromJson returns
            // null and no component is applied.
            intentBean.component = ComponentBean.fromJson(jsonObject, "component");
            intentBean.extras = JsonUtils.toStringMap(jsonObject, "extras", intentBean.extras);
            if (jsonObject.has("extrasCooperate")) {
                if (intentBean.extrasCooperate == null) {
                    intentBean.extrasCooperate = new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("extrasCooperate");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Null elements are skipped, but an empty-string element still adds a null
                    // CooperateInfo to the list.
                    if (jsonArray.isNull(i)) {
                        continue;
                    }
                    intentBean.extrasCooperate.add(CooperateInfo.fromJson(jsonArray.optString(i)));
                }
            }
            if (jsonObject.has("strategy")) {
                if (intentBean.strategy == null) {
                    intentBean.strategy = new ArrayList<>();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("strategy");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.isNull(i)) {
                        continue;
                    }
                    intentBean.strategy.add(StrategyInfo.fromJson(jsonArray.optString(i)));
                }
            }
            return intentBean;
        }

        public ComponentBean getComponent() {
            return component;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public List<StrategyInfo> getStrategy() {
            return strategy;
        }

        public void setStrategy(List<StrategyInfo> strategy) {
            this.strategy = strategy;
        }

        /**
         * Writes the fields in a fixed order: action, data URI, package, categories, type,
         * component, string extras, then typed extras. Empty strings and null collections are
         * skipped, so an absent field leaves whatever the target already held.
         */
        @Override
        public void fillIntent(Intent target) {

            if (!TextUtils.isEmpty(action)) {
                target.setAction(action);
            }

            if (!TextUtils.isEmpty(uri)) {
                target.setData(Uri.parse(uri));
            }

            if (!TextUtils.isEmpty(packageName)) {
                target.setPackage(packageName);
            }

            if (category != null) {
                for (String s : category) {
                    target.addCategory(s);
                }
            }

            if (!TextUtils.isEmpty(type)) {
                target.setType(type);
            }

            if (component != null) {
                component.fillIntent(target);
            }

            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    // Each value passes through the interpolator before it is stored as a String
                    // extra, and both the raw value and the result are logged.
                    String v = extraInterpolator.interpolate(entry.getValue());
                    PushLog.d(String.format("Extra interpolated from %s to %s", entry.getValue(), v));
                    target.putExtra(entry.getKey(), v);
                }
            }

            // Typed extras are added after the string extras, so a typed extra with the same key
            // replaces the string one, because putExtra overwrites an existing key.
            if (extrasCooperate != null) {
                for (CooperateInfo info : extrasCooperate) {
                    // Leaves out null entries, which come from empty JSON elements, and entries
                    // with a missing key, type or value.
                    if (info != null && info.isValid()) {
                        info.fillIntent(target);
                    }
                }
            }
        }
    }

    /**
     * Explicit target class for the Intent, parsed from the component member.
     */
    public static class ComponentBean implements IntentFiller {
        /**
         * className :
         * packageName :
         */

        private String className;
        private String packageName;

        /**
         * Checks only the package name, while fillIntent also needs a class name.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(getPackageName());
        }

        public String getPackageName() {
            return packageName;
        }

        public String getClassName() {
            return className;
        }

        /**
         * Reads the named member as text and parses it; a missing member ends as null.
         */
        public static ComponentBean fromJson(JSONObject jsonObject, String name) throws JSONException {
            return fromJson(jsonObject.optString(name));
        }

        public static ComponentBean fromJson(String jsonStr) throws JSONException {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonStr);
            ComponentBean componentBean = new ComponentBean();
            JsonUtils.fillPrimaryFields(componentBean, jsonObject);
            return componentBean;
        }

        /**
         * Sets the component only when both names are present; with just a package name nothing is
         * written.
         */
        @Override
        public void fillIntent(Intent target) {
            if (!TextUtils.isEmpty(getPackageName()) && !TextUtils.isEmpty(getClassName())) {
                target.setClassName(getPackageName(), getClassName());
            }
        }
    }

}
