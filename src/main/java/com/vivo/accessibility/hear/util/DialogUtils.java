/*
 * Builds and styles the app's AlertDialogs: privacy consent text with tappable links, a permission
 * notice, message-clearing and generic confirm dialogs, a shortcut prompt and a delete sheet. The
 * privacy dialogs mark fixed character ranges of a string resource with a ClickableSpan plus a
 * color span, and each link opens PrivacyActivity with a "page" extra. Most create* methods build
 * the dialog, then restyle its buttons in an OnShowListener and place its window afterwards. A
 * dialog holds one OnShowListener, so calling setPositiveBtnStyle or setStoreDialogTextColor on a
 * dialog made here replaces its styling listener. The static dialogChecked is reset by
 * setNewPrivacyDialog and updated by DialogUtilsCheckedListener.
 */
package com.vivo.accessibility.hear.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.activity.PrivacyActivity;
import com.vivo.accessibility.hear.model.MessageModel;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.RomVersionUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ScreenUtils;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;
import com.vivo.vivowidget.AnimRoundRectButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DialogUtils {
    /**
     * Character offsets into the privacy string resources, start inclusive and end exclusive; they
     * must track the resource text, since setSpan throws IndexOutOfBoundsException when an end
     * passes the string length. In setPrivacyDialog this pair marks the privacy policy link.
     */
    public static final int PERMISSION_TEXT_HIGHLIGHT_START_INDEX = 113;
    public static final int PERMISSION_TEXT_HIGHLIGHT_END_INDEX = 117;
    /**
     * Pair used by setNewPrivacyDialog for its privacy policy link; the same pair minus ten, 52 to
     * 61, marks its user service link.
     */
    public static final int PERMISSION_TEXT_HIGHLIGHT_START_INDEX_NEW = 62;
    public static final int PERMISSION_TEXT_HIGHLIGHT_END_INDEX_NEW = 71;
    /**
     * In setPrivacyDialog this pair marks the user service link; 106 to 110 covers four
     * characters, 106 through 109.
     */
    public static final int PRIVACY_TEXT_HIGHLIGHT_START_INDEX = 106;
    public static final int PRIVACY_TEXT_HIGHLIGHT_END_INDEX = 110;
    /**
     * Shared by every new privacy dialog; volatile so a read on another thread sees the latest
     * write from the checkbox listener.
     */
    public static volatile boolean dialogChecked = false;

    /**
     * Passes null for the user service callback, so the given span only decorates and receives
     * clicks on the privacy policy link.
     */
    public static AlertDialog.Builder setPrivacyDialog(Context context, String title, String message, ClickableSpan span, boolean isDarkMode) {
        return setPrivacyDialog(context, title, message, null, span, isDarkMode);
    }

    /**
     * Returns a builder holding only the custom view; the caller adds buttons and shows it. Each
     * link first forwards the tap to the caller's span, if any, then starts PrivacyActivity. The
     * intent carries no FLAG_ACTIVITY_NEW_TASK, so context is expected to be an Activity.
     */
    public static AlertDialog.Builder setPrivacyDialog(Context context, String title, String message, ClickableSpan userServiceSpan, ClickableSpan privacyPolicySpan, boolean isDarkMode) {
        final View view = LayoutInflater.from(context).inflate(R.layout.hear_dialog_avatar_user_privacy, null);
        final TextView textView = view.findViewById(R.id.dialog_message_user_privacy_8);
        String contentString = context.getResources().getString(R.string.hear_avatar_user_privacy_policy_dialog_content_8);
        // In dark mode the layout's own text color stays.
        if (!isDarkMode) {
            textView.setTextColor(context.getColor(R.color.common_color_user_privacy_policy_dialog_title_light));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(contentString);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (userServiceSpan != null) {
                    userServiceSpan.onClick(widget);
                }
                Intent intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("page", "user_service");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The underline is cleared before the caller's span runs, so that span can still
                // restore it or change the color.
                ds.setUnderlineText(false);
                if (userServiceSpan != null) {
                    userServiceSpan.updateDrawState(ds);
                }
            }
        }, PRIVACY_TEXT_HIGHLIGHT_START_INDEX, PRIVACY_TEXT_HIGHLIGHT_END_INDEX, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Paints the user service range in the app's link blue.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.hear_btn_blue_color)), PRIVACY_TEXT_HIGHLIGHT_START_INDEX, PRIVACY_TEXT_HIGHLIGHT_END_INDEX, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (privacyPolicySpan != null) {
                    privacyPolicySpan.onClick(widget);
                }
                Intent intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("page", "privacy_policy");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (privacyPolicySpan != null) {
                    privacyPolicySpan.updateDrawState(ds);
                }
            }
        }, PERMISSION_TEXT_HIGHLIGHT_START_INDEX, PERMISSION_TEXT_HIGHLIGHT_END_INDEX, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same color as the link, with any underline removed as well.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.hear_btn_blue_color)) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, PERMISSION_TEXT_HIGHLIGHT_START_INDEX, PERMISSION_TEXT_HIGHLIGHT_END_INDEX, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the press background drawn over a tapped link.
        textView.setHighlightColor(context.getColor(android.R.color.transparent));

        FlavorUtil.isFlavorVivo();
        AlertDialog.Builder builder2 = new AlertDialog.Builder(context, R.style.SlideDialogTheme).setView(view);

        return builder2;
    }

    /**
     * Same link scheme as setPrivacyDialog with the named span classes: the user service link gets
     * no caller callback, while the privacy policy link forwards to span first. Also resets the
     * user experience checkbox and dialogChecked, so every dialog built here starts unchecked.
     */
    public static AlertDialog.Builder setNewPrivacyDialog(Context context, String title, String message, ClickableSpan span, boolean isDarkMode) {
        final View view = LayoutInflater.from(context).inflate(R.layout.hear_dialog_avatar_privacy_new, null);
        final TextView textView = view.findViewById(R.id.dialog_avatar_user_privacy_text);
        String contentString = context.getResources().getString(R.string.hear_avatar_user_privacy_policy_activity_content);
        if (!isDarkMode) {
            textView.setTextColor(context.getColor(R.color.common_color_user_privacy_policy_dialog_title_light));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(contentString);
        // The user service link sits ten characters before the privacy policy link.
        builder.setSpan(new DialogUtilsUserServiceSpan(null, context), PERMISSION_TEXT_HIGHLIGHT_START_INDEX_NEW - 10, PERMISSION_TEXT_HIGHLIGHT_END_INDEX_NEW - 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.hear_btn_blue_color)), PERMISSION_TEXT_HIGHLIGHT_START_INDEX_NEW - 10, PERMISSION_TEXT_HIGHLIGHT_END_INDEX_NEW - 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The caller's span receives privacy policy taps before PrivacyActivity opens.
        builder.setSpan(new DialogUtilsPrivacyPolicySpan(span, context), PERMISSION_TEXT_HIGHLIGHT_START_INDEX_NEW, PERMISSION_TEXT_HIGHLIGHT_END_INDEX_NEW, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new DialogUtilsNoUnderlineColorSpan(ContextCompat.getColor(context, R.color.hear_btn_blue_color)), PERMISSION_TEXT_HIGHLIGHT_START_INDEX_NEW, PERMISSION_TEXT_HIGHLIGHT_END_INDEX_NEW, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(context.getColor(android.R.color.transparent));

        // setChecked runs before the listener is attached, so it does not touch dialogChecked. The
        // static is reset here to match the unchecked box.
        final CheckBox userExperienceCheckBox = view.findViewById(R.id.user_experience_program_checkbox);
        userExperienceCheckBox.setChecked(false);
        dialogChecked = false;
        userExperienceCheckBox.setButtonDrawable(R.drawable.hear_vigour_btn_check_light);
        // From here on each toggle writes dialogChecked, so isIsDialogChecked follows the box.
        userExperienceCheckBox.setOnCheckedChangeListener(new DialogUtilsCheckedListener());

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.SlideDialogTheme).setView(view);
        return builder1;
    }

    /**
     * The title argument is shown as the body text; TextUtils.isEmpty treats null and "" alike, so
     * both fall back to the default permission message.
     */
    public static AlertDialog.Builder setPermissionDialog(Context context, String title) {
        final View view = LayoutInflater.from(context).inflate(R.layout.hear_dialog_message_permission, null);
        final TextView textView = view.findViewById(R.id.dialog_message_user_privacy);
        view.findViewById(R.id.ll_user_privacy);

        if (TextUtils.isEmpty(title)) {
            textView.setText(context.getResources().getString(R.string.hear_permission_dialog_content));
        } else {
            textView.setText(title);
        }

        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(context, R.style.SlideDialogTheme).setView(view);
        // Only outside the vivo flavor does the body get the light color and a custom title.
        if (!FlavorUtil.isFlavorVivo()) {
            textView.setTextColor(context.getColor(R.color.common_color_user_privacy_policy_dialog_title_light));
            // Passing true makes the custom title bold; because the flavor is not vivo here,
            // setDialogTitle takes its custom title branch.
            setDialogTitle(context, permissionBuilder, context.getResources().getString(R.string.hear_permission_dialog_title), true);
        }
        return permissionBuilder;
    }

    /**
     * Reports the last reset or toggle, whichever came later, across all new privacy dialogs.
     */
    public static boolean isIsDialogChecked() {
        return dialogChecked;
    }

    /**
     * Styling waits for onShow because AlertDialog.getButton returns null before the dialog is
     * created. Buttons change only when both the ROM 13 check and the vivo flavor hold; otherwise
     * they keep the theme look.
     */
    public static void setPositiveBtnStyle(AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (RomVersionUtil.isRom13() && FlavorUtil.isFlavorVivo()) {
                    // Resources come from the application context, not the dialog's own context.
                    final Context context = BaseApplication.getAppContext();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    // Sets the variable font weight axis: 700 for confirm, 600 for cancel.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings("'wght' 700");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
    }

    /**
     * On ROM 13 with the vivo flavor the newer layout and fuller button styling are used. Confirm
     * deletes all messages and shows a toast only when msgModel is non-null; with null it just
     * closes. setCancelable(false) means back and outside taps do not close it, so only the
     * buttons do.
     */
    public static AlertDialog createClearConfirmDialog(final Context context, MessageModel msgModel) {
        final boolean isNewLayout = RomVersionUtil.isRom13() && FlavorUtil.isFlavorVivo();
        View view = isNewLayout ? LayoutInflater.from(context)
                .inflate(R.layout.hear_dialog_msg_content_new, null) : LayoutInflater.from(context)
                .inflate(R.layout.hear_dialog_msg_content, null);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.SlideDialogTheme)
                .setView(view)
                .setPositiveButton(context.getResources()
                        .getString(R.string.hear_dialog_clear_msg_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (msgModel != null) {
                            msgModel.delAllMsg(null);
                            ToastUtils.showToast(R.string.hear_settings_msg_clean_success, Toast.LENGTH_SHORT);
                        }
                    }
                }).setNegativeButton(context.getResources()
                        .getString(R.string.hear_common_word_dialog_btn_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Both branches use the delete color for confirm; only the new layout adds a
                // background and font weights.
                if (isNewLayout) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_del, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_del, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings("'wght' 700");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings("'wght' 600");
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_del, null));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                }
            }
        });
        // Runs after create, once the dialog has a window to adjust.
        changeDialogWindow(context, dialog.getWindow());
        return dialog;
    }

    /**
     * content becomes the plain-weight title. confirmText must be non-null; an empty string
     * selects the default delete label. clickListener must be non-null, since confirm calls it.
     * status 0 picks delete colors, any other value the ok colors, and only when ROM 13 and
     * isNewCreate both hold.
     */
    public static AlertDialog createNewConfirmDialog(final Context context, String content, String confirmText, int status, boolean isNewCreate,final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SlideDialogTheme);
        setDialogTitle(context, builder, content, false);
        AlertDialog dialog = builder.setPositiveButton(confirmText.isEmpty() ? context.getResources()
                .getString(R.string.hear_common_word_dialog_btn_delete) : confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickListener.onClick(dialog,which);
            }
        }).setNegativeButton(context.getResources()
                .getString(R.string.hear_common_word_dialog_btn_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (RomVersionUtil.isRom13() && isNewCreate) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColorStateList(status == 0 ? R.color.vigour_alert_dialog_btn_text_del : R.color.vigour_alert_dialog_btn_text_ok, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(status == 0 ? R.drawable.vigour_alert_dialog_btn_background_del : R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings("'wght' 700");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        changeDialogWindow(context, dialog.getWindow());
        return dialog;
    }

    /**
     * Empty or null content leaves the builder without a title. The vivo flavor uses the standard
     * title; other flavors get an inflated, centered title that is bold only when isDarkMode is
     * true.
     */
    public static void setDialogTitle(Context context, AlertDialog.Builder builder, String content, boolean isDarkMode) {
        if (!TextUtils.isEmpty(content) && (FlavorUtil.isFlavorVivo())) {
            builder.setTitle(content);
        } else if (!TextUtils.isEmpty(content)) {
            View titleRoot = LayoutInflater.from(context).inflate(R.layout.hear_store_dialog_title, null);
            TextView textView = titleRoot.findViewById(R.id.tv_title);
            if (isDarkMode) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(content);
            builder.setCustomTitle(titleRoot);
        }
    }

    /**
     * The Activity is held weakly so the button listeners do not keep it alive. Both buttons store
     * false under "sp_short_cut_notify" when the checkbox is ticked and then finish the Activity;
     * confirm first adds the launcher shortcut and reports a trace event. An exception is logged,
     * and any later step in that handler is skipped, so a failing addShortcut2Launcher leaves the
     * preference and Activity untouched.
     */
    public static AlertDialog createShortCutCheckedDialog(Activity activity) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        View notifyView = LayoutInflater.from(activity)
                .inflate(R.layout.hear_dialog_short_cut, null);
        CheckBox checkBox = notifyView.findViewById(R.id.checkbox_not_notify);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.SlideDialogTheme).setView(notifyView)
                .setTitle(R.string.hear_permission_dialog_title)
                .setPositiveButton(R.string.hear_short_cut_dialog_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ShortCutUtil.addShortcut2Launcher();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("channel", "1");
                            // Sends channel=1 with the event; the last argument passes the flavor
                            // flag.
                            VCodeReportUtil.getInstance().reportTraceEvent(0,
                                    "A678|1|9|10", params, FlavorUtil.isFlavorVivo());
                            if (checkBox.isChecked()) {
                                SPUtils.putCommit("sp_short_cut_notify", false);
                            }
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                activity.finish();
                            }
                        } catch (Exception e) {
                            Logit.e("DialogUtils", "error is ", e);
                        }
                    }
                }).setNegativeButton(R.string.hear_short_cut_dialog_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing explicitly here; the confirm handler relies on AlertDialog
                        // closing itself after a button click.
                        dialog.dismiss();
                        try {
                            if (checkBox.isChecked()) {
                                SPUtils.putCommit("sp_short_cut_notify", false);
                            }
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                activity.finish();
                            }
                        } catch (Exception e) {
                            Logit.e("DialogUtils", "error is ", e);
                        }
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Unlike setPositiveBtnStyle this checks only the ROM, not the flavor.
                if (RomVersionUtil.isRom13()) {
                    final Context context = BaseApplication.getAppContext();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings("'wght' 700");
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });

        return dialog;
    }

    /**
     * Replaces any OnShowListener on the dialog and always styles both buttons bold with the store
     * colors. The dialog must have both buttons, since getButton returns null for a missing one.
     */
    public static void setStoreDialogTextColor(Context context, AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(context.getColor(R.color.hear_store_privacy_negative_color));
                negativeButton.setTypeface(Typeface.DEFAULT_BOLD);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(context.getColor(R.color.hear_store_privacy_positive_color));
                positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
    }

    /**
     * The buttons live in the inflated layout, not in AlertDialog's button bar, so a tap does not
     * close the dialog; the listeners must dismiss it themselves and must be non-null.
     */
    public static AlertDialog createNewDeleteConfirmDialog(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.hear_dialog_avatar_delete_common_words, null);
        AnimRoundRectButton confirmBtn = view.findViewById(R.id.delete_common_words_btn);
        confirmBtn.setBgLineColor(context.getColor(R.color.hear_delete_common_word_color));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onClick(v);
            }
        });
        TextView cancelBtn = view.findViewById(R.id.delete_common_words_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.SlideDialogTheme).setView(view).create();
        changeDeleteDialogWindow(context, dialog.getWindow());
        return dialog;
    }

    /**
     * The vivo flavor keeps its window attributes as they are. Other flavors get a full width
     * sheet at the bottom, lifted by the dimension minus the navigation bar height; with a 174 px
     * dimension and a 126 px bar, y is 48 px. A taller bar makes y negative.
     */
    public static void changeDialogWindow(Context context, Window window) {
        if (context == null || window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (!FlavorUtil.isFlavorVivo()) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(context);
            attributes.y = context.getResources().getDimensionPixelSize(R.dimen.hear_common_dimen_dp_58) - navigationBarHeight;
        }

        window.setAttributes(attributes);
    }

    /**
     * Always a bottom sheet of fixed dimension width, with the same y offset rule as
     * changeDialogWindow.
     */
    public static void changeDeleteDialogWindow(Context context, Window window) {
        if (context == null || window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = context.getResources().getDimensionPixelSize(R.dimen.hear_avatar_delete_common_word_dialog_width);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(context);
        attributes.y = context.getResources().getDimensionPixelSize(R.dimen.hear_common_dimen_dp_58) - navigationBarHeight;

        window.setAttributes(attributes);
    }

}
