/*
 * Turns SELinux AVC denial lines from device logs into suggested policy text and a single issue
 * report. start picks a never-allow rule resource by SDK level, or at SDK 18 and below turns the
 * parser off and marks it finished. processFile then collects parsed denials into deniedLogs
 * across every file it is given. finish runs buildRules once over them and formats the report.
 * buildRules fills four shared lists: denials that match a never-allow rule, new type definitions
 * with their file-context bindings, MLS entries, and merged allow rules, all of which stay empty
 * until finish runs.
 */
package com.mediatek.qaat.parser;

import com.mediatek.qaat.config.ExecutionSettings;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.LogAnalysisReport;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class SELinuxPolicyParser extends AbstractParser {
    /**
     * False makes processFile a no-op and skips rule loading; it is set only in start, so start
     * must run before processFile for the SDK check to take effect.
     */
    private boolean neverAllowMode = true;
    /**
     * Denials kept by processFile in arrival order; the contains() check in processFile relies on
     * AvcDeniedItem equality to detect repeats.
     */
    private List<AvcDeniedItem> deniedLogs = new ArrayList<AvcDeniedItem>();
    private List<AllowRule> typeEnforcingRules = new ArrayList<AllowRule>();
    /**
     * Type definitions for objects that PolicyTable flags as policy targets; each entry also
     * supplies the file-context binding line printed in finish.
     */
    private List<RuleKey> typeDefineRules = new ArrayList<RuleKey>();
    /**
     * Entries needing an MLS/MCS declaration, de-duplicated on their type field across both
     * subject and object entries.
     */
    private List<TrustAttribute> mlsRules = new ArrayList<TrustAttribute>();
    private final static String[] appDomains = {"untrusted_app", "system_app", "platform_app"};
    /**
     * Filled from the resource chosen in start; buildRules checks the rules in list order and the
     * first match wins.
     */
    private List<NeverAllowRule> neverAllowRules = new ArrayList<NeverAllowRule>();
    /**
     * Denials that matched a never-allow rule; buildRules gives them no type, MLS or allow
     * suggestions.
     */
    private List<AvcDeniedItem> conflictLogs = new ArrayList<AvcDeniedItem>();
    private final static String[] daemonDomains = {"vold", "netd", "zygote", "installd"};
    /**
     * Counts denials skipped as repeats of one already kept; only this count reaches the report,
     * as its log warning.
     */
    private int duplicateCount = 0;
    /**
     * Lines of this length or shorter are dropped before any matching.
     */
    private final static int minLogLength = 124;

    @Override
    public final void initialize(LogAnalysisReport rp, ExecutionSettings cnf) {
        super.initialize(rp, cnf);
    }

    /**
     * Reads the classpath resource line by line; lines starting with # are comments, and any other
     * line that NeverAllowRule cannot parse is logged and dropped, so one malformed line does not
     * stop the rest from loading.
     */
    private void loadPolicyFile(String fileName) {
        InputStream ins = this.getClass().getResourceAsStream(fileName);
        Scanner scanner = new Scanner(ins);
        String line;
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            if (!line.startsWith("#")) {
                NeverAllowRule rule = new NeverAllowRule();
                if (rule.parse(line)) {
                    neverAllowRules.add(rule);
                } else {
                    Logger.logE("SELinuxPolicyParser", "Can not parse:" + line);
                }
            }
        }
        scanner.close();
    }

    @Override
    public final void start() {
        // At SDK 18 and below, never-allow checking is off and the parser reports itself finished
        // at once; an unknown version leaves the mode on.
        if (collector.getVersion() != null && collector.getVersion().getSdkVersionInt() <= 18) {
            neverAllowMode = false;
        }

        if (neverAllowMode) {
            // SDK 24 and above use the .n rule set; everything else reaching here, including an
            // unknown version, uses the .m set.
            if (collector.getVersion() != null && collector.getVersion().getSdkVersionInt() >= 24) {
                loadPolicyFile("NeverAllowPolicy.n.txt");
            } else {
                loadPolicyFile("NeverAllowPolicy.m.txt");
            }
        } else {
            markFinished();
        }
    }

    @Override
    public final void processFile(File logFile, int startRow, List<String> lines) {
        if (!neverAllowMode) {
            return;
        }

        String line;
        AvcDeniedItem item;

        for (int j = 0; j < lines.size(); j++) {
            line = lines.get(j);
            // Cheap filters run first: short lines, lines without an AVC tag, then anything that
            // is not a denial, with either one or two spaces after the colon accepted.
            if ((line == null) || (line.length() <= minLogLength)) {
                continue;
            }

            if (!line.contains("avc:")) {
                continue;
            }

            // Only AVC denied records are collected
            if (!(line.contains("avc:  denied") || line.contains("avc: denied"))) {
                continue;
            }

            // All later key lookups start at the AVC tag, so text before it, such as a log prefix,
            // cannot supply values.
            int startIndex = line.indexOf("avc:");
            item = new AvcDeniedItem();
            item.log = line;
            // The permission set is the first {...} after the tag, e.g. '{ read write }' yields
            // [read, write]; without a well-formed pair permission stays null and buildRules later
            // skips the item.
            int firstBracket = line.indexOf('{', startIndex);
            int lastBracket = line.indexOf('}', startIndex);
            if (firstBracket > 0 && lastBracket > 0 && lastBracket > firstBracket) {
                String permission = line.substring(firstBracket + 1, lastBracket);
                item.permission = permission.trim().split("\\s+");
            }

            // Keys absent from the line come back null; only the ones buildRules requires cause
            // the item to be skipped there.
            item.name = extractValue(line, "name", startIndex);
            item.dev = extractValue(line, "dev", startIndex);
            item.path = extractValue(line, "path", startIndex);
            item.property = extractValue(line, "property", startIndex);
            item.scontext = extractValue(line, "scontext", startIndex);
            item.tcontext = extractValue(line, "tcontext", startIndex);
            item.tclass = extractValue(line, "tclass", startIndex);
            item.service = extractValue(line, "service", startIndex);
            item.permissive = extractValue(line, "permissive", startIndex);

            // A repeat is only counted, never re-added. A new denial is kept if it was enforced
            // (permissive=0), the version is unknown or SDK 20+, or its source domain is in
            // daemonDomains. Because processFile returns early at SDK 18 and below, this filter
            // only narrows anything at SDK 19, where other domains' denials are dropped unless
            // permissive=0.
            boolean addToFinal = false;
            if (deniedLogs.contains(item)) {
                duplicateCount++;
            } else if ((item.permissive != null && "0".equals(item.permissive))
                    || ((collector.getVersion() == null)
                      || (collector.getVersion().getSdkVersionInt() >= 20))
                    || ((item.getScontextType() != null)
                    && LogUtils.equalsAny(item.getScontextType(), daemonDomains))) {
                addToFinal = true;
            }

            if (addToFinal) {
                deniedLogs.add(item);
            }
        }
    }

    /**
     * Returns the text after name=, searching from startIndex, up to the next space or the end of
     * the line, with one leading and one trailing double quote removed; null when the key is
     * absent. E.g. 'name="foo" dev' yields foo, and 'tclass=file' at the end of a line yields
     * file.
     */
    private static String extractValue(
            String log, String name, int startIndex) {
        String mark = name + "=";
        int index = log.indexOf(mark, startIndex);
        String ret = null;
        int end;
        if (index > 0) {
            end = index + mark.length();
            // A space right at the value start is not greater than that position, so the whole
            // rest of the line is taken instead of an empty value.
            if ((end = log.indexOf(' ', end)) > (index + mark.length())) {
                ret = log.substring(index + mark.length(), end);
            } else {
                ret = log.substring(index + mark.length());
            }
        }

        if (ret != null) {
            if (ret.startsWith("\"")) {
                ret = ret.substring(1);
            }
            if (ret.endsWith("\"")) {
                ret = ret.substring(0, ret.length() - 1);
            }
        }
        return ret;
    }

    /**
     * Exact match against appDomains; null yields false.
     */
    private static boolean isAppDomain(String typ) {
        for (String apd : appDomains) {
            if (apd.equals(typ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derives every suggestion from deniedLogs and is called once from finish. An item lacking a
     * source type, object, class or permissions is skipped silently. Merging and de-duplication
     * compare against entries added for earlier items.
     */
    private void buildRules() {
        String subject, object;
        List<String> objclass;
        RuleKey deviceRule;

        for (AvcDeniedItem item : deniedLogs) {
            boolean toConflict = false;
            deviceRule = null;

            subject = item.getScontextType();
            object = item.getObject();
            if (subject == null
                    || object == null
                    || item.tclass == null
                    || item.permission == null) {
                continue;
            }

            // For objects PolicyTable flags, a new type named after the accessed node replaces the
            // generic object type, and all rules below use it. E.g. a device denial with name=foo
            // on a chr_file becomes foo_device, bound to /dev/foo(/.*)?; on a sock_file it becomes
            // foo_socket with ruleText file_type, bound to /dev/socket/foo.
            if (PolicyTable.isPolicyTarget(item)) {
                deviceRule = new RuleKey();
                deviceRule.source = object;
                deviceRule.ruleText = PolicyTable.getTypeName(
                                              object);
                deviceRule.sourceFile = PolicyTable.getDeviceContextsPath(
                                              object);
                deviceRule.sourceLine = PolicyTable.getDevicePolicyPath(
                                              object);
                deviceRule.policy = collector.getVersion();
                if ("device".equals(deviceRule.source)) {
                    if (item.name != null) {
                        if ("sock_file".equals(item.tclass)) {
                            deviceRule.target = item.name;
                            deviceRule.ruleType = item.name + "_socket";
                            deviceRule.comment = "/dev/socket/" + deviceRule.target;
                            deviceRule.ruleText = "file_type";
                        } else {
                            deviceRule.target = item.name;
                            deviceRule.ruleType = item.name + "_device";
                            deviceRule.comment = "/dev/" + deviceRule.target + "(/.*)?";
                        }
                    } else if (item.path != null) {
                        deviceRule.target = item.path;
                        if (deviceRule.target.contains("/")) {
                            int lastSlash = deviceRule.target.lastIndexOf('/');
                            deviceRule.ruleType = deviceRule.target.substring(lastSlash + 1) + "_device";
                        } else {
                            deviceRule.ruleType = deviceRule.target + "_device";
                        }
                        if (deviceRule.target.contains("/dev")) {
                            deviceRule.comment = item.path;
                        } else {
                            deviceRule.comment = "/dev/" + item.path;
                        }
                    }
                } else if (!"system_file".equals(deviceRule.source)
                        && !"system_data_file".equals(deviceRule.source)
                        && !"proc".equals(deviceRule.source)
                        && !"sysfs".equals(deviceRule.source)
                        && !"debugfs".equals(deviceRule.source)) {
                    if ("default_android_service".equals(deviceRule.source)) {
                        if (item.service != null) {
                            deviceRule.target = item.service;
                            // Dots become underscores: service a.b gives a_b_service, and likewise
                            // property x.y gives x_y_prop.
                            deviceRule.ruleType = item.service.replace(".", "_") + "_service";
                            deviceRule.comment = item.service;
                        }
                    } else if (("default_prop".equals(deviceRule.source)
                            || "ctl_default_prop".equals(deviceRule.source))
                            && item.property != null) {
                        deviceRule.target = item.property;
                        deviceRule.ruleType = deviceRule.target.replace(".", "_") + "_prop";
                        deviceRule.comment = item.property;
                        // At SDK 24 and above a plain default property also gets the extra
                        // attribute in its type line.
                        if ("default_prop".equals(deviceRule.source)
                                && deviceRule.policy != null
                                && deviceRule.policy.getSdkVersionInt() >= 24) {
                            deviceRule.ruleText = "property_type, mtk_core_property_type";
                        }
                    }
                }
                object = deviceRule.ruleType;
            }

            // Object is null here only when a policy target produced no ruleType.
            if (object == null) {
                Logger.logE("SELinuxPolicyParser", item
                                                  + " is invalid selinux format " +
                                                  "log, " +
                                                  "ignore.");
                continue;
            }

            // On the first matching never-allow rule the item is recorded as a conflict with that
            // rule and its FAQ entry, and the continue below skips all other suggestions for it.
            for (NeverAllowRule rule : neverAllowRules) {
                // Matching takes a class list, so the single class is wrapped in one.
                objclass = new ArrayList();
                objclass.add(item.tclass);
                if (rule.matches(subject, object, objclass, item.permission)) {
                    toConflict = true;
                    item.conflictPolicy = rule;
                    item.selinuxFaqItem = NeverAllowRule.faqFor(rule);
                    conflictLogs.add(item);
                    break;
                }
            }

            if (toConflict) {
                continue;
            }

            // RuleKey equality de-duplicates type defines, so a new type appears once even when
            // many denials hit it.
            if (deviceRule != null && !typeDefineRules.contains(deviceRule)) {
                typeDefineRules.add(deviceRule);
            }

            // A categorised MLS level is a fourth ':'-part that itself contains ':', e.g.
            // u:object_r:foo:s0:c512,c768 splits into u, object_r, foo and s0:c512,c768. A
            // categorised target context adds an entry for the source domain unless it is an app
            // domain.
            if (item.tcontext != null
                    && item.tcontext.split(":", 4).length == 4
                    && item.tcontext.split(":", 4)[3].contains(":")
                    && !isAppDomain(item.getScontextType())) {
                boolean exist = false;
                for (TrustAttribute mlsRule : mlsRules) {
                    if (mlsRule.type.equals(subject)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mlsRules.add(new TrustAttribute(subject, subject,
                                                    false, true));
                }
            }

            // Likewise a categorised source context adds an entry for the object type unless
            // either side is an app domain. Both kinds share mlsRules and check its type field, so
            // an existing entry of either kind for a type blocks another.
            if (item.scontext != null
                    && item.scontext.split(":", 4).length == 4
                    && item.scontext.split(":", 4)[3].contains(":")
                    && !isAppDomain(object)
                    && !isAppDomain(subject)) {
                boolean exist = false;
                for (TrustAttribute mlsRule : mlsRules) {
                    if (mlsRule.type.equals(object)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mlsRules.add(new TrustAttribute(object, subject,
                                                    true, false));
                }
            }

            // Allow rules are keyed on subject, target and class; a match gains any new
            // permissions in first-seen order instead of becoming a second rule.
            boolean added = false;
            for (AllowRule rule : typeEnforcingRules) {
                if (rule.subject.equals(subject) && rule.target.equals(object)
                        && rule.tclass.equals(item.tclass)) {
                    for (String pms : item.permission) {
                        if (!rule.permissions.contains(pms)) {
                            rule.permissions.add(pms);
                        }
                    }
                    added = true;
                    break;
                }
            }

            if (added) {
                continue;
            }

            AllowRule rule = new AllowRule();
            for (String pms : item.permission) {
                rule.permissions.add(pms);
            }

            rule.subject = subject;
            rule.target = object;
            rule.tclass = item.tclass;
            rule.platform = collector.getVersion();
            // At SDK 24 and above two new rules are not suggested: write on a property_socket
            // sock_file and connectto on an init unix_stream_socket.
            if (rule.platform != null
                    && rule.platform.getSdkVersionInt() >= 24) {
                if ("property_socket".equals(rule.target)
                        && "sock_file".equals(rule.tclass)
                        && rule.permissions.contains("write")) {
                    continue;
                }

                if ("init".equals(rule.target)
                        && "unix_stream_socket".equals(rule.tclass)
                        && rule.permissions.contains("connectto")) {
                    continue;
                }
            }
            typeEnforcingRules.add(rule);
        }
    }

    /**
     * Produces nothing when no denial was kept. Otherwise it builds the rules and writes numbered
     * sections only for non-empty lists, so a section's number depends on which earlier sections
     * appear. It then files one issue in category 0 whose core log lists every kept denial.
     */
    @Override
    public final void finish() {
        if (deniedLogs.isEmpty()) {
            return;
        }

        StringBuilder plainLog = new StringBuilder();
        StringBuilder analysis = new StringBuilder();
        StringBuilder solution = new StringBuilder();
        int count = 0;
        String lastFile = null;

        buildRules();
        IssueReport report;
        for (AvcDeniedItem item : deniedLogs) {
            plainLog.append(item.log).append("\r\n");
        }
        // The grouping loops below print a header each time the group key differs from the
        // previous entry, so sort order decides how entries cluster under headers.
        Collections.sort(this.typeEnforcingRules);
        Collections.sort(this.typeDefineRules);

        // Each conflicting line is followed by the rule it matched and, when one is known, its FAQ
        // entry.
        if (!conflictLogs.isEmpty()) {
            solution.append(++count)
                    .append(". Conflict with never allow rules defined " +
                            "by Google !!!")
                    .append("\r\n");
            for (AvcDeniedItem item : conflictLogs) {
                solution.append(item.log).append("\r\n");
                solution.append(" <== ").append(item.conflictPolicy).append("\r\n");
                if (item.selinuxFaqItem != null) {
                    solution.append(" FAQ: ").append(item.selinuxFaqItem).append("\r\n");
                }
            }
            solution.append("\r\n");
        }

        int index = 0;
        lastFile = null;
        // Type lines are grouped by sourceLine, e.g. 'type foo_device, file_type;' for a socket
        // node.
        if (!this.typeDefineRules.isEmpty()) {
            solution.append(++count)
                    .append(". Add new type define to policy.")
                    .append("\r\n");
            while (index < this.typeDefineRules.size()) {
                RuleKey key = this.typeDefineRules.get(index);
                if (lastFile == null || !key.sourceLine.equals(lastFile)) {
                    if (lastFile != null) {
                        solution.append("\r\n");
                    }
                    solution.append("#===================== ")
                            .append(key
                             .sourceLine)
                            .append(" ======================\r\n");
                }
                StringBuilder bdr = new StringBuilder();
                bdr.append("type ").append(key.ruleType).append(", ").append(key.ruleText)
                        .append(";\r\n");
                solution.append(bdr.toString());
                lastFile = key.sourceLine;
                index++;
            }
            solution.append("\r\n");
        }
        index = 0;
        lastFile = null;

        if (!mlsRules.isEmpty()) {
            solution.append(++count)
                    .append(". Add new mls/mcs define to policy.")
                    .append("\r\n");
            for (TrustAttribute attr : this.mlsRules) {
                // Subject entries go to <type>.te; object entries go to file.te, device.te or the
                // subject's .te by type suffix, e.g. foo_socket goes to file.te.
                String fname = null;
                if (attr.trustedSubject) {
                    fname = attr.type + ".te";
                } else if (attr.trustedObject) {
                    if (attr.type.endsWith("_file") || attr.type.endsWith("_socket")) {
                        fname = "file.te";
                    } else if (attr.type.endsWith("_device")) {
                        fname = "device.te";
                    } else {
                        fname = attr.subject + ".te";
                    }
                } else {
                    Logger.logE("SELinuxPolicyParser", "Subject and target have not mcs level");
                }

                if (lastFile == null || !fname.equals(lastFile)) {
                    if (lastFile != null) {
                        solution.append("\r\n");
                    }
                    solution.append("#===================== ")
                            .append(fname)
                            .append(" ======================\r\n");
                }

                solution.append(attr.toString());
                lastFile = fname;
            }
            solution.append("\r\n");
        }
        index = 0;
        lastFile = null;

        // The same type-define list, grouped this time by sourceFile, yields the context bindings,
        // e.g. /dev/foo(/.*)? u:object_r:foo_device:s0.
        if (!typeDefineRules.isEmpty()) {
            solution.append(++count)
                    .append(". Add new object binding to policy.")
                    .append("\r\n");

            while (index < typeDefineRules.size()) {
                RuleKey key = typeDefineRules.get(index);
                if (lastFile == null || !key.sourceFile.equals(lastFile)) {
                    if (lastFile != null) {
                        solution.append("\r\n");
                    }
                    solution.append("#===================== ")
                            .append(key.sourceFile)
                            .append(" ======================\r\n");
                }

                StringBuilder bdr = new StringBuilder();
                bdr.append(key.comment);
                bdr.append(" ");
                bdr.append("u:object_r:").append(key.ruleType).append(":s0\r\n");

                solution.append(bdr.toString());
                lastFile = key.sourceFile;
                index++;
            }
            solution.append("\r\n");
        }
        index = 0;
        lastFile = null;

        // Allow rules are grouped under <subject>.te headers.
        if (!typeEnforcingRules.isEmpty()) {
            solution.append(++count).append(". Add new type enforcing to policy.")
                    .append("\r\n");
            while (index < typeEnforcingRules.size()) {
                AllowRule rule = typeEnforcingRules.get(index);

                if (lastFile == null || !rule.subject.equals(lastFile)) {
                    if (lastFile != null) {
                        solution.append("\r\n");
                    }
                    solution.append("#====================== ")
                            .append(rule
                              .subject)
                            .append(".te ======================")
                            .append("\r\n");
                }
                solution.append(rule.toString());
                lastFile = rule.subject;
                index++;
            }
        }

        // Fixed guidance text, the same whatever was found.
        analysis.append("1. Check the SELinux AVC denied log," +
                " the request is need or malicious?\r\n");
        analysis.append("2. If need, KK: "
                + "Add the policy to " +
                               "alps/mediatek/custom/common/sepoliy/xxx.te\r\n");
        analysis.append("            L/M0: "
                + "Add the policy to " +
                                "alps/device/mediatek/common/sepolicy/xxx.te\r\n");
        analysis.append("            M1/N: "
                + "Add the policy to "
                                + "alps/device/mediatek/common|[platfrom]" +
                                "/sepolicy/basic|bsp|full/xxx.te\r\n");
        analysis.append("3. If NOT need, update your code, and"
                + " remove these access.\r\n");
        analysis.append("4. If in KK version, only subject is zygote, " +
                "installd, vold or netd, the request is force reject; " +
                "others is permissive, only print log.\r\n");
        analysis.append("   If after L version, "
                + " default all are enforcing,"
                        + " all need update.\r\n");

        report = new IssueReport();
        report.setType("SELinux Policy Exception");
        report.setCoreLog(plainLog.toString());
        report.setAnalysis(analysis.toString());
        report.setSolution(solution.toString());
        report.setCoworkWindow(config.getCoworkWindow());
        report.setCoworkTeam(config.getCoworkTeam());
        // Skipped repeats appear only as a count.
        report.setLogWarning("ignore same selinux exception log lines: " + duplicateCount);
        collector.addIssueToCategory(report, 0);
        Logger.logI("SELinuxPolicyParser", "Find some SELinux AVC Denied"
                + " case, and create some policy.");
    }
}
