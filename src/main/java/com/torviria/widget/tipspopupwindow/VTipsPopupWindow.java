/*
 * Shows a tip bubble with an arrow that points at an anchor view, built on PopupWindow. Content
 * comes from setHelpTips, setToolTips, the deprecated setText and setButtonText, or Builder. Each
 * of these inflates a layout and hands the view to addView; the help, tool and Builder paths first
 * record its text, close button and buttons in a VTipsPopupWindowViewWrap. addView then styles the
 * window by tipType. The showPointTo and updatePopup families work out dropdown offsets from
 * arrowGravity, the anchor size and the content size; their Flex and Adaptive forms first cap the
 * text width by the anchor's distance to the screen edges. The showAtLocation and showAsDropDown
 * overrides and dismiss are guarded by the isShowRequested and isDismissing flags, and they scale
 * and fade animatedView about its arrow tip. On API 34 and later, applyArrowOutline clips that
 * view to a rounded rectangle joined to an arrow triangle.
 */
package com.torviria.widget.tipspopupwindow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import java.lang.reflect.Method;

/**
 * The constructor sets container, tipsLayout, contentLayout and animatedView once. Most methods
 * then use them without null checks, so callers that write these public fields must keep them
 * non-null.
 */
public class VTipsPopupWindow extends PopupWindow {

    private static final String TAG = "VTipsPopupWindow";
    /**
     * Used for every inflation, resource lookup, dp conversion and RTL check, and for reading the
     * global animator duration setting.
     */
    public final Context context;

    /**
     * Read only while help or tool content is being built. Assigning it afterwards does not rewire
     * a close button that already exists; setCloseClickListener covers that case.
     */
    public View.OnClickListener closeClickListener;

    public VTipsContainer container = null;

    public VTipsLayout tipsLayout = null;

    /**
     * Always holds a physical gravity (LEFT, RIGHT, TOP, BOTTOM or their corner combinations),
     * because setArrowGravity turns START and END into LEFT or RIGHT before storing. The offset
     * switches and the outline provider both branch on it.
     */
    public int arrowGravity = Gravity.TOP;
    /**
     * Pixel shift of the arrow along its edge. The outline adds it to the tip's x for top and
     * bottom arrows and to its y for side arrows, so a negative value moves the tip left or up.
     */
    public int arrowOffset;

    /**
     * Static, so every instance shares one value, and each constructor overwrites it with 28dp for
     * its own context's density. It is the distance from a bubble corner to the arrow tip for
     * corner gravities.
     */
    public static int arrowEdgeOffset;

    public RelativeLayout contentLayout = null;
    private static final String VERSION_TAG = "vtipspopupwindow_4.1.0.4";

    /**
     * Holds the most recently registered attach listener so that its own onWindowDetached can
     * remove it again. Each show call creates a new one.
     */
    public ViewTreeObserver.OnWindowAttachListener windowAttachListener = null;
    /**
     * Set just before the super show call and cleared by dismiss or by the anchor detaching. It
     * blocks a second show while the first is still pending.
     */
    public boolean isShowRequested = false;
    /**
     * True for the whole dismiss animation, so the show overrides and dismiss both return early
     * until the animation has ended.
     */
    public boolean isDismissing = false;
    public boolean followSystemColor = true;
    public boolean followSystemRadius = true;
    /**
     * -1 until content is set; setHelpTips uses 0 (help) and setToolTips uses 1 (tool). addView
     * reads it to pick the background and elevation. Any other value leaves the window background
     * unchanged.
     */
    public int tipType = -1;

    /**
     * -1 means no cap. Otherwise it is applied as setMaxWidth on the text view when help or tool
     * content is built, and never by addView itself.
     */
    public int maxTextWidth = -1;

    /**
     * Set by the help and tool builders and by Builder before they call addView, which passes it
     * to the container. Width fitting and adjustButtonLayout do nothing special while it is null.
     */
    public VTipsPopupWindowViewWrap viewWrap;// 持有资源引用，便于操作

    /**
     * Chooses the lighter elevation in layoutChangeListener when true; it stays false below API
     * 30.
     */
    public boolean isFlipScreen = false;

    /**
     * Rounds to the nearest pixel. For example, at density 2.75, 28dp gives 28 * 2.75 + 0.5 =
     * 77.5, which truncates to 77.
     */
    public static int dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 判断 Context 是否使用 RTL（阿拉伯文or波斯文）布局
    public static boolean isLayoutRtl(Context context) {
        // A null context is treated as left-to-right.
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Sets up the container and window defaults. No content is added here, so one of the content
     * setters must run before a show call can produce a visible bubble.
     */
    public VTipsPopupWindow(Context context) {
        VLogUtils.d(VERSION_TAG, "new instance");
        this.context = context;
        // 检测是否为折叠屏外屏
        if (Build.VERSION.SDK_INT >= 30) {
            boolean isFlipScreenTmp = false;
            try {
                // Reads the id of the first display that DisplayManager reports. Any exception,
                // such as an empty display array, leaves the flag false.
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // 折叠屏时判断当前是否是外屏
                if (VDeviceUtils.isFlip() && dm.getDisplays(null)[0].getDisplayId() == 1) {
                    isFlipScreenTmp = true;
                }
            } catch (Exception e) {
                isFlipScreenTmp = false;
            }
            isFlipScreen = isFlipScreenTmp;
        }

        // tipsLayout and contentLayout both come from this container, so the three views stay
        // linked for the life of the window.
        container = new VTipsContainer(context);
        tipsLayout = container.getVTips();
        // The show/dismiss animations scale the tips layout about its arrow point.
        animatedView = tipsLayout;

        contentLayout = container.getVTipsContent();
        tipsLayout.setContentBackground();

        // The window wraps its content. It is outside-touchable and focusable by default, and the
        // help builders and setButtonText later turn focus off.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(container);
        // Style 0 turns off the window's own animation, so only the scale and alpha animations run
        // on animatedView.
        setAnimationStyle(0);
        // Recomputed on every construction because the field is static.
        arrowEdgeOffset = dp2Px(context, 28f);
        // Caps the whole bubble width. At density 3 this is 936px on phones and 1314px on tablets.
        maxPopupWidth = dp2Px(context, VDeviceUtils.isPad() ? 438f : 312f);
    }

    /**
     * The width cap is stored after this(context) runs. It only affects content that setHelpTips
     * or setToolTips builds later.
     */
    public VTipsPopupWindow(Context context, int maxTextWithWidth) {
        this(context);
        this.maxTextWidth = maxTextWithWidth;
    }

    /**
     * 添加意定义布局到提示框布局上
     * 包括手动设置背景radius
     */
    public View addView(View view) {
        // Replaces any earlier content, so only one content view is shown at a time.
        ViewGroup contentLayout = this.contentLayout;
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        int type = tipType;
        VTipsContainer container = this.container;
        container.setTipType(type);
        // viewWrap has to be assigned before this call. Every builder in the class assigns it
        // first, and the deprecated setText paths pass the previous wrap or null.
        container.setViewWrap(viewWrap);
        // Help tips get a transparent window background and no window elevation; the bubble's own
        // drawing provides the look.
        if (tipType == 0) {
            // 帮助型
            container.setFollowSystemColor(followSystemColor);
            setBackgroundDrawable((Drawable) new ColorDrawable(Color.TRANSPARENT));
            setElevation(0);
        } else if (tipType == 1) {
            // 功能型
            container.setFollowSystemColor(followSystemColor);
            final Context context = this.context;
           boolean isRom14 = Build.VERSION.SDK_INT >= 34;
            // On API 34 and later the tool tip uses one background color resource, and older
            // levels use another. The elevation is set from the same dimension in both cases.
            if (isRom14) {
                Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                setBackgroundDrawable((Drawable) drawable);
            } else {
                Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_shadow_color_rom_14_0));
                setBackgroundDrawable((Drawable) drawable);
            }
            setElevation(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
        }
        // Radius following is passed to the container whatever the tip type.
        container.setFollowSystemRadius(followSystemRadius);
        return view;
    }

    /**
     * XML布局动态加载
     */
    public View addView(int layoutResID) {
        // Inflating with a null root means the layout_ attributes on the XML root are ignored, and
        // the view is added to contentLayout as it is.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(layoutResID), null, false);
        this.addView(view);
        return view;
    }

    /**
     * Uses the older text layout and leaves tipType as it was, so addView styles the window by
     * whatever type was last set.
     */
    @Deprecated
    public View setText(String text, int color) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView mTextView = view.findViewById(R.id.tv_vtip);
        mTextView.setTextColor(color);
        mTextView.setText(text);
        addView(view);
        return view;
    }

    @Deprecated
    public View setText(String text, int color, int maxWidth) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView mTextView = view.findViewById(R.id.tv_vtip);
        mTextView.setTextColor(color);
        mTextView.setMaxWidth(maxWidth);
        mTextView.setText(text);
        addView(view);
        return view;
    }

    @Deprecated
    public View setText(String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView mTextView = view.findViewById(R.id.tv_vtip);
        // Unlike the two overloads above, these tolerate a layout without the tv_vtip view.
        if (mTextView != null) {
            mTextView.setText(text);
        }
        addView(view);
        return view;
    }

    @Deprecated
    public View setText(int textId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView mTextView = view.findViewById(R.id.tv_vtip);
        if (mTextView != null) {
            mTextView.setText(textId);
        }
        addView(view);
        return view;
    }

    /**
     * Help tip with text and a close button. Without a custom listener, the close button runs the
     * animated dismiss. The popup is made non-focusable before the view is added.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text) {
        tipType = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView mTextView = view.findViewById(R.id.tips_text);
        // maxTextWidth is applied first. showPointToFlex and showPointToAdaptive may overwrite it
        // later with their own computed cap.
        if (maxTextWidth != -1) {
            mTextView.setMaxWidth(maxTextWidth);
        }
        VTextWeightUtils.setTextWeight60(mTextView);
        ImageButton close = view.findViewById(R.id.tips_img);
        if (closeClickListener != null) {
            close.setOnClickListener(closeClickListener);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(close);
        viewWrap.setTextTv(mTextView);
        // 62dp is the width that is not text, such as the close button and padding. Width fitting
        // subtracts it from the bubble cap: with a 356px cap at density 3, the text may use 356 -
        // 186 = 170px.
        viewWrap.setWidthUsed(dp2Px(context, 62));
        if (mTextView != null) {
            mTextView.setText(text);
        }
        // Must run after viewWrap is assigned, because the listener is attached to the wrap's text
        // view.
        addTextLayoutListener();
        VViewUtils.setClickAnimByTouchListener(close);
        setFocusable(false);
        this.addView(view);
        return viewWrap;
    }

    /**
     * Hides the container and all its descendants from accessibility services.
     */
    public void setImportantForAccessibilityNoHide() {
        container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    // 文字多行时关闭按钮靠上，单行时垂直居中
    public final void addTextLayoutListener() {
        // Does nothing when no wrap exists, as with content added straight through addView.
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap;
        if (viewWrap == null) {
            return;
        }
        viewWrap.getTextTv().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reads the field when the layout changes rather than a captured wrap, so a wrap
                // replaced later is the one that gets adjusted.
                VTipsPopupWindowViewWrap currentWrap = VTipsPopupWindow.this.viewWrap;
                if (currentWrap.getTextTv().getLineCount() > 1) {
                    //多行时，按钮靠上
                    ((LinearLayout.LayoutParams) currentWrap.getCloseImage().getLayoutParams()).gravity = Gravity.TOP;
                } else {
                    //单行时，按钮居中
                    ((LinearLayout.LayoutParams) currentWrap.getCloseImage().getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                }
            }
        });
    }

    /**
     * Same as the text-only help tip, but with an icon set as the image view's background. The
     * extra icon raises the non-text width to 94dp.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text, Drawable drawable) {
        tipType = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_help_text_image_rom14_0), null, false);
        TextView mTextView = view.findViewById(R.id.tv_vtip);
        if (maxTextWidth != -1) {
            mTextView.setMaxWidth(maxTextWidth);
        }
        VTextWeightUtils.setTextWeight60(mTextView);
        ImageView mImageView = view.findViewById(R.id.iv_vimg);

        ImageButton close = view.findViewById(R.id.tips_img);
        if (closeClickListener != null) {
            close.setOnClickListener(closeClickListener);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(close);
        viewWrap.setTextTv(mTextView);
        viewWrap.setIconImage(mImageView);
        viewWrap.setWidthUsed(dp2Px(context, 94));
        if (mTextView != null) {
            mTextView.setText(text);
        }
        if (mImageView != null) {
            mImageView.setBackground(drawable);
        }
        VViewUtils.setClickAnimByTouchListener(close);
        addTextLayoutListener();
        setFocusable(false);
        this.addView(view);
        return viewWrap;
    }

    /**
     * Same as the icon overload, with an explicit text color applied after the text.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text, int color, Drawable drawable) {
        tipType = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_help_text_image_rom14_0), null, false);
        TextView mTextView = view.findViewById(R.id.tv_vtip);
        if (maxTextWidth != -1) {
            mTextView.setMaxWidth(maxTextWidth);
        }
        VTextWeightUtils.setTextWeight60(mTextView);
        ImageView mImageView = view.findViewById(R.id.iv_vimg);

        ImageButton close = view.findViewById(R.id.tips_img);
        if (closeClickListener != null) {
            close.setOnClickListener(closeClickListener);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(close);
        viewWrap.setTextTv(mTextView);
        viewWrap.setIconImage(mImageView);
        viewWrap.setWidthUsed(dp2Px(context, 94));
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setTextColor(color);
        }
        if (mImageView != null) {
            mImageView.setBackground(drawable);
        }
        VViewUtils.setClickAnimByTouchListener(close);
        addTextLayoutListener();
        setFocusable(false);
        this.addView(view);
        return viewWrap;
    }

    /**
     * Text-only help tip with an explicit color; the layout and 62dp reserve are the same as the
     * one-argument form.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text, int color) {
        tipType = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView mTextView = view.findViewById(R.id.tips_text);
        if (maxTextWidth != -1) {
            mTextView.setMaxWidth(maxTextWidth);
        }
        VTextWeightUtils.setTextWeight60(mTextView);
        ImageButton close = view.findViewById(R.id.tips_img);
        if (closeClickListener != null) {
            close.setOnClickListener(closeClickListener);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setTextTv(mTextView);
        viewWrap.setCloseImage(close);
        viewWrap.setWidthUsed(dp2Px(context, 62));
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setTextColor(color);
        }
        VViewUtils.setClickAnimByTouchListener(close);
        addTextLayoutListener();
        setFocusable(false);
        this.addView(view);
        return viewWrap;
    }

    /**
     * Turns off both focus and outside touch, so a tap outside does not dismiss this bubble. It
     * returns the tips_img view rather than the inflated root.
     */
    @Deprecated
    public View setButtonText(String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_button_text_rom13_5), null, false);
        TextView mTextView = view.findViewById(R.id.tips_text);
        ImageView mImageView = view.findViewById(R.id.tips_img);

        if (mTextView != null) {
            mTextView.setText(text);
        }

        setFocusable(false);
        setOutsideTouchable(false);
        addView(view);

        return mImageView;
    }

    @Deprecated
    public View setButtonText(String text, int color) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_button_text_rom13_5), null, false);
        TextView mTextView = view.findViewById(R.id.tips_text);
        ImageView mImageView = view.findViewById(R.id.tips_img);

        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setTextColor(color);
        }

        setFocusable(false);
        setOutsideTouchable(false);
        addView(view);

        return mImageView;
    }

    /**
     * 设置指定控件显示，指定箭头显示点
     *
     * @param anchorView 箭头指向的控件
     */
    public void showPointTo(View anchorView) {
        // No extra offset; see the three-argument form.
        showPointTo(anchorView, 0, 0);
    }

    /**
     * 设置指定控件显示，指定箭头显示点
     *
     * @param anchorView 箭头指向的控件
     */
    public void showPointTo(View anchorView, int offsetX, int offsetY) {
        // Removing before adding keeps one registration per anchor when the same popup is shown
        // again.
        anchorView.removeOnAttachStateChangeListener(attachStateListener);
        anchorView.addOnAttachStateChangeListener(attachStateListener);
        int xOffset = 0;
        int yOffset = 0;
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        Size size = getContentSize();
        // showAsDropDown starts at the anchor's bottom-left, and each case moves the bubble so the
        // arrow tip meets the anchor. The arrow tip sits at the content centre, at arrowEdgeOffset
        // from a corner, or at mid-height for side arrows.
        switch (arrowGravity) {
            case Gravity.TOP:
                // Centres the bubble under the anchor. With content 300 and anchor 100, (300 -
                // 100) * -1 / 2 = -100.
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                break;
            case Gravity.TOP | Gravity.LEFT:
                // Puts the arrow, which sits arrowEdgeOffset in from the bubble's left edge, under
                // the anchor centre. With anchor 100 and edge 77 this gives 50 - 77 = -27, and -27
                // + 77 = 50, the anchor centre.
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                // With content 300, anchor 100 and edge 77, the offset is -(300 - 50 - 77) = -173.
                // The arrow is at 300 - 77 = 223 inside the bubble, and -173 + 223 = 50, the
                // anchor centre.
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                break;
            case Gravity.RIGHT:
                // Places the bubble and arrow to the left of the anchor. The y value centres it
                // vertically: content 200 and anchor 100 give -150, so a top at 100 - 150 = -50
                // puts its centre at 50, the anchor's middle.
                xOffset = (getArrowHeight() + size.getWidth()) * -1;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.LEFT:
                // Starts the bubble at the anchor's right edge, and the arrow on its left side
                // points back at it.
                xOffset = anchorWidth;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.BOTTOM:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                // Moves the bubble up past the anchor, the content and the arrow, so it sits above
                // the anchor with the arrow pointing down.
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
        }
        // In right-to-left layouts the x offset is also reduced by the anchor width.
        int realXOffset = isLayoutRtl(context) ? xOffset - anchorWidth : xOffset;

        // The three-argument showAsDropDown in the platform PopupWindow delegates to the
        // four-argument override below, so the show guards and animation apply here.
        showAsDropDown(anchorView, realXOffset + offsetX, yOffset + offsetY);
    }


    /**
     * 根据锚点到屏幕两侧的距离限制文本最大宽度后显示
     *
     * @param anchorView 箭头指向的控件
     */
    public void showPointToFlex(View anchorView, int offsetX, int offsetY) {
        // Content without a wrap has no known text view to cap, so the bubble is positioned
        // without any fitting.
        if (viewWrap == null) {
            showPointTo(anchorView, offsetX, offsetY);
            return;
        }
        int[] anchorLocation = new int[2];
        // Coordinates are relative to the window. Each margin is the space left to that screen
        // edge once 24dp of padding is kept.
        anchorView.getLocationInWindow(anchorLocation);

        final int[] viewSize = new int[]{anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight()};
        // 原点距离左边、右边的距离
        int leftMargin = anchorLocation[0] - dp2Px(context, 24);
        // The root view's measured width stands in for the screen width.
        int rightMargin = anchorView.getRootView().getMeasuredWidth() - anchorLocation[0] - viewSize[0] - dp2Px(context, 24);

        switch (arrowGravity) {
            case Gravity.TOP:
            // A centred bubble can extend past the anchor on each side by at most the smaller
            // margin. With left 128, right 708 and anchor 100, the cap is 128 * 2 + 100 = 356,
            // unless maxPopupWidth is smaller.
            case Gravity.BOTTOM:
                // 动态设置 max width
                int maxWidth = Math.min(Math.min(leftMargin, rightMargin) * 2 + viewSize[0], maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;
            // A bubble to the right of the anchor can use the right margin less the arrow length.
            case Gravity.LEFT:
                // 动态设置 max width
                int maxWidth2 = Math.min(rightMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth2 - viewWrap.getWidthUsed()); // the maximum width of the text view

                break;
            // A bubble to the left of the anchor can use the left margin less the arrow length.
            case Gravity.RIGHT:
                // 动态设置 max width
                int maxWidth3 = Math.min(leftMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth3 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;

            case Gravity.TOP | Gravity.LEFT:
            // The bubble starts arrowEdgeOffset to the left of the anchor centre and runs right,
            // so it gets half the anchor plus the right margin plus that edge distance.
            case Gravity.BOTTOM | Gravity.LEFT:
                // 动态设置 max width
                int maxWidth4 = Math.min(viewSize[0] / 2 + rightMargin + arrowEdgeOffset, maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth4 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;

            case Gravity.TOP | Gravity.RIGHT:
            // The mirror case: half the anchor plus the left margin plus the edge distance.
            case Gravity.BOTTOM | Gravity.RIGHT:
                // 动态设置 max width
                int maxWidth5 = Math.min(viewSize[0] / 2 + leftMargin + arrowEdgeOffset, maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth5 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;
        }

        // The new caps are in place before positioning, although the content size read there comes
        // from the tips layout as currently measured.
        showPointTo(anchorView, offsetX, offsetY);
    }

    // 根据锚点到屏幕边缘的距离调整文本宽度和箭头偏移后显示
    public void showPointToAdaptive(View anchorView, int offsetX, int offsetY) {
        // Instead of shrinking the text to the centred limit, lets the text use nearly the full
        // screen width. If the bubble then outgrows the centred limit, the bubble and the arrow
        // move in opposite directions.
        if (viewWrap == null) {
            showPointTo(anchorView, offsetX, offsetY);
            return;
        }
        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);

        final int[] viewSize = new int[]{anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight()};
        int leftMargin = anchorLocation[0] - dp2Px(context, 24);
        int rightMargin = anchorView.getRootView().getMeasuredWidth() - anchorLocation[0] - viewSize[0] - dp2Px(context, 24);
        // The right stable inset is also removed from the right margin, so system bars on that
        // side count as unusable space.
        if (anchorView.getRootWindowInsets() != null) {
            rightMargin -= ((anchorView != null && anchorView.getRootWindowInsets() != null) ? anchorView.getRootWindowInsets().getStableInsetRight() : 0);
        }

        // Root width less the right and left stable insets; without insets
        // this is the plain root width.
        final int rootViewWidth = anchorView.getRootView().getMeasuredWidth() - (anchorView.getRootWindowInsets() != null ? (anchorView.getRootWindowInsets().getStableInsetRight() + anchorView.getRootWindowInsets().getStableInsetLeft()) : 0);

        switch (arrowGravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
                // maxWidth is the widest the bubble can be while still centred on the anchor, and
                // realWith is the full usable width. At density 3 with a 1080px root and no
                // insets, realWith = min(1080 - 144, 936) = 936.
                int maxWidth = Math.min(Math.min(leftMargin, rightMargin) * 2 + viewSize[0], maxPopupWidth);
                int realWith = Math.min(rootViewWidth - dp2Px(context, 48), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(realWith - viewWrap.getWidthUsed()); // the maximum width of the text view
                // When the content is wider than the centred limit, the bubble shifts away from
                // the nearer edge by half the difference. With 936 and 356, the shift is 290px,
                // and the arrow moves 290px the other way inside the bubble, so it still points at
                // the anchor.
                if (getContentSize().getWidth() > maxWidth) {
                    if (rightMargin > leftMargin) {
                        // If there is more room on the right, the bubble moves right and the arrow
                        // offset goes negative. Otherwise the bubble moves left and the arrow
                        // offset is positive.
                        setArrowOffset((realWith - maxWidth) / 2 * -1);
                        offsetX += (realWith - maxWidth) / 2;
                    } else {
                        setArrowOffset((realWith - maxWidth) / 2);
                        offsetX -= (realWith - maxWidth) / 2;
                    }
                }

                break;

            case Gravity.LEFT:
                int maxWidth2 = Math.min(rightMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth2 - viewWrap.getWidthUsed()); // the maximum width of the text view

                break;

            case Gravity.RIGHT:
                int maxWidth3 = Math.min(leftMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth3 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;

            case Gravity.TOP | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.LEFT:
                // The left-corner case moves the bubble left and the arrow right by the whole
                // excess: realWith4 - maxWidth4_. When the content fits, arrowOffset keeps its
                // earlier value.
                int maxWidth4 = viewSize[0] / 2 + rightMargin + arrowEdgeOffset;
                int maxWidth4_ = Math.min(maxWidth4, maxPopupWidth);
                int realWith4 = Math.min(rootViewWidth - dp2Px(context, 48), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(realWith4 - viewWrap.getWidthUsed()); // the maximum width of the text view

                if (getContentSize().getWidth() > maxWidth4_) {
                    setArrowOffset(realWith4 - maxWidth4_);
                    offsetX += maxWidth4_ - realWith4;
                }
                break;

            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                // The right-corner case moves the bubble right and the arrow left by the whole
                // excess. This limit is not capped by maxPopupWidth, unlike the left-corner
                // branch.
                int maxWidth5 = viewSize[0] / 2 + leftMargin + arrowEdgeOffset;
                int realWith5 = Math.min(rootViewWidth - dp2Px(context, 48), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(realWith5 - viewWrap.getWidthUsed()); // the maximum width of the text view

                if (getContentSize().getWidth() > maxWidth5) {
                    setArrowOffset((realWith5 - maxWidth5) * -1);
                    offsetX += (realWith5 - maxWidth5);
                }
                break;
        }

        // The offsetX adjusted above is added to the base offsets that showPointTo works out.
        showPointTo(anchorView, offsetX, offsetY);
    }

    /**
     * Removes the window at once, with no animation and without touching isDismissing,
     * isShowRequested or pending handler messages.
     */
    public void dismissImmediately() {
        super.dismiss();
    }

    /**
     * Only one pending delayed dismiss exists at a time: a new call replaces the earlier one. When
     * it fires it runs the animated dismiss.
     */
    public void dismissDelay(long delayMs) {
        dismissHandler.removeMessages(0);
        dismissHandler.sendEmptyMessageDelayed(0, delayMs);
    }

    /**
     * Ties the popup's life to its anchor. When the anchor leaves its window, the bubble is
     * removed without animation and a new show is allowed again.
     */
    public final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The listener removes itself, so showing again registers it afresh.
            v.removeOnAttachStateChangeListener(this);
            VTipsPopupWindow.this.dismissImmediately();
            isShowRequested = false;
        }
    };

    /**
     * Posts to the main looper, so a delayed dismiss runs on the UI thread whichever thread
     * scheduled it. Only what == 0 is handled.
     */
    public final Handler dismissHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Shows only when not already showing, not pending and not dismissing, and only when a tips
     * layout exists; in any other state the call does nothing.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (isShowing() || isShowRequested || isDismissing) {
            return;
        }
        if (getVTipsLayout() == null) {
            return;
        }
        // Button orientation has to be settled before the window measures its content.
        adjustButtonLayout();
        // Set before the attach listener and the super call, so a second call made in between is
        // rejected.
        isShowRequested = true;
        // The outline and entry animation wait for the window to attach, because the outline needs
        // the view's real size and the pivot needs the arrow position.
        container.getViewTreeObserver()
                .addOnWindowAttachListener(windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        if (null != animatedView) {
                            // 添加阴影轮廓
                            applyArrowOutline(animatedView);
                            final Context context = tipsLayout.getContext();
                            // The entry animation is skipped when it was turned off with
                            // setShowAnimDisable or when the global animator duration scale is
                            // "0". The outline is applied in both cases.
                            if (!showAnimDisabled && !TextUtils.equals("0", Settings.Global.getString(context.getContentResolver(), "animator_duration_scale"))) {
                                // 添加显示动画
                                PointF pointF = tipsLayout.getArrowTopPoint();
                                // The pivot at the arrow tip makes the bubble grow out of the
                                // point it aims at.
                                animatedView.setPivotX(pointF.x);
                                animatedView.setPivotY(pointF.y);
                                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                                valueAnimator.setDuration(300);
                                valueAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0f, 1f));
                                valueAnimator.setRepeatCount(0);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float fraction = (float) animation.getAnimatedValue();
                                        // Scale goes from 0.4 to 1 while alpha goes from 0 to 1;
                                        // at fraction 0.5, scale is 0.7 and alpha is 0.5.
                                        animatedView.setScaleX(0.4f + 0.6f * fraction);
                                        animatedView.setScaleY(0.4f + 0.6f * fraction);
                                        animatedView.setAlpha(fraction);
                                    }
                                });
                                valueAnimator.start();
                            }
                        }
                    }

                    @Override
                    public void onWindowDetached() {
                        // Removes the stored listener when the window detaches, so it is not run
                        // on a later attach.
                        container.getViewTreeObserver().removeOnWindowAttachListener(windowAttachListener);
                    }
                });
        // Shows the window only after the guards, layout tweaks and listener are in place.
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Same guards, button layout, attach listener and entry animation as showAtLocation, for
     * anchored placement.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (isShowing() || isShowRequested || isDismissing) {
            return;
        }
        if (getVTipsLayout() == null) {
            return;
        }
        adjustButtonLayout();
        isShowRequested = true;
        container.getViewTreeObserver()
                .addOnWindowAttachListener(windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        if (null != animatedView) {
                            applyArrowOutline(animatedView);
                            final Context context = tipsLayout.getContext();
                            if(!showAnimDisabled && !TextUtils.equals("0", Settings.Global.getString(context.getContentResolver(), "animator_duration_scale"))) {
                                PointF pointF = tipsLayout.getArrowTopPoint();
                                animatedView.setPivotX(pointF.x);
                                animatedView.setPivotY(pointF.y);
                                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                                valueAnimator.setDuration(300);
                                valueAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0f, 1f));
                                valueAnimator.setRepeatCount(0);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float fraction = (float) animation.getAnimatedValue();
                                        animatedView.setScaleX(0.4f + 0.6f * fraction);
                                        animatedView.setScaleY(0.4f + 0.6f * fraction);
                                        animatedView.setAlpha(fraction);
                                    }
                                });
                                valueAnimator.start();
                            }
                        }
                    }

                    @Override
                    public void onWindowDetached() {
                        container.getViewTreeObserver().removeOnWindowAttachListener(windowAttachListener);
                    }
                });
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Works out the same offsets as showPointTo and moves a popup that is already showing. When it
     * is not showing, only the detach listener is registered again and nothing is drawn.
     */
    public void updatePopup(View anchorView, int offsetX, int offsetY) {
        anchorView.removeOnAttachStateChangeListener(attachStateListener);
        anchorView.addOnAttachStateChangeListener(attachStateListener);
        int xOffset = 0;
        int yOffset = 0;
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        Size size = getContentSize();
        switch (arrowGravity) {
            case Gravity.TOP:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                break;
            case Gravity.TOP | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                break;
            case Gravity.RIGHT:
                xOffset = (getArrowHeight() + size.getWidth()) * -1;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.LEFT:
                xOffset = anchorWidth;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.BOTTOM:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
        }
        int realXOffset = isLayoutRtl(context) ? xOffset - anchorWidth : xOffset;
        if (this.isShowing()) {
            update(anchorView, realXOffset + offsetX, yOffset + offsetY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Set once in the constructor from the device type.
     */
    public final int maxPopupWidth;

    /**
     * The update form of showPointToAdaptive. It also sets arrowOffset back to 0 when the content
     * fits, so a shift left from an earlier layout does not remain.
     */
    public void updatePopupAdaptive(View anchorView, int offsetX, int offsetY) {
        if (viewWrap == null) {
            updatePopup(anchorView, offsetX, offsetY);
            return;
        }

        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);

        final int[] viewSize = new int[]{anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight()};
        int leftMargin = anchorLocation[0] - dp2Px(context, 24);
        int rightMargin = anchorView.getRootView().getMeasuredWidth() - anchorLocation[0] - viewSize[0] - dp2Px(context, 24);
        if (anchorView.getRootWindowInsets() != null) {
            rightMargin -= anchorView.getRootWindowInsets().getStableInsetRight();
        }

        final int rootViewWidth = anchorView.getRootView().getMeasuredWidth() - (anchorView.getRootWindowInsets() != null ? (anchorView.getRootWindowInsets().getStableInsetRight() + anchorView.getRootWindowInsets().getStableInsetLeft()) : 0);


        switch (arrowGravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
                int maxWidth = Math.min(Math.min(leftMargin, rightMargin) * 2 + viewSize[0], maxPopupWidth);
                int realWith = Math.min(rootViewWidth - dp2Px(context, 48), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(realWith - viewWrap.getWidthUsed()); // the maximum width of the text view

                if (getContentSize().getWidth() > maxWidth) {
                    if (rightMargin > leftMargin) {
                        setArrowOffset((realWith - maxWidth) / 2 * -1);
                        offsetX += (realWith - maxWidth) / 2;
                    } else {
                        setArrowOffset((realWith - maxWidth) / 2);
                        offsetX -= (realWith - maxWidth) / 2;
                    }
                } else {
                    // The reset matters because update moves a bubble that is already showing and
                    // may keep an older arrowOffset.
                    setArrowOffset(0);
                }
                break;

            case Gravity.LEFT:
                int maxWidth2 = Math.min(rightMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth2 - viewWrap.getWidthUsed()); // the maximum width of the text view

                break;

            case Gravity.RIGHT:
                int maxWidth3 = Math.min(leftMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth3 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;

            case Gravity.TOP | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.LEFT:
                int maxWidth4 = viewSize[0] / 2 + rightMargin + arrowEdgeOffset;
                int maxWidth4_ = Math.min(maxWidth4, maxPopupWidth);
                int realWith4 = Math.min(rootViewWidth - dp2Px(context, 48), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(realWith4 - viewWrap.getWidthUsed()); // the maximum width of the text view

                if (getContentSize().getWidth() > maxWidth4_) {
                    setArrowOffset(realWith4 - maxWidth4_);
                    offsetX += maxWidth4_ - realWith4;
                } else {
                    setArrowOffset(0);
                }
                break;

            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                int maxWidth5 = viewSize[0] / 2 + leftMargin + arrowEdgeOffset;
                int realWith5 = Math.min(rootViewWidth - dp2Px(context, 48), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(realWith5 - viewWrap.getWidthUsed()); // the maximum width of the text view

                if (getContentSize().getWidth() > maxWidth5) {
                    setArrowOffset((realWith5 - maxWidth5) * -1);
                    offsetX += (realWith5 - maxWidth5);
                } else {
                    setArrowOffset(0);
                }
                break;
        }

        // The offset block repeats showPointTo's arithmetic so that update can reuse the adjusted
        // offsetX.
        anchorView.removeOnAttachStateChangeListener(attachStateListener);
        anchorView.addOnAttachStateChangeListener(attachStateListener);
        int xOffset = 0;
        int yOffset = 0;
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        Size size = getContentSize();
        switch (arrowGravity) {
            case Gravity.TOP:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                break;
            case Gravity.TOP | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                break;
            case Gravity.RIGHT:
                xOffset = (getArrowHeight() + size.getWidth()) * -1;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.LEFT:
                xOffset = anchorWidth;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.BOTTOM:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
        }
        int realXOffset = isLayoutRtl(context) ? xOffset - anchorWidth : xOffset;
        if (isShowing()) {
            // The outline is rebuilt before update so the clip follows the new arrow offset.
            applyArrowOutline(animatedView);
            update(anchorView, realXOffset + offsetX, yOffset + offsetY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The update form of showPointToFlex: the text is capped by the edge margins, then a showing
     * popup is moved. It does not change arrowOffset.
     */
    public void updatePopupFlex(View anchorView, int offsetX, int offsetY) {
        if (viewWrap == null) {
            updatePopup(anchorView, offsetX, offsetY);
            return;
        }
        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);

        final int[] viewSize = new int[]{anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight()};
        // 原点距离左边、右边的距离
        int leftMargin = anchorLocation[0] - dp2Px(context, 24);
        int rightMargin = anchorView.getRootView().getMeasuredWidth() - anchorLocation[0] - viewSize[0] - dp2Px(context, 24);

        switch (arrowGravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
                // 动态设置 max width
                int maxWidth = Math.min(Math.min(leftMargin, rightMargin) * 2 + viewSize[0], maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;
            case Gravity.LEFT:
                // 动态设置 max width
                int maxWidth2 = Math.min(rightMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth2 - viewWrap.getWidthUsed()); // the maximum width of the text view

                break;
            case Gravity.RIGHT:
                // 动态设置 max width
                int maxWidth3 = Math.min(leftMargin - getArrowHeight(), maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth3 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;

            case Gravity.TOP | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.LEFT:
                // 动态设置 max width
                int maxWidth4 = Math.min(viewSize[0] / 2 + rightMargin + arrowEdgeOffset, maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth4 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;

            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                // 动态设置 max width
                int maxWidth5 = Math.min(viewSize[0] / 2 + leftMargin + arrowEdgeOffset, maxPopupWidth);
                viewWrap.getTextTv().setMaxWidth(maxWidth5 - viewWrap.getWidthUsed()); // the maximum width of the text view
                break;
        }

        anchorView.removeOnAttachStateChangeListener(attachStateListener);
        anchorView.addOnAttachStateChangeListener(attachStateListener);
        int xOffset = 0;
        int yOffset = 0;
        int anchorWidth = anchorView.getMeasuredWidth();
        int anchorHeight = anchorView.getMeasuredHeight();
        Size size = getContentSize();
        switch (arrowGravity) {
            case Gravity.TOP:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                break;
            case Gravity.TOP | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                break;
            case Gravity.RIGHT:
                xOffset = (getArrowHeight() + size.getWidth()) * -1;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.LEFT:
                xOffset = anchorWidth;
                yOffset = -(size.getHeight() + anchorHeight) / 2;
                break;
            case Gravity.BOTTOM:
                xOffset = (size.getWidth() - anchorWidth) * -1 / 2;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                xOffset = anchorWidth / 2 - arrowEdgeOffset;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                xOffset = (size.getWidth() - anchorWidth / 2 - arrowEdgeOffset) * -1;
                yOffset = -anchorHeight - size.getHeight() - getArrowHeight();
                break;
        }
        int realXOffset = isLayoutRtl(context) ? xOffset - anchorWidth : xOffset;
        if (this.isShowing()) {
            update(anchorView, realXOffset + offsetX, yOffset + offsetY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * These four arrow accessors pass through to tipsLayout. The getters return 0 and the setters
     * do nothing when tipsLayout is null.
     */
    public int getArrowWidth() {
        return tipsLayout != null ? tipsLayout.getArrowWidth() : 0;
    }

    public int getArrowHeight() {
        return tipsLayout != null ? tipsLayout.getArrowHeight() : 0;
    }

    public void setArrowWidth(int width) {
        if (null != tipsLayout) {
            tipsLayout.setArrowWidth(width);
        }
    }

    public void setArrowHeight(int height) {
        if (null != tipsLayout) {
            tipsLayout.setArrowHeight(height);
        }
    }

    public VTipsLayout getVTipsLayout() {
        return tipsLayout;
    }

    public void setStrokeColor(int color) {
        if (null != tipsLayout) {
            tipsLayout.setStrokeColor(color);
        }
    }

    /**
     * Colors both the bubble and the container behind it.
     */
    public void setBackgroundColor(int color) {
        if (null != tipsLayout) {
            tipsLayout.setBackgroundColor(color);
        }
        container.setBackgroundColor(color);
    }

    /**
     * Runs the exit animation and then removes the window, or removes it at once when animations
     * are off globally.
     */
    @Override
    public void dismiss() {
        // A second call during the exit animation, or a call while not showing, does nothing.
        if (!isShowing() || isDismissing) {
            return;
        }
        if (getVTipsLayout() == null) {
            return;
        }
        isDismissing = true;
        // Cancels any pending dismissDelay so it cannot run a second dismiss later.
        dismissHandler.removeMessages(0);
        // When the global animator duration scale is "0", the window closes at once and both flags
        // are cleared. setShowAnimDisable does not affect this path.
        if (TextUtils.equals("0", Settings.Global.getString(context.getContentResolver(), "animator_duration_scale"))) {
            super.dismiss();
            isDismissing = false;
            isShowRequested = false;
        } else {
            if (null != animatedView) {
                PointF pointF = tipsLayout.getArrowTopPoint();
                animatedView.setPivotX(pointF.x);
                animatedView.setPivotY(pointF.y);
                // Plays the entry animation in reverse, from scale 1 and alpha 1 down to 0.4 and
                // 0, about the arrow tip, over 300ms.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.setDuration(300);
                valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        animatedView.setScaleX(0.4f + 0.6f * fraction);
                        animatedView.setScaleY(0.4f + 0.6f * fraction);
                        animatedView.setAlpha(fraction);
                    }
                });

                valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The window is removed only when the animation ends, and isDismissing is
                        // cleared then, so new shows stay blocked until the bubble is gone.
                        dismissImmediately();
                        isDismissing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Cleared here and on the immediate path above.
                isShowRequested = false;
                valueAnimator.start();
            }
        }
    }

    /**
     * On each layout of the view it is attached to, sets an elevation and light-source parameters
     * through reflection on View methods that are not public.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                // Any failure, such as a missing method, goes to the catch, which sets an
                // elevation from resources and a spot shadow color instead.
                Class<?> viewClass = Class.forName("android.view.View");
                Method setLightSourceGeometry = viewClass.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method setLightSourceAlpha = viewClass.getMethod("setLightSourceAlpha", float.class, float.class);

                // 设置光源参数
                v.setElevation(isFlipScreen ? 150f : 208f);
                setLightSourceGeometry.setAccessible(true);
                setLightSourceGeometry.invoke(v, 0f, 0f, 10000f, 2650f);
                setLightSourceAlpha.setAccessible(true);
                setLightSourceAlpha.invoke(v, 0f, 0.13f);
                v.invalidate();
            } catch (Exception e) {
                v.setElevation(VResUtils.getDimensionPixelSize(VTipsPopupWindow.this.context, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
                v.setOutlineSpotShadowColor(Color.parseColor("#64000000"));
                VLogUtils.e(TAG, "setLightSourceGeometry: ", e);
            }
        }
    };

    /**
     * Does nothing below API 34. On API 34 and later it registers the light-source listener and
     * gives animatedView an outline of a rounded body with an arrow triangle.
     */
    public final void applyArrowOutline(View targetView) {
        if (Build.VERSION.SDK_INT >= 34) {
            targetView.addOnLayoutChangeListener(layoutChangeListener);
            final Context context = this.context;
            int radius = dp2Px(context, 12);
            // The radius follows the system fillet level only when followSystemRadius is on and
            // the merged ROM version is at least 14. Level 0 gives 4dp, 2 gives 17dp, 3 gives
            // 24dp, and 1 or any other level gives 12dp.
            if (followSystemRadius && VRomVersionUtils.getMergedRomVersion(context) >= 14f) {
                int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
                switch (systemFilletLevel) {
                    case 0:
                        radius = dp2Px(context, 4);
                        break;
                    case 2:
                        radius = dp2Px(context, 17);
                        break;
                    case 3:
                        radius = dp2Px(context, 24);
                        break;
                    case 1:
                    default:
                        radius = dp2Px(context, 12);
                        break;
                }
            }
            // Copied into a final local so the outline provider can use it.
            final int outlineRadius = radius;
            animatedView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The tip is placed on the arrow's edge of the view: centred for plain
                    // gravities, arrowEdgeOffset from a corner for corner gravities, or at
                    // mid-height for side arrows.
                    PointF arrowPoint = new PointF(0, 0);
                    int layoutWidth = view.getWidth();
                    int layoutHeight = view.getHeight();

                    //计算箭头顶点，获取X，Y坐标
                    switch (arrowGravity) {
                        case Gravity.LEFT:
                            arrowPoint.x = 0;
                            arrowPoint.y = layoutHeight / 2f;
                            break;
                        case Gravity.TOP:
                            arrowPoint.x = layoutWidth / 2f;
                            arrowPoint.y = 0;
                            break;
                        case Gravity.TOP | Gravity.LEFT:
                            arrowPoint.x = arrowEdgeOffset;
                            arrowPoint.y = 0;
                            break;
                        case Gravity.TOP | Gravity.RIGHT:
                            arrowPoint.x = layoutWidth - arrowEdgeOffset;
                            arrowPoint.y = 0;
                            break;
                        case Gravity.RIGHT:
                            arrowPoint.x = layoutWidth;
                            arrowPoint.y = layoutHeight / 2f;
                            break;
                        case Gravity.BOTTOM:
                            arrowPoint.x = layoutWidth / 2f;
                            arrowPoint.y = layoutHeight;
                            break;
                        case Gravity.BOTTOM | Gravity.LEFT:
                            arrowPoint.x = arrowEdgeOffset;
                            arrowPoint.y = layoutHeight;
                            break;
                        case Gravity.BOTTOM | Gravity.RIGHT:
                            arrowPoint.x = layoutWidth - arrowEdgeOffset;
                            arrowPoint.y = layoutHeight;
                            break;
                    }

                    // Shifts the tip along its edge. With TOP, width 300 and arrowOffset -40, the
                    // tip ends at x = 150 - 40 = 110.
                    if (arrowGravity == Gravity.LEFT || arrowGravity == Gravity.RIGHT) {
                        arrowPoint.y = arrowPoint.y + arrowOffset;
                    } else if (arrowGravity == Gravity.TOP || arrowGravity == (Gravity.TOP | Gravity.LEFT) || arrowGravity == (Gravity.TOP | Gravity.RIGHT)
                            || arrowGravity == Gravity.BOTTOM || arrowGravity == (Gravity.BOTTOM | Gravity.LEFT) || arrowGravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                        arrowPoint.x = arrowPoint.x + arrowOffset;
                    }

                    int radius = outlineRadius;
                    Path defPath = new Path();

                    //计算箭头三角形path路径
                    Path path = new Path();
                    switch (arrowGravity) {
                        case Gravity.TOP:
                        case Gravity.TOP | Gravity.LEFT:
                        // For top arrows the rounded body leaves out the top arrowHeight strip
                        // where the triangle sits.
                        case Gravity.TOP | Gravity.RIGHT:
                            //该区域的为绘制矩形部分的大小
                            defPath.addRoundRect(new RectF(0, getArrowHeight(), view.getWidth(), view.getHeight()), radius, radius, Path.Direction.CW);

                            //该区域为绘制小三角部分的大小
                            path.moveTo(arrowPoint.x - getArrowWidth() / 2f, getArrowHeight() + 3);
                            // The triangle's base is 3px inside the body, so the two shapes
                            // overlap and the union has no gap at the joint.
                            path.lineTo(arrowPoint.x, arrowPoint.y);
                            path.lineTo(arrowPoint.x + getArrowWidth() / 2f, getArrowHeight() + 3);
                            break;

                        case Gravity.BOTTOM:
                        case Gravity.BOTTOM | Gravity.LEFT:
                        case Gravity.BOTTOM | Gravity.RIGHT:
                            // For bottom arrows the body leaves out the bottom strip, and the
                            // triangle base is 3px above it.
                            defPath.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight() - getArrowHeight()), radius, radius, Path.Direction.CW);
                            path.moveTo(arrowPoint.x - getArrowWidth() / 2f, arrowPoint.y - getArrowHeight() - 3);
                            path.lineTo(arrowPoint.x, arrowPoint.y);
                            path.lineTo(arrowPoint.x + getArrowWidth() / 2f, arrowPoint.y - getArrowHeight() - 3);
                            break;

                        case Gravity.LEFT:
                            defPath.addRoundRect(new RectF(getArrowHeight(), 0, view.getWidth(), view.getHeight()), radius, radius, Path.Direction.CW);
                            path.moveTo(getArrowHeight() + 3, arrowPoint.y - getArrowWidth() / 2f);
                            path.lineTo(arrowPoint.x, arrowPoint.y);
                            path.lineTo(getArrowHeight() + 3, arrowPoint.y + getArrowWidth() / 2f);
                            break;

                        case Gravity.RIGHT:
                            defPath.addRoundRect(new RectF(0, 0, view.getWidth() - getArrowHeight(), view.getHeight()), radius, radius, Path.Direction.CW);
                            path.moveTo(view.getWidth() - getArrowHeight() - 3, arrowPoint.y - getArrowWidth() / 2f);
                            path.lineTo(arrowPoint.x, arrowPoint.y);
                            path.lineTo(view.getWidth() - getArrowHeight() - 3, arrowPoint.y + getArrowWidth() / 2f);
                            break;
                    }
                    // Closing the path turns the three points into a filled triangle before the
                    // union.
                    path.close();

                    //将箭头三角形location，size添加到基本形状path中
                    defPath.op(path, Path.Op.UNION);
                    // Always true here, because the method already requires API 34;
                    // Outline.setPath needs API 30.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        outline.setPath(defPath);
                    }
                }
            });
            // Clips animatedView's drawing to the outline, so content and background follow the
            // arrow shape.
            animatedView.setClipToOutline(true);
        }
    }

    /**
     * Collects text, colors, an optional icon and up to two buttons, then build creates a
     * help-type popup from the text-and-button layout. The view fields are null until build runs.
     */
    public static class Builder {
        public TextView mainButton;
        public TextView secondaryButton;
        public TextView textView;
        public ImageView closeImage;
        public ImageView iconView;
        public int textColor;
        public int textBtnColor;
        public String mainButtonText;
        public View.OnClickListener mainButtonListener;
        public String secondaryButtonText;
        public View.OnClickListener secondaryButtonListener;
        public CharSequence text;
        public View.OnClickListener closeListener;
        public Drawable image;
        public final Context context;
        public View contentView;
        /**
         * -1 means build leaves the text view's maximum width unchanged.
         */
        public int maxTextWidth = -1;

        public Builder(Context context, int stringRes) {
            this.context = context;
            this.text = context.getString(stringRes);
        }

        public Builder(Context context, int stringRes, int maxTextWidth) {
            this.context = context;
            this.text = context.getString(stringRes);
            this.maxTextWidth = maxTextWidth;
        }

        public Builder(Context context, CharSequence text) {
            this.context = context;
            this.text = text;
        }

        public Builder(Context context, CharSequence text, int maxTextWidth) {
            this.context = context;
            this.text = text;
            this.maxTextWidth = maxTextWidth;
        }

        /**
         * Here the color argument is a resource id and is resolved through getColor.
         */
        public Builder setText(int resId, int color) {
            this.text = context.getString(resId);
            this.textColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setText(String text, int color) {
            this.text = text;
            this.textColor = color;
            return this;
        }

        /**
         * 主按钮TextView设置文字和点击事件
         */
        public Builder setMainButton(int resId, View.OnClickListener listener) {
            this.mainButtonText = context.getString(resId);
            this.mainButtonListener = listener;
            return this;
        }

        /**
         * 次级按钮TextView设置文字和点击事件
         */
        public Builder setSecondaryButton(int resId, View.OnClickListener listener) {
            this.secondaryButtonText = context.getString(resId);
            this.secondaryButtonListener = listener;
            return this;
        }

        public Builder setCloseClickListener(View.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public Builder setImageDrawable(int resId) {
            this.image = context.getDrawable(resId);
            return this;
        }

        public Builder setTextColorId(int resId) {
            this.textColor = context.getResources().getColor(resId);
            return this;
        }

        /**
         * Unlike setTextColorId, stores the argument as a color value as it is.
         */
        public Builder setTextColor(int resId) {
            this.textColor = resId;
            return this;
        }

        /**
         * Creates the popup and wires the views. It assigns the wrap before addView so the
         * container receives it and adjustButtonLayout can find the button layout when the popup
         * is shown.
         */
        public VTipsPopupWindow build() {
            VTipsPopupWindow mWindow = new VTipsPopupWindow(context);
            mWindow.tipType = 0;
            mWindow.setFocusable(false);
            contentView = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_help_text_button_rom14_0), null, false);
            textView = contentView.findViewById(R.id.tv_vtip);
            closeImage = contentView.findViewById(R.id.tips_img);

            if (closeListener != null) {
                closeImage.setOnClickListener(closeListener);
            } else {
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss starts the exit animation and sets isDismissing, and
                        // dismissImmediately then removes the window at once.
                        mWindow.dismiss();
                        mWindow.dismissImmediately();
                    }
                });
            }
            if (maxTextWidth != -1) {
                textView.setMaxWidth(maxTextWidth);
            }

            mainButton = contentView.findViewById(R.id.main_button);
            secondaryButton = contentView.findViewById(R.id.secondary_button);

            // Both buttons report a click action to accessibility services even when no listener
            // is set.
            mainButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            });
            secondaryButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            });

            iconView = contentView.findViewById(R.id.iv_vimg);

            VTextWeightUtils.setTextWeight60(textView);
            VTextWeightUtils.setTextWeight75(mainButton);
            VTextWeightUtils.setTextWeight75(secondaryButton);

            VViewUtils.setClickAnimByTouchListener(closeImage);
            textView.setText(text);

            // 0 means unset, so a color value of 0 cannot be applied through the Builder.
            if (textColor != 0) {
                textView.setTextColor(textColor);
                mWindow.setTipTextColor(textColor);
            }

            // Each button becomes visible only when its text was given; otherwise it keeps the
            // layout's own visibility.
            if (mainButtonText != null) {
                mainButton.setText(mainButtonText);
                mainButton.setOnClickListener(mainButtonListener);
                mainButton.setVisibility(View.VISIBLE);
                VViewUtils.setClickAnimByTouchListener(mainButton);
            }
            if (secondaryButtonText != null) {
                secondaryButton.setText(secondaryButtonText);
                secondaryButton.setOnClickListener(secondaryButtonListener);
                secondaryButton.setVisibility(View.VISIBLE);
                VViewUtils.setClickAnimByTouchListener(secondaryButton);
            }

            VTipsPopupWindowViewWrap viewWrap = new VTipsPopupWindowViewWrap();
            // 62dp reserves the space that is not text; an icon raises it to 118dp.
            viewWrap.setWidthUsed(dp2Px(context, 62));
            if (image != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(image);
                viewWrap.setWidthUsed(dp2Px(context, 118));
            }

            if (textBtnColor != 0) {
                // Button text color goes through the container, and 0 again means unset.
                mWindow.container.setTextBtnColor(textBtnColor);
            }

            LinearLayout buttonLayout = contentView.findViewById(R.id.button_layout);

            viewWrap.setCloseImage(closeImage);
            viewWrap.setMainButtonTv(mainButton);
            viewWrap.setSecondaryButtonTv(secondaryButton);
            viewWrap.setTextTv(textView);
            viewWrap.setButtonLayout(buttonLayout);

            // Assigned directly because the Builder does not use setHelpTips.
            mWindow.viewWrap = viewWrap;

            mWindow.addView(contentView);

            return mWindow;
        }

        /**
         * These getters return null until build has run.
         */
        public TextView getMainBtn() {
            return mainButton;
        }

        public TextView getSecondaryBtn() {
            return secondaryButton;
        }

        public TextView getTextView() {
            return textView;
        }

        public View getCloseBtn() {
            return closeImage;
        }

        public ImageView getImageView() {
            return iconView;
        }

        public View getView() {
            return contentView;
        }

        public Builder setImageDrawable(Drawable image) {
            this.image = image;
            return this;
        }

        /**
         * 主按钮TextView设置文字和点击事件
         */
        public Builder setMainButton(String mainButton, View.OnClickListener listener) {
            this.mainButtonText = mainButton;
            this.mainButtonListener = listener;
            return this;
        }

        /**
         * 次级按钮TextView设置文字和点击事件
         */
        public Builder setSecondaryButton(String secondaryButton, View.OnClickListener listener) {
            this.secondaryButtonText = secondaryButton;
            this.secondaryButtonListener = listener;
            return this;
        }

        public Builder setTextBtnColor(int color) {
            this.textBtnColor = color;
            return this;
        }
    }

    /**
     * Sets the close drawable on the wrap's button when one exists; otherwise the container
     * handles it.
     */
    public void setCloseImageDrawable(Drawable drawable) {
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap;
        if (viewWrap != null && viewWrap.getCloseImage() != null) {
            viewWrap.getCloseImage().setImageDrawable(drawable);
        } else {
            container.setCloseImageDrawable(drawable);
        }
    }

    /**
     * 设置helpTips类型时关闭按钮点击监听事件
     *
     * @param listener 事件监听
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        // Before content exists, the listener is stored in closeClickListener for the next help or
        // tool builder. Once a close button exists, it is set on that button directly.
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap;
        if (viewWrap == null || viewWrap.getCloseImage() == null) {
            this.closeClickListener = listener;
        } else {
            viewWrap.getCloseImage().setOnClickListener(listener);
        }
    }

    /**
     * Returns a new Size copied from the tips layout, or null when there is no tips layout.
     */
    public Size getContentSize() {
        if (null != tipsLayout) {
            Size size = tipsLayout.getContentSize();
            int h = size.getHeight();
            int w = size.getWidth();
            return new Size(w, h);
        }
        return null;
    }

    /**
     * 设置提示文字颜色
     *
     * @param color 字体颜色
     */
    public void setTipTextColor(int color) {
        // Colors the wrap's text view only when the wrap also has a close button; otherwise the
        // container handles it.
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap;
        if (viewWrap != null && viewWrap.getCloseImage() != null) {
            viewWrap.getTextTv().setTextColor(color);
        } else {
            container.setTipTextColor(color);
        }
    }

    /**
     * Tool tip: the type is 1, so addView gives the window a colored background and elevation. The
     * default tool text color is then replaced by the given color, and the close icon is swapped
     * for the tool exit drawable.
     */
    public VTipsPopupWindowViewWrap setToolTips(CharSequence text, int color) {
        tipType = 1;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView mTextView = view.findViewById(R.id.tips_text);
        if (maxTextWidth != -1) {
            mTextView.setMaxWidth(maxTextWidth);
        }
        VTextWeightUtils.setTextWeight60(mTextView);
        mTextView.setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
        ImageButton close = view.findViewById(R.id.tips_img);
        if (closeClickListener != null) {
            close.setOnClickListener(closeClickListener);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        close.setImageDrawable(context.getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(close);
        viewWrap.setTextTv(mTextView);
        viewWrap.setWidthUsed(dp2Px(context, 62));
        mTextView.setText(text);
        mTextView.setTextColor(color);
        VViewUtils.setClickAnimByTouchListener(close);
        addTextLayoutListener();
        // Unlike help tips, tool tips stay focusable.
        setFocusable(true);
        this.addView(view);
        return viewWrap;
    }

    /**
     * The one-argument tool tip keeps the resource text color.
     */
    public VTipsPopupWindowViewWrap setToolTips(CharSequence text) {
        this.tipType = 1;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView mTextView = view.findViewById(R.id.tips_text);
        if (maxTextWidth != -1) {
            mTextView.setMaxWidth(maxTextWidth);
        }
        VTextWeightUtils.setTextWeight60(mTextView);
        mTextView.setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
        ImageButton close = view.findViewById(R.id.tips_img);
        if (closeClickListener != null) {
            close.setOnClickListener(closeClickListener);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        close.setImageDrawable(context.getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
        VTipsPopupWindowViewWrap viewWrap = this.viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(close);
        viewWrap.setTextTv(mTextView);
        viewWrap.setWidthUsed(dp2Px(context, 62));
        mTextView.setText(text);
        VViewUtils.setClickAnimByTouchListener(close);
        addTextLayoutListener();
        setFocusable(true);
        this.addView(view);
        return viewWrap;
    }

    /**
     * Gravity.START and END carry the relative-direction bit, so they differ from LEFT and RIGHT
     * and are resolved here. For example, TOP | START becomes TOP | RIGHT in a right-to-left
     * layout and TOP | LEFT otherwise.
     */
    public void setArrowGravity(int arrowGravity) {
        final Context context = this.context;
        VTipsLayout vTipsLayout = this.tipsLayout;
        switch (arrowGravity) {
            case Gravity.START:
                boolean offsetIsRight = isLayoutRtl(context);
                if (offsetIsRight) {
                    this.arrowGravity = Gravity.RIGHT;
                    vTipsLayout.setArrowGravity(Gravity.RIGHT);
                } else {
                    this.arrowGravity = Gravity.LEFT;
                    vTipsLayout.setArrowGravity(Gravity.LEFT);
                }
                break;

            case Gravity.TOP | Gravity.START:
                boolean offsetIsRight1 = isLayoutRtl(context);
                if (offsetIsRight1) {
                    this.arrowGravity = Gravity.TOP | Gravity.RIGHT;
                    vTipsLayout.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                } else {
                    this.arrowGravity = Gravity.TOP | Gravity.LEFT;
                    vTipsLayout.setArrowGravity(Gravity.TOP | Gravity.LEFT);
                }
                break;

            case Gravity.TOP | Gravity.END:
                boolean offsetIsRight2 = isLayoutRtl(context);
                if (offsetIsRight2) {
                    this.arrowGravity = Gravity.TOP | Gravity.LEFT;
                    vTipsLayout.setArrowGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    this.arrowGravity = Gravity.TOP | Gravity.RIGHT;
                    vTipsLayout.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                }
                break;

            case Gravity.BOTTOM | Gravity.START:
                boolean offsetIsRight3 = isLayoutRtl(context);
                if (offsetIsRight3) {
                    this.arrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
                    vTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.RIGHT);
                } else {
                    this.arrowGravity = Gravity.BOTTOM | Gravity.LEFT;
                    vTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.LEFT);
                }
                break;

            case Gravity.BOTTOM | Gravity.END:
                boolean offsetIsRight4 = isLayoutRtl(context);
                if (offsetIsRight4) {
                    this.arrowGravity = Gravity.BOTTOM | Gravity.LEFT;
                    vTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.LEFT);
                } else {
                    this.arrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
                    vTipsLayout.setArrowGravity(Gravity.BOTTOM | Gravity.RIGHT);
                }
                break;

            case Gravity.END:
                boolean offsetIsRight5 = isLayoutRtl(context);
                if (offsetIsRight5) {
                    this.arrowGravity = Gravity.LEFT;
                    vTipsLayout.setArrowGravity(Gravity.LEFT);
                } else {
                    this.arrowGravity = Gravity.RIGHT;
                    vTipsLayout.setArrowGravity(Gravity.RIGHT);
                }
                break;

            // Physical gravities are stored as given; only this branch checks tipsLayout for null.
            default:
                this.arrowGravity = arrowGravity;
                if (vTipsLayout != null) {
                    vTipsLayout.setArrowGravity(arrowGravity);
                }
                break;
        }
    }

    /**
     * 设置箭头偏移量
     *
     * @param arrowOffset 箭头偏移值
     */
    public void setArrowOffset(int arrowOffset) {
        // The popup keeps its own copy for the outline provider and also passes it to the layout,
        // which draws the arrow.
        this.arrowOffset = arrowOffset;
        if (tipsLayout != null) {
            tipsLayout.setArrowOffset(arrowOffset);
        }
    }

    /**
     * 禁用内置动画效果
     *
     * @param showAnimDisabled true为显示无动画，false为有动画
     */
    public boolean showAnimDisabled = false;
    /**
     * Only the entry animation checks this; the exit animation depends on the global animator
     * setting alone.
     */
    public void setShowAnimDisable(boolean showAnimDisabled) {
        this.showAnimDisabled = showAnimDisabled;
    }

    /**
     * 是否跟随系统背景颜色
     */
    public void setFollowSystemColor(boolean open) {
        // Stored so that addView passes it to the container again for later content.
        followSystemColor = open;
        container.setFollowSystemColor(open);
    }

    /**
     * 是否跟随系统背景圆角，默认跟随
     *
     * @param open true为跟随系统，false反之
     */
    @Deprecated
    public void setFollowSystemRadius(boolean open) {
        // Sets the same field as setFollowSystemFillet. It controls both the container's radius
        // and the outline radius used by applyArrowOutline.
        this.followSystemRadius = open;
        container.setFollowSystemRadius(open);
    }

    /**
     * 是否跟随系统背景圆角，默认跟随
     *
     * @param open true为跟随系统，false反之
     */
    public void setFollowSystemFillet(boolean open) {
        this.followSystemRadius = open;
        container.setFollowSystemRadius(open);
    }

    /**
     * The constructor sets it to tipsLayout. The show and dismiss animations, the pivot and the
     * outline clip all act on it.
     */
    public View animatedView;

    /**
     * Only Builder content has a button layout; for any other content this returns at once.
     */
    public final void adjustButtonLayout() {
        if (viewWrap == null) {
            return;
        }
        LinearLayout buttonLayout = viewWrap.getButtonLayout();

        if (buttonLayout == null) {
            return;
        }

        // Measures with no limit to get each view's natural single-line width.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewWrap.getTextTv().measure(spec, spec);
        viewWrap.getMainButtonTv().measure(spec, spec);
        viewWrap.getSecondaryButtonTv().measure(spec, spec);
        int lineOne;
        lineOne = viewWrap.getMainButtonTv().getMeasuredWidth() + viewWrap.getSecondaryButtonTv().getMeasuredWidth();
        // Buttons are stacked when they plus a 10dp gap are wider than the text. At density 3,
        // buttons of 200 and 180 give 200 + 180 + 30 = 410, which is over a 380px text width, so
        // the layout goes vertical.
        if (lineOne + dp2Px(context, 10) > viewWrap.getTextTv().getMeasuredWidth()) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewWrap.getSecondaryButtonTv().getLayoutParams();
            params.setMarginStart(0);
            // The 12dp gap below the main button is added only when a visible secondary button
            // follows it.
            if (viewWrap.getSecondaryButtonTv().getVisibility() == View.VISIBLE) {
                viewWrap.getMainButtonTv().setPadding(0, 0, 0, dp2Px(context, 12));
            }
            viewWrap.getSecondaryButtonTv().setLayoutParams(params);
        } else {
            // Side by side, the secondary button gets a 10dp start margin and the main button 16dp
            // of bottom padding, replacing any values from an earlier vertical layout.
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewWrap.getSecondaryButtonTv().getLayoutParams();
            params.setMarginStart(dp2Px(context, 10));
            viewWrap.getMainButtonTv().setPadding(0, 0, 0, dp2Px(context, 16));
            viewWrap.getSecondaryButtonTv().setLayoutParams(params);
        }
    }

}
