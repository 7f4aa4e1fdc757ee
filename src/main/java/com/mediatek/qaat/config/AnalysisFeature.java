package com.mediatek.qaat.config;

/**
 * A feature of the analysis-features list of QAAT_CONFIG.xml.
 */
public final class AnalysisFeature extends Feature {
}
