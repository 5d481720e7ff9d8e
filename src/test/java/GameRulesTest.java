/*
 * Checks the rules beneath the jobs on one game, which start() launches once and every test
 * shares. Each test first builds the state it needs on the event thread, mostly through setUp: it
 * resets the game, lays out four platforms with the chosen type first at x 40, and places the
 * player. Then it waits with Phone.waitFor, which fails after 30 seconds, for the fields the game
 * loop changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, each set up on a game running in MicroEmulator. */
public class GameRulesTest {
	static Phone phone;
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		phone = new Phone();
		game = phone.canvas;
		phone.play();
	}

	/** a fresh game with one platform of the given type at x 40 and the player at (x, y) */
	static void setUp(int type, int x, int y, boolean jumping) {
		phone.onPhone(() -> {
			game.resetGame();
			game.platforms = Phone.platforms(type);
			game.playerX = x;
			game.playerY = y;
			// The projected point and the jump start are set to the player's own point, so no
			// earlier move carries over.
			game.projectedX = x;
			game.projectedY = y;
			game.jumpStartX = x;
			game.jumpStartY = y;
			game.jumping = jumping;
			game.playerState = jumping ? 5 : 0;
		});
	}

	@Test
	public void scoresRankBelowEqualOnesAndBelowAllFiveNotAtAll() {
		phone.onPhone(() -> {
			game.resetScores();
			game.names = new String[] { "A", "B", "C", "D", "E" };
			game.score = 500;
		});
		// insertScore returns the slot. 500 ties slot 2 and goes below it, into 3; the scores and
		// names below shift down one, the 30 drops out, and slot 3 keeps the name it held.
		assertEquals(3, game.insertScore());
		assertArrayEquals(new int[] { 1000, 800, 500, 500, 300 }, GameCanvas.highScores);
		assertArrayEquals(new String[] { "A", "B", "C", "D", "D" }, game.names);

		game.score = 299;
		// 299 is below all five, so the result is 5 and nothing moves.
		assertEquals(5, game.insertScore());
		assertArrayEquals(new int[] { 1000, 800, 500, 500, 300 }, GameCanvas.highScores);
	}

	@Test
	public void aSaveAfterTheStoreWasClosedWritesTheRecordThatLoadingReads() throws Exception {
		int[] saved = { 900, 700, 400, 200, 10 };
		String[] names = { "AAA", "BBB", "CCC", "DDD", "EEE" };
		Exception[] failure = new Exception[1];
		int[] read = new int[5];
		String[] readNames = new String[5];
		phone.onPhone(() -> {
			try {
				// The first save closes the store; the second opens it again.
				game.resetScores();
				game.saveScores();
				System.arraycopy(saved, 0, GameCanvas.highScores, 0, 5);
				game.names = names.clone();
				game.saveScores();

				// The layout: five ints, then five UTF strings.
				RecordStore store = RecordStore.openRecordStore("BattleSave", false);
				DataInputStream record = new DataInputStream(new ByteArrayInputStream(
						store.getRecord(store.getNextRecordID() - 1)));
				for (int i = 0; i < 5; i++)
					read[i] = record.readInt();
				for (int i = 0; i < 5; i++)
					readNames[i] = record.readUTF();

				// The game is handed the open store and its table is cleared, so what loadScores
				// fills in can only come from the record.
				GameCanvas.recordStore = store;
				game.resetScores();
				game.names = new String[5];
				game.loadScores();
			} catch (Exception e) {
				// An exception on the event thread is kept and rethrown on the test thread, where
				// JUnit reports it.
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		assertArrayEquals(saved, read);
		assertArrayEquals(names, readNames);
		assertArrayEquals(saved, GameCanvas.highScores);
		assertArrayEquals(names, game.names);
	}

	@Test
	public void aLandingCountsOnTheMiddleOfAWidePlatformAndAnywhereOnANarrowOne() {
		// Over the wide platform's edge, x 40 to 75, the player falls past it.
		setUp(1, 20, 135, true);
		phone.frames(1);
		// A frame later the throw goes on, with no scroll begun, so the player is still falling.
		assertTrue(game.throwTime > 0);
		assertFalse(game.scrolling);

		setUp(1, 60, 135, true);
		Phone.waitFor("the landing", () -> game.scrolling);
		assertEquals(124, game.playerY);
		// Landing on the wide platform starts its sink timer at 1.
		assertEquals(1, game.platforms[0][2]);

		// The narrow platform is 25 px wide and starts no sink timer.
		setUp(2, 20, 135, true);
		Phone.waitFor("the landing", () -> game.scrolling);
		assertEquals(124, game.playerY);
		assertEquals(0, game.platforms[0][2]);
	}

	@Test
	public void aWidePlatformSinksAfterSixtyFramesAndTakesThePlayerUnder() {
		setUp(1, 76, 124, false);
		phone.onPhone(() -> game.platforms[0][2] = 50);
		// The timer is set ten short of the sixty frames, so four frames on nothing has sunk yet.
		phone.frames(4);
		assertEquals(0, game.platforms[0][3]);
		Phone.waitFor("the sinking", () -> game.platforms[0][3] > 0);
		// The player goes down with the platform, within 4 px of standing height plus the sink
		// depth.
		assertEquals(124 + game.platforms[0][3], game.playerY, 4);
		Phone.waitFor("the death", () -> game.playerState == 8);
		Phone.waitFor("the game over", () -> game.gameOver);
		// At game over the timer holds -1.
		assertEquals(-1, game.platforms[0][2]);
	}

	@Test
	public void aFlyerKnocksThePlayerDownIntoTheWaterAndTheGameEnds() {
		setUp(1, 100, 100, true);
		phone.onPhone(() -> {
			// Moving the first platform to x 300 leaves nothing under the player, and the flyer at
			// (100, 95) starts just above the player at (100, 100).
			game.platforms[0][0] = 300;
			game.flyers[0] = new int[] { 100, 95, 1 };
			// Unless knocked down, the player would move on to the jump's x.
			game.jumpStartX = 130;
		});
		Phone.waitFor("the knock", () -> game.playerState == 7);
		Phone.waitFor("the death", () -> game.dying);
		// Knocked down, the player stays at x 100 instead of moving toward 130.
		assertEquals(100, game.playerX);
		Phone.waitFor("the death to play", () -> !game.dying);
		assertEquals(8, game.playerState);
		Phone.waitFor("the game over", () -> game.gameOver);
	}

	@Test
	public void touchingATargetAddsItsBonus() {
		setUp(1, 76, 124, false);
		phone.onPhone(() -> game.targets[0] = new int[] { 70, 130, 0, 1 });
		// The target at (70, 130) is beside the player standing at (76, 124); its counter reaching
		// 5 marks the bonus as counted.
		Phone.waitFor("the bonus", () -> game.targets[0][2] >= 5);
		assertTrue(game.score >= 1 && game.score <= 66);
		Phone.waitFor("the bonus to float away", () -> game.targets[0][3] == 0);
		// Once the bonus has floated away, hitBonus is back to 0.
		assertEquals(0, game.hitBonus);
	}

	@Test
	public void leavingTheScreenEndsTheGameUnlessKnockedDown() {
		setUp(1, 170, 60, true);
		phone.onPhone(() -> {
			game.projectedX = 180;
			// State 7, the knocked-down state from the flyer test, keeps the player from ending
			// the game on leaving the screen.
			game.playerState = 7;
		});
		phone.frames(2);
		assertFalse(game.gameOver);

		setUp(1, 170, 60, true);
		phone.onPhone(() -> game.projectedX = 180);
		Phone.waitFor("the game over", () -> game.gameOver);
		// Leaving the screen ends the game with the player put at the bottom edge, y equal to the
		// screen height.
		assertEquals(game.getHeight(), game.playerY);
	}
}
