/*
 * Loads a set of PNG frames arranged as directions times frames per direction, and draws one frame
 * by its flat index. Callers must set the direction count and frame count, then call AllocImage,
 * then Load, and only then paint.
 */
package example.MyGame01;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CImageList {
	protected Image[] m_Image;// 所有的图片
	public int m_nDirCount, m_nDirFrm;// 方向和帧数
	public int m_nWidth, m_nHeight;// 图片的宽度和高度
	public String m_strFileName;// 文件名

	protected int m_nImgCount = 0;// 图片总数

	public CImageList() {
		m_Image = null;
		m_nDirCount = 0;
		m_nDirFrm = 0;
		m_nImgCount = 0;
		m_strFileName = "";
	}

	// 设置方向数
	void SetDirCount(int c) {
		m_nDirCount = c;
	}

	// 设置每方向帧数
	void SetDirFrmCount(int c) {
		m_nDirFrm = c;
	}

	// 设置加载图片总数 和 根据总数创建数组
	void AllocImage() {
		// The frames form one flat array, direction-major; for example, 4 directions with 3 frames
		// each gives 12 slots, indexed 0 to 11.
		m_nImgCount = m_nDirFrm * m_nDirCount;
		m_Image = new Image[m_nImgCount];

	}

	// 加载图片文件
	// 可以是帧动画。
	boolean Load(String filename) {
		String name;
		if (m_Image == null)
			return false;
		m_strFileName = filename;
		for (int i = 0; i < m_nImgCount; i++) {
			// With several frames, each file name carries its index (name0.png, name1.png, …); a
			// lone image uses name.png with no suffix.
			if (m_nImgCount>1){
				name = "/Images/" + m_strFileName + i + ".png";
			}else{
				name = "/Images/" + m_strFileName + ".png";
			}
			try {
				// A frame that fails to load is skipped and its slot stays null, which paint later
				// skips.
				m_Image[i] = Image.createImage(name);
				// These are overwritten on every successful load, so they hold the size of the
				// last frame that loaded.
				m_nWidth = m_Image[i].getWidth();
				m_nHeight = m_Image[i].getHeight();
			} catch (IOException e) {
			}
		}
		return true;
	}

	// 绘制
	void paint(Graphics g, int nFrmId, int nx, int ny, int anc) {
		// 先对帧数做越界处理
		if (nFrmId >= m_nImgCount)
			nFrmId = 0;

		// Slots left null by a failed load draw nothing.
		if (m_Image[nFrmId] != null) {
			g.drawImage(m_Image[nFrmId], nx, ny, anc);
		}

	}

}
