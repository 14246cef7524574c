// Stand-in for the device maker's hover SDK (HoverEffect): keeps the registered hover targets per
// parent. With no pointer device there is no hover to draw, so nothing is drawn.
package com.vivo.widget.hover;

import android.view.View;

import com.vivo.widget.hover.base.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HoverEffect {
    private final HashMap<View, List<View>> targets = new HashMap<>();

    public void addHoverTarget(View target, Scene scene, int width, int height, int radius) {
        List<View> list = new ArrayList<>();
        list.add(target);
        targets.put(target, list);
    }

    public void addHoverTargets(List<View> views, View parent, Scene scene, List<Integer> widths,
                                List<Integer> heights, int radius) {
        targets.put(parent, new ArrayList<>(views));
    }

    public void clearTargetsByParent(View parent) {
        targets.remove(parent);
    }

    public void updateTargetsPosition(View parent) {
    }
}
