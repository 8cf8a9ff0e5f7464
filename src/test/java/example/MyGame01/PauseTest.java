package example.MyGame01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 8: Pause and Resume. Alone in its JVM, so the game loop is first compiled while paused,
 * and Resume must still reach it.
 */
public class PauseTest {
	@Test
	public void pauseStopsTheGameAndResumeGoesOn() throws Exception {
		GameJobsTest.startGame();
		GameJobsTest.fresh(0);
		Host.choose("Pause");
		assertTrue(GameJobsTest.loop.m_bPause);
		Host.press(Canvas.DOWN);
		Thread.sleep(3000);
		assertEquals(1, Host.player().m_nMapY);
		Host.choose("Resume");
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() throws Exception {
				return Host.player().m_nMapY == 2;
			}
		});
		assertTrue(Host.shows(GameJobsTest.canvas, "Pause"));
	}
}
