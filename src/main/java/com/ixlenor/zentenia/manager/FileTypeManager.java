package com.ixlenor.zentenia.manager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells audio and video files apart by their extension.
 */
public class FileTypeManager {
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb", "mpg", "mpeg");

	public static boolean isAudioFileType(String path) {
		return AUDIO.contains(extension(path));
	}

	public static boolean isVideoFileType(String path) {
		return VIDEO.contains(extension(path));
	}

	private static String extension(String path) {
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}
}
