package com.ixlenor.zentenia.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;

import de.greenrobot.event.EventBus;

/**
 * Watches for the outgoing call after the hotline is dialled (one listener at a time): posts
 * RING_START_TIME when a call goes off hook without ringing first and RING_END_TIME when it is
 * idle again (data: the time as "yyyy-MM-dd HH:mm:ss"), then stops.
 */
public class CallStateListener extends PhoneStateListener {

	private static CallStateListener sListener;
	private final TelephonyManager tm;
	private boolean offHook, ringing;

	private CallStateListener(Context ctx) {
		tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static void listen(Context ctx) {
		if (sListener != null) {
			sListener.tm.listen(sListener, LISTEN_NONE);
		}
		sListener = new CallStateListener(ctx);
		sListener.tm.listen(sListener, LISTEN_CALL_STATE);
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			ringing = true;
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK && !offHook && !ringing) {
			offHook = true;
			post(EventConstat.RING_START_TIME);
		} else if (state == TelephonyManager.CALL_STATE_IDLE && offHook) {
			tm.listen(this, LISTEN_NONE);
			post(EventConstat.RING_END_TIME);
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			ringing = false;
		}
	}

	private void post(String msg) {
		EventBus.getDefault().post(new BusEvent(msg, TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")));
	}
}
