package cn.com.pelveno.fang_com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 *  Description:Processing pictures, including compression and rotation    */
public class ImageCompression {
    /**compress image return string mold*/
    public static final int RETURN_STRING_MODE = 1;

    /**compress image return Bitmap mold*/
    public static final int RETURN_BITMAP_MODE = 2;


    private static int mPercentage = 100;
    private static int mKbSize = 2 * 1024;//2M

    /**cut compression*/
    public static final int CUT_COMPRESSION = 1;

    /**Quality compression*/
    public static final int QUALITY_COMPRESSION = 2;

    /**Quality compression and cut compression*/
    public static final int QUALITY_AND_CUT_COMPRESSION = 3;

    /**not Handle*/
    public static final int RESERVE_COMPRESSION = 4;

    private static String rotating = "1";

    /**Image compression mode selection, according to user choice*/
    private int mImageCompressionStyleCode = CUT_COMPRESSION;

    /**Return image mode selection, according to user choice*/
    private int mReturnMold = RETURN_STRING_MODE;

    /** width */
    private int mWidth = 480;

    /**
     * User the ImageCompression compress and tailor image ,Recommend large picture compression
     * @param imageFilePath From the picture local <b>absolute</b> path, type: String;
     * @param imageCompressionStyleCode User choose picture compression style, type: int; You can choose the following four style:<br />
     *  * CUT_COMPRESSION: cut compression compresses the picture;<br />
     * QUALITY_COMPRESSION: quality compression compresses the picture;<br />
     * QUALITY_AND_CUT_COMPRESSION: appropriate cut and quality of picture;<br />
     * RESERVE_COMPRESSION: without dealing with ,Image quality keep it yourself<br />
     * @param imagePixelWide When you write the picture the desired width and then according to the scale height , Without this value will be replaced by the default value 720
     * @param compressionQuality When you compress the picture of Quality control value, the range is 50 - 100 , Without this value will be replaced by the default value 100 <br />
     * @param imageSize When you compress the picture of The picture size value in KB, values below 1024KB will be replaced by the default value 2048KB
     * @param returnMold When you return for that mode, the user get pictures, you can choose the following two style:<br />
     * RETURN_STRING_MODE: compressed return image URL<br />
     * RETURN_BITMAP_MODE: compressed return Bitmap
     * @return According to the user choice of 'return mode' for the mold return picture URL or return the bitmap
     */
    public  Object compressImage(String imageFilePath,int imageCompressionStyleCode,
                                    int imagePixelWide, int compressionQuality, int imageSize, int returnMold) {
        // mPercentage and mKbSize are static, so the values stored here are shared by every
        // instance. The static helpers below read them, so these assignments must come before the
        // helpers are called.
        mWidth = imagePixelWide;
        mImageCompressionStyleCode = imageCompressionStyleCode;
        mPercentage = compressionQuality;
        mKbSize = imageSize;
        mReturnMold = returnMold;
        rotating = rotating;
        Object compressedImage;
        File   imageFile = new File(imageFilePath);
        if (imageFile.exists()) {
             // Limits below 1024 KB fall back to 2048 KB. For example, 500 becomes 2048 and 1500
             // is kept.
             if (mKbSize < 1024)
                 mKbSize = 2 * 1024;
             // Only the lower bound is checked. 40 becomes 100, and values above 100 pass through
             // unchanged.
             if (mPercentage < 50)
                 mPercentage = 100;
             if (mWidth <= 0)
                 mWidth   = 720;

             // Values outside RETURN_STRING_MODE..RETURN_BITMAP_MODE fall back to
             // RETURN_STRING_MODE.
             if(mReturnMold < 1 || mReturnMold >2)
                 mReturnMold = RETURN_STRING_MODE;

            switch (mImageCompressionStyleCode) {
                case QUALITY_COMPRESSION:                                                 //素质压缩
                    // This mode uses a fixed target width of 760 and ignores imagePixelWide.
                    compressedImage = compressTailorImageFromFile(imageFilePath , 760, mReturnMold, true);
                     break;

                case QUALITY_AND_CUT_COMPRESSION:                                               //合理剪裁和素质压缩
                    compressedImage = compressTailorImageFromFile(imageFilePath , mWidth, mReturnMold, true);
                        break;

                case RESERVE_COMPRESSION:                             //原图
                    // The unmodified mode returns an empty string rather than the source path.
                    compressedImage = "";
                    break;

                case CUT_COMPRESSION:                                  //剪裁压缩
                default:
                        compressedImage = compressTailorImageFromFile(imageFilePath , mWidth, mReturnMold, false);

                    break;
            }
        } else {
            // A missing file yields this message string, not null, so a String result is not
            // always a file path.
            compressedImage  = "Local file does not exist !!";
        }

        return compressedImage;
    }


    /**
     * Will need to deal with images for local compression, tailoring, etc
     */
    private static Object compressTailorImageFromFile(String srcPath,
                                                      int width, int backMold, boolean isCompress) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        Object returnatImage = null;
        int w = newOpts.outWidth;
        // An outWidth of -1 means the header could not be decoded.
        if (w == -1) {
            return null;
        } else {
            newOpts.inJustDecodeBounds = false;
            float ww = (float) w;
            // Integer division gives the sample factor. A 3000 px wide image with width 720 gives
            // 4, so it decodes to about 750 px. A 500 px image gives 0, which is raised to 1
            // below.
            int be = (int) (ww / width);
            if (be <= 0) {
                be = 1;
            }
            newOpts.inSampleSize = be;// Appropriate shrink
            newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            newOpts.inPurgeable = true;// Temporary storage
            newOpts.inInputShareable = true;// Point to the file name
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);


            bitmap = Utils.ImageRotation(srcPath ,bitmap);


            // CUT_COMPRESSION has the value 1, the same as RETURN_STRING_MODE, so this branch
            // handles the string return mode.
            if (CUT_COMPRESSION == backMold) {
                if (isCompress) {
                    returnatImage = compressImage(bitmap, mKbSize, mPercentage, backMold);
                } else {
                    returnatImage = saveBitmap(bitmap);
                }
            } else if (RETURN_BITMAP_MODE == backMold) {
                if (isCompress) {
                    returnatImage = compressImage(bitmap, mKbSize, mPercentage, backMold);
                } else {
                    returnatImage = bitmap;
                }
            }
        }
        return returnatImage;
    }


    /**
     * save bitmap to sd
     * @param bitmap
     * @return
     */
    private static String saveBitmap(Bitmap bitmap) {
        String filePath = null;
        FileOutputStream fos = null;
        try {

            filePath = Constant.STORAGE_IMAGE_PATH_STR + System.currentTimeMillis() + ".jpg";
            fos = new FileOutputStream(new File(filePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    // The bitmap is recycled only when the stream was opened and closed without an
                    // IOException.
                    if (bitmap != null)
                        bitmap.recycle();//Collection bitmap
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when writing failed.
        return filePath;
    }


    /**
     * Compression picture, to restrict the size and quality as the control
     *
     * @param image
     * @param kbSizeStr        Size limit (1024 is a standard)
     * @param percentageStr    The compression intensity: [0-100], the high the image is, the weaker the compression, but the picture is clearer
     * @param backMold The picture returns the storage path (RETURN_STRING_MODE) or the bitmap (RETURN_BITMAP_MODE)
     * @return return the uri path or the bitmap
     */
    private static Object compressImage(Bitmap image, int kbSizeStr, int percentageStr, int backMold) {

        Object bitUri = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = percentageStr;
        // Integer division means up to 1023 bytes over the limit still passes. With a limit of
        // 2048, a result of 2,098,175 bytes counts as 2048 KB.
        while (baos.toByteArray().length / 1024 > kbSizeStr) { // Cycle determination if the compressed image is greater than kbSizeStr,Then continue compression
            baos.reset(); // Reset baos is empty baos
            options -= 10;// 10 by 10 before each compression
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// This time the compression options% , Stored in baos

        }
        if (RETURN_STRING_MODE == backMold) { //成string返回
            String filePath;

            filePath = Constant.STORAGE_IMAGE_PATH_STR + System.currentTimeMillis() + ".jpg";

            try {
                fos = new FileOutputStream(new File(filePath));

                // Save the compressed data
                image.compress(Bitmap.CompressFormat.JPEG, options, fos);
                fos.flush();
                bitUri = filePath;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        if (image != null)
                            image.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(RETURN_BITMAP_MODE == backMold){//返回Bitmap
            bitUri = image;
        }

        return bitUri;
    }


    /**
     * Zoom (compress) the bitmap and return the path of the image after compression
     *
     * @param bigBitmap
     * @return
     */
    public static String getUriFromBitmap(Bitmap bigBitmap) {

        //Check picture size, too large, the deal often leads to OOM events
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bigBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Anything over 1 MB at quality 100 is re-encoded once at quality 50. There is no further
        // loop here.
        if (baos.toByteArray().length / 1024 > 1024) {// Determine whether the image is greater than 1 MB, action if the compression
            baos.reset();// Reset baos is empty baos
            bigBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// This time the compression options% , Stored in baos

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// The compressed data with Bitmap Factory in stream storage
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The options.inJustDecodeBounds set to true, can only read only the size of the image is now not the image
        newOpts.inJustDecodeBounds = true;// This allows to decode a bit of Bitmap images
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;


        float hh = 800f;// Height can be set here
        float ww = 480f;// Width can be set here

        int scale = 1;// Zoom in the ratio of
        // Zoom in and out
        if (w > h && w > ww) {// If the width is larger, according to the width to you
            scale = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// If the height is large, according to the height to you
            scale = (int) (newOpts.outHeight / hh);
        }
        if (scale <= 0) {
            scale = 1;
        }
        newOpts.inSampleSize = scale;// Zoom in the ratio of
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// Reduce memory usage of images

        ByteArrayInputStream isBm2 = new ByteArrayInputStream(baos.toByteArray());// The compressed data with Bitmap Factory in stream storage
        bitmap = BitmapFactory.decodeStream(isBm2, null, newOpts);// Here will compress the image
        return compressBitmap(bitmap);//to the 200 KB or less

    }

    /**
     * Compression picture, to restrict the size and quality as the control
     * @param image  bitmap
     * @return return the uri path
     */
    public static String compressBitmap(Bitmap image) {// Avoid ANR: this method must be read or write file method execution, don't  put under UI thread

        String picPath = FileOperatUtils.hasSDcardOnCreateFile();
        try {
            if (StringUtils.isEmpty(picPath)) {
                return null;
            }
        } catch (Exception e1) {
            LogManagerControl.ShowLog("compressImage()",
                "没有SD卡，不支持压缩", "V");
            e1.printStackTrace();
        }

        File myCaptureFile = new File(
            picPath,
            "IMG_compress_"
                + DataFormatUtils.timeStampToYMDhHSM(System.currentTimeMillis())
                // 同一秒内压缩的几张图片各用一个文件，不互相覆盖
                + "_" + System.nanoTime()
                + ".jpg");
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            baos = new ByteArrayOutputStream();
            //压缩bitmap
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // The first pass encodes at 100 again before the decrement, so the quality steps are
            // 100, 100, 90, 80, and so on.
            while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;// 每次都减少10
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return null;

        }
        try {
            // Only what remains in baos after the loop is written to the file.
            baos.writeTo(fos);
            baos.flush();
            baos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return myCaptureFile.toString();
    }

    /**
     * Zoom image (compression): read the local image at "srcPath", rotate it by its EXIF orientation and return the compressed bitmap
     *
     * @param srcPath
     * @return
     */
    public static Bitmap getBitmapFromUri(String srcPath) {

        //根据EXIF方向信息计算旋转角度
        Matrix matrix = null;
        try {
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int angle = 0;
            int orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Every other orientation value, including
            // flips, leaves the angle at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
            matrix = new Matrix();
            matrix.setRotate(angle);

        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The options.inJustDecodeBounds set to true, can only read only the size of the image is now not the image
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 800f;// Height can be set here
        float ww = 480f;// Width can be set here

        int scale = 1;// Zoom in the ratio of
        // Zoom in and out
        if (w > h && w > ww) {// If the width is larger, according to the width to you
            scale = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// If the height is large, according to the height to you
            scale = (int) (newOpts.outHeight / hh);
        }
        if (scale <= 0) {
            scale = 1;
        }
        newOpts.inSampleSize = scale;// Zoom in the ratio of
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// Reduce memory usage of images

        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// Here will compress the image
        if (matrix != null && bitmap != null) {
            // createBitmap can return the source itself. Recycling it in that case would destroy
            // the result, hence the identity check.
            Bitmap bm2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (bitmap != bm2) {
                bitmap.recycle();
                bitmap = bm2;
            }
        }
        return compressImage(srcPath, bitmap);//to the 100 KB or less

    }

    /**
     * Compression picture, to restrict the size and quality as the control
     *
     * @param filePath source image path, used to build the output path
     * @param image  bitmap
     * @return return the bitmap
     */
    public static Bitmap compressImage(String filePath, Bitmap image) {// Avoid ANR: this method must be read or write file method execution, don't  put under UI thread
        if (image == null) {
            return null;
        }
        String mFilePath = Utils.copyImagePath(filePath);
        File myCaptureFile = new File(mFilePath);
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            // The output file is created or truncated before any encoding starts.
            fos = new FileOutputStream(myCaptureFile);
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;// 每次都减少10
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return image;
        }
        try {
            baos.writeTo(fos);
            baos.flush();
            baos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


}
