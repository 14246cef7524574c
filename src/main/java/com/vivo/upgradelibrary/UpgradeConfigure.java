/*
 * Holds an int flag set and a switch for whether default flags apply. getConfigure builds the same
 * object as the constructor, and toString prints both values.
 */
package com.vivo.upgradelibrary;

public class UpgradeConfigure {
    /**
     * Starts true regardless of the flags passed in. It changes only through setUseDefultFlags.
     */
    public boolean mUseDefultFlags = true;

    public int mFlags = 0;

    public UpgradeConfigure(int flags) {
        mFlags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public int getFlags() {
        return mFlags;
    }

    public boolean isUseDefultFlags() {
        return mUseDefultFlags;
    }

    public void setUseDefultFlags(boolean mUseDefultFlags) {
        this.mUseDefultFlags = mUseDefultFlags;
    }

    @Override
    public String toString() {
        // 20 is only the starting capacity; the builder grows as the text is appended.
        StringBuilder configBuilder = new StringBuilder(20);
        configBuilder.append("UpgradeConfigure:(mUseDefultFlags,").append(mUseDefultFlags)
            .append(")").append("(mFlags,").append(mFlags).append(")\n");
        return configBuilder.toString();
    }
}
