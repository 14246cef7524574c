/*
 * Turns on a fling effect for the scroller inside a RecyclerView or NestedScrollView through
 * reflection. setFlingEffect first calls initMethod, which looks up a public
 * setFlingEffect(Context, boolean) on android.widget.OverScroller and caches it in the shared
 * static field. It then reads the view's private scroller field, reaching it through mViewFlinger
 * for a RecyclerView, and hands that scroller to invokeFlingEffect. Every failure is logged and
 * reported as false rather than thrown, so a caller can fall back to another effect.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.utils.LogKit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FlingEffectHelper {

    /**
     * Holds the reflected method once initMethod succeeds and stays null until then; it is shared
     * by all callers, and a failed lookup leaves any earlier value in place.
     */
    public static Method flingEffectMethod;

    /**
     * Returns true only when the scroller is non-null, a method has been cached and the reflective
     * call returns normally; an exception thrown by the invoked method arrives wrapped, and it is
     * logged and turned into false.
     */
    public static boolean invokeFlingEffect(final Context context,final OverScroller overScroller, final boolean enable){
        if (overScroller == null) {
            return false;
        }
        boolean result = false;
        if (flingEffectMethod != null) {
            try {
                flingEffectMethod.invoke(overScroller, context, enable);
                result = true;
            } catch (Exception e) {
                Log.e("FlingEffectHelper", "setSpringEffect e: " + e);
            }
        }
        return result;
    }

    /**
     * Runs the lookup again on every call; on a platform whose OverScroller has no such public
     * method, getMethod throws, the error is logged and false is returned.
     */
    public static boolean initMethod() {
        boolean success = false;
        try {
            Class clazz = Class.forName("android.widget.OverScroller");
            flingEffectMethod = clazz.getMethod("setFlingEffect", Context.class, boolean.class);
            success = true;
        } catch (Exception ex) {
            Log.e("FlingEffectHelper", "initMethod fail e: " + ex.getMessage());
        }
        return success;
    }

    public static boolean setFlingEffect(Context mContext, View mView, boolean enable){
        boolean result = false;
        if (mView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) mView;
            if (recyclerView != null) {

                // Whether the lookup worked is kept, because it becomes the result when the
                // scroller field turns out not to hold an OverScroller.
                boolean invoke = initMethod();
                Log.d("FlingEffectHelper", "initOverScrollerMethod: success=" + invoke);

                try {
                    // getDeclaredField searches only the runtime class itself, so for a subclass
                    // of RecyclerView this throws NoSuchFieldException, which the outer catch
                    // turns into false.
                    Field mViewflingerField = recyclerView.getClass().getDeclaredField("mViewFlinger");
                    mViewflingerField.setAccessible(true);
                    Object mViewflingerObj = mViewflingerField.get(recyclerView);
                    Field mScrollerField = null;
                    Class viewFlingerCls = mViewflingerObj.getClass();
                    // The scroller is looked up as mScroller and, only if that field is not
                    // declared, as mOverScroller; if neither exists the exception reaches the
                    // outer catch.
                    try {
                        mScrollerField = viewFlingerCls.getDeclaredField("mScroller");
                    } catch (NoSuchFieldException e) {
                        mScrollerField = viewFlingerCls.getDeclaredField("mOverScroller");
                    }
                    mScrollerField.setAccessible(true);
                    Object mScrollerObj = mScrollerField.get(mViewflingerObj);
                    if (mScrollerObj instanceof OverScroller) {
                        OverScroller overScroller = (OverScroller) mScrollerObj;
                        result = invokeFlingEffect(mContext, overScroller, enable);
                    } else {
                        // This branch covers a null field value or a scroller of another type, and
                        // it reports only whether the method lookup succeeded.
                        result = invoke;
                    }
                } catch (Exception e) {
                    Log.e("FlingEffectHelper", "flinger exception : "+e);
                }
                Log.d("FlingEffectHelper", "hookOverScroller: success="+result);
            }
        } else if (mView instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) mView;

            if (nestedScrollView != null) {
                // Follows the same steps as the RecyclerView branch, but reads the scroller field
                // directly from the NestedScrollView's runtime class.
                boolean invoke = initMethod();
                Field mScrollerField = null;
                try {
                    try {
                        mScrollerField = nestedScrollView.getClass().getDeclaredField("mScroller");
                    } catch (NoSuchFieldException e) {
                        mScrollerField = nestedScrollView.getClass().getDeclaredField("mOverScroller");
                    }
                    mScrollerField.setAccessible(true);
                    Object mScrollerObj = mScrollerField.get(nestedScrollView);
                    if (mScrollerObj instanceof OverScroller) {
                        OverScroller overScroller = (OverScroller) mScrollerObj;
                        result = invokeFlingEffect(mContext, overScroller, enable);
                    } else {
                        result = invoke;
                    }
                } catch (Exception e) {
                    LogKit.e("FlingEffectHelper", "nestedScrollView exception : "+e.getMessage());
                }
            }
        }
        return result;
    }
}
