/*
 * Shows a list of HearMessage rows, each in a TTS or voice layout picked by its message type, with
 * all text sized to one shared font size in dp. The adapter uses the caller's list object
 * directly, and setFontSize only stores the size, so rows pick it up on their next bind.
 */
package com.vivo.accessibility.hear.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.HearMessage;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.NightModeUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class FontSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "FontSizeAdapter";

    /**
     * Replaced by the constructor argument, so the adapter shares the caller's list rather than
     * copying it.
     */
    public ArrayList<HearMessage> messages = new ArrayList<>();
    /**
     * Text size in dp applied to every row on bind; 20 until setFontSize is called.
     */
    public int fontSize = 20;

    public FontSizeAdapter(ArrayList<HearMessage> messages) {
        this.messages = messages;
    }

    /**
     * False for an empty list and for any position outside 0..size-1, e.g. a size of 3 accepts
     * only 0, 1 and 2.
     */
    public final boolean isValidPosition(int position) {
        return !CollectionUtils.isEmpty(messages) && position < messages.size() && position >= 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An invalid position falls back to type 1, which onCreateViewHolder maps to the voice
        // layout, like every type other than 2.
        return isValidPosition(position) ? messages.get(position).getMsgType() : 1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if (!isValidPosition(position)) {
            return;
        }
        HearMessage hearMessage = messages.get(position);
        if (holder instanceof TtsMsgViewHolder) {
            TtsMsgViewHolder ttsHolder = (TtsMsgViewHolder) holder;
            ttsHolder.contentText.setText(hearMessage.getMsgContent());
            ttsHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
        else {
            // Any holder that is not a TTS holder is cast to the voice holder, matching the two
            // outcomes of onCreateViewHolder.
            VoiceMsgViewHolder voiceHolder = (VoiceMsgViewHolder) holder;
            voiceHolder.contentText.setText(hearMessage.getMsgContent());
            voiceHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hear_view_tts_msg_font_size, parent, false);
            holder = new TtsMsgViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hear_view_voice_msg_font_size, parent, false);
            holder = new VoiceMsgViewHolder(view);
        }
        return holder;
    }

    /**
     * Only stores the size; rows already bound keep their old size until they are bound again.
     */
    public void setFontSize(int size) {
        fontSize = size;
    }

    public static class TtsMsgViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;

        public TtsMsgViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.msg_tts_content);
            NightModeUtil.setForbidNightMode(contentText);
        }
    }

    public static class VoiceMsgViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;

        public VoiceMsgViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.voice_msg_content);
            NightModeUtil.setForbidNightMode(contentText);
        }
    }
}
