/*
 * Feeds a RecyclerView of saved common phrases in one of two layouts fixed at construction. The
 * keyboard layout uses row 0 to open CommonWordActivity, and each later row passes its tapped
 * phrase to the listener. The activity layout shows delete and move-to-top buttons per row while
 * in manage state. The in-memory commonWords list drives every row, while delete and move-to-top
 * go through CommonWordsModel with this adapter as the DataManager callback, whose hooks only log.
 * Deletes run through one confirm dialog that is created lazily and reused, with pendingWord
 * telling its confirm button which phrase to drop, and taps report a trace event carrying all
 * phrases joined by #.
 */
package com.vivo.accessibility.hear.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.activity.CommonWordActivity;
import com.vivo.accessibility.hear.entity.CommonWord;
import com.vivo.accessibility.hear.listener.ListenerCommonWordClick;
import com.vivo.accessibility.hear.model.CommonWordsModel;
import com.vivo.accessibility.hear.util.DialogUtils;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NightModeUtil;
import com.vivo.accessibility.lib.util.RomVersionUtil;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommonWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataManager.DeletedCallBack, DataManager.UpdatedCallBack {

    private static final String TAG = "CommonWordAdapter";

    /**
     * Mode values double as view types: getItemViewType returns mode, so every row in one adapter
     * uses the same layout.
     */
    public static final int MODE_KEY_BOARD = 0;
    public static final int MODE_ACTIVITY = 1;

    public ListenerCommonWordClick listener;
    /**
     * Backing list for the rows; in keyboard mode row n shows element n-1, because row 0 is the
     * manage entry.
     */
    public ArrayList<CommonWord> commonWords = new ArrayList<>();
    public CommonWordsModel model;
    public Context context;
    public int mode;
    /**
     * Toggled by changeState; only the activity layout reads it, to show or hide the delete and
     * order buttons.
     */
    public boolean manageState = false;
    /**
     * Built on the first delete tap and reused afterwards, so its listeners read pendingWord
     * instead of capturing a word.
     */
    public AlertDialog manageDialog;
    /**
     * Phrase chosen by the latest delete tap; overwritten on each tap and read when the dialog's
     * confirm button is pressed.
     */
    public CommonWord pendingWord = null;

    public CommonWordAdapter(CommonWordsModel model, int mode, Context context) {
        this.model = model;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @Override
    public int getItemCount() {
        int count = commonWords.size();
        // Keyboard mode adds one row for the manage entry, e.g. 3 phrases give 4 rows; activity
        // mode shows exactly the phrases.
        if(mode == MODE_KEY_BOARD){
            return count + 1;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CommonWordViewHolder){
            // Holder type follows mode through onCreateViewHolder, so this branch is the keyboard
            // layout, where row 0 is the manage entry.
            if(position==0){
                //位置0的item作为管理界面的入口，通过点击跳转到管理界面
                CommonWordViewHolder tempHolder = (CommonWordViewHolder)holder;
                tempHolder.setText(context.getString(R.string.hear_common_word_recycler_manage));
                tempHolder.setTextColor(context.getColor(R.color.hear_common_word_enter_btn_color));
                tempHolder.setAddImageVisible(true);
                // The listener is told first, then a trace event with btn 3 is sent, and only then
                // is CommonWordActivity started from the adapter's context.
                tempHolder.setRootOnclick(view -> {
                    if (listener != null) {
                        listener.onManagerCommonWord();
                    }
                    reportData("3", "x");
                    Intent intent = new Intent(context, CommonWordActivity.class);
                    context.startActivity(intent);
                });
            }
            else{
                // Offset by one for the manage entry at row 0.
                CommonWord commonWord = commonWords.get(position-1);
                CommonWordViewHolder tempHolder = (CommonWordViewHolder)holder;
                tempHolder.setText(commonWord.getCommonWord());
                tempHolder.setTextColor(context.getColor(R.color.hear_common_word_text_color));
                tempHolder.setAddImageVisible(false);
                tempHolder.setRootOnclick(view -> {
                    // The reported info is the adapter position, which counts the manage entry, so
                    // tapping the first phrase reports 1.
                    reportData("2", String.valueOf(position));
                    if (listener != null) {
                        listener.onCommonWordClick(commonWord.getCommonWord());
                    }
                });
            }
        }
        else if(holder instanceof CommonWordActivityViewHolder){
            CommonWord commonWord = this.commonWords.get(position);
            CommonWordActivityViewHolder tempHolder = (CommonWordActivityViewHolder)holder;
            tempHolder.setText(commonWord.getCommonWord());
            // Both branches set the buttons' visibility because holders are recycled; without the
            // else branch, a reused row could keep visible buttons after manage state ends.
            if(manageState){
                tempHolder.setDeleteViewVisible(true);
                tempHolder.setDeleteViewOnClick(new DeleteClickListener(this, commonWord));
                tempHolder.setOrderViewVisible(true);
                // Row 0 is already on top, so its move-to-top button is disabled and given the
                // greyed icon instead of a listener.
                if(position==0){
                    tempHolder.setOrderViewEnable(false);
                }
                else{
                    tempHolder.setOrderViewEnable(true);
                    tempHolder.setOrderViewOnClick(new MoveToTopClickListener(this, commonWord));
                }
            }
            else{
                tempHolder.setOrderViewVisible(false);
                tempHolder.setDeleteViewVisible(false);
            }
        }
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than MODE_ACTIVITY, including MODE_KEY_BOARD, gets the keyboard
        // layout.
        if (viewType == MODE_ACTIVITY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hear_view_activity_common_word, parent, false);
            // When this ROM check passes, horizontal padding from two dimension resources replaces
            // the layout's own, with top and bottom padding set to 0.
            if (RomVersionUtil.isRom13()) {
                view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.common_word_activity_item_margin_horizontal_os2), 0, context.getResources().getDimensionPixelSize(R.dimen.hear_common_word_margin_horizontal_os2), 0);
            }
            holder = new CommonWordActivityViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hear_view_common_word, parent, false);
            holder = new CommonWordViewHolder(view);
        }
        return holder;
    }

    /**
     * Replaces the contents, not the list reference; a null or empty input leaves the adapter
     * empty.
     */
    public void addList(List<CommonWord> commonWords) {
        this.commonWords.clear();
        if (!CollectionUtils.isEmpty(commonWords))
            this.commonWords.addAll(commonWords);
        notifyDataSetChanged();
    }

    public void addCommonWord(CommonWord commonWord){
        this.commonWords.add(commonWord);
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying the RecyclerView, so the new row appears only after some later
     * notify; returns silently if the list is null.
     */
    public void addCommonWordForVCode(CommonWord commonWord) {
        if (this.commonWords == null) return;
        this.commonWords.add(commonWord);
    }

    /**
     * Removes the first element equal to the argument, as ArrayList.remove(Object) does, and does
     * nothing to the list if it is absent.
     */
    public void removeCommonWord(CommonWord commonWord){
        this.commonWords.remove(commonWord);
        notifyDataSetChanged();
    }

    /**
     * Flips between normal and manage state and rebinds every row so the buttons follow the new
     * state.
     */
    public void changeState(){
        manageState = !manageState;
        notifyDataSetChanged();
    }

    public boolean isManageState() {
        return manageState;
    }

    public void setListenerCommonWordClick(ListenerCommonWordClick listener) {
        this.listener = listener;
    }

    public static class CommonWordViewHolder extends RecyclerView.ViewHolder {

        public TextView wordText;
        public ImageView addImage;
        public View itemView;

        /**
         * The itemView field hides the base class's field and points at the common_word_item
         * child, so setRootOnclick attaches to that child rather than to the inflated root.
         */
        public CommonWordViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.common_words);
            this.itemView = itemView.findViewById(R.id.common_word_item);
            addImage = itemView.findViewById(R.id.pic_add_common_word);
            NightModeUtil.setForbidNightMode(itemView.findViewById(R.id.divider));
        }

        public void setText(String text) {
            wordText.setText(text);
        }

        public void setTextColor(int color) {
            wordText.setTextColor(color);
        }

        public void setAddImageVisible(boolean visible) {
            if (visible)
                addImage.setVisibility(View.VISIBLE);
            else
                addImage.setVisibility(View.GONE);
        }

        public void setRootOnclick(View.OnClickListener onClickListener) {
            this.itemView.setOnClickListener(onClickListener);
        }
    }

    public static class CommonWordActivityViewHolder extends RecyclerView.ViewHolder {

        public TextView wordText;
        public ImageView deleteView;
        public ImageView orderView;

        public CommonWordActivityViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.common_words);
            deleteView = itemView.findViewById(R.id.common_word_delete);
            orderView = itemView.findViewById(R.id.common_word_order);
            itemView.findViewById(R.id.common_word_item);
            NightModeUtil.setForbidNightMode(itemView.findViewById(R.id.divider_line));
        }

        public void setText(String text) {
            wordText.setText(text);
        }

        public void setDeleteViewVisible(boolean visible){
            if(visible) {
                deleteView.setVisibility(View.VISIBLE);
            }
            else {
                deleteView.setVisibility(View.GONE);
            }
        }

        public void setDeleteViewOnClick(View.OnClickListener onClickListener){
            deleteView.setOnClickListener(onClickListener);
        }

        public void setOrderViewVisible(boolean visible){
            if(visible){
                orderView.setVisibility(View.VISIBLE);
            }
            else {
                orderView.setVisibility(View.GONE);
            }
        }

        public void setOrderViewOnClick(View.OnClickListener onClickListener){
            orderView.setOnClickListener(onClickListener);
        }

        /**
         * Swaps the icon together with the enabled flag so that a disabled button also looks
         * different.
         */
        public void setOrderViewEnable(boolean ifEnable){
            orderView.setEnabled(ifEnable);
            if(ifEnable){
                orderView.setImageResource(R.drawable.avatar_common_top);
            }
            else{
                orderView.setImageResource(R.drawable.avatar_common_top_unenable);
            }
        }
    }

    /**
     * The DataManager callbacks only log; the list was already changed locally before the model
     * call, and nothing here touches the list or the UI.
     */
    @Override
    public <T> void onDataDeleted(T data) {
        Logit.d(TAG, "delete success");
    }

    @Override
    public void onDataDeleteFail() {
        Logit.d(TAG, "delete fail");
    }

    @Override
    public <T> void onDataUpdated(T data) {
        Logit.d(TAG, "update success");
    }

    @Override
    public void onDataUpdateFail(int code) {
        Logit.d(TAG, "update fail " + code);
    }

    /**
     * Builds the trace payload, where btn is the action code and info its detail, and content
     * joins every phrase with #, e.g. [hi, thanks] gives hi#thanks, while an empty list gives an
     * empty string.
     */
    public void reportData(String btn, String info){
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("btn", btn);
        valueMap.put("info", info);
        // 记录下所有快捷短语的内容
        StringBuilder contentSB = new StringBuilder();
        for (CommonWord commonWord : commonWords) {
            if (contentSB.length() == 0) {
                // 第一个快捷短语前无需添加#分隔符
                contentSB.append(commonWord.getCommonWord());
            } else {
                contentSB.append("#").append(commonWord.getCommonWord());
            }
        }
        valueMap.put("content", contentSB.toString());
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10043", valueMap, FlavorUtil.isFlavorVivo());
    }

    public static class DeleteClickListener implements View.OnClickListener {
        public final CommonWord word;
        public final CommonWordAdapter adapter;

        public DeleteClickListener(CommonWordAdapter adapter, CommonWord word) {
            this.adapter = adapter;
            this.word = word;
        }

        @Override
        public void onClick(View view) {
            // Recorded before the dialog check so that the reused dialog deletes the word from
            // this tap, not the one from the tap that created it.
            this.adapter.pendingWord = this.word;
            if (this.adapter.manageDialog == null) {
                View.OnClickListener confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Local removal and notify happen only with a pending word and a non-empty
                        // list; the report and the model delete below run in every case.
                        if (adapter.pendingWord != null && !CollectionUtils.isEmpty(adapter.commonWords)) {
                            adapter.commonWords.remove(adapter.pendingWord);
                            adapter.notifyDataSetChanged();
                        }

                        // Size is read after removal, so deleting one of 3 phrases reports 2.
                        adapter.reportData("5", String.valueOf(adapter.commonWords.size()));
                        adapter.model.deleteCommonWord(adapter.pendingWord, adapter);
                        adapter.manageDialog.dismiss();
                    }
                };
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog dialog = adapter.manageDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                };
                this.adapter.manageDialog = DialogUtils.createNewDeleteConfirmDialog(this.adapter.context, confirmListener, cancelListener);
            }

            this.adapter.manageDialog.show();
        }
    }

    public static class MoveToTopClickListener implements View.OnClickListener {
        public final CommonWord word;
        public final CommonWordAdapter adapter;

        public MoveToTopClickListener(CommonWordAdapter adapter, CommonWord word) {
            this.adapter = adapter;
            this.word = word;
        }

        @Override
        public void onClick(View view) {
            // The order time is wall-clock milliseconds, so it keeps growing across
            // reboots.
            long orderTime = System.currentTimeMillis();
            // Only the word's order time is set and then saved through the model; this listener
            // does not reorder commonWords or notify the adapter.
            this.word.setOrderTime(orderTime);
            this.adapter.model.updateCommonWord(this.word, this.adapter);
            // Info is the list size minus one, e.g. 5 phrases report 4.
            this.adapter.reportData("6", String.valueOf(this.adapter.commonWords.size() - 1));
        }
    }
}
