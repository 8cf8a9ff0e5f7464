/*
 * Shows a splash screen. start loads the logo image and records the time, and paint centers the
 * image. run polls until more than 4 seconds have passed, then frees the image and starts the
 * game.
 */
package example.MyGame01;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class logo extends Canvas implements Runnable
{
	// 核心构件
	GameCanvas m_Pre=null;
	Display m_Display=null;
	
	// 启动标志
	long m_lDisplayTime=0;
	int m_nImage=-1;
	boolean m_bQuit=false;

    // 构造
    public logo(Display display,GameCanvas gameCanvas)
    {
    	// 存贮参数
    	m_Display=display;
    	m_Pre=gameCanvas;
	}
    
    // 线程处理
    public void run(){
		// start must set m_lDisplayTime first; while it is still 0, the elapsed check passes at
		// once.
		while(!m_bQuit){
			// 显示4秒后
			if(System.currentTimeMillis()-m_lDisplayTime>4000){
		    	// 卸载资源
		    	m_Pre.m_MainLoop.m_ImgLib.removeAt(m_nImage);
				// 开始游戏
				m_Pre.startGame();
				m_bQuit=true;
			}
		}
	}
    
	void start(){
		// 加载显示图片
		m_nImage=m_Pre.m_MainLoop.m_ImgLib.load("logo",1,1);
		// 记录开始显示时间
		m_lDisplayTime=System.currentTimeMillis();
	}
	
    // 绘制处理函数
    protected void paint(Graphics g)
    {
		int nLeft=getWidth()/2-m_Pre.m_MainLoop.m_ImgLib.getWidth(m_nImage)/2;
		int nTop=getHeight()/2-m_Pre.m_MainLoop.m_ImgLib.getHeight(m_nImage)/2;
    	m_Pre.m_MainLoop.m_ImgLib.paint(g,m_nImage,nLeft,nTop,0,0);
    }
}
