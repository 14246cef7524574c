package com.vivo.accessibility.hear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.SPUtils;

/**
 * Product introduction. With type "first_guide" (first run, from AvatarPrivacyActivity or
 * AvatarActivity) its button records the guide as shown and leads on to the conversation; with type
 * "settings" (from SettingsFragment) it only shows the introduction and finishes.
 */
public class AvatarGuideActivity extends AppCompatActivity implements View.OnClickListener {
    public String type;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_avatar_guide);
        type = getIntent().getStringExtra("type");
        Button button = findViewById(R.id.avatar_guide_btn);
        if (!NetParams.AVATAR_GUIDE_TYPE_FIRST.equals(type)) {
            button.setText(R.string.hear_avatar_guide_done);
        }
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Logit.d("AvatarGuideActivity", "on guide btn click, type: " + type);
        if (NetParams.AVATAR_GUIDE_TYPE_FIRST.equals(type)) {
            // AvatarActivity reads this flag and opens the guide again until it is set.
            SPUtils.putApply("sp_avatar_first_guide_shown", Boolean.TRUE);
            Intent intent = new Intent(this, AvatarActivity.class);
            intent.putExtra("hide_slogan", "true");
            startActivity(intent);
        }
        finish();
    }
}
