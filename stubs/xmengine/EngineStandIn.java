/*
 * Robolectric shadows keep one session in static fields: startPlay opens it with coins as the
 * purse, addCharge moves coins from purse to machine, settlement moves them all back, and each
 * change is reported through a new XMMediaPlayerAPI callback; decoder frame notices only increment
 * framesTold.
 */
package xmengine;

import norbedex.xiaoming.codec.VideoDecodecNative;
import norbedex.xiaoming.media.PlayRenderNative;
import norbedex.xiaoming.media.XMMediaPlayerAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native streaming engine (libxmmediaplayer) and the game's server behind it:
 * Robolectric shadows of the natives of XMMediaPlayerAPI, PlayRenderNative and VideoDecodecNative.
 * One session at a time is kept in memory; events are called back as the engine does, through new
 * XMMediaPlayerAPI and PlayRenderNative instances.
 */
public class EngineStandIn {
	private static boolean open;
	private static long purse;
	private static long machine;
	public static boolean soundOn;
	public static int framesTold;

	@Implements(XMMediaPlayerAPI.class)
	public static class PlayerAPI {
		@Implementation
		protected static int startPlay(String ip, int port, String userId, String username, String AppId, String token, String timeStamp, String deviceId, int coins) {
			if (ip == null || ip.isEmpty() || port < 1 || port > 65535) {
				new XMMediaPlayerAPI().OnConnFailed();
				return -1;
			}
			open = true;
			purse = coins;
			machine = 0;
			new XMMediaPlayerAPI().OnConnOk();
			return 0;
		}

		@Implementation
		protected static void stopPlay() {
			if (open) {
				open = false;
				new XMMediaPlayerAPI().OnConnClose();
			}
		}

		@Implementation
		protected static void setRotate(int rotate) {
			new PlayRenderNative().setRotate(rotate);
		}

		@Implementation
		protected static void openSound() {
			soundOn = true;
		}

		@Implementation
		protected static void closeSound() {
			soundOn = false;
		}

		@Implementation
		protected static int setRockerDown(int pcode) {
			return rocker(pcode);
		}

		@Implementation
		protected static int setRockerUp(int pcode) {
			return rocker(pcode);
		}

		private static int rocker(int pcode) {
			return open && pcode >= 0 && pcode < XMMediaPlayerAPI.XM_ROCKER_TYPE.values().length ? 0 : -1;
		}

		@Implementation
		protected static int shellsEnhanceDown() {
			return open ? 0 : -1;
		}

		@Implementation
		protected static int shellsEnhanceUp() {
			return open ? 0 : -1;
		}

		@Implementation
		protected static int shellsSendDown() {
			return open ? 0 : -1;
		}

		@Implementation
		protected static int shellsSendUp() {
			return open ? 0 : -1;
		}

		@Implementation
		protected static int addCharge(int coins) {
			if (!open || coins <= 0 || coins > purse)
				return -1;
			purse -= coins;
			machine += coins;
			new XMMediaPlayerAPI().OnCurrencyChargeR(coins, "charged");
			return 0;
		}

		@Implementation
		protected static int settlement() {
			if (!open)
				return -1;
			long back = machine;
			purse += back;
			machine = 0;
			new XMMediaPlayerAPI().OnCurrencyUnchargeR(back, "settled");
			return 0;
		}
	}

	@Implements(PlayRenderNative.class)
	public static class RenderNative {
		@Implementation
		protected static int getTexture() {
			return new VideoDecodecNative().deocdecOutputTexture();
		}
	}

	@Implements(VideoDecodecNative.class)
	public static class DecoderNative {
		@Implementation
		protected static void textureUpdate() {
			framesTold++;
		}
	}
}
