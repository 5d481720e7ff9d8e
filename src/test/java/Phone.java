import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

/**
 * Starts MyMidlet in MicroEmulator with no window, as the phone starts it, and drives it with keys
 * that queue with the paints that MyMidlet's repaint thread asks for.
 */
class Phone {
	static final int FIRE = GameCanvas.KEY_FIRE, BACK = GameCanvas.KEY_BACK, UP = GameCanvas.KEY_UP,
			DOWN = GameCanvas.KEY_DOWN, LEFT = GameCanvas.KEY_LEFT, RIGHT = GameCanvas.KEY_RIGHT, JUMP = GameCanvas.KEY_NUM5;

	final MyMidlet midlet;
	final GameCanvas canvas;
	/** the states the canvas went through from its start to the splash */
	String startStates = "";
	final AtomicInteger paints = new AtomicInteger();

	/** starts the game and waits for the splash */
	Phone() {
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "MyMidlet" });
		DeviceImpl.getEmulatorContext().getDisplayComponent()
				.addDisplayRepaintListener(image -> paints.incrementAndGet());
		midlet = (MyMidlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		waitFor("the splash", () -> {
			String state = " " + canvas.state;
			if (!startStates.endsWith(state))
				startStates += state;
			return canvas.state == GameCanvas.STATE_SPLASH;
		});
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** presses and releases each key in turn, a frame apart */
	void key(int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			frames(1);
		}
	}

	/** holds a key down for the given number of frames */
	void hold(int key, int frames) {
		display().keyPressed(key);
		frames(frames);
		display().keyReleased(key);
		frames(1);
	}

	/** waits for n paints of the screen */
	void frames(int n) {
		int painted = paints.get() + n;
		waitFor(n + " frames", () -> paints.get() >= painted);
	}

	/** platforms 12 px apart, so that no flyer comes, the first of the given type at x 40 */
	static int[][] platforms(int firstType) {
		return new int[][] { { 40, firstType, 0, 0 }, { 140, 1, 0, 0 }, { 240, 1, 0, 0 }, { 340, 1, 0, 0 } };
	}

	/** opens the menu, lays out the platforms, and starts a game */
	void play() {
		key(FIRE);
		onPhone(() -> canvas.platforms = platforms(1));
		key(FIRE);
	}

	/** ends the game in play with the given score and ranks it with fire, against the first table */
	void rank(int score) {
		onPhone(() -> {
			canvas.resetScores();
			canvas.score = score;
			canvas.gameOver = true;
		});
		key(FIRE);
	}

	/** runs r on the phone's event thread, between two paints, and waits for it */
	void onPhone(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		canvas.display.callSerially(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
