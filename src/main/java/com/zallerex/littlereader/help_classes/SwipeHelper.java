/*
 * Converts a fixed 70 dp swipe distance to pixels once and caches it, with -1 marking "not yet
 * computed". At density 2.0, 70 × 2 + 0.5 truncates to 140.
 */
package com.zallerex.littlereader.help_classes;

/**
 * откуда начинать свайп
 */
public class SwipeHelper {
    private static int SwipeDistance = -1;
    private static final int swipeDistanceDp = 70;

    /**
     * получить дистанцию свайпа с учетом плотности
     */
    public static int getSwipeDistance(){
        if(SwipeDistance == -1){
            final float scale = ContextHelper.getApplicationContext().getResources().getDisplayMetrics().density;
            SwipeDistance = (int) (swipeDistanceDp * scale + 0.5f);
        }
        return SwipeDistance;
    }
}
