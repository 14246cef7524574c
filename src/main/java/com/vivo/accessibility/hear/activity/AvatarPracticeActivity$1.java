package com.vivo.accessibility.hear.activity;

import android.content.Context;
import android.widget.Toast;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.networkstate.NetworkStateUtil;
import com.vivo.accessibility.lib.util.Logit;

/**
 * Shows a toast after a camera/service failure, choosing the network-error message when no network
 * is available and the server-error message otherwise.
 */
class AvatarPracticeActivity$1 implements Runnable {

    public final com.vivo.accessibility.hear.activity.AvatarPracticeActivity activity;

    public AvatarPracticeActivity$1(com.vivo.accessibility.hear.activity.AvatarPracticeActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (!NetworkStateUtil.INSTANCE.isNetworkAvailable((Context)this.activity)) {
            Logit.d("CameraUtil", "net error");
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.hear_avatar_net_error_tip), android.widget.Toast.LENGTH_SHORT).show();
        }
        else {
            Logit.d("CameraUtil", "server error");
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.hear_sever_error), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
