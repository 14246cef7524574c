package com.vivo.accessibility.hear.ui;

import android.app.AlertDialog;
import android.view.View;

import com.vivo.accessibility.hear.entity.CommonWord;
import com.vivo.accessibility.hear.util.DialogUtils;
import com.vivo.accessibility.lib.util.CollectionUtils;

/**
 * Delete-button handler. It opens one confirm dialog that the adapter builds the first time and
 * then reuses.
 */
public class CommonWordAdapter$3 implements View.OnClickListener {
    public final CommonWord word;
    public final CommonWordAdapter adapter;

    public CommonWordAdapter$3(CommonWordAdapter adapter, CommonWord word) {
        this.adapter = adapter;
        this.word = word;
    }

    @Override
    public void onClick(View view) {
        // This is set on every click, because the confirm listener was bound to the first row that
        // built the dialog.
        this.adapter.pendingWord = this.word;
        if (this.adapter.manageDialog == null) {
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the word out of the local list before the model delete runs.
                    if (adapter.pendingWord != null && !CollectionUtils.isEmpty(adapter.commonWords)) {
                        adapter.commonWords.remove(adapter.pendingWord);
                        adapter.notifyDataSetChanged();
                    }

                    // The reported count is the size after the local removal.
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
