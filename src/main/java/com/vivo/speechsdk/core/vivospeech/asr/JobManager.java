/*
 * Holds the engine's active jobs in a concurrent map whose keys are the jobs themselves.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import java.util.concurrent.ConcurrentHashMap;

public final class JobManager {

    public final Object lock = new Object();

    /**
     * The engine uses only the keys: destroyEngine iterates keySet, then clears the map.
     */
    public final ConcurrentHashMap<AsrJob, Object> jobs = new ConcurrentHashMap<>();
}
