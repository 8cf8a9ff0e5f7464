package example.MyGame01;

import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 14: the host's pauseApp and destroyApp pause and stop the game. */
public class HostLifecycleTest {
	@Test
	public void pauseAppPausesAndDestroyAppStops() throws Exception {
		CMainLoop loop = Host.start().m_MainLoop;
		MIDletAccess access = MIDletBridge.getMIDletAccess(Host.midlet);
		access.pauseApp();
		assertTrue(loop.m_bPause);
		// Long enough for the paused loop to be compiled; the loop must still see the quit.
		Thread.sleep(3000);
		access.destroyApp(true);
		assertTrue(loop.m_bQuit);
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
					StackTraceElement[] s = (StackTraceElement[]) i.next();
					for (int j = 0; j < s.length; j++)
						if (s[j].getClassName().equals(CMainLoop.class.getName()))
							return false;
				}
				return true;
			}
		});
	}
}
