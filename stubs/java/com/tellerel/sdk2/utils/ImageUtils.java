/** 替身：快游渠道 SDK（com.tellerel.sdk2）的 ImageUtils，仅含本项目调用的成员。 */
package com.tellerel.sdk2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片加载：工作线程下载解码，主线程显示。
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * 把 url 的图片设到 imageView 上；url 为空时不做任何事。
     * 列表复用同一 ImageView 时，只显示最后一次请求的图片。
     */
    public static void loadImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "图片加载失败: " + url, e);
                    return;
                }
                if (bitmap == null) {
                    Log.w(TAG, "图片无法解码: " + url);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "kyzh-image").start();
    }
}
