/*
 * Holds drawable resource ids as constants: a default wallpaper, six door thumbnails, six door
 * images and twelve wallpapers.
 */
package com.jalrilio.door.lock;

public interface Images
{
    /**
     * Same id as the first entry of images.
     */
    public static final int defaultResId = R.drawable.lock_wallpaper_1;


    /**
     * theme and doors each hold six entries, listed in the same numbered order.
     */
    public static final int[] theme = new int[]{
    	R.drawable.door_thumb1,
        R.drawable.door_thumb2,
        R.drawable.door_thumb3,
        R.drawable.door_thumb4,
        R.drawable.door_thumb5,
        R.drawable.door_thumb6};
        
        
    public static final int[] doors = new int[]{
        R.drawable.door1,
        R.drawable.door2,
        R.drawable.door3,
        R.drawable.door4,
        R.drawable.door5,
        R.drawable.door6};


    public static final int[] images = new int[]{
        R.drawable.lock_wallpaper_1,
        R.drawable.lock_wallpaper_2,
        R.drawable.lock_wallpaper_3,
        R.drawable.lock_wallpaper_4,
        R.drawable.lock_wallpaper_5,
        R.drawable.lock_wallpaper_6,
        R.drawable.lock_wallpaper_7,
        R.drawable.lock_wallpaper_8,
        R.drawable.lock_wallpaper_9,
        R.drawable.lock_wallpaper_10,
        R.drawable.lock_wallpaper_11,
        R.drawable.lock_wallpaper_12};
}
