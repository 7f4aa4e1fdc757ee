/*
 * Copies the selinux fixture logs, adds a build.versions file whose sdk level the tool reads, then
 * checks the SELinux policy and security attack parts of the report. The same logs run at level 27
 * and at level 23, and the expected policy text differs. At 27 the property type carries an extra
 * attribute and the rule uses set_prop. At 23 the plain type and an allow rule on property_service
 * are expected.
 */
package com.mediatek.qaat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SELinux denial report and the security-attack check, run by the command line on
 * src/test/resources/selinux with a property file giving the sdk level.
 */
public class SecurityParsersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(int sdk) throws Exception {
        File logs = Runs.copyLogs("selinux", new File(tmp.getRoot(), "logs"));
        // Written after the copy, so Files.write replaces any build.versions the fixture holds.
        Runs.write(new File(logs, "build.versions"), "[ro.build.version.sdk]: [" + sdk + "]");
        Runs.main(tmp.getRoot(), "-d", "logs");
        return Runs.read(new File(tmp.getRoot(), "analysis_result.txt"));
    }

    @Test
    public void selinuxPolicyAndSecurityAttackFromSdk27() throws Exception {
        String report = run(27);
        assertTrue(report, report.contains("SELinux Policy Exception: 1"));
        assertTrue(report, report.contains("1. Conflict with never allow rules defined by Google !!!\r\n"));
        assertTrue(report, report.contains(" <== neverallow { appdomain -bluetooth } { sysfs }:{ file } { write append };"));
        assertTrue(report, report.contains("FAQID=FAQ13635"));
        assertTrue(report, report.contains("type mydev_device, dev_type;"));
        assertTrue(report, report.contains("type persist_my_flag_prop, property_type, mtk_core_property_type;"));
        // The suggested file_contexts line follows a header naming the file it belongs in.
        assertTrue(report, report.contains("#===================== device/mediatek/common/sepolicy/file_contexts ======================\r\n"
                + "/dev/mydev(/.*)? u:object_r:mydev_device:s0"));
        assertTrue(report, report.contains("allow mydaemon mydev_device:chr_file rw_file_perms;"));
        assertTrue(report, report.contains("set_prop(mydaemon,persist_my_flag_prop)"));
        assertTrue(report, report.contains("Security Attack Exception: 1"));
        assertTrue(report, report.contains("Time: 500.000000\t\tPID: 6666:tewilovesyouyet"));
        // The CRLF pins the row to exactly 6.
        assertTrue(report, report.contains("kernel_log\t\tStart Row: 6\r\n"));
        assertTrue(report, report.contains("Security Attack/Root by: tewilovesyouyet/tewilovesyouyet(Root/MemoryLeaks)"));
        assertTrue(report, report.contains("CVE-2016-5195 (Dirty COW)"));
    }

    @Test
    public void selinuxPolicyBelowSdk24() throws Exception {
        String report = run(23);
        assertTrue(report, report.contains(" <== neverallow { appdomain -bluetooth } { sysfs }:{ file } { write append };"));
        assertTrue(report, report.contains("type persist_my_flag_prop, property_type;"));
        assertTrue(report, report.contains("allow mydaemon persist_my_flag_prop:property_service"));
    }
}
