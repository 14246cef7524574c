/*
 * Hosts a SettingsFragment in the fragmentContent container and passes each launch intent on to
 * it. A divider is shown once the fragment's content has scrolled.
 */
package com.vivo.accessibility.hear.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.SettingsFragment;
import com.vivo.accessibility.lib.util.Logit;

public class AccessibilitySettingsActivity extends BaseVigourCompactActivity implements View.OnScrollChangeListener {

    public Fragment currentFragment;
    public FragmentManager fragmentManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        fragmentManager = getFragmentManager();
        setCenterTitle(getString(R.string.hear_settings));
        // 先把页面上的fragment干掉
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A fragment already in the container, for example one restored after recreation, is
            // removed so the fresh one below does not sit beside it.
            currentFragment = fragmentManager.findFragmentById(R.id.fragmentContent);
            if (currentFragment != null) {
                transaction.remove(currentFragment);
                currentFragment = null;
            }
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logit.e("AccessibilitySettingsActivity", "error is ", e);
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            currentFragment = new SettingsFragment();
            ((SettingsFragment)currentFragment).setScrollListener(this);
            transaction.add(R.id.fragmentContent, currentFragment, null);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logit.e("AccessibilitySettingsActivity", "error is ", e);
        }

        // The cast sits inside try, so a null or differently typed fragment is only logged.
        try {
            ((SettingsFragment) currentFragment).setIntent(getIntent());
        } catch (Exception e) {
            Logit.e("AccessibilitySettingsActivity", "error is ", e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity reaches the same fragment; if none exists, the
        // resulting exception is caught and logged.
        try {
            ((SettingsFragment) currentFragment).setIntent(intent);
        } catch (Exception e) {
            Logit.e("AccessibilitySettingsActivity", "error is ", e);
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The divider appears only past 10 px of vertical scroll: 11 shows it, 10 hides it.
        setDividerVisible(scrollY > 10);
    }
}
