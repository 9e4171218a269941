package cn.com.garmetra.chat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.sina.messagechannel.MessageChannel;
import com.sina.messagechannel.channel.mqtt.MqttChannel;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ApiServer;
import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.lib.base.configcenter.manager.ConfigCenterManager;
import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the message jobs start from. The app's MQTT broker cannot be had, so a Moquette broker is
 * served on 127.0.0.1 (free ports, MQTT over WebSocket at /mqtt as the app connects), and the
 * config centre item MESSAGECHANNEL_COMMO points the message channel's broker lookup at a gateway
 * answer stored on a web host of the API replacement.
 */
public abstract class ChatTestBase extends AppTestBase {

    static final String GATEWAY_URL = "http://static.example/mqtt/gateway";
    /** The topic prefix the app's ClientInfo gives (its app name). */
    static final String TOPIC_PREFIX = "sampleapp";

    private static Server broker;
    private static int wsPort;
    private static WebSocketFront front;
    private static int msgId;
    /** Topics the app has subscribed on the broker. */
    static final Set<String> SUBSCRIBED = ConcurrentHashMap.newKeySet();

    @BeforeClass
    public static void startBroker() throws IOException {
        if (broker == null) {
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(freePort()));
            wsPort = freePort();
            p.setProperty("websocket_port", String.valueOf(wsPort));
            p.setProperty("websocket_path", "/mqtt");
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(p);
            front = new WebSocketFront(wsPort);
            broker.addInterceptHandler(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "chat-tests";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    SUBSCRIBED.add(msg.getTopicFilter());
                }

                @Override
                public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                    SUBSCRIBED.remove(msg.getTopicFilter());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            });
        }
        // The broker lookup answer (BrokerBean) and the config item that names it.
        ApiServer.store().putObject("static.example", "mqtt/gateway",
                ("{\"data\":{\"broker\":\"127.0.0.1:" + front.port() + "\",\"keepAliveInterval\":\"60\"}}")
                        .getBytes(StandardCharsets.UTF_8), "application/json");
        JsonObject conf = new JsonObject();
        conf.addProperty("useMessageChannel", "1");
        conf.addProperty("useLoopOnly", "0");
        conf.addProperty("mqttBrokerURL", GATEWAY_URL);
        conf.addProperty("messageChannelURL", "http://static.example/order/polling");
        ApiServer.store().setConfigItem("MESSAGECHANNEL_COMMO", conf);
    }

    /**
     * Robolectric keeps the app's statics from earlier tests in this JVM; the router still holds
     * the first test's Application, so it is pointed at this test's one, as in a fresh process.
     */
    @Before
    public void resetServer() {
        setStatic("com.alibaba.android.arouter.launcher._ARouter", "mContext", RuntimeEnvironment.getApplication());
        ApiServer.store().reset();
        try {
            startBroker();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Signs in and waits until the app holds a session the server knows (the app may still hold
     * the session of an earlier test, which the server has dropped).
     */
    protected static void signIn(String mobile) {
        login(mobile);
        // The server drops the code once it has verified it; the reply then reaches the app.
        waitFor(() -> ApiServer.lastSmsCode(mobile) == null);
        long replied = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > replied);
    }

    /** Publishes a message on a topic as the chat server does (MessageItemBean JSON). */
    static void publish(String topic, String content) {
        waitFor(() -> SUBSCRIBED.contains(topic));
        JsonObject m = new JsonObject();
        m.addProperty("msgId", String.valueOf(++msgId));
        m.addProperty("topic", topic);
        m.addProperty("uuid", "server");
        m.addProperty("content", content);
        MqttPublishMessage message = new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader(topic, msgId),
                Unpooled.copiedBuffer(m.toString().getBytes(StandardCharsets.UTF_8)));
        broker.internalPublish(message, "chat-server");
    }

    /**
     * Opens the app, signs in, and brings the message channel up against the served broker: once
     * the config item has arrived it is set up again as the app's next start sets it up
     * (MessageChannelManager.init from AppContext.loadData). Robolectric keeps the app's static
     * singletons from earlier starts in this JVM, so the channel's singletons are first dropped as
     * a new process would have them.
     */
    protected Activity startSignedInWithChannel(String mobile) {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn(mobile);
        // The app asks the config centre again, as on its next start, and gets the item naming the broker.
        ConfigCenterManager.getInstance().requestAllConfig(true);
        waitFor(() -> ConfigCenterManager.getInstance().getConfigItem("MESSAGECHANNEL_COMMO") != null
                && String.valueOf(ConfigCenterManager.getInstance().getConfigItem("MESSAGECHANNEL_COMMO").getData())
                .contains(GATEWAY_URL));
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent()));
        MessageChannel.getInstance().stopChannel();
        for (String name : new String[]{"cn.com.garmetra.lib.base.messagechannel.MessageChannelManager",
                "com.sina.messagechannel.MessageChannel", "com.sina.messagechannel.channel.mqtt.MqttChannel",
                "com.sina.messagechannel.channel.mqtt.BrokerFetcher",
                "com.sina.messagechannel.channel.loop.LoopChannelManager",
                "com.sina.messagechannel.channel.loop.MessagePoller", "com.sina.messagechannel.topic.TopicManager"}) {
            setStatic(name, "instance", null);
        }
        MessageChannelManager.getInstance().init();
        waitFor(() -> MqttChannel.getInstance().isConnected());
        return home;
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows a biubiu:// link as a web page or push does, and opens the screen it starts. */
    protected static <T extends Activity> T open(Activity from, String link, Class<T> type) {
        NavigationUtil.navigateTo(link, from, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("link opened nothing: " + link, intent);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** The person leaves the screens the test opened. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : OPENED) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Tells the WebView its page finished loading, as it does once the page is shown. */
    protected static void pageLoaded(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    /** The last call native code made into the page: {handlerName, data}. */
    protected static JSONObject lastPageCall(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.HBJSBridge&&window.HBJSBridge._handleMessageFromNative(";
        assertNotNull(url);
        if (!url.startsWith(prefix)) {
            return null;
        }
        return new JSONObject(url.substring(prefix.length(), url.length() - 2));
    }

    /** Sends a call from the page to a handler the app registered (as the page's script does). */
    protected static void callFromPage(WebView webView, String handlerName, String data) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("handlerName", handlerName);
        msg.put("data", data);
        Object bridge = shadowOf(webView).getJavascriptInterface("_hbNative");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, msg.toString());
        idle(10);
    }
}
