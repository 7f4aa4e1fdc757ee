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
     * Length of a "MM-dd HH:mm:ss.SSS" time prefix: 5 + 1 + 8 + 1 + 3 = 18 characters.
     */
    public static final int TIME_PREFIX_LENGTH = 18;

    public static String toDisplayString(String string) {
        // String.replace is literal, so this strips each backslash-dot pair, not every character.
        String string2 = string.replace("\\.", "");
        return LogUtils.reencodeGbk(string2);
    }

    /**
     * True only for an existing, readable regular file; a null directory gives false.
     */
    public static boolean isReadableFile(File file, String string) {
        if (file == null) {
            return false;
        }
        File file2 = new File(file, string);
        if (file2.exists() && file2.isFile() && file2.canRead()) {
            return true;
        }
        return false;
    }

    public static boolean isReadableFile(String string, String string2) {
        boolean bl;
        if (string == null) {
            return false;
        }
        File file = new File(string, string2);
        if (file.exists() && file.isFile() && file.canRead()) {
            bl = true;
            return bl;
        }
        bl = false;
        return bl;
    }

    /**
     * Returns the absolute gap in milliseconds between a logcat time with no year and a full
     * "yyyy-MM-dd HH:mm:ss" time, taking the logcat time in the other's year. On a parse error it
     * returns 268435455 instead of throwing.
     */
    public static long timeDifference(String string, String string2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date2 = simpleDateFormat2.parse(string2);
            Date date = simpleDateFormat.parse(new SimpleDateFormat("yyyy-").format(date2) + string);
            return Math.abs(date.getTime() - date2.getTime());
        }
        catch (ParseException parseException) {
            Logger.logE("Utils", "Parse Tiem error: " + parseException.getMessage());
            return 268435455L;
        }
    }

    /**
     * Uses the last '[' and the last ']', so "a[b]" gives "b". Returns null when '[' is missing,
     * sits at index 0, or comes after the last ']'.
     */
    public static String extractBracketed(String string) {
        String string2;
        int n;
        int n2 = string.lastIndexOf(91);
        if (n2 > 0 && (n = string.lastIndexOf(93)) > 0 && n2 < n) {
            string2 = string.substring(n2 + 1, n);
            return string2;
        }
        string2 = null;
        return string2;
    }

    /**
     * Encodes to GBK and decodes from GBK again, so characters GBK cannot hold
     * come back as '?'. If GBK is unsupported the input is returned unchanged; a null input
     * throws.
     */
    public static String reencodeGbk(String string) {
        String string2;
        try {
            string2 = new String(string.getBytes("GBK"), "GBK");
            return string2;
        }
        catch (UnsupportedEncodingException e) {
            Logger.logE("Utils", "System is not support GBK Charset");
            string2 = string;
            return string2;
        }
    }

    /**
     * Sets the time from the 18-character prefix, then the PID from one of three layouts:
     * threadtime (first number after the time), "X/tag( pid):" with or without a time, or "X( pid:
     * tid)". Lines matching none leave earlier values in place.
     */
    public static void parseLogLine(String string, IssueReport issueReport) {
        int n;
        int n2;
        String string2;
        if (string.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d.+")) {
            issueReport.setTime(string.substring(0, TIME_PREFIX_LENGTH).trim());
        }
        if (string.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d{3,6}\\s+\\d+\\s+\\d+.+")) {
            n2 = string.indexOf(" ", TIME_PREFIX_LENGTH);
            string2 = string.substring(n2, (n = string.indexOf(" ", n2 + 4)) + 1);
            if (string2.matches("\\s+\\d+\\s+")) {
                issueReport.setPid(string2.trim());
            }
        } else if (string.matches("^\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d\\.\\d{3,6}\\s+[I|D|W|E|V|F|S]/\\w+\\s*\\(\\s*\\d+\\):.+") || string.matches("^[I|D|W|E|V|F|S]/\\w+\\s*\\(\\s*\\d+\\):.+")) {
            n2 = string.indexOf("(");
            n = string.indexOf("):");
            // Requires at least two characters between "(" and the closing mark, so an empty or
            // one-character field is ignored.
            if (n2 != -1 && n != -1 && n2 <= n - 3) {
                issueReport.setPid(string.substring(n2 + 1, n).trim());
            }
        } else if (string.matches("^[I|D|W|E|V|F|S]\\(\\s*\\d+:\\s*\\d+\\).+")) {
            n2 = string.indexOf("(");
            n = string.indexOf(":");
            if (n2 != -1 && n != -1 && n2 <= n - 3) {
                issueReport.setPid(string.substring(n2 + 1, n).trim());
            }
        }
    }

    public static boolean endsWithAny(String string, String[] arrstring) {
        String[] arrstring2 = arrstring;
        int n = arrstring.length;
        int n2 = 0;
        while (n2 < n) {
            String string2 = arrstring2[n2];
            if (string.endsWith(string2)) {
                return true;
            }
            ++n2;
        }
        return false;
    }

    public static boolean equalsAny(String string, String[] arrstring) {
        String[] arrstring2 = arrstring;
        int n = arrstring.length;
        int n2 = 0;
        while (n2 < n) {
            String string2 = arrstring2[n2];
            if (string.equals(string2)) {
                return true;
            }
            ++n2;
        }
        return false;
    }

    /**
     * Converts a Unix date-style stamp to "yyyy-MM-dd HH:mm:ss". CST and GMT are matched as
     * literal text, and both formats use the default time zone, so the clock fields pass through
     * unchanged.
     */
    public static String parseTimestamp(String string) {
        SimpleDateFormat simpleDateFormat;
        if (string.contains("CST")) {
            simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
        } else if (string.contains("GMT")) {
            simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT' yyyy", Locale.UK);
        } else {
            // For any other zone, this cuts the text from the first space at or after index 19 up
            // to the four-digit year, leaving "EEE MMM dd HH:mm:ss yyyy". String.replace removes
            // every occurrence of that text.
            int n = string.indexOf(' ', 19);
            if (n != -1) {
                CharSequence charSequence = string.subSequence(n + 1, string.length() - 4);
                string = string.replace(charSequence, "");
            }
            simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        }
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return simpleDateFormat2.format(simpleDateFormat.parse(string));
        }
        catch (ParseException e) {
            // On failure the input, possibly trimmed above, is returned as is.
            e.printStackTrace();
            return string;
        }
    }

    public static String highlightHtml(String string) {
        // Highlight markup is added only when the HTML result UI is chosen.
        if (ConfigFeatureManager.getInstance().isHtmlResultUi()) {
            return "<QAAT_HTML_span style=\"background-color: yellow\">" + string + "</QAAT_HTML_span>";
        }
        return string;
    }

    /**
     * Returns the text between the department marker and the next "</td>" on the last matching
     * line. Returns null when the response is not 200 or no line matches.
     */
    public static String fetchDepartment(String string) throws IOException {
        String department = null;
        URL uRL = new URL("http://peoplefinder.example/PeopleFinder/Home/SearchResult/ViewByCategories?keyword=" + URLEncoder.encode(string, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection)uRL.openConnection();
        try {
            int n = connection.getResponseCode();
            if (n == 200) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.contains("data-name=\"PeopleDetail.Department\">")) continue;
                        n = line.indexOf("data-name=\"PeopleDetail.Department\">");
                        n = n + "data-name=\"PeopleDetail.Department\">".length();
                        department = line.substring(n, line.indexOf("</td>", n));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        return department;
    }

    public static String faqUrl(String string) {
        return "http://comm.example/sites/acs/Pages/FAQ.aspx?List=SW&FAQID=" + string;
    }

    /**
     * These classify log files by name prefix only, and the name must be non-null.
     */
    public static boolean isEventLog(String string) {
        if (!string.startsWith("event") && !string.startsWith("SYS_ANDROID_EVENT_LOG")) {
            return false;
        }
        return true;
    }

    public static boolean isMainLog(String string) {
        if (!string.startsWith("main") && !string.startsWith("sys_log") && !string.startsWith("SYS_ANDROID_LOG")) {
            return false;
        }
        return true;
    }

    public static boolean isKernelLog(String string) {
        if (!(string.startsWith("kernel") || string.startsWith("last_kmsg") || string.startsWith("SYS_KERNEL_LOG"))) {
            return false;
        }
        return true;
    }

    public static boolean isRadioLog(String string) {
        if (!string.startsWith("radio") && !string.startsWith("SYS_ANDROID_RADIO_LOG")) {
            return false;
        }
        return true;
    }

    public static boolean isElfFile(File file) {
        boolean isElf = false;
        FileInputStream fileInputStream = null;
        try {
            byte[] arrby = new byte[4];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(arrby);
            // ELF magic 0x7F 'E' 'L' 'F' read as a little-endian int
            if (1179403647 == arrby[0] + (arrby[1] << 8) + (arrby[2] << 16) + (arrby[3] << 24)) {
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
