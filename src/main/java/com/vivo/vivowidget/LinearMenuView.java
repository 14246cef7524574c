/*
 * Lays out menu items in a horizontal row. When there are more items than maxItems, the row ends
 * in a "more" item that opens a ListPopupWindow listing the rest. Callers register Menu objects
 * with addMenu, set the mode and limits, then call init. init sorts the menus by order, splits
 * them into visibleMenus and popupMenus, builds one child per row item through addItem, and builds
 * the popup around LinearMenuPopWinAdapter. Clicks from the row and from the popup both reach one
 * OnItemClickListener as an integer position. Mode and the "more" icon and title are read only
 * when init or addItem runs.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.RequiresApi;

import com.vivo.vivoblurview.R;

import java.util.ArrayList;
import java.util.List;

public class LinearMenuView extends LinearLayout  {
    /**
     * The three display modes are 1, 2 and 3, and setMode rejects any value outside that range.
     */
    public static final int ICON_ONLY = 1;
    public static final int TITLE_BUTTOM = ICON_ONLY + 1;
    public static final int TITLE_RIGHT = TITLE_BUTTOM + 1;

    /**
     * Row capacity, "more" slot included; it defaults to 7.
     */
    public int maxItems;
    public Context context;
    /**
     * Holds every registered menu, and init sorts it in place. init rebuilds visibleMenus and
     * popupMenus from it on each call.
     */
    public List<Menu> menus;
    public List<Menu> visibleMenus;
    public List<Menu> popupMenus;
    /**
     * Stays null before the first init and after any init that found no overflow.
     */
    public ListPopupWindow popupWindow;
    public LinearMenuPopWinAdapter popAdapter;
    @LayoutRes
    public int iconOnlyLayoutId;
    @LayoutRes
    public int titleBottomLayoutId;
    @LayoutRes
    public int titleRightLayoutId;
    public Drawable moreIcon;
    public String moreTitle;
    public int itemSpace;
    public int paddingStart;
    public int paddingEnd;
    /**
     * init computes this from the measured popup entries, clamped by popMaxWidth and popMinWidth.
     */
    public int popWidth;
    public int popMaxWidth;
    public int popMinWidth;
    public int popVerticalOffset;
    public int popHorizontalOffset;
    /**
     * Set by init; it is true only when more menus exist than maxItems.
     */
    public boolean overflow;
    public int popTextAppearance;
    public int popAnimationStyle;
    public OnItemClickListener itemClickListener;
    public boolean showPopItemIcon;
    public int mode;

    public LinearMenuView(Context context) {
        this(context, null);
    }

    public LinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These defaults come first; the attribute reads below then overwrite most of them.
        this.maxItems = 7;
        this.context = null;
        this.menus = new ArrayList<>();
        this.visibleMenus = new ArrayList<>();
        this.popupMenus = new ArrayList<>();
        this.iconOnlyLayoutId = 0;
        this.titleBottomLayoutId = 0;
        this.titleRightLayoutId = 0;
        this.moreTitle = null;
        this.itemSpace = 0;
        this.paddingStart = 0;
        this.paddingEnd = 0;
        this.overflow = false;
        this.popAnimationStyle = 0;
        this.showPopItemIcon = true;
        this.mode = ICON_ONLY;

        this.context = context;

        // Absent attributes fall back to Widget_LinearMenuView, then to the resource passed as
        // each read's default.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.LinearMenuView,
                0,  //defStyleAttr
                R.style.Widget_LinearMenuView);                          //defStyleRes

        this.iconOnlyLayoutId = a.getResourceId(
                R.styleable.LinearMenuView_icon_only_itemLayout,
                R.layout.linearmenuview_icon_only_item);
        this.titleBottomLayoutId = a.getResourceId(
                R.styleable.LinearMenuView_title_buttom_itemLayout,
                R.layout.linearmenuview_title_buttom_item);
        this.titleRightLayoutId = a.getResourceId(
                R.styleable.LinearMenuView_title_right_itemLayout,
                R.layout.linearmenuview_title_right_item);
        // getDimension returns pixels as a float, and the int cast truncates them.
        this.itemSpace = (int) a.getDimension(
                R.styleable.LinearMenuView_itemSpace,
                getResources().getDimension(R.dimen.linearmenuview_item_space));
        this.paddingStart = (int) a.getDimension(
                R.styleable.LinearMenuView_paddingStart,
                getResources().getDimension(R.dimen.linearmenuview_padding_start));
        this.paddingEnd = (int) a.getDimension(
                R.styleable.LinearMenuView_paddingEnd,
                getResources().getDimension(R.dimen.linearmenuview_padding_end));
        // Has no fallback, so moreIcon is null when the attribute is missing.
        this.moreIcon = a.getDrawable(R.styleable.LinearMenuView_iconmore);
        this.popMaxWidth = (int) a.getDimension(
                R.styleable.LinearMenuView_pop_maxPopWidth,
                getResources().getDimension(R.dimen.linearmenuview_pop_item_maxWidth));
        this.popMinWidth = (int) a.getDimension(
                R.styleable.LinearMenuView_pop_minPopWidth,
                getResources().getDimension(R.dimen.linearmenuview_pop_item_minWidth));
        this.popVerticalOffset = (int) a.getDimension(
                R.styleable.LinearMenuView_pop_verticalOffset,
                getResources().getDimension(R.dimen.linearmenuview_pop_verticalOffset));
        this.popHorizontalOffset = (int) a.getDimension(
                R.styleable.LinearMenuView_pop_horizontalOffset,
                getResources().getDimension(R.dimen.linearmenuview_pop_horizontalOffset));
        this.popTextAppearance = a.getResourceId(
                R.styleable.LinearMenuView_pop_itemTextAppearance,
                R.style.LinearMenuView_Pop_Title);

        // Must come after the last read; the TypedArray cannot be used once recycled.
        a.recycle();

        this.setOrientation(LinearLayout.HORIZONTAL);
        // Turning off baseline alignment keeps children positioned by their gravity rather than by
        // text baselines.
        this.setBaselineAligned(false);
    }

    /**
     * Returns this so calls can be chained with addMenu.
     */
    public LinearMenuView setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Margins are fixed when addItem builds each child, so items already in the row keep the old
     * spacing until the next init.
     */
    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setMaxItems(int maxItems) {
        // Rebuilds the row immediately. init uses List.sort, which needs API 24.
        this.maxItems = maxItems;
        init();
    }

    public void setShowPopItemIcon(boolean showPopItemIcon) {
        this.showPopItemIcon = showPopItemIcon;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public LinearMenuView addMenu(Drawable icon, String title, int order) {
        Menu menu = new Menu(icon, title, order);
        if (this.menus.contains(menu))
            return this;
        this.menus.add(menu);
        return this;
    }

    public LinearMenuView addMenu(Menu menu) {
        if (this.menus.contains(menu))
            return this;
        this.menus.add(menu);
        return this;
    }

    /**
     * Read only when init creates the "more" item, so it must be called before init.
     */
    public void setMoreItemInfo(Drawable icon, String title) {
        this.moreIcon = icon;
        this.moreTitle = title;
    }

    /**
     * Applied when init next sizes the popup.
     */
    public void setPopWindowSize(int maxWidth, int minWidth) {
        this.popMaxWidth = maxWidth;
        this.popMinWidth = minWidth;
    }

    /**
     * 只在调用该方法时才对筛选后的菜单项进行刷新操作；
     * Android7.0(API24) or 更高;
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void init() {
        // Sorts ascending by order; List.sort is stable, so equal orders keep insertion order.
        this.menus.sort((o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));
        visibleMenus.clear();
        popupMenus.clear();
        // Clearing the child views lets init run repeatedly without duplicating items.
        removeAllViews();

        overflow = false;
        // With exactly maxItems menus, all of them show and no "more" item is added.
        if (this.menus.size() > maxItems) {
            overflow = true;
        }
        for (Menu m : this.menus) {
            if (overflow) {
                // Splits by order value, not list position. With maxItems 7 and orders 0–8, orders
                // 0–5 show in the row, 6–8 go to the popup, and the "more" item takes slot 6.
                if (m.getOrder() >= maxItems - 1) {
                    popupMenus.add(m);
                } else {
                    visibleMenus.add(m);
                }
            } else {
                visibleMenus.add(m);
            }
        }
        for (Menu menu : visibleMenus) {
            addItem(menu, false);
        }
        if (overflow) {
            // Giving "more" the order maxItems - 1 places it at that child index and gives it the
            // item-space margin.
            addItem(new Menu(moreIcon, moreTitle, (maxItems - 1)), true);
        }
        if (overflow) {
            // Measures one mid-row template at natural size, once per popup entry. Each width is
            // capped at popMaxWidth and the widest is kept, then the result is raised to at least
            // popMinWidth. For example, entries 120 and 300 wide with max 250 and min 150 give
            // 250.
            LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_mid, null);
            TextView title = popView.findViewById(R.id.popMenuTitle);
            ImageView icon = popView.findViewById(R.id.popMenuIcon);
            popWidth = 0;
            for (Menu m : popupMenus) {
                title.setText(m.getTitle());
                icon.setImageDrawable(m.getIcon());
                popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popWidth = Math.max(popWidth, popMaxWidth > popView.getMeasuredWidth() ? popView.getMeasuredWidth() : popMaxWidth);
            }
            if (popWidth < popMinWidth) {
                popWidth = popMinWidth;
            }
            // A new popup is built on each overflowing init; any earlier popup is replaced.
            popupWindow = new ListPopupWindow(context);
            // The adapter keeps a reference to popupMenus itself, so clearing that list also
            // empties the adapter's data.
            LinearMenuPopWinAdapter mLinearMenuPopupWindowAdapter = popAdapter = new LinearMenuPopWinAdapter(popupMenus, context);
            popupWindow.setAdapter(mLinearMenuPopupWindowAdapter);
            popupWindow.setWidth(popWidth);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setHorizontalOffset(popHorizontalOffset);
            popupWindow.setVerticalOffset(popVerticalOffset);
            if (popAnimationStyle != 0) {
                popupWindow.setAnimationStyle(popAnimationStyle);
            }

            //	实现点击PopupWindow以外的区域时PopupWindow消失功能
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickListener != null) {
                        // Popup positions are offset by maxItems - 1. With maxItems 7, the first
                        // popup entry reports 6, continuing the row's numbering.
                        itemClickListener.onItemClick(maxItems - 1 + position);
                    }
                    popupWindow.dismiss();
                }
            });
        } else {
            // Clearing the popup stops the click handler added by addItem from showing a stale
            // window.
            popupWindow = null;
        }

    }

    /**
     * Empties the lists only; child views and popupWindow remain until init runs again.
     */
    public void reset() {
        this.menus.clear();
        this.popupMenus.clear();
        this.visibleMenus.clear();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reapplies start and end padding on every measure, replacing any set elsewhere; top and
        // bottom are kept.
        this.setPaddingRelative(paddingStart, this.getPaddingTop(), paddingEnd, this.getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Returns the live list, so changes to it affect the next init.
     */
    public List<Menu> getListMenu() {
        return menus;
    }

    public ListPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public int getMaxItemCount() {
        return maxItems;
    }

    /**
     * Builds one child for a menu according to mode, wires its click handling, and inserts it at
     * child index equal to its order.
     */
    public void addItem(final Menu menu, final boolean isOverflowMenu) {
        final int order = menu.getOrder();
        View item = null;
        LayoutParams lp = null;
        // view the overflow popup is anchored to
        final View anchor;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The icon-only layout's root must be an ImageButton, and the title becomes its content
        // description for accessibility.
        if (mode == ICON_ONLY) {
            item = (ImageButton) inflater.inflate(iconOnlyLayoutId, null);
            ((ImageButton) item).setImageDrawable(menu.getIcon());
            item.setContentDescription(menu.getTitle());
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            // The item with order 0 gets no leading gap, so spacing appears only between items.
            if (order != 0) {
                lp.setMarginStart(itemSpace);
            }
            anchor = item;
        } else if (mode == TITLE_BUTTOM || mode == TITLE_RIGHT) {
            if (mode == TITLE_BUTTOM) {
                item = (LinearLayout) inflater.inflate(titleBottomLayoutId, null);
            } else {
                item = (LinearLayout) inflater.inflate(titleRightLayoutId, null);
            }
            final View icon = item.findViewById(R.id.icon);
            ((ImageButton) icon).setImageDrawable(menu.getIcon());
            // In title modes the popup anchors to the icon rather than to the whole item.
            anchor = icon;
            final TextView title = item.findViewById(R.id.title);
            // A null title leaves the title's visibility as the layout defines it.
            if (menu.getTitle() != null) {
                title.setVisibility(VISIBLE);
            }
            title.setText(menu.getTitle());
            lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            // Width 0 with weight 1 divides the row's width evenly among all items.
            lp.weight = 1;
        } else {
            // An unknown mode adds nothing; setMode keeps mode within range.
            return;
        }

        final View itemView = item;
        // A row click reports order, then marks only this child selected. All of this happens only
        // when a listener is set.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    if (overflow && order != maxItems - 1) {
                        itemClickListener.onItemClick(order);
                    } else {
                        itemClickListener.onItemClick(order);
                    }
                    // 清除选中项
                    int count = LinearMenuView.this.getChildCount();
                    for (int i = 0; i < count; i++){
                        LinearMenuView.this.getChildAt(i).setSelected(false);
                    }
                    itemView.setSelected(true);
                }
            }
        });
        // Replaces the listener set above, so "more" reports no click and changes no selection; it
        // only anchors and shows the popup.
        if (isOverflowMenu) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.setAnchorView(anchor);
                        popupWindow.show();
                    }
                }
            });
        }
        // Using order as the index requires the sorted orders to run 0, 1, 2… without gaps.
        // addView throws IndexOutOfBoundsException for an index past the current child count.
        LinearMenuView.this.addView(item, order, lp);
    }

    /**
     * Supplies popup rows from popupMenus, choosing a differently shaped layout for first, middle,
     * last and lone rows.
     */
    public class LinearMenuPopWinAdapter extends BaseAdapter {

        public Context context;
        public List<Menu> menus;

        public LinearMenuPopWinAdapter(List<Menu> menuList, Context context) {
            this.menus = menuList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            if (this.menus == null) {
                return 0;
            }
            return this.menus.size();
        }

        @Override
        public Object getItem(int position) {
            if (this.menus == null) {
                return null;
            }
            return this.menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0 to 3), so that the list recycles a
            // row only into a row of the same shape.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // A single entry gets type 3. Otherwise the first is 0, the last is 2 and the rest are
            // 1; with three entries the types are 0, 1, 2.
            if (position == 0)
                return getCount() == 1 ? 3 : 0;
            else if(position == getCount() - 1)
                return 2;
            else
                return 1;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                switch (this.getItemViewType(position)) {
                    case 2:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_end,null,false);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_mid, null, false);
                        break;
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_first,null,false);
                        break;
                    case 3:
                        // Only this variant is inflated against parent, so it takes layout params
                        // from the list; the others are inflated with none.
                        convertView = LayoutInflater.from(context).inflate(R.layout.linearmenuview_pop_menu_item_padding,parent,false);
                        break;
                    default:
                        break;
                }

                holder.title = convertView.findViewById(R.id.popMenuTitle);
                // setTextAppearance(int) needs API 23, hence the RequiresApi annotation on
                // getView.
                holder.title.setTextAppearance(popTextAppearance);
                holder.icon = convertView.findViewById(R.id.popMenuIcon);
                // The icon is hidden only when a row view is first created; recycled views keep
                // whatever state they were built with.
                if (!showPopItemIcon) {
                    holder.icon.setVisibility(View.GONE);
                }

                // The holder stored in the tag saves repeated findViewById calls when the view is
                // recycled.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if (this.menus != null) {
                String title = this.menus.get(position).getTitle();
                Drawable icon = this.menus.get(position).getIcon();
                if (holder.title != null) {
                    holder.title.setText(title);
                }
                if (holder.icon != null) {
                    holder.icon.setImageDrawable(icon);
                }
            }
            return convertView;
        }

        public class ViewHolder{
            public TextView title;
            public ImageView icon;
        }
    }

    // 设置显示模式
    public void setMode(int mode) {
        // An out-of-range mode is logged and ignored; a valid one takes effect at the next init.
        if (mode < ICON_ONLY || mode > TITLE_RIGHT) {
            Log.e("LinearMenuView", "set invalid mode!");
            return;
        }
        this.mode = mode;

    }

    public void showButtonText(boolean showButtonText) {

    }

    /**
     * Position is the menu's order for row items and maxItems - 1 plus the popup index for popup
     * entries.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
