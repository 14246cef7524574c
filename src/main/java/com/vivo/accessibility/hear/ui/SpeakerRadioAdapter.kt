/*
 * Shows a list of speaker names, each row with a radio button for choosing it and an audition
 * button that swaps its icon for a Lottie animation. The chosen row (choosePosition) and the
 * auditioned row (playPosition) live in the adapter. Each click updates one of them, calls
 * notifyDataSetChanged so every bound row re-applies its state, then reports the position to the
 * SpeakerChooseListener. Binding starts the animation only on the playPosition row and keeps that
 * view in mPlayingAnim, so stopAnim can cancel it and the choose click can check whether it is
 * still running.
 */
package com.vivo.accessibility.hear.ui

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.torviria.widget.selection.VRadioButton
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.NightModeUtil

class SpeakerRadioAdapter(
    private val speechList: List<String>,
    mContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG = "SpeakerRadioAdapter"
    var mSPKey = "speaker_key_name"
    //当前播放语音角色对应的位置
    var playPosition = -1
    /**
     * Clicks are forwarded only while this is set; reset() clears it.
     */
    var mSpeakerChooseListener: SpeakerChooseListener? = null
    /**
     * Gate for starting the audition animation during bind. The audition click sets it true; a
     * choose click sets it false once the last animation has finished, so the rebind it triggers
     * does not replay the animation on playPosition.
     */
    var needPlayAnim = true
    /**
     * Set by stopAnim so the next cancel callback restores the icon; that callback clears it
     * again.
     */
    var resetAnim = false
    /**
     * Starts at 0, so the first row shows as checked before any click.
     */
    var choosePosition = 0

    /**
     * The animation view last started; because holders are recycled, it may by now be showing a
     * different row.
     */
    var mPlayingAnim: LottieAnimationView? = null

    override fun getItemCount(): Int {
        return speechList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.speaker_radio_item,
            parent, false
        )
        return SpeechViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SpeechViewHolder) {
            // Recomputed on every bind, so after notifyDataSetChanged only the choosePosition row
            // stays checked.
            holder.speakerSoundChoose.isChecked = choosePosition == position
            holder.speakerRoleName.text = speechList[position]
            // The listener captures the bound position and is replaced on each bind, so it matches
            // the row currently shown.
            holder.setChooseOnClick(View.OnClickListener {
                Logit.d(TAG, "setChooseOnClick  position=$position")
                choosePosition = position
                // Example: the audition on row 2 has ended, so isAnimating is false, needPlayAnim
                // becomes false and the rebind leaves row 2 still. If it is still running, the
                // isAnimating check at bind already prevents a restart.
                if (mPlayingAnim != null && !mPlayingAnim!!.isAnimating) {
                    needPlayAnim = false
                }
                notifyDataSetChanged()
                if (mSpeakerChooseListener != null) {
                    mSpeakerChooseListener!!.onChooseOnClick(choosePosition)
                }
            })

            // Recycled holders can carry a running animation from another row, so every row that
            // is not playPosition is cancelled, hidden and given its icon back.
            if (playPosition != position) {
                Logit.d(TAG, "cancelAnimation: $position")
                holder.speakerAuditionAnim.cancelAnimation()
                holder.speakerAuditionAnim.visibility = View.GONE
                holder.speakerAuditionBtn.setImageResource(R.drawable.speaker_audition_icon)
            } else if (!holder.speakerAuditionAnim.isAnimating && needPlayAnim) {
                holder.speakerAuditionBtn.setImageResource(R.color.transparent)
                holder.speakerAuditionAnim.visibility = View.VISIBLE
                // A listener is added on each start; on natural end, and on a cancel raised by
                // stopAnim, all listeners are removed again.
                holder.speakerAuditionAnim.addAnimatorListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {
                        Logit.d(TAG, "onAnimationStart")
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        holder.speakerAuditionBtn.setImageResource(R.drawable.speaker_audition_icon)
                        holder.speakerAuditionAnim.visibility = View.GONE
                        holder.speakerAuditionAnim.removeAllAnimatorListeners()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        Logit.d(TAG, "onAnimationCancel: $resetAnim ")
                        // Only a cancel raised by stopAnim cleans up here. INVISIBLE keeps the
                        // view's layout space, unlike the GONE used elsewhere.
                        if (resetAnim) {
                            holder.speakerAuditionBtn.setImageResource(R.drawable.speaker_audition_icon)
                            holder.speakerAuditionAnim.visibility = View.INVISIBLE
                            holder.speakerAuditionAnim.removeAllAnimatorListeners()
                            resetAnim = false
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })

                holder.speakerAuditionAnim.playAnimation()
                // Needed by stopAnim and by the isAnimating check in the choose click.
                mPlayingAnim = holder.speakerAuditionAnim
            }

            // Setting playPosition and re-enabling needPlayAnim before the rebind makes that row
            // start its animation while every other row stops.
            holder.setAuditionOnClick(View.OnClickListener {
                Logit.d(TAG, "setAuditionOnClick   position=$position")
                playPosition = position
                needPlayAnim = true
                notifyDataSetChanged()
                if (mSpeakerChooseListener != null) {
                    mSpeakerChooseListener!!.onAuditionOnClick(position)
                }
            })
        }
    }

    interface SpeakerChooseListener {
        fun onChooseOnClick(choosePosition: Int)
        fun onAuditionOnClick(auditionPosition: Int)
    }

    /**
     * setChooseOnClick puts the same listener on the row container and the radio button, so
     * tapping either one chooses the row.
     */
    inner class SpeechViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val speakerRoleName: TextView
        val speakerItemContainer: RelativeLayout
        val speakerSoundChoose: VRadioButton
        val speakerAuditionBtn: ImageView
        val speakerAuditionAnim: LottieAnimationView
        fun setAuditionOnClick(onClick: View.OnClickListener?) {
            speakerAuditionBtn.setOnClickListener(onClick)
        }

        fun setChooseOnClick(onClick: View.OnClickListener?) {
            speakerItemContainer.setOnClickListener(onClick)
            speakerSoundChoose.setOnClickListener(onClick)
        }

        init {
            speakerRoleName = itemView.findViewById(R.id.speaker_role_name)
            speakerItemContainer = itemView.findViewById(R.id.speaker_radio_item_container)
            speakerSoundChoose = itemView.findViewById(R.id.speaker_sound_choose)
            speakerAuditionBtn = itemView.findViewById(R.id.iv_speaker_audition)
            speakerAuditionAnim = itemView.findViewById(R.id.speaker_audition_anim)
            NightModeUtil.setForbidNightMode(speakerAuditionBtn)
        }
    }

    /**
     * A playPosition of -1 matches no row, so the rebind cancels and hides every animation; with
     * the listener gone, later clicks only change adapter state.
     */
    fun reset() {
        playPosition = -1
        mSpeakerChooseListener = null

        notifyDataSetChanged()
    }

    /**
     * resetAnim must be set before cancelling so the cancel callback sees it.
     */
    fun stopAnim() {
        resetAnim = true
        if (mPlayingAnim != null) {
            mPlayingAnim!!.cancelAnimation()
        }
    }
}
