/*
 * Declares shared constants for the floating icon: two key strings for X and Y, and integer codes
 * grouped as display states, shadow states and flags.
 */
package com.ff.gamesdk.mi;

public class QTMICom
{
    /**
     * Paired key strings, one for the X value and one for the Y value.
     */
    public static final String QTMI_SP_X = "QTMI_SP_X";
    public static final String QTMI_SP_Y = "QTMI_SP_Y";

    /**
     * Display state codes run from 0 through 0x0f.
     */
    public static final int MI_GONE = 0x00000000;// 不显示
    public static final int MI_NORMAL = 0x00000001;
    public static final int MI_CLICK = 0x00000002;
    public static final int MI_MOVE_UP = 0x00000003;
    public static final int MI_MOVE_DOWN = 0x00000004;
    public static final int MI_MOVE_LEFT = 0x00000005;
    public static final int MI_MOVE_RIGHT = 0x00000006;
    public static final int MI_MOVE_LEFT_UP = 0x00000007;
    public static final int MI_MOVE_RIGHT_UP = 0x00000008;
    public static final int MI_MOVE_LEFT_DOWN = 0x00000009;
    public static final int MI_MOVE_RIGHT_DOWN = 0x0000000a;
    public static final int MI_CLICK2 = 0x0000000b;
    public static final int MI_CLICK3 = 0x0000000c;
    public static final int MI_NORMAL2 = 0x0000000d;
    public static final int MI_HIDE_LEFT = 0x0000000e;// 隐藏靠左
    public static final int MI_HIDE_RIGHT = 0x0000000f;// 隐藏靠右
    /**
     * These reuse the values 0 and 1 from the display and flag groups, so a bare number cannot
     * show which group it belongs to.
     */
    public static final int MI_SHADOW_HIDE = 0x00000000;// 隐藏阴影
    public static final int MI_SHADOW_NORMAL = 0x00000001;// 显示阴影
    public static final int MI_FLAG_HIDE = 0x00000000;
    public static final int MI_FLAG_NORMAL = 0x00000001;
}
