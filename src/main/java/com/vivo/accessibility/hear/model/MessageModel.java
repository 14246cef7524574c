/*
 * Maps HearMessage objects to and from rows of the message table behind a content URI, using the
 * add, delete, update and query helpers inherited from AbsModel. toContentValues and
 * transformToContentValues turn messages into rows for inserts, and extractData turns a cursor row
 * back into a message. Single-message deletes and updates find their row by modify_time, while the
 * bulk delete matches _id values. Queries are wrapped in an Observable that runs a
 * MessageQueryFunction with a limit, an offset and a last argument that is 0 for getMessages and 1
 * for getMessagesDesc.
 */
package com.vivo.accessibility.hear.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.util.Constant;
import com.vivo.accessibility.lib.db.AbsModel;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.CollectionUtils;

import io.reactivex.Observable;

import java.util.List;

public class MessageModel extends AbsModel<HearMessage> {

    public final Context context;

    public MessageModel(){
        context = BaseApplication.getAppContext();
    }

    /**
     * Returns null for a null message. The row does not set _id or success; success is written
     * only by updateTtsMessage.
     */
    public static ContentValues toContentValues(HearMessage message){
        if (message == null){
            return null;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_content", message.getMsgContent());
        contentValues.put("msg_type", message.getMsgType());
        contentValues.put("play_progress", message.getPlayProgress());
        contentValues.put("modify_time", message.getModifyTime());
        contentValues.put("description", message.getDesc());
        //标记
        contentValues.put("mark", message.getMark());
        return contentValues;
    }

    public int add(List<HearMessage> messageList){

        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        // The whole list is converted first and handed over as one array in a single add call.
        ContentValues[] contentValues = transformToContentValues(messageList);
        return add(context, uri, contentValues);
    }

    /**
     * 添加一条消息
     */
    public void addMsg(HearMessage message, DataManager.AddedCallBack addedCallBack){
        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        ContentValues contentValues = toContentValues(message);
        this.addSingleAsync(context, uri, contentValues, addedCallBack);
    }

    /**
     * 删除一条消息
     */
    public void delMsg(HearMessage message, DataManager.DeletedCallBack deletedCallBack){
        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        // modify_time acts as the row key here rather than _id, so every row sharing this
        // modify_time matches the selection.
        long msgId = message.getModifyTime();
        String selection = "modify_time = ?";
        String args[] = { String.valueOf(msgId) };
        this.deleteAsync(context, uri, selection, args, deletedCallBack);
    }

    /**
     * 清空消息，一次性删除多条消息
     */
    public void delMsgs(List<HearMessage> messages, DataManager.DeletedCallBack deletedCallBack){
        StringBuilder sb = new StringBuilder("_id in (");

        // For three messages the loop builds "_id in ( ? , ? , ? )" and fills sid with their ids
        // in the same order, one argument per placeholder.
        int len = CollectionUtils.isEmpty(messages) ? 0 : messages.size();
        String[] sid = new String[len];
        for (int i = 0; i < len; i ++){
            HearMessage message = messages.get(i);
            if (message != null){
                // The first placeholder gets no leading comma and each later one does, keeping the
                // list well formed.
                if (i == 0){
                    sb.append(" ? ");
                } else {
                    sb.append(" , ? ");
                }
                sid[i] = String.valueOf(message.getMsgId());
            }
        }
        sb.append(" )");

        Uri uri = Constant.UriContent.CONTENT_URI_MSG;

        String selection = sb.toString();
        this.deleteAsync(context, uri, selection, sid, deletedCallBack);
    }

    /**
     * 删除数据库所有消息
     */
    public void delAllMsg(DataManager.DeletedCallBack deletedCallBack){
        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        // No selection or arguments are passed, so no row filter is applied.
        deleteAsync(context, uri, null, null, deletedCallBack);
    }

    /**
     * 语音识别结束后更新默认内容
     * @param message 需要更新的消息
     * @param updatedCallBack 更新成功后回调
     */
    public void updateAsrMessageContent(HearMessage message, DataManager.UpdatedCallBack updatedCallBack){
        // Only msg_content is written, so the other columns of the matched row keep their values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_content", message.getMsgContent());
        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        String selection = "modify_time = ?";
        long id = message.getModifyTime();
        String[] args = { String.valueOf(id) };
        update(context, uri, contentValues, selection, args, updatedCallBack);
    }

    /**
     * 更新消息状态
     * @param message 需要更新的消息
     * @param updatedCallBack 更新成功后回调
     */
    public void updateTtsMessage(HearMessage message, DataManager.UpdatedCallBack updatedCallBack){
        ContentValues contentValues = new ContentValues();
        // The message status is stored in the success column, the same column extractData reads
        // back into setStatus.
        contentValues.put("success", message.getStatus());
        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        String selection = "modify_time = ?";
        long id = message.getModifyTime();
        String[] args = { String.valueOf(id) };
        update(context, uri, contentValues, selection, args, updatedCallBack);
    }

    /**
     * 更新标记
     * @param message 需要更新的消息
     * @param updatedCallBack 更新成功后回调
     */
    public void updateMessageMark(HearMessage message, DataManager.UpdatedCallBack updatedCallBack){
        ContentValues contentValues = new ContentValues();
        contentValues.put("mark", message.getMark());
        Uri uri = Constant.UriContent.CONTENT_URI_MSG;
        String selection = "modify_time = ?";
        long id = message.getModifyTime();
        String[] args = { String.valueOf(id) };
        update(context, uri, contentValues, selection, args, updatedCallBack);
    }

    /**
     * 获取最新的数据库消息
     * @return 已有消息
     */
    public Observable<List<HearMessage>> getMessages(int limit, int offset){
        // Observable.just(0) only supplies one item to trigger the map; the query runs when the
        // stream is subscribed, on whatever scheduler the caller chooses.
        return Observable.just(0)
                .map(new MessageQueryFunction(this, limit, offset, 0));
    }

    /**
     * 从数据库获取倒序查询的消息
     */
    public Observable<List<HearMessage>> getMessagesDesc(int limit, int offset){
        // Identical to getMessages except that the last argument to MessageQueryFunction is 1
        // instead of 0.
        return Observable.just(0)
                .map(new MessageQueryFunction(this, limit, offset, 1));
    }

    /**
     * 将消息数组转化成contentValues数组
     * @param messageList 消息队列
     * @return  contentValues数组
     */
    public ContentValues[] transformToContentValues(List<HearMessage> messageList){
        int len = CollectionUtils.isEmpty(messageList) ? 0 : messageList.size();
        // The array has one slot per list entry, so a null message leaves a null element at its
        // index.
        ContentValues[] contentValues = new ContentValues[len];
        for (int i = 0; i < len; i ++ ){
            HearMessage message = messageList.get(i);
            if (message != null){
                contentValues[i] = toContentValues(message);
            }
        }
        return contentValues;
    }

    @Override
    public HearMessage extractData(Context context, Cursor resultCursor) {

        HearMessage message = new HearMessage();

        // Each column index is looked up by name on every call, so the order of columns in the
        // cursor does not matter.
        int columnId = resultCursor.getColumnIndex("_id");
        message.setMsgId(resultCursor.getInt(columnId));

        int columnMsg = resultCursor.getColumnIndex("msg_content");
        message.setMsgContent(resultCursor.getString(columnMsg));

        int columnType = resultCursor.getColumnIndex("msg_type");
        message.setMsgType(resultCursor.getInt(columnType));

        int columnModTime = resultCursor.getColumnIndex("modify_time");
        message.setModifyTime(resultCursor.getLong(columnModTime));

        int columnSuccess = resultCursor.getColumnIndex("success");
        message.setStatus(resultCursor.getInt(columnSuccess));

        //加载消息Mark
        int columnMark = resultCursor.getColumnIndex("mark");
        message.setMark(resultCursor.getString(columnMark));

        return message;
    }
}
