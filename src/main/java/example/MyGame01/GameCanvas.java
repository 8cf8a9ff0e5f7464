/*
 * MIDP canvas that owns the game loop, options form, producer screen and logo. It turns soft-key
 * commands and key presses into CMainLoop calls and keeps the visible commands in line with the
 * game state. start shows the logo on its own thread. startGame installs the commands, gives the
 * loop the screen size and starts the loop thread. paint and keyPressed both lock m_MainLoop, so
 * drawing and input never run at the same time as any other code that locks on that object.
 */
package example.MyGame01;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements CommandListener {

    private MIDlet m_MIDlet = null;
    private Producer m_Producer = null;
    public CMainLoop m_MainLoop = null;
    private Command[] m_Command;
    private Display m_Display;
    private COption Option = null;
    public boolean m_bColor = true;
    private logo m_Logo = null;
    /**
     * Time of the last real draw, used to skip draws closer than 40 ms apart.
     */
    private long m_lDisplayTime = 0;
    private int m_nState = STATE_PLAY;
    static final int STATE_INIT = 0;
    static final int STATE_PLAY = 1;
    static final int STATE_PAUSE = 2;
    static final int STATE_MENU = 3;
    static final int STATE_OVER = 4;
    static final int CMD_EXIT = 0;
    static final int CMD_OPTION = 1;
    static final int CMD_RESUME = 2;
    static final int CMD_PAUSE = 3;
    static final int CMD_QUITGAME = 4;
    static final int CMD_STARTGAME = 5;
    static final int CMD_PRODUCER = 6;
    
    public GameCanvas(MIDlet midlet, Display display) {
        m_MIDlet = midlet;
        m_Display = display;
        m_MainLoop = new CMainLoop(this);
        m_Producer = new Producer(this, m_Display);
        // Each command is created once; commandAction matches commands by identity, so these exact
        // instances must be the ones added and removed. The numbers are menu priorities.
        m_Command = new Command[7];
        m_Command[CMD_EXIT] =new Command("Exit", Command.SCREEN, 1);
        m_Command[CMD_OPTION] =new Command("Option", Command.SCREEN, 3);
        m_Command[CMD_RESUME] =new Command("Resume", Command.SCREEN, 2);
        m_Command[CMD_PAUSE] =new Command("Pause", Command.SCREEN, 2);
        m_Command[CMD_QUITGAME] = new Command("Quit Game",Command.SCREEN, 4);
        m_Command[CMD_STARTGAME] =new Command("Start Game",Command.SCREEN, 5);
        m_Command[CMD_PRODUCER] = new Command("Producer",Command.SCREEN, 6);
        Option = new COption(m_Display, this);
        m_bColor = m_Display.isColor();
    }
    
    /**
     * MIDP ignores adding a command already shown or removing one that isn't, so each case only
     * lists the changes it needs. STATE_MENU changes nothing. Synchronized: the game loop's Fail and
     * the menu's commands both change the commands, and the host's command list is not thread-safe.
     */
    public synchronized void setState(int nstate) {
        m_nState = nstate;
        switch (nstate) {
        default:
            break;
        case STATE_INIT:
            removeCommand(m_Command[CMD_PAUSE]);
            removeCommand(m_Command[CMD_QUITGAME]);
            addCommand(m_Command[CMD_RESUME]);
            break;
        case STATE_PLAY:
            removeCommand(m_Command[CMD_RESUME]);
            removeCommand(m_Command[CMD_STARTGAME]);
            addCommand(m_Command[CMD_PAUSE]);
            addCommand(m_Command[CMD_QUITGAME]);
            addCommand(m_Command[CMD_PRODUCER]);
            break;
        case STATE_PAUSE:
            removeCommand(m_Command[CMD_PAUSE]);
            addCommand(m_Command[CMD_RESUME]);
            break;
        case STATE_OVER:
            removeCommand(m_Command[CMD_PAUSE]);
            removeCommand(m_Command[CMD_RESUME]);
            addCommand(m_Command[CMD_STARTGAME]);
            break;
        }
    }
    
    Display getDisplay() {
        return m_Display;
    }

    public void commandAction(Command command,
                              Displayable displayable) {
        if (command == m_Command[CMD_EXIT]) {
            // The host calls no destroyApp after notifyDestroyed, so the game loop stops here.
            destroy();
            m_MIDlet.notifyDestroyed();
        } else if (command == m_Command[CMD_PRODUCER]) {
            m_Producer.start();
            (new Thread(m_Producer)).start();
            repaint();
        } else if (command == m_Command[CMD_RESUME]) {
            resume();
            setState(STATE_PLAY);
            // Forces a full redraw, because sprite paint skips anything not marked for repaint.
            m_MainLoop.SetFullRepaint();
            repaint();
        } else if (command == m_Command[CMD_PAUSE]) {
            pause();
            setState(STATE_PAUSE);
            m_MainLoop.SetFullRepaint();
            repaint();
        } else if (command == m_Command[CMD_OPTION]) {
            // The form's OK and Cancel resume the game.
            pause();
            m_Display.setCurrent(Option);
        } else if (command == m_Command[CMD_QUITGAME]) {
            m_MainLoop.SetFullRepaint();
            // Ends the game through the loop. The state and commands change in there rather than
            // here.
            m_MainLoop.Fail("Game Over");
        } else if (command == m_Command[CMD_STARTGAME]) {
            m_MainLoop.restart(0);
            // A game that ended while paused starts running again.
            resume();
            setState(STATE_PLAY);
            m_MainLoop.SetFullRepaint();
            repaint();
        }
    }

    protected void paint(Graphics g) {
        long now = System.currentTimeMillis();
        // Example: a repaint 30 ms after a draw paints nothing and leaves the last frame on
        // screen.
        if (now - m_lDisplayTime > 40) {
            m_lDisplayTime = now;
            synchronized (m_MainLoop) {
                m_MainLoop.paint(g);
            }
        }
    }

    public void keyPressed(int k) {
        synchronized (m_MainLoop) {
            int type = getGameAction(k);
            // keys without a game action fall back to the numeric keypad
            if(type==0){
                switch (k) {
                case KEY_NUM2:
                    m_MainLoop.up();
                    break;

                case KEY_NUM6:
                    m_MainLoop.right();
                    break;

                case KEY_NUM4:
                    m_MainLoop.left();
                    break;

                case KEY_NUM8:
                    m_MainLoop.down();
                    break;

                case KEY_NUM5:
                    m_MainLoop.fire();
                    break;
                }
            }
            switch (type) {
            case FIRE:
            case GAME_D:
            case KEY_NUM5:
                m_MainLoop.fire();
                break;

            case UP:
            case KEY_NUM2:
                m_MainLoop.up();
                break;

            case RIGHT:
            case KEY_NUM6:
                m_MainLoop.right();
                break;

            case LEFT:
            case KEY_NUM4:
                m_MainLoop.left();
                break;

            case DOWN:
            case KEY_NUM8:
                m_MainLoop.down();
                break;
            }
        }
    }

    protected void keyRepeated(int k) {
        // Only directions auto-repeat, so holding fire triggers it once.
        switch(getGameAction(k)) {
        case UP:
        case LEFT:
        case RIGHT:
        case DOWN:
            keyPressed(k);
            break;
        }
    }

    void destroy() {
        m_Logo.m_bQuit = true;
        m_MainLoop.destroy();
    }

    /**
     * A game paused from the menu offers Pause again once Option or Producer resumes it.
     */
    void resume() {
        m_MainLoop.resume();
        if (m_nState == STATE_PAUSE)
            setState(STATE_PLAY);
    }

    void resumeNpc() {
        m_MainLoop.resumeNpc();
    }

    void pauseNpc() {
        m_MainLoop.pauseNpc();
    }

    void pause() {
        m_MainLoop.pause();
    }

    void SetGameDelay(int delay) {
        m_MainLoop.SetGameDelay(delay);
    }

    void setWalkSpeed(int speed) {
        m_MainLoop.SetWalkSpeed(speed);
    }

    void startGame() {
        addCommand(m_Command[CMD_EXIT]);
        addCommand(m_Command[CMD_OPTION]);
        addCommand(m_Command[CMD_PAUSE]);
        addCommand(m_Command[CMD_PRODUCER]);
        setCommandListener(this);
        m_Display.setCurrent(this);
        m_Producer.SetScreenHeight(getHeight());
        // The size is set before start(0) so the loop initialises with the right screen, and the
        // thread starts only after that setup.
        m_MainLoop.SetScreenRect(getWidth(), getHeight());
        m_MainLoop.start(0);
        (new Thread(m_MainLoop)).start();
        repaint();
    }

    void start() {
        m_Logo = new logo(m_Display, this);
        // The logo is prepared, then runs on its own thread while shown as the current screen.
        m_Logo.start();
        (new Thread(m_Logo)).start();
        m_Display.setCurrent(m_Logo);
    }
}
