/* Stand-in for FFmpeg for Android's exception: thrown where no ffmpeg program runs. */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

	public FFmpegNotSupportedException(String message) {
		super(message);
	}
}
