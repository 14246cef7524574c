/*
 * Holds the data for one entry of a drop-down list, and the views that show it, in public mutable
 * fields. Content fields are set through setters that return the item so calls can chain, while
 * the view references and list position have no setters here and are written directly on the
 * fields. Equality and hashing use only the title and the two icons.
 */
package com.torviria.widget.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

/**
 * 弹出项的实体类
 */
public class VDropDownListItem {
    public Object itemTag;
    public String title;
    public boolean showDot;
    public boolean showDivider;
    public Drawable leftIcon;
    public Drawable rightIcon;
    /**
     * Items start enabled and unselected; no constructor changes these two defaults.
     */
    public boolean itemEnable = true;
    public boolean itemSelected = false;
    public ItemViewInflateCallback itemViewInflateCallback;
    /**
     * menuLefticon, menuTitle, itemRootView and itemContent have only getters in this class, so
     * they stay null until code outside it assigns the fields.
     */
    public ImageView menuLefticon;
    public TextView menuTitle;
    public View itemRootView;
    public View itemContent;
    /**
     * -1 marks an item with no assigned position; there is no setter, so the value changes only by
     * direct field assignment.
     */
    public int itemPos = -1;

    public VDropDownListItem() {
    }

    public VDropDownListItem(String title) {
        this.title = title;
    }

    /**
     * The Boolean arguments are unboxed into boolean fields, so passing null for showDivider or
     * showDot throws NullPointerException; setShowDot and setShowDivider behave the same way.
     */
    public VDropDownListItem(String title, Boolean showDivider, Drawable leftIcon, Boolean showDot) {
        this.title = title;
        this.showDivider = showDivider;
        this.leftIcon = leftIcon;
        this.showDot = showDot;
    }

    public VDropDownListItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public VDropDownListItem setShowDot(Boolean canShowDot) {
        this.showDot = canShowDot;
        return this;
    }

    public VDropDownListItem setShowDivider(Boolean canShowDivider) {
        this.showDivider = canShowDivider;
        return this;
    }

    public VDropDownListItem setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
        return this;
    }

    public VDropDownListItem setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
        return this;
    }

    public VDropDownListItem setItemTag(Object itemTag) {
        this.itemTag = itemTag;
        return this;
    }

    public VDropDownListItem setItemEnable(boolean itemEnable) {
        this.itemEnable = itemEnable;
        return this;
    }

    public VDropDownListItem setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
        return this;
    }

    /**
     * @param callback 展示item view的callback
     * @return 当前VDropDownListItem
     */
    public VDropDownListItem setItemViewInflateCallback(ItemViewInflateCallback callback) {
        this.itemViewInflateCallback = callback;
        return this;
    }

    public Object getItemTag() {
        return itemTag;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public Drawable getLeftIcon() {
        return leftIcon;
    }

    public Drawable getRightIcon() {
        return rightIcon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isItemEnable() {
        return itemEnable;
    }

    /**
     * Returns the same field as isShowDot, just as getShowDivider does for isShowDivider.
     */
    public boolean getShowDot() {
        return showDot;
    }

    public boolean getShowDivider() {
        return showDivider;
    }

    public boolean isItemSelected() {
        return itemSelected;
    }

    public ImageView getMenuLefticon() {
        return menuLefticon;
    }

    public TextView getMenuTitle() {
        return menuTitle;
    }

    public View getItemRootView() {
        return itemRootView;
    }

    /**
     * @return item的内容控件
     */
    public View getItemContent() {
        return itemContent;
    }

    /**
     * @return item在列表中的位置
     */
    public int getItemPos() {
        return itemPos;
    }

    /**
     * Only stored by setItemViewInflateCallback; nothing in this class invokes it.
     */
    public interface ItemViewInflateCallback {
        /**
         * item回调接口，可自行inflate显示自定义内容
         * @param item 当前实体类，用于设置数据和样式以生效
         */
        void itemViewInflateCallback(VDropDownListItem item);
    }

    @Override
    public String toString() {
        // The tag, the left icon and the menu icon are reported only as whether they are null, so
        // the string never includes their own toString output.
        return "VDropDownListItem{" +
                "itemTag.isNull = " + (itemTag == null) +
                ", title='" + title + '\'' +
                ", leftIcon.isNull=" + (leftIcon == null) +
                ", showDot=" + showDot +
                ", showDivider=" + showDivider +
                ", itemEnable=" + itemEnable +
                ", itemSelected=" + itemSelected +
                ", menuLefticon.isNull=" + (menuLefticon == null) +
                ", itemPos=" + itemPos +
                '}';
    }

    /**
     * Two items are equal when title, left icon and right icon all match under Objects.equals,
     * which treats two nulls as equal. Tag, flags, views and position are ignored, so two items
     * titled "Copy" with no icons are equal even with different tags. Drawable itself does not
     * override equals, so icons usually match only when they are the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VDropDownListItem)) return false;
        VDropDownListItem item = (VDropDownListItem) o;
        return Objects.equals(getTitle(), ((VDropDownListItem) o).getTitle())
                && Objects.equals(getLeftIcon(), item.getLeftIcon())
                && Objects.equals(getRightIcon(), item.getRightIcon());
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, keeping equal items' hash codes equal; changing
        // the title or an icon after the item is placed in a hash-based collection changes its
        // hash code.
        return Objects.hash(getTitle(), getLeftIcon(), getRightIcon());
    }
}
