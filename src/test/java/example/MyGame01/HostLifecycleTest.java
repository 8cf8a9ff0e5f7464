package example.MyGame01;

import static org.junit.Assert.assertTrue;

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
		access.destroyApp(true);
		assertTrue(loop.m_bQuit);
	}
}
