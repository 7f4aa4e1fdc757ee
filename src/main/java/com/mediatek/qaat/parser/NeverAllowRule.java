/*
 * Parses one SELinux neverallow statement into eight string lists: included and excluded source
 * types, target types, target classes and permissions. It then tests whether a concrete access
 * falls under that rule. parse must run first, because matches, faqFor and toString only read the
 * lists it fills. For matching, a type also counts as each of its ancestor attributes: known app
 * and server domains take theirs from a fixed table, other sources take only "domain", and other
 * targets get ancestors guessed from name suffixes.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public final class NeverAllowRule {

  /**
   * Raw lists of String. parse only appends and never clears, so parsing a second statement into
   * the same instance merges both rules. In matching, an empty included list means any value that
   * is not excluded.
   */
  private List sourceTypes, excludedSourceTypes, targetTypes,
               excludedTargetTypes, targetClasses, excludedTargetClasses,
               permissions, excludedPermissions;

  private static String[] systemAppDomains = {"domain", "appdomain", "netdomain", "binderservicedomain"};
  private static String[] untrustedAppDomains = {"domain", "appdomain", "netdomain", "bluetoothdomain", "binderservicedomain"};
  private static String[] platformAppDomains = {"domain", "appdomain", "netdomain", "bluetoothdomain", "binderservicedomain"};
  private static String[] systemServerDomains = {"domain", "netdomain", "bluetoothdomain", "binderservicedomain"};
  private static String[] bluetoothDomains = {"domain", "appdomain", "netdomain"};
  private static String[] radioDomains = {"domain", "appdomain", "netdomain", "bluetoothdomain", "binderservicedomain"};
  private static String[] nfcDomains = {"domain", "appdomain", "netdomain"};
  private static String[] shellDomains = {"domain", "appdomain", "netdomain"};
  private static String[] defaultDomains = {"domain"};

  /**
   * Type name to the attribute names treated as its ancestors, used by matchesSide for both source
   * and target lookups.
   */
  private static HashMap domainsByType = new HashMap();
  static {
    domainsByType.put("system_app", systemAppDomains);
    domainsByType.put("untrusted_app", untrustedAppDomains);
    domainsByType.put("platform_app", platformAppDomains);
    domainsByType.put("system_server", systemServerDomains);
    domainsByType.put("bluetooth", bluetoothDomains);
    domainsByType.put("radio", radioDomains);
    domainsByType.put("nfc", nfcDomains);
    domainsByType.put("shell", shellDomains);
  }

  public NeverAllowRule() {
    sourceTypes = new ArrayList();
    excludedSourceTypes = new ArrayList();
    targetTypes = new ArrayList();
    excludedTargetTypes = new ArrayList();
    targetClasses = new ArrayList();
    excludedTargetClasses = new ArrayList();
    permissions = new ArrayList();
    excludedPermissions = new ArrayList();
  }

  /**
   * Returns false, adding nothing, unless the text starts with "neverallow" and ends with ";".
   * Tokens split on whitespace, ":" and ";", so braces count only when space-separated. Example:
   * "neverallow { domain -init } proc:file write;" gives sourceTypes [domain], excludedSourceTypes
   * [init], targetTypes [proc], targetClasses [file], permissions [write]. Fewer than four fields
   * makes next() throw NoSuchElementException.
   */
  public boolean parse(String s) {
    if (s.startsWith("neverallow") && s.endsWith(";")) {
      int mBraces = 0;
      Scanner scan = new Scanner (s);
      scan.useDelimiter ("\\s+|:|;");

      // Skips the keyword already checked by startsWith.
      scan.next(); // "neverallow"

      String tok, sTok = scan.next();
      // Brace set: "-name" is an exclusion. Nested braces only change the depth, so their contents
      // are flattened into the same lists. The loop stops when the depth returns to zero.
      if (sTok.equals("{")) {
        mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else if (tok.startsWith("-")) excludedSourceTypes.add(tok.substring(1));
          else sourceTypes.add(tok);
          if (mBraces == 0) break;
        }
      } else if (sTok.equals("~") || sTok.equals("~{")) {
        if (sTok.equals("~{")) mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else excludedSourceTypes.add(tok);
          if (mBraces == 0) break;
        }
      } else {
        // A single token; a leading "~" excludes that one name.
        if (sTok.startsWith("~")) excludedSourceTypes.add(sTok.substring(1));
        else sourceTypes.add(sTok);
      }
      // Unbalanced braces end the parse, but the lists keep the entries added so far.
      if (mBraces != 0) {
        scan.close();
        return false;
      }

      // Target types, same three forms as the source field.
      sTok = scan.next();
      if (sTok.equals("{")) {
        mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else {
            if (tok.startsWith("-")) excludedTargetTypes.add(tok.substring(1));
            else targetTypes.add(tok);
          }
          if (mBraces == 0) break;
        }
      } else if (sTok.equals("~") || sTok.equals("~{")) {
        if (sTok.equals("~{")) mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else excludedTargetTypes.add(tok);
          if (mBraces == 0) break;
        }
      } else {
        if (sTok.startsWith("~")) excludedTargetTypes.add(sTok.substring(1));
        else targetTypes.add(sTok);
      }
      if (mBraces != 0) {
        scan.close();
        return false;
      }

      // Target classes, same three forms.
      sTok = scan.next();
      if (sTok.equals("{")) {
        mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else {
            if (tok.startsWith("-")) excludedTargetClasses.add(tok.substring(1));
            else targetClasses.add(tok);
          }
          if (mBraces == 0) break;
        }
      } else if (sTok.equals("~") || sTok.equals("~{")) {
        if (sTok.equals("~{")) mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else excludedTargetClasses.add(tok);
          if (mBraces == 0) break;
        }
      } else {
        if (sTok.startsWith("~")) excludedTargetClasses.add(sTok.substring(1));
        else targetClasses.add(sTok);
      }
      if (mBraces != 0) {
        scan.close();
        return false;
      }

      // Permissions, same three forms. Any tokens after this field are ignored.
      sTok = scan.next();
      if (sTok.equals("{")) {
        mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else {
            if (tok.startsWith("-")) excludedPermissions.add(tok.substring(1));
            else permissions.add(tok);
          }
          if (mBraces == 0) break;
        }
      } else if (sTok.equals("~") || sTok.equals("~{")) {
        if (sTok.equals("~{")) mBraces++;
        while (scan.hasNext()) {
          tok = scan.next();
          if (tok.equals("}")) mBraces--;
          else if (tok.equals("{")) mBraces++;
          else excludedPermissions.add(tok);
          if (mBraces == 0) break;
        }
      } else {
        if (sTok.startsWith("~")) excludedPermissions.add(sTok.substring(1));
        else permissions.add(sTok);
      }

      scan.close();
      // True only when the permission braces closed.
      return (mBraces == 0);
    }
    return false;
  }

  /**
   * Every part must pass: the source side, the target side, at least one entry of tClasses and at
   * least one of perms. An empty tClasses or empty perms never matches. Example with the rule
   * above, matches("untrusted_app", "proc", [file], "write"): the source's ancestor "domain" is in
   * sourceTypes; "proc" is listed directly; file and write are listed. The result is true.
   */
  public boolean matches(String sType, String tType, List tClasses, String... perms) {
    if (!matchesSide(sType, tType, 1)) return false;
    if (!matchesSide(sType, tType, 2)) return false;

    // A class passes if it is not excluded and it is listed, "*" is listed, or the included list
    // is empty.
    boolean tClassMatches = false;
    Iterator classIter = tClasses.iterator();
    while (classIter.hasNext()) {
      final String s = (String)classIter.next();
      boolean matches = false;
      if (!excludedTargetClasses.contains(s)) {
        if (targetClasses.contains(s) || targetClasses.contains("*"))
          matches = true;
        else if (!excludedTargetClasses.contains(s) && targetClasses.isEmpty())
          matches = true;
      }
      if (matches) {
        tClassMatches = true;
        break;
      }
    }
    if (!tClassMatches) return false;

    // Same test as for classes, applied to each permission until one passes.
    boolean permissionMatches = false;
    for (String p : perms) {
      boolean matches = false;
      if (!excludedPermissions.contains(p)) {
        if (permissions.contains(p) || permissions.contains("*"))
          matches = true;
        else if (!excludedPermissions.contains(p) && permissions.isEmpty())
          matches = true;
      }
      if (matches) {
        permissionMatches = true;
        break;
      }
    }
    if (!permissionMatches) return false;

    return true;
  }

  // side 1 checks the source type, side 2 the target type
  private boolean matchesSide(
      String sType,
      String tType,
      int side) {
    // Only sides 1 and 2 set these; any other value leaves them null.
    List excTypes = null, allowedTypes = null;
    String searchFor = null;

    if (side == 1) {
      excTypes = this.excludedSourceTypes;
      allowedTypes = this.sourceTypes;
      searchFor = sType;
    } else if (side == 2) {
      excTypes = this.excludedTargetTypes;
      allowedTypes = this.targetTypes;
      searchFor = tType;
    }

    // A direct exclusion wins before any ancestor or wildcard is considered.
    if (excTypes.contains(searchFor)) return false;
    String[] ancestors = (String[])domainsByType.get(searchFor);
    if (ancestors == null) {
      // A source not in the table inherits only "domain".
      if (side == 1) ancestors = defaultDomains;
      else {
        // Suffix guesses are tried in order and the first hit wins. Examples: "app_data_file"
        // gives file_type and data_file_type; "sysfs" gives fs_type; "proc_net" falls through to
        // startsWith("proc") and gives fs_type; "foo_exec" gives exec_type and file_type.
        String s = tType;
        List ancestorList = new ArrayList(4);
        if (s.endsWith("_file")) {
          ancestorList.add("file_type");
          if (s.endsWith("_data_file")) ancestorList.add("data_file_type");
        } else if (s.endsWith("_socket")) ancestorList.add("file_type");
        else if (s.endsWith("fs")) ancestorList.add("fs_type");
        else if (s.endsWith("_prop")) ancestorList.add("property_type");
        else if (s.endsWith("_device")) ancestorList.add("dev_type");
        else if (s.endsWith("_service")) ancestorList.add("service_manager_type");
        else if (s.startsWith("proc")) ancestorList.add("fs_type");
        else if (s.endsWith("_exec")) {ancestorList.add("exec_type"); ancestorList.add("file_type");}
        // No suffix matched, so only the name itself, "*", an empty list or "self" can accept this
        // target.
        if (ancestorList.isEmpty()) ancestors = null;
        else {
          ancestors = new String[ancestorList.size()];
          ancestorList.toArray(ancestors);
        }
      }
    }

    // Excluding an attribute excludes every type that has it. Example: "{ domain -appdomain }"
    // rejects untrusted_app even though "domain" is listed.
    if (ancestors != null) {
      for (String s : ancestors) {
        if (excTypes.contains(s)) return false;
      }
    }

    // The positive checks run only after all exclusions have passed.
    if (allowedTypes.contains(searchFor) || allowedTypes.contains("*")) return true;
    if (ancestors != null) {
      for (String s : ancestors) {
        if (allowedTypes.contains(s)) return true;
      }
    }
    // An empty included list accepts anything that was not excluded, as after "~init".
    if (!excTypes.contains(searchFor) && allowedTypes.isEmpty()) return true;
    // A "self" target accepts the access only when the source and target names are equal.
    if (side == 2 && allowedTypes.contains("self") && sType.equals(tType)) return true;
    return false;
  }

  /**
   * Returns null when nr is null or no pattern fits. The checks run in order, so the first fitting
   * pattern decides. They look only at the included lists and need the exact attribute name, for
   * example "appdomain" itself rather than a type that has it.
   */
  static String faqFor (NeverAllowRule nr) {
    String url = null;
    if (nr == null) return url;

    if (nr.sourceTypes.contains("appdomain")
    && nr.targetTypes.contains("proc")
    && nr.permissions.contains("write"))
      url = LogUtils.faqUrl("FAQ13820");
    else if (nr.sourceTypes.contains("appdomain")
    && nr.targetTypes.contains("sysfs")
    && nr.permissions.contains("write"))
      url = LogUtils.faqUrl("FAQ13635");
    else if (nr.sourceTypes.contains("init")
    && (nr.targetTypes.contains("file_type") || nr.targetTypes.contains("fs_type"))
    && nr.permissions.contains("execute_no_trans"))
      url = LogUtils.faqUrl("FAQ14743");
    else if (nr.targetTypes.contains("debugfs")
    && nr.targetClasses.contains("file"))
      url = LogUtils.faqUrl("FAQ19837");

    return url;
  }

  /**
   * Puts every field in braces, even single names. Exclusions print with "-" when that field's
   * included list has entries and with "~" otherwise. Example: the rule above prints as
   * "neverallow { domain -init } { proc }:{ file } { write };".
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("neverallow ");
    sb.append("{ ");
    for (String s : (List<String>)sourceTypes) sb.append(s).append(" ");
    if (!sourceTypes.isEmpty()) {
      for (String s : (List<String>)excludedSourceTypes) sb.append("-").append(s).append(" ");
    } else {
      for (String s : (List<String>)excludedSourceTypes) sb.append("~").append(s).append(" ");
    }
    sb.append("} ");
    sb.append("{ ");
    for (String s : (List<String>)targetTypes) sb.append(s).append(" ");
    if (!targetTypes.isEmpty()) {
      for (String s : (List<String>)excludedTargetTypes) sb.append("-").append(s).append(" ");
    } else {
      for (String s : (List<String>)excludedTargetTypes) sb.append("~").append(s).append(" ");
    }
    sb.append("}:");
    sb.append("{ ");
    for (String s : (List<String>)targetClasses) sb.append(s).append(" ");
    if (!targetClasses.isEmpty()) {
      for (String s : (List<String>)excludedTargetClasses) sb.append("-").append(s).append(" ");
    } else {
      for (String s : (List<String>)excludedTargetClasses) sb.append("~").append(s).append(" ");
    }
    sb.append("}");
    sb.append(" { ");
    for (String s : (List<String>)permissions) sb.append(s).append(" ");
    if (!permissions.isEmpty()) {
      for (String s : (List<String>)excludedPermissions) sb.append("-").append(s).append(" ");
    } else {
      for (String s : (List<String>)excludedPermissions) sb.append("~").append(s).append(" ");
    }
    sb.append("};");
    return sb.toString();
  }
}
