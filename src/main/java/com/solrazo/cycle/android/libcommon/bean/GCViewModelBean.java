/*
 * Describes a selectable item by color, id and image URL, and turns the image into bitmaps sized
 * for the screen. getLoadedImg decodes a Base64 PNG cached through SPUtil under the URL. If none
 * is cached, it starts a Glide download that fills loadedImg and the cache, and returns null until
 * a later call finds the result. getSelectedImg only reads that cache, at a larger scale. The
 * clear methods recycle the bitmaps, and the getters then rebuild them from the cache.
 */
package com.solrazo.cycle.android.libcommon.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrazo.cycle.android.libcommon.GCBaseApplication;
import com.solrazo.cycle.android.libcommon.utils.SPUtil;

import java.io.ByteArrayOutputStream;

public class GCViewModelBean extends GCBaseBean {

    private String color ;

    private String img ;

    private String id;

    /**
     * The bitmaps are transient, so serializing the bean skips them and the getters rebuild them
     * from the cache afterwards.
     */
    private transient Bitmap loadedImg;

    private transient Bitmap selectedImg;

    /**
     * Stops a second download from starting while one is in progress; cleared when it ends.
     */
    private boolean isLoading;

    public GCViewModelBean(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * The scale is densityDpi / 480. At 480 dpi the image keeps its pixel size; at 320 dpi a
     * 300x300 image becomes 200x200.
     */
    public Bitmap getLoadedImg() {

        if(img == null){
            return null;
        }

        try {
            if (loadedImg == null) {

                // The cache key is the image URL itself, so beans with the same URL share one
                // cached image.
                String imgBase64 = SPUtil.getString(GCBaseApplication.getInstance(),img,null);

                if(TextUtils.isEmpty(imgBase64))
                {
                    if(!isLoading){
                        isLoading = true;
                        Glide.with(GCBaseApplication.getInstance())
                                .asBitmap()
                                .load(img)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        if(bitmap != null){
                                            Matrix matrix = new Matrix();
                                            float scales = GCBaseApplication.getInstance().getResources().getDisplayMetrics().densityDpi / 480.0f;
                                            matrix.postScale(scales, scales);
                                            loadedImg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // The unscaled download is what gets cached, so each
                                            // later decode applies the current density scale
                                            // again.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                            byte[] imageBytes = baos.toByteArray();
                                            String encodedImg = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                            SPUtil.putString(GCBaseApplication.getInstance(),img,encodedImg);
                                        }

                                        isLoading = false;
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        // A later call tries the download again.
                                        isLoading = false;
                                    }
                                });
                    }

                    // Returned while the download is pending or has just been started; callers
                    // must ask again to get the bitmap.
                    return null;

                }else{

                    byte[] decodedString = Base64.decode(imgBase64, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    Matrix matrix = new Matrix();
                    float scales = GCBaseApplication.getInstance().getResources().getDisplayMetrics().densityDpi / 480.0f;
                    matrix.postScale(scales, scales);
                    loadedImg = Bitmap.createBitmap(decodedByte, 0, 0, decodedByte.getWidth(), decodedByte.getHeight(), matrix, true);

                }

            }
        } catch (Exception e) {
            // A failed decode leaves loadedImg null, and the same cache entry is tried again on
            // the next call.
            e.printStackTrace();
        }
        return loadedImg;
    }

    public Bitmap getSelectedImg() {

        if(img == null){
            return null;
        }

        try {
            if (selectedImg == null) {

                String imgBase64 = SPUtil.getString(GCBaseApplication.getInstance(),img,null);

                // Never starts a download; it depends on getLoadedImg having filled the cache.
                if(TextUtils.isEmpty(imgBase64))
                {
                    return null;
                }else{

                    byte[] decodedString = Base64.decode(imgBase64, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    Matrix matrix = new Matrix();
                    // Scaled to 1.2 times the loaded size. At 320 dpi the factor is 0.8, so a
                    // 300x300 image becomes 240x240.
                    float scales = GCBaseApplication.getInstance().getResources().getDisplayMetrics().densityDpi / 480.0f * 1.2f;
                    matrix.postScale(scales, scales);
                    selectedImg = Bitmap.createBitmap(decodedByte, 0, 0, decodedByte.getWidth(), decodedByte.getHeight(), matrix, true);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedImg;
    }

    /**
     * Recycling frees the pixel memory at once, and drawing a recycled bitmap fails, so any view
     * still showing it must drop it first. The next getLoadedImg decodes it from the cache again.
     */
    public void clearLoadedImg(){
        if(loadedImg != null){
            loadedImg.recycle();
            loadedImg = null;
        }
    }

    public void clearSelectedImg(){
        if(selectedImg != null){
            selectedImg.recycle();
            selectedImg = null;
        }
    }
}
