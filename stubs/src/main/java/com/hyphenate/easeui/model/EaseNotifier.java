// Plain stand-in for the Hyphenate EaseUI new-message notifier, written from the app's callers: as the app's settings
// hook allows, it posts a notification with the message, plays the default notification tone and vibrates briefly.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.List;

public class EaseNotifier {

	private static final int NOTIFICATION_ID = 341;

	public void onNewMesg(List<EMMessage> messages) {
		EMMessage message = messages.get(messages.size() - 1);
		if (!EaseUI.getInstance().getSettingsProvider().isMsgNotifyAllowed(message)) {
			return;
		}
		Context context = EaseUI.getInstance().getContext();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getFrom())
				.setContentText(message.getText())
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	public void viberateAndPlayTone(EMMessage message) {
		Context context = EaseUI.getInstance().getContext();
		EaseUI.EaseSettingsProvider settings = EaseUI.getInstance().getSettingsProvider();
		if (settings.isMsgSoundAllowed(message)) {
			MediaPlayer tone = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (tone != null) {
				tone.setOnCompletionListener(MediaPlayer::release);
				tone.start();
			}
		}
		if (settings.isMsgVibrateAllowed(message)) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		}
	}
}
