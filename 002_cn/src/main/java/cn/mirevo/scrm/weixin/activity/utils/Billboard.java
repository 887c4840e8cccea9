/*
 * Builds a poster from a background image, given as a URL or an image, with overlay images drawn
 * on top at chosen positions and sizes. Each overlay is rounded if asked and resized when it is
 * added, so create only has to paint. create draws the background, then the overlays in the order
 * they were added, onto a canvas that is kept between calls; saveTo writes that canvas as JPEG.
 * setBackground must succeed before create or saveTo is called.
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
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 生成海报图片工具类
 */
public class Billboard {

    private static final Logger log = LoggerFactory.getLogger(Billboard.class);

    /**
     * 画布
     */
    private BufferedImage canvas;

    /**
     * 背景图片
     */
    private BufferedImage bg;

    /**
     * 列表 图片路径与坐标
     */
    private List<Overlay> list = new ArrayList<>();


    /**
     * One overlay's target rectangle on the canvas, with the image as given and its rounded,
     * resized copy; create reads only the rectangle and scaledImage.
     */
    class Overlay {
        int x;
        int y;
        int w;
        int h;
        BufferedImage originImage;
        BufferedImage scaledImage;
    }


    /**
     * 设置背景图URL地址
     * @param resource 图片URL
     * @return
     */
    public boolean setBackground(String resource) {
        // A failed download gives null, which the overload below turns into false, leaving any
        // earlier background in place.
        BufferedImage image = download(resource);
        return setBackground(image);
    }

    /**
     * 设置背景图片
     * @param img 图片
     * @return
     */
    public boolean setBackground(BufferedImage img) {
        if (img != null) {
            this.bg = img;
            return true;
        }

        return false;
    }

    /**
     * 添加图片
     * @param dto OverlayDto
     * @return
     */
    public boolean addImage(OverlayDto dto) {
        // An in-memory image wins over a URL when both are set; with neither, nothing is added.
        if (dto.getOriginImage() != null) {
            return addImage(dto.getOriginImage(), dto.getX(), dto.getY(), dto.getW(), dto.getH(), dto.isRound());
        }

        if (dto.getImageUrl() != null) {
            return addImage(dto.getImageUrl(), dto.getX(), dto.getY(), dto.getW(), dto.getH(), dto.isRound());
        }

        return false;
    }

    /**
     * 添加图片
     * @param resource 图片URL
     * @param x x坐标
     * @param y y坐标
     * @param w 宽
     * @param h 高
     * @param round 圆角
     * @return
     */
    public boolean addImage(String resource, int x, int y, int w, int h, boolean round) {
        BufferedImage img = download(resource);
        return addImage(img, x, y, w, h, round);
    }

    /**
     * 添加图片
     * @param img 图片
     * @param x x坐标
     * @param y y坐标
     * @param w 宽
     * @param h 高
     * @param round 圆角
     * @return
     */
    public boolean addImage(BufferedImage img, int x, int y, int w, int h, boolean round) {
        if (img == null) {
            return false;
        }

        Overlay overlay = new Overlay();
        // The requested rectangle is kept as given, so create still stretches to exactly w by h
        // when the resized copy comes out a pixel short from truncation.
        overlay.x = x;
        overlay.y = y;
        overlay.w = w;
        overlay.h = h;
        overlay.originImage = img;

        // Rounding runs on the full-size image before resizing, so the ellipse is fitted to the
        // original bounds and then stretched with it.
        if (round) {
            img = roundCorner(img);
        }

        // Example: a 200x100 image placed at 100x100 gives sx = 0.5 and sy = 1.0; since only one
        // axis shrinks, scale uses bilinear filtering.
        if (w != img.getWidth() || h != img.getHeight()) {
            double sx = (double) w / img.getWidth();
            double sy = (double) h / img.getHeight();
            img = scale(img, sx, sy);
        }

        overlay.scaledImage = img;

        // List order is drawing order, so later overlays cover earlier ones; entries are never
        // removed.
        list.add(overlay);
        return true;
    }

    /**
     * 创建完整海报BufferedImage
     * @return BufferedImage
     */
    public BufferedImage create() {
        // bg stays null until setBackground succeeds, so calling create first throws
        // NullPointerException.
        int width = bg.getWidth();
        int height = bg.getHeight();

        log.info("bg.type={}", bg.getType());

        // 创建海报图片画布
        if (canvas == null || canvas.getWidth() != width || canvas.getHeight() != height) {
            // This canvas type has no alpha channel, so transparent overlay pixels show the
            // background. The canvas is reused while the background size is unchanged, so a later
            // create overwrites the image an earlier call returned.
            canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
        }

        // The background is drawn first at full size, covering whatever a reused canvas still
        // holds.
        Graphics2D g2 = canvas.createGraphics();

        // 绘制背景图
        g2.drawImage(bg, 0, 0, null);

        // 绘制多个覆盖图
        for (Overlay o : list) {
            BufferedImage img = o.scaledImage;
            g2.drawImage(img, o.x, o.y, o.w, o.h, null);
        }

        g2.dispose();

        return canvas;
    }

    /**
     * 保存到本地
     * @param file 本地文件
     * @return 是否成功
     */
    public boolean saveTo(File file) {
        // 创建海报图片
        if (canvas == null) {
            // Renders only if nothing has been rendered yet; overlays added after an earlier
            // create are saved only if create is called again.
            create();
        }

        try {
            ImageIO.write(canvas, "jpg", file);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            log.error("保存海报图片失败", e);
        }

        return false;
    }

    /**
     * 圆角
     * @param input 原图片
     * @return 圆角图片
     */
    public static BufferedImage roundCorner(BufferedImage input) {
        int width = input.getWidth();
        int height = input.getHeight();
        // ARGB output so the area outside the ellipse can be transparent.
        BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = output.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Clear makes every pixel transparent, Src paints an opaque ellipse filling the bounds,
        // and SrcIn then keeps the input only where that ellipse has alpha, so a square input
        // becomes a circle with antialiased edges.
        g2.setComposite(AlphaComposite.Clear);
        g2.fill(new Rectangle(width, height));

        g2.setComposite(AlphaComposite.Src);
        g2.fill(new Ellipse2D.Double(0, 0, width, height));

        g2.setComposite(AlphaComposite.SrcIn);
        g2.drawImage(input, 0, 0, null);
        g2.dispose();
        return output;
    }

    /**
     * 等比或不等比缩放
     * @param in 原图片
     * @param sx X轴的缩放比例
     * @param sy Y轴的缩放比例
     * @return
     */
    public static BufferedImage scale(BufferedImage in, double sx, double sy) {
        AffineTransform matrix = new AffineTransform();
        matrix.scale(sx, sy);

        AffineTransformOp op = null;
        // Nearest neighbor is used only when both axes shrink; enlarging on either axis selects
        // bilinear.
        if (sx < 1 && sy < 1) {
            op = new AffineTransformOp(matrix, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        } else {
            op = new AffineTransformOp(matrix, AffineTransformOp.TYPE_BILINEAR);
        }

        // Truncated, not rounded: 333 pixels at 0.3 gives 99, not 100.
        int w = (int) (in.getWidth() * sx);
        int h = (int) (in.getHeight() * sy);

        // A BufferedImage cannot be created with TYPE_CUSTOM, so such input falls back to ARGB;
        // other types, such as the ARGB output of roundCorner, are kept.
        int type = in.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : in.getType();
        BufferedImage dstImage = new BufferedImage(w, h, type);
        op.filter(in, dstImage);

        return dstImage;
    }

    /**
     * 远程下载网络图片
     * @param resource 图片URL
     * @return 图片
     */
    public static BufferedImage download(String resource) {
        // Returns null for a malformed URL, a failed connection or read, a non-200 status, or data
        // ImageIO cannot decode; exceptions are printed and not rethrown.
        BufferedImage image = null;
        long start = System.currentTimeMillis();

        // new一个URL对象
        URL url = null;
        try {
            url = new URL(resource);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        // 打开链接
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 设置请求方式为"GET"
        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        }

        // 设置允许输入
        conn.setDoInput(true);
        // 设置请求头
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");
        // 设置连接超时为5秒
        conn.setConnectTimeout(5000);
        // 设置读取数据超时为30秒
        conn.setReadTimeout(30000);

        // 连接
        try {
            // getResponseCode sends the request; the 5 s connect and 30 s read timeouts apply here
            // and while reading the body, and surface as IOException.
            int respCode = conn.getResponseCode();

            // 建立输入流，转换为图像并读取图像
            if (respCode == 200) {
                try (InputStream inStream = conn.getInputStream()) {
                    image = ImageIO.read(inStream);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            conn.disconnect();
            return null;
        }

        // Both the error path and this one disconnect, so the connection is released however the
        // request ends.
        conn.disconnect();

        // Logged only when no exception occurred, which includes non-200 responses that return
        // null.
        log.info("download image, time: {} ms, url: {}", System.currentTimeMillis()-start, resource);

        return image;
    }
}
