/*
 * Timer task that carries heartbeat ticks from the Timer thread to HeartbeatSocket's handler,
 * which does the network work on its own thread.
 */
package com.nortavo.platform.common;

import android.os.Message;

import java.util.TimerTask;

final class HeartbeatTimerTask extends TimerTask {
	final HeartbeatSocket heartbeatSocket;

	HeartbeatTimerTask(HeartbeatSocket heartbeatSocket){
	    this.heartbeatSocket = heartbeatSocket;
	}

	public final void run() {
		Message msg = new Message();
		msg.what = 1;
		this.heartbeatSocket.handler.sendMessage(msg);
	}
}
