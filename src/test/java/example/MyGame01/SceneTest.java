/*
 * Checks Scene's map rules on a small 7 x 5 level read into a CMainLoop built from a fresh
 * GameCanvas, apart from the host's running game. Before each test, load reads LEVEL again, so
 * every test starts from the same map. The tests call Scene's methods directly and read the loop's
 * score, NPC total and sprites afterwards.
 */
package example.MyGame01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that Scene's jobs rest on, on a small level read by a CMainLoop of its own, beside
 * the game that the host runs.
 */
public class SceneTest {
	// 7 x 5: walls round the edge, boxes at (2,1) and (3,2), a wall at (4,2), the five goods on
	// row 3; NPCs at (4,1) and (5,3), 5 in all.
	static final String LEVEL = "0 7 5\n1 1 1 1 1 1 1\n1 0 2 0 0 0 1\n1 0 0 2 1 0 1\n"
			+ "1 -128 -96 -64 64 96 1\n1 1 1 1 1 1 1\n2\n4 1\n5 3\n5\n";

	CMainLoop loop;
	Scene scene;

	@Before
	public void load() throws Exception {
		Host.start();
		// A second GameCanvas gives a loop of its own, so these maps never touch the game the host
		// shows.
		loop = new GameCanvas(Host.midlet, Display.getDisplay(Host.midlet)).m_MainLoop;
		scene = loop.m_Scene;
		assertTrue(read(LEVEL));
	}

	boolean read(String data) {
		return scene.readData(new ByteArrayInputStream(data.getBytes()));
	}

	CSprite[] sprites() throws Exception {
		return (CSprite[]) Host.field(loop, "m_Sprite");
	}

	@Test
	public void unreadableLevelFilesAreRefused() {
		// A non-numeric token fails the parse, and a stream that ends after two cells runs out of
		// numbers. Both make readData return false.
		assertFalse(read("0 7 x"));
		assertFalse(read("0 3 3 1 1"));
	}

	@Test
	public void barriersAreWallsBoxesAndTheMapEdge() {
		assertTrue(scene.isBarriarMap(0, 0));
		assertTrue(scene.isBarriarMap(2, 1));
		assertTrue(scene.isBarriarMap(-1, 1));
		assertTrue(scene.isBarriarMap(7, 1));
		assertFalse(scene.isBarriarMap(1, 1));
		assertFalse(scene.isBarriarMap(1, 3));
		// pixel centres: tile n is n * 16 + 8
		assertEquals(2, scene.isBarriarLineX(24, 88, 24));
		// From tile 5 back to tile 1 on row 1, tiles 4 and 3 are floor and tile 2 holds a box.
		assertEquals(2, scene.isBarriarLineX(88, 24, 24));
		// Row 3 holds only goods, whose tile bits are 0, so goods never block.
		assertEquals(-1, scene.isBarriarLineX(24, 88, 56));
		// Column 4, rows 1 to 3: the wall at (4, 2) is the first barrier.
		assertEquals(2, scene.isBarriarLineY(24, 56, 72));
		assertEquals(-1, scene.isBarriarLineY(24, 56, 24));
		// Pixels 24 and 30 share tile 1, so no tile lies after the first and the result is -1.
		assertEquals(-1, scene.isBarriarLineX(24, 30, 24));
	}

	@Test
	public void aBoxMovesOnlyWhenTheTileBeyondIsFree() {
		// From tile (2, 2) the box at (3, 2) has the wall at (4, 2) behind it.
		assertFalse(scene.pushBox(40, 40, CSprite.DIR_RIGHT));
		// Tile (2, 2), right of (1, 2), holds no box.
		assertFalse(scene.pushBox(24, 40, CSprite.DIR_RIGHT));
		assertTrue(scene.pushBox(24, 24, CSprite.DIR_RIGHT));
		// While the box is being pushed its tile counts as floor.
		assertFalse(scene.isBarriarMap(2, 1));
	}

	@Test
	public void aPushedBoxStopsBeforeTheWallAndSquashesTheNpcInItsWay() throws Exception {
		CSprite[] s = sprites();
		assertTrue(scene.pushBox(24, 24, CSprite.DIR_RIGHT));
		int steps = 0;
		// The step bound stops the test if the box never settles.
		while (scene.pushLoop())
			assertTrue(++steps < 100);
		// The box stops on (5, 1) because (6, 1) is the edge wall. On the way it passes NPC 0 at
		// (4, 1), which costs one NPC and adds 10 points.
		assertTrue(scene.isBarriarMap(5, 1));
		assertFalse(scene.isBarriarMap(2, 1));
		assertEquals(4, loop.m_nNpcTotal);
		assertEquals(10, loop.m_nScore);
		assertFalse(s[0].m_bBePush);
		// the squashed NPC comes back at its start while the other one lives on
		assertTrue(s[0].m_bAlive && s[1].m_bAlive);
		assertEquals(4, s[0].m_nMapX);
		assertEquals(5, s[1].m_nMapX);
		assertFalse(scene.pushLoop());
	}

	@Test
	public void goodsLieInTheTopBitsAndAreTakenOnce() {
		int[] goods = { -128, -96, -64, 64, 96 };
		for (int x = 1; x <= 5; x++)
			assertEquals(goods[x - 1], scene.GetMapGoods(x, 3));
		assertEquals(0, scene.GetMapGoods(1, 1));
		scene.DestroyGoods(1, 3);
		assertEquals(0, scene.GetMapGoods(1, 3));
		assertFalse(scene.isBarriarMap(1, 3));
	}

	@Test
	public void theViewFollowsThePlayerInsideTheMap() {
		scene.SetMapRect(32, 32);
		// A 32-pixel view centred on (56, 40) starts at 56 - 16 = 40 and 40 - 16 = 24, both within
		// the limits of 7 * 16 - 32 = 80 and 5 * 16 - 32 = 48.
		scene.ScrollScene(56, 40);
		assertEquals(40, scene.m_nMpsX);
		assertEquals(24, scene.m_nMpsY);
		// 104 - 16 = 88 is clamped to 80, and 72 - 16 = 56 is clamped to 48.
		scene.ScrollScene(104, 72);
		assertEquals(80, scene.m_nMpsX);
		assertEquals(48, scene.m_nMpsY);
		// 8 - 16 is negative and is clamped to 0.
		scene.ScrollScene(8, 8);
		assertEquals(0, scene.m_nMpsX);
		assertTrue(scene.isVisible(16, 16, 16, 16));
		// With the view at (0, 0) and 32 pixels wide, a tile starting at x 32 lies just past its
		// right edge.
		assertFalse(scene.isVisible(32, 0, 16, 16));
	}
}
