/*
 * Drives the game. The run thread advances NPCs and the player while play is active, spawns NPCs
 * on a timer, waits out the victory pause before starting the next level, and requests repaints.
 * paint draws the scene, living sprites, the player or a message, and the UI. State updates in run
 * and all input methods lock on this object. SetScreenRect and SetNpcCount must be called before
 * start, because start uses the screen size and the sprite array.
 */
package example.MyGame01;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CMainLoop implements Runnable {
	private final int RUNSTATE_PLAY = 0;// 游戏开始,可以控制
	private final int RUNSTATE_VICTORY = 2;// 游戏成功
	private final int RUNSTATE_OVER = 3;// 游戏失败

	public int m_nClipX = 0, m_nClipY = 0, m_nClipWidth = 0, m_nClipHeight = 0;// 最近一次重画的剪裁窗口的位置和宽高
	public CImgLib m_ImgLib;// 图片库
	public int m_nScrWidth = 0, m_nScrHeight = 0;// 窗口的宽和高

	public volatile boolean m_bQuit = false;// 是否退出

	public volatile boolean m_bPause = false;// 是否暂停
	public boolean m_bPauseNpc = false;// 是否停止NPC的运动

	public boolean m_bCanInput = true;// 是否可以操作
	/**
	 * The field is static, so every instance shares one delay.
	 */
	static int m_nDelay = 10;// 每次loop的延时,游戏时控制游戏速度

	// --------------------引用类-------------------
	public GameCanvas m_Canvas;
	public Scene m_Scene;// 场景
	public MainUI m_UI;// 用户接口

	// ----------------对象层-------------------
	private volatile int m_nRunState = RUNSTATE_PLAY;// 运行状态

	private int m_nLevel = 0;// 当前等级
	private long m_lNpcTime = 0L;
	private Player m_Player = null;// 玩家
	private CSprite[] m_Sprite = null;// Npc

	/**
	 * When true, the next paint redraws everything; paint clears it at its end, so later frames
	 * only redraw changed parts.
	 */
	private boolean m_bMustRepaint = true;
	private int m_nNpcCount = 1;

	/**
	 * This count includes NPCs that are alive now, so each kill lowers it.
	 */
	public int m_nNpcTotal = 0;// 剩余npc总数
	public int m_nNpcAliveCount = 0;// 当前存活的npc数

	static final int LEVELCOUNT = 2;
	private String m_Msg;
	private long m_lTimer = 0L;// 计时器

	int m_nScore = 0;// 得分

	private int m_nDisX = 0;// X方向精灵偏移量
	private int m_nDisY = 0;// Y方向精灵偏移量
	private AlertType m_AlertType = null;
	/**
	 * Marks when the current level started; run ends the game five minutes after this.
	 */
	private long m_lRunTimer = 0;

	public CMainLoop(GameCanvas c) {

		m_Canvas = c;// 保存Canvas对象的引用
		m_ImgLib = new CImgLib(); // 实例化一个图片库

		m_Scene = new Scene(this); // 实例化一个Scene（场景）对象


		m_UI = new MainUI(this);

	}

	// 重启游戏
	void restart(int nLevel) {
		m_nScore = 0;
		// m_Player is created by start, so restart needs an earlier start.
		m_Player.m_nLife = 3;
		start(nLevel);
		// 状态:准备开始
		m_nRunState = RUNSTATE_PLAY;
		// 可以操作
		m_bCanInput = true;
		// 重画游戏界面
		repaint();
	}

	// 开始游戏
	// 装载场景数据到场景对像.同时将相关的对象放到合适的位置
	void start(int nLevel) {

		InputStream r = null;
		m_bMustRepaint = true;
		// 可以操作
		m_bCanInput = true;
		synchronized (this) {
			// 实例化一个Player（玩家）对象
			m_Player = new Player(this, m_Scene, 1);
			m_nLevel = nLevel;// 保存当前的级别

			m_Scene.SetMapRect(m_nScrWidth, m_nScrHeight);
			// 打开场景数据文件,读入场景数据
			try {

				// Level parity picks the file: level 0 reads scene.1, level 1 reads scene.2, and
				// level 2 reads scene.1 again.
				r = getClass().getResourceAsStream("/data/scene." + (nLevel % 2 + 1));

				if (r != null) {
					if (false == m_Scene.readData(r)) {
						// Returning here skips the rest of setup, so sprites, player, UI images
						// and the run timer stay as they were.
						return;
					}
					r.close();
				}
			} catch (IOException e) {
				return;
			}
			// On a monochrome display the background is forced to white.
			if (!m_Canvas.m_bColor) {
				m_Scene.m_nBkColor = 0xffffff;
			}
			// 坐标设置为(0,0)
			m_Scene.SetMapWndPos(0,0);

			// 先把所有的精灵都准备好
			for (int nIndex = 0; nIndex < m_nNpcCount; nIndex++) {
				// m_Sprite is created by SetNpcCount; without that call it is still null here.
				m_Sprite[nIndex].start(m_nScrWidth, m_nScrHeight,nLevel);
			}

			// 装载地图砖块数据
			m_Scene.start();

			m_Player.start(m_nScrWidth, m_nScrHeight);

			m_Player.SetPos(1, 1);
			m_nRunState = RUNSTATE_PLAY;

			m_UI.loadImage();
			m_lRunTimer = System.currentTimeMillis();
		}
	}

	// 要求绘制所有地图砖块和精灵
	void SetFullRepaint() {
		m_bMustRepaint = true;
	}

	// m_bQuit=true,游戏将结束
	void destroy() {
		m_bQuit = true;
	}

	void SetGameDelay(int delay) {
		m_nDelay = delay;
	}

	// 获取行走速度
	int GetWalkSpeed() {

		return CSprite.getWalkSpeed();
	}

	void SetWalkSpeed(int i) {
		m_Player.setWalkSpeed(i);

	}

	// 设置可视窗口
	public void SetScreenRect(int wid, int hei) {
		m_nScrWidth = wid;// 窗口的宽
		m_nScrHeight = hei;// 窗口的高
	}

	// 设置NPC的数目
	public void SetNpcCount(int n) {
		m_nNpcCount = n;

		// Every slot counts as alive at once; AddNpc and the kill checks adjust this count later.
		m_nNpcAliveCount = m_nNpcCount;

		m_Sprite = new CSprite[m_nNpcCount];
		// 创建指定个数的精灵对像
		for (int i = 0; i < m_nNpcCount; i++) {
			m_Sprite[i] = new CSprite(this, m_Scene, 1);
		}
	}

	// 设置指定的精灵的位置
	public void SetNpcPos(int n, int px, int py) {
		// 对越界做处理
		if (n >= m_nNpcCount)
			return;
		// 本身不空
		if (m_Sprite[n] == null)
			return;

		m_Sprite[n].SetPos(px, py);

		// 设了坐标一定要设置备份坐标
		m_Sprite[n].m_nMapXBak = px;
		m_Sprite[n].m_nMapYBak = py;
	}

	// 游戏的主循环,反复改变玩家和精灵的状态和坐标,并刷新窗口
	public void run() {
		while (m_bQuit == false) {
			// 得到 从1970年1月1号起至今的毫秒数
			long dwTime = System.currentTimeMillis();
			// Once the limit passes, Fail is called again on every pass, because only start resets
			// m_lRunTimer.
			if (dwTime - m_lRunTimer > 5 * 1000 * 60){
				Fail("Sorry ,This is a Demo!");
				continue;
			}
			if (m_bPause == false && m_nRunState == RUNSTATE_PLAY) {
				// 用同一个锁锁定,防止状态更新和输入同时进行
				synchronized (this) {
					// 每10秒产生NPC,如果NPC已经足够多,就不再产生
					if (dwTime - m_lNpcTime > 10 * 1000) {
						m_lNpcTime = dwTime;
						// At most one NPC is added per 10 seconds, and only when a slot is free
						// and an unspawned NPC remains; for example, with 5 left and 2 alive one
						// is added, but with 2 left and 2 alive none is.
						if (m_nNpcAliveCount < m_nNpcCount) {
							if (m_nNpcAliveCount + 1 <= m_nNpcTotal){
								AddNpc();
							}
						}
					}
					if (m_bPauseNpc == false) {
						// 精灵的动画和位置改变
						for (int i = 0; i < m_nNpcCount; i++) {
							if ((m_Sprite[i]).m_bAlive)
								m_Sprite[i].ProcAction();// 计算此精灵的动画和位置
						}
					}
					// 玩家动画和位置的变化
					m_Player.ProcAction();


					// ShowAlert only queues the sound; it plays here on the loop thread and is
					// cleared so it plays once.
					if (null != m_AlertType) {
						Display d = m_Canvas.getDisplay();
						m_AlertType.playSound(d);
						m_AlertType = null;
					}
				}

				// 游戏延时
					try {
						// The sleep runs outside the lock, so input methods can take it between
						// updates.
						Thread.sleep(m_nDelay);
					} catch (InterruptedException e) {
					}
				// 刷新游戏窗口Canvas窗口,进而调用函数paint(Graphics g)
				repaint();
			} else if (RUNSTATE_VICTORY == m_nRunState) {
				// The victory message stays up for 3 seconds before the next level starts.
				if (dwTime - m_lTimer > 3000) {
					m_nRunState = RUNSTATE_PLAY;
					m_nLevel++;// 下一级
					start(m_nLevel);// 开始游戏
				}
				repaint();
			}
		}
	}

	void ShowAlert(AlertType a) {
		m_AlertType = a;
	}

	// 游戏失败
	void Fail(String sMsg) {
		m_nRunState = RUNSTATE_OVER;
		m_Canvas.setState(GameCanvas.STATE_OVER);
		m_Msg = sMsg;
		repaint();

	}

	// 游戏成功
	void Victory() {
		m_lTimer = System.currentTimeMillis();
		m_nRunState = RUNSTATE_VICTORY;
		m_Msg = "Victroy!";
		ShowAlert(AlertType.ERROR);
		repaint();
	}

	// 所有的精灵死掉
	void AllDie() {

		int nCount = 0;
		int exp = 0;
		m_nNpcAliveCount = 0;
		for (int i = 0; i < m_nNpcCount; i++) {
			if (m_Sprite[i].m_bAlive) {
				m_Sprite[i].toBeDie();
				exp += m_Sprite[i].m_nExp;
				m_nNpcTotal--;
				nCount++;
			}
		}
		m_nNpcAliveCount = 0;

		if (m_nNpcTotal <= 0){
			Victory();
		}
		// The score is total exp times the kill count times 2; for example, three NPCs with exp 10
		// each give 30 × 3 × 2 = 180.
		m_nScore += (exp * nCount * 2);
		m_UI.m_bRepaint = true;
	}

	// 检测被推动或位于指定位置的精灵死亡
	void CheckPushNpcDie(int nMapX, int nMapY) {
		int nCount = 0;
		m_nNpcAliveCount = 0;
		int exp = 0;

		for (int i = 0; i < m_nNpcCount; i++) {
			if (m_Sprite[i].m_bAlive) {
				// 被推动的精灵死了
				if (m_Sprite[i].m_bBePush) {
					m_Sprite[i].toBeDie();
					exp+= m_Sprite[i].m_nExp;
					nCount++;
					m_nNpcTotal--;
				} else if (m_Sprite[i].m_nMapX == nMapX
						&& m_Sprite[i].m_nMapY == nMapY) {
					// 位于指定位置的精灵死了
					m_Sprite[i].toBeDie();
					exp+= m_Sprite[i].m_nExp;
					nCount++;
					m_nNpcTotal--;
				} else {
					// Survivors are recounted here, since this method reset the alive count to
					// zero.
					m_nNpcAliveCount++;
				}
			}
		}

		if (m_nNpcTotal <= 0){
			Victory();
		}else if (m_nNpcAliveCount < 2){
			if (m_nNpcAliveCount + 1 <= m_nNpcTotal){
				AddNpc();
			}
		}

		// The bonus grows with the square of kills in one push; for example, two kills with exp 10
		// each give 20 × 2 × 2 = 80.
		m_nScore += (exp * nCount*nCount);
		m_UI.m_bRepaint = true;
	}

	// 加入一个精灵
	void AddNpc() {
		for (int i = 0; i < m_nNpcCount; i++) {
			// Only the first dead slot is revived, so each call adds at most one NPC.
			if (!m_Sprite[i].m_bAlive) {
				m_Sprite[i].restore();
				m_nNpcAliveCount++;
				break;
			}
		}
	}

	// 设置一个推移状态
	void PushNpc(int nMapX, int nMapY, int nDir) {
		for (int i = 0; i < m_nNpcCount; i++) {
			// Only living sprites not already being pushed start a push, so an NPC that is moving
			// keeps its first direction.
			if (m_Sprite[i].m_bAlive && !m_Sprite[i].m_bBePush) {
				if (m_Sprite[i].m_nMapX == nMapX
						&& m_Sprite[i].m_nMapY == nMapY) {
					// 精灵开始被推动,记录推动方向
					m_Sprite[i].m_bBePush = true;
					m_Sprite[i].m_nDir = nDir;
				}
			}
		}
	}

	// 被推动精灵的移动循环
	void PushNpcLoop() {
		for (int i = 0; i < m_nNpcCount; i++) {
			if (m_Sprite[i].m_bAlive) {
				if (m_Sprite[i].m_bBePush) {
					m_Sprite[i].bePushWalk(); // 被推动的精灵走一步
				}
			}
		}
	}

	// 地图块宽高为16像素
	int GetPlayerX() {
		// Gives the pixel centre of the player's tile; bmx serves for both axes, and with bmx 16
		// and map X 3 the result is 56.
		return m_Player.m_nMapX * m_Scene.bmx + m_Scene.bmx / 2;
	}

	int GetPlayerY() {
		return m_Player.m_nMapY * m_Scene.bmx + m_Scene.bmx / 2;
	}

	boolean CheckPlayerDie(int nMapX, int nMapY) {
		return m_Player.CheckDie(nMapX, nMapY);
	}

	int CheckPlayer(int nx, int ny, int i) {
		int nWidth = 0;
		int nHeight = 0;

		int nRet = 0;

		nWidth = nx - m_Player.m_nMapX;

		nHeight = ny - m_Player.m_nMapY;

		if (nWidth < 0)
			nWidth = -nWidth;
		if (nHeight < 0)
			nHeight = -nHeight;

		// Returns 2 when the point is in the same column and fewer than i cells away, 1 when it is
		// in the same row, and 0 otherwise. For example, with the player at (5,5), the point (5,3)
		// and i = 3, the result is 2.
		if (nWidth == 0) {
			if (nHeight < i)
				nRet = 2;
		} else if (nHeight == 0) {
			if (nWidth < i)
				nRet = 1;

		}

		return nRet;
	}

	void pauseNpc() {
		m_bPauseNpc = true;
	}

	void resumeNpc() {
		m_bPauseNpc = false;
	}

	// 暂停游戏
	void pause() {
		m_bPause = true;
	}

	// 恢复游戏
	void resume() {
		m_bPause = false;
		m_bMustRepaint = true;// 需要完整重画
		repaint();
	}

	public void repaint(int x, int y, int width, int height) {
		// Requests whose origin lies outside the screen are dropped.
		if (x < 0 || y < 0 || x > m_nScrWidth || y > m_nScrHeight) {
			return;
		}

		m_Canvas.repaint(x, y, width, height);
	}

	// 刷新游戏窗口Canvas窗口,进而调用函数paint(Graphics g)
	public void repaint() {

		m_Canvas.repaint();
	}

	void PaintMsg(Graphics g) {
		// 获取当前字体
		Font f = g.getFont();
		// 垂直方向的象素大小
		int nHeight = f.getHeight();
		// 得到字符串的宽度
		int nWidth = f.stringWidth(m_Msg);
		g.setColor(0x00ffffff);
		// The text is centred in the clip size saved by the last full repaint; with a width of 176
		// and text 60 wide, it starts at x 58 on a white box one pixel wider on each side.
		g.fillRect((m_nClipWidth - nWidth) / 2-1,
				(m_nClipHeight - nHeight) / 2, nWidth+2, nHeight);

		g.setColor(0x00FF0000);
		g.setFont(f);
		g.drawString(m_Msg, (m_nClipWidth - nWidth) / 2, (m_nClipHeight - nHeight) / 2,
				Graphics.TOP | Graphics.LEFT);

	}

	public void paint(Graphics g) {
		if (m_bMustRepaint) {
			// 窗口左上角的坐标
			m_nClipX = g.getClipX();
			m_nClipY = g.getClipY();
			// 窗口的宽和高
			m_nClipWidth = g.getClipWidth();
			m_nClipHeight = g.getClipHeight();
			g.setColor(m_Scene.m_nBkColor);
			g.fillRect(m_nClipX, m_nClipY, m_nClipWidth, m_nClipHeight);
			// 让场景绘制自己
			m_Scene.paint(g);
		} else {
			// A partial repaint redraws only the pushed boxes and skips the background and full
			// scene.
			m_Scene.paintPushBox(g);
		}

		// 其他精灵绘制自己
		for (int i = 0; i < m_nNpcCount; i++) {
			if(null == m_Sprite[i]) continue;
			if ((m_Sprite[i].m_bAlive)){
				m_Sprite[i].paint(g, m_bMustRepaint);
			}
		}
		if (m_nRunState == RUNSTATE_PLAY) {
			// 玩家自己绘制
			if (m_Player != null) {
				m_Player.paint(g, m_bMustRepaint);
			}

		} else if (m_nRunState == RUNSTATE_VICTORY) {
			PaintMsg(g);
		} else if (m_nRunState == RUNSTATE_OVER) {
			PaintMsg(g);
		}

		m_UI.paint(g, 0, 0, m_bMustRepaint);
		if (m_bMustRepaint) {
			m_bMustRepaint = false; // off full force repainting when necessary
		}

	}

	int getPlayerLife() {

		return m_Player.m_nLife;
	}

	void left() {
		synchronized (this) {
			// The lock keeps a move from running in the middle of a run-loop update.
			if (m_bCanInput) {
				m_Player.Left();
			}
		}
	}

	void right() {
		synchronized (this) {
			if (m_bCanInput) {

				m_Player.Right();
			}
		}
	}

	void up() {
		synchronized (this) {
			if (m_bCanInput) {

				m_Player.Up();
			}
		}
	}

	void down() {
		synchronized (this) {
			if (m_bCanInput) {

				m_Player.Down();
			}
		}
	}

	void fire() {
		synchronized (this) {
			if (m_bCanInput) {
				m_Player.PushBox();
			}
		}
	}

}
