package example.MyGame01;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: Exit ends the MIDlet. Alone in its JVM, since the MIDlet is gone after it. */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		final CMainLoop loop = Host.start().m_MainLoop;
		Host.choose("Exit");
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				return loop.m_bQuit && MIDletBridge.getCurrentMIDlet() != Host.midlet;
			}
		});
	}
}
