/*
 * Composes a poster image from a background and a stack of image overlays. Backgrounds and
 * overlays can come from a BufferedImage or be downloaded over HTTP; each overlay is rounded and
 * scaled once when added, then kept in insertion order. create paints the background and then
 * every overlay, in order, onto a reusable canvas, and saveTo writes that canvas as JPEG. A
 * background must be set before create or saveTo, because bg is dereferenced without a check.
 */
package cn.mirevo.scrm.weixin.activity.utils;

import cn.mirevo.scrm.weixin.activity.dto.OverlayDto;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Billboard {
	private static final Logger log = LoggerFactory.getLogger(Billboard.class);

	/**
	 * One overlay: its target rectangle and the prepared image drawn by create. originImage keeps
	 * the image as passed in, but only scaledImage is painted.
	 */
	class Overlay {
		int x, y, w, h;
		BufferedImage originImage, scaledImage;
	}
	/// 画布, 保留的目的有2个:
	/// 1. 用户先调用create()再调用saveTo()保存到文件的情形
	/// 2. 可以多次保存多个文件
	private BufferedImage canvas;
	/**
	 * Background image; its size sets the canvas size.
	 */
	private BufferedImage bg;
	/**
	 * Overlays in the order added, which is also the paint order, so later ones cover earlier
	 * ones.
	 */
	private final List<Overlay> list = new ArrayList<>();

	/**
	 * Returns false when the download fails, leaving any earlier background in place.
	 */
	public boolean setBackground(String resource) {
		BufferedImage image = download(resource);
		return setBackground(image);
	}

	public boolean setBackground(BufferedImage img) {
		if (img != null) {
			bg = img;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An in-memory image takes precedence over the URL; if both are null, nothing is added and
	 * false is returned.
	 */
	public boolean addImage(OverlayDto dto) {
		if (dto.getOriginImage() != null) {
			return addImage(dto.getOriginImage(), dto.getX(), dto.getY(), dto.getW(), dto.getH(), dto.isRound());
		} else if (dto.getImageUrl() != null) {
			return addImage(dto.getImageUrl(), dto.getX(), dto.getY(), dto.getW(), dto.getH(), dto.isRound());
		}
		return false;
	}

	public boolean addImage(String resource, int x, int y, int w, int h, boolean round) {
		BufferedImage img = download(resource);
		return addImage(img, x, y, w, h, round);
	}

	/**
	 * A null image adds nothing and returns false, so a failed download reports failure to the
	 * caller.
	 */
	public boolean addImage(BufferedImage img, int x, int y, int w, int h, boolean round) {
		if (img == null) {
			return false;
		}
		Overlay overlay = new Overlay();
		overlay.x = x;
		overlay.y = y;
		overlay.w = w;
		overlay.h = h;
		overlay.originImage = img;

		// Rounding happens before scaling, so the elliptical mask is cut at the source resolution.
		if (round) {
			img = roundCorner(img);
		}
		// Scaling is skipped when the size already matches. Otherwise each axis gets its own
		// factor: a 200×100 image targeted at 100×100 gets sx 0.5 and sy 1.0.
		if ( w != img.getWidth() || h != img.getHeight()) {
			double sx = (double) w / img.getWidth();
			double sy = (double) h / img.getHeight();
			img = scale(img, sx, sy);
		}
		overlay.scaledImage = img;

		list.add(overlay);

		return true;
	}

	/**
	 * Builds the poster from the current background and overlays and returns the shared canvas
	 * itself, so later calls repaint the same object.
	 */
	public BufferedImage create() {
		int width = bg.getWidth();
		int height =  bg.getHeight();
		log.info("bg.type={}", bg.getType());

		// The canvas is reallocated only when the background size changed; otherwise it is reused
		// and fully overwritten by the background.
		if (canvas == null || (canvas.getWidth() != width || canvas.getHeight() != height)) {
			// TYPE_INT_BGR has no alpha, so transparent areas of rounded overlays show the
			// background beneath once drawn.
			canvas = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_BGR);
		}
		Graphics2D g2 = canvas.createGraphics();
		g2.drawImage(bg, 0, 0, null);
		for (Overlay o : list) {
			BufferedImage img = o.scaledImage;
			// Drawing with o.w and o.h stretches the scaled image back to the exact target size,
			// covering pixels lost when scale truncates dimensions.
			g2.drawImage(img, o.x, o.y, o.w, o.h, null);
		}
		g2.dispose();
		return canvas;
	}

	/**
	 * Creates the canvas only if none exists. If create was called earlier, that canvas is written
	 * as is, and overlays added since then appear only after calling create again.
	 */
	public boolean saveTo(File file) {
		if (canvas == null) {
			create();
		}
		try {
			// Written as JPEG; any IOException is logged and reported as false.
			ImageIO.write(canvas, "jpg", file);
			return true;
		} catch (IOException e) {
			log.error("保存海报图片失败", e);
			return false;
		}
	}


	/**
	 * 图片圆角切边
	 * @param input 原始图片
	 * @return 圆角切边之后的图片
	 */
	public static BufferedImage roundCorner(BufferedImage input) {
		int width = input.getWidth();
		int height = input.getHeight();
		// ARGB output is needed so the area outside the ellipse can be fully transparent.
		BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = output.createGraphics();

		// 这里开始绘制图片
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Clear makes every pixel transparent first, so no garbage shows outside the mask.
		g2.setComposite(AlphaComposite.Clear);
		g2.fill(new Rectangle(width, height));

		g2.setComposite(AlphaComposite.Src);//椭圆区域
		// The ellipse is inscribed in the full image, so a square input becomes a circle and a
		// non-square one an ellipse.
		g2.fill(new Ellipse2D.Double(0, 0, width, height));
		//从源图进行圆角切割
		g2.setComposite(AlphaComposite.SrcIn);
		// With SrcIn, source pixels are kept only where the destination is already opaque, that
		// is, inside the ellipse.
		g2.drawImage(input, 0, 0, null);
		//关闭画笔
		g2.dispose();

		return output;
	}


	/**
	 * 图片缩放
	 * @param in 输入图片
	 * @param sx x轴缩放比例
	 * @param sy y轴缩放比例
	 * @return 缩放之后的图片
	 */
	public static BufferedImage scale(BufferedImage in, double sx, double sy) {
		AffineTransform matrix = new AffineTransform();
		matrix.scale(sx, sy);
		AffineTransformOp op = null;
		// Nearest-neighbour is used only when both axes shrink; any axis that grows or stays the
		// same uses bilinear interpolation.
		if (sx < 1.0 && sy < 1.0) {
			op = new AffineTransformOp(matrix, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		} else {
			op = new AffineTransformOp(matrix, AffineTransformOp.TYPE_BILINEAR);
		}
		// Sizes are truncated: 300×200 at sx 0.5 and sy 0.333 gives 150×66.
		int width = (int)(in.getWidth() * sx);
		int height = (int)(in.getHeight() * sy);
		// BufferedImage cannot be constructed with TYPE_CUSTOM, so such inputs fall back to ARGB;
		// other inputs keep their type, including the ARGB type from roundCorner.
		BufferedImage dstImage = new BufferedImage(width, height,
				in.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : in.getType());

		op.filter(in, dstImage);
		return dstImage;
	}


	/**
	 * Fetches an image with an HTTP GET and returns null on a malformed URL, connection error or
	 * I/O error.
	 */
	public static BufferedImage download(String resource) {
		BufferedImage image = null;
		long start = System.currentTimeMillis();
		URL url = null;
		HttpURLConnection conn;
		try {
			url = new URL(resource);
			conn = null;
		} catch (MalformedURLException e) {
			return null;
		}

		try {
			conn = (HttpURLConnection) (url.openConnection());
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
			// Connecting may take up to 5 seconds and reading up to 30 seconds before an
			// IOException ends the download.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
		} catch (IOException e) {
			return null;
		}
		try {
			int respCode = conn.getResponseCode();
			// Any status other than 200 leaves image null, and null is returned without an
			// exception.
			if (respCode == HttpURLConnection.HTTP_OK) {
				try (InputStream inStream = conn.getInputStream()) {
					// ImageIO.read returns null when no reader recognises the data, so a non-image
					// 200 response also yields null.
					image  = ImageIO.read(inStream);
				}
			}
		} catch (IOException e) {
			// The connection is released on the error path too, before returning null.
			conn.disconnect();
			return null;
		}
		conn.disconnect();
		// Elapsed time covers URL parsing through the read, and is logged even when the image is
		// null.
		log.info("download image, time: {} ms, url: {}", (System.currentTimeMillis() - start), resource);
		return image;
	}
}
