/*
 * Checks the static XMMediaPlayerAPI through the events its callback logs. Start fails on an empty
 * ip or a bad port, start and stop report ok and close, and events stop once the callback is
 * cleared. Controls answer -1 outside a session, and charging draws coins from a purse that
 * settlement refills. Session state is static, so tearDown stops any session a test left open.
 */
package norbedex.xiaoming.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xmengine.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class XMMediaPlayerAPITest {
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		XMMediaPlayerAPI.initSDk();
		XMMediaPlayerAPI.regsterPlayerCallBack(new IMediaPlayerCallBack() {
			public void OnConnOk() {
				events.add("ok");
			}

			public void OnConnFailed() {
				events.add("failed");
			}

			public void OnConnClose() {
				events.add("close");
			}

			public void OnCurrencyChargeR(long coins, String msg) {
				events.add("charge " + coins);
			}

			public void OnCurrencyUnchargeR(long coins, String msg) {
				events.add("uncharge " + coins);
			}
		});
	}

	@After
	public void tearDown() {
		XMMediaPlayerAPI.stopPlay();
	}

	private static int start(String ip, int port, int coins) {
		return XMMediaPlayerAPI.startPlay(ip, port, "1", "player", "app", "token", "0", "device", coins);
	}

	@Test
	public void playSessionReportsItsEventsToTheRegisteredCallbackOnly() {
		assertEquals(-1, start("", 9000, 5));
		// Port 0 is below the valid range.
		assertEquals(-1, start("127.0.0.1", 0, 5));
		assertEquals(0, start("127.0.0.1", 9000, 5));
		XMMediaPlayerAPI.stopPlay();
		assertEquals(Arrays.asList("failed", "failed", "ok", "close"), events);

		// null clears the callback, so the next session's ok and close are logged nowhere and the
		// count stays 4.
		XMMediaPlayerAPI.regsterPlayerCallBack(null);
		assertEquals(0, start("127.0.0.1", 9000, 5));
		XMMediaPlayerAPI.stopPlay();
		assertEquals(4, events.size());
	}

	@Test
	public void controlsWorkOnlyDuringASession() {
		assertEquals(-1, XMMediaPlayerAPI.setRockerDown(0));
		assertEquals(-1, XMMediaPlayerAPI.shellsSendDown());
		start("127.0.0.1", 9000, 5);
		for (XMMediaPlayerAPI.XM_ROCKER_TYPE type : XMMediaPlayerAPI.XM_ROCKER_TYPE.values()) {
			assertEquals(0, XMMediaPlayerAPI.setRockerDown(type.ordinal()));
			assertEquals(0, XMMediaPlayerAPI.setRockerUp(type.ordinal()));
		}
		// A code equal to the number of types is one past the last ordinal.
		assertEquals(-1, XMMediaPlayerAPI.setRockerDown(XMMediaPlayerAPI.XM_ROCKER_TYPE.values().length));
		assertEquals(0, XMMediaPlayerAPI.shellsEnhanceDown());
		assertEquals(0, XMMediaPlayerAPI.shellsEnhanceUp());
		assertEquals(0, XMMediaPlayerAPI.shellsSendDown());
		assertEquals(0, XMMediaPlayerAPI.shellsSendUp());
	}

	@Test
	public void chargeTakesCoinsFromThePurseAndSettlementGivesThemBack() {
		assertEquals(-1, XMMediaPlayerAPI.addCharge(1));
		start("127.0.0.1", 9000, 5);
		// With 5 coins, charging 3 leaves 2, so a second charge of 3 is refused with no event.
		// Settlement returns the 3, and the full 5 can then be charged.
		assertEquals(0, XMMediaPlayerAPI.addCharge(3));
		assertEquals(-1, XMMediaPlayerAPI.addCharge(3));
		assertEquals(0, XMMediaPlayerAPI.settlement());
		assertEquals(0, XMMediaPlayerAPI.addCharge(5));
		assertEquals(Arrays.asList("ok", "charge 3", "uncharge 3", "charge 5"), events);
	}

	@Test
	public void soundTurnsOnAndOff() {
		XMMediaPlayerAPI.openSound();
		// EngineStandIn.soundOn holds the state that the sound calls set.
		assertTrue(EngineStandIn.soundOn);
		XMMediaPlayerAPI.closeSound();
		assertFalse(EngineStandIn.soundOn);
	}
}
