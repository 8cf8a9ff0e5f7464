package example.MyGame01;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way the host does, in MicroEmulator's headless run inside the test's JVM,
 * and drives it through the host: keys and commands go through the MIDlet's DisplayAccess.
 */
class Host {
	interface Condition {
		boolean holds() throws Exception;
	}

	static GameMain midlet;
	static GameCanvas canvas;
	static boolean logoShown;
	static long startMillis, readyMillis;

	/** Starts the MIDlet once per JVM and waits until the logo has given way to the game. */
	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					GameMain.class.getName() });
			startMillis = System.currentTimeMillis();
			midlet = (GameMain) MIDletBridge.getCurrentMIDlet();
			// The test thread acts for the MIDlet, as the host's event thread does.
			MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
			waitFor(5000, new Condition() {
				public boolean holds() {
					return current() != null;
				}
			});
			logoShown = current() instanceof logo;
			waitFor(10000, new Condition() {
				public boolean holds() {
					return current() instanceof GameCanvas;
				}
			});
			readyMillis = System.currentTimeMillis();
			canvas = (GameCanvas) current();
			final CMainLoop loop = canvas.m_MainLoop;
			waitFor(5000, new Condition() {
				public boolean holds() throws Exception {
					return player() != null;
				}
			});
			// start(0) holds the loop's lock from creating the player to the end of loading.
			synchronized (loop) {
			}
		}
		return canvas;
	}

	static Player player() throws Exception {
		return (Player) field(canvas.m_MainLoop, "m_Player");
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the phone shows a screen of the given class. */
	static Displayable showing(final Class c) throws Exception {
		waitFor(3000, new Condition() {
			public boolean holds() {
				return c.isInstance(current());
			}
		});
		return current();
	}

	static void waitFor(long millis, Condition c) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Presses the key that the host maps to a game action. */
	static void press(int gameAction) {
		access().keyPressed(canvas.getKeyCode(gameAction));
	}

	/** The label of each command the displayable shows. */
	static Vector commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	static boolean shows(Displayable d, String label) throws Exception {
		return command(d, label) != null;
	}

	static Command command(Displayable d, String label) throws Exception {
		Vector v = commands(d);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getLabel().equals(label))
				return c;
		}
		return null;
	}

	/** Chooses a command the current screen shows, as the phone's menu does. */
	static void choose(final String label) throws Exception {
		waitFor(3000, new Condition() {
			public boolean holds() throws Exception {
				return shows(current(), label);
			}
		});
		Displayable d = current();
		access().commandAction(command(d, label), d);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
