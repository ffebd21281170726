/*
 * Reports whether an int is one of the fixed values 1, 2 or 3 by a linear scan; contains(2) is
 * true, contains(0) false.
 */
package com.belvara.framework.config;

public class ValueSetChecker {

    // 定义一个内部常量数组，包含允许的值
    private static final int[] values = {1, 2, 3};


    // 方法用于检查传入的值是否包含在数组中
    public static boolean contains(int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

}
