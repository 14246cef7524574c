/*
 * Extends the platform Scroller so that its interpolator also sets the scroll duration.
 * setStartVelocity picks spring or viscous-fluid mode from the fling speed. startScroll then
 * passes the distance along one axis and the stored velocity to the interpolator before starting
 * the base scroll. The constructor reads the interpolator back from Scroller's private
 * mInterpolator field by reflection. If that fails, interpolator stays null, setStartVelocity
 * returns early and startScroll keeps the stored duration. setStartVelocity must be called before
 * startScroll for its velocity to be used.
 */
package com.vivo.springkit.scorller;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Scroller;

import com.vivo.springkit.interpolator.VPInterpolator2;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.utils.converter.ReboundValueConversion;

import java.lang.reflect.Field;

/**
 * 使用基类Scroller实现：根据起始速度在弹簧曲线和粘性流体曲线之间切换。
 */
public class VivoScroller extends Scroller {

    public int duration;

    public static final float SPRING_STIFFNESS = 250F;
    public static final float SPRING_DAMPINGRATIO = 0.95f;
    public static final int MIN_VELOCITY = 7000;
    public static final int MAX_SNAP_VELOCITY = 24000;
    public static final int MIN_SNAP_VELOCITY = 15000;

    /**
     * This is static, so setDuration on any instance changes the viscous-fluid duration that every
     * instance reads.
     */
    public static int sVISCOUS_FLUID_DURATION = 550;

    public final SpringConfig springConfig;

    public VPInterpolator2 interpolator;

    public int velocity;

    public boolean slideX = true;

    public final int minVelocity;

    public final int minSnapVelocity;

    public final int maxSnapVelocity;

    /**
     * Writes the shared static, not the duration field. The field picks it up only in the
     * constructor or when a viscous-fluid scroll starts.
     */
    public void setDuration(int duration) {
        sVISCOUS_FLUID_DURATION = duration;
    }

    public void setSlideX(boolean slideX) {
        this.slideX = slideX;
    }

    @SuppressLint("DiscouragedPrivateApi")
    public VivoScroller(Context context) {

        super(context, new VPInterpolator2());
        duration = sVISCOUS_FLUID_DURATION;
        springConfig = SpringConfig.fromGoogleDampingRatioAndStiffness(SPRING_DAMPINGRATIO, SPRING_STIFFNESS);//默认值
        minVelocity = MIN_VELOCITY;
        minSnapVelocity = MIN_SNAP_VELOCITY;
        maxSnapVelocity = MAX_SNAP_VELOCITY;

        try {
            //fetch the interpolator handed to the super constructor
            Field mInterpolatorField = Scroller.class.getDeclaredField("mInterpolator");
            mInterpolatorField.setAccessible(true);
            try {
                // The object read back is the VPInterpolator2 handed to the super constructor, so
                // it receives the springConfig built above.
                Object o = mInterpolatorField.get(this);
                if (o instanceof TimeInterpolator) {
                    interpolator = (VPInterpolator2) o;
                    interpolator.setSpringConfig(springConfig);
                } else {
                    interpolator = null;
                }

            } catch (IllegalAccessException e) {
                interpolator = null;
                LogKit.d("VivoScroller", e.getMessage());
            }

        } catch (NoSuchFieldException e) {
            interpolator = null;
            LogKit.d("VivoScroller", e.getMessage());
        }
    }

    public void setStartVelocity(int velocity) {
        if (interpolator == null) {
            return;
        }
        // Speeds below 7000 in magnitude keep the raw velocity in viscous-fluid mode.
        if (Math.abs(velocity) < minVelocity) {
            // viscous fluid mode
            interpolator.setInterpolatorMode(1);
            this.velocity = velocity;
            LogKit.d("VivoScroller", "VISCOUSFLUID_MODE: velocity=" + velocity);
        } else {
            int sig = (int) Math.signum(velocity);
            // Faster speeds keep their sign but are clamped in magnitude to the range 15000 to
            // 24000. For example, 8000 becomes 15000 and −30000 becomes −24000.
            this.velocity = sig * Math.min(Math.max(minSnapVelocity, Math.abs(velocity)), maxSnapVelocity);
            // spring mode
            interpolator.setInterpolatorMode(0);
            LogKit.d("VivoScroller", "SPRING_MODE: velocity=" + this.velocity);
        }
    }

    public void setStiffnessConfig(float stiffness, float dampingRatio) {
        // Stiffness and damping ratio are converted to tension and friction. The shared config is
        // then pushed back to the interpolator.
        springConfig.tension = ReboundValueConversion.tensionFromStiffness(stiffness);
        springConfig.friction = ReboundValueConversion.frictionFromDampingRatio(dampingRatio, stiffness);
        springConfig.flag = 0;
        interpolator.setSpringConfig(springConfig);
    }

    public void setTensionConfig(float tension, float friction) {
        springConfig.tension = tension;
        springConfig.friction = friction;
        springConfig.flag = 0;
        interpolator.setSpringConfig(springConfig);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The five-argument overload ignores the duration passed here and applies its own rule.
        startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // the passed duration is replaced by the one derived from the interpolator
        if (interpolator != null) {
            int value, start;
            // slideX decides which distance feeds the interpolator. For example, startX 100 with
            // dx 300 passes 300, and the other axis is ignored.
            if (slideX) {
                start = startX;
                value = startX + dx;
            } else {
                start = startY;
                value = startY + dy;
            }

            interpolator.setValue(value - start, velocity);

            // Mode 0 is the spring mode set by setStartVelocity, and its duration comes from the
            // interpolator. Any other mode uses the shared viscous-fluid duration.
            if (interpolator.getInterpolatorMode() == 0) {
                this.duration = (int) interpolator.getDuration();
            } else {
                this.duration = sVISCOUS_FLUID_DURATION;
            }
        }

        // When interpolator is null, the last stored duration is used unchanged.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
