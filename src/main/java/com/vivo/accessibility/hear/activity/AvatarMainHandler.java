/*
 * Turns integer message codes into UI actions on AvatarActivity, running each on the looper given
 * to the constructor. Each of codes 1 to 12 maps to one action, mostly a static helper on
 * AvatarActivity. The actions cover network changes, recording shutdown after a network error, the
 * refresh animation, message fetches, scrolling, hiding the slogan and human frames, WebRTC
 * disconnects and avatar activation. The handler keeps no state of its own: it reads and writes
 * activity fields such as needRestartRecognize, messageModel, disposable and isAvatarActive
 * directly, on this looper's thread.
 */
package com.vivo.accessibility.hear.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.util.StringUtil;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.model.MessageModel;
import com.vivo.accessibility.hear.ui.AvatarRecordIconView;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.ThreadPool;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AvatarMainHandler extends Handler {
    public final AvatarActivity activity;

    public AvatarMainHandler(AvatarActivity avatarActivity, Looper looper) {
        super(looper);
        this.activity = avatarActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        // A null message is ignored, and codes outside 1 to 12 reach the default branch and do
        // nothing.
        if (message != null) {
            Logit.d("Rookieek-AvatarActivity", StringUtil.newBuilder("handleMessage: ").append(message.what).toString());
            switch (message.what) {
                case 1:
                    AvatarActivity.handleNetChangeMessage(this.activity, message);
                    return;
                case 2:
                    // Network error: the restart flag is cleared before recording is switched off,
                    // the record icon is reset only if it exists, and the user then sees a short
                    // toast.
                    AvatarActivity avatarActivity = this.activity;
                    avatarActivity.needRestartRecognize = false;
                    avatarActivity.setRecordingState(false);
                    AvatarRecordIconView avatarRecordIconView = this.activity.recordIconView;
                    if (avatarRecordIconView != null) {
                        avatarRecordIconView.setRecordState(1, false);
                    }
                    Toast.makeText(this.activity, this.activity.getString(R.string.hear_net_error_tip), Toast.LENGTH_SHORT).show();
                    return;
                case 3:
                    this.activity.showRefreshAni(true);
                    return;
                case 4:
                    // The model is created on the first fetch and reused by every later code-4
                    // message.
                    if (this.activity.messageModel == null) {
                        this.activity.messageModel = new MessageModel();
                    }
                    // Disposes any earlier fetch so only the latest result reaches
                    // clearMessagesIfEmpty. Without this, an older slow result could arrive after a
                    // newer one.
                    if (this.activity.disposable != null) {
                        this.activity.disposable.dispose();
                        this.activity.disposable = null;
                    }
                    // The fetch runs on the IO pool and its result arrives on the main thread,
                    // where clearMessagesIfEmpty or logError work on the activity. The stored
                    // Disposable lets the next code-4 message cancel it.
                    this.activity.disposable = this.activity.messageModel.getMessages(1, 0).subscribeOn(ThreadPool.IO()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            messages -> this.activity.clearMessagesIfEmpty(messages),
                            throwable -> this.activity.logError(throwable));
                    return;
                case 5:
                    AvatarActivity.scrollAfterInputAnim(this.activity);
                    return;
                case 6:
                    AvatarActivity.hideSloganViewStatic(this.activity);
                    this.activity.enterMainStatus();
                    return;
                case 7:
                    AvatarActivity.hideHumanFrameStatic(this.activity);
                    return;
                case 8:
                    AvatarActivity.hideFullScreenHumanFrame(this.activity);
                    return;
                case 9:
                    AvatarActivity.disconnectWebrtc(this.activity);
                    return;
                case 10:
                    AvatarActivity.disconnectWebrtcAndStopRecognize(this.activity);
                    return;
                case 11:
                    AvatarActivity avatarActivity2 = this.activity;
                    // Only the first activation acts: while isAvatarActive is true, repeated
                    // code-11 messages are ignored, so the status view and slogan check run once
                    // per activation.
                    if (!avatarActivity2.isAvatarActive) {
                        avatarActivity2.isAvatarActive = true;
                        this.activity.showAvatarActiveStatus();
                        this.activity.checkHideSlogan(false);
                        return;
                    }
                    return;
                case 12:
                    AvatarActivity avatarActivity3 = this.activity;
                    // The progress bar is shown only before activation; once code 11 has set
                    // isAvatarActive, code 12 does nothing.
                    if (!avatarActivity3.isAvatarActive) {
                        avatarActivity3.progressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
