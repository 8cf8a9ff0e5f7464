/*
 * Draws the status line: three icon-and-number pairs for remaining lives, the score and the NPC
 * count, placed left to right from the given origin. loadImage must run before paint, because
 * paint reads the icon handles it fills in. paint does nothing unless forced or m_bRepaint is set,
 * and clears that flag when done, so other classes ask for a redraw by setting it.
 */
package example.MyGame01;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class MainUI
{
	/**
	 * Image-library handles indexed 0 to 2 in drawing order; they stay 0 until loadImage runs.
	 */
	private int m_Image[]=null;   // 生命、分数、NPC数量图标
	private CMainLoop m_MainLoop=null;

	public boolean m_bRepaint=true;   // 需要重绘

	public MainUI(CMainLoop mainloop){
		m_Image=new int[3];
		m_MainLoop=mainloop;
	}

	// 装载图片资源
	void loadImage(){
		// 循环装载3幅图像资源
		//   行数：1
		//   列数：1
		for(int i=0;i<3;i++){
			m_Image[i]=m_MainLoop.m_ImgLib.load("ui"+i,1,1);
		}
	}

	// 绘图
	void paint(Graphics g,int left,int top,boolean bForce)
	{
		if(!m_bRepaint&&!bForce){
			// 不强制且不需要重绘
			return;
		}
		Font font=g.getFont();
		int nHeight=font.getHeight();
		int nNextLeft;
		if(m_Image==null){
			return;
		}
		////////////////////////////////////////////////////////////////////
		// draw life count
		// 图标相对文本行垂直居中
		int nTop=top+nHeight/2-m_MainLoop.m_ImgLib.getHeight(m_Image[0])/2;
		// 设置文本颜色
		if(m_MainLoop.m_Canvas.m_bColor){
			g.setColor(0x00ffffff);
		}else{
			g.setColor(0x00000000);
		}
		// 显示图标
		m_MainLoop.m_ImgLib.paint(g,m_Image[0],left,nTop,0,0);
		// 显示图标后缀文本，显示剩余主角数量
		nNextLeft=left+(m_MainLoop.m_ImgLib.getWidth(m_Image[0])+2);
		String strLife="x"+m_MainLoop.getPlayerLife();
		g.drawString(strLife,nNextLeft, top, Graphics.TOP|Graphics.LEFT);
		left=nNextLeft+(font.stringWidth(strLife)+3);
		////////////////////////////////////////////////////////////////////
		// draw score text
		// 再画图片1
		nTop=top+nHeight/2-m_MainLoop.m_ImgLib.getHeight(m_Image[1])/2;
		m_MainLoop.m_ImgLib.paint(g,m_Image[1],left,nTop,0,0);
		nNextLeft=left+(m_MainLoop.m_ImgLib.getWidth(m_Image[1])+2);
		String strScore=""+m_MainLoop.m_nScore;
		g.drawString(strScore,nNextLeft, top, Graphics.TOP|Graphics.LEFT);
		left=nNextLeft+(font.stringWidth(strScore)+3);
		///////////////////////////////////////////////////////////////////
		// draw npc_total count
		nTop=top+nHeight/2-m_MainLoop.m_ImgLib.getHeight(m_Image[2])/2;
		m_MainLoop.m_ImgLib.paint(g,m_Image[2],left,nTop,0,0);
		nNextLeft=left+(m_MainLoop.m_ImgLib.getWidth(m_Image[2])+2);
		g.drawString(""+m_MainLoop.m_nNpcTotal,nNextLeft, top, Graphics.TOP|Graphics.LEFT);
		m_bRepaint=false;
	}
}
