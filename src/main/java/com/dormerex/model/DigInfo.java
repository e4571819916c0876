package com.dormerex.model;

/**
 * Pairs an app package and a taplerId with a digg vote.
 */
public class DigInfo {
    
    private String mPackageName;
    
    private int mTaplerId;
    
    /**
     * Starts as None, so getDigType returns non-null unless setDigType(null) is called.
     */
    private DiggType mDigType = DiggType.None;

    /**
     * @return the packageName
     */
    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public final void setPackageName(final String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * @return the taplerId
     */
    public final int getTaplerId() {
        return mTaplerId;
    }

    /**
     * @param taplerId the taplerId to set
     */
    public final void setTaplerId(final int taplerId) {
        this.mTaplerId = taplerId;
    }

    /**
     * @return the digType
     */
    public final DiggType getDigType() {
        return mDigType;
    }

    /**
     * @param digType the digType to set
     */
    public final void setDigType(final DiggType digType) {
        this.mDigType = digType;
    }

    @Override
    public String toString() {
        // Prints, for example, "com.example.app : Digg". An unset package name prints as "null".
        return String.format("%s : %s", mPackageName, mDigType);
    }
}
