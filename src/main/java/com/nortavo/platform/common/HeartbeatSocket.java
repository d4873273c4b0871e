/*
 * Keeps one Socket.IO connection to ServerConfig.socketUrl and reports a presence status and a
 * periodic heartbeat over it. getInstance lazily builds the shared object, and connect registers
 * the connect, disconnect and error listeners and then opens the socket. The connect listener
 * sends the stored status and starts a Timer that runs HeartbeatTimerTask every 6 seconds; each
 * task posts message 1 to the handler, which emits a heartbeatmonitor event signed like the status
 * event. The connected flag, status and heartbeatTimer are shared by the listeners, the report
 * methods, disconnect and destroy.
 */
package com.nortavo.platform.common;

import android.os.Handler;
import android.os.Message;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatSocket {
	/**
	 * Shared object created by getInstance; destroy clears it, so the next getInstance builds a
	 * new socket.
	 */
	static private HeartbeatSocket instance = null;
	private Socket socket;	
	/**
	 * Set by the connect listener and cleared by the disconnect listener and by disconnect(); it
	 * gates both sending and listener registration.
	 */
	private Boolean connected = false;
	/**
	 * Mixed into the MD5 token of every status and heartbeat message, between the app key and the
	 * mid value.
	 */
	private static String tokenSalt = "YOUR_TOKEN_SALT"; //token密钥
	
	private static int STATUS_NONE = 0;
	private static int STATUS_ONLINE = 1;
	private static int STATUS_BUSY = 2;
	private static int STATUS_AWAY = 3;
	private static int STATUS_OFFLINE = 4;
	
	/**
	 * Last requested status; sendStatus stores it even while offline, and the connect listener
	 * resends it.
	 */
	public static int status = STATUS_NONE;

	public final Socket getSocket() {
		return socket;	
	}
	
    private Emitter.Listener onConnectListener = new Emitter.Listener() {

		public final void call(Object... args) {
			WMLog.error("socket onConnect");
			// The guard keeps a repeated connect event from resending the status or starting a
			// second timer.
			if (!connected) {
				WMLog.error("socket onConnect2");
				connected = true;
				sendStatus(status);
				// Cancels any timer left from an earlier connection, so only one heartbeat runs at
				// a time.
				if (heartbeatTimer != null) {
					heartbeatTimer.cancel();
					heartbeatTimer = null;
				}
				heartbeatTimer = new Timer();
				HeartbeatTimerTask task = new HeartbeatTimerTask(HeartbeatSocket.this);
				// First tick comes 6000 ms after connect, then every 6000 ms; the timer thread
				// only posts a message, and the emit runs on the handler's thread.
				heartbeatTimer.schedule(task, 6*1000, 6*1000);
			}
		}
    };
	
	private Emitter.Listener onDisconnectListener = new Emitter.Listener() {

		public final void call(Object... args) {
			WMLog.error("socket onConnect false");
			connected = false;
		}
	};
	
	private Emitter.Listener onErrorListener = new Emitter.Listener() {

		public final void call(Object... args) {
			WMLog.error("socket onConnect failed");
		}
	};

	public HeartbeatSocket(){
		WMLog.error("asdad,,," + ServerConfig.socketUrl);
		try {
			// IO.socket only builds the client; on a malformed URL the exception goes to
			// ErrorHandler and socket stays null.
			socket = IO.socket(ServerConfig.socketUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			ErrorHandler.handle(e);
		}
		WMLog.error("new WMSocket");
	}

	/**
	 * Checks once without the lock and again inside it, so concurrent first calls build only one
	 * instance.
	 */
	public static HeartbeatSocket getInstance(){
		if (instance == null) {
			synchronized (HeartbeatSocket.class) {
				if (instance == null) {
					instance = new HeartbeatSocket();
				}
			}
		}
		return instance;
	}	
	
	public final void connect(){
		WMLog.error("OnSocket");
		// Listeners are registered here rather than in the constructor, so disconnect can remove
		// them and a later connect can add them back.
		if (!connected) {
			socket.on("connect",onConnectListener);
			socket.on("disconnect",onDisconnectListener);
			socket.on("connect_error",onErrorListener);   
			socket.on("connect_timeout",onErrorListener);
			socket.connect();			
		}
	}
	
	public final void disconnect(){
		if(socket!=null){
			socket.disconnect();
			socket.off("connect", onConnectListener);
			socket.off("disconnect", onDisconnectListener);
			socket.off("connect_error",onErrorListener);   
			socket.off("connect_timeout",onErrorListener);
			// The disconnect event comes after the listeners are off, so connected is cleared here
			// and the heartbeat stops with the connection; the next connect starts it again.
			connected = false;
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
			// Status returns to none, so after a reconnect the server gets none until a report
			// method is called.
			status = STATUS_NONE;			
		}		
	}
	
	/**
	 * Each report method only picks the status code; sendStatus stores it and emits only when
	 * connected.
	 */
	public final void reportIdle(){
		sendStatus(STATUS_NONE);
	}
	
	public final void reportOnline(){
		sendStatus(STATUS_ONLINE);
	}
	
	public final void reportAway(){
		sendStatus(STATUS_AWAY);
	}
	
	public final void reportOffline(){
		sendStatus(STATUS_OFFLINE);
	}
	
	/**
	 * While disconnected the status is only kept; the next connect sends it.
	 */
	private void sendStatus(int newStatus){
		status = newStatus;
		if (connected) {
			// uid stays "0" when no user is logged in or the user has no id.
			String uid = "0";
			if(SdkContext.getInstance().user != null && SdkContext.getInstance().user.getUserId() != null){
				uid = SdkContext.getInstance().user.getUserId();
			}
			String mid = PlatformUtils.getImei(SdkContext.getInstance().applicationContext);
			String udid = PlatformUtils.getAndroidId(SdkContext.getInstance().applicationContext);
			String appkey = SdkContext.getInstance().appKey;
			StringBuilder sb = new StringBuilder();
			// Token is the MD5 of uid, appkey, salt and mid joined with no separators; for
			// example, uid 42 and appkey k hash "42k" followed by the salt and then the mid.
			sb.append(uid).append(appkey).append(tokenSalt).append(mid);
			String token = PlatformUtils.getMD5(sb.toString());
			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", uid);
				obj.put("status", status);				
				obj.put("appkey", appkey);
				obj.put("mid", mid);
				obj.put("udid", udid);
				obj.put("token", token);
				// Carries the same fields as the heartbeat plus the numeric status.
				socket.emit("status", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			    ErrorHandler.handle(e);
			}
		}		
	}
	
	/**
	 * Owned by the connect listener, disconnect and destroy; null whenever no heartbeat is
	 * scheduled.
	 */
	Timer heartbeatTimer = null;

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					try {
						// Checked again here because a tick may already be queued when the
						// connection drops.
						if (connected) {
							String uid = "0";
							if(SdkContext.getInstance().user != null && SdkContext.getInstance().user.getUserId() != null){
								uid = SdkContext.getInstance().user.getUserId();
							}
							String mid = PlatformUtils.getImei(SdkContext.getInstance().applicationContext);
							String udid = PlatformUtils.getAndroidId(SdkContext.getInstance().applicationContext);
							String appkey = SdkContext.getInstance().appKey;
							StringBuilder sb = new StringBuilder();
							// Same token formula as sendStatus; it is rebuilt on each tick, so a
							// login between ticks changes the uid sent.
							sb.append(uid).append(appkey).append(tokenSalt).append(mid);
							String token = PlatformUtils.getMD5(sb.toString());
							JSONObject obj = new JSONObject();
							try {
								obj.put("uid", uid);								
								obj.put("appkey", appkey);
								obj.put("mid", mid);
								obj.put("udid", udid);
								obj.put("token", token);
								socket.emit("heartbeatmonitor", obj);
							} catch (JSONException e) {
								e.printStackTrace();
							    ErrorHandler.handle(e);
							}							
						}
						WMLog.error("HeartbeatMonitor onConnect true");
					} catch (Exception e) {
						e.printStackTrace();
						WMLog.error("HeartbeatMonitor onConnect false");
					}
					break;
			}
		super.handleMessage(msg);
		}
	};

	/**
	 * Only stops the heartbeat and releases the socket and singleton references; call disconnect
	 * first to close the connection and remove the listeners.
	 */
	public final void destroy(){
		
		socket = null;
		instance = null;
		
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}		
	}
	
}
