/*
 * Scans log lines for modem crash markers, gathers the lines after each marker into one issue
 * report, and assigns the report an owner and team. processFile finds a marker, collectLines
 * gathers the following lines up to the stage-2 end line, and buildException reads the crash time
 * and the file named after "filename = ". buildException takes the owner from a per-file cache,
 * from the path lists that initialize fills, or from an HTTP lookup done by findOwner. The
 * filename field is shared: processFile sets it for C2K asserts, buildException then replaces or
 * clears it, and processFile uses what remains as the issue's key info. initialize must run before
 * processFile so that the path lists are filled.
 */
package com.mediatek.qaat.parser;

import com.mediatek.logeigen.entity.EigenTypeDefaultSet;
import com.mediatek.qaat.IssueReport;
import com.mediatek.qaat.LogAnalysisReport;
import com.mediatek.qaat.LogEigenManager;
import com.mediatek.qaat.Logger;
import com.mediatek.qaat.config.ExecutionSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModemExceptionParser extends AbstractParser {
    /**
     * Lines shorter than 37 characters are skipped by processFile without being checked for
     * markers.
     */
    private static int minLogLength = 22 + 15;
    /**
     * Maps a filename to the ExceptionRecord already resolved for it, so a file seen again needs
     * no list scan or HTTP lookup; only results with an owner or a team are stored, so a lookup
     * that found nothing is repeated next time.
     */
    private Map ownerCache = new HashMap();
    /**
     * File named by the current crash, with null meaning none; processFile and buildException
     * write it, and containsFilename and findOwner read it, so it must be set before either of
     * those is called.
     */
    private String filename = null;

    /**
     * Path fragments for each owner group, tried by buildException in a fixed order: RF check
     * files, then phone book and call control, ddm, GPRS and SMS, SIM, and last audio; the first
     * group that matches decides the owner.
     */
    private ArrayList audioPaths = new ArrayList();
    private ArrayList simPaths = new ArrayList();
    private ArrayList driverPaths = new ArrayList();
    private ArrayList gprsSmsPaths = new ArrayList();
    private ArrayList phbCcPaths = new ArrayList();
    private ArrayList ddmPaths = new ArrayList();
    private ArrayList rfCheckFiles = new ArrayList();
    /**
     * True when the last marker found was the dump-end form; buildException uses it to pick the
     * cowork team when the core log names no file.
     */
    private boolean isC2K;

    // Chip name to modem branch, used when the modem version names no branch
    private static String[][] platformVersions = { { "MT6771", "LR12A.R2.MP" },
            { "MT6763", "LR12A.R1.MP" }, { "MT6739", "LR12A.R2.MP" } };

    // Lines consumed by the last collectLines pass
    private int skipCount = 0;

    /**
     * Fills the path lists after the base setup; entries are appended without clearing the lists,
     * so each further call adds another copy of every entry.
     */
    @Override
    public final void initialize(final LogAnalysisReport data,
            final ExecutionSettings settings) {
        super.initialize(data, settings);
        audioPaths.add("mcu/driver/audio");
        audioPaths.add("mcu/middleware/media/audio");
        simPaths.add("mcu/modem/sim");
        simPaths.add("mcu/custom/modem/common");
        simPaths.add("mcu/modem/l4");
        simPaths.add("mcu/custom/service/nvram");
        simPaths.add("mcu/modem/l4/smu");
        simPaths.add("atci/src/rmmi_validator_sim.c");
        simPaths.add("l4c/src/proc/l4c_sat_msg.c");
        simPaths.add("l4c/src/proc/l4c_sim_msg.c");
        simPaths.add("l4c/src/proc/l4c_sim_cmd.c");
        driverPaths.add("mcu/custom/driver/drv/misc_drv");
        driverPaths.add("mcu/driver/peripheral");
        driverPaths.add("mcu/driver/storage/sim");
        rfCheckFiles.add("error_check.c");
        rfCheckFiles.add("hwdrfcustnv.c");
        rfCheckFiles.add("ephy_rf_error_check.c");
        rfCheckFiles.add("tdd_gpio_cfg.c");
        rfCheckFiles.add("nvram_el1def.c");
        rfCheckFiles.add("mml1_rf_error_check.c");
        gprsSmsPaths.add("mcu/modem/l4/l4c/src/common");
        gprsSmsPaths.add("mcu/pcore/modem/l4/l4b/l4bpwr");
        gprsSmsPaths.add("mcu/pcore/modem/l4/l4b/l4bnw");
        gprsSmsPaths.add("mcu/modem/l4/tcm");
        gprsSmsPaths.add("mcu/pcore/modem/l4/l4b/l4bsms");
        gprsSmsPaths.add("l4c_gprs_msg.c");
        gprsSmsPaths.add("l4c_gprs_cmd.c");
        gprsSmsPaths.add("rmmi_validator_gprs.c");
        gprsSmsPaths.add("mcu/pcore/modem/l4/l4b/l4bsms");
        gprsSmsPaths.add("mcu/modem/l4/smsal");
        gprsSmsPaths.add("l4c_sms_msg.c");
        gprsSmsPaths.add("l4c_sms_cmd.c");
        gprsSmsPaths.add("rmmi_validator_sms.c");
        gprsSmsPaths.add("mcu/service/nvram/");
        gprsSmsPaths.add("mcu/driver/cmux");
        gprsSmsPaths.add("mcu/ps/ppp");
        ddmPaths.add("mcu/pcore/modem/ddm");
        phbCcPaths.add("atci/src/rmmi_validator_phb.c");
        phbCcPaths.add("atci/src/rmmi_validator_cc.c");
        phbCcPaths.add("atci/src/rmmi_validator_ciss.c");
        phbCcPaths.add("atci/src/rmmi_validator_phb.c");
        phbCcPaths.add("l4c/src/proc/l4c_phb_msg.c");
        phbCcPaths.add("l4c/src/proc/l4c_phb_cmd.c");
        phbCcPaths.add("l4c/src/proc/l4c_cc_msg.c");
        phbCcPaths.add("l4c/src/proc/l4c_cc_cmd.c");
        phbCcPaths.add("l4c/src/proc/l4c_ciss_msg.c");
        phbCcPaths.add("l4c/src/proc/l4c_ciss_cmd.c");
        phbCcPaths.add("mcu/modem/l4/csm");
        phbCcPaths.add("mcu/modem/l4/Phb");
        phbCcPaths.add("mcu/pcore/modem/l4/l4b/l4bcc");
        phbCcPaths.add("mcu/pcore/modem/l4/l4b/l4bss");
        phbCcPaths.add("mcu/pcore/modem/ssds");
        phbCcPaths.add("mcu/pcore/custom/modem/common/ps/customer_ssds");
        phbCcPaths.add("mcu/pore/custom/service/naram/ssds_naram_def.c");
    }

    /**
     * Matches when an entry and filename contain one another, so both a directory prefix and a
     * bare file name hit: "mcu/modem/sim/x.c" contains "mcu/modem/sim", and "l4c_sms_msg.c" is
     * contained in a longer path. An empty filename is contained in every entry and so matches the
     * first group checked; filename must not be null here.
     */
    private boolean containsFilename(final ArrayList paths) {
        boolean result = false;

        for (String path : (ArrayList<String>) paths) {
            if (path.contains(filename) || filename.contains(path)) {
                result = true;

                break;
            }
        }

        return result;
    }

    // Posts version and filename to the owner lookup page and reads owner and department from its reply
    private ExceptionRecord findOwner(final String addr, final String version) {
        // Starts with both fields null; a value missing from the reply, or not reached before an
        // exception, stays null, and the caller treats both null as no owner found.
        ExceptionRecord result = new ExceptionRecord(this);
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(addr);
            urlConnection =
                    (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            final String interContentType = "application/x-www-form-urlencoded";
            final String contentType = "Content-Type";
            urlConnection.setRequestProperty(contentType, interContentType);

            urlConnection.connect();
            final String inter = "&";
            final String target = "filename=";
            DataOutputStream out =
                    new DataOutputStream(urlConnection.getOutputStream());
            // The form holds version and filename, each URL-encoded as UTF-8; a null version or
            // filename is sent as the text "null" because String.valueOf turns null into that
            // text.
            String content =
                    "version=" + URLEncoder.encode(String.valueOf(version), "UTF-8") + inter + target
                            + URLEncoder.encode(String.valueOf(filename), "UTF-8");
            Logger.logD("ModemExceptionParser", "search:" + content);
            out.writeBytes(content);
            out.flush();
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            final String searchStr =
                    "Full file path is:";
            final String targetStr = "The owner is:";
            final String departStr = "The owner's depart is:";

            String inputLine;

            // Reads the reply line by line; on each line the owner is looked for only after a
            // "Full file path is:" marker, and the team only after the owner, each value running
            // up to the next "<BR>".
            while ((inputLine = reader.readLine()) != null) {
                int targetIndex = inputLine.indexOf(searchStr);
                String filepath;

                if (targetIndex >= 0) {
                    // 18 is the length of "Full file path is:", so the path starts right after the
                    // marker.
                    final int targetprefix = 18;
                    final String terminator = "<BR>";
                    int index =
                            inputLine.indexOf(terminator, targetIndex
                                    + targetprefix);
                    filepath =
                            inputLine.substring(targetIndex + targetprefix,
                                    index);
                    Logger.logD("ModemExceptionParser",
                            "Full file path is:" + filepath);
                    // The owner search resumes after the path's "<BR>"; if the owner marker is
                    // absent, targetIndex becomes -1 and the next two steps are skipped. A line
                    // without the path marker also leaves -1 here, so an owner on such a line is
                    // not read.
                    targetIndex =
                            inputLine.indexOf(targetStr, index);
                }

                if (-1 != targetIndex) {
                    // 13 here and 22 below are the lengths of "The owner is:" and "The owner's
                    // depart is:".
                    final int targetPrefix = 13;
                    final String targetTerminator = "<BR>";
                    result.owner =
                            inputLine.substring(targetIndex + targetPrefix,
                                    inputLine.indexOf(targetTerminator,
                                            targetIndex + targetPrefix));
                    targetIndex =
                            inputLine.indexOf(departStr, targetIndex);
                }

                if (-1 != targetIndex) {
                    final int departPrefix = 22;
                    final String departTerminator = "<BR>";
                    result.type =
                            inputLine.substring(targetIndex + departPrefix,
                                    inputLine.indexOf(departTerminator,
                                            targetIndex + departPrefix));
                }

                // Reading stops at the first point where both values are set; a later line can
                // overwrite an owner taken from an earlier line that had no team.
                if (result.owner != null && result.type != null) {
                    break;
                }
            }

            reader.close();
        } catch (Exception e) {
            Logger.logD("ModemExceptionParser", "open find owner fail:" + addr);
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns initLine followed by the non-empty lines from lineIndex on, each ended by CRLF. It
     * stops after the first line containing stopLine, or once maxLines + 1 lines have been
     * visited; empty and null lines are left out of the text but still count toward that limit.
     * Each visited line adds one to skipCount, which the caller adds to its own index to jump past
     * them; with maxLines 30 and no stop line, 31 lines are visited.
     */
    private String collectLines(final String initLine, final List<String> lines,
            final int lineIndex, final int maxLines, final String stopLine) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(initLine).append("\r\n");
        int index = lineIndex;
        int counter = 0;

        while (index < lines.size()) {
            ++skipCount;

            final String reportLine = lines.get(index);

            if (null != reportLine && !reportLine.isEmpty()) {
                buffer.append(reportLine).append("\r\n");

                if (reportLine.contains(stopLine)) {
                    break;
                }
            }

            if (++counter > maxLines) {
                break;
            }

            index++;
        }

        return buffer.toString();
    }

    /**
     * Builds the report and resolves its owner; as a side effect it sets the filename field from
     * the core log, or clears it when the log names no file, and that decides how processFile keys
     * the issue.
     */
    private IssueReport buildException(final File file,
            final String initLine,
            final String extraLines,
            final int rowIndex) {
        final String title = "Modem Exception";
        IssueReport report = new IssueReport();
        report.setType(title);
        report.setLogFile(file.getAbsolutePath());
        report.setCoreLog(extraLines);
        report.setStartRow(rowIndex);

        // The time is taken from the text before "MODEM exception occurs", or from all but the
        // last character when that phrase is missing, as the trimmed text between the first '['
        // (code 91) and the first ']' (code 93): "x [ 12.5] y MODEM exception occurs" gives
        // "12.5".
        int endIndex = initLine.indexOf("MODEM exception occurs");

        if (endIndex == -1) {
            endIndex = initLine.length() - 1;
        }

        final String targetLine = initLine.substring(0, endIndex);
        final int beginLineMask = 91;
        int leftBracketIndex = targetLine.indexOf(beginLineMask);

        final int terminalLineMask = 93;
        int rightBracketIndex = targetLine.indexOf(terminalLineMask);

        if (leftBracketIndex != -1 && rightBracketIndex != -1
                && leftBracketIndex < rightBracketIndex) {
            report.setTime(targetLine
                    .substring(leftBracketIndex + 1, rightBracketIndex).trim());
        }

        String owner = null;
        String type = null;
        final String source = "filename = ";

        // The filename runs from after "filename = " up to the next CRLF, which collectLines puts
        // after every line; if the marker is absent, the else branch clears filename and sets a
        // cowork contact instead of an owner.
        int prefixIndex = report.getCoreLog().indexOf(source);

        if (prefixIndex > 0) {
            final int endLineIndex = report.getCoreLog().indexOf("\r\n", prefixIndex + source.length());

            if (endLineIndex > prefixIndex) {
                filename =
                        report.getCoreLog().substring(
                                prefixIndex + source.length(), endLineIndex);
            }

            // A cached result is reused as it is; otherwise the path groups are tried, and only
            // when none of them match is the remote lookup made.
            if (filename != null && ownerCache.containsKey(filename)) {
                owner =
                        ((ExceptionRecord) ownerCache.get(filename)).owner;
                type =
                        ((ExceptionRecord) ownerCache.get(filename)).type;
            } else if (filename != null) {
                if (containsFilename(rfCheckFiles)) {
                    type = "MSZ_WSD2_HW_RF1 / MSHC_WSD2_SE5_RF2";
                    owner = "Alex Rowan / Sam Hale";
                } else if (containsFilename(phbCcPaths)) {
                    type = "MSZ_ACS_ACS7_TE2";
                    owner = "Chris Dale";
                } else if (containsFilename(ddmPaths)) {
                    type = "MSZ_ACS_ACS7_TE3";
                    owner = "Dana Moss";
                } else if (containsFilename(gprsSmsPaths)) {
                    type = "MSZ_ACS_ACS7_TE5";
                    owner = "Eli Ford";
                } else if (containsFilename(simPaths)) {
                    type = "MSZ_ACS_ACS7_TE1";
                    owner = "Fay Lund";
                } else if (containsFilename(audioPaths)) {
                    type = "MSZ_WSD2_SE3_MA1";
                    owner = "Gil Park";
                } else {
                    // No path group matched, so a branch name is derived from the modem version
                    // and sent with the lookup.
                    String platformVer = null;
                    String modemVer = null;
                    final String terminalLineMarker = "MP";
                    final String beginLineMarker = "SP";
                    final String prefixVer = "MOLY.";
                    final String formatVer = "LR";

                    if (collector.getVersion() != null) {
                        modemVer = collector.getVersion().getModemVersion();
                    }

                    // For a "MOLY." version, the branch is the text after that prefix through the
                    // first "SP", or through the first "MP" when there is no "SP":
                    // "MOLY.LR12A.R2.MP.V1" gives "LR12A.R2.MP". A "MOLY." version with neither
                    // marker leaves the branch null.
                    if (modemVer != null
                            && modemVer.startsWith(prefixVer)) {
                        int endProfix = -1;

                        if (modemVer.contains(beginLineMarker)) {
                            endProfix =
                                    modemVer.indexOf(beginLineMarker)
                                            + beginLineMarker.length();
                        } else if (modemVer.contains(terminalLineMarker)) {
                            endProfix =
                                    modemVer.indexOf(terminalLineMarker)
                                            + terminalLineMarker.length();
                        }

                        if (endProfix != -1) {
                            platformVer =
                                    modemVer
                                            .substring(prefixVer.length(),
                                                    endProfix);
                        }
                    } else if ((modemVer != null
                            && !modemVer.contains(formatVer)
                            && !modemVer.contains(".MP") && !modemVer
                                .contains(".SP"))
                            || modemVer == null) {
                        if (collector.getVersion() != null) {
                            String platform =
                                    collector.getVersion().getAndroidVersion();

                            if (platform != null) {
                                for (String[] versions : platformVersions) {
                                    if (versions[0].equals(platform)) {
                                        platformVer = versions[1];

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The lookup page, which the qaat.modem.owner.url system property can point
                    // elsewhere.
                    final String addr = System.getProperty("qaat.modem.owner.url",
                            "http://203.0.113.12/find_owner_moly.php");
                    // The lookup runs even when no branch could be derived.
                    final ExceptionRecord record =
                            findOwner(addr, platformVer);
                    owner = record.owner;
                    type = record.type;
                }

                // Only a result with at least one value is cached, so an empty lookup is retried
                // for the next crash naming the same file.
                if (type != null || owner != null) {
                    ExceptionRecord ownerPro = new ExceptionRecord(this);
                    ownerPro.type = type;
                    ownerPro.owner = owner;
                    ownerCache.put(filename, ownerPro);
                }
            }

            // Owner and team are set together, so one of them may be null when only the other was
            // found.
            if (type != null || owner != null) {
                report.setOwner(owner);
                report.setOwnerTeam(type);
            }
        } else {
            // No file is named in the core log: clearing the field makes processFile fall back to
            // the fatal error code key, and the report gets a cowork contact chosen by isC2K
            // instead of an owner.
            filename = null;

            if (isC2K) {
                report.setCoworkWindow("Hal Reed");
                report.setCoworkTeam("MSHC_WCT_SSIM_SS");
            } else {
                report.setCoworkWindow("Ivy Stone / Jay North");
                report.setCoworkTeam("MSZ_WSD2_SE2_SS2 / MSHC_WSD2_SE5_SS6");
            }
        }

        return report;
    }

    /**
     * Walks the lines once, with rowIndex tracking the file row as seekIndex plus the list index.
     * When a crash is handled, inputIndex already points past the marker line, so collectLines
     * starts at the next line; adding skipCount afterwards resumes the scan after the last line it
     * visited.
     */
    @Override
    public final void processFile(final File file, final int seekIndex,
            final List<String> lines) {
        int rowIndex = seekIndex;
        int inputIndex = 0;

        while (inputIndex < lines.size()) {
            final String line = lines.get(inputIndex);
            ++inputIndex;

            // Short and null lines still advance rowIndex, so that it stays in step with
            // inputIndex.
            if (line == null || line.length() < minLogLength) {
                ++rowIndex;

                continue;
            }

            // Only lines carrying one of these three tags are checked; the markers below are tried
            // in order, and the first one found decides whether the crash is treated as C2K.
            if (line.contains("[ccci") || line.contains("[EEMCS/EXPT") || line.contains("[C2K MODEM]")) {
                boolean isCrashLog = false;
                ExceptionRecord c2kOwner = null;

                if (line.contains("mdee_info_prepare_v")) {
                    isCrashLog = true;
                    isC2K = false;
                    Logger.logD("ModemExceptionParser", "find a modem exception in mdee CCCI");
                } else if (line.contains("MODEM exception occurs")) {
                    Logger.logD("ModemExceptionParser", "find a modem exception in Single CCCI");
                    isCrashLog = true;
                    isC2K = false;
                } else if (line.contains("exception type(")) {
                    Logger.logD("ModemExceptionParser", "find a modem exception in CCCI");
                    isCrashLog = true;
                    isC2K = false;
                } else if (line.contains("Exception data dump end")) {
                    isCrashLog = true;
                    isC2K = true;
                    Logger.logD("ModemExceptionParser", "find a C2K modem exception in SDIO");
                    // A C2K assert names its file on the line after the dump-end marker. The name
                    // ends at the next space or at the end of the line. A marker on the last line
                    // names no file.
                    final String nextLine = inputIndex < lines.size() ? lines.get(inputIndex) : null;
                    final String strFileName = "filename = ";
                    int fileNameIndex = nextLine == null ? -1 : nextLine.indexOf(strFileName);
                    // Cleared first so that a dump-end marker whose next line names no file keeps
                    // no name from an earlier crash.
                    filename = null;

                    if (-1 != fileNameIndex) {
                        int nextFileNameIndex = nextLine.indexOf(" ", fileNameIndex + strFileName.length());

                        if (-1 != nextFileNameIndex) {
                            filename = nextLine.substring(fileNameIndex + strFileName.length(), nextFileNameIndex);
                        } else {
                            filename = nextLine.substring(fileNameIndex + strFileName.length());
                        }

                        final String addr = "http://owner-lookup.example/find_owner_c2k.php";
                        // The C2K lookup sends a fixed branch instead of one derived from the
                        // modem version.
                        final String platformVer = "CBP.MD.MP1";
                        c2kOwner = findOwner(addr, platformVer);
                        Logger.logD("ModemExceptionParser", "assert name :" + filename);
                    }
                }

                if (isCrashLog) {
                    // Gathers at most 31 lines after the marker, stopping at the stage-2 end line;
                    // buildException then reads filename again from these lines, replacing or
                    // clearing the name taken for a C2K assert.
                    final String reportString =
                            collectLines(line, lines, inputIndex, 30, "MD exception stage 2:end");
                    IssueReport issue = buildException(file, line, reportString, rowIndex);
                    // A C2K assert takes the owner that the C2K lookup found.
                    if (c2kOwner != null && (c2kOwner.owner != null || c2kOwner.type != null)) {
                        issue.setOwner(c2kOwner.owner);
                        issue.setOwnerTeam(c2kOwner.type);
                    }
                    // The issue is added with the configured rank before its key info is set; the
                    // same object is then completed and submitted.
                    collector.addIssueToCategory(issue, config.getRank());

                    // When buildException found a filename, that filename itself becomes the key
                    // info.
                    if (filename != null) {
                        issue.setMarked(true);
                        issue.setEigenType(EigenTypeDefaultSet.MODEM_EXCEPTION_TYPE);
                        issue.setKeyInfo(filename);
                        issue.setSource("kernel_log");
                        LogEigenManager.getInstance().submit(issue, this);
                    } else {
                        // Without a filename, the key is the text from after "fatal error code
                        // 1,2,3 = " (25 characters) through the first following ']', used only if
                        // that ']' starts fewer than 73 characters after the marker. A key longer
                        // than 23 characters loses its characters 19 to 22, so a 30-character key
                        // becomes 26. If no such text is found, the issue stays added but is not
                        // submitted.
                        int feLineIndex = reportString.indexOf("fatal error code 1,2,3 = ");

                        if (feLineIndex > 0) {
                            final int feLineMask = 25;
                            final int feLineEnd = 48;
                            int feIndexEnd = reportString.indexOf("]", feLineIndex);

                            if (feIndexEnd > 0 && feIndexEnd < feLineIndex + feLineEnd + feLineMask) {
                                String keyInfo = reportString.substring(feLineIndex + feLineMask,
                                        feIndexEnd + 1);
                                final int firstLen = 19;
                                final int lastIndex = 23;

                                if (keyInfo.length() > lastIndex) {
                                    keyInfo = keyInfo.substring(0, firstLen) + keyInfo.substring(lastIndex);
                                }

                                issue.setMarked(true);
                                issue.setEigenType(EigenTypeDefaultSet.MODEM_EXCEPTION_TYPE);
                                issue.setKeyInfo(keyInfo);
                                issue.setSource("kernel_log");
                                LogEigenManager.getInstance().submit(issue, this);
                            }
                        }
                    }

                    // Skips the lines that collectLines consumed, then resets the counter, because
                    // it is a field that each collectLines pass adds to.
                    rowIndex += skipCount;
                    inputIndex += skipCount;
                    skipCount = 0;
                }
            }

            ++rowIndex;
        }
    }
}
