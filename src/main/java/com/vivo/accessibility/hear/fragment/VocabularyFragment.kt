/*
 * Shows one tab of vocabulary words in a RecyclerView above an avatar video player: the
 * not-yet-mastered list when tabIndex is 0, the mastered list when it is 1. Word data, each tab's
 * default video and the selected word all come from a VocabularyViewModel shared through the
 * activity. Its LiveData drives list refreshes, the empty state and which video plays. Tapping a
 * word plays its video, and the practice action opens AvatarPracticeActivity, whose return goes
 * through practiceLauncher back to the ViewModel. tabIndex must be set before the view is created,
 * because the adapter data and the observer chosen both depend on it.
 */
package com.vivo.accessibility.hear.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.activity.AvatarPracticeActivity
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean
import com.vivo.accessibility.hear.ui.AvatarVideoView
import com.vivo.accessibility.hear.ui.EmptyView
import com.vivo.accessibility.hear.ui.VocabularyAdapter
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker
import com.vivo.accessibility.hear.viewmodel.AvatarPracticeViewModel
import com.vivo.accessibility.hear.viewmodel.VocabularyViewModel

class VocabularyFragment : Fragment(), View.OnClickListener {
    lateinit var mRecyclerView: RecyclerView
    lateinit var adapter: VocabularyAdapter
    /**
     * Read in onViewCreated and passed to every ViewModel call, so changing it later does not
     * rebind the list or the observers. Values other than 0 and 1 register no default-video
     * observer.
     */
    var tabIndex: Int = 0
    lateinit var videoView: AvatarVideoView
    /**
     * Created on the first empty check and kept, so later checks only attach or detach the same
     * view.
     */
    var emptyView: EmptyView? = null
    lateinit var container: ConstraintLayout

    companion object {
        const val DEFAULT_TAB_INDEX = 0
    }

    /**
     * Scoped to the activity, so the fragments for both tabs share one ViewModel instance and its
     * state.
     */
    private val _viewModel: VocabularyViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VocabularyViewModel::class.java)
    }

    /**
     * Registered as a property initializer so the registration happens while the fragment is being
     * constructed, which the Activity Result API requires. On return from practice, whatever the
     * result code, the words mastered there move to the mastered list (onDataChangeByActivityResult).
     */
    private val practiceLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // 重新加载数据
        getViewModel().onDataChangeByActivityResult(tabIndex)
    }

    override fun onClick(v: View) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hear_fragemnt_vocabulary, container, false)
    }

    override fun onPause() {
        super.onPause()
        // videoView is assigned in onViewCreated, which runs before onResume and onPause in the
        // view lifecycle.
        videoView.onPause()
    }

    override fun onResume() {
        super.onResume()
        videoView.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.key_words_list)
        videoView = view.findViewById(R.id.surface_layout)
        videoView.adjustVideoSize = true
        container = view.findViewById(R.id.container)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The first callback handles a word tap: it plays the word's video only when the word has
        // a URL, but records the word as last selected either way. The second callback opens
        // practice.
        adapter = VocabularyAdapter(
            getViewModel().getListData(tabIndex),
            { bean ->
                bean.url?.let {
                    videoView.setVideoUrl(it)
                    videoView.start()
                }
                getViewModel().setLastVideoSelected(bean, tabIndex)
            },
            { bean ->
                startPractice(bean)
            }
        )
        mRecyclerView.adapter = adapter

        // A read-count change can empty or refill the list, so the empty state is rechecked before
        // the full rebind.
        getViewModel().onReadCountChanged.observe(
            viewLifecycleOwner, {
                checkEmpty()
                adapter.notifyDataSetChanged()
            }
        )

        // Tab 0 follows the unmastered default video and tab 1 the mastered one. Each change loads
        // the new video and scrolls the list to that word.
        if (tabIndex == 0) {
            getViewModel().onUnMasteredVideoDefaultChanged.observe(viewLifecycleOwner,{
                it?.let {
                    onVideoChangedByDataChanged(it.url)
                    scrollToCurSelectedItem(it, false)
                }
            })
        } else if (tabIndex == 1) {
            getViewModel().onMasteredVideoDefaultChanged.observe(viewLifecycleOwner,{
                it?.let {
                    onVideoChangedByDataChanged(it.url)
                    scrollToCurSelectedItem(it, true)
                }
            })
        }
    }

    /**
     * With a null url the player is left as it is and only the list is redrawn.
     */
    private fun onVideoChangedByDataChanged(url: String?) {
        url?.let {
            videoView.setVideoUrl(it)
            if (isResumed) {
                videoView.start()
            } else {
                // Not resumed yet: start playback after a short delay
                videoView.postDelayed({
                    videoView.start()
                }, 200)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * delay picks which list to search: true uses curMasteredIndex and false uses
     * curUnMasteredIndex. An index of -1 means the word is not in that list, so nothing scrolls;
     * an index of 5, for example, brings row 5 into view.
     */
    private fun scrollToCurSelectedItem(bean: VocabularyWordBean, delay: Boolean) {
        val index = if (delay) {
            getViewModel().curMasteredIndex(bean)
        } else {
            getViewModel().curUnMasteredIndex(bean)
        }
        if (index != -1) {
            mRecyclerView.scrollToPosition(index)
        }
    }

    private fun startPractice(bean: VocabularyWordBean) {
        VocabularyTracker.trackVocabularyBtnEvent(
            VocabularyTracker.BTN_NAME_PRACTICE,
            bean.word ?: ""
        )
        // Hands the adapter's current list to AvatarPracticeViewModel before launch, so the index
        // sent below refers to the same list order; indexOf gives -1 if the word is absent.
        AvatarPracticeViewModel.resetDataForTmpData(adapter.dataList)
        val intent = Intent(context, AvatarPracticeActivity::class.java).apply {
            putExtra("key_tab_index", tabIndex)
            // The practice screen starts at the word that was tapped.
            putExtra("key_current_selected_index", adapter.dataList.indexOf(bean))
            putExtra("key_vocabulary_category", bean.vocabularyCategory)
        }
        practiceLauncher.launch(intent)
    }

    fun getViewModel(): VocabularyViewModel {
        return _viewModel
    }

    /**
     * An empty list hides the player and shows the empty message inside container. A non-empty
     * list shows the player again and removes the empty view if one was ever created.
     */
    fun checkEmpty() {
        if (adapter.dataList.isEmpty()) {
            videoView.visibility = View.GONE
            if (emptyView == null) {
                emptyView = EmptyView(requireContext())
            }
            emptyView?.attachShow(container, getString(R.string.hear_word_empty))
        } else {
            videoView.visibility = View.VISIBLE
            emptyView?.detachHide(container)
        }
    }
}
