// Stand-in for the fir.im SDK's update-check callback, written from the app's callers.
package im.fir.sdk;

/** All four run on the main thread: onStart, then onSuccess or onFail, then onFinish. */
public interface VersionCheckCallback {
	void onStart();

	void onSuccess(String versionJson);

	void onFail(Exception exception);

	void onFinish();
}
