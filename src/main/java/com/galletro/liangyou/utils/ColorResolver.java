/*
 * A lazily created singleton that turns a color resource id into its color value. The id first
 * passes through the mapping step.
 */
package com.galletro.liangyou.utils;

import android.content.Context;
import android.util.SparseIntArray;

public class ColorResolver {

    private static SparseIntArray colorMap;
    private static ColorResolver instance;
    private boolean initialized = false;

    private ColorResolver() {
    }

    /**
     * ColorResolver 单例模式
     *
     * @return ColorResolver
     */
    public static ColorResolver getInstance() {
        if (instance == null) {
            instance = new ColorResolver();
        }
        return instance;
    }

    /**
     * 获取颜色资源值
     *
     * @param context   上下文
     * @param colorResId 颜色资源ID
     * @return int 颜色资源值
     */
    public int getColor(Context context, int colorResId) {
        // getColor and mapResourceId both route through resolveResourceId, so any id substitution
        // added there applies to both.
        return context.getResources().getColor(mapResourceId(colorResId));
    }

    /**
     * 资源ID映射
     *
     * @param colorResId 颜色资源ID
     * @return int 颜色资源ID
     */
    public int mapResourceId(final int colorResId) {
        return resolveResourceId(colorResId);
    }

    /**
     * 映射颜色资源，当前原样返回
     *
     * @param colorId 颜色资源ID
     * @return int 映射后的资源ID
     */
    private int resolveResourceId(int colorId) {
        return colorId;
    }

}
