/*
 * Keeps loaded image lists in a Vector and hands out each one's position as its ID. load reuses an
 * existing entry with the same file name, and the size queries and paint look entries up by that
 * ID. paint turns a direction and a frame into the flat index that CImageList expects.
 */
package example.MyGame01;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 图片库
// 管理多个CImageList
public class CImgLib {
	Vector m_ImgLib = null;

	public CImgLib() {
		// Starts with room for 5 entries and grows by one at a time.
		m_ImgLib = new Vector(5, 1);
	}

	/*
	 * 装载图片 参数说明, pBmpName:图片文件名 nDirCount: 图片方向数 nFrmCount: 每方向帧数
	 * 
	 * 返回值:图片ID,图片库中一个图片的唯一ID
	 */
	int load(String pBmpName, int nDirCount, int nFrmCount) {
		// Matching is by file name only, so loading the same name again with different direction
		// or frame counts returns the first entry unchanged.
		int nId = findSame(pBmpName);
		if (nId != -1)
			return nId;

		CImageList i = new CImageList();

		i.SetDirCount(nDirCount);
		i.SetDirFrmCount(nFrmCount);
		i.AllocImage();

		if (false == i.Load(pBmpName))
			return -1;

		m_ImgLib.addElement(i);
		// CImageList does not override equals, so indexOf finds this new object at the end of the
		// Vector, at size minus one.
		return m_ImgLib.indexOf(i);

	}

	/*
	 * 查找重复图片 参数说明, pBmpName:图片的文件名
	 * 
	 * 返回值:图片ID,如果图片库中存在相同的图片,则返回此图片的ID,如果不存在,则返回-1
	 */
	int findSame(String pBmpName) {
		CImageList i = null;
		int nSize = m_ImgLib.size();

		for (int j = 0; j < nSize; j++) {
			i = (CImageList) m_ImgLib.elementAt(j);

			if (i != null && i.m_strFileName != null
					&& i.m_strFileName.equals(pBmpName)) {
				return j;
			}
		}

		return -1;
	}

	/*
	 * 获取图片帧的宽度 参数说明 nImgId:图片ID
	 */
	int getWidth(int nImgId) {
		CImageList i = null;

		if (nImgId >= m_ImgLib.size())
			return 0;

		i = (CImageList) m_ImgLib.elementAt(nImgId);

		if (i != null)
			return i.m_nWidth;

		return 0;
	}

	/*
	 * 获取图片帧的高度 参数说明 nImgId:图片ID
	 */
	int getHeight(int nImgId) {
		CImageList i = null;

		if (nImgId >= m_ImgLib.size())
			return 0;

		i = (CImageList) m_ImgLib.elementAt(nImgId);
		if (i != null)
			return i.m_nHeight;

		return 0;
	}

	/*
	 * 删除图片 参数说明 nImgId:图片ID
	 */
	void removeAt(int nImgId) {
		// Removing an entry shifts every later entry down by one, so IDs handed out earlier for
		// those entries then point one place off.
		m_ImgLib.removeElementAt(nImgId);
	}

	/*
	 * 在图片库中绘制指定的图片 参数说明 g:Graphics nImgId:图片ID x,y:绘制的位置 Ori:绘图的方向 frmId:绘图的帧
	 */
	void paint(Graphics g, int nImgId, int x, int y, int Ori, int frmId) {
		CImageList i = null;

		if (nImgId >= m_ImgLib.size())
			return;

		i = (CImageList) m_ImgLib.elementAt(nImgId);

		if (i != null) {
			// The flat index is frmId + Ori * framesPerDirection; for example, with 3 frames per
			// direction, Ori 2 and frmId 1 draw slot 7. Any index at or beyond the count falls
			// back to frame 0.
			i.paint(g, (frmId + (Ori * i.m_nDirFrm)), x, y, (Graphics.TOP
					| Graphics.LEFT ));

		}
	}
}
