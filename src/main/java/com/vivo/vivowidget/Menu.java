/*
 * Holds one menu entry: an icon, a title and an order. LinearMenuView uses order as both the sort
 * key and the child index. Equality and hashing use all three fields, so addMenu treats two
 * entries as duplicates only when icon, title and order all match.
 */
package com.vivo.vivowidget;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public class Menu {
    public Drawable icon;
    public String title;
    public int order;

    public Menu(Drawable icon, String title, int order) {
        this.icon = icon;
        this.title = title;
        this.order = order;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact-class check means a subclass instance never equals a plain Menu.
        if (obj == null || Menu.class != obj.getClass()) {
            return false;
        }
        Menu menu = (Menu) obj;
        return order == menu.order &&
                Objects.equals(icon, menu.icon) &&
                Objects.equals(title, menu.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields compared in equals, so equal menus always share a hash
        // code.
        return Objects.hash(icon, title, order);
    }


    @Override
    public String toString() {
        return "MenuView{icon=" + icon + ", title='" + title + '\'' + ", order=" + order + '}';
    }
}
