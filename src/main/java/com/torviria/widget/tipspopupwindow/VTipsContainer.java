/*
 * Inflates the tips layout into this RelativeLayout and keeps its arrowed tip view (vTips) and
 * content area, then colors and rounds them according to tipType, the custom color fields and the
 * system theme. Callers set tipType, the custom colors, the close drawable and viewWrap, then call
 * setFollowSystemColor and setFollowSystemRadius, both of which read those fields.
 * onConfigurationChanged reruns both with the last flags. Coloring goes through a callback passed
 * to VThemeIconUtils.setSystemColorOS4; its methods are named for day mode, night mode, older ROMs
 * and default colors. On SDK 34 and later, the parent view also gets the tool background color and
 * is clipped to an outline made of the rounded body plus the arrow.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

public class VTipsContainer extends RelativeLayout {
    public final Context context;
    public VTipsLayout vTips = null;
    public RelativeLayout vTipsContent = null;
    public boolean followSystemColor = true;
    public boolean followSystemRadius = true;
    /**
     * Stays -1 until setTipType is called. The color callbacks act only on 0 and 1, and
     * setFollowSystemRadius uses the fixed 12dp radius while the value is -1.
     */
    public int tipType = -1;
    /**
     * For this field and the next two, 0 means unset: the older-ROM and default paths fall back to
     * resource colors or leave the view alone, so a color value of exactly 0 cannot be chosen.
     */
    public int textBtnColor = 0;
    public int backgroundColor = 0;
    public int tipTextColor = 0;
    /**
     * When null, type 1 on the default path gets the resource close drawable, and type 0 leaves
     * the close image as it was.
     */
    public Drawable closeImageDrawable = null;

    /**
     * Supplies the button, text and close views that the color callbacks recolor. Each access
     * checks it for null first.
     */
    public VTipsPopupWindowViewWrap viewWrap;

    public VTipsLayout getVTips() {
        return vTips;
    }

    public RelativeLayout getVTipsContent() {
        return vTipsContent;
    }

    public VTipsContainer(Context context) {
        this(context, null);
    }

    public VTipsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTipsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as root attaches the layout as children, so the findViewById lookups
        // that follow search the inflated views.
        LayoutInflater.from(context).inflate(R.layout.torviria_tipspopupwindow_layout_rom13_5, this);
        vTips = findViewById(R.id.tips_root);
        vTipsContent = findViewById(R.id.tips_content);
    }
    /**
     * Reapplies radius and colors with the flags from the last calls, so a theme, night-mode or
     * corner-level change is picked up without the caller repeating them.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFollowSystemRadius(followSystemRadius);
        setFollowSystemColor(followSystemColor);
    }

    /**
     * Overrides the View method but only stores the value. It does not change this container's own
     * background. The type 0 older-ROM and default paths later apply it to both the fill and the
     * stroke of vTips, so it takes effect only on the next setFollowSystemColor.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCloseImageDrawable(Drawable closeImageDrawable) {
        this.closeImageDrawable = closeImageDrawable;
    }

    /**
     * Builds a callback that captures the current fields and hands it, with the follow flag, to
     * setSystemColorOS4. Which callback method runs is decided there.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
        VThemeIconUtils.ISystemColorRom14 iSystemColor = new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                // Reads entries 1 and 6, so systemColor must hold at least 7 entries.
                int color = systemColor[1];
                int color2 = systemColor[6];
                // Type 0 takes its fill from the system color array and its stroke from the help
                // resource, and gives both buttons the other array entry.
                if (tipType == 0) {
                    if (vTips != null) {
                        vTips.setBackgroundColor(color2);
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                        viewWrap.getMainButtonTv().setTextColor(color);
                    }
                    if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                        viewWrap.getSecondaryButtonTv().setTextColor(color);
                    }
                } else if (tipType == 1) {
                    // Type 1 ignores systemColor and every custom field here, using only the fixed
                    // tool resources.
                    vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    // On SDK 34 and later the stroke and the parent's background get the same tool
                    // color. The parent is the view that setFollowSystemRadius clips to the tip
                    // outline on those versions.
                    if (isAndroid14OrLater()) {
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View view = (View) VTipsContainer.this.getParent();
                        if (view != null) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTextTv() != null) {
                        viewWrap.getTextTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (viewWrap != null && viewWrap.getCloseImage() != null) {
                        viewWrap.getCloseImage().setImageDrawable(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                // Night mode reads entries 1, 2 and 6 of the array.
                int color = systemColor[2];
                int color2 = systemColor[1];
                int color3 = systemColor[6];
                if (tipType == 0) {
                    if (vTips != null) {
                        vTips.setBackgroundColor(color3);
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                        // When isBlackSystemColor reports true for the array, button text uses
                        // entry 1 instead of entry 2.
                        if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                            viewWrap.getMainButtonTv().setTextColor(color2);
                        } else {
                            viewWrap.getMainButtonTv().setTextColor(color);
                        }
                    }
                    if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                        if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                            viewWrap.getSecondaryButtonTv().setTextColor(color2);
                        } else {
                            viewWrap.getSecondaryButtonTv().setTextColor(color);
                        }
                    }
                } else if (tipType == 1) {
                    vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (isAndroid14OrLater()) {
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View view = (View) VTipsContainer.this.getParent();
                        if (view != null) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTextTv() != null) {
                        viewWrap.getTextTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (viewWrap != null && viewWrap.getCloseImage() != null) {
                        viewWrap.getCloseImage().setImageDrawable(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float version) {
                if (tipType == 0) {
                    // A custom background is used for both fill and stroke, so no border of a
                    // second color shows.
                    if (backgroundColor != 0) {
                        vTips.setBackgroundColor(backgroundColor);
                        vTips.setStrokeColor(backgroundColor);
                    } else {
                        vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    // A custom button color wins over both the resource color and the system
                    // primary color.
                    if (textBtnColor != 0) {
                        if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                            viewWrap.getMainButtonTv().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                            viewWrap.getSecondaryButtonTv().setTextColor(textBtnColor);
                        }
                    } else {
                        if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                            viewWrap.getMainButtonTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                            viewWrap.getSecondaryButtonTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        // ROM 13 及以上,自适应系统色
                        if(version >= 13){
                            boolean systemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
                            int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
                            if (systemColorModeEnable && systemPrimaryColor != -1){
                                if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                                    viewWrap.getMainButtonTv().setTextColor(systemPrimaryColor);
                                }
                                if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                                    viewWrap.getSecondaryButtonTv().setTextColor(systemPrimaryColor);
                                }
                            }
                        }
                    }
                } else if (tipType == 1) {
                    vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (isAndroid14OrLater()) {
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View view = (View) VTipsContainer.this.getParent();
                        if (view != null) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTextTv() != null) {
                        viewWrap.getTextTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (viewWrap != null && viewWrap.getCloseImage() != null) {
                        viewWrap.getCloseImage().setImageDrawable(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                if (tipType == 0){
                    if (backgroundColor != 0) {
                        vTips.setBackgroundColor(backgroundColor);
                        vTips.setStrokeColor(backgroundColor);
                    } else {
                        vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (textBtnColor != 0) {
                        if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                            viewWrap.getMainButtonTv().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                            viewWrap.getSecondaryButtonTv().setTextColor(textBtnColor);
                        }
                    } else {
                        if (viewWrap != null && viewWrap.getMainButtonTv() != null) {
                            viewWrap.getMainButtonTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        if (viewWrap != null && viewWrap.getSecondaryButtonTv() != null) {
                            viewWrap.getSecondaryButtonTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                    }
                    if (tipTextColor != 0) {
                        if (viewWrap != null && viewWrap.getTextTv() != null) {
                            viewWrap.getTextTv().setTextColor(tipTextColor);
                        }
                    }
                    if (closeImageDrawable != null) {
                        if (viewWrap != null && viewWrap.getCloseImage() != null) {
                            viewWrap.getCloseImage().setImageDrawable(closeImageDrawable);
                        }
                    }
                }else if (tipType == 1){
                    vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (isAndroid14OrLater()) {
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View view = (View) VTipsContainer.this.getParent();
                        if (view != null) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }

                    // Type 1 picks the custom close drawable when set, else the tool exit
                    // resource. The text below likewise picks tipTextColor when nonzero, else the
                    // tool text resource.
                    if (viewWrap != null && viewWrap.getCloseImage() != null) {
                        if (closeImageDrawable != null) {
                            if (viewWrap != null && viewWrap.getCloseImage() != null) {
                                viewWrap.getCloseImage().setImageDrawable(closeImageDrawable);
                            }
                        } else {
                            viewWrap.getCloseImage().setImageDrawable(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getTextTv() != null) {
                        if (tipTextColor != 0) {
                            viewWrap.getTextTv().setTextColor(tipTextColor);
                        }else {
                            viewWrap.getTextTv().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                        }
                    }
                }
            }
        };

        // The callback reads tipType and viewWrap when it runs, so both should be set before this
        // call.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, iSystemColor);
    }

    /**
     * SDK 34 corresponds to Android 14.
     */
    public static boolean isAndroid14OrLater(){
        return android.os.Build.VERSION.SDK_INT >= 34;
    }

    /**
     * Chooses a corner radius and applies it to vTips. On SDK 34 and later it also installs an
     * outline on the parent that follows the body and arrow.
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
        int defRadio;
        // The fixed 12dp radius is used when the tip type is unset, when following is off, or when
        // the merged ROM version is below 14.
        if(tipType == -1 || !followSystemRadius || VRomVersionUtils.getMergedRomVersion(context) < 14){
            defRadio = VTipsPopupWindow.dp2Px(getContext(), 12);
        }else{
            // The system fillet level maps to a radius: 0 gives 4dp, 1 gives 12dp, 2 gives 17dp, 3
            // gives 24dp, and any other value gives 12dp.
            int corner = VThemeIconUtils.getSystemFilletLevel();
            switch (corner) {
                case 0:
                    defRadio = VTipsPopupWindow.dp2Px(getContext(), 4);
                    break;
                case 1:
                default:
                    defRadio = VTipsPopupWindow.dp2Px(getContext(), 12);
                    break;
                case 2:
                    defRadio = VTipsPopupWindow.dp2Px(getContext(), 17);
                    break;
                case 3:
                    defRadio = VTipsPopupWindow.dp2Px(getContext(), 24);
                    break;
            }
        }

        vTips.setRadius(defRadio);

        if (isAndroid14OrLater()) {
            // No outline is installed if the container has no parent yet, so this method has to
            // run after the container is attached for the clipping to appear.
            View view = (View) getParent();
            if (view != null) {
                // Only the radius is fixed here. The view size and the arrow point, width, height
                // and gravity are read from vTips each time the framework asks for the outline.
                int radiusPx = defRadio;
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        PointF arrowPoint = vTips.getArrowTopPoint(); // 箭头顶点坐标
                        Path roundRectPath = new Path(); // 圆角矩形路径
                        Path trianglePath = new Path(); // 三角形路径

                        // For each arrow gravity, the body rect is shrunk by arrowHeight on the
                        // arrow's side, and the triangle's base lies on that edge. For any other
                        // gravity both paths stay empty.
                        switch (vTips.getArrowGravity()) {
                            case Gravity.TOP:
                            case Gravity.TOP | Gravity.LEFT:
                            case Gravity.TOP | Gravity.RIGHT:
                                // For example, a 200x100 view with arrowHeight 10, arrowWidth 20
                                // and an arrow point of (50,0) gives a body of 0,10,200,100 and a
                                // base running from x 40 to 60 at y 10.
                                roundRectPath.addRoundRect(new RectF(0, vTips.getArrowHeight(),
                                                view.getWidth(), view.getHeight()), radiusPx, radiusPx,
                                        Path.Direction.CW);

                                trianglePath.moveTo(arrowPoint.x - vTips.getArrowWidth()/ 2f, vTips.getArrowHeight()); // 底部左边
                                trianglePath.lineTo(arrowPoint.x, arrowPoint.y); // 顶部
                                trianglePath.lineTo(arrowPoint.x + vTips.getArrowWidth() / 2f, vTips.getArrowHeight()); // 底部右边
                                break;
                            case Gravity.BOTTOM:
                            case Gravity.BOTTOM | Gravity.LEFT:
                            case Gravity.BOTTOM | Gravity.RIGHT:
                                roundRectPath.addRoundRect(new RectF(0, 0, view.getWidth(),
                                                view.getHeight() - vTips.getArrowHeight()), radiusPx, radiusPx,
                                        Path.Direction.CW);

                                // The base sits arrowHeight above the arrow point. It meets the
                                // body's bottom edge when arrowPoint.y equals the view height.
                                trianglePath.moveTo(arrowPoint.x - vTips.getArrowWidth() / 2f,
                                        arrowPoint.y - vTips.getArrowHeight()); // 上边左
                                trianglePath.lineTo(arrowPoint.x, arrowPoint.y); // 底部
                                trianglePath.lineTo(arrowPoint.x + vTips.getArrowWidth() / 2f,
                                        arrowPoint.y - vTips.getArrowHeight()); // 上边右
                                break;
                            // The body starts at x = arrowHeight, and the base is a vertical
                            // segment at that x, spanning arrowPoint.y ± arrowWidth/2.
                            case Gravity.LEFT:
                                roundRectPath.addRoundRect(new RectF(vTips.getArrowHeight(), 0,
                                                view.getWidth(), view.getHeight()), radiusPx, radiusPx,
                                        Path.Direction.CW);

                                trianglePath.moveTo(vTips.getArrowHeight(),
                                        (arrowPoint.y - vTips.getArrowWidth() / 2f)); // 矩形左边上方
                                trianglePath.lineTo(arrowPoint.x, arrowPoint.y); // 箭头顶点
                                trianglePath.lineTo(vTips.getArrowHeight(),
                                        (arrowPoint.y + vTips.getArrowWidth() / 2f)); // 矩形左边下方
                                break;
                            case Gravity.RIGHT:
                                roundRectPath.addRoundRect(new RectF(0, 0,
                                                view.getWidth() - vTips.getArrowHeight(), view.getHeight()), radiusPx, radiusPx,
                                        Path.Direction.CW);

                                // For a right arrow, the base points are placed at
                                // width - arrowHeight, where the body ends.
                                trianglePath.moveTo(view.getWidth() - vTips.getArrowHeight(),
                                        (arrowPoint.y - vTips.getArrowWidth() / 2f)); // 靠近右边边上面
                                trianglePath.lineTo(arrowPoint.x, arrowPoint.y); // 箭头顶点
                                trianglePath.lineTo(view.getWidth() - vTips.getArrowHeight(),
                                        (arrowPoint.y + vTips.getArrowWidth() / 2f)); // 靠近右边边下面
                                break;
                        }

                        trianglePath.close(); // 封闭三角形路径

                        // 合并圆角矩形路径与三角形路径
                        roundRectPath.op(trianglePath, Path.Op.UNION);

                        // Outline.setPath exists only from API 30, where it also accepts
                        // non-convex paths such as this body-plus-arrow shape.
                        if (Build.VERSION.SDK_INT >= 30) {
                            outline.setPath(roundRectPath); // 设置合并后的路径为轮廓
                        }
                    }
                });
                // Without clipping, the outline would affect only shadows. With it, the parent's
                // background and children are cut to the body-plus-arrow shape.
                view.setClipToOutline(true);
            }
        }
    }

    /**
     * Stored only; it reaches the buttons on the next setFollowSystemColor, and only through the
     * older-ROM and default paths.
     */
    public void setTextBtnColor(int textBtnColor) {
        this.textBtnColor = textBtnColor;
    }

    /**
     * Stored only; it is read by the default-color path alone, so it has no effect in the day,
     * night or older-ROM paths.
     */
    public void setTipTextColor(int tipTextColor) {
        this.tipTextColor = tipTextColor;
    }

    /**
     * Set this before setFollowSystemColor and setFollowSystemRadius, since both branch on it.
     */
    public void setTipType(int tipType) {
        this.tipType = tipType;
    }
    /**
     * Set this before setFollowSystemColor so the callbacks can reach the buttons, text and close
     * image.
     */
    public void setViewWrap(VTipsPopupWindowViewWrap viewWrap){
        this.viewWrap = viewWrap;
    }
}
