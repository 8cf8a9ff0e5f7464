/*
 * Shows a scrolling credits screen. start pauses the game canvas, shows this screen and places the
 * lines from m_nHeight downward. run, on its own thread, moves every line up one pixel each 80 ms,
 * wraps lines back to the bottom and repaints. The Return command restores and resumes the game
 * canvas and ends that loop. SetScreenHeight only affects placement if it is called before start.
 */
package example.MyGame01;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Producer extends Canvas implements CommandListener,java.lang.Runnable
{
	static Random m_Rand=new Random();
	private volatile boolean m_bQuit=false;
    private GameCanvas m_Canvas=null;
    private Display m_Display=null;
    private Command m_cmdExit=new Command("Return",Command.EXIT,0);
    private String m_String[]={
    	"示例工作室",
    	"Programer:Sample Coder",
    	"Art:Sample Artist",
    	"Email:",
    	"developer@studio.example",
    	""};
    /**
     * Per-line y positions in pixels, one for each entry of m_String.
     */
    private int m_nY[]=new int[6];
    private int m_nHeight=96;
    private int m_nLineHeight=-1;
	
    public Producer(GameCanvas _GC,Display _Display)
    {
    	m_Canvas=_GC;
    	m_Display=_Display;
        addCommand(m_cmdExit);
    }
    
    void start()
    {
    	// 暂停游戏同时使游戏画面进入后台
    	m_Canvas.pause();
        setCommandListener(this);
        m_Display.setCurrent(this);
        m_bQuit=false;
        for(int i=0;i<m_nY.length;i++){
			m_nY[i]=m_nHeight+i*(m_nLineHeight+5);
        }
    }

	public void run(){
		while(!m_bQuit){
			for(int i=0;i<m_nY.length;i++){
				m_nY[i]--;
	    		// A line wraps once it is the whole block's height above the top: with line height
	    		// 16 and six lines, it returns to m_nHeight after passing below -96.
	    		if(m_nY[i]<-m_nLineHeight*m_nY.length){
					m_nY[i]=m_nHeight;
	    		}
			}
			try{
				Thread.sleep(80);
			}catch(InterruptedException ex){
			}
			repaint();
		}
	}

    public void commandAction(Command c,Displayable s)
    {
         if(c==m_cmdExit){
        	// 退出，重现游戏画面并继续游戏
        	m_Display.setCurrent(m_Canvas);
        	m_Canvas.resume();
			m_bQuit=true;
        }
    }
    
    void SetScreenHeight(int _h){
    	m_nHeight=_h;
    }

    public void paint(Graphics g)
    {
    	int nDestWidth,nDestHeight;
       	int nLeft,nTop;

       	nLeft=g.getClipX();
   		nTop=g.getClipY();
   		nDestWidth=g.getClipWidth();
   		nDestHeight=g.getClipHeight();
   	  	g.setColor(0x00ffffff);
   	  	g.fillRect(nLeft,nTop,nDestWidth,nDestHeight);
   	  	
		Font f=g.getFont();
		if(m_nLineHeight==-1){
			m_nLineHeight=f.getHeight();  // 单行文本高度
			for(int i=0;i<m_nY.length;i++){
				// 各 Title 间隔
				m_nY[i]=m_nHeight+i*(m_nLineHeight+5);
			}
	   		// The fifth string is split in half into the empty sixth slot when it is wider than
	   		// the clip; this can happen only on the first paint.
	   		if(f.stringWidth(m_String[4])>nDestWidth){
	   			// email太长了，分成两行
				m_String[5]=m_String[4].substring(m_String[4].length()/2,m_String[4].length());
				m_String[4]=m_String[4].substring(0,m_String[4].length()/2);
	   		}
		}
		g.setFont(f);
		for(int i=0;i<m_String.length;i++){
			nLeft=f.stringWidth(m_String[i]);
			// The unsigned shift keeps the value non-negative, so between 0 and 110 is added to
			// the low byte of the base color.
			g.setColor(0x0f8e00+(m_Rand.nextInt()>>>3)%0x6f);// 随机绿色
			g.drawString(m_String[i],(nDestWidth-nLeft)/2,m_nY[i],Graphics.TOP|Graphics.LEFT);
		}
	}
}
