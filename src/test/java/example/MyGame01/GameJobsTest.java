/*
 * Plays the game through the one MIDlet that startGame brings up, so every test shares its canvas
 * and loop. JUnit runs the tests in name order, so job01 sees the game as it first came up, before
 * any fresh call restarts a level. Each later test calls fresh, then presses keys or chooses
 * commands through Host. It waits for the result with step or waitForMessage and checks the game's
 * fields, reaching private ones through Host.field and Host.setField.
 */
package example.MyGame01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of the game, played through MicroEmulator with keys and menu commands. Tests
 * that need still NPCs stop them with the game's own pauseNpc.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	/**
	 * Static so the tests here and PauseTest, which calls startGame and fresh itself, all work on
	 * the same game.
	 */
	static GameCanvas canvas;
	static CMainLoop loop;

	@BeforeClass
	public static void startGame() throws Exception {
		// Host.start brings the MIDlet up only once per JVM; a second call hands back the same
		// canvas.
		canvas = Host.start();
		loop = canvas.m_MainLoop;
	}

	/** A new game on the given level, as Start Game makes it, with the NPCs held still. */
	static Player fresh(int level) throws Exception {
		loop.restart(level);
		loop.resume();
		loop.pauseNpc();
		canvas.setState(GameCanvas.STATE_PLAY);
		return Host.player();
	}

	/**
	 * Fails after 3 s unless the player stands on tile (x, y) with m_nDoing 0. Giving the tile the
	 * key should reach checks the move and leaves the player at rest for the next key.
	 */
	static void step(int action, final int x, final int y) throws Exception {
		Host.press(action);
		final Player p = Host.player();
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				return p.m_nMapX == x && p.m_nMapY == y && p.m_nDoing == 0;
			}
		});
	}

	static CSprite[] sprites() throws Exception {
		return (CSprite[]) Host.field(loop, "m_Sprite");
	}

	/**
	 * Polls m_Msg for up to 5 s with equals, so a null message never counts as a match.
	 */
	static void waitForMessage(final String msg) throws Exception {
		Host.waitFor(5000, new Host.Condition() {
			public boolean holds() throws Exception {
				return msg.equals(Host.field(loop, "m_Msg"));
			}
		});
	}

	/**
	 * Collected into a set, so the order in which the commands were added does not matter.
	 */
	static HashSet labels() throws Exception {
		HashSet s = new HashSet();
		Vector v = Host.commands(canvas);
		for (int i = 0; i < v.size(); i++)
			s.add(((Command) v.elementAt(i)).getLabel());
		return s;
	}

	@Test
	public void job01_logoForFourSecondsThenLevel0() throws Exception {
		assertTrue(Host.logoShown);
		// At least 3.5 s must pass between the start and the game screen.
		assertTrue(Host.readyMillis - Host.startMillis >= 3500);
		HashSet expected = new HashSet();
		expected.add("Exit");
		expected.add("Option");
		expected.add("Pause");
		expected.add("Producer");
		assertEquals(expected, labels());
		assertEquals(20, loop.m_Scene.m_nWidth);
		assertEquals(1, Host.player().m_nMapX);
		assertEquals(1, Host.player().m_nMapY);
	}

	@Test
	public void job02_walkStopsAtWallsAndTheViewFollows() throws Exception {
		Player p = fresh(0);
		Host.press(Canvas.LEFT);
		// The 200 ms give a walk time to begin; column 1 must still hold the player afterwards.
		Thread.sleep(200);
		assertEquals(1, p.m_nMapX);
		// Sends the raw digit-8 key code, not a mapped game action, and expects it to move the
		// player down a row.
		Host.access().keyPressed(Canvas.KEY_NUM8);
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.player().m_nMapY == 2;
			}
		});
		step(Canvas.RIGHT, 2, 2);
		step(Canvas.DOWN, 2, 3);
		step(Canvas.DOWN, 2, 4);
		step(Canvas.DOWN, 2, 5);
		// At column 2 the view would start left of pixel 0, so the clamp keeps it at 0.
		assertEquals(0, loop.m_Scene.m_nMpsX);
		for (int x = 3; x <= 12; x++)
			step(Canvas.RIGHT, x, 5);
		// At column 12 the player's centre is pixel 12 * 16 + 8 = 200. Half of the 176-pixel view
		// is 88, so the view starts at 112, inside the 320 - 176 = 144 limit of a 20-tile map.
		assertEquals(12 * 16 + 8 - 176 / 2, loop.m_Scene.m_nMpsX);
	}

	@Test
	public void job03_pushedBoxSlidesAndSquashesAnNpc() throws Exception {
		fresh(0);
		loop.SetNpcPos(0, 1, 9);
		step(Canvas.DOWN, 1, 2);
		// The expected score adds NPC 0's m_nExp, since the box is to squash it on its way down
		// column 1.
		int score = loop.m_nScore + sprites()[0].m_nExp;
		// Goes to the canvas directly on the test thread. Right after FIRE the game takes no input
		// and holds the NPCs until a direction key is pressed.
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertFalse(loop.m_bCanInput);
		assertTrue(loop.m_bPauseNpc);
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return loop.m_bCanInput;
			}
		});
		assertEquals(2, Host.player().m_nMapY);
		// The box has left (1, 3) and lies at (1, 14), and one NPC fewer remains.
		assertFalse(loop.m_Scene.isBarriarMap(1, 3));
		assertTrue(loop.m_Scene.isBarriarMap(1, 14));
		assertEquals(3, loop.m_nNpcTotal);
		assertEquals(score, loop.m_nScore);
	}

	@Test
	public void job04_npcsComeBackChaseAndKill() throws Exception {
		final Player p = fresh(0);
		final CSprite[] s = sprites();
		assertEquals(1, s[0].m_nMapX);
		assertEquals(9, s[0].m_nMapY);
		assertEquals(12, s[1].m_nMapX);
		loop.AllDie();
		assertFalse(s[0].m_bAlive || s[1].m_bAlive);
		Host.setField(loop, "m_lNpcTime", Long.valueOf(0));
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				return s[0].m_bAlive;
			}
		});
		assertEquals(9, s[0].m_nMapY);
		assertFalse(s[1].m_bAlive);

		// NPC 0 at its sharpest, four tiles along the player's row, moved by hand while the
		// game loop holds the NPCs still
		s[0].m_nAILevel = 6;
		loop.SetNpcPos(0, 5, 1);
		// Drives NPC 0's AI by hand until the player loses a life, giving up after 20000 calls.
		for (int i = 0; p.m_nLife == 3; i++) {
			assertTrue("never caught the player", i < 20000);
			s[0].ProcAction();
		}
		assertTrue(p.m_lAliveBegin > 0);
		// A check just after the death leaves the lives at 2, while m_lAliveBegin is still set.
		loop.CheckPlayerDie(1, 1);
		assertEquals(2, p.m_nLife);

		p.m_nLife = 1;
		// With m_lAliveBegin cleared and one life left, the check ends the game and Start Game is
		// offered.
		p.m_lAliveBegin = 0;
		loop.CheckPlayerDie(1, 1);
		waitForMessage("Game Over");
		assertTrue(Host.shows(canvas, "Start Game"));
	}

	@Test
	public void job05_goodsAreTakenOnceAndWork() throws Exception {
		Player p = fresh(0);
		step(Canvas.RIGHT, 2, 1);
		step(Canvas.RIGHT, 3, 1);
		// The goods at (3, 1) give 100 points and leave the tile empty.
		assertEquals(100, loop.m_nScore);
		assertEquals(4, CSprite.WALKSPEED1);
		assertEquals(0, loop.m_Scene.GetMapGoods(3, 1));
		step(Canvas.RIGHT, 4, 1);
		step(Canvas.RIGHT, 5, 1);
		assertTrue(p.m_lGodTime > 0);
		step(Canvas.RIGHT, 6, 1);
		step(Canvas.RIGHT, 7, 1);
		assertEquals(2, loop.m_nNpcTotal);
		int score = loop.m_nScore;
		// Walking back over the same tiles must leave the score unchanged, since each goods is
		// taken once.
		for (int x = 6; x >= 3; x--)
			step(Canvas.LEFT, x, 1);
		assertEquals(score, loop.m_nScore);

		p = fresh(1);
		step(Canvas.RIGHT, 2, 1);
		step(Canvas.RIGHT, 3, 1);
		assertEquals(4, p.m_nLife);
		step(Canvas.RIGHT, 4, 1);
		// The NPCs are let loose so that the goods at (5, 1) in level 1 can be seen pausing them
		// again.
		loop.resumeNpc();
		step(Canvas.RIGHT, 5, 1);
		assertTrue(p.m_lNpcPause > 0);
		assertTrue(loop.m_bPauseNpc);
		assertEquals(200, loop.m_nScore);
	}

	@Test
	public void job06_topLineShowsLivesScoreAndNpcsLeft() throws Exception {
		fresh(0);
		loop.m_nScore = 120;
		final List texts = new ArrayList();
		// Records each drawString text in order and ignores colours and images, so the top line
		// can be read as text.
		Graphics g = new Graphics() {
			public Font getFont() {
				return Font.getDefaultFont();
			}

			public void drawString(String str, int x, int y, int anchor) {
				texts.add(str);
			}

			public void setColor(int rgb) {
			}

			public void drawImage(Image img, int x, int y, int anchor) {
			}
		};
		loop.m_UI.paint(g, 0, 0, true);
		// Three lives shown as "x3", then the score, then the four NPCs left in level 0.
		assertEquals("[x3, 120, 4]", texts.toString());
	}

	@Test
	public void job07_lastNpcDeadWinsAndLoadsTheOtherScene() throws Exception {
		fresh(0);
		loop.m_nNpcTotal = 2;
		for (int x = 2; x <= 6; x++)
			step(Canvas.RIGHT, x, 1);
		Host.press(Canvas.RIGHT);
		// The text must match the game's message exactly as written.
		waitForMessage("Victroy!");
		long won = System.currentTimeMillis();
		Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return loop.m_Scene.m_nWidth == 10;
			}
		});
		// The next level, 10 tiles wide, may load only about 3 s after the win.
		assertTrue(System.currentTimeMillis() - won >= 2900);
		assertEquals(3, loop.m_nNpcTotal);
	}

	@Test
	public void job09_quitGameEndsItAndStartGameBeginsAgain() throws Exception {
		Player p = fresh(1);
		loop.m_nScore = 300;
		p.m_nLife = 1;
		// Pausing, resuming and pausing again shows that Quit Game is offered on the paused
		// screen.
		Host.choose("Pause");
		Host.choose("Resume");
		Host.choose("Pause");
		Host.choose("Quit Game");
		waitForMessage("Game Over");
		Host.choose("Start Game");
		// Start Game resets the score, the lives and level 0, and the game runs without a pause.
		assertEquals(0, loop.m_nScore);
		assertEquals(3, Host.player().m_nLife);
		assertEquals(20, loop.m_Scene.m_nWidth);
		assertFalse(loop.m_bPause);
		step(Canvas.DOWN, 1, 2);
	}

	@Test
	public void job10_optionSetsSpeedOnOkOnly() throws Exception {
		fresh(0);
		Host.choose("Option");
		COption o = (COption) Host.showing(COption.class);
		assertTrue(loop.m_bPause);
		// With the slider at 25 and OK chosen, the delay becomes 5 and the walk speed 4.
		o.m_Progress.setValue(25);
		Host.choose("OK");
		assertEquals(5, CMainLoop.m_nDelay);
		assertEquals(4, CSprite.WALKSPEED);
		Host.showing(GameCanvas.class);
		Host.choose("Option");
		// Cancel must keep the values set before, even though the slider was moved to 0.
		o.m_Progress.setValue(0);
		Host.choose("Cancel");
		assertEquals(5, CMainLoop.m_nDelay);
		assertEquals(4, CSprite.WALKSPEED);
		Host.showing(GameCanvas.class);
		Host.choose("Pause");
		Host.choose("Option");
		Host.choose("OK");
		Host.showing(GameCanvas.class);
		// After OK the game runs again even though it had been paused by hand before Option was
		// chosen.
		assertFalse(loop.m_bPause);
		assertTrue(Host.shows(canvas, "Pause"));
	}

	@Test
	public void job11_producerScrollsSpacedCreditsEachTime() throws Exception {
		fresh(0);
		for (int n = 0; n < 2; n++) {
			Host.choose("Producer");
			final Producer producer = (Producer) Host.showing(Producer.class);
			assertTrue(loop.m_bPause);
			Host.waitFor(3000, new Host.Condition() {
				public boolean holds() throws Exception {
					// m_nLineHeight stays 0 until the credits screen has measured its font, so the
					// spacing is checked only after that.
					return ((Integer) Host.field(producer, "m_nLineHeight")).intValue() > 0;
				}
			});
			int h = ((Integer) Host.field(producer, "m_nLineHeight")).intValue();
			final int[] y = (int[]) Host.field(producer, "m_nY");
			final int y0 = y[0];
			for (int i = 1; i < y.length; i++)
				assertEquals(h + 5, y[i] - y[i - 1]);
			Host.waitFor(3000, new Host.Condition() {
				public boolean holds() {
					// A smaller first y shows the credits have begun to scroll up.
					return y[0] < y0;
				}
			});
			Host.choose("Return");
			Host.showing(GameCanvas.class);
			assertFalse(loop.m_bPause);
		}
	}

	@Test
	public void job13_demoEndsAfterFiveMinutesAndStartsAgain() throws Exception {
		fresh(0);
		// Setting the run timer more than five minutes back makes the demo limit due at once.
		Host.setField(loop, "m_lRunTimer", Long.valueOf(System.currentTimeMillis() - 5 * 60 * 1000 - 1));
		waitForMessage("Sorry ,This is a Demo!");
		assertNotNull(Host.command(canvas, "Start Game"));
		Host.choose("Start Game");
		loop.pauseNpc();
		step(Canvas.DOWN, 1, 2);
	}
}
