/*
 * Holds the state of one frame-stepped animation of four kinds: X translation, alpha, step and
 * hide. A set*Anim call picks the kind and its start, destination and per-call delta. The caller
 * then polls the matching get*Value; each call adds the delta, clamps at the destination, and when
 * reached sets isEnd and notifies the listener. resetAnim fills every value with ERROR_RESULT, so
 * a getter returns ERROR_RESULT until its set*Anim has run.
 */
package com.ff.gamesdk.mi;

import com.ff.gamesdk.util.LogDebugger;

public class QTMIAnim
{

    final String TAG = "QTMIAnim";

    /**
     * The four type codes occupy distinct bits: 0x1, 0x10, 0x100 and 0x1000. type holds only one
     * at a time, since each setter overwrites it.
     */
    public int TYPE_TRANSLATION_X = 0x01;// 位移动画
    public int TYPE_ALPHA = (TYPE_TRANSLATION_X << 4);// 透明度动画
    public int TYPE_STEP = (TYPE_ALPHA << 4);// 步数动画
    public int TYPE_HIDE = (TYPE_STEP << 4);// 隐藏动画
    private static final int ANIM_DSTEP = 20;// 默认动画时间
    /**
     * Integer division makes this 6.
     */
    private static final int ANIM_SHORT_DSTEP = ANIM_DSTEP / 3;// 默认动画时间

    public int type = 0;

    public static final int ERROR_RESULT = -10000;
    public int nowX = 0;
    public int destX = 0;
    public int dx = 0;

    public float nowA = 0f;
    public float destA = 0f;
    public float da = 0f;

    public int nowStep = 0;
    public int destStep = 0;
    public int ds = 0;

    public int nowH = 0;
    public int destH = 0;
    public int dh = 0;

    public boolean isEnd = false;
    public boolean isCancel = false;

    public QTMIAnimListener mQTMIAnimListener;

    public void resetAnim()
    {
        LogDebugger.info(TAG, "resetAnim");
        type = 0;
        nowX = ERROR_RESULT;
        destX = ERROR_RESULT;
        dx = ERROR_RESULT;

        nowA = ERROR_RESULT;
        destA = ERROR_RESULT;
        da = ERROR_RESULT;

        nowStep = ERROR_RESULT;
        destStep = ERROR_RESULT;
        ds = ERROR_RESULT;

        nowH = ERROR_RESULT;
        destH = ERROR_RESULT;
        dh = ERROR_RESULT;

        isEnd = false;
        isCancel = false;

        // The listener is cleared too, so setQTMIAnimListener must be called after resetAnim.
        mQTMIAnimListener = null;
    }

    public void setTXAnim(int fromX, int toX)
    {
        this.type = TYPE_TRANSLATION_X;
        this.destX = toX;
        this.nowX = fromX;
        this.dx = toX - fromX;
        // Large moves take about 20 steps, small ones about 6. From 0 to 100, dx is 100/20 = 5,
        // giving 20 calls. From 0 to 30, 30/20 = 1 is below 2, so dx is 30/6 = 5, giving 6 calls.
        if ((Math.abs(dx / ANIM_DSTEP)) < 2)
        {
            this.dx = dx / ANIM_SHORT_DSTEP;
        }
        else
        {
            this.dx = dx / ANIM_DSTEP;
        }
        // A move too small to divide, such as 0 to 5 where 5/6 is 0, steps one unit per call in
        // the right direction.
        if (this.dx == 0)
        {
            if (fromX > toX)
            {
                this.dx = -1;
            }
            else
            {
                this.dx = 1;
            }
        }
    }

    public void setAAnim(int fromA, int toA)
    {
        this.type = TYPE_ALPHA;
        this.nowA = fromA;
        this.destA = toA;
        // The delta is always +0.1, so a destination below the start is reached on the first call.
        // Going from 0 to 1 takes roughly ten calls.
        this.da = 0.1f;
    }

    public void setSAnim(int fromStep, int toStep)
    {
        this.type = TYPE_STEP;
        this.nowStep = fromStep;
        this.destStep = toStep;
        this.ds = 1;
    }

    public void setHAnim(int fromH, int toH)
    {
        this.type = TYPE_HIDE;
        this.nowH = fromH;
        this.destH = toH;
        this.dh = 1;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Once ended, every later call adds dx, clamps to destX again and fires onAnimationEnd again.
     */
    public int getXValue()
    {
        if (nowX != ERROR_RESULT && destX != ERROR_RESULT)
        {
            this.nowX += this.dx;
            if (this.dx > 0 && this.nowX >= this.destX)
            {
                this.nowX = destX;
                setAnimEnd();
            }
            else if (this.dx < 0 && this.nowX <= this.destX)
            {
                this.nowX = destX;
                setAnimEnd();
            }
            return nowX;
        }
        return ERROR_RESULT;
    }

    public float getAValue()
    {
        if (nowA != ERROR_RESULT && destA != ERROR_RESULT)
        {
            this.nowA += this.da;
            if (this.da > 0 && this.nowA >= this.destA)
            {
                this.nowA = destA;
                setAnimEnd();
            }
            else if (this.da < 0 && this.nowA <= this.destA)
            {
                this.nowA = destA;
                setAnimEnd();
            }
            return nowA;
        }
        return ERROR_RESULT;
    }

    public float getSValue()
    {
        if (nowStep != ERROR_RESULT && destStep != ERROR_RESULT)
        {
            this.nowStep += this.ds;
            if (this.ds > 0 && this.nowStep >= this.destStep)
            {
                this.nowStep = destStep;
                setAnimEnd();
            }
            else if (this.ds < 0 && this.nowStep <= this.destStep)
            {
                this.nowStep = destStep;
                setAnimEnd();
            }
            // Guards the division when the clamped value is 0. For example, setSAnim(0, 0) clamps
            // to 0 and returns 0 rather than 0/0.
            if (this.nowStep == 0)
            {
                return 0;
            }
            // Returns progress as a fraction. setSAnim(0, 4) yields 0.25, 0.5, 0.75 and then 1.0.
            return (float) nowStep / destStep;
        }
        return ERROR_RESULT;
    }

    public float getHValue()
    {
        if (nowH != ERROR_RESULT && destH != ERROR_RESULT)
        {
            this.nowH += this.dh;
            if (this.dh > 0 && this.nowH >= this.destH)
            {
                this.nowH = destH;
                setAnimEnd();
            }
            else if (this.dh < 0 && this.nowH <= this.destH)
            {
                this.nowH = destH;
                setAnimEnd();
            }
            if (this.nowH == 0)
            {
                return 0;
            }
            // Same fraction scheme as getSValue, stepping by 1 toward destH.
            return (float) nowH / destH;
        }
        return ERROR_RESULT;
    }

    public boolean isCancel()
    {
        return isCancel;
    }

    public boolean isEnd()
    {
        return isEnd;
    }

    /**
     * Only flags and notifies; the getters do not check isCancel, so polling still advances
     * values.
     */
    public void setCancel()
    {
        this.isCancel = true;
        if (mQTMIAnimListener != null)
        {
            mQTMIAnimListener.onAnimationCancel();
        }
    }

    public void setAnimEnd()
    {
        this.isEnd = true;
        if (mQTMIAnimListener != null)
        {
            mQTMIAnimListener.onAnimationEnd();
        }
    }

    public void setQTMIAnimListener(QTMIAnimListener listener)
    {
        this.mQTMIAnimListener = listener;
    }

    public interface QTMIAnimListener
    {
        void onAnimationCancel();

        void onAnimationEnd();
    }

}
