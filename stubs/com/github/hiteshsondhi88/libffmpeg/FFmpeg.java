/*
 * Stand-in for FFmpeg for Android (com.writingminds:FFmpegAndroid), whose Android binary cannot
 * run on this host: each command is handed on to the host's own ffmpeg program.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

	private static final FFmpeg instance = new FFmpeg();

	public static FFmpeg getInstance(Context context) {
		return instance;
	}

	/** Reports success when ffmpeg runs here; throws when it does not. */
	public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
		try {
			if (start(new String[] { "-version" }).waitFor() != 0) {
				throw new FFmpegNotSupportedException("ffmpeg fails here");
			}
		} catch (IOException | InterruptedException e) {
			throw new FFmpegNotSupportedException("ffmpeg does not run here: " + e);
		}
		handler.onStart();
		handler.onSuccess();
		handler.onFinish();
	}

	/** Runs ffmpeg with cmd on a worker thread; reports its output and outcome on the main thread. */
	public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		handler.onStart();
		new Thread(() -> {
			StringBuilder output = new StringBuilder();
			boolean ok = false;
			try {
				Process process = start(cmd);
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for (String line; (line = in.readLine()) != null;) {
					output.append(line).append('\n');
					final String message = line;
					main.post(() -> handler.onProgress(message));
				}
				ok = process.waitFor() == 0;
			} catch (IOException | InterruptedException e) {
				output.append(e);
			}
			final boolean success = ok;
			main.post(() -> {
				if (success) {
					handler.onSuccess(output.toString());
				} else {
					handler.onFailure(output.toString());
				}
				handler.onFinish();
			});
		}).start();
	}

	private static Process start(String[] cmd) throws IOException {
		List<String> command = new ArrayList<>(Arrays.asList(cmd));
		command.add(0, "ffmpeg");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		return process;
	}
}
