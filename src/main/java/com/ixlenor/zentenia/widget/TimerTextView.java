/*
 * Shows the selected user's current hour and minute behind one of two region labels, re-rendering
 * on each handler message that it reposts itself while attached to a window.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.TimeUtils;
import com.zcyx.lib.utils.MyHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimerTextView extends TextView implements MyHandler.HandleMessageListener
{
	/**
	 * Shared by all instances; resetTime resets its zone before every format.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private boolean isRunning = false;

	public TimerTextView(Context context) {
		this(context, null);
	}

	public TimerTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TimerTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	MyHandler myHandler = new MyHandler(this);


	private void resetTime()
	{
		String text = "";
		String timeZone = ZenteNiaUsersManager.getInstance().getSelectedUser() == null ? "" : ZenteNiaUsersManager
				.getInstance().getSelectedUser().timeZone;
		// No selected user or an empty zone falls back to the fixed default.
		if (TextUtils.isEmpty(timeZone))
		{
			timeZone = "GMT-08";
		}
		// Any zone TimeUtils does not count as China gets the second label.
		boolean isChina = TimeUtils.isInChina(timeZone);
		text = isChina ? "中国" : "美国";
		text += " ";
		TimeZone zone = TimeZone.getTimeZone(timeZone);
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		text += sdf.format(Calendar.getInstance().getTime());
		this.setText(text);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (isRunning)
		{
			resetTime();
			// Reposts with no delay, so refreshes repeat while isRunning stays true.
			myHandler.sendEmptyMessage(0);
		}
		else
		{
			// After detach clears the flag, the next message ends the loop here.
			myHandler.removeMessages(0);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		isRunning = true;
		myHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		isRunning = false;
	}
}
