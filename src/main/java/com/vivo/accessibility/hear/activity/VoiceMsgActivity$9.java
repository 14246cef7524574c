/*
 * RxJava mapping step that stores a batch of HearMessage items in the activity's MessageModel,
 * creating the model on first use, and emits the number added as an Integer.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.model.MessageModel;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

public class VoiceMsgActivity$9 implements Function<List<HearMessage>, Object> {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$9(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // io.reactivex.functions.Function
    public Object apply(@NonNull List<HearMessage> list) throws Exception {
        if (activity.messageModel == null) {
            activity.messageModel = new MessageModel();
        }
        int added = activity.messageModel.add(list);
        // A count of zero or less throws IllegalArgumentException, which turns the stream into an
        // error instead of a value, so downstream only sees positive counts.
        if (added > 0) {
            return Integer.valueOf(added);
        }
        throw new IllegalArgumentException();
    }
}
