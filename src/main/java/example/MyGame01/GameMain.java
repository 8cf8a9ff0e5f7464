/*
 * MIDlet entry point that builds a GameCanvas and passes the host's start, pause and destroy calls
 * straight through to it.
 */
package example.MyGame01;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMain extends MIDlet
{

	private Display display;
	private GameCanvas canvas;

	public GameMain()
	{
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this, display);
	}

	public void startApp()
	{
		canvas.start();
	}

	public void pauseApp()
	{
		canvas.pause();
	}

	public void destroyApp(boolean unconditional)
	{
		canvas.destroy();
	}
}
