/*
 * Exercises the bundled libraries against the Robolectric application and the test server. The
 * click SDK tests redirect its static endpoint, record events, and decode every posted body with
 * read(). Because read() walks the whole binary report and fails on any trailing byte, the same
 * parser checks both what is sent and CompositeMessage's own size accounting. The device-info,
 * permission and CheckPermission tests set state on Android shadows and compare what the library
 * reads back. The pay test passes a WMJsSFTHook page result through WeixinPayHelper to a listener.
 */
package com.nortavo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.bribenor.clicksdk.SunriseClickSdk;
import cn.bribenor.clicksdk.http.HttpClient;
import cn.bribenor.clicksdk.message.CompositeMessage;
import cn.bribenor.clicksdk.storage.EventDbHelper;
import cn.bribenor.clicksdk.support.DeviceInfo;
import cn.bribenor.clicksdk.support.EventData;
import cn.bribenor.clicksdk.support.Header;

import com.baidu.mobads.action.ActionManager;
import com.baidu.mobads.action.util.PermissionChecker;
import com.dramevia.checkpermission.CheckPermission;
import com.nortavo.platform.listener.WMJsSFTHook;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.pay.sweixin.WeixinPayHelper;
import com.nortavo.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The bundled libraries: click SDK, Baidu device utils, permission check, the SFT pay JS bridge. */
public class LibrariesTest extends PlatformTestBase {
    /**
     * The application serves as context for every library call, and its shadow grants and denies
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clickSdkPostsStoredEventsAndForgetsThem() throws Exception {
        // ENDPOINT_URL is static, so it is set before init to send every report to the test
        // server's /clickEndpoint.
        HttpClient.ENDPOINT_URL = server.base + "/clickEndpoint";
        // This login and pause come before init; the expected list below starts with register, so
        // neither may appear in any posted report.
        SunriseClickSdk.setLogin("early");
        SunriseClickSdk.onPause();
        SunriseClickSdk.init(app, "click-app", "click-channel");
        SunriseClickSdk.setRegister("u1");
        SunriseClickSdk.setLogin("u1");
        SunriseClickSdk.setRecharge("u1", "o1", "alipay", 6, "CNY");
        SunriseClickSdk.onPause();
        SunriseClickSdk.onResume();
        // Posting and deleting happen asynchronously, so the test waits until five events have
        // been posted in total and the local store is empty.
        waitFor("five events and an empty store", () -> events("/clickEndpoint").size() == 5 && stored() == 0);
        // Events come back in recording order, each parameter map in written order; the recharge
        // amount 6 reads back as the text 6.
        assertEquals(Arrays.asList("register{userId=u1}", "login{userId=u1}",
                "recharge{userId=u1, orderId=o1, rechargeType=alipay, amount=6, currencyType=CNY}",
                "pause{}", "resume{}"), events("/clickEndpoint"));
        assertEquals("click-app", server.requests("/clickEndpoint").get(0).params.get("appkey"));
    }

    @Test
    public void clickSdkKeepsEventsTheServerRefused() throws Exception {
        // The first report goes to a path the test server does not serve, so the register event
        // must stay stored until a later post succeeds.
        HttpClient.ENDPOINT_URL = server.base + "/nowhere";
        SunriseClickSdk.init(app, "click-app", "click-channel");
        SunriseClickSdk.setRegister("u1");
        waitForRequest("/nowhere");
        HttpClient.ENDPOINT_URL = server.base + "/clickEndpoint";
        SunriseClickSdk.setLogin("u1");
        waitFor("both events sent", () -> stored() == 0);
        // The kept register event is sent ahead of the new login event, both to the working
        // endpoint.
        assertEquals(Arrays.asList("register{userId=u1}", "login{userId=u1}"), events("/clickEndpoint"));
    }

    @Test
    public void clickMessageSizesAgreeWithTheBytesWritten() throws Exception {
        EventData event = new EventData();
        event.eventId = "recharge";
        // A multi-byte value and a null value must both survive the round trip through getMapBytes
        // and parseMap.
        event.eventMap.put("rechargeType", "支付宝");
        event.eventMap.put("orderId", null);
        assertEquals(event.eventMap, EventData.parseMap(event.getMapBytes()));
        // A non-ASCII app key makes the byte length differ from the character count, so
        // encodedSize is checked against the real output before and after children are added.
        CompositeMessage message = new CompositeMessage(new Header(app, "键", null), new DeviceInfo(app));
        assertEquals(message.toBytes().length, message.encodedSize());
        message.addChild(event);
        message.addChild(new EventData());
        assertEquals(message.toBytes().length, message.encodedSize());
        // The event left empty is expected to read back as null{}: string() returns null for a
        // negative length, and string concatenation prints that as null.
        assertEquals(Arrays.asList("recharge{rechargeType=支付宝, orderId=null}", "null{}"), read(message.toBytes(), "键"));
    }

    @Test
    public void baiduDeviceInfoReadsTheDevice() {
        ActionManager.getInstance().init(app);
        assertEquals(app.getPackageName(), com.baidu.mobads.action.util.DeviceInfo.getPackageName());
        // The IMEI is read only after READ_PHONE_STATE is granted on the application shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("861234567890123");
        assertEquals("861234567890123", com.baidu.mobads.action.util.DeviceInfo.getImei());
        shadowOf(telephony).setSubscriberId("460011234567890");
        // The carrier comes from the subscriber id: 460011234567890 is expected to give 2,
        // 310260000000000 to give 0.
        assertEquals(2, (int) com.baidu.mobads.action.util.DeviceInfo.getCarrier());
        shadowOf(telephony).setSubscriberId("310260000000000");
        assertEquals(0, (int) com.baidu.mobads.action.util.DeviceInfo.getCarrier());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Network type follows the active network set on the shadow: mobile LTE gives 4, mobile
        // EDGE 2, Wi-Fi 100, and no active network 0.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(4, com.baidu.mobads.action.util.DeviceInfo.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(2, com.baidu.mobads.action.util.DeviceInfo.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(100, com.baidu.mobads.action.util.DeviceInfo.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, com.baidu.mobads.action.util.DeviceInfo.getNetworkType());
        assertEquals("", com.baidu.mobads.action.util.DeviceInfo.getIpv6Address());
    }

    @Test
    public void baiduPermissionCheckerReadsManifestAndGrants() {
        assertTrue(PermissionChecker.hasRequiredPermissions(app));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The phone check follows the shadow's grant state: denied gives false, granted gives
        // true, with a different boolean argument in each call.
        assertFalse(PermissionChecker.checkPhonePermission(app, false));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionChecker.checkPhonePermission(app, true));
    }

    @Test
    public void checkPermissionRequestsWhatIsMissingThenReRequestsOrFinishes() {
        // A fully set-up activity is needed so that permission requests are recorded on its
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] wanted = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        // Phone state is already granted, so checkPermissions returns false and requests only
        // CAMERA, under MY_PERMISSIONS_REQUEST_CODE.
        assertFalse(CheckPermission.checkPermissions(activity, wanted));
        assertEquals(CheckPermission.MY_PERMISSIONS_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        CheckPermission.showHintDialog(activity, Arrays.asList(Manifest.permission.RECORD_AUDIO));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button requests the listed permission again, and idle() runs whatever the
        // click posted, so the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        CheckPermission.showHintDialog(activity, Arrays.asList(Manifest.permission.RECORD_AUDIO));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // With every wanted permission granted, a fresh activity gets true and no request at all,
        // so its last requested permission stays null.
        shadowOf(app).grantPermissions(wanted);
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CheckPermission.checkPermissions(granted, wanted));
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void sftPayStatusEndsThePageWithThePayResult() {
        // Status 1 ends in completion; status 0 ends in a failure carrying code -30002 and its
        // message.
        assertEquals("completed", payResult(1));
        assertEquals("failed -30002 未支付", payResult(0));
    }

    /** What WeixinPayHelper.handlePayResult makes of the page's result after sftPayStatus(status). */
    private static String payResult(int status) {
        // A new activity for each call keeps the result code and intent from one status away from
        // the other.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new WMJsSFTHook(page).sftPayStatus(status);
        assertTrue(page.isFinishing());
        // The hook finishes the page with result code 1 in both cases; only the result intent
        // tells them apart.
        assertEquals(1, shadowOf(page).getResultCode());
        // The anonymous listener can only write through an effectively final holder; if neither
        // callback runs before handlePayResult returns, this method returns null.
        final String[] result = new String[1];
        WeixinPayHelper.handlePayResult(shadowOf(page).getResultIntent(), new WMPayListener() {
            @Override
            public void onPayCompleted() {
                result[0] = "completed";
            }

            @Override
            public void onPayFailed(WMError error) {
                result[0] = "failed " + error.code + " " + error.message;
            }
        });
        return result[0];
    }

    private static NetworkInfo network(int type, int subType) {
        // A connected, available network of the given type and subtype, for setActiveNetworkInfo.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
    }

    private int stored() {
        // Counts the events still kept in the click SDK's database, through a new helper over the
        // application.
        return new EventDbHelper(app).queryEvents("").size();
    }

    /** The events of every report posted to path, in order. */
    private List<String> events(String path) throws IOException {
        // Request bodies are decoded in the order the server recorded them, all with the app key
        // click-app, so the list spans every report.
        List<String> events = new ArrayList<>();
        for (PlatformServer.Request request : server.requests(path)) {
            events.addAll(read(request.body, "click-app"));
        }
        return events;
    }

    /**
     * Reads a click report: marker 4, device tag, header (app key, channel, package, version),
     * device info (tag, brand, model, OS version), the event count, then each event (name, time,
     * parameter count and pairs), as "name{parameters}".
     */
    private List<String> read(byte[] body, String appKey) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        assertEquals(4, in.readInt());
        // The device tag opens the report and must appear again in the device info further on.
        String deviceTag = string(in);
        assertEquals(appKey, string(in));
        string(in);
        assertEquals(app.getPackageName(), string(in));
        string(in);
        assertEquals(deviceTag, string(in));
        // The three remaining device-info strings are read and ignored.
        for (int i = 0; i < 3; i++) {
            string(in);
        }
        List<String> events = new ArrayList<>();
        for (int count = in.readInt(); count > 0; count--) {
            String name = string(in);
            // The event time is read and discarded, since it differs on every run.
            in.readLong();
            Map<String, String> map = new LinkedHashMap<>();
            for (int pairs = in.readInt(); pairs > 0; pairs--) {
                map.put(string(in), string(in));
            }
            // LinkedHashMap keeps the written order, so an event prints as name{key=value, ...}.
            events.add(name + map);
        }
        // Any bytes left over fail the test, so an extra field or a wrong count in the writer
        // cannot go unnoticed.
        assertEquals(0, in.available());
        return events;
    }

    private static String string(DataInputStream in) throws IOException {
        // Strings are an int length followed by that many UTF-8 bytes; a negative length stands
        // for null, and readFully throws if the body is shorter than the length.
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }
}
