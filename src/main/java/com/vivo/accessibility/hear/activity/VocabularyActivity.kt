/*
 * Shows the word list of one category, passed in as the "title" extra, as tabbed pages in a
 * ViewPager2. The view model's onReadCountChanged drives the screen. A true value attaches the tab
 * mediator, picks the default tab and starts checking empty state on page change, while false
 * values only rewrite tab titles. Time between onResume and onPause is reported as the page stay
 * duration.
 */
package com.vivo.accessibility.hear.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.torviria.widget.tabs.VTabLayout
import com.torviria.widget.tabs.internal.VTabLayoutMediatorInternal
import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.ui.ViewPageAdapter
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker
import com.vivo.accessibility.hear.viewmodel.AvatarPracticeViewModel
import com.vivo.accessibility.hear.viewmodel.VocabularyViewModel
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.ThreadManager
import java.util.concurrent.TimeUnit

class VocabularyActivity : BaseVigourCompactActivity(), View.OnClickListener {
    private var tabLayout: VTabLayout? = null
    private var viewPager: ViewPager2? = null
    private var pageAdapter: ViewPageAdapter? = null
    private var title: String? = null
    /**
     * Created on first use and scoped to this activity, so it survives configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(VocabularyViewModel::class.java) }


    companion object {

        /**
         * Lives in the companion, so it is shared by all instances; it is set in onResume and read
         * in onPause to compute the stay duration.
         */
        private var resumeTimestamp: Long = 0

        @JvmStatic
        fun launch(context: Activity, type: String) {
            val intent = Intent(context, VocabularyActivity::class.java)
            intent.putExtra("title", type)
            intent.putExtra("title", type)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
        val root = View.inflate(BaseApplication.getAppContext(), R.layout.hear_activity_vocabulary, null)
        setContentLayout(root)
        if (intent != null) {
            // A missing extra becomes an empty title, which is also passed to the adapter and
            // reported as second_page in tracking.
            title = intent.getStringExtra("title") ?: ""
            setCenterTitle(title)
        }
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewpager)
        pageAdapter = ViewPageAdapter(this, viewModel.titleSize, title)
        viewPager!!.adapter = pageAdapter
        // Swiping is disabled, so pages change only through the tab layout or setCurrentItem.
        viewPager!!.isUserInputEnabled = false
        viewModel.onReadCountChanged.observe(this, Observer {
            Logit.d(VocabularyActivity::class.java.simpleName, "onReadCountChanged $it")
            // true when the change comes from the initial load: bind the tabs, otherwise only refresh titles
            if (it) {
                VTabLayoutMediatorInternal(tabLayout!!, viewPager!!, TabTitleConfigurator(this))
                    .attach()
                selectDefaultTab()
                viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        pageAdapter?.getFragment(position)?.checkEmpty()
                    }
                })
            } else {
                // Titles are rewritten only when the tabs already cover all titleSize pages, so a
                // false update that arrives before the mediator attaches leaves the tabs alone.
                if (tabLayout != null && tabLayout!!.tabCount >= viewModel.titleSize) {
                    for (i in 0 until tabLayout!!.tabCount) {
                        tabLayout?.getTabAt(i)?.text = viewModel.getTitle(i)
                    }
                }
            }
        })
        viewModel.initData(intent)
    }

    fun selectDefaultTab() {
        // Opens the first tab when there are unmastered words and the second otherwise; for
        // example, an unMasteredCount of 0 selects index 1. The tab and the pager are both moved
        // without animation so they stay in step.
        val defaultIndex = if (viewModel.unMasteredCount > 0) {
            0
        } else {
            1
        }
        Logit.d(
            VocabularyActivity::class.java.simpleName,
            "defaultIndex:$defaultIndex"
        )
        tabLayout?.setSelectTab(defaultIndex, false)
        viewPager?.setCurrentItem(defaultIndex, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        AvatarPracticeViewModel.clearTmpData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posts an ActivityRunnable with code 0 to run on the next animation frame after the
        // configuration change.
        tabLayout?.postOnAnimation(ActivityRunnable(this, 0))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs an ActivityRunnable with code 1 on the main thread 400 ms after state is restored.
        ThreadManager.getInstance().executeOnMainThread(ActivityRunnable(this, 1), 400, TimeUnit.MILLISECONDS)
    }

    override fun onResume() {
        super.onResume()
        resumeTimestamp = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        val map: HashMap<String, String> = HashMap()
        val funcType = getString(R.string.hear_app_track_vocabulary)
        map["func_type"] = funcType
        map["second_page"] = title!!.toString()
        // Elapsed realtime is monotonic, so wall-clock changes do not affect the duration.
        map["duration"] =
            (SystemClock.elapsedRealtime() - resumeTimestamp).toString()
        VocabularyTracker.trackPageStayDuration(map)
    }


    override fun onClick(v: View) {
    }
}
