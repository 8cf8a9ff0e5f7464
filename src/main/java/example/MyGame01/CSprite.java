/*
 * Runs one wandering enemy on a tile map whose tiles are bmx pixels square. start picks its look
 * and AI level, ProcAction is called once per game tick to idle, walk, pause or chase, and paint
 * erases the old spot and draws the new one. Pixel position (m_nX, m_nY) and tile position
 * (m_nMapX, m_nMapY) are kept in step: SetPos sets both, and walking updates the tile index when
 * the pixel crosses a tile edge. WALKSPEED values are static, so setWalkSpeed changes every sprite
 * at once.
 */
package example.MyGame01;

import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

class CSprite {
	/**
	 * Each use shifts nextInt right by one to make it non-negative, so a following % n gives 0 to
	 * n-1.
	 */
	static Random random = new Random();

	public int m_nX = 0;

	public int m_nY = 0;

	/**
	 * Pixel position last painted; paint restores the map there before drawing at the current
	 * spot.
	 */
	public int m_nOX = 0;

	public int m_nOY = 0;

	public int m_nMapX;

	public int m_nMapY;

	protected int m_nWidth = 0;

	protected int m_nHeight = 0;

	/**
	 * Walk target in pixels; it equals the current position when the sprite has nowhere to go.
	 */
	protected int m_nDesX = 0;

	protected int m_nDesY = 0;

	protected int m_nImgWidth = 0;

	protected int m_nImgHeight = 0;

	protected int m_nDoing = 0;

	protected CMainLoop m_MainLoop = null;

	protected int m_Image;

	protected Scene m_Scene = null;

	protected int m_nDir = 0;

	/**
	 * Ticks left to skip in ProcAction. While it counts down, neither the player-death check nor
	 * the chase check runs.
	 */
	protected int m_nDelay = 0;

	protected long m_lShowDelay = 0;

	/**
	 * Compared with a roll of 0 to 9 at each tile centre; a higher value means fewer pauses, and 9
	 * or more means none.
	 */
	public int m_nSpeed = 0;

	public boolean m_bAlive = true;

	public boolean m_bBePush = false;

	protected int m_nFrm = 0;

	protected int m_nAILevel = 1;

	protected boolean m_bRepaint = true;

	/**
	 * Tile that restore returns the sprite to.
	 */
	public int m_nMapXBak = 0;

	public int m_nMapYBak = 0;

	public int m_nExp = 10;
	static int WALKSPEED = 1;
	static int WALKSPEED1 = 2;
	static int WALKSPEED2 = 4;
	static final int DIR_UP = 0;
	static final int DIR_LEFT = 1;
	static final int DIR_DOWN = 2;
	static final int DIR_RIGHT = 3;
	static final int ACT_STAND = 0;
	static final int ACT_WALK = 1;
	static final int ACT_PUSH = 2;

	CSprite() {
		m_nSpeed = (random.nextInt() >>> 1) % 9;
	}

	CSprite(CMainLoop mainloop, Scene scene, int maxX) {
		m_MainLoop = mainloop;
		m_Scene = scene;
		m_nSpeed = (random.nextInt() >>> 1) % 9;
		SetPos(0, 0);
	}

	public void start(int width, int height, int level) {
		if (level < 1)
			level = 1;
		// Adds 0 to 2 and caps the result at 5, so nid falls in 1..level. Example: level 2 plus 2
		// gives 4; nid 3 gives AI level 4/3 + 3/2 = 2 and 20 exp.
		level += (random.nextInt() >>> 1) % 3;
		if (level > 5)
			level = 5;
		int nid = (random.nextInt() >>> 1) % level + 1;
		m_nWidth = width;
		m_nHeight = height;
		m_bAlive = true;
		m_bBePush = false;
		m_nDoing = ACT_STAND;
		m_Image = m_MainLoop.m_ImgLib.load("n0" + nid, 1, 2);
		m_nImgWidth = m_MainLoop.m_ImgLib.getWidth(m_Image);
		m_nImgHeight = m_MainLoop.m_ImgLib.getHeight(m_Image);
		m_nAILevel = level / 3 + nid / 2;
		if (m_nAILevel > 6)
			m_nAILevel = 6;
		m_nExp = m_nAILevel * 10;
	}

	void restore() {
		m_bAlive = true;
		m_bBePush = false;
		m_nDoing = ACT_STAND;
		SetPos(m_nMapXBak, m_nMapYBak);
	}

	void setLevel(int level) {
		if (level > 9)
			level = 9;
		// Level 9 gives speed 1, so m_nSpeed is always 1. Level 0 gives speed 5, so m_nSpeed is 5
		// to 9. speed is never below 1 here, so the modulo never divides by zero.
		int speed = 5 - level / 2;
		m_nSpeed = (random.nextInt() >>> 1) % speed + speed;
	}

	void setWalkSpeed(int speed) {
		// Capped at half a tile so one step cannot skip a tile centre. Example: speed 3 with bmx
		// 16 gives WALKSPEED 3 and WALKSPEED2 7.
		if (speed >= m_Scene.bmx / 2)
			speed = m_Scene.bmx / 2;
		else if (speed < 1)
			speed = 1;
		if (speed > 4)
			speed = 4;
		WALKSPEED = speed;
		WALKSPEED1 = speed + 2;
		WALKSPEED2 = speed + 4;
	}

	static int getWalkSpeed() {
		return WALKSPEED2;
	}

	public void SetPos(int nmapx, int nmapy) {
		m_nMapX = nmapx;
		m_nMapY = nmapy;
		// Tile centre in pixels. Example: tile (2,3) with bmx 16 gives (40,56). Setting the target
		// to the same point stops any walk in progress.
		m_nX = m_nMapX * m_Scene.bmx + m_Scene.bmx / 2;
		m_nY = m_nMapY * m_Scene.bmx + m_Scene.bmx / 2;
		m_nDesX = m_nX;
		m_nDesY = m_nY;
		m_bRepaint = true;
	}

	public void toBeDie() {
		m_bAlive = false;
		m_MainLoop.ShowAlert(AlertType.WARNING);
	}

	/**
	 * Moves WALKSPEED2 pixels along m_nDir and recomputes only that axis's tile index. It does no
	 * barrier check, so the caller must decide whether the push may go ahead.
	 */
	public void bePushWalk() {
		int x = 0;
		int y = 0;
		switch (m_nDir) {
		case DIR_UP:
			y = -1;
			break;

		case DIR_LEFT:
			x = -1;
			break;

		case DIR_DOWN:
			y = 1;
			break;

		case DIR_RIGHT:
			x = 1;
			break;
		}
		if (x != 0) {
			if (x > 0)
				m_nX += WALKSPEED2;
			else
				m_nX -= WALKSPEED2;
			m_nMapX = m_nX / m_Scene.bmx;
		} else if (y != 0) {
			if (y > 0)
				m_nY += WALKSPEED2;
			else
				m_nY -= WALKSPEED2;
			m_nMapY = m_nY / m_Scene.bmx;
		}
	}

	/**
	 * Flips between frames 0 and 1 at most once per 300 ms of wall time, however often it is
	 * called.
	 */
	void NextFrame() {
		long timer = System.currentTimeMillis();
		if (timer - m_lShowDelay > 300L) {
			m_lShowDelay = timer;
			m_nFrm++;
			if (m_nFrm >= 2)
				m_nFrm = 0;
		}
	}

	/**
	 * Picks a random column on this row or a random row in this column, each with even odds. The
	 * target is pulled back to the tile the scene reports as a barrier, if there is one. m_nDir is
	 * left unchanged when the target is the sprite's own position, which makes the method return
	 * false.
	 */
	boolean FindWalkDest() {
		if ((random.nextInt() >>> 1) % 2 == 1) {
			m_nDesX = (random.nextInt() >>> 1) % m_Scene.m_nWidth;
			m_nDesX = m_nDesX * m_Scene.bmx + m_Scene.bmx / 2;
			m_nDesY = m_nY;
			int barrierX = m_Scene.isBarriarLineX(m_nX, m_nDesX, m_nY);
			if (barrierX != -1)
				m_nDesX = barrierX * m_Scene.bmx + m_Scene.bmx / 2;
			if (m_nDesX < m_nX)
				m_nDir = DIR_LEFT;
			else if (m_nDesX > m_nX)
				m_nDir = DIR_RIGHT;
		} else {
			m_nDesX = m_nX;
			m_nDesY = (random.nextInt() >>> 1) % m_Scene.m_nHeight;
			m_nDesY = m_nDesY * m_Scene.bmx + m_Scene.bmx / 2;
			int barrierY = m_Scene.isBarriarLineY(m_nY, m_nDesY, m_nX);
			if (barrierY != -1)
				m_nDesY = barrierY * m_Scene.bmx + m_Scene.bmx / 2;
			if (m_nDesY < m_nY)
				m_nDir = DIR_UP;
			else if (m_nDesY > m_nY)
				m_nDir = DIR_DOWN;
		}
		return m_nDesX != m_nX || m_nDesY != m_nY;
	}

	public void ProcAction() {
		if (m_nDelay > 0) {
			m_nDelay--;
			return;
		}
		switch (m_nDoing) {
		case ACT_STAND:
			// Only a roll of 9 passes, so a standing sprite tries to start walking on about one
			// tick in ten.
			if ((random.nextInt() >>> 1) % 10 > 8)
				if (FindWalkDest())
					m_nDoing = ACT_WALK;
			break;

		case ACT_WALK:
			m_bRepaint = true;
			if (m_nDesX != m_nX) {
				int x = m_nDesX - m_nX;
				if (x > 0) {
					m_nX += WALKSPEED;
					// Overshooting the target by up to one tile snaps to it and stops the walk.
					if (m_nX >= m_nDesX && m_nX <= m_nDesX + m_Scene.bmx) {
						m_nX = m_nDesX;
						m_nDoing = ACT_STAND;
					}
				} else {
					m_nX -= WALKSPEED;
					if (m_nX >= m_nDesX - m_Scene.bmx && m_nX <= m_nDesX) {
						m_nX = m_nDesX;
						m_nDoing = ACT_STAND;
					}
				}
				int nx = m_nX / m_Scene.bmx;
				// On entering a new tile, a barrier in that tile snaps the sprite back to the
				// centre of its current tile and stops it. The break still reaches the player
				// checks below.
				if (m_nMapX != nx) {
					if (x > 0) {
						if (true == m_Scene.isBarriarMap(m_nMapX + 1,
								m_nMapY)) {
							SetPos(m_nMapX, m_nMapY);
							m_nDoing = ACT_STAND;
							break;
						}
					} else {
						if (true == m_Scene.isBarriarMap(m_nMapX - 1,
								m_nMapY)) {
							SetPos(m_nMapX, m_nMapY);
							m_nDoing = ACT_STAND;
							break;
						}
					}
					m_nMapX = nx;
				}
				// Only at a tile centre. A roll above m_nSpeed pauses the sprite for 20 ticks;
				// vertical moves pause for 60.
				if ((m_nX - m_Scene.bmx / 2) % m_Scene.bmx == 0
						&& (random.nextInt() >>> 1) % 10 > m_nSpeed)
					m_nDelay = 20;
			} else if (m_nDesY != m_nY) {
				int y = m_nDesY - m_nY;
				if (y > 0) {
					m_nY += WALKSPEED;
					if (m_nY >= m_nDesY && m_nY <= m_nDesY + m_Scene.bmx) {
						m_nY = m_nDesY;
						m_nDoing = ACT_STAND;
					}
				} else {
					m_nY -= WALKSPEED;
					if (m_nY >= m_nDesY - m_Scene.bmx && m_nY <= m_nDesY) {
						m_nY = m_nDesY;
						m_nDoing = ACT_STAND;
					}
				}
				int ny = m_nY / m_Scene.bmx;
				if (m_nMapY != ny) {
					if (y > 0) {
						if (true == m_Scene.isBarriarMap(m_nMapX, m_nMapY + 1)) {
							SetPos(m_nMapX, m_nMapY);
							m_nDoing = ACT_STAND;
							break;
						}
					} else {
						if (true == m_Scene.isBarriarMap(m_nMapX, m_nMapY - 1)) {
							SetPos(m_nMapX, m_nMapY);
							m_nDoing = ACT_STAND;
							break;
						}
					}
					m_nMapY = ny;
				}
				if ((m_nY - m_Scene.bmx / 2) % m_Scene.bmx == 0
						&& (random.nextInt() >>> 1) % 10 > m_nSpeed)
					m_nDelay = 20 * 3;
			} else {
				m_nDoing = ACT_STAND;
			}
			if (m_nDoing == ACT_WALK)
				NextFrame();
			break;
		}
		if (m_MainLoop.CheckPlayerDie(m_nMapX, m_nMapY))
			return;
		// Chase odds grow with AI level: level 1 needs a roll above 8 (10%), level 6 needs above 3
		// (60%). The check runs only when the sprite sits exactly on a tile centre.
		if ((random.nextInt() >>> 1) % 10 > 3 + (6 - m_nAILevel))
			if ((m_nX - m_Scene.bmx / 2) % m_Scene.bmx == 0
					&& (m_nY - m_Scene.bmx / 2) % m_Scene.bmx == 0) {
				// A result of 1 sends the sprite along its row to the player's x, and 2 sends it
				// along its column to the player's y. Either move needs a line clear of barriers.
				int by = m_MainLoop.CheckPlayer(m_nMapX, m_nMapY, m_nAILevel);
				if (0 != by) {
					if (1 == by) {
						int desx = m_MainLoop.GetPlayerX();
						int desy = m_nY;
						if (m_Scene.isBarriarLineX(m_nX, desx, m_nY) == -1) {
							if (desx < m_nX)
								m_nDir = DIR_LEFT;
							else if (desx > m_nX)
								m_nDir = DIR_RIGHT;
							m_nDesX = desx;
							m_nDesY = desy;
							m_nDoing = ACT_WALK;
						}
					} else if (2 == by) {
						int desx = m_nX;
						int desy = m_MainLoop.GetPlayerY();
						if (m_Scene.isBarriarLineY(m_nY, desy, m_nX) == -1) {
							if (desy < m_nY)
								m_nDir = DIR_UP;
							else if (desy > m_nY)
								m_nDir = DIR_DOWN;
							m_nDoing = ACT_WALK;
							m_nDesX = desx;
							m_nDesY = desy;
						}
					}
				}
			}

	}

	public void PushBox() {
		if (m_Scene.pushBox(m_nX, m_nY, m_nDir)) {
			m_MainLoop.pauseNpc();
			m_MainLoop.m_bCanInput = false;
			// ACT_PUSH is never handled in ProcAction. Other sprites are paused and input is off
			// until the push finishes.
			m_nDoing = ACT_PUSH;
		}
	}

	public void paint(Graphics g, boolean repaintall) {
		// Computed before the early return; x and y turn into screen coordinates only once the
		// scroll offset is subtracted.
		int x = m_nX - m_nImgWidth / 2;
		int y = m_nY - m_nImgHeight / 2;
		if (!repaintall && !m_bRepaint)
			return;
		int _nOX = m_nOX - m_nImgWidth / 2;
		int _nOY = m_nOY - m_nImgHeight / 2;
		// Repaints the map under the previous image so no trail is left behind.
		if (m_Scene.isVisible(_nOX, _nOY, m_nImgWidth, m_nImgHeight))
			m_Scene.paintMap(g, _nOX, _nOY);
		if (m_Image != -1
				&& m_Scene.isVisible(x, y, m_nImgWidth, m_nImgHeight)) {
			x -= m_Scene.m_nMpsX;
			y -= m_Scene.m_nMpsY;
			if (m_nDoing == ACT_WALK)
				m_MainLoop.m_ImgLib.paint(g, m_Image, x, y, 0, m_nFrm);
			else
				m_MainLoop.m_ImgLib.paint(g, m_Image, x, y, 0, 0);
			// The old position is updated only after a draw. An off-screen sprite keeps m_bRepaint
			// set, so it is drawn once it scrolls into view.
			m_bRepaint = false;
			m_nOX = m_nX;
			m_nOY = m_nY;
		}
	}
}
