// Stand-in for the device maker's hover SDK: the hover scene of segmented targets (tabs).
package com.vivo.widget.hover.scene;

import com.vivo.widget.hover.base.Scene;

public class SegmentScene extends Scene {
}
