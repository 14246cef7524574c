/*
 * Keeps an ordered list of live activities, with the most recently created or re-pushed one at the
 * tail. It can finish one activity, the current one or all of them, or relaunch an activity and
 * kill the process. KtxLifeCycleCallBack feeds it by pushing on create and popping on destroy, so
 * an activity stays listed until it is destroyed or removed here.
 */
package com.vivo.accessibility.hear

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Process
import java.util.LinkedList

object KtxActivityManger {

    private val activityStack = LinkedList<Activity>()

    fun getMActivityList(): LinkedList<Activity> {
        return activityStack
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun getCurrentActivity(): Activity? {
        return if (activityStack.isEmpty()) {
            null
        } else {
            activityStack.last
        }
    }

    /**
     * 结束指定class的Activity
     */
    fun finishActivity(clazz: Class<*>) {
        for (mActivity in activityStack) {
            if (mActivity?.javaClass == clazz) {
                activityStack.remove(mActivity)
                mActivity.finish()
                break
            }
        }
    }

    /**
     * 结束某个Activity
     */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
        activity.finish()
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishCurrentActivity() {
        getCurrentActivity()?.finish()
    }


    fun popActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * An activity already in the list moves to the tail unless it is already last. For example,
     * pushing A onto [A,B,C] gives [B,C,A], while pushing C leaves the list unchanged.
     */
    fun pushActivity(activity: Activity) {
        if (activityStack.contains(activity)) {
            val last = activityStack.last
            if (last != activity) {
                activityStack.remove(activity)
                activityStack.add(activity)
            }
        } else {
            activityStack.add(activity)
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        for (mActivity in activityStack) {
            mActivity?.finish()
        }
        activityStack.clear()
    }

    fun restartByKillProcess(context: Context, cls: Class<*>?) {
        val intent = Intent(context, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // Kills the calling process right after asking the system to start cls in a new task.
        Process.killProcess(Process.myPid())
    }
}
