/*
 * Splits an .mmlts container into separate log files beside it, run as a Callable whose result
 * lists the files written for types MAIN to KERNEL. The container is a series of entries, each a
 * 40-byte header followed by a payload; the header's type picks an output file on first sight, and
 * later entries of that type append to the same stream, kept in outputStreams. Types MAIN to
 * NETPING go to a "<name>.DEC" directory, modem types to MD1 to MD8 directories. Extraction stops
 * at a short read, a bad magic value or a file name escaping its directory, and stopExtract then
 * closes all streams.
 */
package com.mediatek.qaat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class MmltsExtractor implements Callable {
	/**
	 * One open output stream per entry type, keyed by the boxed int type; a type present here has
	 * later payloads appended instead of a new file opened.
	 */
	private Map outputStreams;
	private File mmltsFile;
	private List extractedFiles;
	/**
	 * Set only when the file name without ".mmlts" consists of digits, underscores or vertical
	 * bars; it is then put into modem log names.
	 */
	private String logIndex;
	private File outDir;
	/**
	 * Fixed bytes put in front of modem log output: header and trailer frame the MD1 and EE_MD1
	 * prefix, md3Header opens MD3 and EE_MD3 logs.
	 */
	static private byte[] mmltsHeader;
	static private byte[] mmltsTrailer;
	static private byte[] md3Header;
	static {
		mmltsHeader = new byte[] { 0x4D, 0x55, 0x5A, 0x1A, 0x01, 0x04, 0x00,
				0x02, 0x00, 0x01, 0x00, 0x03, 0x19, 0x00, };
		mmltsTrailer = new byte[] { 0x02, 0x04, 0x00, 0x00, 0x00, 0x10, 0x00,
				0x00, 0x04, 0x00, 0x4D, 0x55, 0x5A, 0x1A, };
		md3Header = new byte[] { 0x53, 0x43, 0x43, 0x53, 0x53, 0x54, 0x40,
				0x45, 0x02, 0x00, };
	}
	public MmltsExtractor(final File mmltsFile) {
		this.outputStreams = new HashMap(16);
		this.extractedFiles = new ArrayList(8);
		this.mmltsFile = mmltsFile;
		// Output goes to the file's parent directory; a path with no parent leaves outDir null, so
		// children resolve against the working directory.
		this.outDir = this.mmltsFile.getParentFile();
		String baseName = this.mmltsFile.getName();
		baseName = baseName.replace(".mmlts", "");
		if (baseName.matches("[\\d|_]+")) {
			this.logIndex = baseName;
		}
	}

	/**
	 * Creates only the last path level; the same File is returned whether or not creation
	 * succeeded.
	 */
	private static File ensureDir(final File dir) {
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * Returns the child only when its canonical path lies inside dir, else null; the added
	 * separator keeps a sibling such as MD10 from passing as inside MD1, and a name like "../x"
	 * resolves outside and is rejected.
	 */
	private static File resolveInDir(final File dir, final String name)
			throws IOException {
		File child = new File(dir, name);
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return child.getCanonicalPath().startsWith(basePath) ? child : null;
	}

	@Override
	public final Object call() throws IOException {
		Logger.logI("MultiLogExtracter", "Start extract mmlts:"
				+ LogUtils.toDisplayString(this.mmltsFile.getAbsolutePath()));
		return this.extractEntries();
	}

	private List extractEntries() throws IOException {
		FileInputStream fileInput = new FileInputStream(this.mmltsFile);
		BufferedInputStream input = new BufferedInputStream(fileInput);
		int totalRead = 0;
		int payloadLength = 0;
		int payloadRead = 0;
		int headerRead = 0;
		// The four trailing header ints; for MD1 and EE_MD1 logs extra[2] and extra[3] carry a
		// packed date and time.
		int[] extra = new int[4];
		ByteBuffer header;
		(header = ByteBuffer.allocate(40))
				.order(ByteOrder.LITTLE_ENDIAN);
		byte[] headerBytes = new byte[40];

		// each entry is a 40-byte little-endian header followed by its payload
		do {
			header.clear();
			headerRead = input.read(headerBytes);
			totalRead += headerRead;
			if (headerRead != 40) {
				return this.stopExtract(input, this.outputStreams.values());
			}

			header.put(headerBytes);
			header.position(0);
			int magic;
			// A header not starting with the expected magic ends extraction, keeping what was
			// written so far.
			if ((magic = header.getInt()) != -1394732222) {
				Logger.logE("MultiLogExtracter",
						"With Error Magic:" + magic + " at " + totalRead);
				return this.stopExtract(input, this.outputStreams.values());
			}

			// Header layout as read: magic, a skipped int, payload length, type, attribute,
			// another skipped int, then four extra ints, ten 4-byte ints in all.
			header.getInt();
			payloadLength = header.getInt();
			int type = header.getInt();
			int attr = header.getInt();
			header.getInt();
			extra[0] = header.getInt();
			extra[1] = header.getInt();
			extra[2] = header.getInt();
			extra[3] = header.getInt();
			byte[] payload = new byte[payloadLength];
			// A single read fills the payload; if fewer bytes than payloadLength arrive the loop
			// condition ends extraction, and a zero-length payload writes nothing but lets the
			// loop go on.
			payloadRead = input.read(payload);
			totalRead += payloadRead;
			if (payloadRead > 0) {
				File outFile = null;
				byte[] prefix = null;
				int prefixLength = 0;
				ByteBuffer prefixBuffer = null;
				// For a modem db type with nonzero attr the payload is a new file name: the
				// current stream is closed and replaced by one on that file, so later data of this
				// type lands there.
				if (this.outputStreams.containsKey(type)) {
					if (type >= LogType.DB_MD1.getValue()
							&& type <= LogType.DBG_MD8.getValue()
							&& attr != 0) {
						File mdDir = new File(this.outDir, "MD"
								+ ((type & 7) + 1));
						File dbFile = resolveInDir(mdDir, new String(payload));
						if (dbFile == null) {
							Logger.logE("MultiLogExtracter", "Invalid file name:"
									+ new String(payload) + " at " + totalRead);
							return this.stopExtract(input, this.outputStreams.values());
						}
						FileOutputStream dbOutput = new FileOutputStream(dbFile);
						BufferedOutputStream dbStream = new BufferedOutputStream(
								dbOutput);
						((OutputStream) this.outputStreams.get(type)).close();
						this.outputStreams.put(type, dbStream);
					} else {
						((OutputStream) this.outputStreams
								.get(type)).write(payload);
					}
				} else {
					if (type >= LogType.MAIN.getValue()
							&& type <= LogType.NETPING.getValue()) {
						File decDir = ensureDir(new File(this.outDir,
								this.mmltsFile.getName() + ".DEC"));
						outFile = new File(decDir, LogType.fromValue(type).getName());
					} else if (type >= LogType.VERSION_MD1.getValue()
							&& type <= LogType.VERSION_MD8.getValue()) {
						outFile = ensureDir(new File(this.outDir, "MD"
								+ ((type & 7) + 1)));
						outFile = new File(outFile, LogType.fromValue(type).getName());
					} else if (type >= LogType.MD1.getValue()
							&& type <= LogType.EE_MD8.getValue()) {
						int modemIndex = (type & 7) + 1;
						outFile = ensureDir(new File(this.outDir, "MD"
								+ modemIndex));
						if (this.logIndex != null) {
							outFile = new File(outFile, "MDLog" + modemIndex + "_"
									+ this.logIndex + LogType.fromValue(type).getName());
						} else {
							outFile = new File(outFile, "MDLog" + modemIndex
									+ LogType.fromValue(type).getName());
						}

						if (type == LogType.MD1.getValue()
								|| type == LogType.EE_MD1.getValue()) {
							// extra[2] packs the year in its high 16 bits and month and day in one
							// byte each; extra[3] packs hour, minute and second the same way.
							// Month 3, day 7, hour 9, minute 5, second 0 give "_0307_090500" after
							// the year.
							int year = extra[2] >> 16;
							int month = extra[2] >> 8 & 255;
							int day = extra[2] & 255;
							int hour = extra[3] >> 16;
							int minute = extra[3] >> 8 & 255;
							int second = extra[3] & 255;
							StringBuilder timeBuilder = new StringBuilder();
							String monthText = month < 10 ? "0" + month
									: String.valueOf(month);
							String dayText = day < 10 ? "0" + day
									: String.valueOf(day);
							String hourText = hour < 10 ? "0" + hour
									: String.valueOf(hour);
							String minuteText = minute < 10 ? "0" + minute
									: String.valueOf(minute);
							String secondText = second < 10 ? "0" + second
									: String.valueOf(second);
							timeBuilder.append(year).append("_").append(monthText)
									.append(dayText).append("_").append(hourText)
									.append(minuteText).append(secondText);
							// The prefix is the fixed header, extra[0] and extra[1] as
							// little-endian ints, the timestamp text, a zero byte and the fixed
							// trailer; prefixLength records how much of the 512-byte buffer was
							// filled.
							prefix = new byte[512];
							(prefixBuffer = ByteBuffer.wrap(prefix))
									.order(ByteOrder.LITTLE_ENDIAN);
							prefixBuffer.put(mmltsHeader);
							prefixBuffer.putInt(extra[0]);
							prefixBuffer.putInt(extra[1]);
							prefixBuffer.put(timeBuilder.toString().getBytes());
							prefixBuffer.put((byte) 0);
							prefixBuffer.put(mmltsTrailer);
							prefixLength = prefixBuffer.position();
						} else if (type == LogType.MD3.getValue()
								|| type == LogType.EE_MD3.getValue()) {
							prefix = md3Header;
							// 10 is the full length of md3Header.
							prefixLength = 10;
						}
					} else {
						// Types outside every known range are logged and skipped; continue goes to
						// the loop test, so reading carries on with the next header.
						if (type < LogType.DB_MD1.getValue()
								|| type > LogType.DBG_MD8.getValue()) {
							Logger.logE("MultiLogExtracter", "LOG TYPE ERROR:"
									+ type);
							continue;
						}

						outFile = ensureDir(new File(this.outDir, "MD"
								+ ((type & 7) + 1)));
						// For a first db entry the payload is the file name, resolved within
						// MD<n>; an attr of 0 gives no name, so the entry is logged and skipped.
						if (attr != 0) {
							outFile = resolveInDir(outFile, new String(payload));
							if (outFile == null) {
								Logger.logE("MultiLogExtracter", "Invalid file name:"
										+ new String(payload) + " at " + totalRead);
								return this.stopExtract(input, this.outputStreams.values());
							}
						} else {
							Logger.logE("MultiLogExtracter", new String(
									payload) + " is not create but attr is 0.");
							continue;
						}
					}

					FileOutputStream fileOutput = new FileOutputStream(outFile);
					// Only types MAIN to KERNEL are returned to the caller; other outputs are
					// written but not listed.
					if (type >= LogType.MAIN.getValue()
							&& type <= LogType.KERNEL.getValue()) {
						this.extractedFiles.add(outFile);
					}

					BufferedOutputStream stream = new BufferedOutputStream(
							fileOutput);
					this.outputStreams.put(type, stream);
					if (prefix != null) {
						stream.write(prefix, 0, prefixLength);
					}

					// The payload is written except when it was a db file name, which named the
					// file instead of being content.
					if (attr == 0 || type < LogType.DB_MD1.getValue()
							|| type > LogType.DBG_MD8.getValue()) {
						stream.write(payload);
					}
				}
			}
		} while (headerRead == 40 && payloadRead == payloadLength);

		return this.stopExtract(input, this.outputStreams.values());
	}

	/**
	 * Closes the input and every open output stream, flushing buffered data, and returns
	 * extractedFiles; each return in extractEntries goes through here.
	 */
	private List stopExtract(final BufferedInputStream input,
			final Collection streams) throws IOException {
		input.close();
		Iterator iterator = streams.iterator();

		while (iterator.hasNext()) {
			((OutputStream) iterator.next()).close();
		}

		Logger.logI("MultiLogExtracter", "End extract mmlts:"
				+ LogUtils.toDisplayString(this.mmltsFile.getAbsolutePath()));
		return this.extractedFiles;
	}
}
