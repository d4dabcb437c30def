/*
 * Decodes bitmaps from a resource, a file path or an input stream while keeping large images from
 * being decoded at full size. Each decoder first reads only the image bounds, asks
 * calculateInSampleSize for a power-of-two sample size, then decodes for real with it. The
 * resource, file and stream decoders then pass the sampled bitmap through createScaleBitmap, which
 * stretches it to exactly the requested size and recycles the intermediate;
 * decodeBitmapFromFileWithoutScale returns the sampled bitmap as is. Caught exceptions, and in the
 * stream decoder any Throwable, are logged and give a null result.
 */
package com.ixtavio.cmn.an.io.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtavio.cmn.an.ext.StringTool;
import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.logan.LogTool;

import java.io.InputStream;

public final class BitmapTool {
    private static final String TAG = "BitmapTool";

    /**
     * Returns the largest power of two that still leaves both decoded dimensions at least the
     * requested size; 1 when options are null or the image already fits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        try {
            if (options == null) {
                return inSampleSize;
            }

            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;


                // Example: a 4000x3000 image with 500x500 requested halves to 2000x1500; the loop
                // goes 1, 2, 4 and stops because 2000/4 = 500 is not above 500, so decoding yields
                // about 1000x750.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }

            }
        } catch (Exception e){
            LogTool.w(TAG, "", e);
        }
        return inSampleSize;
    }

    /**
     * @param src  src
     * @param dstWidth  dstWidth
     * @param dstHeight dstHeight
     * @param sampleSize unused
     */
    public static Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight, int sampleSize) {
        return createScaleBitmap(src, dstWidth, dstHeight);
    }

    /**
     * Scales to exactly dstWidth by dstHeight with filtering, so the aspect ratio can change; a
     * null src gives null.
     */
    public static Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap bitmap = null;
        try {

            if (src == null) {
                return bitmap;
            }
            bitmap=Bitmap.createScaledBitmap(src, dstWidth, dstHeight,true);
            // createScaledBitmap can hand back src itself when no scaling is needed, so src is
            // recycled only when a new bitmap was made; after that the caller's src must not be
            // used.
            if (src != bitmap) {
                src.recycle();
            }

        } catch (Exception e) {
            LogTool.w(TAG, "", e);
        }
        return bitmap;
    }


    /**
     * @param resources resources
     * @param resourceId resourceId
     * @param reqWidth reqWidth
     * @param reqHeight reqHeight
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resourceId, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
        try{
            if (resources == null) {
                return bitmap;
            }
            // 首先解析出bitmap的宽高信息
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth
            // and outHeight for the sample-size step.
            BitmapFactory.decodeResource(resources, resourceId, options);
            //利用现有信息生成采样率
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            //重新设置decode参数
            options.inJustDecodeBounds = false;
            //根据option给出的采样率大小进行bitmap的读取
            final Bitmap sampled = BitmapFactory.decodeResource(resources, resourceId, options);
            // If the sampled decode produced null, createScaleBitmap returns null, so a bad
            // resource id ends in a null result.
            bitmap = createScaleBitmap(sampled, reqWidth, reqHeight, options.inSampleSize);
        }catch (Exception e){
            LogTool.w(TAG, "", e);
        }
        return bitmap;
    }


    /**
     * @param path  path
     * @param reqWidth reqWidth
     * @param reqHeight reqHeight
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;

        try{
            if (StringTool.isNullOrEmpty(path)) {
                return bitmap;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A missing or undecodable file makes the second decode return null, which
            // createScaleBitmap passes through as null.
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;

            final Bitmap sampled = BitmapFactory.decodeFile(path, options);
            bitmap = createScaleBitmap(sampled, reqWidth, reqHeight, options.inSampleSize);

        } catch (Exception e){
            LogTool.w(TAG, "", e);
        }
        return bitmap;
    }


    /**
     * @param in input
     * @param reqWidth reqWidth
     * @param reqHeight reqHeight
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream in, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
        try{
            if (in == null) {
                return bitmap;
            }
            // The whole stream is read into memory because decoding happens twice and a stream
            // cannot in general be rewound between the bounds pass and the pixel pass.
            byte[] bufferByte =FileTool.inputStream2Bytes(in);
            // An unreadable or empty stream returns null before any decode is attempted.
            if (bufferByte==null||bufferByte.length<=0) {
                return bitmap;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(bufferByte, 0, bufferByte.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            final Bitmap sampled = BitmapFactory.decodeByteArray(bufferByte, 0, bufferByte.length, options);
            bitmap = createScaleBitmap(sampled, reqWidth, reqHeight, options.inSampleSize);

        } catch (Throwable e){
            // Catching Throwable here also turns an OutOfMemoryError from the byte buffer or the
            // decode into a null result.
            LogTool.w(TAG, "", e);
        }
        return bitmap;
    }





    /**
     * @param path  path
     * @param reqWidth reqWidth
     * @param reqHeight reqHeight
     */
    public static Bitmap decodeBitmapFromFileWithoutScale(String path, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;

        try{
            if (StringTool.isNullOrEmpty(path)) {
                return bitmap;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;
            // No final scaling, so the result keeps the sampled size: the 4000x3000 example with
            // 500x500 requested comes back at about 1000x750.
            bitmap = BitmapFactory.decodeFile(path, options);

        } catch (Exception e){
            LogTool.w(TAG, "", e);
        }
        return bitmap;
    }


}
