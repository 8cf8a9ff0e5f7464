/*
 * Moves the player sprite over the tile grid of Scene. Left, Right, Up and Down either set a walk
 * target at the center of the neighbouring cell or start a box push. ProcAction advances the walk
 * by WALKSPEED1 pixels per call, updates the map cell, collects goods and runs the revival,
 * invincibility and NPC-pause timers. paint then covers the previous position with map tiles and
 * draws the current frame. Score, NPC pausing, the input flag and the status-line repaint flag
 * live in CMainLoop.
 */
package example.MyGame01;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

public class Player extends CSprite
{
	int m_nLife=3;         // 生命
	/**
	 * Each timestamp is 0 while its phase is inactive; ProcAction compares the current time
	 * against it and resets it to 0 when the phase ends.
	 */
	long m_lAliveBegin=0;  // 出生时间
	long m_lWarnTime=0;    // 上次闪烁切换时间
	long m_lNpcPause=0;    // NPC暂停时间
	long m_lGodTime=0;     // 无敌时间
	boolean m_bShowWarning=true; // 闪烁时当前是否显示主人物

	Player(CMainLoop _ml,Scene _s,int id){
		m_MainLoop=_ml;
		m_Scene=_s;
		m_nDelay=20;
	}

	public void start(int _x,int _y)
	{
		// 主人物走动速度
		WALKSPEED1=2;

		m_lWarnTime=0;

		m_nWidth=_x;
		m_nHeight=_y;

		// 重设活动标志
		m_bAlive=true;

		m_bBePush=false;
		m_nDoing=ACT_STAND;    // 无动作

		// 定义主人物图像
		m_Image=m_MainLoop.m_ImgLib.load("player",4,2);
		m_nImgWidth=m_MainLoop.m_ImgLib.getWidth(m_Image);
		m_nImgHeight=m_MainLoop.m_ImgLib.getHeight(m_Image);

	}

	// 左移
	public void Left()
	{
		// 主人物的方向是由界面的按键决定的
		int nTmpX=m_nMapX-1;
		int nTmpY=m_nMapY;
		m_nDir=DIR_LEFT;      // 向左
		if(false==m_Scene.isBarriarMap(nTmpX,nTmpY)){
			// 目标不是障碍
			m_nDesX=nTmpX*m_Scene.bmx+m_Scene.bmx/2;
			m_nDesY=m_nY;
			m_nDoing=ACT_WALK;    // 移动
		}else{
			// 目标是障碍，准备推箱子...
			PushBox();
		}
	}

	// 右移
	public void Right()
	{
		int nTmpX=m_nMapX+1;
		int nTmpY=m_nMapY;
		m_nDir=DIR_RIGHT;      // 向右
		if(false==m_Scene.isBarriarMap(nTmpX,nTmpY)){
			// 目标不是障碍
			m_nDesX=nTmpX*m_Scene.bmx+m_Scene.bmx/2;
			m_nDesY=m_nY;
			m_nDoing=ACT_WALK;    // 移动
		}else{
			// 目标是障碍，准备推箱子...
			PushBox();
		}
	}

	// 上移
	public void Up()
	{
		int nTmpX=m_nMapX;
		int nTmpY=m_nMapY-1;
		m_nDir=DIR_UP;      // 向上
		if(false==m_Scene.isBarriarMap(nTmpX,nTmpY)){
			// 目标不是障碍
			m_nDesY=nTmpY*m_Scene.bmx+m_Scene.bmx/2;
			m_nDesX=m_nX;
			m_nDoing=ACT_WALK;    // 移动
		}else{
			// 目标是障碍，准备推箱子...
			PushBox();
		}
	}

	// 下移
	public void Down()
	{
		int nTmpX=m_nMapX;
		int nTmpY=m_nMapY+1;
		m_nDir=DIR_DOWN;      // 向下
		if(false==m_Scene.isBarriarMap(nTmpX,nTmpY)){
			// 目标不是障碍
			m_nDesY=nTmpY*m_Scene.bmx+m_Scene.bmx/2;
			m_nDesX=m_nX;
			m_nDoing=ACT_WALK;    // 移动
		}else{
			// 目标是障碍，准备推箱子...
			PushBox();
		}
	}

	/**
	 * Compares grid cells only, and returns true for a shared cell even when toBeDie ignores the
	 * hit during revival or invincibility.
	 */
	boolean CheckDie(int _x,int _y)
	{
		// 两者所占位置交错
		if(m_nMapX==_x&&m_nMapY==_y){
			toBeDie();
			return true;
		}else{
			return false;
		}
	}
	
	public void toBeDie()
	{	
		// 刚刚复活或无敌阶段不会死亡
		if(m_lAliveBegin>0||m_lGodTime>0){
			return;
		}
		// 开始闪烁
		m_lAliveBegin=System.currentTimeMillis();
		m_lWarnTime=m_lAliveBegin;

		// Life never drops below 0. Reaching 0 clears m_bAlive and reports failure, and the alert
		// below is still shown afterwards.
		if(m_nLife>0){
			m_nLife--;
		}

		if(m_nLife==0){
			m_bAlive=false;
			m_MainLoop.Fail("Game Over");
		}
		// 提示死亡信息
		m_MainLoop.ShowAlert(AlertType.ERROR);

		m_bRepaint =true;
		m_MainLoop.m_UI.m_bRepaint=true;
		// The top line is drawn over the map, so the old life count is cleared by a full repaint.
		m_MainLoop.SetFullRepaint();
	}

	void traceGoods()
	{
		// Reached from ProcAction when the player's cell changes. Every recognised code removes
		// the item, adds 100 to the score and forces a full repaint so the status line shows the
		// new values.
		switch(m_Scene.GetMapGoods(m_nMapX,m_nMapY)){
		case -128:
			// 加速
			WALKSPEED1=4;
			m_Scene.DestroyGoods(m_nMapX,m_nMapY);
			// 分数
			m_MainLoop.m_nScore+=100;
			m_bRepaint=true;
			m_MainLoop.SetFullRepaint();
			break;
		case -96:
			// NPC全部死亡
			m_MainLoop.AllDie();
			m_Scene.DestroyGoods(m_nMapX,m_nMapY);
			// 分数
			m_MainLoop.m_nScore+=100;
			m_bRepaint=true;
			m_MainLoop.SetFullRepaint();
			break;
		case -64:
			// 加生命
			m_nLife++;
			m_Scene.DestroyGoods(m_nMapX,m_nMapY);
			// 分数
			m_MainLoop.m_nScore+=100;
			m_bRepaint=true;
			m_MainLoop.SetFullRepaint();
			break;
		case 64:
			// 无敌
			m_lGodTime=System.currentTimeMillis();
			m_Scene.DestroyGoods(m_nMapX,m_nMapY);
			// 分数
			m_MainLoop.m_nScore+=100;
			m_bRepaint=true;
			m_MainLoop.SetFullRepaint();
			break;
		case 96:
			// NPC暂停
			m_lNpcPause=System.currentTimeMillis();
			m_Scene.DestroyGoods(m_nMapX,m_nMapY);
			m_MainLoop.pauseNpc();
			// 分数
			m_MainLoop.m_nScore+=100;
			m_bRepaint=true;
			m_MainLoop.SetFullRepaint(); 
			break;
		default:
			// 没有道具
			break;
		}
	}

	public void ProcAction()
	{
		// 当前时间
		long curTime=System.currentTimeMillis();
		// NPC pause, invincibility and revival last 20, 30 and 5 seconds, measured from the
		// timestamps set in traceGoods and toBeDie.
		if(m_lNpcPause>0){
			// 超过20秒
			if(curTime-m_lNpcPause>20000){
				// NPC恢复
				m_MainLoop.resumeNpc();
				m_lNpcPause=0;
			}
		}
		if(m_lGodTime>0){
			if(curTime-m_lGodTime>30000){
				// 主人物无敌结束
				m_lGodTime=0;
			}
		}
		// 无敌阶段
		if(m_lGodTime>0){
			// 每200毫秒切换一次显示状态
			if(curTime-m_lWarnTime>200){
				m_bShowWarning=!m_bShowWarning;
				m_lWarnTime=curTime;
			}
			m_bRepaint=true;
		}
		// 刚刚复活
		if(m_lAliveBegin>0){
			if(curTime-m_lWarnTime>200){
				m_bShowWarning=!m_bShowWarning;
				m_lWarnTime=curTime;
			}
			// 5秒钟后恢复
			if(curTime-m_lAliveBegin>5000){
				// 复位
				m_lAliveBegin=0;
			}
			m_bRepaint=true;
		}
		// 目的地没有达到，就继续走
		switch (m_nDoing){
		case ACT_WALK:    // 移动
			m_bRepaint=true;
			// 水平方向(优先方向)
			if(m_nDesX!=m_nX){
				if(m_nDir==DIR_RIGHT){          // 向右
					m_nX+=WALKSPEED1;
					// Arrival is accepted anywhere up to one cell past the target and then snapped
					// back. At speed 4 moving right from 50 toward 56, x goes to 54, then 58,
					// which is snapped to 56.
					if(m_nX>=m_nDesX&&m_nX<=m_nDesX+m_Scene.bmx){
						// 到位置了
						m_nX=m_nDesX;
						m_nDoing=ACT_STAND;
					}
				}else if(m_nDir==DIR_LEFT){    // 向左
					m_nX-=WALKSPEED1;
					if(m_nX>=m_nDesX-m_Scene.bmx&&m_nX<=m_nDesX){
						// 到位置了
						m_nX=m_nDesX;
						m_nDoing=ACT_STAND;
					}
				}
				// 是否产生地图坐标变化?
				int nMapX=m_nX/m_Scene.bmx;
				if(nMapX!=m_nMapX){
					// 地图移动
					m_nMapX=nMapX;
					traceGoods();
				}
				m_Scene.ScrollScene(m_nX,m_nY);
			// 垂直方向
			}else if(m_nDesY!=m_nY){
				if(m_nDir==DIR_DOWN){          // 向下
					m_nY+=WALKSPEED1;
					if(m_nY>=m_nDesY&&m_nY<=m_nDesY+m_Scene.bmx){
						// 到位置了
						m_nY=m_nDesY;
						m_nDoing=ACT_STAND;
					}
				}else if(m_nDir==DIR_UP){    // 向上
					m_nY-=WALKSPEED1;
					if(m_nY>=m_nDesY-m_Scene.bmx&&m_nY<=m_nDesY){
						// 到位置了
						m_nY=m_nDesY;
						m_nDoing=ACT_STAND;
					}
				}
				// 是否产生地图坐标变化?
				int nMapY=m_nY/m_Scene.bmx;
				if(nMapY!=m_nMapY){
					// 地图移动
					m_nMapY=nMapY;
					traceGoods();
				}
				m_Scene.ScrollScene(m_nX,m_nY);
			// 达到目标
			}else{                // 到达
				m_nDoing=ACT_STAND;
			}
			if(m_nDoing==ACT_WALK){
				NextFrame();
			}
			break;
		case ACT_PUSH:    // 推箱子
			// 推箱子未结束，继续
			if(false==m_Scene.pushLoop()){
				// 处理完毕
				m_nDoing=ACT_STAND;
				m_Scene.ScrollScene(m_nX,m_nY);
				m_MainLoop.resumeNpc();
				m_MainLoop.m_bCanInput=true;

				m_MainLoop.SetFullRepaint();
				m_bRepaint=true;  // 需要重绘
			}
			break;
		default:
			break;
		}

	}

	public void paint(Graphics g,boolean bForce)
	{
		// 当前位置
		int nDX=m_nX-m_nImgWidth/2;
		int nDY=m_nY-m_nImgHeight/2;
		// 上次绘制的位置
		int nMpsX=m_nOX-m_nImgWidth/2;
		int nMpsY=m_nOY-m_nImgHeight/2;
		if(!bForce&&!m_bRepaint){
			// 不强制且没有要求重绘的情况
			return;
		}
		// 用地图覆盖上次绘制的位置
		if(m_Scene.isVisible(nMpsX,nMpsY,m_nImgWidth,m_nImgHeight)){
			m_Scene.paintMap(g,nMpsX,nMpsY);
		}
		// 复活或无敌阶段交替显示，达到闪烁效果
		if(m_lAliveBegin>0||m_lGodTime>0){
			// Returning here leaves m_bRepaint, m_nOX and m_nOY unchanged, so the next visible
			// call erases from the last drawn position.
			if(!m_bShowWarning){
				return;
			}
		}
		if(m_Image==-1){
			m_bRepaint=false;
			return;
		}
		// 绘制位置在视区内
		if(m_Scene.isVisible(nDX,nDY,m_nImgWidth,m_nImgHeight)){
			// 描画点坐标考虑卷屏
			nMpsX=nDX-m_Scene.m_nMpsX;
			nMpsY=nDY-m_Scene.m_nMpsY;
			if(m_nDoing==ACT_WALK)
			{
				// 移动中显示当前帧
				m_MainLoop.m_ImgLib.paint(g,m_Image,nMpsX,nMpsY,m_nDir,m_nFrm);
			}else{
				// 显示第1帧
				m_MainLoop.m_ImgLib.paint(g,m_Image,nMpsX,nMpsY,m_nDir,0);
			}
			// 记录本次状态
			m_nOX=m_nX;
			m_nOY=m_nY;
		}
		m_bRepaint=false;
	}
}
