/*
 * Records analytics events and uploads them in batches. The static fields are shared between two
 * sides. The caller's thread sets appkey and initialized. The worker thread is the only code that
 * builds and uses dbHelper, header and deviceInfo. Every public recording call becomes a task on
 * that worker. Because it is a single thread, a save and a send never run at the same time, and
 * each task sees the state left by the tasks queued before it.
 */
package cn.bribenor.clicksdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.bribenor.clicksdk.http.AppKeyRequest;
import cn.bribenor.clicksdk.http.HttpClient;
import cn.bribenor.clicksdk.message.CompositeMessage;
import cn.bribenor.clicksdk.message.Encodable;
import cn.bribenor.clicksdk.storage.EventDbHelper;
import cn.bribenor.clicksdk.support.DeviceInfo;
import cn.bribenor.clicksdk.support.EventData;
import cn.bribenor.clicksdk.support.Header;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 点击统计 SDK 入口。事件（注册、登录、充值、暂停、恢复）先存入本地库，再连同消息头和设备信息打包，
 * 上报到 HttpClient.ENDPOINT_URL；上报成功的事件从库中删除，失败的留待下次上报。
 * 存库和上报都在一个后台线程上依次进行。init 之前的调用不做任何事。
 */
public final class SunriseClickSdk {

    private static final String TAG = "SunriseClickSdk";

    /**
     * It has one thread, so tasks run strictly in the order they were submitted. The thread is a
     * daemon, so a pending upload does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * init writes this on the caller's thread and record reads it on any thread; volatile makes
     * the value set after queuing the init task visible to all of them.
     */
    private static volatile boolean initialized;
    private static volatile String appkey;
    /**
     * These three fields are assigned only inside the init task and read only by later tasks on
     * the same worker thread, which is why they are not volatile.
     */
    private static EventDbHelper dbHelper;
    private static Header header;
    private static DeviceInfo deviceInfo;

    private SunriseClickSdk() {
    }

    public static void setDebug(boolean debug) {
        SdkDebug.setDebug(debug);
    }

    public static void init(Context ctx, final String appKey, final String channelId) {
        // The application context is preferred, so the helpers built later do not keep an activity
        // alive; ctx itself is used only when it has no application context.
        final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appkey = appKey;
        // The helpers are constructed on the worker rather than on the caller's thread, and from
        // then on only that worker touches them.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                dbHelper = new EventDbHelper(app);
                header = new Header(app, appKey, channelId);
                deviceInfo = new DeviceInfo(app);
                // 上报以前没有上报成功的事件
                sendEvents();
            }
        });
        // 之后的事件排在上面的任务之后，库已建好
        initialized = true;
    }

    public static void onPause() {
        record("pause", null);
    }

    public static void onResume() {
        record("resume", null);
    }

    public static void setRegister(String userId) {
        record("register", userMap(userId));
    }

    public static void setLogin(String userId) {
        record("login", userMap(userId));
    }

    /**
     * amount is stored as its decimal string, so 600 becomes "600". userMap returns a
     * LinkedHashMap, so userId is always the first key, followed by the keys in the order they are
     * put.
     */
    public static void setRecharge(String userId, String orderId, String rechargeType, int amount, String currencyType) {
        Map<String, String> map = userMap(userId);
        map.put("orderId", orderId);
        map.put("rechargeType", rechargeType);
        map.put("amount", String.valueOf(amount));
        map.put("currencyType", currencyType);
        record("recharge", map);
    }

    public static String getAppkey() {
        return appkey;
    }

    private static Map<String, String> userMap(String userId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("userId", userId);
        return map;
    }

    /**
     * The timestamp is taken on the caller's thread, so eventTime is the moment of the call, not
     * the moment the worker gets to it. Events recorded before init are dropped, not queued.
     */
    private static void record(String eventId, Map<String, String> eventMap) {
        if (!initialized) {
            if (SdkDebug.isDebug()) {
                Log.d(TAG, "not initialised, event " + eventId + " ignored");
            }
            return;
        }
        final EventData event = new EventData();
        event.eventId = eventId;
        event.eventTime = System.currentTimeMillis();
        // putAll copies the entries into the event's own map before the task is queued.
        if (eventMap != null) {
            event.eventMap.putAll(eventMap);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The event is saved before any send is tried, so a failed upload loses nothing;
                // the next send pass includes it with the rest.
                dbHelper.saveEvent(event);
                sendEvents();
            }
        });
    }

    /**
     * 在后台线程上运行：把库中的全部事件打包上报，成功后删除它们。
     */
    private static void sendEvents() {
        // Returning here leaves every saved event in the database, so they all go out on the first
        // pass after the endpoint is set.
        if (TextUtils.isEmpty(HttpClient.ENDPOINT_URL)) {
            if (SdkDebug.isDebug()) {
                Log.d(TAG, "no endpoint set, events kept");
            }
            return;
        }
        // Every stored event is queried in _id order, so the batch keeps the order in which the
        // events were saved.
        List<Encodable> events = dbHelper.queryEvents("ORDER BY _id");
        if (events == null || events.isEmpty()) {
            return;
        }
        CompositeMessage message = new CompositeMessage(header, deviceInfo);
        // Each id is added with a leading comma: rows 3 and 4 give ",3,4", and substring(1) below
        // drops the first comma to leave "3,4".
        StringBuilder ids = new StringBuilder();
        for (Encodable event : events) {
            message.addChild(event);
            ids.append(',').append(((EventData) event).id);
        }
        // Rows are deleted only when send returns true, and only the ids in this batch; if the
        // send fails, all of them stay for the next pass.
        if (new AppKeyRequest(dbHelper.getContext()).send(message)) {
            dbHelper.deleteEvents(ids.substring(1));
            if (SdkDebug.isDebug()) {
                Log.d(TAG, "sent " + events.size() + " events");
            }
        }
    }
}
