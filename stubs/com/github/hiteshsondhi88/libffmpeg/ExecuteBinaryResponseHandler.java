/* Stand-in for FFmpeg for Android's ExecuteBinaryResponseHandler: what FFmpeg.execute reports to. */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

	public void onStart() {
	}

	public void onProgress(String message) {
	}

	public void onSuccess(String message) {
	}

	public void onFailure(String message) {
	}

	public void onFinish() {
	}
}
