package com.vivo.accessibility.hear.model;

import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.util.Constant;

import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

/**
 * Reads one page of messages: limit messages after skipping offset, the oldest first (order 0)
 * or the newest first (order 1). Either way the page comes back oldest first, as the list shows it.
 */
public class MessageQueryFunction implements Function<Integer, List<HearMessage>> {
    public final MessageModel model;
    public final int limit;
    public final int offset;
    public final int order;

    public MessageQueryFunction(MessageModel model, int limit, int offset, int order) {
        this.model = model;
        this.limit = limit;
        this.offset = offset;
        this.order = order;
    }

    @Override
    public List<HearMessage> apply(Integer integer) {
        String sortOrder = (order == 1 ? "modify_time desc" : "modify_time asc") + " limit " + offset + "," + limit;
        List<HearMessage> list = model.find(model.context, Constant.UriContent.CONTENT_URI_MSG, null, null, null, sortOrder);
        if (order == 1) {
            Collections.reverse(list);
        }
        return list;
    }
}
