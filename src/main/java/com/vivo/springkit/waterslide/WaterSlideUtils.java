/*
 * Static helpers that derive fling tuning from a window's area, simulate an exponential fling and
 * manage listener lists. Each tuning value is linear in width*height measured from 1339200, and
 * the friction bases come from named debug properties through VivoUtils. The list helpers let
 * listeners be removed by nulling a slot during iteration and compacted afterwards.
 */
package com.vivo.springkit.waterslide;

import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.utils.VivoUtils;

import java.util.ArrayList;

public class WaterSlideUtils {
    public static final float frictionBase = VivoUtils.getPropertyFloat("persist.debug.test_calculate_friction", 1.93f);
    public static final float frictionFactorBase = VivoUtils.getPropertyFloat("persist.debug.test_calculate_frictionfactor", 11.1f);
    public static final float frictionFactorScale = VivoUtils.getPropertyFloat("persist.debug.test_calculate_frictionfactor_factor", 0.1f);

    public static final float yFactor = VivoUtils.getPropertyFloat("persist.debug.test_calculate_Y_factor", 1.0f);
    public static final float xFactor = VivoUtils.getPropertyFloat("persist.debug.test_calculate_X_factor", 1.0f);

    public static float calculateFriction(int width, int height) {
        float friction = frictionBase;
        LogKit.d("WaterSlideUtils", "friction=" + friction);
        // When the area is 1339200, this returns frictionBase (1.93 with the shown default); each
        // extra pixel of area lowers friction slightly.
        return friction + (width * height - 1339200) * -0.000000923403f;
    }

    public static float calculateFrictionFactor(int width, int height) {
        float fFactor = frictionFactorBase;
        float fFactorScale = frictionFactorScale;
        LogKit.d("WaterSlideUtils", "frictionfactor=" + fFactor + " , frictionfactor_factor=" + fFactorScale);
        // The result is scaled by frictionFactorScale, so the defaults at the reference area give
        // 11.1 × 0.1 = 1.11.
        return (fFactor + (width * height - 1339200) * 0.000003633061f) * fFactorScale;
    }

    public static float calculateFlingEndValue(float value, float startVelocity, long duration, float friction) {
        float velocity = startVelocity;
        float currentPosition = value;
        float currentVelocity;

        // k is the decay rate; each step multiplies velocity by exp(k·duration/1000) and advances
        // the position by the closed form of exponential decay. The loop stops once speed falls
        // below 46.875 and decays only when duration and friction are positive.
        for (float k = friction * -4.2f; Math.abs(velocity) >= 0.0234375f * 2000.0f; velocity = currentVelocity) {
            currentVelocity = (float) (velocity * Math.exp(duration / 1000.0f * k));
            currentPosition = (float) (Math.exp(duration * k / 1000.0f) * (velocity / k) + (currentPosition - velocity / k));
        }

        return currentPosition;
    }

    public static <T> void removeEntry(ArrayList<T> list, T entry) {
        int id = list.indexOf(entry);
        if (id >= 0) {
            // Nulls the slot instead of removing it, so indices of a list being iterated do not
            // shift; removeNullEntries cleans up later.
            list.set(id, null);
        }
    }

    public static <T> void removeNullEntries(ArrayList<T> list) {
        // Iterates backwards so removals do not skip the next element.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    public static float calculateMinEscapeVelocity(int width, int height) {
        return 50.0f + 0.00002270663f * (width * height - 1339200);
    }

    public static float calculateMaxVelocity(int width, int height) {
        return 7800.0f + -0.00075688766f * (width * height - 1339200);
    }

    public static float calculateMinVelocity(int width, int height) {
        return 50.0f + 0.0000151377535f * (width * height - 1339200);
    }

    /**
     * Keeps the sign: -9000 with bounds 50 to 7800 gives -7800, and 30 gives 0.
     */
    public static float clampMag(float velocity, float absMin, float absMax) {
        final float absVelocity = Math.abs(velocity);
        if (absVelocity < absMin) { // 0 <= absVelocity < absMin
            return 0;
        } else if (absVelocity > absMax) { // absVelocity > absMax
            return velocity > 0 ? absMax : -absMax;
        } else { // absMin <= absVelocity <= absMax
            return velocity;
        }
    }
}
