/*
 * Runs a side-scrolling jumping game on a Nokia full-screen canvas, where each paint call both
 * draws and advances one frame of whichever screen the state field selects. Key presses change
 * state or set the aim, power and jump values. During play, paint calls updateAim, drawBackground
 * (which runs drawWorld for platforms, flyers, landing and sinking), drawPlayer, the target pass,
 * updateProjectile and drawDeath in that fixed order. Scores live in the static highScores array
 * and the names array; they are read from a record store at construction and written back by
 * saveScores from the exit screen. Nearly every sprite is drawn by clipping to a destination
 * rectangle, offsetting a whole sheet into it, then restoring the full-screen clip.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game canvas and logic, drawn on a full-screen Nokia canvas.
 */
public class GameCanvas extends FullCanvas {

	/**
	 * Random spacing factor, 2 to 11, reused while laying out the first four platforms; each unit
	 * of it adds 5 px of water between two platforms.
	 */
	int gap;	

	/**
	 * Each platforms row is {x, kind, sink timer, sink offset}: kind 1 is 88 px wide with a
	 * landing zone and kind 2 is 28 px wide; the timer starts at 1 on landing, sinks the platform
	 * once it reaches 60, and -1 hides the platform. Each flyers row is {x, y, active flag}.
	 */
	int[][] platforms = new int[4][4], flyers = new int[4][3];
	/**
	 * Runs 0..3 and back to 0 once per world frame; bobFrame / 2 picks which 18-px row of the
	 * sheet draws a wide platform's top, giving a two-step bob.
	 */
	int bobFrame = 0;
	/**
	 * Index into animLengths and into drawPlayer's switch. The code sets 4 on take-off, 5
	 * airborne, 6 on landing, 0 standing, 1 idle, 7 when a flyer is hit and 8 when drowning.
	 */
	int playerState;

	/**
	 * Counts frames only while no target is active; at 100 a new batch spawns and the count
	 * returns to 0.
	 */
	int spawnTimer;

	/**
	 * Landing x of the current platform, and also the distance the scroll runs before it stops;
	 * updateProjectile overwrites it while airborne, and a landing sets it again.
	 */
	int targetX;
	/**
	 * True from the jump key until drawWorld detects a landing; while it or scrolling is set,
	 * keyPressed ignores the play keys.
	 */
	boolean jumping;
	/**
	 * Direction flags that updateAim reads every frame while aimHeld or powerHeld is set;
	 * keyReleased clears only the held flags, so the direction is remembered.
	 */
	boolean aimUp = true;
	boolean powerLeft = true;
	/**
	 * Set on key press and cleared by keyReleased, so aim and power keep changing every frame for
	 * as long as a key is held.
	 */
	boolean aimHeld;
	boolean powerHeld;
    

	/** the midlet that created the canvas */
	MIDlet midlet;
	Display display;
	/**
	 * Rank 0..4 returned by insertScore for the name being entered; the name-entry screen
	 * highlights this row and writes names[selectedSlot].
	 */
	public static int selectedSlot = 0;

	/**
	 * Jump position from updateProjectile. Paint ends the game when it leaves the bottom or right
	 * edge, and a landing parks projectedY at getHeight() - 8, so stale values cannot end the next
	 * jump on its first frame, when the check runs before the first step.
	 */
	int projectedX = 0;
	int projectedY = 0;
	/**
	 * Values of the state field. Paint and keyPressed switch on them, and the intro, title and
	 * logo screens advance 0, 1, 2 to the splash screen 3 on their own.
	 */
	final static int STATE_ABOUT = 10;
	final static int STATE_INTRO = 0;
	final static int STATE_TITLE = 1;
	final static int STATE_LOGO = 2;
	
	final static int STATE_OPTIONS = 4;
	final static int STATE_PLAYING = 5;

	final static int STATE_SOUND_OPTION = 9;
	final static int STATE_HIGHSCORES = 7;

	final static int STATE_DESCRIPTION = 8;
	final static int STATE_NAME_ENTRY = 11;
	final static int STATE_PAUSED = 13;

	final static int STATE_EXIT = 12;
	static final int STATE_SPLASH = 3;
	/**
	 * Raw device key codes compared directly with keyPressed's argument, not mapped through game
	 * actions, so they follow the handset's own numbering.
	 */
	final static int KEY_FIRE = -6;
	final static int KEY_UP = -1;

	final static int KEY_DOWN = -2;
	final static int KEY_LEFT = -3;
	final static int KEY_RIGHT = -4;
	final static int KEY_BACK = -7;

	/**
	 * An entry of "1" marks a row that the name-entry screen shows as the placeholder " _ _ _"
	 * instead of a stored name; a qualifying score resets its own row to this marker.
	 */
	String[] savedNames = new String[]{ "1", "1", "1", "1", "1" };
	/**
	 * The three characters being entered. The name-entry paint copies letterTable[letterIndex]
	 * into letters[letterCursor] and letterIndex into letterIndices, so moving the cursor back
	 * restores the letter chosen there.
	 */
	String[] letters = new String[]{ "_", "_", "_" };
	int[] letterIndices = new int[]{ 0, 0, 0 };
	int letterCursor = 0;
	/**
	 * Position 0..28 in the 29-entry letterTable of the name-entry screen, wrapped at both ends by
	 * the up and down keys.
	 */
	int letterIndex = 0;

	/**
	 * Selected option 0..5 on the options screen, wrapping at both ends; fire maps it to play,
	 * sound, description, about, high scores and exit.
	 */
	int menuSel = 0;

	/**
	 * Jump power, kept in 40..80 in steps of 5 by updateAim; it is the aim arc's diameter and,
	 * divided by 5, the velocity multiplier of 8..16. resetGame leaves it and aimAngle unchanged,
	 * so the last aim carries into the next game.
	 */
	int powerScale = 80;
	/**
	 * Jump angle in degrees, kept in 0..88 by updateAim so it always indexes angleTable.
	 */
	int aimAngle = 45;
	/**
	 * Open while scores are loaded and saved; saveScores reopens it when it is null, then closes
	 * it and sets it back to null.
	 */
	public static RecordStore recordStore = null;
	public static final int[] highScores = new int[5];
	/**
	 * Id of the record holding the score data: the id returned when the record is added on first
	 * run, or getNextRecordID() - 1 otherwise.
	 */
	public static int recordId = 0;

	/**
	 * Multiplied by a score's length to pull its x left on the name-entry screen; while it stays 0
	 * every score starts at the same x.
	 */
	static int charWidth = 0;

	/**
	 * baseX is added to velocityX in updateProjectile's horizontal term; velocityX and velocityY
	 * come from angleTable and powerScale when the jump key is pressed, scaled by 100000.
	 */
	private int baseX = 0;
	private int velocityX;
	private int velocityY;
	/**
	 * Frames since take-off, the t in updateProjectile's equations; paint increments it before
	 * each step, so the first step uses t = 1.
	 */
	int throwTime = 0;
	/**
	 * Jump origin captured by the jump key; every projected position is measured from it.
	 */
	int jumpStartX = 0;
	int jumpStartY = 0;
	/**
	 * Names paired by index with highScores and stored in the same record; resetScores leaves them
	 * unchanged.
	 */
	String[] names = new String[] { "", "", "", "", "" };
	/**
	 * Page 0..5 of the six five-line description pages.
	 */
	int helpIndex;
	/**
	 * Page 0 or 1 of the about text.
	 */
	int aboutIndex;
	Random rng = new Random();
	/** state of the game */
	int state = STATE_INTRO;
	/**
	 * Pixels the world moves per scrolling frame. It is 0 until the first landing, when paint sets
	 * it to 2, and stays 2 until resetGame.
	 */
	int scrollSpeed = 0;
	/** offset of background */
	int bgScroll = 0;
	/**
	 * Scroll of the ground and water tiles, wrapped past 256, which is a multiple of the 128-px
	 * repeat of the four ground tiles.
	 */
	int groundScroll = 0;
	/** is the game over? */
	boolean gameOver = false;
	/**
	 * Last animFrame for each playerState, written as frame count minus one; drawPlayer wraps
	 * animFrame to 0 after it. State 7 has 0, so its single frame repeats.
	 */
	int animLengths[] = { 6 - 1, 8 - 1, 18 - 1, 10 - 1, 3 - 1, 5 - 1,
			5 - 1, 0, 13 - 1 };
	/** frame of animation */
	int animFrame = 0;
	/** player's horiz offset */
	int playerX = 5;
	/**
	 * Starts at 122 and a landing sets it to 124; paint and updateProjectile treat playerY + 16
	 * below the top of the water strip as drowning.
	 */
	int playerY = 140 - 18;
	/**
	 * Pixels scrolled since the last landing; the scroll stops once this passes targetX.
	 */
	int slideDist;
	/** is the screen scrolling? */
	boolean scrolling = false;
	/** player's score */
	int score = 0;
	/** score for target */
	int hitBonus = 0;
	/** frames spent idle before the idle animation plays */
	int idleTicks;
	/** bonus targets collected by touching them */
	int targets[][] = new int[6][4];
	/** time at which the game started */
	long startTime = 0L;

	/** frame of the water strip animation */
	int waterFrame = 0;
	/** is the water strip animation counting up? */
	boolean waterFrameUp = true;
	/** is the tree onscreen? */
	boolean treeVisible = true;
	/** frame of death */
	int deathFrame = 0;
	/** is the player dying? */
	boolean dying = false;
	/**
	 * Where drawDeath places the splash: the player's x when drowning began, and a fixed height 35
	 * px above the top of the water strip.
	 */
	int deathX;
	int deathY;
	/** music and sound effect players */
	Player musicPlayer, sfxPlayer;
	/** frame counter of the logo screens */
	int logoTimer = 0;
	/**
	 * Set whenever paint stops the music, so the next frame of active play rewinds and restarts it
	 * once rather than on every frame.
	 */
	boolean musicNeedsStart = true;
	boolean soundOn = true;
	/** blink states for menu */
	int blinkFrame = 0;
	/**
	 * Steps 0..4 to wobble the highlighted choice on the sound screen, separately from blinkFrame.
	 */
	int soundBlinkFrame = 0;

	private Font font;

	// game images
	Image logoImage, panelImage, bgImage, gameBgImage, mapTile, waterImage,
			spriteSheet, playerSprite, treeImage, targetImage, deathSprite,
			openImage, pressStartImage, menuSprite;
	/**
	 * Three digit strips, /s0.png to /s2.png; drawNumber's stripIndex picks one, and the bonus
	 * popup moves from strip 2 to strip 0 as it rises.
	 */
	Image[] digitImages = new Image[3];
	Image gameOverImage, pauseImage;

	/**
	 * constructor
	 * 
	 * @param midlet
	 *            midlet that created the canvas
	 */
	public GameCanvas(MIDlet midlet) {
		// call parent constructor
		super();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.midlet = midlet;
		display = Display.getDisplay(midlet);

		// loadImages also lays out the first four platforms, so it must run before any game frame.
		loadImages();

		// A failed open leaves recordStore null, which loadScores treats as having no saved data.
		try {  
			GameCanvas.recordStore = RecordStore.openRecordStore("BattleSave", true);  
		} catch (RecordStoreException ex) {  
		}  
		loadScores();
		
		// Both players are realized and prefetched here so that starting them during play does not
		// wait on loading.
		loadMusic();
		loadSound();
	}

	
	 /**
	  * Reads the five scores and names from the record store into highScores and names, or seeds
	  * the store with defaults when it has no records; any exception is swallowed so play still
	  * starts.
	  */
	 public void loadScores() {
		  
	        byte data[] = null;        
	        
	        // Without a store the defaults stand and nothing is written.
	        if(recordStore == null) {
	            // If we are unable to create a RecordStore, then reset
	            // the high scores.
	            resetScores();
	            return;
	        }        
	        try {            
	            int numRec = recordStore.getNumRecords();
	            
	            // If there are no records in the RMS, then reset the 
	            // high scores and create a new RMS entry for the scores
	            if(numRec == 0) {
	                resetScores();
	                
	                // The seeded record uses the same layout saveScores writes, five ints followed
	                // by five UTF strings, so the two must change together.
	                ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                DataOutputStream dos = new DataOutputStream(baos);
	                try {
	                    dos.writeInt(highScores[0]);
	                    dos.writeInt(highScores[1]); 
	                    dos.writeInt(highScores[2]); 
	                    dos.writeInt(highScores[3]); 
	                    dos.writeInt(highScores[4]);             
	                    dos.writeUTF(names[0]);
	                    dos.writeUTF(names[1]); 
	                    dos.writeUTF(names[2]); 
	                    dos.writeUTF(names[3]); 
	                    dos.writeUTF(names[4]); 
	                    
	                } catch (Exception e) {}
	                
	                data = baos.toByteArray();
	                // The id from addRecord is kept so that saveScores overwrites this record
	                // instead of adding another.
	                recordId = recordStore.addRecord(data, 0, data.length);
	                
	            } else {
	                
	                // Takes the newest record as the score record: the next id minus one is the
	                // last id handed out. Example: with one record added as id 1, getNextRecordID
	                // returns 2 and the read uses 1.
	                recordId = recordStore.getNextRecordID();
	              
	                if (recordId > 0)
	                    recordId--;
	                
	                data = recordStore.getRecord(recordId);
	                
	                if (data != null) {
	                   
	                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
	                    DataInputStream dis = new DataInputStream(bais);   
	                    // Fields are read in write order; a short or corrupt record throws, the
	                    // outer catch swallows it, and the fields already read keep their new
	                    // values.
	                    highScores[0] = dis.readInt();
	                    highScores[1] = dis.readInt();
	                    highScores[2] = dis.readInt();
	                    highScores[3] = dis.readInt();
	                    highScores[4] = dis.readInt();
	                    names[0] = dis.readUTF();
	                    names[1] = dis.readUTF();
	                    names[2] = dis.readUTF();
	                    names[3] = dis.readUTF();
	                    names[4] = dis.readUTF();
	                   

	                } else {
	                    // If we are unable to retreive from the RMS, then
	                    // reset the high scores
	                    resetScores();
	                }
	            }
	            
	        } catch (Exception e) {
	            // Don't throw an exception here, if we can't initialize
	            // High Scores, it should not stop the game from working
	        }
	       
	    }
	    
	    /**
	     * Serializes highScores and names in loadScores' layout, overwrites record recordId, then
	     * closes the store and clears recordStore.
	     */
	    public void saveScores() {
		   
	        // After an earlier save closed the store it is reopened here; recordId still refers to
	        // the record found at load time.
	        if(recordStore == null) {
	            try {
	                
	                recordStore =  RecordStore.openRecordStore("BattleSave", true);
	                
	            } catch(RecordStoreException e) { e.printStackTrace();}
	        }
	        
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            try {
	            
	                dos.writeInt(highScores[0]);
	                dos.writeInt(highScores[1]); 
	                dos.writeInt(highScores[2]); 
	                dos.writeInt(highScores[3]); 
	                dos.writeInt(highScores[4]);            
	                dos.writeUTF(names[0]);
	                dos.writeUTF(names[1]); 
	                dos.writeUTF(names[2]); 
	                dos.writeUTF(names[3]); 
	                dos.writeUTF(names[4]); 
	            } catch (Exception e) { 
	                e.printStackTrace();
	            }
	            byte data[] = baos.toByteArray();
	           
	            try {
	                // An id that names no record makes setRecord throw; the exception is only
	                // printed and the scores stay unsaved.
	                recordStore.setRecord(recordId, data, 0, data.length);
	                
	            } catch(RecordStoreException e) {
	                System.out.println("fffff");
	                e.printStackTrace();
	            }
	            
	            try{
	                // Closing means a later loadScores would see recordStore as null; in this
	                // class the only caller is the exit screen, just before notifyDestroyed.
	                recordStore.closeRecordStore();
	            }catch(Exception e){
	            }
	            recordStore = null;
	       
	    }

	/**
	 * Inserts score into the descending highScores list and returns its rank 0..4, or 5 when it
	 * does not beat the lowest entry. Walking up from slot 4, each lower entry except slot 4 moves
	 * down one slot with its name, and score goes into the slot being passed. Example: 1000, 800,
	 * 500, 300, 30 with score 600 becomes 1000, 800, 600, 500, 300 and returns 2. A tie ranks
	 * below the existing entry, and the chosen slot keeps a shifted name until name entry
	 * overwrites it.
	 */
	public final int insertScore() {

		int slot;
		for (slot = 4; slot >= 0 && highScores[slot] < score; slot--) {

			if (slot != 4) {
				highScores[slot + 1] = highScores[slot];
				names[slot + 1] = names[slot];
			}

			highScores[slot] = score;
		}

		return slot + 1;
	}

	/**
	 * Restores the default score ladder of 1000, 800, 500, 300 and 30; names are not touched.
	 */
	public void resetScores() {
		highScores[0] = 1000;
		highScores[1] = 800;
		highScores[2] = 500;
		highScores[3] = 300;
		highScores[4] = 30;
	}

	/**
	 * Loads every game image, then builds the first platform layout. One try covers all the loads,
	 * so a failed load skips the images after it, but the layout still runs.
	 */
	public void loadImages() {
		try {
			gameBgImage = Image.createImage("/BG.png");
			mapTile = Image.createImage("/map.png");
			waterImage = Image.createImage("/s.png");
			spriteSheet = Image.createImage("/e.png");
			playerSprite = Image.createImage("/zhu.png");
			treeImage = Image.createImage("/t.png");
			targetImage = Image.createImage("/w.png");
			deathSprite = Image.createImage("/s_h.png");
			openImage = Image.createImage("/open.png");
			pressStartImage = Image.createImage("/open2.png");
			bgImage = Image.createImage("/BG2.png");
			panelImage = Image.createImage("/b.png");
			menuSprite = Image.createImage("/z.png");
			gameOverImage = Image.createImage("/gameover.png");
			pauseImage = Image.createImage("/pause.png");
			for (int c = 0; c < 3; c++) {
				digitImages[c] = Image.createImage("/s" + c + ".png");
			}
		} catch (Exception e) {}

		gap = 0;

		for (int i = 0; i < 4; i++) {
			// Math.abs of rng.nextInt() % 10 is 0..9, so gap is 2..11 and each water gap is 10..55
			// px. Example: gaps 4 and 6 put platform 0 at 20 and platform 1 at 138, which is 20 +
			// 88 + 30.
			gap = Math.abs(rng.nextInt() % 10) + 2;
			if (i != 0)
				platforms[i][0] = platforms[i - 1][0] + gap * 5 + 88;
			else
				platforms[i][0] = gap * 5;
			platforms[i][1] = 1;
		}
	}

	/**
	 * Draws n left to right from x with digits 9 px apart, placing the last digit first at the
	 * right end. Example: 407 puts 4 at x, 0 at x + 9 and 7 at x + 18. Zero draws one glyph at x.
	 * stripIndex picks one of the three digit strips.
	 */
	public void drawNumber(Graphics g, int x, int y, int n, int stripIndex) {
		// The digits are counted first so the rightmost digit's x is known before drawing from
		// right to left.
		int rest = n;
		int digits = 0;
		while (rest > 0) {
			rest = rest / 10;
			digits++;
		}
		if (digits < 1)
			digits = 1;

		int currX = x + (digits - 1) * 9;
		for (; n / 10 > 0; n = n / 10) {
			drawDigit(g, digitImages[stripIndex], currX, y, n % 10);
			currX -= 9;
		}

		// After the loop n is a single digit, the leftmost one, and it is drawn at x.
		if (n < 10)
			drawDigit(g, digitImages[stripIndex], currX, y, n);
	}

	/**
	 * Draws and updates flyers and platforms for one frame: it places flyers over wide gaps, tests
	 * the player against flyers and landing zones, runs the sink timers, scrolls everything and
	 * recycles platforms that leave on the left. It changes playerState, playerX, playerY,
	 * jumping, scrolling and gameOver, so paint runs it before drawPlayer and the jump step.
	 */
	public void drawWorld(Graphics g) {
		int plat1;
		for (plat1 = 0; plat1 < 3; plat1++) {
			int plat1width = 0;

			if (platforms[plat1][1] == 1)
				plat1width = 88;
			else if (platforms[plat1][1] == 2)
				plat1width = 28;

			// A gap wider than 40 px gets a flyer centred in it at the left platform's end + (gap
			// - 22) / 2, 22 being the flyer's width. Example: a wide platform at 0 and the next at
			// 150 leave 62 px, so the flyer goes to 88 + 20 = 108. The first inactive slot is
			// taken, and this runs every frame.
			if (platforms[plat1 + 1][0] - platforms[plat1][0] - plat1width > 40) {
				for (int a = 0; a < 4; a++) {
					if (flyers[a][2] == 0) {
						flyers[a][0] = (platforms[plat1][0] + plat1width + (platforms[plat1 + 1][0]
								- platforms[plat1][0] - plat1width - 22) / 2);
						flyers[a][1] = 95;
						flyers[a][2] = 1;
						break;
					}
				}
			}
		}
		for (plat1 = 0; plat1 < 4; plat1++) {
			if (flyers[plat1][2] == 1) {
				// A flyer is drawn as two clipped cuts of spriteSheet: a 22x88 body and a 12x55
				// piece set 5 px right and 33 px down.
				g.setClip(flyers[plat1][0], flyers[plat1][1], 22, 88);
				g.drawImage(spriteSheet, flyers[plat1][0] - 87,
						flyers[plat1][1], 0);
				g.setClip(0, 0, getWidth(), getHeight());

				g.setClip(flyers[plat1][0] + 5, flyers[plat1][1] + 33, 12, 55);
				g.drawImage(spriteSheet, flyers[plat1][0] + 5 - 109,
						flyers[plat1][1], 0);
				g.setClip(0, 0, getWidth(), getHeight());

				if (scrolling)
					flyers[plat1][0] -= scrollSpeed;

				// Once the flyer is fully past the left edge its slot is freed for reuse.
				if (flyers[plat1][0] < -22) {
					flyers[plat1][2] = 0;
				}
				// Hit test of the player's 26-px-wide box against a 6-px column of the flyer, its
				// x + 8 to x + 14, over the flyer's 88-px height. State 7 stops updateProjectile
				// from moving the player sideways, so the player drops straight down.
				if (playerX + 26 > flyers[plat1][0] + 8
						&& playerX < flyers[plat1][0] + 14
						&& playerY + 24 > flyers[plat1][1]
						&& playerY < flyers[plat1][1] + 88
						&& playerState != 7) {
					playerState = 7;
				}
			}
		}

		for (plat1 = 0; plat1 < 4; plat1++) {
			int plat1width = 0;

			if (platforms[plat1][1] == 1)
				plat1width = 88;
			else if (platforms[plat1][1] == 2)
				plat1width = 28;

			// Only platforms overlapping the screen are drawn or tested, and a sunk platform with
			// timer -1 is skipped entirely.
			if (platforms[plat1][0] + plat1width > 0
					&& platforms[plat1][0] < getWidth()
					&& platforms[plat1][2] >= 0) {
				if (platforms[plat1][1] == 1) {
					// The 88x35 body is cut 36 px down the sheet and lowered by the sink offset.
					g.setClip(platforms[plat1][0],
							152 + platforms[plat1][3], 88, 35);
					g.drawImage(spriteSheet, platforms[plat1][0],
							116 + platforms[plat1][3], 0);
					g.setClip(0, 0, getWidth(), getHeight());

					// The top strip is clipped to 18 - offset px, so it shrinks as the platform
					// sinks, and its source row moves by 18 px with bobFrame / 2.
					g.setClip(platforms[plat1][0],
							152 + platforms[plat1][3], 87, 18
									- platforms[plat1][3]);
					g.drawImage(spriteSheet, platforms[plat1][0],
							152 - bobFrame / 2 * 18 + platforms[plat1][3], 0);
					g.setClip(0, 0, getWidth(), getHeight());

					// Landing zone of a wide platform: its x + 35 to x + 68 horizontally, and the
					// band where the player's y + 24 is past 152 but y + 18 is still under 163.
					// Only an airborne player in state 5 can land.
					if (playerX + 26 > platforms[plat1][0] + 35
							&& playerX < platforms[plat1][0] + 68
							&& playerY + 24 > 152
							&& playerY + 18 < 152 + 11
									&& playerState == 5) {
						// A landing ends the jump: velocities and throwTime are cleared, the
						// player snaps to x + 36 at y 124, the scroll starts toward targetX, and
						// the platform's sink timer starts at 1.
						projectedX = 0;
						projectedY = getHeight() - 8;
						velocityX = 0;
						velocityY = 0;
						throwTime = 0;
						jumping = false;
						playerState = 6;
						animFrame = 0;
						scrolling = true;
						targetX = platforms[plat1][0] + 36;
						playerX = platforms[plat1][0] + 36;
						playerY = 140 - 16;
						platforms[plat1][2] = 1;
					}

					// The timer counts only while the screen is still; at 60 it holds, and the
					// platform and playerY drop 4 px per frame. Example: after the scroll stops,
					// the 59th still frame is the first to sink it.
					if (platforms[plat1][2] > 0 && !scrolling) {
						platforms[plat1][2]++;
						if (platforms[plat1][2] >= 60) {
							platforms[plat1][2] = 60;
							platforms[plat1][3] += 4;
							playerY += 4;
						}
					}
					// Once sunk more than 40 px below the screen the platform is hidden, and a
					// player carried below the screen with it ends the game.
					if (152 + platforms[plat1][3] > getHeight() + 40) {
						platforms[plat1][2] = -1;
						if (playerY > getHeight()) {
							playerY = getHeight();
							gameOver = true;
						}
					}
				} else if (platforms[plat1][1] == 2) {
					// A narrow platform is a 25x28 cut at sheet x 109, with its whole width as the
					// landing zone and a 15-px band; it gets no sink timer, so it never sinks.
					g.setClip(platforms[plat1][0], 152, 25, 28);
					g.drawImage(spriteSheet, platforms[plat1][0] - 109, 152, 0);
					g.setClip(0, 0, getWidth(), getHeight());

					if (playerX + 26 > platforms[plat1][0]
							&& playerX < platforms[plat1][0] + 25
							&& playerY + 24 > 152
							&& playerY + 18 < 152 + 15
									&& playerState == 5) {
						projectedX = 0;
						projectedY = getHeight() - 8;
						velocityX = 0;
						velocityY = 0;
						throwTime = 0;
						jumping = false;
						playerState = 6;
						animFrame = 0;
						scrolling = true;
						targetX = platforms[plat1][0];
						playerX = platforms[plat1][0];
						playerY = 140 - 16;
					}
				}
			}
		}

		// bobFrame runs 0, 1, 2, 3 and back to 0, so bobFrame / 2 goes 0, 0, 1, 1.
		bobFrame++;
		if (bobFrame / 2 > 1)
			bobFrame = 0;

		// The platforms shift by the same scrollSpeed as the flyers above and the targets in
		// paint, so everything stays in step.
		for (int a = 0; a < 4; a++) {
			if (scrolling)
				platforms[a][0] -= scrollSpeed;
		}

		for (plat1 = 0; plat1 < 4; plat1++) {
			int plat1width = 0;

			if (platforms[plat1][1] == 1)
				plat1width = 88;
			else if (platforms[plat1][1] == 2)
				plat1width = 28;

			// A platform fully off the left edge is removed by shifting the later rows down. Row 3
			// keeps its old values, so it starts as a copy of the platform now in row 2 and is
			// pushed right by that platform's width plus 10..60 px. Example: a last platform at
			// 300 of width 88 and a random 25 give x 300 + 88 + 35 = 423.
			if (platforms[plat1][0] + plat1width < 0) {
				for (int a = plat1; a < 3; a++) {
					platforms[a][0] = platforms[a + 1][0];
					platforms[a][1] = platforms[a + 1][1];
					platforms[a][2] = platforms[a + 1][2];
					platforms[a][3] = platforms[a + 1][3];
				}

				if (platforms[2][1] == 1)
					plat1width = 88;
				else if (platforms[2][1] == 2) {
					plat1width = 28;
				}

				// Kind 1 or 2 is picked with about even odds, and the new platform's timer and
				// offset start at 0.
				if (Math.abs(rng.nextInt() % 2) == 0) {
					platforms[3][0] += Math.abs(rng.nextInt() % 51) + 10
							+ plat1width;
					platforms[3][1] = 1;
					platforms[3][2] = 0;
					platforms[3][3] = 0;
				} else {
					platforms[3][0] += Math.abs(rng.nextInt() % 51) + 10
							+ plat1width;
					platforms[3][1] = 2;
					platforms[3][2] = 0;
					platforms[3][3] = 0;
				}
			}
		}
	}

	/** draw the player and animate for given frame */
	public void drawPlayer(Graphics g) {
		// Each state picks a frame by animFrame and draws one region of playerSprite, with small y
		// offsets for frames of different heights.
		switch (playerState) {
		case 0:
			switch (animFrame) {
			case 0:
			case 1:
				drawSprite(g, playerSprite, playerX, playerY, 0, 0, 28, 32);
				break;

			case 2:
			case 3:
				drawSprite(g, playerSprite, playerX, playerY, 28, 0, 27, 32);
				break;

			case 4:
			case 5:
				drawSprite(g, playerSprite, playerX, playerY, 56, 0, 24, 32);
			}

			break;
		case 2:
			switch (animFrame) {
			case 0:
			case 3:
			case 6:
				drawSprite(g, playerSprite, playerX, playerY - 5, 0, 32, 34, 37);
				break;

			case 1:
			case 4:
			case 7:
				drawSprite(g, playerSprite, playerX, playerY - 5, 34, 32, 34, 37);
				break;

			case 2:
			case 5:
			case 8:
				drawSprite(g, playerSprite, playerX, playerY - 5, 68, 32, 34, 37);
				break;

			case 9:
			case 11:
			case 13:
				drawSprite(g, playerSprite, playerX, playerY + 3, 137, 66, 27, 29);
				break;

			case 10:
			case 12:
				drawSprite(g, playerSprite, playerX, playerY + 2, 110, 65, 27, 30);
				break;

			case 14:
				drawSprite(g, playerSprite, playerX, playerY - 1, 102, 32, 27, 33);
				break;

			case 15:
				drawSprite(g, playerSprite, playerX, playerY, 129, 32, 32, 32);
				break;

			case 16:
				drawSprite(g, playerSprite, playerX, playerY, 161, 32, 29, 32);
				break;

			case 17:
				drawSprite(g, playerSprite, playerX, playerY, 56, 0, 24, 32);
			}

			break;
		case 3:
			switch (animFrame) {
			case 0:
			case 3:
				drawSprite(g, playerSprite, playerX, playerY + 3, 0, 69, 39, 29);
				break;

			case 1:
			case 4:
				drawSprite(g, playerSprite, playerX, playerY + 3, 39, 69, 36, 29);
				break;

			case 2:
			case 5:
				drawSprite(g, playerSprite, playerX, playerY + 3, 75, 69, 35, 29);
				break;

			case 6:
				drawSprite(g, playerSprite, playerX, playerY - 1, 102, 32, 27, 33);
				break;

			case 7:
				drawSprite(g, playerSprite, playerX, playerY, 129, 32, 32, 32);
				break;

			case 8:
				drawSprite(g, playerSprite, playerX, playerY, 161, 32, 29, 32);
				break;

			case 9:
				drawSprite(g, playerSprite, playerX, playerY, 56, 0, 24, 32);
			}

			break;
		case 4:
			switch (animFrame) {
			case 0:
				drawSprite(g, playerSprite, playerX, playerY, 56, 0, 24, 32);
				break;

			case 1:
				drawSprite(g, playerSprite, playerX, playerY + 3, 0, 98, 33,
						29);
				break;

			case 2:
				drawSprite(g, playerSprite, playerX, playerY - 1, 33, 98, 32,
						33);
				// Take-off hands over to airborne after frame 2; because animFrame is incremented
				// below, state 5 begins at frame 1.
				playerState = 5;
				animFrame = 0;
			}

			break;
		case 5:
			switch (animFrame) {
			case 0:
				drawSprite(g, playerSprite, playerX, playerY + 6, 65, 98, 24,
						26);
				break;

			case 1:
				drawSprite(g, playerSprite, playerX, playerY + 8, 89, 98, 26,
						24);
				break;

			case 2:
				drawSprite(g, playerSprite, playerX, playerY + 6, 116, 96, 24,
						26);
				break;

			case 3:
				drawSprite(g, playerSprite, playerX, playerY + 8, 139, 96, 26,
						24);
				break;

			case 4:
				drawSprite(g, playerSprite, playerX, playerY + 6, 65, 98, 24,
						26);
			}

			break;
		case 6:
			switch (animFrame) {
			case 0:
				drawSprite(g, playerSprite, playerX, playerY + 1, 164, 64, 33,
						31);
				break;

			case 1:
				drawSprite(g, playerSprite, playerX, playerY - 1, 102, 32, 27,
						33);
				break;

			case 2:
				drawSprite(g, playerSprite, playerX, playerY, 129, 32, 32, 32);
				break;

			case 3:
				drawSprite(g, playerSprite, playerX, playerY, 161, 32, 29, 32);
				break;

			case 4:
				drawSprite(g, playerSprite, playerX, playerY, 56, 0, 24, 32);
				// The landing animation ends in standing after frame 4.
				playerState = 0;
				animFrame = 0;
			}

			break;
		case 7:
			drawSprite(g, playerSprite, playerX, playerY, 156, 0, 41, 32);
			break;
		case 1:
			switch (animFrame) {
			case 0:
				drawSprite(g, playerSprite, playerX, playerY, 56, 0, 24, 32);
				break;

			case 1:
				drawSprite(g, playerSprite, playerX, playerY, 165, 96, 32, 32);
				break;

			case 2:
			case 5:
				drawSprite(g, playerSprite, playerX, playerY - 1, 119, 122, 32,
						33);
				break;

			case 3:
			case 4:
				drawSprite(g, playerSprite, playerX, playerY - 2, 151, 128, 34,
						34);
				break;

			case 6:
				drawSprite(g, playerSprite, playerX, playerY, 129, 32, 32, 32);
				break;

			case 7:
				drawSprite(g, playerSprite, playerX, playerY, 161, 32, 29, 32);
				// The idle animation returns to standing and restarts the idle count.
				playerState = 0;
				animFrame = 0;
				idleTicks = 0;
			}

			break;
		case 8:
			switch (animFrame) {
			case 0:
				drawSprite(g, playerSprite, playerX, playerY + 3, 137, 66, 27,
						29);
				break;

			case 1:
				drawSprite(g, playerSprite, playerX, playerY + 2, 110, 65, 27,
						30);
				break;

			case 2:
				drawSprite(g, playerSprite, playerX, playerY + 3, 137, 66, 27,
						29);
				break;

			// Drowning shows three frames and then holds this one for animFrame 3..12;
			// updateProjectile enters drowning at frame 3, so a drowning mid-jump skips the first
			// three.
			default:
				drawSprite(g, playerSprite, playerX, playerY, 80, 0, 36, 32);
			}

			break;
		}

		// animLengths is indexed after any state change above, so the wrap uses the new state's
		// length.
		animFrame++;
		if (animFrame > animLengths[playerState])
			animFrame = 0;
	}

	/** clear the screen to white */
	public void clearScreen(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * draw a sprite with the given clip
	 * 
	 * @param g
	 *            Graphics object
	 * @param img
	 *            image to draw the frame from
	 * @param x
	 *            x position on the screen
	 * @param y
	 *            y position on the screen
	 * @param srcX
	 *            x pos of image
	 * @param srcY
	 *            y pos of image
	 * @param w
	 *            width of region to draw
	 * @param h
	 *            height of region to draw
	 */
	public void drawSprite(Graphics g, Image img, int x, int y, int srcX,
			int srcY, int w, int h) {
		// The clip limits drawing to the w by h destination, and shifting the whole image by
		// (srcX, srcY) puts that source region inside it; the full-screen clip is restored so
		// later draws are not cut.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, 0);
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * draw the aiming arc showing the jump angle and power
	 * 
	 * @param g
	 */
	public void drawAimArc(Graphics g) {
		// A 10-degree sector starting at aimAngle, centred 20 px right of and 10 px below the
		// player's top-left, with powerScale as its diameter; MIDP measures angles
		// counterclockwise from 3 o'clock, so a larger aimAngle points higher.
		g.setColor(163, 255, 232);
		g.fillArc(playerX + 20 - powerScale / 2, playerY + 10
				- powerScale / 2, powerScale, powerScale, aimAngle, 10);
	}

	/** sine and cosine of 0..90 degrees, scaled by 100000 */
	int angleTable[][] = {

	{ 0, 100000 }, { 1745, 99984 }, { 3489, 99939 }, { 5233, 99862 },
			{ 6975, 99756 }, { 8715, 99619 }, { 10452, 99452 },
			{ 12186, 99254 }, { 13917, 99026 }, { 15643, 98768 },
			{ 17364, 98480 }, { 19080, 98162 }, { 20791, 97814 },
			{ 22495, 97437 }, { 24192, 97029 }, { 25881, 96592 },
			{ 27563, 96126 }, { 29237, 95630 }, { 30901, 95105 },
			{ 32556, 94551 }, { 34202, 93969 }, { 35836, 93358 },
			{ 37460, 92718 }, { 39073, 92050 }, { 40673, 91354 },
			{ 42261, 90630 }, { 43837, 89879 }, { 45399, 89100 },
			{ 46947, 88294 }, { 48480, 87461 }, { 49999, 86602 },
			{ 51503, 85716 }, { 52991, 84804 }, { 54463, 83867 },
			{ 55919, 82903 }, { 57357, 81915 }, { 58778, 80901 },
			{ 60181, 79863 }, { 61566, 78801 }, { 62932, 77714 },
			{ 64278, 76604 }, { 65605, 75470 }, { 66913, 74314 },
			{ 68199, 73135 }, { 69465, 71933 }, { 70710, 70710 },
			{ 71933, 69465 }, { 73135, 68199 }, { 74314, 66913 },
			{ 75470, 65605 }, { 76604, 64278 }, { 77714, 62932 },
			{ 78801, 61566 }, { 79863, 60181 }, { 80901, 58778 },
			{ 81915, 57357 }, { 82903, 55919 }, { 83867, 54463 },
			{ 84804, 52991 }, { 85716, 51503 }, { 86602, 50000 },
			{ 87461, 48480 }, { 88294, 46947 }, { 89100, 45399 },
			{ 89879, 43837 }, { 90630, 42261 }, { 91354, 40673 },
			{ 92050, 39073 }, { 92718, 37460 }, { 93358, 35836 },
			{ 93969, 34202 }, { 94551, 32556 }, { 95105, 30901 },
			{ 95630, 29237 }, { 96126, 27563 }, { 96592, 25881 },
			{ 97029, 24192 }, { 97437, 22495 }, { 97814, 20791 },
			{ 98162, 19080 }, { 98480, 17364 }, { 98768, 15643 },
			{ 99026, 13917 }, { 99254, 12186 }, { 99452, 10452 },
			{ 99619, 8715 }, { 99756, 6975 }, { 99862, 5233 }, { 99939, 3489 },
			{ 99984, 1745 }, { 100000, 0 }

	};

	/** move the jumping player one step along the jump arc */
	private void updateProjectile() {
		// Fixed-point jump, with every term scaled by 100000. Horizontal: jumpStartX + (velocityX
		// + baseX) * t / 100000. Vertical rise: (velocityY * t - 100000 * t * t + lift) / 100000,
		// where lift adds 4 px per frame while velocityY is positive. Example at 45 degrees,
		// power 80 and start (x, 122): t = 1 gives x + 11 and y 107, and t = 2 gives y 95. Because
		// 100000 * t * t leaves int range past t = 146, the jump must end before then.
		projectedX = jumpStartX + (velocityX + baseX) * throwTime / 100000;
		int lift = 400000 * throwTime;
		if (velocityY == 0)
			lift = 0;
		else if (velocityY < 0)
			lift = 280000 * throwTime;
		int rise = velocityY * throwTime - 100000 * throwTime * throwTime + lift;
		projectedY = (jumpStartY * 100000 - rise) / 100000;
		targetX = projectedX;

		// Crossing the water line mid-jump starts drowning at animFrame 3 and freezes playerX,
		// while the vertical step below still applies.
		if (playerY + 16 > gameBgImage.getHeight() - waterImage.getHeight()
				&& playerState != 8) {
			playerState = 8;
			animFrame = 3;
			dying = true;
			deathX = playerX;
			deathY = gameBgImage.getHeight() - waterImage.getHeight() - 2 - 33;
		} else if (playerState != 7)
			playerX = projectedX;
		playerY = projectedY;
	}

	/** pause the player controller if the player alt-tabs */
	protected void hideNotify() {
		// pause if and only if the game is playing
		if (state == STATE_PLAYING) {
			try {
				musicPlayer.stop();
			} catch (MediaException ex) {
			}
			// Only the in-play state pauses. While paused with sound on, paint stops the music and
			// sets musicNeedsStart, so the music restarts when keyPressed resumes play.
			state = STATE_PAUSED;
		}
	}

	/**
	 * Returns every per-game field to its starting value and rebuilds the platform layout the same
	 * way loadImages does; aimAngle, powerScale, the scores and the menu state are kept.
	 */
	public void resetGame() {
		gameOver = false;
		aimHeld = false;
		aimUp = true;
		powerHeld = false;
		powerLeft = true;
		jumping = false;
		gap = 0;
		// Fresh arrays are allocated, so nothing of the last game's platforms, flyers or targets
		// carries over.
		platforms = new int[4][4];
		for (int i = 0; i < 4; i++) {
			gap = Math.abs(rng.nextInt() % 10) + 2;

			if (i != 0)
				platforms[i][0] = platforms[i - 1][0] + gap * 5 + 88;
			else {
				platforms[i][0] = gap * 5;
			}
			platforms[i][1] = 1;
		}

		bobFrame = 0;
		flyers = new int[4][3];
		scrollSpeed = 0;
		bgScroll = 0;
		groundScroll = 0;
		playerState = 0;
		animFrame = 0;
		playerX = 5;
		playerY = 140 - 18;
		scrolling = false;
		score = 0;
		hitBonus = 0;
		idleTicks = 0;
		spawnTimer = 0;
		targets = new int[6][4];
		startTime = 0L;

		waterFrame = 0;
		waterFrameUp = true;
		treeVisible = true;

		deathFrame = 0;
		dying = false;
		slideDist = 0;

		projectedX = 0;
		projectedY = 0;
		throwTime = 0;
		baseX = 0;
		velocityX = 0;
		velocityY = 0;
		jumpStartX = 0;
		jumpStartY = 0;

		targetX = 0;

		deathX = 0;
		deathY = 0;
	}

	public void loadMusic() {
		try {   
			// A failure is only printed, and the player may then be null or left unprepared.
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();     
	   } catch( Exception e ){e.printStackTrace();}   
	}

	public void loadSound() {
		try 
		{
		    sfxPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.WAV"), "audio/x-wav");
		    sfxPlayer.realize();
		    sfxPlayer.prefetch();     
		} catch( Exception e ){e.printStackTrace();}   
	}

	/**
	 * respond to key events
	 * 
	 * @param key
	 *            keycode
	 */
	public void keyPressed(int key) {
		// Key handling only changes fields; paint acts on them in the next frame.
		switch (state) {
		// Any key leaves the splash screen.
		case STATE_SPLASH:

			state = STATE_OPTIONS;

			break;
		case STATE_OPTIONS:

			if (key == KEY_UP) {

				menuSel--;
				if (menuSel < 0)
					menuSel = 5;
			} else if (key == KEY_DOWN) {

				menuSel++;
				if (menuSel > 5)
					menuSel = 0;
			}

			else if (key == KEY_FIRE) {
				switch (menuSel) {
				case 0:
					state = STATE_PLAYING;
					startTime = System.currentTimeMillis();
					break;
				case 1:
					state = STATE_SOUND_OPTION;
					break;

				case 2: {
					state = STATE_DESCRIPTION;
					break;
				}
				case 3: {
					state = STATE_ABOUT;
					break;
				}
				case 4:
					state = STATE_HIGHSCORES;
					break;

				case 5:
					state = STATE_EXIT;
					break;
				}

			}
			break;
		case STATE_PLAYING:

			// After game over only fire acts: the score is ranked, the game is reset, and the
			// player goes to name entry when the rank is 0..4.
			if (gameOver) {

				if (key == KEY_FIRE) {
					selectedSlot = insertScore();

					if (selectedSlot < 5) {

						state = STATE_NAME_ENTRY;
						// The marker and blank letters prepare the row for entry; letterCursor and
						// letterIndex keep their last values.
						savedNames[selectedSlot] = "1";
						letters[0] = "_";
						letters[1] = "_";
						letters[2] = "_";
					} else {
						// The score did not reach the top five.
						state = STATE_OPTIONS;
					}
					resetGame();

				}
			} else if (jumping || scrolling) {
				// No aiming or jumping while airborne or while the screen scrolls after a landing.
				return;
			} else {

				switch (key) {
				// Up raises aimAngle and down lowers it every frame until release; left lowers
				// powerScale and right raises it.
				case KEY_UP:
					aimUp = true;
					aimHeld = true;
					break;

				case KEY_DOWN:
					aimUp = false;
					aimHeld = true;
					break;

				case KEY_LEFT:
					powerHeld = true;
					powerLeft = true;
					break;

				case KEY_RIGHT:
					powerHeld = true;
					powerLeft = false;
					break;

				default:
					if (key == KEY_NUM5) {
						// angleTable rows hold {sine, cosine} of the row's degree, scaled by
						// 100000. aimAngle stays within 0..88, so the index is always in range.
						// Example: at 45 and powerScale 80, both velocities become 70710 * 16 =
						// 1131360.
						velocityX = angleTable[aimAngle][1] * (powerScale / 5);
						velocityY = angleTable[aimAngle][0] * (powerScale / 5);

						// The start point is fixed here, and throwTime counts up from 0 because
						// the last landing or resetGame cleared it.
						jumpStartY = playerY;
						jumpStartX = playerX;
						playerState = 4;
						jumping = true;
					}
					break;

				}
			}
			break;

		case STATE_HIGHSCORES:
			if (key == KEY_BACK)
				state = STATE_OPTIONS;
			break;

		case STATE_SOUND_OPTION:

			if (key == KEY_BACK)
				state = STATE_OPTIONS;
			else if (key == KEY_UP) {
				// Up sets sound off and down sets it on; playMusic and playSound check the flag
				// before each start.
				soundOn = false;

			} else if (key == KEY_DOWN)
				soundOn = true;

			break;

		case STATE_DESCRIPTION:
			if (key == KEY_BACK)
				state = STATE_OPTIONS;
			// Back changes the state but the up and down checks still run; the page index is
			// clamped to 0..5, one page per five lines of help text.
			if (key == KEY_UP) {

				helpIndex--;
				if (helpIndex < 0)
					helpIndex = 0;
			} else if (key == KEY_DOWN) {

				helpIndex++;
				if (helpIndex > 5)
					helpIndex = 5;
			}
			break;
		case STATE_ABOUT:
			if (key == KEY_BACK)
				state = STATE_OPTIONS;
			// Clamped to 0..1 for the two about pages.
			if (key == KEY_UP) {

				aboutIndex--;
				if (aboutIndex < 0)
					aboutIndex = 0;
			} else if (key == KEY_DOWN) {

				aboutIndex++;
				if (aboutIndex > 1)
					aboutIndex = 1;
			}
			break;
		case STATE_NAME_ENTRY:

			// Back leaves name entry; the name typed so far is already in names, because paint
			// writes it every frame.
			if (key == KEY_BACK) {
				state = STATE_OPTIONS;
			} else if (key == KEY_LEFT) {
				// Moving the cursor reloads letterIndex from the stored index, so the letter under
				// the cursor does not change.
				if (letterCursor > 0) {
					letterCursor--;
					letterIndex = letterIndices[letterCursor];
				}
			} else if (key == KEY_RIGHT) {
				if (letterCursor < 2) {
					letterCursor++;
					letterIndex = letterIndices[letterCursor];
				}
			} else if (key == KEY_UP) {
				// The letter index wraps over 0..28, the size of letterTable in paint.
				letterIndex--;
				if (letterIndex < 0)
					letterIndex = 28;
			} else if (key == KEY_DOWN) {

				letterIndex++;
				if (letterIndex > 28)
					letterIndex = 0;
			}
			break;

		// Fire or back resumes play.
		case STATE_PAUSED:
			// Resuming plays the sound effect; the music restarts through paint's musicNeedsStart
			// check.
			if ((key == KEY_FIRE) || (key == KEY_BACK)) {
				playSound();
				state = STATE_PLAYING;
			}
			break;
		}
	}

	/**
	 * respond to key releases
	 * 
	 * @param key
	 *            keycode
	 */
	public void keyReleased(int key) {
		// handle a key when still playing
		if (state == STATE_PLAYING) {
			// A release at game over is dropped; resetGame clears aimHeld and powerHeld.
			if (gameOver) {
				return;
			}
			// Releasing either aim key stops aiming whichever direction was held, and likewise for
			// the two power keys.
			switch (key) {
			case KEY_UP:
			case KEY_DOWN:
				aimHeld = false;
				break;
			case KEY_LEFT:
			case KEY_RIGHT:
				powerHeld = false;
				break;

			}

		}
	}

	/**
	 * draw the ground and background scrolling
	 * 
	 * @param g
	 */
	public void drawBackground(Graphics g) {

		// Two copies of the backdrop, one screen width apart, scroll left; bgScroll wraps to 0
		// once it passes the screen width.
		for (int a = 0; a < 2; a++) {
			g.drawImage(gameBgImage, -bgScroll + a * getWidth(), 0, 0);
		}
		// Sixteen 32-px ground tiles cycle through the four columns of mapTile by i % 4, and only
		// the ones overlapping the screen are drawn. Each also gets a 6-px strip from mapTile's
		// top-left just above the ground line.
		for (int i = 0; i < 16; i++) {

			if ((-groundScroll + i * 32 + 32 > 0)
					&& (-groundScroll + i * 32 < getWidth())) {

				g.setClip(-groundScroll + i * 32, gameBgImage.getHeight(), 32,
						32);
				g.drawImage(mapTile, -groundScroll + i * 32 - (i % 4) * 32,
						gameBgImage.getHeight(), 0);
				g.setClip(-groundScroll + i * 32, gameBgImage.getHeight() - 6,
						32, 6);
				g.drawImage(mapTile, -groundScroll + i * 32, gameBgImage
						.getHeight() - 6, 0);
			}

		}
		g.setClip(0, 0, getWidth(), getHeight());
		// The tree scrolls with the backdrop and, once fully off the left edge, is not drawn again
		// until resetGame.
		if (treeVisible)
			g.drawImage(treeImage, -bgScroll, getHeight() - treeImage.getHeight(), 0);
		if (-bgScroll + treeImage.getWidth() < 0)
			treeVisible = false;
		drawWorld(g);

		// The water strip is drawn after drawWorld, so it covers the platforms' lower edge.
		for (int i = 0; i < 16; i++) {

			if ((-groundScroll + i * 32 + 32 > 0)
					&& (-groundScroll + i * 32 < getWidth())) {
				g.setClip(-groundScroll + i * 32, gameBgImage.getHeight()
						- waterImage.getHeight(), 32, 19);
				// waterFrame picks one of five 32-px columns of the water strip, drawn 7 px below
				// the top of a 19-px band.
				g.drawImage(waterImage, -groundScroll + i * 32 - waterFrame * 32,
						gameBgImage.getHeight() - waterImage.getHeight() + 7, 0);
			}

		}
		g.setClip(0, 0, getWidth(), getHeight());
		// waterFrame ping-pongs over 0..4 and holds each end for two frames, as in 3, 4, 4, 3.
		if (waterFrameUp) {
			waterFrame++;

			if (waterFrame > 4) {
				waterFrame = 4;
				waterFrameUp = false;
			}
		} else {

			waterFrame--;
			if (waterFrame < 0) {
				waterFrame = 0;
				waterFrameUp = true;
			}
		}

		g.setClip(0, 0, getWidth(), getHeight());
		// Scroll offsets advance after drawing, so this frame showed the previous offsets.
		if (scrolling) {
			bgScroll += scrollSpeed;
			groundScroll += scrollSpeed;
		}
		// Wrapping at 256 keeps tile offsets inside the 16-tile span; 256 is two repeats of the
		// 128-px four-tile pattern.
		if (groundScroll > 256)
			groundScroll = 0;
		if (bgScroll > getWidth()) {
			bgScroll = 0;
		}
	}

	/** draw a menu label */
	public void drawMenuLabel(Graphics g, int index, int x, int y) {
		// Each label has its own source rectangle, and an x inset of (82 - width) / 2, rounded
		// down, centres it on the 82-px button paint draws. Example: label 1 is 48 px wide, so its
		// inset is 17.
		switch (index) {
		case 0:
			drawSprite(g, menuSprite, x + 6, y, 0, 0, 69, 24);
			break;
		case 1:
			drawSprite(g, menuSprite, x + 17, y, 72, 0, 48, 24);
			break;
		case 2:
			drawSprite(g, menuSprite, x + 19, y, 0, 50, 44, 25);
			break;
		case 3:
			drawSprite(g, menuSprite, x + 21, y, 84, 27, 39, 21);
			break;
		case 4:
			drawSprite(g, menuSprite, x + 7, y, 46, 49, 67, 24);
			break;
		case 5:
			drawSprite(g, menuSprite, x + 17, y, 123, 0, 47, 23);
			break;
		}
	}

	/** draw onto the canvas */
	protected void paint(Graphics g) {
		g.setFont(font);

		// Music plays only during play, with the player above water and no game over. Otherwise
		// it stops while sound is on, which sets musicNeedsStart for the next start. JSR-135
		// treats a negative media time as zero, so setMediaTime(-1) rewinds.
		if ((state == STATE_PLAYING) && (playerY + 16 <= gameBgImage.getHeight()
				- waterImage.getHeight()) && !gameOver) {
			if (musicNeedsStart) {
				try {					
					musicPlayer.setMediaTime(-1L);
				} catch (Exception e) {}
				playMusic();
				musicNeedsStart = false;
			}

		} else if (soundOn) {
			try {
				musicPlayer.stop();
				musicNeedsStart = true;
			} catch (Exception e) {}

		}
		switch (state) {
		case STATE_INTRO:
			clearScreen(g);
			// The logo is loaded on the first frame and released after 10, so only one copy is
			// ever held. Intro, title and logo each show it for 10 frames.
			if (logoTimer == 0) {
				try {
					logoImage = Image.createImage("/logo.png");
				} catch (Exception e) {}
			}
			logoTimer++;
			g.drawImage(logoImage,
					(getWidth() - logoImage.getWidth()) / 2,
					(getHeight() - logoImage.getHeight()) / 2, 0);
			if (logoTimer == 10) {
				logoTimer = 0;
				logoImage = null;
				state = STATE_TITLE;
			}
			break;

		case STATE_TITLE:
			clearScreen(g);
			if (logoTimer == 0) {
				try {
					logoImage = Image.createImage("/logo.png");
				} catch (Exception e) {}
			}
			logoTimer++;
			g.drawImage(logoImage,
					(getWidth() - logoImage.getWidth()) / 2,
					(getHeight() - logoImage.getHeight()) / 2, 0);
			if (logoTimer == 10) {
				logoTimer = 0;
				logoImage = null;
				state = STATE_LOGO;
			}
			break;

		case STATE_LOGO:
			clearScreen(g);
			if (logoTimer == 0) {
				try {
					logoImage = Image.createImage("/logo.png");
				} catch (Exception e) {}
			}
			logoTimer++;
			g.drawImage(logoImage,
					(getWidth() - logoImage.getWidth()) / 2,
					(getHeight() - logoImage.getHeight()) / 2, 0);
			if (logoTimer == 10) {
				logoTimer = 0;
				logoImage = null;
				state = STATE_SPLASH;
			}
			break;

		case STATE_SPLASH:

			// Stays until any key, which keyPressed handles; the press-start image sits at a fixed
			// y of 190.
			g.drawImage(bgImage, 0, 0, 0);
			g.drawImage(openImage, (getWidth() - openImage.getWidth()) / 2,
					(getHeight() - openImage.getHeight()) / 2, 0);
			g.drawImage(pressStartImage, (getWidth() - pressStartImage
					.getWidth()) / 2, 190, 0);
			break;

		case STATE_OPTIONS: {
			g.drawImage(bgImage, 0, 0, 0);
			// Six buttons 31 px apart zigzag between x 70 for even rows and 24 for odd rows, with
			// each label drawn 7 px above its button.
			for (int i = 0; i < 6; i++) {
				if (i % 2 == 0) {
					drawSprite(g, menuSprite, 70, 19 + i * 31, 0, 75, 82, 19);
					if (i == menuSel) {
						// The selected label steps through five offsets, one per frame, to wobble;
						// blinkFrame is a single field, but only the selected row advances it.
						switch (blinkFrame) {
						case 0:
							drawMenuLabel(g, i, 70, 19 + i * 31 - 7);
							blinkFrame++;
							break;
						case 1:
							drawMenuLabel(g, i, 69, 19 + i * 31 - 7 - 1);
							blinkFrame++;
							break;
						case 2:
							drawMenuLabel(g, i, 68, 19 + i * 31 - 7 - 3);
							blinkFrame++;
							break;
						case 3:
							drawMenuLabel(g, i, 69, 19 + i * 31 - 7 - 4);
							blinkFrame++;
							break;
						case 4:
							drawMenuLabel(g, i, 71, 19 + i * 31 - 7 - 3);
							blinkFrame = 0;
							break;
						}

					} else {
						drawMenuLabel(g, i, 70, 19 + i * 31 - 7);
					}
				} else {
					drawSprite(g, menuSprite, 24, 19 + i * 31, 0, 75, 82, 19);
					if (i == menuSel) {
						switch (blinkFrame) {
						case 0:
							drawMenuLabel(g, i, 24, 19 + i * 31 - 7);
							blinkFrame++;
							break;
						case 1:
							drawMenuLabel(g, i, 23, 19 + i * 31 - 7 - 1);
							blinkFrame++;
							break;
						case 2:
							drawMenuLabel(g, i, 22, 19 + i * 31 - 7 - 3);
							blinkFrame++;
							break;
						case 3:
							blinkFrame++;
							drawMenuLabel(g, i, 23, 19 + i * 31 - 7 - 4);
							break;
						case 4:
							blinkFrame = 0;
							drawMenuLabel(g, i, 25, 19 + i * 31 - 7 - 3);
							break;

						}

					} else {
						drawMenuLabel(g, i, 24, 19 + i * 31 - 7);
					}
				}
			}
			break;
		}

		case STATE_PLAYING:

			// The order matters: aim first, then the background with drawWorld's landing and
			// collision checks, the player, the targets, the jump or aim step, the scroll, the
			// death splash, and the score on top.
			updateAim();

			boolean noTargetActive = true;
			drawBackground(g);
			drawPlayer(g);

			for (int i = 0; i < targets.length; i++) {
				// A target row is {x, y, phase, active}. Phases 0..4 are looks chosen at spawn; a
				// touch moves it to 5, and phases 5..10 advance one per frame through a burst and
				// a rising bonus number. A target that reaches phase 11, is 40 px past the left
				// edge or is inactive has its active flag cleared.
				if ((targets[i][0] > -40) && (targets[i][2] < 11)
						&& (targets[i][3] == 1)) {
					noTargetActive = false;
					if (scrolling)
						targets[i][0] -= scrollSpeed;
					switch (targets[i][2]) {
					case 0:
						g.setClip(targets[i][0], targets[i][1], 19, 22);
						g.drawImage(targetImage, targets[i][0], targets[i][1], 0);
						break;
					case 1:
						g.setClip(targets[i][0], targets[i][1], 19, 22);
						g.drawImage(targetImage, targets[i][0] - 18, targets[i][1], 0);
						break;
					case 2:
						g.setClip(targets[i][0], targets[i][1], 19, 22);
						g.drawImage(targetImage, targets[i][0] - 38, targets[i][1], 0);
						break;
					case 3:
						g.setClip(targets[i][0], targets[i][1], 18, 17);
						g.drawImage(targetImage, targets[i][0] - 62, targets[i][1] - 23, 0);
						break;
					case 4:
						g.setClip(targets[i][0], targets[i][1], 27, 19);
						g.drawImage(targetImage, targets[i][0] - 57, targets[i][1], 0);
						break;
					case 5:
						g.setClip(targets[i][0], targets[i][1], 14, 14);
						g.drawImage(targetImage, targets[i][0], 
								targets[i][1] - 22, 0);
						targets[i][2]++;
						break;
					case 6:
						g.setClip(targets[i][0] - 2, targets[i][1] - 2, 19, 19);
						g.drawImage(targetImage, targets[i][0] - 2 - 15, 
								targets[i][1] - 2 - 22, 0);
						targets[i][2]++;
						break;
					case 7:
						g.setClip(targets[i][0] - 6, targets[i][1] - 6, 26, 26);
						g.drawImage(targetImage, targets[i][0] - 36 - 6, 
								targets[i][1] - 22 - 6, 0);
						// The bonus number rises 4 px per step and moves from digit strip 2 to 1
						// to 0; drawDigit with 10 falls to its default glyph, drawn 7 px left of
						// the number.
						drawNumber(g, targets[i][0] - 16 + 10, 
								targets[i][1] - 10, hitBonus, 2);
						drawDigit(g, digitImages[2], targets[i][0] - 16 - 7 + 10, 
								targets[i][1] - 10, 10);
						targets[i][2]++;
						break;
					case 8:
					case 9:
						drawNumber(g, targets[i][0] - 16 + 10, 
								targets[i][1] - 14, hitBonus, 1);
						drawDigit(g, digitImages[1], targets[i][0] - 16 - 7 + 10, 
								targets[i][1] - 14, 10);
						targets[i][2]++;
						break;
					case 10:
						drawNumber(g, targets[i][0] - 16 + 10, 
								targets[i][1] - 18, hitBonus, 0);
						drawDigit(g, digitImages[0], targets[i][0] - 7 - 16 + 10, 
								targets[i][1] - 18, 10);
						// hitBonus is cleared after its last display frame; it is a single field,
						// so it shows the bonus of whichever target was touched last.
						hitBonus = 0;
						targets[i][2]++;
						break;
					}
					// Touch test of the player's 26-px-wide box against the target's x + 5 to x +
					// 20, over a band like the landing test's, only while the target shows a look
					// phase. The bonus is (1..6) * (1..11), so 1 to 66, and it is added to score
					// at once.
					if ((playerX + 26 > targets[i][0] + 5)
							&& (playerX < targets[i][0] + 20)
							&& (playerY + 24 > targets[i][1])
							&& (playerY + 18 < targets[i][1] + 17)
							&& (targets[i][2] < 5)) {
						hitBonus = (Math.abs(rng.nextInt() % 6) + 1)
						* (Math.abs(rng.nextInt() % 11) + 1);
						targets[i][2] = 5;
						score += hitBonus;
					}
				} else {
					targets[i][3] = 0;
				}
			}
			g.setClip(0, 0, getWidth(), getHeight());
			// New targets appear only when none is active, 100 frames after the last one left.
			// numToSpawn 0..5 gives 1 to 6 targets: the first just past the right edge, each next
			// one 50 to 200 px further right, at y 60, 70, 80 or 90, with a random look. Example:
			// numToSpawn 2 fills rows 0..2.
			if (noTargetActive) {
				spawnTimer++;
				if (spawnTimer == 100) {
					int numToSpawn = Math.abs(rng.nextInt() % targets.length);
					for (int a = 0; a <= numToSpawn; a++) {
						if (a == 0)
							targets[a][0] = getWidth()
							+ Math.abs(rng.nextInt() % 4);
						else {
							targets[a][0] = targets[a - 1][0]
							                                 + (Math.abs(rng.nextInt() % 4) + 1)
							                                 * 50;
						}
						targets[a][1] = 60 + Math.abs(rng.nextInt() % 4)
						* 10;
						targets[a][2] = Math.abs(rng.nextInt() % 5);

						targets[a][3] = 1;
					}
					spawnTimer = 0;
				}
			}

			if (jumping) {
				throwTime++;
				// The game ends when the jump leaves through the bottom or right edge, unless a
				// flyer has already struck the player; the check uses the previous step's
				// position, before this step is computed.
				if (((projectedY > getHeight()) || (projectedX > 
					getWidth())) && (playerState != 7)) {
					playerY = getHeight();
					gameOver = true;
				} else
					updateProjectile();
			} else {
				if (playerState == 0) {
					drawAimArc(g);
					// Twenty still frames with no held key start the idle animation; drawPlayer's
					// state 1 ends by resetting idleTicks.
					if (!aimHeld && !powerHeld && !scrolling) {
						idleTicks++;
						if (idleTicks == 20) {
							playerState = 1;
							animFrame = 0;
						}

					}

				}

				// Standing below the water line, as when a sinking platform carries the player
				// down, starts drowning from frame 0.
				if ((playerY + 16 > gameBgImage.getHeight()
						- waterImage.getHeight()) && (playerState != 8)) {
					playerState = 8;
					dying = true;
					animFrame = 0;
					deathX = playerX;
					deathY = gameBgImage.getHeight() - waterImage.getHeight() - 2
					- 33;
				}
			}

			// The scroll moves the player left with the world, 2 px per frame, until slideDist
			// passes targetX. Example: targetX 120 stops it after 61 frames and 122 px, leaving
			// the landing spot near the left edge.
			if (scrolling) {
				scrollSpeed = 2;
				slideDist += 2;
				playerX -= scrollSpeed;

				if (slideDist > targetX) {
					slideDist = 0;
					scrolling = false;
					targetX = 0;
				}
			}

			if (dying)
				drawDeath(g);

			// The score is drawn after the other play sprites; the game-over image then covers the
			// centre until fire is pressed.
			drawNumber(g, 4, 4, score, 2);
			if (gameOver) {
				g.drawImage(gameOverImage,
						(getWidth() - gameOverImage.getWidth()) / 2,
						(getHeight() - gameOverImage.getHeight()) / 2, 0);
			}
			break;
		case STATE_HIGHSCORES:{
			g.drawImage(bgImage, 0, 0, 0);
			// The panel is a 151x126 cut centred on the screen; each row's background is a 123x20
			// cut from panelImage at y 126, and rows are 22 px apart.
			g.setClip((getWidth() - 151) / 2, (getHeight() - 126) / 2, 151, 126);
			g.drawImage(panelImage, (getWidth() - 151) / 2, 
					(getHeight() - 126) / 2, 0);
			g.setClip(0, 0, getWidth(), getHeight());

			drawSprite(g, menuSprite, getWidth() - 49, getHeight() - 25, 
					123, 0, 47, 23);
			drawSprite(g, menuSprite, 10, 10, 46, 49, 67, 24);

			for (int i = 0; i < 5; i++) {
				g.setClip((getWidth() - 151) / 2 + 7, (getHeight() - 126) / 2 + 9
						+ i * 22, 123, 20);
				g.drawImage(panelImage, (getWidth() - 151) / 2 + 7, 
						(getHeight() - 126) / 2 + 9 - 126 + i * 22, 0);
				g.setClip(0, 0, getWidth(), getHeight());

				g.setColor(32, 32, 144);
				g.drawString(i + 1 + "   " + names[i], (getWidth() - 151) / 2 + 7
						+ 5, (getHeight() - 126) / 2 + 9 + i * 22 + 5, 0);

				g.drawString("" + highScores[i], (getWidth() - 151) / 2 + 7 + 60,
						(getHeight() - 126) / 2 + 9 + i * 22 + 5, 0);
			}
			break;
		}
		case STATE_DESCRIPTION: {

			g.drawImage(bgImage, 0, 0, 0);
			g.setClip((getWidth() - 151) / 2, (getHeight() - 126) / 2, 151, 126);
			g.drawImage(panelImage, (getWidth() - 151) / 2, 
					(getHeight() - 126) / 2, 0);
			g.setClip(0, 0, getWidth(), getHeight());

			drawSprite(g, menuSprite, getWidth() - 49, getHeight() - 25, 
					123, 0, 47, 23);
			drawSprite(g, menuSprite, 10, 10, 0, 50, 44, 25);

			// A 7x6 scroll marker, cut from panelImage at (125, 129), moves 23 px per page.
			g.setClip((getWidth() - 151) / 2 + 140, (getHeight() - 126) / 2 + 3
					+ helpIndex * 23, 7, 6);
			g.drawImage(panelImage, (getWidth() - 151) / 2 + 140 - 125, 
					(getHeight() - 126) / 2 + 3 - 126 - 3 + helpIndex * 23, 0);
			g.setClip(0, 0, getWidth(), getHeight());
			String[] text = { "Description:", "The grownups in", 
					"the tribe will", "need to pass a", "test before they", 
					"can get the title", "of warrior.", "All competitors", 
					"have to show", "their jumping skills", "on the river", 
					"surface.", "There will be lots", "of challenges to", 
					"meet,and it needs", "courage to", "become a real", "warrior.", 
					"Are you ready?", "If so,get started.", "Instruction: ", 
					"Up-arrow key", 
					"or 2 (zoom in);", 
					"down-arrow key", 
					"or 8 (zoom out);", 
					"left-arrow key or", 
					"4(increase power);", 
					"right-arrow key or", 
					"6(reduce power);", "5 key (jump)." };

			g.setColor(0xFFFCB1);
			// Each page shows lines helpIndex * 5 to helpIndex * 5 + 4 of the 30 lines, 20 px
			// apart, so helpIndex 5 shows the last five.
			for (int i = helpIndex * 5; i < helpIndex * 5 + 5; i++)
				g.drawString(text[i], (getWidth() - 135) / 2 + 18, 
						(getHeight() - 126) / 2 + 14 + i % 5 * 20, 0);
			break;
		}
		case STATE_SOUND_OPTION:
			g.drawImage(bgImage, 0, 0, 0);
			drawSprite(g, menuSprite, 27, 22, 72, 0, 48, 24);
			drawSprite(g, menuSprite, 66, 75, 0, 75, 82, 19);
			drawSprite(g, menuSprite, 43, 117, 0, 75, 82, 19);
			// The chosen setting wobbles through five offsets while the other stays still: with
			// sound on the lower choice moves, with it off the upper one.
			if (soundOn) {
				drawSprite(g, menuSprite, 73, 64, 125, 24, 67, 29);

				switch (soundBlinkFrame) {
				case 0:
					drawSprite(g, menuSprite, 50, 105, 127, 54, 65, 29);
					soundBlinkFrame++;
					break;
				case 1:
					drawSprite(g, menuSprite, 49, 104, 127, 54, 65, 29);
					soundBlinkFrame++;
					break;
				case 2:
					drawSprite(g, menuSprite, 48, 102, 127, 54, 65, 29);
					soundBlinkFrame++;
					break;
				case 3:
					drawSprite(g, menuSprite, 49, 101, 127, 54, 65, 29);
					soundBlinkFrame++;
					break;
				case 4:
					drawSprite(g, menuSprite, 51, 102, 127, 54, 65, 29);
					soundBlinkFrame = 0;
					break;
				}
			} else {
				drawSprite(g, menuSprite, 50, 105, 127, 54, 65, 29);
				switch (soundBlinkFrame) {
				case 0:
					drawSprite(g, menuSprite, 73, 64, 125, 24, 67, 29);
					soundBlinkFrame++;
					break;
				case 1:
					drawSprite(g, menuSprite, 72, 63, 125, 24, 67, 29);
					soundBlinkFrame++;
					break;
				case 2:
					drawSprite(g, menuSprite, 71, 61, 125, 24, 67, 29);
					soundBlinkFrame++;
					break;
				case 3:
					drawSprite(g, menuSprite, 72, 60, 125, 24, 67, 29);
					soundBlinkFrame++;
					break;
				case 4:
					drawSprite(g, menuSprite, 74, 61, 125, 24, 67, 29);
					soundBlinkFrame = 0;
					break;
				}
			}

			drawSprite(g, menuSprite, getWidth() - 49, getHeight() - 25, 
					123, 0, 47, 23);
			break;
		// Only the pause image is drawn, and no game state advances, because the play branch does
		// not run.
		case STATE_PAUSED:
			g.drawImage(pauseImage, (getWidth() - pauseImage.getWidth()) / 2,
					(getHeight() - pauseImage.getHeight()) / 2, 0);
			break;
		case STATE_ABOUT: {
			g.drawImage(bgImage, 0, 0, 0);
			g.setClip((getWidth() - 151) / 2, (getHeight() - 126) / 2, 151, 126);
			g.drawImage(panelImage, (getWidth() - 151) / 2, 
					(getHeight() - 126) / 2, 0);
			g.setClip(0, 0, getWidth(), getHeight());
			drawSprite(g, menuSprite, getWidth() - 49, getHeight() - 25, 
					123, 0, 47, 23);
			drawSprite(g, menuSprite, 10, 10, 84, 27, 39, 21);

			// The same marker moves 113 px for the second page.
			g.setClip((getWidth() - 151) / 2 + 140, (getHeight() - 126) / 2 + 3
					+ aboutIndex * 113, 7, 6);
			g.drawImage(panelImage, (getWidth() - 151) / 2 + 140 - 125, 
					(getHeight() - 126) / 2 + 3 - 126 - 3 + aboutIndex * 113, 0);
			g.setClip(0, 0, getWidth(), getHeight());

			String[] text = { 
					"Game:", 
					"The Flintstones", 
					"on the River", 
					"Game version:1.0", 
					"", 
					"Developed by:", 
					"Larkfield", 
					"Game Studio", 
					"www.",
					"larkfield.example" 
					};

			g.setColor(0xFFFCB1);
			// aboutIndex 0 or 1 shows lines 0..4 or 5..9.
			for (int i = 5 * aboutIndex; i < aboutIndex * 5 + 5; i++) {
				g.drawString(text[i], (getWidth() - 135) / 2 + 18, 
						(getHeight() - 126) / 2 + 14 + i % 5 * 20, 0);
			}

			break;
		}
		case STATE_NAME_ENTRY: {

			String[] letterTable = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
					"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
					"T", "U", "V", "W", "X", "Y", "Z", "/", "_", "." };

			g.drawImage(bgImage, 0, 0, 0);
			g.setClip((getWidth() - 151) / 2, (getHeight() - 126) / 2, 151,
					126);
			g.drawImage(panelImage, (getWidth() - 151) / 2, (getHeight() - 126) / 2, 0);
			g.setClip(0, 0, getWidth(), getHeight());

			drawSprite(g, menuSprite, getWidth() - 49, getHeight() - 25, 
					123, 0, 47, 23);
			drawSprite(g, menuSprite, 10, 10, 46, 49, 67, 24);

			for (int i = 0; i < 5; i++) {
				// The row being entered uses a background cut 20 px lower in panelImage, at y 146,
				// to set it apart.
				if (i == selectedSlot) {
					g.setClip((getWidth() - 151) / 2 + 7, (getHeight() - 126) / 2
							+ 9 + i * 22, 123, 20);
					g.drawImage(panelImage, (getWidth() - 151) / 2 + 7, 
							(getHeight() - 126) / 2 + 9 - 126 - 20 + i * 22, 0);
					g.setClip(0, 0, getWidth(), getHeight());
				} else {
					g.setClip((getWidth() - 151) / 2 + 7, (getHeight() - 126) / 2
							+ 9 + i * 22, 123, 20);
					g.drawImage(panelImage, (getWidth() - 151) / 2 + 7, 
							(getHeight() - 126) / 2 + 9 - 126 + i * 22, 0);
					g.setClip(0, 0, getWidth(), getHeight());
				}

			}

			int x = 10;
			int y = 10;
			String[] scoreArray = new String[5];
			for (int i = 0; i < 5; i++) {
				scoreArray[i] = "" + highScores[i];
			}
			String[] nameArray = new String[5];
			for (int i = 0; i < 5; i++) {
				if (!savedNames[i].equals("1")) {
					nameArray[i] = savedNames[i];
				} else {
					nameArray[i] = " _ _ _";
				}
			}

			for (int i = 0; i < 5; i++) {
				if (selectedSlot == i) {
					g.setColor(255, 255, 255);
					g.drawString(1 + i + " ", x + 15, y + 22 * (i + 1) + 23, 0);
					for (int j = 0; j < 3; j++) {
						// Only the letter under the cursor follows letterIndex; the other two keep
						// what was last written to them.
						if (letterCursor == j) {
							g.setColor(32, 32, 144);

							letters[j] = letterTable[letterIndex];
							letterIndices[j] = letterIndex;
						}
						g.drawString(letters[j], x + j * 10 + 16 + 15, y
								+ 22 * (i + 1) + 23, 0);
						g.setColor(255, 255, 255);
					}

				} else {
					g.setColor(32, 32, 144);
					g.drawString(1 + i + " " + nameArray[i], x + 15, y + 22
							* (i + 1) + 23, 0);
				}
				g.drawString(scoreArray[i], x + 60 - charWidth
						* scoreArray[i].length() + 15, y + 22 * (i + 1) + 23, 0);
			}
			// The name is rebuilt every frame, so leaving with back keeps the current letters,
			// underscores included.
			names[selectedSlot] = letters[0] + letters[1] + letters[2];

			break;
		}
		case STATE_EXIT: {

			// The logo is reloaded every frame here; after 10 frames the scores are saved and
			// notifyDestroyed is called.
			logoImage = null;
			try {
				logoImage = Image.createImage("/logo.png");
			} catch (Exception e) {}
			logoTimer++;
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, 
					(getHeight() - logoImage.getHeight()) / 2, 0);
			if (logoTimer == 10) {
				logoTimer = 0;
				logoImage = null;
				saveScores();
				midlet.notifyDestroyed();
			}
			break;
		}
		}
	}

	/**
     * starts looping the music if sound is on
     */
    public void playMusic() {

        if (soundOn) {
            try {
                // A loop count of -1 repeats indefinitely in JSR-135; on a player that has already
                // started, setLoopCount throws and the catch skips start, so the music keeps
                // playing.
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            } catch (Exception ex) {
            }
        }

    }

    /** play the sound effect if sound is on */
	public void playSound() {

        if (soundOn) {
            try {
                // Rewinds before each start, so the effect plays from its beginning even if the
                // last play ended or was cut short.
                sfxPlayer.setMediaTime(-1L);
                sfxPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

	/** draw the death animation, stopping the music and playing the sound effect first */
	public void drawDeath(Graphics g) {
		// Four frames, one per paint, cut from deathSprite at source x 0, 35, 91 and 140. The
		// first also stops the music and plays the effect, and the last clears dying, so the
		// splash runs once per drowning.
		switch (deathFrame) {
		case 0:
			try {
				musicPlayer.stop();
			} catch (Exception e) {}
			playSound();
			g.setClip(deathX, deathY, 35, 51);
			g.drawImage(deathSprite, deathX, deathY, 0);
			deathFrame++;
			break;
		case 1:
			g.setClip(deathX, deathY, 56, 51);
			g.drawImage(deathSprite, deathX - 35, deathY, 0);
			deathFrame++;
			break;
		case 2:
			g.setClip(deathX, deathY, 53, 51);
			g.drawImage(deathSprite, deathX - 35 - 56, deathY, 0);
			deathFrame++;
			break;
		case 3:
			g.setClip(deathX, deathY, 49, 51);
			g.drawImage(deathSprite, deathX - 140, deathY, 0);
			dying = false;
			deathFrame = 0;
			break;
		}
	}

	public void drawDigit(Graphics g, Image strip, int x, int y, int digit) {
		// Digits have their own widths of 8 to 10 px in a 12-px-high strip, with 0 at source x 88;
		// any other value, such as the 10 used beside bonus numbers, draws the glyph at source x
		// 0.
		switch (digit) {
		case 0:
			drawSprite(g, strip, x, y, 88, 0, 8, 12);
			break;
		case 1:
			drawSprite(g, strip, x, y, 8, 0, 8, 12);
			break;
		case 2:
			drawSprite(g, strip, x, y, 16, 0, 8, 12);
			break;
		case 3:
			drawSprite(g, strip, x, y, 24, 0, 10, 12);
			break;
		case 4:
			drawSprite(g, strip, x, y, 34, 0, 9, 12);
			break;
		case 5:
			drawSprite(g, strip, x, y, 43, 0, 10, 12);
			break;
		case 6:
			drawSprite(g, strip, x, y, 53, 0, 9, 12);
			break;
		case 7:
			drawSprite(g, strip, x, y, 61, 0, 8, 12);
			break;
		case 8:
			drawSprite(g, strip, x, y, 70, 0, 8, 12);
			break;
		case 9:
			drawSprite(g, strip, x, y, 78, 0, 10, 12);
			break;
		default:
			drawSprite(g, strip, x, y, 0, 0, 8, 12);
			break;
		}
	}

	/** adjust the aim angle and power while the keys are held */
	public void updateAim() {
		// Runs once per play frame, so a held key moves the angle 1 degree or the power 5 per
		// frame. Example: from 45 degrees, holding up reaches the 88 cap after 43 frames, and
		// power drops from 80 to the 40 floor in 8 frames.
		if (aimHeld) {
			if (aimUp) {
				aimAngle++;
				if (aimAngle > 88)
					aimAngle = 88;
			} else {
				aimAngle--;
				if (aimAngle < 0)
					aimAngle = 0;
			}
		}
		if (powerHeld) {
			if (powerLeft) {
				powerScale -= 5;
				if (powerScale < 40) {
					powerScale = 40;
				}
			} else {
				powerScale += 5;
				if (powerScale > 80) {
					powerScale = 80;
				}
			}
		}
	}
}
