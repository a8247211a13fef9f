/*
 * Walks through one play session with XMMediaPlayerAPI, in order. It sets up an activity showing
 * XMGLSurfaceView, initialises the SDK and registers a callback that prints each connection and
 * coin event. It then starts a session on the local host at port 9000 with 5 coins, presses and
 * releases the left rocker and the shells keys, charges 2 coins, settles, rotates, mutes and
 * stops. Nothing is asserted; each call's return value is printed.
 */
package norbedex.xiaoming.example;

import android.app.Activity;

import norbedex.xiaoming.media.IMediaPlayerCallBack;
import norbedex.xiaoming.media.XMGLSurfaceView;
import norbedex.xiaoming.media.XMMediaPlayerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part: shows the video view, plays a session on localhost and prints what happens.
 * Run it with mvn -q test -Dtest=PlayerExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new XMGLSurfaceView(activity));

		XMMediaPlayerAPI.initSDk();
		// Registered before startPlay, so the connection result already reaches this callback.
		XMMediaPlayerAPI.regsterPlayerCallBack(new IMediaPlayerCallBack() {
			public void OnConnOk() {
				System.out.println("event: connected");
			}

			public void OnConnFailed() {
				System.out.println("event: connection failed");
			}

			public void OnConnClose() {
				System.out.println("event: connection closed");
			}

			public void OnCurrencyChargeR(long coins, String msg) {
				System.out.println("event: charged " + coins + " (" + msg + ")");
			}

			public void OnCurrencyUnchargeR(long coins, String msg) {
				System.out.println("event: settled " + coins + " (" + msg + ")");
			}
		});

		// Rocker controls take the enum's ordinal as an int code.
		int left = XMMediaPlayerAPI.XM_ROCKER_TYPE.XM_ROCKER_LEFT.ordinal();
		// The timestamp is whole seconds since the epoch, passed as a string.
		System.out.println("startPlay: " + XMMediaPlayerAPI.startPlay("127.0.0.1", 9000, "1001", "player", "app", "token",
				String.valueOf(System.currentTimeMillis() / 1000), "device", 5));
		System.out.println("setRockerDown(left): " + XMMediaPlayerAPI.setRockerDown(left));
		System.out.println("setRockerUp(left): " + XMMediaPlayerAPI.setRockerUp(left));
		System.out.println("shellsSendDown: " + XMMediaPlayerAPI.shellsSendDown());
		System.out.println("shellsSendUp: " + XMMediaPlayerAPI.shellsSendUp());
		System.out.println("addCharge(2): " + XMMediaPlayerAPI.addCharge(2));
		System.out.println("settlement: " + XMMediaPlayerAPI.settlement());
		XMMediaPlayerAPI.setRotate(0);
		System.out.println("setRotate(0) done");
		XMMediaPlayerAPI.closeSound();
		System.out.println("closeSound done");
		XMMediaPlayerAPI.stopPlay();
		System.out.println("stopPlay done");
	}
}
