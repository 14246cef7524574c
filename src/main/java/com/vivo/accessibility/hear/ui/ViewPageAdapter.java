/*
 * Supplies a fixed number of ViewPager2 pages, each a new VocabularyFragment given its tab index,
 * and keeps the created fragments in a map so callers can reach the page at a given position.
 */
package com.vivo.accessibility.hear.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.vivo.accessibility.hear.fragment.VocabularyFragment;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class ViewPageAdapter extends FragmentStateAdapter {
    public final int pageCount;
    public final HashMap<Integer, VocabularyFragment> fragments = new HashMap<>();

    public ViewPageAdapter(@NonNull @NotNull FragmentActivity fragmentActivity, int count, String tag) {
        super(fragmentActivity);
        this.pageCount = count;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        VocabularyFragment vocabularyFragment = new VocabularyFragment();
        vocabularyFragment.setTabIndex(position);
        // Replaces any fragment stored earlier for this position, so the map holds the most
        // recently created one.
        fragments.put(position, vocabularyFragment);
        return vocabularyFragment;
    }

    /**
     * Returns null for a position whose fragment has not been created yet.
     */
    public VocabularyFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
