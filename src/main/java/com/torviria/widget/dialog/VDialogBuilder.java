/*
 * Builds a VDialog by forwarding each setter to a wrapped VDialog.Builder and recording what was
 * set as bits in the inherited flags field. Each forwarding setter ORs its bit into flags,
 * reassigns builder with the wrapped call's result, and returns this so calls chain. The
 * setVigour* methods instead hand off to the base class and cast its result back to this type.
 * create() builds the dialog and then adjusts it: updateCustomStyle reads flags to pick content
 * paddings, the IME fix is applied, and the internal show listener is attached. All setters must
 * be called before create() or show(), because the flags they set are read only at creation.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * VDialog的Builder类
 * <p>
 * 设置完内容后调用create()或show()来生成VDialog对象
 */
public class VDialogBuilder extends BaseDialogBuilder {
  /**
   * Reassigned with the return value of every forwarded call, so the chain keeps whatever instance
   * the wrapped builder hands back; both constructors replace the initial null before any setter
   * can run.
   */
  public VDialog.Builder builder = null;

  /**
   * Sets the inherited style field to 1 and always creates the wrapped builder with the fixed
   * alert theme resource, whatever theme the base class picks.
   */
  public VDialogBuilder(Context context) {
    super(context);
    style = 1;
    int themeId = R.style.Vigour_VDialog_Alert;
    builder = new VDialog.Builder(context, themeId);
  }


  public VDialogBuilder(Context context, int theme) {
    // The base class receives the theme exactly as passed; only the wrapped builder below sees the
    // remapped value.
    super(context, theme);
    style = 1;
    // Zero or negative theme values go through getVigourThemeId before reaching the wrapped
    // builder, while a positive resource id is passed through unchanged.
    if (theme <= 0) {
      theme = getVigourThemeId(theme);
    }
    builder = new VDialog.Builder(context, theme);
  }

  /*
   * 解析flags，根据flags设置相应的属性
   */
  @Override
  public void updateCustomStyle(Dialog dialog){
    // Runs the base styling first so the padding set below is the last word on the content area.
    super.updateCustomStyle(dialog);
    // 没有列表时，按有无标题和按钮调整内容区的上下边距，0x2000为loading样式
    if (scrollView != null && !isDialogHasListView()) {
      // 0x2000 equals 8192, so this is a single-bit test that ignores every other bit; for example
      // flags 0x2011 masks to 0x2000 and takes the loading branch.
      if ((flags & 0x2000) == 8192) {
        // Each edge gets zero padding when its neighbour exists and a dimension resource
        // otherwise: a dialog with a title but no button gets top 0 and bottom set to the
        // no-button loading dimension.
        scrollView.setPadding(0, isDialogHasTitle() == true ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title), 0, isDialogHasButton() == true ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
      } else {
        // Same rule as the loading branch, but using the centered-content dimensions for the
        // missing title or button.
        scrollView.setPadding(0, isDialogHasTitle() == true ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title), 0, isDialogHasButton() == true ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
      }
    }
  }

  /**
   * dialog显示后更新样式
   */
  @Override
  public void updateCustomStyleAfterShow(Dialog dialog) {
    // Adds nothing beyond the base behaviour; this override is the place for extra post-show
    // styling.
    super.updateCustomStyleAfterShow(dialog);

  }

  /**
   * 调用此方法获取VDialog对象
   * @return VDialog对象
   */
  @Override
  public VDialog create() {
    // Styling runs only after the wrapped builder has produced the dialog, so updateCustomStyle
    // works on the finished views and on flags as left by every earlier setter.
    VDialog dialog = builder.create();
    updateCustomStyle(dialog);
    fixImeAnimForPad(dialog);
    // setOnShowListener keeps only one listener, so attaching internalShowListener last makes it the
    // one that runs.
    dialog.setOnShowListener(internalShowListener);
    return dialog;
  }

  /**
   * Marks an adapter list with 0x10000, a bit separate from the 0x8000 used by setItems and
   * setCursor, so list checks can tell the two sources apart.
   */
  @Override
  public VDialogBuilder setAdapter(ListAdapter adapter,
                                   DialogInterface.OnClickListener listener) {
    flags |= 0x10000;
    builder = builder.setAdapter(adapter, listener);
    return this;
  }




  /**
   * 设置dialog是否可取消
   * @param flag true 可取消, false 不可取消
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setCancelable(boolean flag) {
    // Cancelability and the listener setters below record no flag bit, because they do not change
    // which parts the dialog lays out.
    builder = builder.setCancelable(flag);
    return this;
  }

  /**
   * 设置数据源在Cursor的dialog
   * @param cursor 数据源
   * @param listener 监听器
   * @param labelColumn cursor的列
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setCursor(final Cursor cursor,
                                  final DialogInterface.OnClickListener listener, final String labelColumn) {
    // Shares bit 0x8000 with both setItems overloads, so a cursor-backed list counts as the same
    // kind of list as a plain item list.
    flags |= 0x8000;
    builder = builder.setCursor(cursor, listener, labelColumn);
    return this;
  }

  /**
   * 设置dialog的自定义标题布局
   * @param view 自定义布局的view
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setCustomTitle(View view) {
    // A custom title sets bit 8, not the bit 1 that setTitle uses; calling both leaves 1 | 8 = 9
    // in flags, since no setter ever clears a bit.
    flags |= 8;
    builder = builder.setCustomTitle(view);
    return this;
  }

  /**
   * dialog的title旁的图标
   * @param attrId 属性id
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setIconAttribute(int attrId) {
    // Shares bit 2 with both setIcon overloads, so an icon given by attribute, resource or
    // drawable is flagged alike.
    flags |= 2;
    builder = builder.setIconAttribute(attrId);
    return this;
  }




  /**
   * 设置负按钮的图标
   *
   * @param icon 图标
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setNegativeButtonIcon(Drawable icon) {
    // Uses the same bit as setNegativeButton, so giving only an icon still marks the negative
    // button as present; the positive and neutral icon setters mirror this with 0x100000 and
    // 0x400000.
    flags |= 0x200000;
    builder = builder.setNegativeButtonIcon(icon);
    return this;
  }

  /**
   * 设置中按钮的图标
   *
   * @param icon 图标
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setNeutralButtonIcon(Drawable icon) {
    flags |= 0x400000;
    builder = builder.setNeutralButtonIcon(icon);
    return this;
  }

  /**
   * dialog取消时的监听器
   * @param onCancelListener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
    builder = builder.setOnCancelListener(onCancelListener);
    return this;
  }

  /**
   * dialog隐藏时的监听器
   * @param onDismissListener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setOnDismissListener(
      DialogInterface.OnDismissListener onDismissListener) {
    builder = builder.setOnDismissListener(onDismissListener);
    return this;
  }

  @Override
  public VDialogBuilder setOnItemSelectedListener(
      AdapterView.OnItemSelectedListener listener) {
    builder = builder.setOnItemSelectedListener(listener);
    return this;
  }

  /**
   * dialog键盘事件的监听器
   * @param onKeyListener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
    builder = builder.setOnKeyListener(onKeyListener);
    return this;
  }

  /**
   * 设置正按钮的图标
   *
   * @param icon 图标
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setPositiveButtonIcon(Drawable icon) {
    flags |= 0x100000;
    builder = builder.setPositiveButtonIcon(icon);
    return this;
  }

  /**
   * 设置自定义布局
   *
   * @param view 自定义布局view
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourCustomView(View view) {
    // Left to the base class; the cast succeeds only while the base returns this same instance,
    // and would throw ClassCastException for any other type.
    return (VDialogBuilder) super.setVigourCustomView(view);
  }

  /**
   * 设置dialog的loading样式
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourProgressLayout() {
    return (VDialogBuilder) super.setVigourProgressLayout();
  }


  /**
   * 调用此方法获取VDialog对象，直接显示dialog
   * @return VDialog对象
   */
  @Override
  public VDialog show() {
    // Each call builds a fresh dialog through create() from the same wrapped builder and returns
    // it already showing.
    VDialog dialog = create();
    dialog.show();
    return dialog;
  }

  @Override
  public VDialogBuilder setIcon(int resId) {

    flags |= 2;
    builder = builder.setIcon(resId);
    return this;
  }

  @Override
  public VDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {

    // Sets the plain-list bit 0x8000, the same one setCursor uses.
    flags |= 0x8000;
    builder = builder.setItems(itemsId, listener);
    return this;
  }

  @Override
  public VDialogBuilder setMessage(int messageId) {

    // Both setMessage overloads set bit 0x10; with setTitle and setPositiveButton as well, flags
    // becomes 0x1 | 0x10 | 0x100000 = 0x100011.
    flags |= 0x10;
    builder = builder.setMessage(messageId);
    return this;
  }

  @Override
  public VDialogBuilder setNegativeButton(int textId,
                                          final DialogInterface.OnClickListener listener) {

    // The negative button text setter, in both overloads, sets 0x200000, the bit shared with
    // setNegativeButtonIcon.
    flags |= 0x200000;
    builder = builder.setNegativeButton(textId, listener);
    return this;
  }

  @Override
  public VDialogBuilder setNeutralButton(int textId,
                                         final DialogInterface.OnClickListener listener) {

    // The neutral button uses 0x400000 in both text overloads and in the icon setter.
    flags |= 0x400000;
    builder = builder.setNeutralButton(textId, listener);
    return this;
  }

  @Override
  public VDialogBuilder setPositiveButton(int textId,
                                          final DialogInterface.OnClickListener listener) {

    // The positive button uses 0x100000 in both text overloads and in the icon setter.
    flags |= 0x100000;
    builder = builder.setPositiveButton(textId, listener);
    return this;
  }

  @Override
  public VDialogBuilder setSubTitle(int resId) {
    // Both setSubTitle overloads set bit 4, independent of the title bit, so a subtitle alone
    // leaves bit 1 clear.
    flags |= 4;
    builder = builder.setSubTitle(resId);
    return this;
  }

  @Override
  public VDialogBuilder setTitle(int titleId) {

    // Both setTitle overloads set bit 1; repeating the call changes the text but leaves flags as
    // it was.
    flags |= 1;
    builder = builder.setTitle(titleId);
    return this;
  }

  @Override
  public VDialogBuilder setView(int layoutResId) {
    // Both setView overloads set bit 0x80000, whether the view comes as a layout resource or as an
    // inflated View.
    flags |= 0x80000;
    builder = builder.setView(layoutResId);
    return this;
  }

  /**
   * 设置checkBox的提示信息
   *
   * @param charSequence charSequence
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourCheckBoxMessage(CharSequence charSequence) {
    return (VDialogBuilder) super.setVigourCheckBoxMessage(charSequence);
  }

  /**
   * 设置描述信息
   *
   * @param charSequence charSequence
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourDescriptionMessage(CharSequence charSequence) {
    return (VDialogBuilder) super.setVigourDescriptionMessage(charSequence);
  }

  /**
   * 生成icon+text的布局
   *
   * @param res 资源id
   * @param text 文本
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourIconMessage(int res, CharSequence text) {
    return (VDialogBuilder) super.setVigourIconMessage(res, text);
  }

  /**
   * 添加 Vigour单选或多选的listview
   *
   * @param type type
   * @param listener listener
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourList(ArrayList<Integer> type, DialogInterface.OnClickListener listener) {
    return (VDialogBuilder) super.setVigourList(type, listener);
  }

  @Override
  public VDialogBuilder setVigourMessageCustom(CharSequence charSequence) {
    return (VDialogBuilder) super.setVigourMessageCustom(charSequence);
  }

  @Override
  public VDialogBuilder setVigourMessageFirst(CharSequence charSequence) {
    return (VDialogBuilder) super.setVigourMessageFirst(charSequence);
  }

  @Override
  public VDialogBuilder setVigourMessageSecond(CharSequence charSequence) {
    return (VDialogBuilder) super.setVigourMessageSecond(charSequence);
  }

  /**
   * 设置流转弹窗的文本
   *
   * @param charSequence charSequence
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourTransportMessage(CharSequence charSequence) {
    return (VDialogBuilder) super.setVigourTransportMessage(charSequence);
  }

  /**
   * 可以设置多选列表
   * @param itemsId 列表的文本字符串的id
   * @param checkedItems 是否被选择
   * @param listener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setMultiChoiceItems(int itemsId,
                                            boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {

    // Every setMultiChoiceItems overload, whether from a resource, an array or a cursor, sets
    // 0x20000.
    flags |= 0x20000;
    builder = builder.setMultiChoiceItems(itemsId, checkedItems, listener);
    return this;
  }

  @Override
  public VDialogBuilder setMultiChoiceItems(CharSequence[] items,
                                            boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
    flags |= 0x20000;
    builder = builder.setMultiChoiceItems(items, checkedItems, listener);
    return this;
  }

  /**
   * 设置checkBox的提示信息
   * @param resId resId
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourCheckBoxMessage(int resId) {
    return (VDialogBuilder) super.setVigourCheckBoxMessage(resId);
  }

  @Override
  public VDialogBuilder setVigourDescriptionMessage(int resId) {
    return (VDialogBuilder) super.setVigourDescriptionMessage(resId);
  }

  @Override
  public VDialogBuilder setVigourIconMessage(int res, int resId) {
    return (VDialogBuilder) super.setVigourIconMessage(res, resId);
  }

  @Override
  public VDialogBuilder setVigourList(List<CharSequence[]> list, DialogInterface.OnClickListener listener) {
    return (VDialogBuilder) super.setVigourList(list, listener);
  }

  @Override
  public VDialogBuilder setVigourLoadingLayout(String message) {
    return (VDialogBuilder) super.setVigourLoadingLayout(message);
  }

  @Override
  public VDialogBuilder setVigourMessageCustom(int resId) {
    return (VDialogBuilder) super.setVigourMessageCustom(resId);
  }

  @Override
  public VDialogBuilder setVigourMessageFirst(int resId) {
    return (VDialogBuilder) super.setVigourMessageFirst(resId);
  }

  @Override
  public VDialogBuilder setVigourMessageSecond(int resId) {
    return (VDialogBuilder) super.setVigourMessageSecond(resId);
  }

  @Override
  public VDialogBuilder setVigourTransportMessage(int resId) {
    return (VDialogBuilder) super.setVigourTransportMessage(resId);
  }

  @Override
  public VDialogBuilder setIcon(Drawable icon) {

    flags |= 2;
    builder = builder.setIcon(icon);
    return this;
  }

  @Override
  public VDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {

    flags |= 0x8000;
    builder = builder.setItems(items, listener);
    return this;
  }

  @Override
  public VDialogBuilder setMessage(CharSequence message) {

    flags |= 0x10;
    builder = builder.setMessage(message);
    return this;
  }

  @Override
  public VDialogBuilder setNegativeButton(CharSequence text,
                                          final DialogInterface.OnClickListener listener) {

    flags |= 0x200000;
    builder = builder.setNegativeButton(text, listener);
    return this;
  }

  @Override
  public VDialogBuilder setNeutralButton(CharSequence text,
                                         final DialogInterface.OnClickListener listener) {
    flags |= 0x400000;
    builder = builder.setNeutralButton(text, listener);
    return this;
  }

  @Override
  public VDialogBuilder setPositiveButton(CharSequence text,
                                          final DialogInterface.OnClickListener listener) {

    flags |= 0x100000;
    builder = builder.setPositiveButton(text, listener);
    return this;
  }

  /**
   * 可以设置单选列表
   * @param cursor 数据源
   * @param checkedItem 选中项的位置
   * @param labelColumn cursor数据源的列
   * @param listener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setSingleChoiceItems(Cursor cursor,
                                             int checkedItem, String labelColumn, final DialogInterface.OnClickListener listener) {

    // Every setSingleChoiceItems overload sets 0x40000, whether the items come from a cursor, a
    // resource, an array or an adapter; checkedItem is passed on to the wrapped builder unchanged.
    flags |= 0x40000;
    builder = builder.setSingleChoiceItems(cursor, checkedItem, labelColumn,
      listener);
    return this;
  }

  /**
   * 可以设置多选列表
   * @param cursor 数据源
   * @param labelColumn cursor的列
   * @param isCheckedColumn cursor中表示是否选中的列
   * @param listener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setMultiChoiceItems(Cursor cursor,
                                            String labelColumn, String isCheckedColumn, DialogInterface.OnMultiChoiceClickListener listener) {

    flags |= 0x20000;
    builder = builder.setMultiChoiceItems(cursor, labelColumn, isCheckedColumn,
      listener);
    return this;
  }

  /**
   * 可以设置单选列表
   * @param items 列表的文本内容
   * @param checkedItem 选中项的位置
   * @param listener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem,
                                             final DialogInterface.OnClickListener listener) {
    flags |= 0x40000;
    builder = builder.setSingleChoiceItems(itemsId, checkedItem, listener);
    return this;
  }

  @Override
  public VDialogBuilder setSingleChoiceItems(CharSequence[] items,
                                             int checkedItem, final DialogInterface.OnClickListener listener) {
    flags |= 0x40000;
    builder = builder.setSingleChoiceItems(items, checkedItem, listener);
    return this;
  }

  /**
   *  可以设置自定义的单选列表
   * @param adapter 自定义的list adapter
   * @param checkedItem 选中项的位置
   * @param listener 监听器
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setSingleChoiceItems(ListAdapter adapter,
                                             int checkedItem, final DialogInterface.OnClickListener listener) {
    flags |= 0x40000;
    builder = builder.setSingleChoiceItems(adapter, checkedItem, listener);
    return this;
  }

  @Override
  public VDialogBuilder setSubTitle(CharSequence text) {
    flags |= 4;
    builder = builder.setSubTitle(text);
    return this;
  }

  /**
   * 设置dialog标题
   * @param text 字符串
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setTitle(CharSequence text) {
    flags |= 1;
    builder = builder.setTitle(text);
    return this;
  }

  /**
   * 通过setView方式设置自定义布局
   *
   * @param view 自定义布局view
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setView(View view) {
    flags |= 0x80000;
    builder = builder.setView(view);
    return this;
  }

  /**
   * 设置loading样式的message
   * @param message 字符串
   * @param maxLine 最大显示行数
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourLoadingLayout(String message, int maxLine) {
    // The maxLine limit is passed to the base class together with the message.
    return (VDialogBuilder) super.setVigourLoadingLayout(message, maxLine);
  }

  /**
   * 设置loading样式的message
   * @param message 字符串
   * @param width 宽度
   * @param maxLine 最大显示行数
   * @return VDialogBuilder
   */
  @Override
  public VDialogBuilder setVigourLoadingLayout(String message, int width, int maxLine) {
    // Width and maxLine are passed to the base class in that order, after the message.
    return (VDialogBuilder) super.setVigourLoadingLayout(message, width, maxLine);
  }
}
