package example.MyGame01;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The tile map of one level. A cell is one byte: its top three bits hold the goods lying there
 * (0 when there are none), its low bits the tile: 0 floor, 1 wall, 2 box. Positions in pixels are
 * map pixels; m_nMpsX/m_nMpsY is the map pixel at the view's top-left.
 */
public class Scene {
	static final int TILE_FLOOR = 0;
	static final int TILE_BOX = 2;
	static final int TILE_MASK = 0x1f;
	static final int GOODS_MASK = 0xe0;

	public int bmx = 16;// 地图块的宽高(像素)
	public int m_nWidth = 0, m_nHeight = 0;// 地图的宽高(块数)
	public int m_nMpsX = 0, m_nMpsY = 0;// 视区左上角的地图坐标(像素)
	public int m_nBkColor = 0;// 背景色

	private CMainLoop m_MainLoop;
	private byte[] m_Map = null;// 地图数据
	private int m_nViewWidth = 0, m_nViewHeight = 0;// 视区的宽高(像素)
	private int m_nTileImg = -1, m_nGoodsImg = -1;

	// 推动中的箱子
	private boolean m_bPushing = false;
	private int m_nBoxX, m_nBoxY;// 箱子左上角(像素)
	private int m_nBoxMapX, m_nBoxMapY;// 箱子最近进入的地图块
	private int m_nBoxDir;
	private int m_nBoxOX, m_nBoxOY;// 上次绘制箱子的位置

	public Scene(CMainLoop mainloop) {
		m_MainLoop = mainloop;
	}

	// 视区的宽高
	void SetMapRect(int w, int h) {
		m_nViewWidth = w;
		m_nViewHeight = h;
	}

	// 视区左上角的地图坐标
	void SetMapWndPos(int x, int y) {
		m_nMpsX = x;
		m_nMpsY = y;
	}

	/**
	 * Centres the view on map pixel (x, y), kept inside the map; a view that moves asks for a full
	 * repaint.
	 */
	void ScrollScene(int x, int y) {
		int nx = clamp(x - m_nViewWidth / 2, m_nWidth * bmx - m_nViewWidth);
		int ny = clamp(y - m_nViewHeight / 2, m_nHeight * bmx - m_nViewHeight);
		if (nx != m_nMpsX || ny != m_nMpsY) {
			SetMapWndPos(nx, ny);
			m_MainLoop.SetFullRepaint();
		}
	}

	private static int clamp(int v, int max) {
		if (v > max)
			v = max;
		return v < 0 ? 0 : v;
	}

	/**
	 * Reads one level, whitespace-separated decimal numbers: background colour, width, height, the
	 * width * height cells row by row, the count of NPCs out at once, each one's start tile as x y,
	 * and the level's NPC total. False when the file cannot be read.
	 */
	boolean readData(InputStream in) {
		try {
			m_nBkColor = readInt(in);
			m_nWidth = readInt(in);
			m_nHeight = readInt(in);
			m_Map = new byte[m_nWidth * m_nHeight];
			for (int i = 0; i < m_Map.length; i++) {
				m_Map[i] = (byte) readInt(in);
			}
			int nCount = readInt(in);
			m_MainLoop.SetNpcCount(nCount);
			for (int i = 0; i < nCount; i++) {
				int x = readInt(in);
				m_MainLoop.SetNpcPos(i, x, readInt(in));
			}
			m_MainLoop.m_nNpcTotal = readInt(in);
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			// 数字格式错误或尺寸为负
			return false;
		}
		m_bPushing = false;
		return true;
	}

	private static int readInt(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c = in.read();
		while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
			c = in.read();
		}
		while (c != -1 && c != ' ' && c != '\t' && c != '\r' && c != '\n') {
			sb.append((char) c);
			c = in.read();
		}
		if (sb.length() == 0) {
			throw new IOException("unexpected end of scene data");
		}
		return Integer.parseInt(sb.toString());
	}

	private boolean isOnMap(int mx, int my) {
		return mx >= 0 && my >= 0 && mx < m_nWidth && my < m_nHeight;
	}

	private int getTile(int mx, int my) {
		return m_Map[my * m_nWidth + mx] & TILE_MASK;
	}

	private void setTile(int mx, int my, int tile) {
		int i = my * m_nWidth + mx;
		m_Map[i] = (byte) ((m_Map[i] & GOODS_MASK) | tile);
	}

	// 道具: -128,-96,-64,64,96; 没有道具为0
	int GetMapGoods(int mx, int my) {
		if (!isOnMap(mx, my))
			return 0;
		return (byte) (m_Map[my * m_nWidth + mx] & GOODS_MASK);
	}

	void DestroyGoods(int mx, int my) {
		if (isOnMap(mx, my))
			m_Map[my * m_nWidth + mx] &= TILE_MASK;
	}

	// 墙、箱子和地图以外都是障碍
	boolean isBarriarMap(int mx, int my) {
		return !isOnMap(mx, my) || getTile(mx, my) != TILE_FLOOR;
	}

	/**
	 * The first barrier tile after x1's tile up to x2's tile on the row of pixel y, or -1.
	 */
	int isBarriarLineX(int x1, int x2, int y) {
		return firstBarrier(x1 / bmx, x2 / bmx, y / bmx, true);
	}

	int isBarriarLineY(int y1, int y2, int x) {
		return firstBarrier(y1 / bmx, y2 / bmx, x / bmx, false);
	}

	private int firstBarrier(int from, int to, int fixed, boolean alongX) {
		int step = to > from ? 1 : -1;
		for (int n = from; n != to;) {
			n += step;
			if (alongX ? isBarriarMap(n, fixed) : isBarriarMap(fixed, n))
				return n;
		}
		return -1;
	}

	private static int dirX(int dir) {
		return dir == CSprite.DIR_LEFT ? -1 : (dir == CSprite.DIR_RIGHT ? 1 : 0);
	}

	private static int dirY(int dir) {
		return dir == CSprite.DIR_UP ? -1 : (dir == CSprite.DIR_DOWN ? 1 : 0);
	}

	/**
	 * Starts pushing the box next to pixel (x, y) in direction dir when the tile beyond it is free.
	 */
	boolean pushBox(int x, int y, int dir) {
		int dx = dirX(dir), dy = dirY(dir);
		int mx = x / bmx + dx, my = y / bmx + dy;
		if (m_bPushing || !isOnMap(mx, my) || getTile(mx, my) != TILE_BOX
				|| isBarriarMap(mx + dx, my + dy))
			return false;
		// 箱子离开地图,推动中单独绘制
		setTile(mx, my, TILE_FLOOR);
		m_bPushing = true;
		m_nBoxDir = dir;
		m_nBoxMapX = mx;
		m_nBoxMapY = my;
		m_nBoxX = mx * bmx;
		m_nBoxY = my * bmx;
		m_nBoxOX = m_nBoxX;
		m_nBoxOY = m_nBoxY;
		return true;
	}

	/**
	 * Moves the pushed box one step; returns false once it has settled on its tile.
	 */
	boolean pushLoop() {
		if (!m_bPushing)
			return false;
		int dx = dirX(m_nBoxDir), dy = dirY(m_nBoxDir);
		int speed = m_MainLoop.GetWalkSpeed();
		int nx = m_nBoxX + dx * speed, ny = m_nBoxY + dy * speed;
		// 箱子前沿所在的地图块
		int fx = (dx > 0 ? nx + bmx - 1 : nx) / bmx;
		int fy = (dy > 0 ? ny + bmx - 1 : ny) / bmx;
		if (fx != m_nBoxMapX || fy != m_nBoxMapY) {
			if (isBarriarMap(fx, fy)) {
				// 前方是障碍,箱子停在当前块上
				m_bPushing = false;
				m_nBoxX = m_nBoxMapX * bmx;
				m_nBoxY = m_nBoxMapY * bmx;
				setTile(m_nBoxMapX, m_nBoxMapY, TILE_BOX);
				m_MainLoop.CheckPushNpcDie(m_nBoxMapX, m_nBoxMapY);
				return false;
			}
			m_nBoxMapX = fx;
			m_nBoxMapY = fy;
			m_MainLoop.PushNpc(fx, fy, m_nBoxDir);
		}
		m_nBoxX = nx;
		m_nBoxY = ny;
		m_MainLoop.PushNpcLoop();
		return true;
	}

	// 装载地图砖块和道具图片: tile0-2 为地面、墙、箱子, goodsN 为道具(N为高三位)
	void start() {
		m_nTileImg = m_MainLoop.m_ImgLib.load("tile", 1, 3);
		m_nGoodsImg = m_MainLoop.m_ImgLib.load("goods", 1, 8);
	}

	private void paintCell(Graphics g, int mx, int my) {
		int x = mx * bmx - m_nMpsX;
		int y = my * bmx - m_nMpsY;
		int cell = m_Map[my * m_nWidth + mx];
		m_MainLoop.m_ImgLib.paint(g, m_nTileImg, x, y, 0, cell & TILE_MASK);
		if ((cell & GOODS_MASK) != 0)
			m_MainLoop.m_ImgLib.paint(g, m_nGoodsImg, x, y, 0, (cell & GOODS_MASK) >> 5);
	}

	// 重画左上角为地图坐标(x,y)的一块区域之下的地图块
	void paintMap(Graphics g, int x, int y) {
		if (m_Map == null)
			return;
		for (int my = y / bmx; my <= (y + bmx - 1) / bmx; my++) {
			for (int mx = x / bmx; mx <= (x + bmx - 1) / bmx; mx++) {
				if (isOnMap(mx, my))
					paintCell(g, mx, my);
			}
		}
	}

	private void paintBox(Graphics g) {
		m_MainLoop.m_ImgLib.paint(g, m_nTileImg, m_nBoxX - m_nMpsX, m_nBoxY - m_nMpsY, 0,
				TILE_BOX);
		m_nBoxOX = m_nBoxX;
		m_nBoxOY = m_nBoxY;
	}

	void paint(Graphics g) {
		if (m_Map == null)
			return;
		int x2 = Math.min(m_nWidth - 1, (m_nMpsX + m_nViewWidth) / bmx);
		int y2 = Math.min(m_nHeight - 1, (m_nMpsY + m_nViewHeight) / bmx);
		for (int my = m_nMpsY / bmx; my <= y2; my++) {
			for (int mx = m_nMpsX / bmx; mx <= x2; mx++) {
				paintCell(g, mx, my);
			}
		}
		if (m_bPushing)
			paintBox(g);
	}

	void paintPushBox(Graphics g) {
		if (!m_bPushing)
			return;
		if (isVisible(m_nBoxOX, m_nBoxOY, bmx, bmx))
			paintMap(g, m_nBoxOX, m_nBoxOY);
		paintBox(g);
	}

	boolean isVisible(int x, int y, int w, int h) {
		return x < m_nMpsX + m_nViewWidth && x + w > m_nMpsX && y < m_nMpsY + m_nViewHeight
				&& y + h > m_nMpsY;
	}
}
