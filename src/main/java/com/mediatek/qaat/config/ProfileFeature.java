package com.mediatek.qaat.config;

/**
 * A feature of the profile-features list of QAAT_CONFIG.xml.
 */
public final class ProfileFeature extends Feature {
}
