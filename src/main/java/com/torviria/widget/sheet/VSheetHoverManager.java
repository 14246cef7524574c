/*
 * Drives an optional hover effect from a library reached only through reflection, so the widget
 * still works when that library is absent. createHoverEffect builds the effect for a ViewGroup and
 * attaches a shadow helper. The add, update, dispatch and reset methods then forward to that one
 * shared instance, and destroyHoverEffect tears it down and clears the field so it can be built
 * again. Creation and event dispatch require a pad device and hoverEffectEnabled.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VReflectionUtils;

import java.util.List;

public class VSheetHoverManager {
    /**
     * The reflectively created effect; it is null before creation, after destroy, or when the
     * device check or construction fails, and most methods below do nothing while it is null.
     */
    public Object hoverEffect;
    public boolean hoverEffectEnabled = true;

    /**
     * Registers targets under a single-element scene, passing the three ints through as given. It
     * calls into the effect built by createHoverEffect, so that call must come first. It returns
     * silently if the Scene type cannot be loaded.
     */
    public void addHoverTargets(ViewGroup viewGroup, int i, int i2, int i3) {
        Object newInstance = VReflectionUtils.newInstance("com.vivo.widget.hover.scene.SingleScene", new Class[0], new Object[0]);
        Class cls = null;
        try {
            cls = Class.forName("com.vivo.widget.hover.base.Scene");
        } catch (Exception unused) {
        }
        if (cls == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "addHoverTargets", new Class[]{ViewGroup.class, cls, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{viewGroup, newInstance, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)});
    }

    public void createHoverEffect(ViewGroup viewGroup, Context context) {
        Object obj = this.hoverEffect;
        if (obj != null) {
            return;
        }
        // Returns unless the device is a pad with the effect enabled, so on a phone, or after
        // setHoverEffectEnable(false), no effect is created.
        if ((VDeviceUtils.isPad() && this.hoverEffectEnabled) ? false : true) {
            return;
        }
        Object newInstance = VReflectionUtils.newInstance("com.vivo.widget.hover.HoverEffect", new Class[]{ViewGroup.class}, new Object[]{viewGroup});
        this.hoverEffect = newInstance;
        if (newInstance == null) {
            return;
        }
        Object newInstance2 = VReflectionUtils.newInstance("com.vivo.widget.hover.core.MultiShadowHelper", new Class[]{Context.class}, new Object[]{context});
        // If the helper cannot be built, the effect stays stored without an event helper, and
        // later forwarding still reaches it.
        if (newInstance2 == null) {
            return;
        }
        Class cls = null;
        try {
            cls = Class.forName("com.vivo.widget.hover.base.HoverEventHelper");
        } catch (Exception unused) {
        }
        if (cls == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "setHoverEventHelper", new Class[]{cls}, new Object[]{newInstance2});
    }

    public void destroyHoverEffect() {
        if (this.hoverEffect == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "destroyEffect", new Class[0], new Object[0]);
        this.hoverEffect = null;
    }

    public void dispatchHoverEvent(MotionEvent motionEvent) {
        if (this.hoverEffect != null && VDeviceUtils.isPad() && this.hoverEffectEnabled) {
            VReflectionUtils.invokeMethod(this.hoverEffect, "dispatchHoverEvent", new Class[]{MotionEvent.class}, new Object[]{motionEvent});
        }
    }

    public void dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.hoverEffect != null && VDeviceUtils.isPad() && this.hoverEffectEnabled) {
            VReflectionUtils.invokeMethod(this.hoverEffect, "dispatchTouchEvent", new Class[]{MotionEvent.class}, new Object[]{motionEvent});
        }
    }

    public void resetPointer(boolean z) {
        if (this.hoverEffect == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "resetPointer", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(z)});
    }

    /**
     * Only gates future creation and dispatch; an effect already built is kept, and its update and
     * reset calls still run.
     */
    public void setHoverEffectEnable(boolean z) {
        this.hoverEffectEnabled = z;
    }

    public void updateAllTargetsPosition() {
        if (this.hoverEffect == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "updateAllTargetsPosition", new Class[0], new Object[0]);
    }

    public void updateEffectState() {
        if (this.hoverEffect == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "updateEffectState", new Class[0], new Object[0]);
    }

    public void updateTargetPosition(View view) {
        if (this.hoverEffect == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "updateTargetsPosition", new Class[]{View.class}, new Object[]{view});
    }

    /**
     * Segment variant: passes the views and the two integer lists, unchanged, to a segment scene
     * together with the container.
     */
    public void addHoverTargets(ViewGroup viewGroup, List<View> list, List<Integer> list2, List<Integer> list3, int i) {
        Object newInstance = VReflectionUtils.newInstance("com.vivo.widget.hover.scene.SegmentScene", new Class[0], new Object[0]);
        Class cls = null;
        try {
            cls = Class.forName("com.vivo.widget.hover.base.Scene");
        } catch (Exception unused) {
        }
        if (cls == null) {
            return;
        }
        VReflectionUtils.invokeMethod(this.hoverEffect, "addHoverTargets", new Class[]{List.class, View.class, cls, List.class, List.class, Integer.TYPE}, new Object[]{list, viewGroup, newInstance, list2, list3, Integer.valueOf(i)});
    }
}
