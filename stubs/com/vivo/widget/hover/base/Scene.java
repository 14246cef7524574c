// Stand-in for the device maker's hover SDK (pointer hover highlight): base of the hover scenes.
package com.vivo.widget.hover.base;

public abstract class Scene {
}
