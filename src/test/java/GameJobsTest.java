/*
 * Checks each job of the game end to end. Every test starts MyMidlet afresh through Phone, sends
 * keys a frame apart, and reads GameCanvas fields once the paints have come. Changes a test makes
 * to game fields go through onPhone, so they run on the event thread between two paints. The high
 * score table is static and outlives a Phone, so tests that rank a score go through Phone.rank,
 * which resets the table first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test a job of the game, run in MicroEmulator as the phone runs it. */
public class GameJobsTest {

	@Test
	public void startShowsTheThreeLogoScreensThenTheSplash() {
		Phone phone = new Phone();
		// Each state is added once, when it is first seen, so the string lists the states in order
		// and ends with the splash, 3.
		assertEquals(" 0 1 2 3", phone.startStates);
	}

	@Test
	public void anyKeyOpensTheMenuWhoseSelectionWrapsAndFireOpensTheChosenScreen() {
		Phone phone = new Phone();
		// Any key, here the digit 1, leaves the splash for the menu.
		phone.key('1');
		assertEquals(GameCanvas.STATE_OPTIONS, phone.canvas.state);
		phone.key(Phone.UP);
		// Up from the first entry, 0, wraps to the last, 5, so the menu has six entries.
		assertEquals(5, phone.canvas.menuSel);
		phone.key(Phone.DOWN);
		assertEquals(0, phone.canvas.menuSel);
		// Down moves to entry 1, which fire opens as the sound option.
		phone.key(Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.STATE_SOUND_OPTION, phone.canvas.state);
	}

	@Test
	public void playTurnsTheAimChangesThePowerAndJumpsOntoAPlatformThatScrolls() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.play();
		phone.onPhone(() -> game.aimAngle = 86);
		phone.hold(Phone.UP, 5);
		// Five frames of up from 86 end at 88, so the angle stops there; down from 2 likewise
		// stops at 0.
		assertEquals(88, game.aimAngle);
		phone.onPhone(() -> game.aimAngle = 2);
		phone.hold(Phone.DOWN, 5);
		assertEquals(0, game.aimAngle);
		phone.hold(Phone.RIGHT, 2);
		assertEquals(80, game.powerScale);
		phone.hold(Phone.LEFT, 10);
		assertEquals(40, game.powerScale);

		// At 45 degrees and the lowest power, the jump from x 5 comes down on the platform at 40.
		phone.onPhone(() -> game.aimAngle = 45);
		phone.key(Phone.JUMP);
		assertTrue(game.jumping);
		// The landing starts the scroll, so waiting on scrolling marks it; 124 is the y the player
		// stands at on a platform.
		Phone.waitFor("the landing", () -> game.scrolling);
		assertEquals(124, game.playerY);
		Phone.waitFor("the scroll to end", () -> !game.scrolling);
		// After the scroll, the first platform's x is below 0, so it has moved off the left of the
		// screen.
		assertTrue(game.platforms[0][0] < 0);
		assertFalse(game.gameOver);
	}

	@Test
	public void fireAtGameOverRanksTheScoreAndResetsTheGame() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.play();
		phone.rank(400);
		assertEquals(GameCanvas.STATE_NAME_ENTRY, game.state);
		// The default table is 1000, 800, 500, 300, 30. The score 400 goes below 500 into slot 3,
		// the 300 moves down to slot 4, and the 30 drops out.
		assertEquals(3, GameCanvas.selectedSlot);
		assertEquals(400, GameCanvas.highScores[3]);
		assertEquals(300, GameCanvas.highScores[4]);
		assertEquals(0, game.score);
		assertFalse(game.gameOver);

		// Back returns to the menu, still on entry 0, so fire starts a new game.
		phone.key(Phone.BACK, Phone.FIRE);
		phone.rank(20);
		// 20 is below the lowest score, 30, so no slot opens and the game goes straight back to
		// the menu.
		assertEquals(GameCanvas.STATE_OPTIONS, game.state);
		assertEquals(30, GameCanvas.highScores[4]);
		assertEquals(0, game.score);
	}

	@Test
	public void nameEntryPicksThreeLettersThatStandInTheTable() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.play();
		phone.rank(2000);
		assertEquals(0, GameCanvas.selectedSlot);
		// Up from A wraps to '.', the 29th character; down from there wraps back to A.
		phone.key(Phone.UP, Phone.RIGHT, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.DOWN,
				Phone.LEFT, Phone.RIGHT, Phone.DOWN);
		assertEquals(".BC", game.names[0]);
		phone.key(Phone.BACK);
		assertEquals(GameCanvas.STATE_OPTIONS, game.state);
		assertEquals(".BC", game.names[0]);
		assertEquals(2000, GameCanvas.highScores[0]);
	}

	@Test
	public void highScoresShowFiveNamesAndScores() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		// From entry 0, two ups wrap through 5 to 4, the high score table.
		phone.key(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(GameCanvas.STATE_HIGHSCORES, game.state);
		// The canvas is painted into an offscreen image of its own size so its pixels can be read
		// back.
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		phone.onPhone(() -> game.paint(screen.getGraphics()));
		// Each of the five rows holds the table's text colour.
		for (int i = 0; i < 5; i++) {
			int[] row = new int[123 * 20];
			// The table's 151 by 126 box is centred on the screen. Each row is read as a 123 by 20
			// block, 7 px in and 9 px down, with rows 22 px apart.
			screen.getRGB(row, 0, 123, (game.getWidth() - 151) / 2 + 7,
					(game.getHeight() - 126) / 2 + 9 + i * 22, 123, 20);
			boolean text = false;
			for (int pixel : row)
				text |= (pixel & 0xffffff) == 0x202090;
			assertTrue("row " + i, text);
		}
		phone.key(Phone.BACK);
		assertEquals(GameCanvas.STATE_OPTIONS, game.state);
	}

	@Test
	public void soundOptionTurnsTheMusicOfAGameOffAndOn() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.key(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.UP);
		assertFalse(game.soundOn);
		// Back returns to the menu still on entry 1, so up and fire start a game.
		phone.key(Phone.BACK, Phone.UP, Phone.FIRE);
		phone.frames(2);
		assertNotEquals(Player.STARTED, game.musicPlayer.getState());

		// A score of 0 ranks nowhere, so the game goes back to the menu on entry 0.
		phone.rank(0);
		phone.key(Phone.DOWN, Phone.FIRE, Phone.DOWN);
		// soundOn kept its value through a whole game and a reset.
		assertTrue(game.soundOn);
		phone.key(Phone.BACK);
		assertEquals(GameCanvas.STATE_OPTIONS, game.state);
		phone.key(Phone.UP, Phone.FIRE);
		phone.frames(2);
		assertEquals(Player.STARTED, game.musicPlayer.getState());
	}

	@Test
	public void helpShowsSixPagesOfTheDescription() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.key(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.STATE_DESCRIPTION, game.state);
		// Up on the first page stays at 0; pages don't wrap as the menu does.
		phone.key(Phone.UP);
		assertEquals(0, game.helpIndex);
		// Six downs from page 0 stop at 5, the last of six pages.
		phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(5, game.helpIndex);
		phone.key(Phone.BACK);
		assertEquals(GameCanvas.STATE_OPTIONS, game.state);
	}

	@Test
	public void aboutShowsTwoPages() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.key(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(GameCanvas.STATE_ABOUT, game.state);
		phone.key(Phone.DOWN, Phone.DOWN);
		assertEquals(1, game.aboutIndex);
		phone.key(Phone.UP, Phone.UP);
		assertEquals(0, game.aboutIndex);
		phone.key(Phone.BACK);
		assertEquals(GameCanvas.STATE_OPTIONS, game.state);
	}

	@Test
	public void hidingTheCanvasPausesAGameAndStopsTheMusicAndAPausedMidletResumes() throws Exception {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		Display display = Display.getDisplay(phone.midlet);
		phone.play();
		phone.frames(2);
		assertEquals(Player.STARTED, game.musicPlayer.getState());
		for (int resume : new int[] { Phone.FIRE, Phone.BACK }) {
			display.setCurrent(new Form("Incoming call"));
			Phone.waitFor("the pause", () -> game.state == GameCanvas.STATE_PAUSED);
			assertNotEquals(Player.STARTED, game.musicPlayer.getState());
			display.setCurrent(game);
			// Back on screen, the game stays paused until fire or back resumes play.
			phone.frames(2);
			assertEquals(GameCanvas.STATE_PAUSED, game.state);
			phone.key(resume);
			assertEquals(GameCanvas.STATE_PLAYING, game.state);
		}
		MIDletAccess platform = MIDletBridge.getMIDletAccess(phone.midlet);
		platform.pauseApp();
		platform.startApp();
		// frames returns only once two more paints come, so this checks that the MIDlet paints
		// again after the platform pauses and restarts it.
		phone.frames(2);
	}

	@Test
	public void exitSavesTheTableThatTheNextStartReadsBack() {
		Phone phone = new Phone();
		GameCanvas game = phone.canvas;
		phone.key(Phone.FIRE);
		phone.onPhone(() -> {
			game.resetScores();
			GameCanvas.highScores[0] = 1234;
			game.names[0] = "EXT";
		});
		// Up from entry 0 wraps to entry 5, exit.
		phone.key(Phone.UP, Phone.FIRE);
		assertEquals(GameCanvas.STATE_EXIT, game.state);
		Phone.waitFor("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
		// Clearing slot 0 means the 1234 seen after the next start can only come from the store.
		GameCanvas.highScores[0] = 0;

		Phone next = new Phone();
		assertEquals("EXT", next.canvas.names[0]);
		assertEquals(1234, GameCanvas.highScores[0]);
		// Slot 1 holds the 800 that resetScores wrote before the save.
		assertEquals(800, GameCanvas.highScores[1]);
	}
}
