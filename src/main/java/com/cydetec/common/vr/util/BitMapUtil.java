/*
 * Bitmap helpers for stacking two images vertically, scaling, center-cropping, decoding a sampled
 * image from a file and clearing an ImageView. File decoding takes two passes: a bounds-only
 * decode fills the options with the image size, calculateInSampleSize turns that size into an
 * integer ratio, and a second decode applies the ratio. Several helpers recycle their input once a
 * new bitmap exists, so callers must not reuse the bitmap they passed in unless it is the one
 * returned.
 */
package com.cydetec.common.vr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cydetec.common.vr.log.VrLog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented  public class BitMapUtil {


    /**
     * 合并两个bitmap
     */

    public static Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap, int viewWidth, int viewHeight) {
        // The output is as wide as topBitmap and twice its height, in RGB_565 with no alpha;
        // bottomBitmap is drawn unscaled at y equal to the top height. For example, a 100x50 top
        // gives a 100x100 result, and any part of the bottom image outside it is clipped.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        VrLog.log("source: ( BitMapUtil " + topBitmap.getWidth() + "," + topBitmap.getHeight()*2 + ")");
        Bitmap newBmp = Bitmap.createBitmap(topBitmap.getWidth(), topBitmap.getHeight()*2, config);
        newBmp.setDensity(topBitmap.getDensity());
        Canvas canvas = new Canvas(newBmp);
        canvas.drawBitmap(topBitmap, 0f, 0f, null);
        canvas.drawBitmap(bottomBitmap, 0f, topBitmap.getHeight(), null);
        return newBmp;
    }

    /**
     * Creates a scaled bitmap from an existing bitmap, when possible. If the existing bitmap is already a
     * good size, it will be returned as-is.
     *
     * @param bitmap near-native bitmap whose size you want to optimise
     * @param width  screen width in pixels
     * @param height screen height in pixels
     * @param recycleOriginal true to recycle the original bitmap
     * @return a scaled version of the original or the original if it's a good size already
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean recycleOriginal) {

        // Returns the same instance when it is already the target size, so recycleOriginal has no
        // effect in that case.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // createScaledBitmap can hand back the source itself, so recycling only when a distinct
        // object came back keeps the returned bitmap usable.
        if (recycleOriginal && scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    /**
     * 图片的缩放方法
     */

    private static Bitmap scaleBitmap(Bitmap orgBitmap, int newWidth, int newHeight) {

        if (orgBitmap == null) {
            return null;
        }

        // Width and height are scaled independently, so the aspect ratio changes when the target
        // shape differs; for example, 200x100 to 100x100 gives factors 0.5 and 1.0.
        int height = orgBitmap.getHeight();
        int width = orgBitmap.getWidth();

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        // Builds a new bitmap from the whole source through the matrix; the source is left as it
        // is.
        return Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, false);

    }


    private static Bitmap scaleBitmapByMax(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float sw = (float) width / bw;
        float sh = (float) height / bh;
        // Uses the larger ratio so the result covers the target box on both axes and overflows on
        // one. For example, 400x200 into 100x100 gives sw 0.25 and sh 0.5, so the scale is 0.5 and
        // the result is 200x100.
        float scale;
        if (sw > sh) {
            scale = sw;
        } else {
            scale = sh;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw,
                bh, matrix, false);

        if (scaledBitmap.equals(bitmap)) {
        }
        return scaledBitmap;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {

        if (bitmap == null) {
            return null;
        }

        int bw = bitmap.getWidth();

        int bh = bitmap.getHeight();

        Matrix matrix = new Matrix();

        matrix.preScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw,
                bh, matrix, false);

        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a distinct bitmap was produced.
        if (scaledBitmap.equals(bitmap)) {
            return scaledBitmap;
        } else {
            bitmap.recycle();
        }

        return scaledBitmap;
    }


    /**
     * 按中心点缩放图片<br>
     * <p>
     * 如果宽和高大于目标宽和高，则截取 否则按原图返回
     *
     * @param oldBitmap 原图
     * @param width  目标宽
     * @param height 目标高
     * @return 缩放后的图
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap oldBitmap, int width,
                                                 int height) {
        Bitmap bitmap = oldBitmap;

        if (bitmap != null && width > 0 && height > 0) {

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Crops only when a side exceeds the target. Null input, non-positive targets and
            // sources no larger than the target are returned untouched.
            if (w > width || h > height) {
                // The offsets split the excess evenly: 300x200 to 100x100 gives x 100 and y 50. If
                // only one side is larger, the other offset goes negative, createBitmap throws,
                // and the catch leaves the original in place.
                int x = (bitmap.getWidth() - width) / 2;
                int y = (bitmap.getHeight() - height) / 2;

                try {
                    Bitmap afterBitmap = Bitmap.createBitmap(bitmap, x, y,
                            width, height);
                    // The source is recycled only after the crop succeeds, so on failure the
                    // caller still holds a valid bitmap.
                    bitmap.recycle();
                    bitmap = afterBitmap;
                } catch (Exception ignore) {

                }

            }
        }
        return bitmap;
    }

    /**
     * 释放ImageView的资源
     */
    public static void releaseImageViewResource(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                }
            }
        }
        // The view's image is cleared in every non-null case, whatever drawable it held.
        imageView.setImageBitmap(null);
    }

    /**
     * 从文件filePath读取大图bitmap
     */
    public static Bitmap getDecodeBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 只对大小进行解析
        options.inJustDecodeBounds = true;
        // In the bounds-only pass, options.outWidth and outHeight are filled without allocating
        // pixels; calculateInSampleSize reads them next.
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

        // 给options赋inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 经过calculateInSampleSize计算出inSampleSize值后，options的宽高值变为原始大小的1/inSampleSize。
        // 此时得到的就是以inSampleSize值的倍数缩放后的图片，当inSampleSize为1时即为原图
        options.inJustDecodeBounds = false;
        // The second pass reuses the same options, now carrying inSampleSize, so each dimension
        // comes out at about 1/inSampleSize of the original.
        return NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
    }

    /**
     * 计算压缩的比例,根据需要的宽和高以及图片实际的宽和高算
     *
     * @param options  ;参数
     * @param reqWidth ;宽度
     * @param reqHeight;高度
     * @return 压缩比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片实际大小
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算图片高度和需要高度的最接近比例值
            int heightRatio = Math.round((float) height / (float) reqHeight);
            // 计算图片宽度和需要宽度的的最接近比例值
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // 选择宽和高中最小的比例作为inSampleSize的值，这样可以保证最终图片的宽和高
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }


    /**
     * 上下拼接两张图片
     * @param src1
     * @param src2
     * @param widthTarget
     * @param heightTarget
     * @return 拼接后的图片，源图无效时返回 null
     */
    public static Bitmap composeCodeBitmap(Bitmap src1, Bitmap src2, int widthTarget, int heightTarget) {

        if ((src1 == null) || (src1.isRecycled())
                || (src2 == null) || (src2.isRecycled())) {
            return null;
        }

        // Each half gets heightTarget / 2, truncated: heightTarget 301 gives 150 per half and a
        // result 300 high.
        int disTarget = (int) (heightTarget * 0.5);

        // Scaling is skipped whenever the height already matches, even if the width differs from
        // widthTarget. src1 is drawn at its own size, while src2 is stretched across the full
        // widthTarget by dst2Rect.
        if (src1.getHeight() != disTarget) {
            src1 = Bitmap.createScaledBitmap(src1, widthTarget, disTarget, false);
        }

        if (src2.getHeight() != disTarget) {
            src2 = Bitmap.createScaledBitmap(src2, widthTarget, disTarget, false);
        }

        int heightAll = src1.getHeight() + src2.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(widthTarget,
                heightAll, Bitmap.Config.RGB_565);

        // init Canvas
        Canvas canvas = new Canvas(newBitmap);
        Rect src1Rect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
        Rect src2Rect = new Rect(0, 0, src2.getWidth(), src2.getHeight());
        Rect dst2Rect = new Rect(0, src1.getHeight(), widthTarget, heightAll);

        // draw bitmap
        canvas.drawBitmap(src1, src1Rect, src1Rect, null);
        canvas.drawBitmap(src2, src2Rect, dst2Rect, null);

        return newBitmap;
    }

}
