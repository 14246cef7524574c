/*
 * Keeps two FIFO queues of SessionInfo objects, each guarded, together with its counter, by
 * locking on that queue: active sessions and reset sessions waiting for reuse, both capped at
 * maxSessions. addSession adds an active session while under the cap. recycle takes the oldest
 * active session, clears its per-request fields and moves it to the ready queue, where pollReady
 * hands it out again. The counters are kept beside the lists, not read from their sizes.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public final class SessionManager implements SessionPool {
    public static final int STATE_BUSY = 1;
    public static final int STATE_IDLE = 0;
    public LinkedList<SessionInfo> readyQueue = new LinkedList<>();
    public LinkedList<SessionInfo> sessionQueue = new LinkedList<>();
    public int readyCount = 0;
    /**
     * Cap for both queues. addSession refuses once sessionCount reaches it, and recycle does not
     * keep a session once readyCount reaches it.
     */
    public int maxSessions = 1;
    public int sessionCount = 0;

    @Override
    public final int getSessionCount() {
        synchronized (sessionQueue) {
            return this.sessionCount;
        }
    }

    @Override
    public final boolean isFull() {
        return this.sessionCount >= this.maxSessions;
    }

    @Override
    public final void clear() {
        synchronized (this.sessionQueue) {
            this.sessionQueue.clear();
            this.sessionCount = 0;
        }
        synchronized (this.readyQueue) {
            this.readyQueue.clear();
            this.readyCount = 0;
        }
    }

    @Override
    public final SessionInfo pollReady() {
        synchronized (this.readyQueue) {
            // The check uses readyCount, not the list size. At 0 it returns null and leaves the
            // list untouched.
            if (this.readyCount > 0) {
                this.readyCount--;
                return this.readyQueue.poll();
            }
            return null;
        }
    }

    @Override
    public final SessionInfo peekSession() {
        synchronized (this.sessionQueue) {
            return this.sessionQueue.peek();
        }
    }

    @Override
    public final SessionInfo pollSession() {
        SessionInfo pollSession;
        synchronized (this.sessionQueue) {
            this.sessionCount--;
            pollSession = this.sessionQueue.poll();
        }
        return pollSession;
    }


    @Override
    public final void recycle() {
        SessionInfo pollSession;
        synchronized (this.sessionQueue) {
            pollSession = this.sessionQueue.poll();
            if (pollSession != null) {
                // Resets progress, word position, error code and text so a reused object carries
                // nothing from its last request.
                pollSession.mStatus = 3;
                pollSession.mErrorCode = 0;
                pollSession.mAudioProgress = 0;
                pollSession.mAudioDuration = 0;
                pollSession.mWordOffset = 0;
                pollSession.mWordCount = 0;
                pollSession.mText = null;
                this.sessionCount--;
            }
        }
        // The second lock is taken only after the first is released, so the two queue locks are
        // never held together.
        synchronized (this.readyQueue) {
            if (this.readyCount < this.maxSessions && this.readyQueue.offer(pollSession)) {
                this.readyCount++;
            }
        }
    }

    @Override
    public final boolean hasSessions() {
        synchronized (this.sessionQueue) {
            return this.sessionQueue.size() > 0;
        }
    }

    @Override
    public final List<SessionInfo> getSessions() {
        // Returns the live LinkedList without locking, so callers read and change the queue
        // itself.
        return this.sessionQueue;
    }

    @Override
    public final int addSession(SessionInfo sessionInfo) {
        synchronized (this.sessionQueue) {
            // Example with maxSessions 1: the first call returns 0, and later calls return -1002
            // until pollSession or recycle lowers sessionCount.
            if (this.sessionCount < this.maxSessions) {
                this.sessionQueue.offer(sessionInfo);
                this.sessionCount++;
                LogUtil.d("SessionManager", "addSession  mSessionCount | " + this.sessionCount);
                return 0;
            }
            return -1002;
        }
    }
}
