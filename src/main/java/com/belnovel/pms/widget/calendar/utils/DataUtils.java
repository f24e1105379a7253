/*
 * Splits a flat string array into a row-major two-dimensional array.
 */
package com.belnovel.pms.widget.calendar.utils;

public final class DataUtils {

    public static String[][] arraysConvert(String[] src, int lenX, int lenY) {
        // 注意数组的初始化方式
        String[][] res = new String [lenX][lenY];
        // 数据的赋值方式与遍历方式一致
        for(int i = 0;i < lenX;i++){
            res[i] = new String[lenY];
            // Row i takes src[i*lenY] up to src[i*lenY+lenY-1]; for example lenX=2, lenY=3 turns
            // {a,b,c,d,e,f} into {a,b,c} and {d,e,f}. src must hold at least lenX*lenY entries or
            // arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(src, i * lenY, res[i], 0, lenY);
        }
        return res;
    }
    
}
