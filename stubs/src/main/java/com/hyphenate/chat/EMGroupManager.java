// Plain stand-in for the Hyphenate group manager, written from the app's callers: keeps the group listeners.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

	private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		listeners.add(listener);
	}
}
