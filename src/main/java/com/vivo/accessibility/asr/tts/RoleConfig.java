/*
 * Holds the settings for one speech request as final fields, filled only through the nested
 * Builder. The Builder's build copies its current values into a new config. Its setters return the
 * builder so calls can chain, and any field never set keeps the builder's default. The online
 * engine reads these values through the getters when it builds its request bundle.
 */
package com.vivo.accessibility.asr.tts;

public class RoleConfig {
    /**
     * Caller-chosen utterance id that comes back in playback callbacks; -1, the builder default,
     * means no id.
     */
    public final long id;
    public final String speaker;
    public final String text;
    public final int streamType;
    /**
     * Picks the credential pair: only the exact value "a11y_test" selects the test pair, and any
     * other value, the default included, selects the regular pair.
     */
    public final String vivoAppIdType;
    public final boolean keyLocal;
    public final boolean requestFocus;
    public final boolean playSound;
    public final int speed;

    /**
     * Copies each builder field, so setting the builder again afterwards leaves this config
     * unchanged; text and speaker stay null unless they were set.
     */
    public RoleConfig(Builder builder) {
        this.text = builder.text;
        this.speaker = builder.speaker;
        this.streamType = builder.streamType;
        this.vivoAppIdType = builder.vivoAppIdType;
        this.keyLocal = builder.keyLocal;
        this.requestFocus = builder.requestFocus;
        this.playSound = builder.playSound;
        this.speed = builder.speed;
        this.id = builder.id;
    }

    public long getId() {
        return this.id;
    }

    public String getSpeaker() {
        return this.speaker;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getStreamType() {
        return this.streamType;
    }

    public String getText() {
        return this.text;
    }

    public String getVivoAppIdType() {
        return this.vivoAppIdType;
    }

    public boolean isKeyLocal() {
        return this.keyLocal;
    }

    public boolean isPlaySound() {
        return this.playSound;
    }

    public boolean isRequestFocus() {
        return this.requestFocus;
    }

    public static final class Builder {
        public String text;
        public String speaker;
        /**
         * Stays 0 unless withStreamType is called; the engine passes it on as the audio stream
         * type.
         */
        public int streamType;
        public String vivoAppIdType = "official_24";
        public boolean keyLocal = false;
        public boolean requestFocus = false;
        public boolean playSound = true;
        public int speed = 50;
        public long id = -1;

        public RoleConfig build() {
            return new RoleConfig(this);
        }

        public Builder withId(long id) {
            this.id = id;
            return this;
        }

        public Builder withKeyLocal(boolean keyLocal) {
            this.keyLocal = keyLocal;
            return this;
        }

        public Builder withPlaySound(boolean playSound) {
            this.playSound = playSound;
            return this;
        }

        public Builder withRequestFocus(boolean requestFocus) {
            this.requestFocus = requestFocus;
            return this;
        }

        public Builder withSpeaker(String speaker) {
            this.speaker = speaker;
            return this;
        }

        public Builder withSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder withStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        public Builder withVivoAppIdType(String vivoAppIdType) {
            this.vivoAppIdType = vivoAppIdType;
            return this;
        }
    }

}
