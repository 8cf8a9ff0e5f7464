/*
 * Options form whose speed gauge runs from 0 to 30. OK turns the gauge value into a game delay and
 * a walk speed. Both OK and Cancel return to the canvas and resume the game.
 */
package example.MyGame01;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class COption extends Form implements CommandListener {

	Display m_Display = null;

	GameCanvas m_PreDisplay = null;

	Gauge m_Progress = null;

	Command m_cmdOK;

	Command m_cmdCancel;

	COption(Display d, GameCanvas pre) {
		super("Options");
		m_Display = d;
		m_PreDisplay = pre;

		// The gauge is interactive, with a maximum of 30 and a starting value of 20.
		m_Progress = new Gauge("Adjust speed", true, 30, 20);

		append("from Min to Max speed");
		append(m_Progress);

		m_cmdOK = new Command("OK", Command.OK, 0);
		m_cmdCancel = new Command("Cancel", Command.CANCEL, 1);

		addCommand(m_cmdOK);
		addCommand(m_cmdCancel);

		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == m_cmdOK) {
			// A higher gauge value means a shorter delay and a faster walk: value 20 gives a delay
			// of 10 and a speed of 10, and value 30 gives a delay of 0 and a speed of 20.
			m_PreDisplay.SetGameDelay(m_Progress.getMaxValue()
					- m_Progress.getValue());
			m_PreDisplay.setWalkSpeed(m_Progress.getValue() - 10);
			m_Display.setCurrent(m_PreDisplay);
			m_PreDisplay.resume();
		} else if (c == m_cmdCancel) {

			// Cancel leaves the delay and speed unchanged and only returns to the game.
			m_Display.setCurrent(m_PreDisplay);
			m_PreDisplay.resume();
		}
	}
}
