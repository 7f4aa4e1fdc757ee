/*
 * Holds one policy rule's details, but identity uses only source and target. hashCode, equals and
 * compareTo ignore the rule type, file, line, comment, text and version. Two rules with the same
 * source and target are therefore equal in hash collections and sort as equal.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.VersionInfo;

final class RuleKey implements Comparable<RuleKey> {
  String ruleType, sourceFile, sourceLine, comment,
         target, ruleText, source;
  VersionInfo policy;

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = (prime * result) + ((source == null) ? 0 : source.hashCode());
    result = (prime * result) + ((target == null) ? 0 : target.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    final RuleKey other = (RuleKey)obj;
    if (source == null) {
      if (other.source != null) return false;
    } else if (!source.equals(other.source)) return false;
    if (target == null) {
      if (other.target != null) return false;
    } else if (!target.equals(other.target)) return false;
    return true;
  }

  @Override
  public final int compareTo(RuleKey other) {
    // Orders by source, then target. Unlike equals, this throws NullPointerException when source
    // or target is null.
    if (!(source.equals(other.source))) return source.compareTo(other.source);
    else return target.compareTo(other.target);
  }
}
