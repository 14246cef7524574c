/*
 * Binds a list of keywords to RecyclerView rows in one of three modes fixed at construction.
 * Translate mode shows each word with optional pinyin, and its first row also shows all words
 * joined into one line. Learn mode shows the word and its pinyin, with a details button on the
 * selected row. Vocabulary mode shows plain strings. Clicks on a details button go to the
 * registered OnItemClickListener along with the mode and the bound KeyWords. updateTranslateWords
 * swaps in a new keyword list and lets DiffUtil issue the change notifications.
 */
package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.button.VButton;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.KeyWords;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KeyWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "KeyWordAdapter";
    public final Context context;
    public final int mode;
    public OnItemClickListener itemClickListener;
    public static final int MODE_KEY_TRANSLATE = 0;
    public static final int MODE_KET_LEARN = 1;
    public static final int MODE_KEY_VOCABULARY = 2;
    /**
     * Row index whose details button is shown in learn mode; it starts at 0, so the first row
     * shows the button until the field is changed.
     */
    public int selectPos = 0;
    /**
     * Reused across binds to build the joined word line for the first translate row; it is cleared
     * before each rebuild so text from an earlier bind does not pile up.
     */
    public final StringBuilder wordsBuffer = new StringBuilder();
    /**
     * Stays an empty list when the vocabulary constructor is used, because that constructor only
     * sets wordList.
     */
    public List<KeyWords> keyWords = new ArrayList<>();
    public final ArrayList<String> wordList;

    public KeyWordAdapter(Context context, ArrayList<KeyWords> keyWords, int mode) {
        this.wordList = new ArrayList<>();
        this.context = context;
        this.keyWords = keyWords;
        this.mode = mode;
    }

    /**
     * In vocabulary mode, counts and binding use only wordList, and keyWords is never read.
     */
    public KeyWordAdapter(Context context, ArrayList<String> wordList) {
        this.context = context;
        this.wordList = wordList;
        this.mode = MODE_KEY_VOCABULARY;
    }

    @Override
    public int getItemCount() {
        return mode == MODE_KEY_VOCABULARY ? wordList.size() : keyWords.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the adapter's mode as its view type, so all rows in one adapter share a
        // single holder class.
        return mode;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // Vocabulary rows only set the word text; the holder's pinyin view and details button are
        // left as the layout defines them.
        if (mode == MODE_KEY_VOCABULARY) {
            KeyWordHolder vocabularyHolder = (KeyWordHolder) holder;
            vocabularyHolder.wordView.setText(wordList.get(position));
            return;
        }
        KeyWords keyWord = keyWords.get(position);
        if (mode == MODE_KET_LEARN) {
            KeyWordHolder keyWordHolder = (KeyWordHolder) holder;
            String text = keyWord.getWord();
            String spell = keyWord.getPinyin();
            keyWordHolder.mPinyin.setText(spell);
            keyWordHolder.wordView.setText(text);
            // Visibility is set in both branches because holders are recycled, so a row that once
            // showed the button must hide it again when rebound at another position.
            int number = selectPos;
            VButton infoBtn = keyWordHolder.detailsButton;
            if (position == number) {
                infoBtn.setVisibility(View.VISIBLE);
            } else {
                infoBtn.setVisibility(View.GONE);
            }
            // The listener captures this row's KeyWords and is set again on every bind, so a
            // recycled button never reports the item it showed before.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(MODE_KET_LEARN, keyWord);
                    }
                }
            };
            infoBtn.setOnClickListener(clickListener);
        } else {
            TranslateWordHolder translateWordHolder = (TranslateWordHolder) holder;
            // Only the first row carries the order line. For example, words "A", "B", "C" give
            // "A｜B｜C", with the full-width bar between items but not after the last one.
            if (position == 0) {
                translateWordHolder.orderLayout.setVisibility(View.VISIBLE);
                wordsBuffer.delete(0, wordsBuffer.length());
                for (int i = 0; i < keyWords.size(); i++) {
                    wordsBuffer.append(keyWords.get(i).getWord());
                    if (i < keyWords.size() - 1) {
                        wordsBuffer.append("｜");
                    }
                }
                String order = wordsBuffer.toString();
                translateWordHolder.orderContent.setText(order);
            } else {
                translateWordHolder.orderLayout.setVisibility(View.GONE);
            }
            String text = keyWord.getWord();
            String spell = keyWord.getPinyin();
            // Null or empty pinyin hides the view with INVISIBLE rather than GONE, so the row
            // keeps the space the pinyin line takes.
            if (spell != null && !spell.isEmpty()) {
                translateWordHolder.mPinyin.setVisibility(View.VISIBLE);
                translateWordHolder.mPinyin.setText(context.getString(R.string.hear_pinyin, spell));
            } else {
                translateWordHolder.mPinyin.setVisibility(View.INVISIBLE);
            }
            translateWordHolder.wordView.setText(text);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(MODE_KEY_TRANSLATE, keyWord);
                    }
                }
            };
            translateWordHolder.detailsButton.setOnClickListener(clickListener);
        }
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Translate mode gets the translate layout and TranslateWordHolder; learn and vocabulary
        // modes both get the learn layout and KeyWordHolder, which is what the casts in
        // onBindViewHolder rely on.
        if (mode == MODE_KEY_TRANSLATE) {
            View inflater = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hear_translate_words, parent, false);
            holder = new TranslateWordHolder(inflater);
        } else {
            View inflater = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hear_learn_words, parent, false);
            holder = new KeyWordHolder(inflater);
        }
        return holder;
    }

    public static class KeyWordHolder extends RecyclerView.ViewHolder {
        public TextView mPinyin;
        public final TextView wordView;
        public final VButton detailsButton;

        public KeyWordHolder(View inflater) {
            super(inflater);
            wordView = inflater.findViewById(R.id.word_tv);
            mPinyin = inflater.findViewById(R.id.pingyin_tv);
            detailsButton = inflater.findViewById(R.id.details_bt);
        }
    }

    public static class TranslateWordHolder extends RecyclerView.ViewHolder {
        public TextView mPinyin;
        public final TextView wordView;
        public final VButton detailsButton;
        public final LinearLayout orderLayout;
        public final TextView orderContent;

        public static final int defaultMode = 0;

        public TranslateWordHolder(View inflater) {
            super(inflater);
            wordView = inflater.findViewById(R.id.word_tv);
            mPinyin = inflater.findViewById(R.id.pingyin_tv);
            detailsButton = inflater.findViewById(R.id.details_bt);
            orderLayout = inflater.findViewById(R.id.order_layout);
            orderContent = inflater.findViewById(R.id.order_content);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int mode, KeyWords keyWord);
    }

    public void updateTranslateWords(List<KeyWords> keyWords) {
        // The diff is computed against the old list before the field is replaced.
        // dispatchUpdatesTo then notifies the adapter, and the binds it triggers must read the new
        // list, so the assignment has to sit between the two steps.
        final KeyWordAdapterDiffCallback diffCallback = new KeyWordAdapterDiffCallback(this.keyWords, keyWords);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        this.keyWords = keyWords;
        diffResult.dispatchUpdatesTo(this);
    }
}
