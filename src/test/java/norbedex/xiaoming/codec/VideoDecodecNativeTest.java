/*
 * Runs VideoDecodecNative and MediaCodecVideoDecoder against Robolectric's MediaCodec. The tests
 * check that there is no input or output before init or after release, that only one decoder is
 * open at a time, and that a texture id exists while open and -1 after. They also check that each
 * frame is reported to the engine and that hardware H.264 support is read from a codec list the
 * test fills.
 */
package norbedex.xiaoming.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import xmengine.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoDecodecNativeTest {
	private final VideoDecodecNative codec = new VideoDecodecNative();
	private final byte[] frame = new byte[64];

	@After
	public void tearDown() {
		codec.decodecRelease();
	}

	@Test
	public void decodesToATextureUntilReleased() {
		assertFalse(codec.decodecInputBuffer(frame, frame.length, 0));
		assertFalse(codec.decodecOutputBuffer());
		assertTrue(codec.decodecInit(320, 240));
		// A second init while one decoder is open is refused.
		assertFalse("one decoder at a time", codec.decodecInit(320, 240));
		for (int pts = 0; pts < 3; pts++)
			assertTrue(codec.decodecInputBuffer(frame, frame.length, pts));
		// Robolectric's codec first reports a format change, a negative index, so the output call
		// returns false; the next call gets a buffer.
		assertFalse("the format change comes first", codec.decodecOutputBuffer());
		assertTrue(codec.decodecOutputBuffer());
		assertTrue(codec.deocdecOutputTexture() > 0);
		codec.decodecRelease();
		assertEquals(-1, codec.deocdecOutputTexture());
		assertFalse(codec.decodecInputBuffer(frame, frame.length, 3));
	}

	@Test
	public void eachDecodedFrameIsToldToTheEngine() throws Exception {
		MediaCodecVideoDecoder decoder = new MediaCodecVideoDecoder();
		decoder.initDecode(MediaCodecVideoDecoder.VideoCodecType.VIDEO_CODEC_H264, 320, 240);
		// The counter is static and other tests add to it, so only its change is checked.
		int told = EngineStandIn.framesTold;
		// what the SurfaceTexture does when the codec renders a frame to it
		decoder.textureListener.onFrameAvailable(decoder.textureListener.surfaceTexture);
		assertEquals(told + 1, EngineStandIn.framesTold);
		decoder.release();
	}

	// MediaCodecList reads its codecs once a test, so each test adds them before it asks.
	@Test
	public void softwareDecodersAndHardwareEncodersGiveNoHardwareSupport() {
		// Each codec fails one check of isH264HwSupported: the first is not hardware and the
		// second is an encoder, so neither counts.
		addAvcCodec("c2.soft.avc.decoder", false, false);
		addAvcCodec("c2.hw.avc.encoder", true, true);
		assertFalse(codec.isH264HwSupported());
	}

	@Test
	public void aHardwareAvcDecoderGivesHardwareSupport() {
		addAvcCodec("c2.hw.avc.decoder", true, false);
		assertTrue(codec.isH264HwSupported());
	}

	private static void addAvcCodec(String name, boolean hardware, boolean encoder) {
		// The video/avc format makes the codec report the H.264 mime that the check compares
		// against, ignoring case.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsHardwareAccelerated(hardware).setIsEncoder(encoder)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240))
						.setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface }).build())
				.build());
	}
}
