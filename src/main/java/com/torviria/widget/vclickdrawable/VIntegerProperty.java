/*
 * Subclasses implement get and an int setValue. The boxed set is final and always passes the value
 * through to setValue.
 */
package com.torviria.widget.vclickdrawable;

import android.util.Property;

/**
 * int 类型的属性，供属性动画使用
 */
public abstract class VIntegerProperty<T> extends Property<T, Integer> {

    public VIntegerProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setValue(T object, int value);

    @Override
    public final void set(T object, Integer value) {
        // A null value throws on unboxing.
        setValue(object, value);
    }
}
