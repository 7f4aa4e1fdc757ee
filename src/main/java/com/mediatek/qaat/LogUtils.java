/*
 * Provides stateless static helpers used while analysing device logs. They classify log files by
 * name prefix and check whether a file is readable or an ELF binary. They pull the time and PID
 * out of a logcat line into an IssueReport, convert time stamps and measure the gaps between them.
 * They also prepare text for display through a GBK round trip, add HTML highlighting when the
 * configuration asks for it, and query a web page over HTTP. Every date formatter is created
 * inside the call that uses it, so no formatter is shared between calls.
 */
package com.mediatek.qaat;

import com.mediatek.qaat.config.ConfigFeatureManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtils {
    /**
     * Length of a logcat time prefix with three fraction digits: "MM-dd HH:mm:ss.SSS" is 5 + 1 +
     * 12 = 18 characters.
     */
    public static final int TIME_PREFIX_LENGTH = 18;

    /**
     * Removes every literal backslash-dot pair (String.replace does not use regex) and then
     * re-encodes through GBK; a null path throws. For example, "logs\.\main" becomes "logs\main".
     */
    public static String toDisplayString(String path) {
        return LogUtils.reencodeGbk(path.replace("\\.", ""));
    }

    /**
     * Accepts only an existing, readable regular file. A null directory gives false, and so does
     * an entry that is a directory.
     */
    public static boolean isReadableFile(File dir, String name) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir, name);
        if (file.exists() && file.isFile() && file.canRead()) {
            return true;
        }
        return false;
    }

    /**
     * Same check as the File overload, with the directory given as a path string.
     */
    public static boolean isReadableFile(String dir, String name) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir, name);
        if (file.exists() && file.isFile() && file.canRead()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the absolute gap in milliseconds between a logcat time with no year and a full
     * "yyyy-MM-dd HH:mm:ss" time, taking the logcat time in the other's year. On a parse error it
     * returns 268435455 instead of throwing.
     */
    public static long timeDifference(String logTime, String fullTime) {
        SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date full = fullTimeFormat.parse(fullTime);
            // Prepends the year text of the full time to the year-less log time, so both are
            // compared within the same year. DateFormat.parse reads only a leading match, so any
            // text after the time is ignored. A log time 1.5 seconds after the full time yields
            // 1500.
            Date log = logTimeFormat.parse(new SimpleDateFormat("yyyy-").format(full) + logTime);
            return Math.abs(log.getTime() - full.getTime());
        }
        catch (ParseException parseException) {
            Logger.logE("Utils", "Parse Tiem error: " + parseException.getMessage());
            return 268435455L;
        }
    }

    /**
     * Returns the text between the last '[' and the last ']'. It returns null when either bracket
     * is missing, when the ']' comes first, or when the '[' is the first character. For example,
     * "tag [12] [34]" gives "34" and "a]b[" gives null.
     */
    public static String extractBracketed(String line) {
        int end;
        int start = line.lastIndexOf('[');
        if (start > 0 && (end = line.lastIndexOf(']')) > 0 && start < end) {
            return line.substring(start + 1, end);
        }
        return null;
    }

    /**
     * Encodes to GBK and decodes from GBK again, so characters GBK cannot hold
     * come back as '?'. If GBK is unsupported the input is returned unchanged; a null input
     * throws.
     */
    public static String reencodeGbk(String text) {
        try {
            return new String(text.getBytes("GBK"), "GBK");
        }
        catch (UnsupportedEncodingException e) {
            Logger.logE("Utils", "System is not support GBK Charset");
            return text;
        }
    }

    /**
     * Fills in the time and PID from one log line, trying the formats in order; a line that
     * matches none leaves the report unchanged. The time is taken only when exactly three fraction
     * digits follow the seconds, while the PID formats accept three to six.
     */
    public static void parseLogLine(String line, IssueReport issueReport) {
        int end;
        int start;
        if (line.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d.+")) {
            issueReport.setTime(line.substring(0, TIME_PREFIX_LENGTH).trim());
        }
        // Handles a time followed by two numeric columns. The PID field runs from the first space
        // at or after index 18 up to and including the next space found four or more characters
        // later. It is stored only when it is whitespace, digits, whitespace, so "  1234 " becomes
        // "1234".
        if (line.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d{3,6}\\s+\\d+\\s+\\d+.+")) {
            start = line.indexOf(" ", TIME_PREFIX_LENGTH);
            String pidField = line.substring(start, line.indexOf(" ", start + 4) + 1);
            if (pidField.matches("\\s+\\d+\\s+")) {
                issueReport.setPid(pidField.trim());
            }
        } else if (line.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d{3,6}\\s+[I|D|W|E|V|F|S]/\\w+\\s*\\(\\s*\\d+\\):.+") || line.matches("^[I|D|W|E|V|F|S]/\\w+\\s*\\(\\s*\\d+\\):.+")) {
            start = line.indexOf("(");
            end = line.indexOf("):");
            if (start != -1 && end != -1 && start <= end - 3) {
                issueReport.setPid(line.substring(start + 1, end).trim());
            }
        } else if (line.matches("^[I|D|W|E|V|F|S]\\(\\s*\\d+:\\s*\\d+\\).+")) {
            start = line.indexOf("(");
            end = line.indexOf(":");
            if (start != -1 && end != -1 && start <= end - 3) {
                issueReport.setPid(line.substring(start + 1, end).trim());
            }
        }
    }

    /**
     * Returns true at the first suffix that matches; an empty array gives false.
     */
    public static boolean endsWithAny(String text, String[] suffixes) {
        for (String suffix : suffixes) {
            if (text.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Performs an exact, case-sensitive match against each candidate; an empty array gives false.
     */
    public static boolean equalsAny(String text, String[] candidates) {
        for (String candidate : candidates) {
            if (text.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a date text in the layout "EEE MMM dd HH:mm:ss ZONE yyyy" into "yyyy-MM-dd HH:mm:ss",
     * the form timeDifference takes as its full time. CST and GMT are matched as literal text, so
     * the fields are read in the default time zone without conversion. On a parse error the stack
     * trace is printed and the input is returned, after any zone removal.
     */
    public static String parseTimestamp(String stamp) {
        SimpleDateFormat stampFormat;
        if (stamp.contains("CST")) {
            stampFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
        } else if (stamp.contains("GMT")) {
            stampFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT' yyyy", Locale.UK);
        } else {
            // Cuts out any other zone name. Index 19 is the space after the seconds, and the text
            // from the next character up to the four-digit year is removed, so " ZONE yyyy"
            // becomes " yyyy". With no zone present, the removed text is empty and the stamp is
            // unchanged.
            int zoneStart = stamp.indexOf(' ', 19);
            if (zoneStart != -1) {
                stamp = stamp.replace(stamp.subSequence(zoneStart + 1, stamp.length() - 4), "");
            }
            stampFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(stampFormat.parse(stamp));
        }
        catch (ParseException e) {
            e.printStackTrace();
            return stamp;
        }
    }

    public static String highlightHtml(String text) {
        // Highlight markup is added only when the HTML result UI is chosen.
        if (ConfigFeatureManager.getInstance().isHtmlResultUi()) {
            return "<QAAT_HTML_span style=\"background-color: yellow\">" + text + "</QAAT_HTML_span>";
        }
        return text;
    }

    /**
     * Requests a web page for the URL-encoded id and scans it line by line for the department
     * cell. It takes the text after the marker up to the next "</td>", which must be on the same
     * line, and a later match overwrites an earlier one. A non-200 status or no match returns
     * null, I/O errors propagate, and the connection is disconnected in every case.
     */
    public static String fetchDepartment(String employeeId) throws IOException {
        String department = null;
        URL url = new URL("http://peoplefinder.example/PeopleFinder/Home/SearchResult/ViewByCategories?keyword=" + URLEncoder.encode(employeeId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.contains("data-name=\"PeopleDetail.Department\">")) continue;
                        int start = line.indexOf("data-name=\"PeopleDetail.Department\">")
                                + "data-name=\"PeopleDetail.Department\">".length();
                        department = line.substring(start, line.indexOf("</td>", start));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        return department;
    }

    /**
     * Builds the FAQ page address by appending the id to a fixed query.
     */
    public static String faqUrl(String faqId) {
        return "http://comm.example/sites/acs/Pages/FAQ.aspx?List=SW&FAQID=" + faqId;
    }

    /**
     * This check and the three below it match case-sensitive name prefixes only, so "main.log.1"
     * counts as a main log and "Main.log" does not.
     */
    public static boolean isEventLog(String name) {
        if (!name.startsWith("event") && !name.startsWith("SYS_ANDROID_EVENT_LOG")) {
            return false;
        }
        return true;
    }

    public static boolean isMainLog(String name) {
        if (!name.startsWith("main") && !name.startsWith("sys_log") && !name.startsWith("SYS_ANDROID_LOG")) {
            return false;
        }
        return true;
    }

    public static boolean isKernelLog(String name) {
        if (!(name.startsWith("kernel") || name.startsWith("last_kmsg") || name.startsWith("SYS_KERNEL_LOG"))) {
            return false;
        }
        return true;
    }

    public static boolean isRadioLog(String name) {
        if (!name.startsWith("radio") && !name.startsWith("SYS_ANDROID_RADIO_LOG")) {
            return false;
        }
        return true;
    }

    /**
     * Reads the first four bytes; a file shorter than that leaves zeros in the array and does not
     * match. Any I/O error gives false, and errors on close are ignored.
     */
    public static boolean isElfFile(File file) {
        boolean isElf = false;
        FileInputStream fileInputStream = null;
        try {
            byte[] magic = new byte[4];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(magic);
            // ELF magic 0x7F 'E' 'L' 'F' read as a little-endian int
            if (1179403647 == magic[0] + (magic[1] << 8) + (magic[2] << 16) + (magic[3] << 24)) {
                isElf = true;
            }
        } catch (IOException e) {
            isElf = false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isElf;
    }
}
