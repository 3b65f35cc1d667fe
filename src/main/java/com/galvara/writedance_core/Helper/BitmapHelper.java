/*
 * Creates, loads and rotates bitmaps for the book screens. Rounded shapes and bitmaps are built
 * from a radius and color, and rotation pivots on the image's bottom-left corner. The file, asset
 * and resource loaders all decode with the options from initOptions. Book images are looked up in
 * assets by a path built from SettingsManager.bookSKU, the page name and SettingsManager.language,
 * trying fallbacks in a fixed order. A shared static list collects bitmaps; once it holds more
 * than 30, they are handed to a background task that recycles them, and the list is emptied.
 */
package com.galvara.writedance_core.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;

import com.galvara.writedance_core.Singleton.SettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapHelper {

    private static BitmapHelper _instance = null;
    /**
     * Shared by all callers of addBitmapToCache; emptied each time its contents are handed to the
     * recycle task.
     */
    public static ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();

    public static BitmapHelper getInstance() {
        if(_instance == null) {
            _instance = new BitmapHelper();
        }
        return _instance;
    }

    private BitmapHelper() {

    }

    public static ShapeDrawable getRoundedCornerDrawable(float cornerRadius, int cornerColor) {
        float r = cornerRadius;

        // Eight values, an x and a y radius for each of the four corners, all equal, so every
        // corner is the same circular arc.
        float[] outerR = new float[] {r, r, r, r, r, r, r, r};

        // No inset or inner radii, so the shape is a solid filled rounded rectangle.
        RoundRectShape rs = new RoundRectShape(outerR, null, null);

        ShapeDrawable sd = new ShapeDrawable (rs);
        sd.getPaint().setColor(cornerColor);

        return sd;
    }

    public static Bitmap getRoundedCornerBitmap(float roundPixelSize, int color, int pixelsWidth, int pixelsHeight) {
        Bitmap output = Bitmap.createBitmap(pixelsWidth,
                pixelsHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, pixelsWidth, pixelsHeight);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the area outside the corner arcs stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPixelSize, roundPixelSize, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        return output;
    }

    public static Bitmap rotateBitmap(Drawable pDrawable, float rotation) {

        // Only BitmapDrawables can be rotated; any other drawable, or a missing or recycled
        // bitmap, gives null.
        if (!(pDrawable instanceof BitmapDrawable)) {
            return null;
        }
        BitmapDrawable pSrcDrawable = (BitmapDrawable)pDrawable;

        Bitmap sourceBitmap = pSrcDrawable.getBitmap();
        if ((sourceBitmap == null) || sourceBitmap.isRecycled()) {
            return null;
        }

        // Rotate around the bottom-left corner
        Matrix matrix = new Matrix();
        // The pivot (0, height) is the bottom-left corner. createBitmap sizes the result to the
        // rotated bounds, so a 100x50 image turned 90 degrees comes back 50x100, with filtering
        // on.
        matrix.postRotate(rotation, 0, sourceBitmap.getHeight());

        return Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                true);
    }

    public static Bitmap getRotatedBitmap(Context pContext, String pageName, String image_name, float rotation){
        // The image must exist: a null result from readBitmapFromAssests makes getHeight throw
        // NullPointerException.
        Bitmap sourceBitmap = BitmapHelper.readBitmapFromAssests(pContext, pageName, image_name);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, 0, sourceBitmap.getHeight());

        return Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                true);
    }

    public static Bitmap readBitmapFromInternalPath(Context pContext, File internalFile) {
        Bitmap actualImage = null;

        BitmapFactory.Options options = initOptions();

        // try-with-resources closes the stream; any failure is printed and null is returned.
        try (FileInputStream in = new FileInputStream(internalFile)) {
            actualImage = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            System.out.println(e);
        }

        return actualImage;
    }

    public static Bitmap readBitmapFromAssestsPath(Context pContext, String imagePath) {
        Bitmap actualImage = null;

        BitmapFactory.Options options = initOptions();

        try {
            // Any failure to open or decode is printed and the method returns null.
            actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(imagePath), null, options);
        } catch (Exception e) {
            System.out.println(e);
        }

        return actualImage;
    }

    // Returns null if no matching image is found
    public static Bitmap readBitmapFromAssests(Context pContext, String pageName, String image_name) {
        Bitmap actualImage = null;

        BitmapFactory.Options options = initOptions();

        if(image_name == null || image_name.length() == 0) {
            return null;
        }

        // Lookup order, e.g. for book "B", page "p1", image "cat", language "en":
        // "B/p1/images/normal/cat_en~ipad.png", then "B/B_share_images/cat_en~ipad.png", then both
        // without "_en". Only an exception moves on to the next path, and all four exceptions are
        // printed only when every path fails.
        String resPath = SettingsManager.bookSKU + '/' + pageName + "/images/normal/" + image_name + '_' +  SettingsManager.language + "~ipad.png";

        try {

            //Try local images folder first
            actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(resPath), null, options);


        }catch (Exception e1) {
            try {

                //Try share images folder
                resPath = SettingsManager.bookSKU + '/' + SettingsManager.bookSKU + "_share_images/" + image_name + '_' +  SettingsManager.language + "~ipad.png";
                actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(resPath), null, options);


            } catch (Exception e2) {
                try {

                    resPath = SettingsManager.bookSKU + '/' + pageName + "/images/normal/" + image_name + "~ipad.png";
                    actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(resPath), null, options);


                } catch (Exception e3) {
                    try {
                        resPath = SettingsManager.bookSKU + '/' + SettingsManager.bookSKU + "_share_images/" + image_name + "~ipad.png";
                        actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(resPath), null, options);

                    } catch (Exception e4) {
                        System.out.println(e4);
                        System.out.println(e3);
                        System.out.println(e2);
                        System.out.println(e1);
                    }
                }
            }
        }

        return actualImage;
    }

    public static Bitmap readBookShelfBitmapFromAssests(Context pContext, String image_name) {
        Bitmap actualImage = null;

        BitmapFactory.Options options = initOptions();

        if(image_name == null || image_name.length() == 0) {
            return null;
        }

        // Tries the language-specific name first, then the plain name; if both fail the result is
        // null and nothing is printed.
        String resPath = "book_shelf/images/normal/" + image_name + '_' +  SettingsManager.language + "~ipad.png";

        try {

            //Try local images folder first
            actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(resPath), null, options);

        }catch (Exception e1) {
            try {

                resPath = "book_shelf/images/normal/" + image_name + "~ipad.png";
                actualImage = BitmapFactory.decodeStream(pContext.getAssets().open(resPath), null, options);


            } catch (Exception e3) {
            }

        }

        return actualImage;
    }

    public static Bitmap readBitmap(Context pContext, int pResId) {

        BitmapFactory.Options options = initOptions();

        // Uses the same decode options as the other loaders.
        return BitmapFactory.decodeStream(pContext.getResources().openRawResource(pResId),
                null, options);
    }

    private static BitmapFactory.Options initOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and has no alpha channel, so decoded images lose
        // transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // check take dimension
        options.inJustDecodeBounds = true;
        // Nothing has been decoded yet, so outWidth and outHeight are still zero,
        // calculateInSampleSize returns 1, and images decode at full size.
        options.inSampleSize = BitmapHelper.calculateInSampleSize(options, options.outWidth, options.
                outHeight); // original image width, image height
        options.inJustDecodeBounds = false;

        options.inPurgeable = true;

        options.inInputShareable = true;

        return options;
    }

    /**
     * Returns the smaller rounded ratio of actual to required size, or 1 when the image already
     * fits. For a 2000x1000 image and 500x500 required: height ratio 2, width ratio 4, result 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Adding the 31st bitmap hands all of them to the recycle task and empties the list.
     */
    public static void addBitmapToCache(Bitmap bitmap) {
        bitmapCache.add(bitmap);

        if(bitmapCache.size() > 30) {
            BitmapHelper.asyncRecycleBitmapCache();
        }
    }

    public static void asyncRecycleBitmapCache() {

        // The task copies the list into weak references in its constructor, which runs before
        // clear, so clearing does not affect the bitmaps it will recycle.
        BitmapCacheRecycleTask bitmapCacheRecycleTask = new BitmapCacheRecycleTask(bitmapCache);
        bitmapCacheRecycleTask.execute();

        bitmapCache.clear();
    }

    /**
     * The bitmap must not be drawn after this; System.gc only asks for a collection.
     */
    public static void recycleBitmapCache(Bitmap bitmap) {
        bitmap.recycle();
        System.gc();
    }

    static class BitmapCacheRecycleTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references let bitmaps that were already collected be skipped, because get returns
         * null for them.
         */
        private ArrayList<WeakReference<Bitmap>> bitmapReference = new  ArrayList<WeakReference<Bitmap>>();

        public BitmapCacheRecycleTask(ArrayList<Bitmap> bitmapCache) {
            for(Bitmap image: bitmapCache) {
                bitmapReference.add(new WeakReference<Bitmap>(image));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // recycle the cached bitmaps that are still alive
            if (bitmapReference != null) {
                for(WeakReference<Bitmap> image: bitmapReference) {
                    Bitmap bitmap = image.get();
                    if(bitmap != null) {
                        BitmapHelper.recycleBitmapCache(bitmap);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }
}
