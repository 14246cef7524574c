/*
 * Backs a chat-style RecyclerView of HearMessage items, using a TTS bubble for message type 2 and
 * a voice bubble for every other type, and links each row to text selection, marks, multi-select
 * checkboxes and TTS playback. Playback is tracked by two shared fields: playingMsgId, which holds
 * a message's modify time, and playingPosition, which holds its list index. addMsg,
 * switchTtsHolder, updateProgress and the removal methods must keep these two fields in step. A
 * newly added TTS message is queued in pendingTtsId and starts when onBindViewHolder reaches it. A
 * tap on a TTS row switches playback after a 300 ms delay, which a double tap on the last ASR
 * message can cancel.
 */
package com.vivo.accessibility.hear.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.hear.ui.text.OnSelectListener;
import com.vivo.accessibility.hear.ui.text.SelectTextHelper;
import com.vivo.accessibility.hear.util.WebrtcUtil;
import com.vivo.accessibility.lib.listener.ListenerTtsOnEnd;
import com.vivo.accessibility.lib.listener.TtsMsgControlListener;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NightModeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VoiceMsgRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "VoiceMsgRecyclerAdapter";
    /**
     * Last text reported by the selection helper's onTextSelected callback; getSelectContent
     * returns it.
     */
    public CharSequence selectContent;
    //msg message.  newest msg on the bottom.
    public ArrayList<HearMessage> messages = new ArrayList<>();
    //为给予连续消息手动播放的体验，暂缓一段时间（300ms）播放tts.
    public Runnable pendingTtsRunnable;
    /**
     * Modify time of a newly added TTS message that should start playing by itself when its row is
     * bound; -1 means nothing is queued, and onBindViewHolder resets it once used.
     */
    public long pendingTtsId = -1;
    //在msgs中对应 tts 的 msg
    public long playingMsgId = -1;
    //当前处于正在Tts播放阶段的event pos
    public int playingPosition = -1;
    /**
     * Stops and plays speech, holds the TTS end-report entity and looks up rows; every playback
     * path calls through it, so it has to be set.
     */
    public TtsMsgControlListener ttsListener;
    //当前选中的消息
    public List<HearMessage> checkedMsgs = new ArrayList<>();
    //当前的消息是否处于多选状态
    public boolean multiSelect = false;
    /**
     * Receives the shared checkedMsgs list itself, not a copy, after each checkbox toggle; may be
     * null.
     */
    public MsgSelectListener msgSelectListener = null;
    /**
     * Selection helper of the row last tapped or long-pressed; it is reset before another row
     * takes over, so at most one row keeps a selection.
     */
    public SelectTextHelper textHelper;

    /**
     * Row of the last long press; mStart and mEnd hold the range from the latest selection
     * callbacks, and addMark reads all three, with -1 meaning no range.
     */
    public int mPosition;
    public int mStart = -1;
    public int mEnd = -1;
    /**
     * Passed to each row's SelectTextHelper during binding, so a new size reaches a row only when
     * that row is bound again.
     */
    public int fontSize = 20;

    /**
     * The handler posts the delayed TTS switch that row taps schedule.
     */
    public VoiceMsgRecyclerAdapter(TtsMsgControlListener listener, Handler handler) {
        this.ttsListener = listener;
        this.handler = handler;
    }

    /**
     * Removes one message while keeping playingPosition on the same playing message: the message
     * at the old index is remembered and found again, so playing at 3 and removing index 1 gives
     * 2. If the playing message was the one removed, indexOf returns -1 and TTS stops.
     */
    public void notifyRemovedMsg(HearMessage msg) {
        if (msg != null) {
            HearMessage temp = null;
            if (isValidPosition(playingPosition)) temp = messages.get(playingPosition);
            messages.remove(msg);
            if (temp != null) {
                int index = messages.indexOf(temp);
                playingPosition = index;
                if (!isValidPosition(playingPosition)) ttsListener.stopTts(null);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a mark over mStart..mEnd to the message at mPosition, redraws that row and saves the
     * marks through the listener; an unset or empty range does nothing.
     */
    public void addMark() {
        if (mStart >= 0 && mEnd >= 0 && mStart != mEnd) {
            HearMessage msg = getMessage(mPosition);
            msg.addMark(mStart, mEnd);
            notifyItemChanged(mPosition);
            ttsListener.updateMsgMark(msg);
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public interface MsgSelectListener {
        void onMsgSelectChange(List<HearMessage> msgs);
    }

    public MsgSelectListener getMsgSelectListener() {
        return msgSelectListener;
    }

    public void setMsgSelectListener(MsgSelectListener listener) {
        this.msgSelectListener = listener;
    }

    /**
     * Called on a second tap within 300 ms on the last ASR message.
     */
    public void setOnDoubleClick(View.OnClickListener listener) {
        this.doubleClickListener = listener;
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType, which returns the message type: 2 gets the TTS
        // layout, and anything else gets the voice layout, including the fallback 1.
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hear_view_tts_msg, parent, false);
            holder = new TtsMsgViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hear_view_voice_msg, parent, false);
            holder = new VoiceMsgViewHolder(view);
        }
        return holder;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public HearMessage getMessage(int position) {
        if (isValidPosition(position)) return messages.get(position);
        return null;
    }
    public Handler handler;
    public View.OnClickListener doubleClickListener = null;

    @Override
    public void onBindViewHolder(@NonNull @NotNull final RecyclerView.ViewHolder holder, final @SuppressLint("RecyclerView") int position) {
        if (isValidPosition(position)) {
            HearMessage msg = messages.get(position);
            boolean forbiddenTTS = msg.isForbiddenTTS();
            AppCompatCheckBox checkBox;
            TextView content;
            if (holder instanceof TtsMsgViewHolder) {
                TtsMsgViewHolder ttsHolder = (TtsMsgViewHolder) holder;
                checkBox = ttsHolder.getCheckBox();
                content = ttsHolder.content;
                long id = msg.getModifyTime();
                content.setText(msg.getMsgContent());
                // Auto-play for a message queued by addMsg: the end report is typed auto, progress
                // is cleared and playback is switched, and either forbidden flag makes
                // switchTtsHolder skip speaking. forbiddenOnce covers only this one auto-play and
                // is cleared here.
                if (msg.getModifyTime() == pendingTtsId) {
                    msg.setPlayProgress(0);
                    ttsListener.getTtsEndEntity().setProId(id);
                    ttsListener.getTtsEndEntity().setType("auto");
                    ttsHolder.updateProgress(0);
                    boolean forbiddenOnce = msg.isForbiddenOnce();
                    switchTtsHolder(ttsHolder, id, (forbiddenTTS || forbiddenOnce));
                    msg.setForbiddenOnce(false);

                    pendingTtsId = -1;
                }
                // Status 0 fills the bar to 100 on rows other than the playing one and hides the
                // error icon; any other status leaves the bar empty and shows the icon. The
                // playing row starts empty here, and updateProgress changes it after that.
                boolean err = msg.getStatus() == 0;
                if (playingPosition != position) {
                    if (err) {
                        ((TtsMsgViewHolder) holder).updateProgress(100);
                    } else {
                        ((TtsMsgViewHolder) holder).updateProgress(0);
                    }
                } else {
                    ((TtsMsgViewHolder) holder).updateProgress(0);
                }
                if (err) {
                    ttsHolder.showErrNotify(View.GONE);
                } else {
                    ttsHolder.showErrNotify(View.VISIBLE);
                }

            } else {
                VoiceMsgViewHolder msgHolder = (VoiceMsgViewHolder) holder;
                checkBox = msgHolder.checkBox2;
                content = msgHolder.content2;
                NightModeUtil.setForbidNightMode(content);
                content.setText(msg.getMsgContent());
            }

            content.setTag(msg);

            // In multi-select each checkbox tap flips the message's check flag and then adds it to
            // checkedMsgs, without duplicates, or removes it; outside multi-select the box is
            // hidden.
            if (multiSelect) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(msg.isCheck());
                checkBox.setClickable(true);
                checkBox.setOnClickListener(v -> {
                    msg.setCheck(!msg.isCheck());
                    if (msg.isCheck() && !checkedMsgs.contains(msg))
                        checkedMsgs.add(msg);
                    else checkedMsgs.remove(msg);
                    if (msgSelectListener != null) msgSelectListener.onMsgSelectChange(checkedMsgs);
                });
            } else checkBox.setVisibility(View.GONE);

            ((BaseViewHolder) holder).selectText(content, content.getContext(), !multiSelect && (msg.getMsgType() == 2 || msg.isLastAsr()),
                    (holder instanceof TtsMsgViewHolder), msg.getMarkList(), fontSize, new OnSelectListener() {
                        // Time of the previous tap, used to detect a double tap. It belongs to
                        // this listener, which is created anew on every bind. Long-press selection
                        // is enabled only outside multi-select, and only for TTS messages or the
                        // last ASR message.
                        private long lastClickTime = 0;
                        // Set by a long press and cleared by a tap or a reset, so that taps on
                        // marks while text is selected don't remove them.
                        private boolean longClicked = false;

                        @Override
                        public void onTextSelected(CharSequence content) {
                            selectContent = content;
                        }

                        @Override
                        public void onTextSelectedStart(int start, int end) {
                            mStart = start;
                            mEnd = end;
                        }

                        @Override
                        public void onTextSelectedEnd(int start, int end) {
                            mStart = start;
                            mEnd = end;
                            ttsListener.onLongClick(content, holder instanceof VoiceMsgViewHolder);
                        }

                        @Override
                        public void onLongClick(View view) {
                            longClicked = true;
                            mPosition = position;
                            resetMsgTextHelper();
                            textHelper = ((BaseViewHolder) holder).textHelper;
                            textHelper.selectAll();
                            ttsListener.onLongClick(content, holder instanceof VoiceMsgViewHolder);
                        }

                        @Override
                        public void onResetClick() {
                            longClicked = false;
                        }

                        @Override
                        public void onClickMark(int start, int end) {
                            if (longClicked) return;
                            msg.removeMark(start, end);
                            notifyItemChanged(position);
                            ttsListener.updateMsgMark(msg);
                        }

                        @Override
                        public void onClick(View view) {
                            longClicked = false;
                            HearMessage m = (HearMessage) view.getTag();
                            if (m == null) return;
                            long clickTime = SystemClock.elapsedRealtime();
                            // Double tap: only the last ASR message qualifies, only when a
                            // double-click listener is set, and only when the taps are under 300
                            // ms apart. If a delayed TTS switch is still pending, it is cancelled
                            // and the tap ends here. If nothing is pending, the tap also continues
                            // as a single tap.
                            if (m.isLastAsr() && doubleClickListener != null && (clickTime - lastClickTime) < 300 ) {
                                doubleClickListener.onClick(view);
                                if (pendingTtsRunnable != null) {
                                    handler.removeCallbacks(pendingTtsRunnable);
                                    pendingTtsRunnable = null;
                                    lastClickTime = clickTime;
                                    return;
                                }
                            }
                            resetMsgTextHelper();
                            textHelper = ((BaseViewHolder) holder).textHelper;
                            // Voice rows send a stop action and then the message text through
                            // WebrtcUtil.
                            if (holder instanceof VoiceMsgViewHolder) {
                                WebrtcUtil.getInstance().sendStopActionMsg();
                                WebrtcUtil.getInstance().sendUserText(msg.getMsgContent());
                            }
                            // TTS rows wait 300 ms before switching playback so a double tap can
                            // cancel it; if the switch makes this message the one playing,
                            // playingPosition is pointed at this row.
                            if (holder instanceof TtsMsgViewHolder) {
                                pendingTtsRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        msg.setPlayProgress(0);
                                        ((TtsMsgViewHolder) holder).updateProgress(0);
                                        switchTtsHolder((TtsMsgViewHolder) holder, msg.getModifyTime(), forbiddenTTS);
                                        if (playingMsgId == msg.getModifyTime()) playingPosition = position;
                                        pendingTtsRunnable = null;
                                    }
                                };
                                handler.postDelayed(pendingTtsRunnable, 300);
                            }
                            lastClickTime = clickTime;
                        }
                    });
        }
    }

    public void resetMsgTextHelper() {
        if (textHelper != null) textHelper.reset();
    }

    public void setMultiSelect(boolean isMulti) {
        this.multiSelect = isMulti;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Appends a message. A TTS message (type 2) first ends the current playback through a reset
     * updateProgress, then becomes playingPosition and is queued in pendingTtsId so its bind
     * starts it. With 4 messages, for example, the new one lands at index 4 and playingPosition
     * becomes 4.
     */
    public void addMsg(HearMessage msg) {
        messages.add(msg);
        if (msg.getMsgType() == 2) {
            pendingTtsId = msg.getModifyTime();
            updateProgress(true, 100, playingMsgId, false);
            playingPosition = messages.size() - 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Prepends older messages and shifts playingPosition by their count: playing at 2 with 5 added
     * gives 7.
     */
    public void updateMsgToFront(List<HearMessage> msgs) {
        messages.addAll(0, msgs);
        if (playingPosition != -1) playingPosition += msgs.size();
        notifyDataSetChanged();
    }

    public void clearMsg() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Falls back to type 1, which gets the voice layout, for an invalid index.
     */
    public int getItemViewType(int position) {
        return isValidPosition(position) ? messages.get(position).getMsgType() : 1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public long getPlayingMsgId() {
        return playingMsgId;
    }


    /**
     * False for an empty list and for any index outside 0..size-1, which keeps the -1 markers away
     * from messages.get.
     */
    public final boolean isValidPosition(int position) {
        return !CollectionUtils.isEmpty(messages) && position < messages.size() && position >= 0;
    }

    public final void switchTtsHolder(TtsMsgViewHolder ttsHolder, long id, boolean forbiddenTTS) {
        Logit.d("HearDebug", "updateCurrentTtsViewHolder id: " + id + ", mcurrentid: " + playingMsgId + ", forbiddenTTS: " + forbiddenTTS);
        // Tapping the message already recorded as playing stops it and records a manual interrupt.
        // The non-reset updateProgress then sets its status to 0 and fills its bar, and both
        // playing fields are cleared.
        if (id == playingMsgId) {//当前选中就是正在播放或已经播放完的
            ttsListener.stopTts(null);
            ttsListener.getTtsEndEntity().setInterruptType("manual");
            ttsListener.getTtsEndEntity().setResult("interrupt");
            ttsListener.getTtsEndEntity().setErrorCode(1);
            ttsListener.getTtsEndEntity().setReason("1");
            ttsListener.resetStartTime();
            updateProgress(false, 100, id, false);
            playingPosition = -1;
            playingMsgId = -1;
        } else {//当前为切换的item
            // Another message is playing: its interrupt is recorded and a reset updateProgress
            // clears the playing fields and reports its end before the new id takes over.
            if (playingMsgId != -1) {
                ttsListener.getTtsEndEntity().setProId(playingMsgId);
                ttsListener.getTtsEndEntity().setInterruptType("manual");
                ttsListener.getTtsEndEntity().setResult("interrupt");
                ttsListener.getTtsEndEntity().setErrorCode(1);
                ttsListener.getTtsEndEntity().setReason("1");
                ttsListener.resetStartTime();
                updateProgress(true, 100, playingMsgId, false);
            }
            playingMsgId = id;
            ttsListener.getTtsEndEntity().setProId(playingMsgId);
            ttsListener.getTtsEndEntity().setType("manual");
            // Speech starts only from the stop callback, after the previous speech has ended. A
            // forbidden message is not spoken and is reset as if finished, which takes effect only
            // when playingPosition already points at this message.
            ttsListener.stopTts(new ListenerTtsOnEnd() {
                @Override
                public void ttsOnEnd() {
                    if (!forbiddenTTS) {
                        Logit.d("HearDebug", "playtts: " + ttsHolder.getContent().getText().toString());
                        ttsListener.playTts(ttsHolder.getContent().getText().toString()
                                , id);
                    } else {
                        updateProgress(true, 100, playingMsgId, false);
                    }
                }
            });
        }
    }

    /**
     * Applies a progress value to the playing row and settles the message status, either ending
     * playback (reset) or marking the message with status 0.
     */
    public void updateProgress(boolean reset, int progress, long progressId, boolean allProgressShow) {
        // Acts only when the row at playingPosition still holds the message with progressId, so
        // calls for any other message do nothing.
        if (isValidPosition(playingPosition) && messages.get(playingPosition).getModifyTime() == progressId) {
            RecyclerView.ViewHolder curFocusHolder = ttsListener.getCurrentView(playingPosition);
            HearMessage curFocusMsg = messages.get(playingPosition);
            boolean err = curFocusMsg.getStatus() == 0;
            if (curFocusHolder instanceof TtsMsgViewHolder) {
                ((TtsMsgViewHolder) curFocusHolder).updateProgress(progress);
            }
            // Reset ends playback. With allProgressShow the status becomes 20, and a message that
            // had status 0 is saved; the list is then redrawn. In every reset both playing fields
            // are cleared and the end is reported.
            if (reset) {
                if (allProgressShow) {
                    curFocusMsg.setStatus(20);
                    if (err)
                        ttsListener.updateTtsMsg(curFocusMsg);
                    notifyDataSetChanged();
                }
                playingPosition = -1;
                playingMsgId = -1;
                ttsListener.reportTtsEnd();
            } else {
                messages.get(playingPosition).setStatus(0);
                if (!err) {
                    ttsListener.updateTtsMsg(curFocusMsg);
                    notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Voice rows keep their views in content2 and checkBox2, and onBindViewHolder reads these
     * instead of the base fields.
     */
    public static class VoiceMsgViewHolder extends BaseViewHolder {
        public TextView content2;
        public AppCompatCheckBox checkBox2 = null;

        public VoiceMsgViewHolder(View itemView) {
            super(itemView);
            content2 = itemView.findViewById(R.id.voice_msg_content);
            checkBox2 = itemView.findViewById(R.id.msg_check);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public SelectTextHelper textHelper;
        public TextView content;
        public AppCompatCheckBox checkBox = null;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Builds a new selection helper on every bind. The highlight colour depends on isTts, long
         * press follows isCopy, and the message marks and font size are applied.
         */
        public void selectText(TextView content, Context context, Boolean isCopy, Boolean isTts, int[][] markList, int fontSize, OnSelectListener listener) {
            textHelper = new SelectTextHelper.SelectBuilder(content).setCursorHandleColor(context.getResources().getColor(R.color.hear_msg_text_cursor)).setSelectedColor(context.getResources().getColor(isTts ? R.color.hear_msg_text_choose_right : R.color.hear_msg_text_choose_left)).setScrollShow(false).setLongClick(isCopy).setTTS(isTts).setMarkList(markList).setFontSize(fontSize).build();
            textHelper.setSelectListener(listener);
        }

        public AppCompatCheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getContent() {
            return content;
        }
    }

    public static class TtsMsgViewHolder extends BaseViewHolder {
        public ClipDrawable progressDrawable = null;
        public ImageView errIcon;

        public TtsMsgViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.msg_tts_content);
            NightModeUtil.setForbidNightMode(content);
            errIcon = itemView.findViewById(R.id.tts_msg_err_ic);
            checkBox = itemView.findViewById(R.id.msg_check);
        }

        /**
         * Turns the clip level 0..10000 back into a percent, so 5000 gives 50; it needs
         * updateProgress to have cached the drawable first.
         */
        public int getProgress() {
            return progressDrawable.getLevel() * 100 / 10000;
        }

        public void showErrNotify(int visibility) {
            errIcon.setVisibility(visibility);
        }

        public void updateProgress(int progress) {
            if (progressDrawable == null) {
                // The progress layer inside the content background is looked up once and reused.
                progressDrawable = (ClipDrawable) (((LayerDrawable) content.getBackground()).findDrawableByLayerId(R.id.progress));
            }
            // Percent to clip level: 100 becomes 10000, fully shown, and 30 becomes 3000.
            int level = progress * 10000 / 100;
            progressDrawable.setLevel(level);
        }
    }

    public CharSequence getSelectContent() {
        return selectContent;
    }

    //获取勾选的item条目
    public List<HearMessage> getmCheckedMsgs() {
        return checkedMsgs;
    }

    /**
     * Unchecks every selected message before emptying the list, so rows bind unchecked later.
     */
    public void clearSelectMsgs() {
        for (HearMessage message : checkedMsgs) {
            message.setCheck(false);
        }
        checkedMsgs.clear();
    }

    /**
     * Batch form of notifyRemovedMsg: playingPosition follows the playing message or, if that
     * message was removed, TTS stops; the checked list is emptied afterwards.
     */
    public void notifyRemovedCheckMsgs() {
        if (!CollectionUtils.isEmpty(checkedMsgs)) {
            HearMessage temp = null;
            if (isValidPosition(playingPosition)) temp = messages.get(playingPosition);
            messages.removeAll(checkedMsgs);
            if (temp != null) {
                int index = messages.indexOf(temp);
                playingPosition = index;
                if (!isValidPosition(playingPosition)) ttsListener.stopTts(null);
            }
            notifyDataSetChanged();
            checkedMsgs.clear();
        }
    }

    /**
     * Returns -1 for a null message as well as for one not in the list.
     */
    public int indexOf(HearMessage hearMessage) {
        if (hearMessage != null && messages != null) {
            return messages.indexOf(hearMessage);
        } else {
            return -1;
        }
    }
}
