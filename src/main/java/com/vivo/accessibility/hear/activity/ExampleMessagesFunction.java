/*
 * Adds a list of HearMessage items to the activity's MessageModel as an Rx mapping step, creating
 * the model lazily on first use.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.model.MessageModel;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

    public class ExampleMessagesFunction implements Function<List<HearMessage>, Object> {

        public final AvatarActivity activity;

        public ExampleMessagesFunction(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object apply(@NonNull List<HearMessage> messages) throws Exception {
            // The model is created on demand, so the first list to arrive also initialises it.
            if (activity.messageModel == null) {
                activity.messageModel = new MessageModel();
            }

            final int add = activity.messageModel.add(messages);
            // Zero or a negative count throws, which turns the Rx stream into an error instead of
            // emitting a count.
            if (add <= 0) {
                throw new IllegalArgumentException();
            } else {
                return add;
            }
        }
    }
