/*
 * Base for fluent analytics events: the constructor fixes name and type and snapshots user,
 * session, network and location values from SdkSettings, and setters return the subclass through
 * self() so chains keep the concrete type. Attributes live in an EventAttributes map that toJson
 * turns into JSON, and track, inherited from Trackable, hands the event to the session tracker.
 */
package com.sina.simasdk.event;

import android.os.SystemClock;

import com.sina.simasdk.core.SdkSettings;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseEvent<T extends BaseEvent> extends Trackable {

    private String source = "";//数据来源
    private String channel = "";//数据Channel
    private String method = "";//function method
    private String sdkTag = "";//sdk Tag
    private long timestamp = 0;//log时间，格式为timestamp
    private final String eventName;//event的名字
    private final String eventType;//event的类型
    private String uid;//用户的uid
    private String ssId;//sdk session_id
    private String snet;//网络状况
    private String slbs;//用户的地理位置
    private String pageName;  //pv
    private String pageUrl;  //pv
    final EventAttributes attributes = new EventAttributes();


    /**
     * Subclasses return themselves, and every chaining setter ends with this call.
     */
    protected abstract T self();

    public BaseEvent(String eventName, String eventType) throws NullPointerException {
        if (eventName == null) throw new NullPointerException("eventName should not be null");
        this.eventName = eventName;

        if (eventType == null) throw new NullPointerException("eventType should not be null");
        this.eventType = eventType;

        updateTimestamp();

        SdkSettings settings = SdkSettings.getInstance();

        // Values are copied once at construction, so later SdkSettings changes do not reach
        // existing events.
        this.uid = settings.uid;
        this.ssId = settings.ssId;
        this.snet = settings.networkType;
        this.slbs = settings.slbs;
    }

    /**
     * Builds wall-clock time from the session's start wall time plus the monotonic time elapsed
     * since then, so changing the device clock mid-session does not shift it; for example, a start
     * wall time of 1,000,000 ms taken at elapsed 5,000 ms, with elapsed now 8,000 ms, gives
     * 1,003,000.
     */
    private void updateTimestamp() {
        //log时间，格式为timestamp
        timestamp = SdkSettings.getInstance().sessionStartWallTime
                + (SystemClock.elapsedRealtime() - SdkSettings.getInstance().sessionStartElapsedTime);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getSource() {
        return source;
    }

    public T setSource(String source) {
        // Null is ignored and the previous value kept, which starts as an empty string; channel,
        // method and sdkTag behave the same.
        if (source != null) this.source = source;
        return self();
    }

    public String getChannel() {
        return channel;
    }

    public T setChannel(String channel) {
        if (channel != null) this.channel = channel;
        return self();
    }

    public String getMethod() {
        return method;
    }

    public T setMethod(String method) {
        if (method != null) this.method = method;
        return self();
    }

    public String getSdkTag() {
        return sdkTag;
    }

    public T setSdkTag(String sdkTag) {
        if (sdkTag != null) this.sdkTag = sdkTag;
        return self();
    }

    public String getUid() {
        return uid;
    }

    /**
     * Unlike the chaining setters, these plain setters accept null and return nothing.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getSnet() {
        return snet;
    }

    public void setSnet(String snet) {
        this.snet = snet;
    }

    public String getSlbs() {
        return slbs;
    }

    public void setSlbs(String slbs) {
        this.slbs = slbs;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public T addAttributes(Map<String, Object> attributes) {
        if (attributes != null) {
            // Removes a null key from the caller's own map, then uses that map as the attribute
            // store, so it replaces earlier attributes and later edits to the map show through;
            // null values are kept, unlike with putAttribute.
            attributes.remove(null);
            this.attributes.values = attributes;
        }

        return self();
    }

    public T putAttribute(String key, Object value) {
        // Silently skips a null key or null value.
        attributes.putChecked(key, value);
        return self();
    }

    public JSONObject toJson() {
        return attributes.toJson();
    }

    @Override
    public String toString() {
        return "{ek:\"" + eventName + "\",et:\"" + eventType
                + "\", src:\"" + channel
                + "\", channel:" + source
                + "\", method:\"" + method
                + "\", timestamp:\"" + timestamp
                + "\", suid:\"" + uid
                + "\", ss_id:\"" + ssId
                + "\", snet:\"" + snet
                + "\", slbs:\"" + slbs
                + "\", atrribute:\"" + attributes + "\"}";
    }
}
