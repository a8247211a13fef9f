/*
 * Wraps one decoder shared by every instance and turns its exceptions into false or -1 results.
 * decodecInit creates and sets up an H.264 decoder only when none exists. Until then the input,
 * output and texture calls return false or -1. decodecRelease frees the decoder and clears the
 * shared field, so a later decodecInit can build a new one.
 */
package norbedex.xiaoming.codec;

import android.util.Log;

public class VideoDecodecNative {
	/**
	 * Static, so every instance drives the same decoder.
	 */
	private static MediaCodecVideoDecoder videoCodec = null;

	public boolean isH264HwSupported() {
		return MediaCodecVideoDecoder.isH264HwSupported();
	}

	/**
	 * Returns false if a decoder already exists. If initDecode throws, the field stays set, so
	 * later calls return false until decodecRelease.
	 */
	public boolean decodecInit(int width, int height) {
		if (videoCodec == null) {
			videoCodec = new MediaCodecVideoDecoder();
			try {
				return videoCodec.initDecode(
						MediaCodecVideoDecoder.VideoCodecType.VIDEO_CODEC_H264, width, height);
			} catch (Exception e) {
				Log.d("videoCodec", "initDecode fail!" + e.toString());
			}
		}
		return false;
	}

	public void decodecRelease() {
		if (videoCodec != null) {
			videoCodec.release();
			videoCodec = null;
		}
	}

	public boolean decodecInputBuffer(byte[] buff, int bufflen, int pts) {
		if (videoCodec == null)
			return false;
		try {
			return videoCodec.decodeInputBuffer(buff, bufflen, pts);
		} catch (Exception e) {
			Log.d("videoCodec", "decodecInputBuffer fail!" + e.toString());
		}
		return false;
	}

	public boolean decodecOutputBuffer() {
		if (videoCodec == null)
			return false;
		try {
			return videoCodec.decodeOutputBuffer();
		} catch (Exception e) {
			
			Log.d("videoCodec", "decodeOutputBuffer fail!" + e.toString());
		}
		return false;
	}

	/**
	 * Gives -1 when there is no decoder or it has no textureListener.
	 */
	public int deocdecOutputTexture() {
		if (videoCodec == null)
			return -1;
		if(videoCodec.textureListener == null)
			return -1;
		return videoCodec.textureListener.getTextureID();
	}

	public static native void textureUpdate();

}
