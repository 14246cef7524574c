/*
 * Switches AvatarActivity between its normal layout and the voice message edit view as the soft
 * keyboard shows, hides or changes height, reading and writing the activity's public fields
 * directly. The edit view's common-word area is kept sized to the current keyboard height. When a
 * common-word operation is pending, or on show when the edit view is in common-words mode, the
 * event only clears the pending flag and the layout is left as it is.
 */
package com.vivo.accessibility.hear.activity;

import android.view.View;

import com.vivo.accessibility.lib.util.KeyboardHelper;
import com.vivo.accessibility.lib.util.Logit;

    public class AvatarKeyboardListener implements KeyboardHelper.KeyBoardStateListener {

        public final AvatarActivity activity;

        public AvatarKeyboardListener(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHeightChange(int oldHeight, int newHeight) {
            // Only the common-word area follows height changes; the input area's animated height
            // is not touched here.
            activity.voiceMsgEditView.setCommonWordHeight(newHeight);
        }

        @Override
        public void onShow(int keyboardHeight) {
            // The post-input scroll is requested first on both show and dismiss, whichever branch
            // runs afterwards.
            AvatarActivity.scrollAfterInputAnim(activity);
            activity.voiceMsgEditView.setCommonWordHeight(keyboardHeight);
            if (activity.voiceMsgEditView.isCommonWordsMode()
                    || activity.voiceMsgEditView.operateCommonWord()) {
                activity.voiceMsgEditView.resetOperateCommonWord();
            } else {
                activity.bottomControllerGroup.setVisibility(View.GONE);
                activity.voiceMsgEditView.enterVoiceMsgEditView();
                // The controller group is hidden before the input area animates up by the keyboard
                // height, so the two never show together.
                activity.animateInputHeight(true, keyboardHeight);
                activity.voiceMsgEditView.setVisibility(View.VISIBLE);
                // stateFlag is set only on this path; this listener never clears it.
                activity.stateFlag = true;
            }
        }

        @Override
        public void onDismiss(int keyboardHeight) {
            AvatarActivity.scrollAfterInputAnim(activity);
            if (activity.voiceMsgEditView.operateCommonWord()) {
                activity.scrollToBottom();
                activity.voiceMsgEditView.resetOperateCommonWord();
            } else {
                activity.scrollToBottom();
                // Reverses the show path: the input area animates down by the keyboard height
                // before the edit view exits and the controller group returns.
                activity.animateInputHeight(false, keyboardHeight);
                activity.voiceMsgEditView.exitVoiceMsgEditView();
                activity.bottomControllerGroup.setVisibility(View.VISIBLE);
                Logit.d("Rookieek-AvatarActivity",
                        "onDismiss visible: " + activity.recordIconView.getVisibility()
                                + ", isRecording: " + activity.isRecording);
                // Only when recording is still running and the record icon is shown is its record
                // state refreshed with state 3.
                if (activity.recordIconView.getVisibility() == View.VISIBLE
                        && activity.isRecording) {
                    activity.recordIconView
                            .setRecordState(3, true);
                }
            }

        }
    }
