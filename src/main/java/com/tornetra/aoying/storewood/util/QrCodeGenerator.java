/*
 * Draws a QR code with a picture pasted into its centre and returns it rotated 45 degrees. ZXing
 * encodes the text into a module matrix and the logo is scaled to a square over the middle. Each
 * pixel is then taken either from that logo or from the matrix as black or white.
 */
package com.tornetra.aoying.storewood.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

// 二维码生成工具类
public class QrCodeGenerator {
    // 二维码中间图片的半边长
    private static int logoSize = 60;

    /**
     * 生成中间带图片的二维码图片，结果旋转45度
     * @param content 二维码的内容
     * @param size 生成图片的大小; content that needs a wider matrix gives a larger picture
     * @param logo 二维码中间的图片
     * @param margin 二维码的空白边距
     * @return 二维码图片，生成失败时为null
     */
    public static Bitmap generateQrCode(String content, int size, Bitmap logo, int margin) {
        // Each call overwrites the static logoSize with size / 10; for size 400 it becomes 40, so
        // the logo area is about 80 px wide.
        Bitmap bitmap = null;
        try {
            // logo的半边长为图片大小的十分之一
            logoSize = size / 10;
            // 配置参数
            Hashtable map = new Hashtable();
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 设置二维码的空白边距
            map.put(EncodeHintType.MARGIN, margin);
            // 设置二维码的容错性
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 生成二维码
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, map);
            // The matrix can be wider than size when the content needs more modules, so width and
            // height are taken from the matrix.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;
            // 配置二维码中间的图标
            Matrix m = new Matrix();
            // Scales the logo to about 2 * logoSize on each side whatever its shape; for example,
            // a 200 x 100 logo with logoSize 40 gets factors 0.4 and 0.8.
            float scaleX = 2f * logoSize / logo.getWidth();
            float scaleY = 2f * logoSize / logo.getHeight();
            m.setScale(scaleX, scaleY);
            Bitmap logoBitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);
            // 生成图片
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The strict bounds cover halfW - logoSize + 1 to halfW + logoSize - 1. With
                    // halfW 200 and logoSize 40 that is x 161..239, read from logo x 1..79.
                    if (x > halfW - logoSize && x < halfW + logoSize
                            && y > halfH - logoSize && y < halfH + logoSize) {
                        // 在二维码中间插入小图片
                        pixels[y * width + x] = logoBitmap.getPixel(x - halfW + logoSize, y - halfH + logoSize);
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }

                }
            }
            // 生成二维码图片
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // 旋转45度
            Matrix matrix = new Matrix();
            matrix.preRotate(45);
            // The rotated bitmap grows to the bounding box of the turned square, about 1.41 times
            // each side, and the corners outside the code stay transparent.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null comes back only when encoding throws WriterException.
        return bitmap;
    }

}
