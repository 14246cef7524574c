/*
 * Builds a themed dialog whose content is laid out by a VController, whose swipe and outside-tap
 * behaviour is handled by a VDialogSlideHelper, and whose listeners and owner-activity tracking go
 * through a DialogLeakTool. The constructor resolves the theme, then creates the controller and
 * slide helper against the dialog's own context and window. onCreate installs the controller's
 * content and picks window animations from what was installed. show refreshes the helper's window
 * parameters before the window appears, then hooks the dialog into the owning activity's
 * lifecycle. The nested Builder collects settings into VController.AlertParams, and create()
 * applies them to a new dialog before copying the cancel flags and listeners.
 */
package com.torviria.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.button.VButton;

import java.util.HashSet;

/**
 * Content calls such as titles, buttons, lists and custom views are forwarded to the controller.
 * Touch, cancel and window-slide settings are mirrored into the slide helper whenever it exists.
 */
public class VDialog
        extends Dialog
        implements DialogInterface, ComponentCallbacks {
    public static final int DEFAULT_ID = 0;
    /**
     * Created once in the constructor and never replaced. Every view getter and content setter
     * here forwards to it, and Builder.create fills it through params.apply.
     */
    public final VController controller;
    /**
     * Read first in handleSlideTouch. When false, no event reaches the slide helper, so touches
     * fall straight through to the outside-tap cancel check in onTouchEvent.
     */
    public boolean windowSlideEnabled = true;
    /**
     * Field initializers run before the constructor body, so this is still null when the
     * constructor checks it, and the constructor always creates the helper. handleSlideTouch
     * creates it again if it has been set back to null.
     */
    public VDialogSlideHelper slideHelper = null;
    /**
     * Mirror of the value last passed to setCancelable. onTouchEvent reads it to decide whether an
     * outside tap may cancel.
     */
    public boolean cancelable = true;
    /**
     * When false, dismiss() leaves the dialog open. dismissDialog ignores this flag.
     */
    public boolean dismissible = true;
    /**
     * Asked before the default back handling. A true return consumes the back press.
     */
    public OnDialogBackPressedListener backPressedListener = null;
    /**
     * Set by setCanceledOnTouchOutside. It only has an effect in onTouchEvent together with
     * cancelable and the helper's bounds check.
     */
    public boolean cancelOnTouchOutside = true;

    /**
     * Holds this dialog. show reads its dialog field, adds its lifecycleListener to the owner
     * activity's shared lifecycle object, or calls release when the activity is already ending.
     */
    public final DialogLeakTool leakTool = new DialogLeakTool(this);

    /**
     * The theme is resolved before super, so the window is inflated with a real style. The
     * controller and helper need getContext() and getWindow(), which exist only once super has
     * returned.
     */
    public VDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, resolveTheme(context, themeResId));
        VLogUtils.d("VDialog", "version info = vdialog_4.1.0.13");
        VLogUtils.d("VDialog", "context = " + context.toString());
        controller = new VController(getContext(), this, getWindow());
        if(slideHelper==null){
            slideHelper = new VDialogSlideHelper(this, getWindow(), getContext());
        }
        slideHelper.initWindowSlide();
    }

    /**
     * A resource id packs its package id into the top byte. Any id whose top byte is 1 or more is
     * treated as an explicit style and returned unchanged. For example, 0x7F0F0012 >>> 24 gives
     * 0x7F, which is 127, so the id is kept. An id such as 0 gives a top byte of 0 and falls
     * through to the context theme's alertDialogTheme attribute.
     */
    @StyleRes
    public static int resolveTheme(@NonNull Context context, @StyleRes int themeResId) {
        // Check if the resource ID is a non-root style.
        final int typeOfId = ((themeResId >>> 24) & 0xFF);
        if (typeOfId >= 1) {
            return themeResId;
        }
        // Otherwise, obtain the default alert dialog style.
        final TypedValue outValue = new TypedValue();
        final Resources.Theme baseTheme = context.getTheme();
        baseTheme.resolveAttribute(R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Skips closing when the context is a finishing or destroyed activity, so no dismiss reaches a
     * window that is being torn down. The log line after it runs even when dismissible is false,
     * but not after that early return.
     */
    @Override
    public void dismiss() {
        // 所属Activity正在结束或已销毁时不再关闭
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if (dismissible) {
            super.dismiss();
        }
        VLogUtils.d("VDialog", "dismiss dialog = " + hashCode());
    }

    /**
     * 直接关闭对话框，不受 {@link #setDialogDismissible(boolean)} 影响
     */
    public void dismissDialog() {
        // Also skips the activity finishing/destroyed check that dismiss() makes.
        super.dismiss();
    }

    /**
     *
     * @return 对话框背景视图
     */
    @Nullable
    public View getBackgroundView(){
        return controller.getDialogBackgroundView();
    }

    /**
     * @return 按钮栏view
     */
    @Nullable
    public VCustomScrollView getBottomScrollView(){
        return controller.getBottomScrollView();
    }

    /**
     * @param whichButton 哪一个按钮
     * @return 操作按钮
     */
    @Nullable
    public VButton getButton(int whichButton) {
        return controller.getButton(whichButton);
    }

    /**
     * @return ListView列表
     */
    @Nullable
    public ListView getListView(){
        return controller.getListView();
    }

    /**
     * @return 信息TextView
     */
    @Nullable
    public TextView getMessageView() {
        return controller.getMessageView();
    }

    /**
     * 获取子标题控件
     * @return 子标题TextView
     */
    @Nullable
    public TextView getSubTitleView(){
        return controller.getSubTitleView();
    }

    /**
     * 获取图标控件
     * @return 图标ImageView
     */
    @Nullable
    public ImageView getTitleIconView(){
        return controller.getIconView();
    }

    @Deprecated
    public boolean getTitleScrollable() {
        return controller.getTitleScrollable();
    }

    /**
     * 获取标题控件
     * @return 标题TextView
     */
    @Nullable
    public TextView getTitleView() {
        return controller.getTitleView();
    }

    /**
     * @return 标题栏view
     */
    @Nullable
    public VCustomScrollView getTopScrollView(){
        return controller.getTopScrollView();
    }

    /**
     * 对话框是否存在输入框
     * @return 返回是否含有输入框
     */
    public boolean hasInputView(){
        return controller.hasInputView();
    }

    /**
     * 对话框是否是加载对话框
     * @return 返回是否是加载对话框
     */
    public boolean isLoadingDialog(){
        return controller.isLoadingDialog();
    }

    @CallSuper
    @Override
    public void onAttachedToWindow() {
        // The slide helper is notified only after the base attach has run.
        super.onAttachedToWindow();
        if(slideHelper != null){
            slideHelper.onAttachedToWindow();
        }
    }

    @Override
    public void onBackPressed() {
        // The listener is not consulted when it is null. Any false return falls through to
        // Dialog's default, which cancels the dialog when it is cancelable.
        if(backPressedListener!=null && backPressedListener.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    /**
     * Declared final, so subclasses cannot reorder content installation and animation choice.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hasInputView and isLoadingDialog checks below query the controller, so the content
        // is installed first.
        controller.installContent();
        // The IME-style animation needs all of these: an input view, a non-pad device, not the
        // flip outside screen, and a merged ROM version of at least 13.0. For example, a phone
        // with an input view on ROM 12.5 skips this branch and only the loading check is tried.
        if (controller.hasInputView() && !VDeviceUtils.isPad() && !VDialogUtils.isFlipOutsideScreen(getContext())
                && VRomVersionUtils.getMergedRomVersion(getContext()) >= 13.0F) {
            getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Menu_Ime);
        } else if (controller.isLoadingDialog()) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // 居中显示的加载对话框使用专用动画
            if (attributes != null && attributes.gravity == 17) {
                getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Center_Loading);
            }
        }
        // Touches on the top scroll cover view are routed into the slide logic, so dragging the
        // title area can move the window. The listener consumes the event only when the helper
        // reports that a slide is in progress.
        if (controller.getTopScrollCoverView() != null) {
            controller.getTopScrollCoverView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return handleSlideTouch(event);
                }
            });
        }
    }

    @CallSuper
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(slideHelper != null){
            slideHelper.onDetachedFromWindow();
        }
    }

    /**
     * Empty implementation required by ComponentCallbacks; configuration changes cause no action
     * here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

    }

    /**
     * Empty implementation required by ComponentCallbacks.
     */
    @Override
    public void onLowMemory() {

    }

    /**
     * Empty hook; this class takes no action when scrollability changes.
     */
    public void onScrollableChanged(boolean scrollableUp, boolean scrollableDown){

    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Deprecated
    public void onTitleScrollableChanged(boolean scrollable){

    }

    /**
     * super.onTouchEvent is never called, so this method alone decides outside-tap cancellation
     * for touches that reach the dialog. A slide in progress takes priority over any
     * tap-to-cancel.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if(handleSlideTouch(event)){
            return true;
        }
        // All four checks must hold. A non-cancelable dialog never cancels here, even while
        // cancelOnTouchOutside keeps its default of true.
        if (cancelable && isShowing() && cancelOnTouchOutside && slideHelper.isOutOfBounds(getContext(), event)) {
            cancel();
            return true;
        }

        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * @param event 触摸事件
     * @return 是否拦截处理触屏事件
     */
    public final boolean handleSlideTouch(MotionEvent event) {
        // Sliding only works on API level 31 and above. On SDK_INT 30 or lower, or with sliding
        // disabled, the method returns false and the event is left for other handling.
        if (!windowSlideEnabled || Build.VERSION.SDK_INT <= 30) {
            return false;
        }
        if(slideHelper==null){
            slideHelper = new VDialogSlideHelper(this, getWindow(), getContext());
        }
        // The helper is updated with this event before being asked whether the window is sliding,
        // so the answer includes the current move.
        slideHelper.updateWindowSlide(event);
        return slideHelper.isWindowSliding(event);
    }

    @Deprecated
    public void setAutoTitleScrollable(){

    }

    /**
     * Passes a Message instead of a click listener. The controller receives a null listener and
     * the given message.
     */
    public void setButton(int whichButton, CharSequence text, @Nullable Message msg) {
        controller.setButton(whichButton, text, null, msg, null);
    }

    /**
     * 设置是否下滑取消对话框
     */
    public void setCancelOnSlideDown(boolean cancel) {
        // Has no effect while the helper is null, and nothing is stored for later.
        if(slideHelper!=null){
            slideHelper.setCancelOnSlideDown(cancel);
        }
    }

    /**
     * The local field, the base Dialog and the slide helper are updated in that order, so all
     * three agree on the new value.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
        if(slideHelper != null){
            slideHelper.updateCancelable(cancelable);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
        if(slideHelper != null){
            // Dialog's own setCanceledOnTouchOutside(true) also turns cancelable on. Calling
            // setCancelable(true) here brings the local field and the helper into line with that.
            // This only happens when the helper exists.
            if (cancel && !cancelable) {
                setCancelable(true);
            }
            slideHelper.setCancelOnTouchOutside(cancel);
        }
    }

    /**
     * 设置自定义标题视图。
     * @param view 将添加到此对话框的自定义视图。
     */
    public void setCustomTitle(View view) {
        controller.setCustomTitle(view);
    }

    /**
     * 设置调用dismiss时是否关闭对话框，默认true
     */
    public void setDialogDismissible(boolean dismissible) {
        // Takes effect on the next dismiss() call. It does not close or reopen anything by itself.
        this.dismissible = dismissible;
    }

    /**
     * 设置标题旁的图标的资源ID。
     * @param resId 要在标题中使用的图标资源ID
     */
    public void setIcon(int resId) {
        controller.setIcon(resId);
    }

    /**
     * 通过主题属性设置标题旁的图标
     * @param attrId 解析为图标资源ID的主题属性
     */
    public void setIconAttribute(int attrId) {
        // The attribute is resolved against the dialog context's current theme, and only its
        // resourceId is passed on. The controller receives the same kind of id as setIcon(int).
        TypedValue out = new TypedValue();
        this.getContext().getTheme().resolveAttribute(attrId, out, true);
        controller.setIcon(out.resourceId);
    }

    /**
     * 设置对话框圆角等级
     * @param level 圆角等级
     */
    public void setMaxFilletLevel(int level){
        controller.setMaxFilletLevel(level);
    }

    /**
     * 设置消息文字内容
     * @param msg 对话框消息
     */
    public void setMessage(CharSequence msg) {
        controller.setMessage(msg);
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        // Non-null listeners are wrapped in DialogLeakTool.HookListener before reaching Dialog. A
        // null argument stays null, so passing null clears the listener. The same wrapping applies
        // to the dismiss and show listeners below.
        super.setOnCancelListener(listener != null ? new DialogLeakTool.HookListener(listener) : null);
    }

    /**
     * 设置对话框返回事件监听
     * @param onDialogBackPressedListener 返回事件监听器
     */
    public void setOnDialogBackPressedListener(OnDialogBackPressedListener onDialogBackPressedListener){
        this.backPressedListener = onDialogBackPressedListener;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener != null ? new DialogLeakTool.HookListener(listener) : null);
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        super.setOnShowListener(listener != null ? new DialogLeakTool.HookListener(listener) : null);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super updates the window title, while the controller updates the title view drawn inside
        // the dialog content.
        super.setTitle(title);
        controller.setTitle(title);
    }

    /**
     * @param titleScrollable 是否垂直滚动
     */
    @Deprecated
    public void setTitleScrollable(boolean titleScrollable){
        controller.setTitleScrollable(titleScrollable);
    }

    /**
     * 将自定义视图设置到此对话框的内容区域。
     * @param view 对话框的内容区域中要放置的视图。
     */
    public void setView(View view) {
        controller.setView(view);
    }

    /**
     * 设置是否启用窗口滑动
     */
    public void setWindowSlide(boolean windowSlide){
        this.windowSlideEnabled = windowSlide;
    }

    /**
     * The slide helper refreshes its window parameters before super.show, so the window appears
     * with them already applied.
     */
    @CallSuper
    @MainThread
    @Override
    public void show() {
        if(slideHelper != null){
            slideHelper.refreshWindowParams();
        }
        super.show();
        // 查找所属Activity并注册生命周期监听；Activity已结束时直接释放
        Dialog dialog = leakTool.dialog;
        // The explicitly set owner activity wins. Otherwise the context itself is used. The
        // Activity check has to come before the ContextWrapper check because an Activity is also a
        // ContextWrapper.
        Activity ownerActivity = dialog.getOwnerActivity();
        if (ownerActivity == null) {
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                ownerActivity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                // Walks the wrapper chain with a fresh HashSet for each call. When no activity is
                // found, ownerActivity stays null and no lifecycle hook is registered.
                ownerActivity = DialogLeakTool.findActivity((ContextWrapper) context, new HashSet<>());
            } else {
                ownerActivity = null;
            }
        }
        if (ownerActivity != null) {
            if (!ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                // One ActivityLifecycle per activity is kept as a tag on its decor view. Only the
                // first dialog shown in that activity registers the lifecycle callbacks, and later
                // dialogs reuse the same object.
                Object tag = ownerActivity.getWindow().getDecorView().getTag(R.id.torviria_dialog_lifecycle_listener);
                DialogLeakTool.ActivityLifecycle lifecycle;
                if (!(tag instanceof DialogLeakTool.ActivityLifecycle)) {
                    lifecycle = new DialogLeakTool.ActivityLifecycle();
                    ownerActivity.getWindow().getDecorView().setTag(R.id.torviria_dialog_lifecycle_listener, lifecycle);
                    ownerActivity.registerActivityLifecycleCallbacks(lifecycle);
                } else {
                    lifecycle = (DialogLeakTool.ActivityLifecycle) tag;
                }
                // Every call to show adds this dialog's listener again to the shared lifecycle
                // object.
                lifecycle.listeners.add(leakTool.lifecycleListener);
            } else {
                // The activity is already finishing or destroyed, so the leak tool is released at
                // once instead of registering for lifecycle events.
                leakTool.release();
            }
        }
        // Logs the window attributes as they stand after show, including the parameters set by the
        // slide helper.
        VLogUtils.d("VDialog", "show dialog = " + hashCode() + ", windowAttributes = " + getWindow().getAttributes().toString());
    }

    /**
     * @param whichButton 按钮类型 {@link DialogInterface#BUTTON_POSITIVE} {@link DialogInterface#BUTTON_NEGATIVE} {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text 按钮文字
     * @param listener 按钮点击事件监听
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener){
        // No Message is passed, so the click listener alone handles the button.
        controller.setButton(whichButton, text, listener, null, null);
    }

    /**
     * 设置标题旁的图标。
     * @param icon 标题中使用的图标
     */
    public void setIcon(Drawable icon) {
        controller.setIcon(icon);
    }

    /**
     * @param view 要设置到对话框内容区域的自定义视图。
     * @param viewSpacingLeft 自定义视图的左侧间距。
     * @param viewSpacingTop 自定义视图的顶部间距。
     * @param viewSpacingRight 自定义视图的右侧间距。
     * @param viewSpacingBottom 自定义视图的底部间距。
     */
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        // Spacing values are passed to the controller unchanged.
        controller.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    /**
     * 用于构建 {@link VDialog} 的构造器
     */
    public static class Builder {

        /**
         * Holds every value gathered by the setters. create() hands it to the new dialog's
         * controller.
         */
        public final VController.AlertParams params;
        @StyleRes
        public final int themeResId;

        /**
         * 使用默认主题创建 {@link VDialog.Builder}
         * @param context 用于创建视图的 Context
         */
        public Builder(@NonNull Context context){
            // The default theme is resolved here, so themeResId holds the alertDialogTheme style
            // id rather than 0.
            this(context, VDialog.resolveTheme(context, 0));
        }

        /**
         * 使用 {@code themeResId} 指定的主题创建 {@link VDialog.Builder}
         * @param context 用于创建视图的 Context
         * @param themeResId 主题的资源 ID，具体看 {@link VDialog#resolveTheme(Context, int)}
         */
        public Builder(@NonNull Context context,  @StyleRes int themeResId) {
            // Wrapping the context in the resolved theme means getText, getTextArray and attribute
            // lookups in the setters all use the dialog's theme.
            params = new VController.AlertParams(new ContextThemeWrapper(
                    context, VDialog.resolveTheme(context, themeResId)));
            this.themeResId = themeResId;
        }

        /**
         *  创建VDialog，并将{@link VController.AlertParams}的属性应用到VDialog
         */
        public VDialog create(){
            // The dialog is built on params.mContext, which is already theme-wrapped, so the
            // dialog's views share the builder's theme.
            final VDialog dialog = new VDialog(params.mContext, themeResId);
            // Content is applied before the cancel flags and listeners are set.
            params.apply(dialog.controller);
            dialog.setCancelable(params.mCancelable);
            // Only a cancelable dialog gets outside-tap cancelling switched on here. When
            // mCancelable is false the dialog's cancelable field is false, so onTouchEvent never
            // cancels on an outside tap.
            if(params.mCancelable){
                dialog.setCanceledOnTouchOutside(true);
            }
            // Null listeners from params pass through as null; non-null ones are wrapped by the
            // dialog's overrides.
            dialog.setOnCancelListener(params.mOnCancelListener);
            dialog.setOnDismissListener(params.mOnDismissListener);
            // The key listener is set only when present, so the base Dialog's own key listener is
            // left alone otherwise.
            if(params.mOnKeyListener != null){
                dialog.setOnKeyListener(params.mOnKeyListener);
            }
            return dialog;
        }

        /**
         * @return the {@link Context} used by this builder's parameters, for cases
         * where you need to resolve resources in the same theme as the dialog.
         */
        public Context getContext(){
            // This is the theme-wrapped context, not the one passed to the constructor.
            return params.mContext;
        }

        /**
         * 设置对话框列表数据。
         * @param adapter 要在对话框的 {@link ListView} 中显示的数据的 {@link ListAdapter}。
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         */
        public Builder setAdapter(final ListAdapter adapter, final OnClickListener listener) {
            // Shares mOnClickListener with setItems, setCursor and the single-choice setters, so
            // the last call decides the click listener.
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            return this;
        }

        /**
         * 设置能否取消对话框。
         */
        public Builder setCancelable(boolean cancelable){
            params.mCancelable = cancelable;
            return this;
        }

        /**
         * 使用 {@link Cursor} 设置对话框列表数据。
         * @param cursor 要在对话框的 {@link ListView} 中显示数据的 {@link Cursor}。
         * @param listener 当列表中的某个项目被单击，就会被呼出的监听参数。
         * @param labelColumn 用作项目标签的列名称。
         */
        public Builder setCursor(final Cursor cursor, final OnClickListener listener, String labelColumn) {
            // mLabelColumn names the cursor column shown as each item's label.
            params.mCursor = cursor;
            params.mLabelColumn = labelColumn;
            params.mOnClickListener = listener;
            return this;
        }

        /**
         * 设置要在标题区域中显示的自定义 {@link View}。
         * @param customTitleView 自定义标题{@link View}。
         */
        public Builder setCustomTitle(View customTitleView) {
            // Stored only. The controller decides how it relates to the plain title when params
            // are applied.
            params.mCustomTitleView = customTitleView;
            return this;
        }

        /**
         * 设置标题旁的图标的资源ID
         * @param iconId 图标资源ID
         * @return
         *
         * @see #setIcon(Drawable)
         * @see #setTitle(CharSequence)
         */
        public Builder setIcon(@DrawableRes int iconId) {
            // A resource id, stored apart from the Drawable set by setIcon(Drawable).
            params.mIconId = iconId;
            return this;
        }

        /**
         * 通过主题属性设置标题旁的图标。
         * @param attrId 解析为图标资源ID的主题属性
         * @return
         *
         * @see #setIcon(Drawable)
         * @see #setTitle(CharSequence)
         */
        public Builder setIconAttribute(@AttrRes int attrId) {
            // The attribute is resolved when this method is called, against the builder's themed
            // context, and only the resulting resource id is kept.
            TypedValue out = new TypedValue();
            params.mContext.getTheme().resolveAttribute(attrId, out, true);
            params.mIconId = out.resourceId;
            return this;
        }

        @Deprecated
        public Builder setInverseBackgroundForced(boolean forceInverseBackground) {
            // Stored only, for the controller to read.
            params.mForceInverseBackground = forceInverseBackground;
            return this;
        }

        /**
         * 将自定义视图的布局资源设置到此对话框的内容区域。
         * @param layoutResId 布局资源ID。
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setView(@LayoutRes int layoutResId) {
            // Clearing mView makes the layout id and a View instance mutually exclusive.
            // setView(View) does the reverse by zeroing the layout id, so whichever call comes
            // last wins.
            params.mView = null;
            params.mViewLayoutResId = layoutResId;
            // Resets any spacing turned on earlier by the deprecated setView with spacing.
            params.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * 设置对话框列表数据。
         *
         * @param itemsId 字符序列数组的资源Id，作为列表数据源
         * @param listener 列表中项目单击事件的监听参数。
         * @return
         */
        public Builder setItems(@ArrayRes int itemsId, final OnClickListener listener) {
            // The array is read from resources right away, with no further lookup at create time.
            params.mItems = params.mContext.getResources().getTextArray(itemsId);
            params.mOnClickListener = listener;
            return this;
        }

        /**
         * 设置消息的内容文本为给定资源。
         *
         * @param messageId 用作消息内容的字符序列的Id。
         * @return
         *
         * @see #setMessage(CharSequence)
         */
        public Builder setMessage(@StringRes int messageId) {
            // The text is looked up right away in the builder's themed context.
            params.mMessage = params.mContext.getText(messageId);
            return this;
        }

        /**
         * 使用 {@link Cursor} 设置多选列表数据，名为 {@code isCheckedColumn} 的列确定哪些项目被勾选。
         *
         * @param cursor 显示在对话框列表中的数据{@link ListView}。
         * @param isCheckedColumn 选中状态的列名称。
         * @param labelColumn 用作项目标签的列名称。
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         * @return
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, final OnMultiChoiceClickListener listener) {
            // Sets the multi-choice flag but leaves mIsSingleChoice as it is. Calling both kinds
            // of setter leaves both flags true for the controller to resolve.
            params.mCursor = cursor;
            params.mOnCheckboxClickListener = listener;
            params.mIsCheckedColumn = isCheckedColumn;
            params.mLabelColumn = labelColumn;
            params.mIsMultiChoice = true;
            return this;
        }

        /**
         * 设置多选列表数据。
         *
         * @param itemsId 要在对话框的{@link ListView}中显示的项目数据源，是字符序列数组的资源ID。
         * @param checkedItems 每一项的选中状态。
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         * @return
         */
        public Builder setMultiChoiceItems(@ArrayRes int itemsId, boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
            // checkedItems is stored as the given array reference, one entry per item.
            params.mItems = params.mContext.getResources().getTextArray(itemsId);
            params.mOnCheckboxClickListener = listener;
            params.mCheckedItems = checkedItems;
            params.mIsMultiChoice = true;
            return this;
        }

        /**
         * 设置负按钮的文本和单击事件时调用的监听。
         * @param textId 用作负按钮文本的字符序列的Id。
         * @param listener 当负按钮被单击时会呼出的监听参数。
         * @return
         *
         * @see #setNegativeButton(CharSequence, android.content.DialogInterface.OnClickListener)
         */
        public Builder setNegativeButton(@StringRes int textId, final OnClickListener listener) {
            // The text is resolved now. The listener is stored alongside it for the negative
            // button.
            params.mNegativeButtonText = params.mContext.getText(textId);
            params.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * 设置负按钮图标
         * @param icon 要显示的图标
         */
        public Builder setNegativeButtonIcon(@Nullable Drawable icon){
            // Stored separately from the text, so an icon can be set before or after the button
            // text.
            params.mNegativeButtonIcon = icon;
            return this;
        }

        /**
         * 设置中性按钮的文本和单击事件时呼出的监听。
         * @param textId 用作中性按钮文本的字符序列的Id。
         * @param listener 当中性按钮被单击时会呼出的监听参数。
         * @return
         *
         * @see #setNeutralButton(CharSequence, android.content.DialogInterface.OnClickListener)
         */
        public Builder setNeutralButton(@StringRes int textId, final OnClickListener listener) {
            // The text is resolved now, the same way as the other resource-id button setters.
            params.mNeutralButtonText = params.mContext.getText(textId);
            params.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * 设置中性按钮图标
         * @param icon 要显示的图标
         */
        public Builder setNeutralButtonIcon(@Nullable Drawable icon){
            // Stored separately from the neutral button text.
            params.mNeutralButtonIcon = icon;
            return this;
        }

        /**
         * 当此对话框被取消时会呼出的监听参数。
         * @param listener 要呼出的监听参数。
         * @return
         */
        public Builder setOnCancelListener(final OnCancelListener listener) {
            // Copied to the dialog in create() through setOnCancelListener, where it is wrapped.
            params.mOnCancelListener = listener;
            return this;
        }

        /**
         * 当此对话框关闭时会呼出的监听参数。
         * @param listener 监听器将会呼叫。
         * @return
         */
        public Builder setOnDismissListener(final OnDismissListener listener) {
            // Copied to the dialog in create() through setOnDismissListener, where it is wrapped.
            params.mOnDismissListener = listener;
            return this;
        }

        /**
         * 设置列表项选中监听。
         *
         * @param listener 呼出的监听参数。
         * @return
         */
        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener){
            // Stored for the controller to attach to the list.
            params.mOnItemSelectedListener = listener;
            return this;
        }

        /**
         * 设置按键事件监听。
         *
         * @param listener 呼出的监听参数。
         *
         */
        public Builder setOnKeyListener(final OnKeyListener listener) {
            // Copied in create() only when non-null.
            params.mOnKeyListener = listener;
            return this;
        }

        /**
         * 设置正按钮的文本和单击事件时呼出的监听。
         * @param textId 用作正按钮文本的字符序列的Id。
         * @param listener 当正按钮被点击时会呼出的监听参数。
         * @return
         *
         * @see #setPositiveButton(CharSequence, android.content.DialogInterface.OnClickListener)
         */
        public Builder setPositiveButton(@StringRes int textId, final OnClickListener listener) {
            // The text is resolved now, from the builder's themed context.
            params.mPositiveButtonText = params.mContext.getText(textId);
            params.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButtonIcon(@Nullable Drawable icon){
            // Stored separately from the positive button text.
            params.mPositiveButtonIcon = icon;
            return this;
        }

        public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            // Stored only, for the controller to read.
            params.mRecycleOnMeasure = enabled;
            return this;
        }

        /**
         * 使用 {@link Cursor} 设置单选列表数据。
         *
         * @param cursor 要显示在对话框列表中的数据。
         * @param whichChecked 从零开始的选中项目索引。
         * @param labelColumn 用作项目标签的列名称。
         * @param listener 当列表中的某个项目被单击时会呼出的监听参数。
         */
        public Builder setSingleChoiceItems(Cursor cursor, int whichChecked, String labelColumn,
                                            final OnClickListener listener) {
            // whichChecked is a zero-based row index. mIsMultiChoice is not cleared.
            params.mCursor = cursor;
            params.mOnClickListener = listener;
            params.mCheckedItem = whichChecked;
            params.mLabelColumn = labelColumn;
            params.mIsSingleChoice = true;
            return this;
        }

        /**
         * 设置单选列表数据。
         *
         * @param adapter 要在对话框的 {@link ListView} 中显示的数据的 {@link ListAdapter}。
         * @param checkedItem 从零开始的选中项目索引。
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         * @return
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final OnClickListener listener) {
            // The adapter replaces any earlier one. mItems and mCursor set by other setters are
            // left in place.
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mIsSingleChoice = true;
            return this;
        }

        /**
         * 设置单选列表数据。
         *
         * @param itemsId 要在对话框的 {@link ListView} 中显示的字符序列数组的资源Id。
         * @param checkedItem 从零开始的选中项目索引。
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         * @return
         */
        public Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem,
                                            final OnClickListener listener) {
            // Same as the CharSequence[] version, except the items come from an array resource
            // read now.
            params.mItems = params.mContext.getResources().getTextArray(itemsId);
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mIsSingleChoice = true;
            return this;
        }

        /**
         * 设置单选列表数据。
         *
         * @param items 要在对话框的列表 {@link ListView}中显示的字符序列数组。
         * @param checkedItem 从零开始的选中项目索引。
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         * @return
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            final OnClickListener listener) {
            // checkedItem is a zero-based index into items.
            params.mItems = items;
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mIsSingleChoice = true;
            return this;
        }

        /**
         * 设置副标题。
         * @param subTitleId 要用作副标题的字符序列的资源ID。
         *
         * @return
         *
         * @see #setSubTitle(CharSequence)
         */
        public Builder setSubTitle(@StringRes int subTitleId) {
            // The text is resolved now. The CharSequence version stores its value unchanged.
            params.mSubTitle = params.mContext.getText(subTitleId);
            return this;
        }

        /**
         * 设置副标题。
         * @param subTitle 要用作副标题的字符序列。
         *
         * @return
         *
         * @see #setSubTitle(int)
         */
        public Builder setSubTitle(CharSequence subTitle){
            params.mSubTitle = subTitle;
            return this;
        }

        /**
         * 设置标题。
         * @param titleId 要用作标题的字符序列的资源ID。
         *
         * @return
         *
         * @see #setTitle(CharSequence)
         */
        public Builder setTitle(@StringRes int titleId) {
            // The text is resolved now, in the builder's theme.
            params.mTitle = params.mContext.getText(titleId);
            return this;
        }

        /**
         * 设置标题。
         * @param title 要用作标题的字符序列。
         *
         * @return
         *
         * @see #setTitle(int)
         */
        public Builder setTitle(CharSequence title) {
            // Later calls overwrite the earlier title.
            params.mTitle = title;
            return this;
        }

        /**
         * 设置要在标题区域中显示的 {@link Drawable}。
         * @param icon 要在标题中使用的 {@link Drawable}。
         *
         * @return
         *
         * @see #setIcon(int)
         * @see #setTitle(CharSequence)
         */
        public Builder setIcon(@Nullable Drawable icon) {
            // Stored apart from mIconId.
            params.mIcon = icon;
            return this;
        }

        /**
         * 设置消息内容。
         * @param message 要显示的消息内容。
         *
         * @return
         *
         * @see #setTitle(CharSequence)
         */
        public Builder setMessage(CharSequence message) {
            // Overwrites any message set through setMessage(int).
            params.mMessage = message;
            return this;
        }

        /**
         * 设置列表项和单击监听。
         *
         * @param items 要在对话框的
         * {@link ListView} 中显示的数据的 {@code CharSequence[]}
         * @param listener 当列表中的其中一个项目被单击时会呼出的监听参数。
         *
         * @return
         */
        public Builder setItems(CharSequence[] items, final OnClickListener listener) {
            // Replaces any array set earlier, including arrays from the single- or multi-choice
            // setters.
            params.mItems = items;
            params.mOnClickListener = listener;
            return this;
        }

        /**
         * 设置负按钮的文本和单击事件时调用的监听。
         * @param text 负按钮要显示的文本。
         * @param listener 当负按钮被单击时会呼出的监听参数。
         * @return
         */
        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            // Overwrites text set through the resource-id version.
            params.mNegativeButtonText = text;
            params.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * 设置中性按钮的文本和单击事件时呼出的监听。
         * @param text 中性按钮要显示的文本。
         * @param listener 单击中性按钮时将调用的监听参数。
         * @return
         */
        public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
            // Overwrites text set through the resource-id version.
            params.mNeutralButtonText = text;
            params.mNeutralButtonListener = listener;
            return this;
        }

        /**
         *  设置正按钮的文本和单击事件时呼出的监听。
         * @param text 正按钮要显示的文本。
         * @param listener 当正按钮被单击时将调用的监听参数。
         * @return
         */
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            // Overwrites text set through the resource-id version.
            params.mPositiveButtonText = text;
            params.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * 将自定义视图设置到对话框的内容区域。
         * @param view 要在对话框的内容区域中放置的视图。
         * @return
         */
        public Builder setView(View view) {
            // Zeroing the layout id makes this View take precedence over a layout set earlier.
            params.mView = view;
            params.mViewLayoutResId = 0;
            params.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * 设置多选列表数据，{@code checkedItems} 给出每一项的选中状态。
         *
         * 另请参见{@link #setMultiChoiceItems(Cursor, String, String, OnMultiChoiceClickListener)}
         * @param items 要在对话框的 {@link ListView} 中显示的字符序列数组。
         * @param checkedItems 每一项的选中状态。
         * @param listener 当列表中的其中一个项目被单击时，会呼出的监听参数。
         * @return
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           final OnMultiChoiceClickListener listener) {
            params.mItems = items;
            params.mOnCheckboxClickListener = listener;
            params.mCheckedItems = checkedItems;
            params.mIsMultiChoice = true;
            return this;
        }

        /**
         * 将指定间距的自定义视图设置到对话框的内容区域。
         * @param view 要在对话框的内容区域中放置的视图。
         * @param viewSpacingLeft 左侧间距。
         * @param viewSpacingTop 顶部间距。
         * @param viewSpacingRight 右侧间距。
         * @param viewSpacingBottom 底部间距。
         * @return
         * @deprecated see {@link #setView(View)}
         */
        @Deprecated
        public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop,
                               int viewSpacingRight, int viewSpacingBottom) {
            params.mView = view;
            params.mViewLayoutResId = 0;
            // Only this setter sets the spacing flag to true. Both other setView overloads reset
            // it to false.
            params.mViewSpacingSpecified = true;
            params.mViewSpacingLeft = viewSpacingLeft;
            params.mViewSpacingTop = viewSpacingTop;
            params.mViewSpacingRight = viewSpacingRight;
            params.mViewSpacingBottom = viewSpacingBottom;
            return this;
        }

        /**
         * 创建并显示VDialog。
         */
        public VDialog show() {
            // Builds through create(), so every setting applies exactly as it would for a separate
            // create() call. The returned dialog lets the caller dismiss it later.
            VDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * 对话框返回事件监听，如果要屏蔽此事件，需要接口实现返回true
     */
    public interface OnDialogBackPressedListener{
        /**
         * Return true to consume the back press and skip Dialog's default handling. Return false
         * to let the dialog handle it as usual.
         */
        boolean onBackPressed();
    }
}
