/*
 * Builds a shared screen frame for activities: a title bar with a back button, above a frame where
 * subclasses put their content. onCreate sets the window's bar colors and system UI flags, applies
 * the theme and inflates the shared layout. It then stores the title bar, the content frame and
 * the bar's two buttons in public fields. The title helpers all work on that stored title bar and
 * do nothing while it is null, so calls made before onCreate are ignored. setContentLayout has no
 * such check and needs the frame to exist.
 */
package com.vivo.accessibility.hear.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NightModeUtil;
import com.vivo.vivotitleview.BbkTitleView;

public abstract class BaseVigourCompactActivity extends AppCompatActivity {
    /**
     * These four fields are null until onCreate assigns them, which is why the helpers below check
     * titleView first.
     */
    public BbkTitleView titleView;
    public FrameLayout fragmentContainer;
    public View leftButton;
    public View rightButton;

    /**
     * Sets the center text to size 16 in unit 1 (density-independent pixels) before setting the
     * title, so every screen's title has the same size.
     */
    public void setCenterTitle(CharSequence title) {
        if (titleView != null) {
            if (titleView != null) {
                TextView centerView = titleView.getCenterView();
                if (centerView != null) {
                    centerView.setTextSize(1, 16.0F);
                }
            }

            titleView.setCenterText(title);
        }

    }

    /**
     * Adds a subclass's content view to the content frame under the title bar.
     */
    public void setContentLayout(View view) {
        // Throws if called before onCreate, because fragmentContainer is only assigned there.
        fragmentContainer.addView(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isFlavorVivo() is false, the navigation bar takes the app's own color; otherwise it
        // keeps its current color.
        if (!FlavorUtil.isFlavorVivo()) {
            this.getWindow().setNavigationBarColor(this.getColor(R.color.hear_voice_msg_navigation_color));
        }

        // Flag 0 clears all system UI flags, giving light status-bar icons in night mode.
        // Otherwise 8192, the light-status-bar flag, asks for dark icons that suit the white title
        // bar set below.
        if (NightModeUtil.isNightMode() && FlavorUtil.isFlavorVivo()) {
            this.getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(8192);
        }

        this.setTheme(R.style.Hear_VigourTheme);
        // Feature 1 removes the window's default title. Window features must be requested before
        // setContentView, so this call cannot move below the next line.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.hear_activity_base_layout);
        // The shared layout must contain these ids; a null result here would make the calls that
        // follow throw.
        this.titleView = this.findViewById(R.id.bbk_titleview);
        this.titleView.setBackgroundColor(this.getColor(R.color.white));
        this.titleView.setLeftButtonIcon(R.drawable.vigour_btn_title_back_light);
        this.titleView.getCenterView().setTextColor(this.getColor(R.color.black));
        this.fragmentContainer = this.findViewById(R.id.fragmentContent);
        this.leftButton = this.titleView.getLeftButton();
        this.rightButton = this.titleView.getRightButton();
        // Runs last because it needs titleView to be assigned, and it gives every subclass the
        // same starting back behaviour.
        this.setLeftBackButton();
    }

    public void setRightEnable(boolean enabled) {
        if (this.titleView != null) {
            this.titleView.setRightButtonEnable(enabled);
        }

    }

    public void setStatusBarColor() {
        this.getWindow().setStatusBarColor(this.getColor(R.color.hear_feed_back_status_bar_color));
    }

    public void setTiltLeftText(String title) {
        if (this.titleView != null) {
            this.titleView.showLeftButton();
            Button leftButton = this.titleView.getLeftButton();
            if (leftButton != null) {
                leftButton.setTextSize(1, 16.0F);
            }

            this.titleView.setLeftButtonText(title);
        }
    }

    /**
     * Only changes the color and does not show the button, so it is used after setTiltLeftText.
     */
    public void setTiltLeftTextColor(int color) {
        if (this.titleView != null) {
            Button leftButton = this.titleView.getLeftButton();
            if (leftButton != null) {
                leftButton.setTextColor(color);
            }
        }
    }

    public void setTiltRightText(String title) {
        if (this.titleView != null) {
            this.titleView.showRightButton();
            Button rightButton = this.titleView.getRightButton();
            if (rightButton != null) {
                rightButton.setTextSize(1, 16.0F);
            }

            this.titleView.setRightButtonText(title);
        }
    }

    public void setTiltRightTextColor(int color) {
        if (this.titleView != null) {
            Button rightButton = this.titleView.getRightButton();
            if (rightButton != null) {
                rightButton.setTextColor(color);
            }
        }
    }

    public void setTitleRightButtonIcon(int resId) {
        if (this.titleView != null) {
            this.titleView.showRightButton();
            this.titleView.setRightButtonIcon(resId);
        }
    }

    /**
     * Subclasses call this again to restore the back behaviour after replacing the left button's
     * action. The listener finishes the activity and, if finish throws, only logs the error.
     */
    public void setLeftBackButton() {
        if (this.titleView != null) {
            this.titleView.showLeftButton();
            this.titleView.setLeftButtonIcon(R.drawable.vigour_btn_title_back_light);
            this.titleView.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BaseVigourCompactActivity.this.finish();
                    } catch (Exception e) {
                        Logit.e("BaseVigourCompactActivity", "error is ", e);
                    }

                }
            });
        }

    }

    public void setDividerVisible(boolean visible) {
        if (this.titleView != null) {
            this.titleView.showDivider(visible);
        }

    }
}
