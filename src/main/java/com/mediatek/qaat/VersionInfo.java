/*
 * Holds the version details of one build as plain strings, each null until its setter runs.
 * getSdkVersionInt turns the SDK string into a number and falls back to 0. equals and hashCode use
 * the same six fields and leave out modemVersion, so two instances that differ only in modem
 * version are equal and hash alike. toString prints every field except customer.
 */
package com.mediatek.qaat;

public final class VersionInfo {
    /**
     * build type
     */
    private String buildType;

    /**
     * platform version string
     */
    private String platformVersion;

    /**
     * modem version
     */
    private String modemVersion;

    /**
     * android sdk version
     */
    private String sdkVersion;

    /**
     * branch number
     */
    private String mediatekBranch;
    /**
     * which customer
     */
    private String customer;
    /**
     * android version
     */
    private String androidVersion;

    /**
     * @return the build type
     */
    public final String getBuildType() {
        return buildType;
    }

    /**
     * @param buildType
     *            the build type to set
     */
    public final void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    /**
     * @return the platform version string
     */
    public final String getPlatformVersion() {
        return platformVersion;
    }

    /**
     * @param platformVersion
     *            the platform version string to set
     */
    public final void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * @return the modemVersion
     */
    public final String getModemVersion() {
        return modemVersion;
    }

    /**
     * @param modemVersion
     *            the modemVersion to set
     */
    public final void setModemVersion(String modemVersion) {
        this.modemVersion = modemVersion;
    }

    /**
     * @return the sdkVersion
     */
    public final String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @return the sdk version as a number, 0 if it is missing or invalid
     */
    public final int getSdkVersionInt() {
        // Starting at 0 means a null sdkVersion returns 0 without any parse or log call.
        int version = 0;
        if (sdkVersion != null) {
            try {
                // Trimming lets padded text parse, so " 23 " gives 23. Text such as "abc", or a
                // value past the int range such as "3000000000", throws NumberFormatException and
                // lands in the catch.
                version = Integer.parseInt(sdkVersion.trim());
            } catch (Exception e) {
                // The fallback is 0, and the failure is reported through Logger.logE under the tag
                // "VersionItem" instead of being thrown to the caller.
                version = 0;
                Logger.logE("VersionItem", "SDK version error: " + e.getMessage());
            }
        }

        return version;
    }

    /**
     * @param sdkVersion
     *            the sdkVersion to set
     */
    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * @return branch number
     */
    public final String getMediatekBranch() {
        return mediatekBranch;
    }

    /**
     * @param mediatekBranch
     *            branch number
     */
    public final void setMediatekBranch(String mediatekBranch) {
        this.mediatekBranch = mediatekBranch;
    }

    /**
     * @return the androidVersion
     */
    public final String getAndroidVersion() {
        return androidVersion;
    }

    /**
     * @param androidVersion
     *            the androidVersion to set
     */
    public final void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    /**
     * @return the customer
     */
    public final String getCustomer() {
        return customer;
    }

    /**
     * @param customer
     *            the customer to set
     */
    public final void setCustomer(String customer) {
        this.customer = customer;
    }

    @Override
    public final int hashCode() {
        // Starting from 1, each step computes result = 31 * result + field hash, so the order of
        // the fields changes the value. A null field adds 0, so with every field null the result
        // is 31^6, which is 887503681.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((buildType == null) ? 0 : buildType.hashCode());
        result = prime * result + ((customer == null) ? 0 : customer.hashCode());
        result = prime * result + ((mediatekBranch == null) ? 0 : mediatekBranch.hashCode());

        result = prime * result + ((platformVersion == null) ? 0 : platformVersion.hashCode());
        result = prime * result + ((androidVersion == null) ? 0 : androidVersion.hashCode());

        result = prime * result + ((sdkVersion == null) ? 0 : sdkVersion.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing runtime classes rejects every other type, and because the class is final only
        // VersionInfo instances get past this check.
        if (getClass() != obj.getClass()) {
            return false;
        }

        VersionInfo other = (VersionInfo) obj;
        // Each field is compared null-aware: two nulls count as equal, a null against a value is
        // unequal, and otherwise String.equals decides. The first mismatch returns false at once.
        if (buildType == null) {
            if (other.buildType != null) {
                return false;
            }
        } else if (!buildType.equals(other.buildType)) {
            return false;
        }

        if (customer == null) {
            if (other.customer != null) {
                return false;
            }
        } else if (!customer.equals(other.customer)) {
            return false;
        }

        if (mediatekBranch == null) {
            if (other.mediatekBranch != null) {
                return false;
            }
        } else if (!mediatekBranch.equals(other.mediatekBranch)) {
            return false;
        }

        if (platformVersion == null) {
            if (other.platformVersion != null) {
                return false;
            }
        } else if (!platformVersion.equals(other.platformVersion)) {
            return false;
        }

        if (androidVersion == null) {
            if (other.androidVersion != null) {
                return false;
            }
        } else if (!androidVersion.equals(other.androidVersion)) {
            return false;
        }

        if (sdkVersion == null) {
            if (other.sdkVersion != null) {
                return false;
            }
        } else if (!sdkVersion.equals(other.sdkVersion)) {
            return false;
        }

        return true;
    }

    @Override
    public final String toString() {
        // Fields are joined in a fixed order, each followed by "/", and a null field is appended
        // as the text "null". With only buildType set to "user" the result is
        // "Version:user/null/null/null/null/null/".
        StringBuilder b = new StringBuilder();
        b.append("Version:");
        b.append(buildType).append("/");
        b.append(mediatekBranch).append("/");
        b.append(platformVersion).append("/");
        b.append(modemVersion).append("/");
        b.append(androidVersion).append("/");
        b.append(sdkVersion).append("/");
        return b.toString();
    }
}
