/*
 * Draws a tips bubble around one child view: the child is the bubble body and this group adds a
 * triangular arrow on one side. onMeasure grows the size by arrowHeight on the axis the arrow
 * points along, onLayout shifts the child away from a left or top arrow, and dispatchDraw paints
 * the arrow over the drawn child at the tip from getArrowTopPoint. Gravity, arrow size, offset,
 * radius and colors live in shared public fields read on each pass. The body's rounded background
 * comes from TipsLayoutDrawable, which setContentBackground pushes onto the child, so it must run
 * after the child is added.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;

public class VTipsLayout extends ViewGroup {

    /**
     * Shifts the tip along its edge: added to y for LEFT or RIGHT, and to x for every top or
     * bottom gravity.
     */
    public float arrowOffset = 0;
    public int strokeWidth;
    public int strokeColor;//描边颜色
    public int backgroundColor;//背景颜色
    /**
     * Depth of the arrow perpendicular to its edge, in pixels; onMeasure adds it to the width or
     * height.
     */
    public int arrowHeight;
    /**
     * Length of the arrow's base along the edge; each path point sits half of it on either side of
     * the tip.
     */
    public int arrowWidth;
    public int arrowGravity;

    /**
     * Distance in pixels (28dp) from the body's left or right edge to the tip when the gravity
     * combines TOP or BOTTOM with LEFT or RIGHT.
     */
    public int edgeOffset;
    public TipsLayoutDrawable backgroundDrawable = null;

    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    /**
     * Used both as the drawable's corner radius and in dispatchDraw's height check that sets
     * extraOffset.
     */
    public float radius;
    public final Path arrowPath = new Path();
    public final Path innerArrowPath = new Path();

    public View contentView = null;

    // 画布高度不足以容纳圆角和箭头时使用的额外偏移
    public int extraOffset = 0;

    public VTipsLayout(Context context) {
        super(context);
        initialize();
    }

    public VTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * strokeColor has not been set yet at this point, so the drawable starts with the field's
     * default until setStrokeColor or setContentBackground passes a new color pair.
     */
    public final void initialize() {
        edgeOffset = VTipsPopupWindow.dp2Px(getContext(), 28.0F);
        strokeWidth = VTipsPopupWindow.dp2Px(getContext(), 1.0F);
        backgroundColor = getContext().getResources().getColor(R.color.torviria_vtipspopupwindow_background_color_rom13_5);
        backgroundDrawable = new TipsLayoutDrawable(backgroundColor, strokeColor);
        backgroundDrawable.setDefStrokeWidth(strokeWidth);

        arrowGravity = Gravity.TOP;
        arrowWidth = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_width_rom13_5);
        arrowHeight = (int) getContext().getResources().getDimension(R.dimen.torviria_vtipspopupwindow_arrow_height_rom13_5);
    }

    @Override
    public final void dispatchDraw(final Canvas canvas) {
        // The child is drawn first, so the arrow is painted on top of the body's background.
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        VLogUtils.d("VTipsLayout", "drawArrow mGravity:" + arrowGravity + " mArrowWidth: " + arrowWidth + " mArrowHeight:" + arrowHeight + " mArrowTopOffset:" + arrowOffset);
        final int backColor = backgroundColor;
        final int strokeColor1 = strokeColor;
        fillPaint.setColor(backColor);
        fillPaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor1);
        strokePaint.setAntiAlias(true);
        arrowPath.reset();
        innerArrowPath.reset();
        final View content = getChildAt(0);
        if (content == null) {
            return;
        }

        int contentWidth = content.getMeasuredWidth(); //气泡内容宽
        int contentHeight = content.getMeasuredHeight(); //气泡内容高
        // Example: radius 12 and arrowHeight 10 give a threshold of 34, so a 30 px canvas sets
        // extraOffset to 2, which moves the base of a LEFT or RIGHT arrow 2 px further toward the
        // body.
        if (canvas.getHeight() < radius * 2 + arrowHeight) {
            extraOffset = 2;
        } else {
            extraOffset = 0;
        }
        PointF arrowTop = getArrowTopPoint();

        switch (arrowGravity) {
            // An unlisted gravity leaves both paths empty, so the drawPath calls below paint
            // nothing.
            default:
                break;
            case Gravity.LEFT:
                // The base lies at x = arrowHeight + extraOffset + strokeWidth, past the child's
                // left edge at arrowHeight when padding is zero, so the triangle overlaps the
                // body's border.
                arrowPath.moveTo(arrowHeight + extraOffset + strokeWidth, arrowTop.y - arrowWidth / 2f);//第一个点，画箭头
                arrowPath.lineTo(arrowTop.x, arrowTop.y);//第二个点
                arrowPath.lineTo(arrowHeight + extraOffset + strokeWidth, arrowTop.y + arrowWidth / 2f);//第三个点
                //画内箭头的路径
                innerArrowPath.moveTo(arrowHeight + extraOffset + strokeWidth, arrowTop.y - arrowWidth / 2f + strokeWidth);
                innerArrowPath.lineTo(arrowTop.x + strokeWidth, arrowTop.y);
                innerArrowPath.lineTo(arrowHeight + extraOffset + strokeWidth, arrowTop.y + arrowWidth / 2f - strokeWidth);
                break;
            case Gravity.RIGHT:
                arrowPath.moveTo(contentWidth - extraOffset - strokeWidth, arrowTop.y - arrowWidth / 2f);//第一个点
                arrowPath.lineTo(arrowTop.x, arrowTop.y);//第二个点
                arrowPath.lineTo(contentWidth - extraOffset - strokeWidth, arrowTop.y + arrowWidth / 2f);//第三个点
                //画内箭头的路径
                innerArrowPath.moveTo(contentWidth - extraOffset - strokeWidth, arrowTop.y - arrowWidth / 2f + strokeWidth);
                innerArrowPath.lineTo(arrowTop.x - strokeWidth, arrowTop.y);
                innerArrowPath.lineTo(contentWidth - extraOffset - strokeWidth, arrowTop.y + arrowWidth / 2f - strokeWidth);
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                // The base is at y = arrowHeight + strokeWidth, just inside the child that
                // onLayout placed at top = arrowHeight, and the tip is at y = 0.
                arrowPath.moveTo(arrowTop.x - arrowWidth / 2f, arrowHeight + strokeWidth); // 第一个点
                arrowPath.lineTo(arrowTop.x, arrowTop.y);//第二个点
                arrowPath.lineTo(arrowTop.x + arrowWidth / 2f, arrowHeight + strokeWidth);//第三个点
                //画内箭头的路径
                innerArrowPath.moveTo(arrowTop.x - arrowWidth / 2f + strokeWidth, arrowHeight + strokeWidth);
                innerArrowPath.lineTo(arrowTop.x, arrowTop.y + strokeWidth);
                innerArrowPath.lineTo(arrowTop.x + arrowWidth / 2f - strokeWidth, arrowHeight + strokeWidth);
                break;
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                // The base sits strokeWidth above the child's bottom, and the tip is pulled 3 px
                // up from the measured bottom edge.
                arrowPath.moveTo(arrowTop.x - arrowWidth / 2f, contentHeight - strokeWidth);//从左下角开始第一个点，画箭头
                arrowPath.lineTo(arrowTop.x, arrowTop.y - 3f);//第二个点
                arrowPath.lineTo(arrowTop.x + arrowWidth / 2f, contentHeight - strokeWidth);//第三个点
                //画内箭头的路径
                innerArrowPath.moveTo(arrowTop.x - arrowWidth / 2f + strokeWidth, contentHeight - strokeWidth);
                innerArrowPath.lineTo(arrowTop.x, arrowTop.y - 3 - strokeWidth);
                innerArrowPath.lineTo(arrowTop.x + arrowWidth / 2f - strokeWidth, contentHeight - strokeWidth);
                break;
        }

        // Both paints keep the default fill style, so the outer triangle is filled in the stroke
        // color and the inset inner triangle is filled over it in the background color, leaving an
        // outline about strokeWidth thick.
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawPath(arrowPath, strokePaint);
        canvas.drawPath(innerArrowPath, fillPaint);
        VLogUtils.i("myDraw", "drawArrow is run! ");
    }

    public int getArrowGravity() {
        return arrowGravity;
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    /**
     * Returns the tip in this view's coordinates from the child's measured size, so it is only
     * meaningful after measurement, and (0, 0) before any offset when there is no child or the
     * gravity is unlisted.
     */
    public PointF getArrowTopPoint() {
        PointF arrowTop = new PointF();
        arrowTop.x = 0;
        arrowTop.y = 0;
        View content = getChildAt(0);
        if (content != null) {
            int contentWidth = content.getMeasuredWidth();
            int contentHeight = content.getMeasuredHeight();
            switch (arrowGravity) {
                default:
                    break;
                case Gravity.LEFT:
                    arrowTop.x = 0;
                    arrowTop.y = contentHeight / 2f;
                    break;
                case Gravity.RIGHT:
                    // Left and right tips sit on this view's outer edge, which includes the added
                    // arrowHeight, while their y comes from the child's height.
                    arrowTop.x = getMeasuredWidth();
                    arrowTop.y = contentHeight / 2f;
                    break;
                case Gravity.TOP:
                    arrowTop.y = 0;
                    arrowTop.x = contentWidth / 2f;
                    break;
                case Gravity.BOTTOM:
                    arrowTop.x = contentWidth / 2f;
                    arrowTop.y = getMeasuredHeight();
                    break;
                case Gravity.TOP | Gravity.LEFT:
                    arrowTop.y = 0;
                    arrowTop.x = edgeOffset;
                    break;
                case Gravity.TOP | Gravity.RIGHT:
                    arrowTop.y = 0;
                    // Example: contentWidth 200, edgeOffset 28 px and arrowOffset 5 give x = 200 -
                    // 28 + 5 = 177.
                    arrowTop.x = contentWidth - edgeOffset;
                    break;
                case Gravity.BOTTOM | Gravity.LEFT:
                    arrowTop.x = edgeOffset;
                    arrowTop.y = getMeasuredHeight();
                    break;
                case Gravity.BOTTOM | Gravity.RIGHT:
                    arrowTop.x = contentWidth - edgeOffset;
                    arrowTop.y = getMeasuredHeight();
                    break;
            }
        }
        // The offset is applied after the position switch, so it also moves a tip that was left at
        // the origin.
        switch (arrowGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
                arrowTop.y = arrowTop.y + arrowOffset;
                break;
            case Gravity.TOP:
            case Gravity.BOTTOM:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                arrowTop.x = arrowTop.x + arrowOffset;
                break;
            default:
                break;
        }
        return arrowTop;
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    /**
     * Re-measures the child using its current measured sizes as the specs and returns the result;
     * returns null when there is no child.
     */
    public Size getContentSize() {
        contentView = getChildAt(0);
        if (contentView != null) {
            contentView.measure(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            return new Size(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
        return null;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        final View content = getChildAt(0);
        if (content == null) {
            return;
        }
        VLogUtils.d("VTipsLayout", "onLayout mGravity:" + arrowGravity);
        int left = getPaddingLeft();
        int top = getPaddingTop();

        // RIGHT and BOTTOM arrows fall through to default, so the child stays at the padding
        // origin and the arrow uses the extra space onMeasure adds after it.
        int right = left + content.getMeasuredWidth();
        int bottom = top + content.getMeasuredHeight();
        switch (arrowGravity) {
            case Gravity.LEFT:
                left += arrowHeight;
                right = left + content.getMeasuredWidth();
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
                top += arrowHeight;
                bottom = top + content.getMeasuredHeight();
                break;
            default:
                break;
        }
        content.layout(left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first child is measured and laid out; without a child the view takes zero size.
        final View content = getChildAt(0);
        if (content == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();
        int childState = 0;
        childState = combineMeasuredStates(childState, content.getMeasuredState());

        // Example: a 200 x 80 child with no padding and arrowHeight 10 measures 200 x 90 for any
        // top or bottom gravity and 210 x 80 for LEFT or RIGHT.
        int width = getPaddingLeft() + contentWidth + getPaddingRight();
        int height = getPaddingTop() + contentHeight + getPaddingBottom();

        switch (arrowGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
                width += arrowHeight;
                break;
            case Gravity.TOP:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                height += arrowHeight;
                break;
            default:
                break;
        }
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
                resolveSizeAndState(height, heightMeasureSpec, childState));
    }

    public void setArrowGravity(int gravity) {
        arrowGravity = gravity;
        requestLayout();
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        requestLayout();
    }

    public void setArrowOffset(float offset) {
        this.arrowOffset = offset;
        requestLayout();
    }

    public void setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        requestLayout();
    }


    /**
     * The view's own background is not set; the color goes to the arrow's fill paint and to the
     * child's drawable.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        setContentBackground();
        requestLayout();
    }

    /**
     * Does nothing until a child is attached, so colors set earlier reach the body only when this
     * runs again after the child is added.
     */
    public void setContentBackground() {
        contentView = getChildAt(0);
        VLogUtils.d("VTipsLayout", "VTipsLayout mTipsContent: " + contentView);
        if (contentView != null) {
            if (backgroundDrawable != null) {
                backgroundDrawable.setBackgroundColor(backgroundColor, strokeColor);
                VReflectionUtils.setNightMode(contentView, 0);
                contentView.setBackground(backgroundDrawable);
            }
        }
    }

    /**
     * The new radius reaches the drawable at once, but this does not request layout or redraw; the
     * arrow's extraOffset check picks it up on the next draw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        backgroundDrawable.setRadius(radius);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setContentBackground();
        requestLayout();
    }
}
