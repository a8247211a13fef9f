package norbedex.xiaoming.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hardware video decoder on MediaCodec. Decoded frames go to a SurfaceTexture on an OES texture,
 * which textureListener hands out.
 */
public class MediaCodecVideoDecoder {
	private static final long DEQUEUE_TIMEOUT_US = 10000;

	public enum VideoCodecType {
		VIDEO_CODEC_H264("video/avc");

		final String mime;

		VideoCodecType(String mime) {
			this.mime = mime;
		}
	}

	private MediaCodec mediaCodec;
	private Surface surface;
	public TextureListener textureListener;

	/**
	 * True when the codec list holds a hardware-accelerated H.264 decoder.
	 */
	public static boolean isH264HwSupported() {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (info.isEncoder() || !info.isHardwareAccelerated())
				continue;
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(VideoCodecType.VIDEO_CODEC_H264.mime))
					return true;
			}
		}
		return false;
	}

	public boolean initDecode(VideoCodecType type, int width, int height) throws IOException {
		textureListener = new TextureListener();
		surface = new Surface(textureListener.surfaceTexture);
		mediaCodec = MediaCodec.createDecoderByType(type.mime);
		mediaCodec.configure(MediaFormat.createVideoFormat(type.mime, width, height), surface, null, 0);
		mediaCodec.start();
		return true;
	}

	/**
	 * False when no input buffer is free within the timeout.
	 */
	public boolean decodeInputBuffer(byte[] buff, int bufflen, int pts) {
		int index = mediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
		if (index < 0)
			return false;
		ByteBuffer buffer = mediaCodec.getInputBuffer(index);
		buffer.clear();
		buffer.put(buff, 0, bufflen);
		mediaCodec.queueInputBuffer(index, 0, bufflen, pts, 0);
		return true;
	}

	/**
	 * Renders a decoded buffer to the surface; false on a format change or when none is ready.
	 */
	public boolean decodeOutputBuffer() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int index = mediaCodec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
		if (index < 0)
			return false;
		mediaCodec.releaseOutputBuffer(index, true);
		return true;
	}

	/**
	 * Also after an initDecode that threw part way.
	 */
	public void release() {
		if (mediaCodec != null) {
			mediaCodec.stop();
			mediaCodec.release();
			mediaCodec = null;
		}
		if (surface != null)
			surface.release();
		if (textureListener != null)
			textureListener.release();
	}

	/**
	 * Owns the OES texture and its SurfaceTexture, and tells the engine of each decoded frame.
	 */
	public static class TextureListener implements SurfaceTexture.OnFrameAvailableListener {
		private final int textureId;
		final SurfaceTexture surfaceTexture;
		private volatile boolean frameAvailable = false;

		TextureListener() {
			int target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
			int[] values = new int[1];
			GLES20.glGenTextures(1, values, 0);
			textureId = values[0];
			GLES20.glBindTexture(target, textureId);
			GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);
		}

		/**
		 * Latches a frame that has arrived; call it on the GL thread.
		 */
		public int getTextureID() {
			if (frameAvailable) {
				frameAvailable = false;
				surfaceTexture.updateTexImage();
			}
			return textureId;
		}

		@Override
		public void onFrameAvailable(SurfaceTexture st) {
			frameAvailable = true;
			VideoDecodecNative.textureUpdate();
		}

		void release() {
			surfaceTexture.release();
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		}
	}
}
