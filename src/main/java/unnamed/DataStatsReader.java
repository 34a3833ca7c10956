/*
 * Measures mobile and Wi-Fi traffic from the kernel's xt_qtaguid files: per-interface totals come
 * from iface_stat_fmt and, when usable, per-uid rows from stats. isSupported must run first to
 * locate the totals file and parse its header, and resetCounters must run before takeSnapshot to
 * find the stats file, set the tri-state and seed the previous snapshot. takeSnapshot sums
 * untagged stats rows per uid into foreground and background by interface type, then computeDiffs
 * folds in the interface totals so foreground is whatever the totals hold beyond the per-uid
 * background. Interfaces are classified by DataGcConfig prefix lists, the first matching prefix
 * per type is cached, and each new interface is logged once through reportedIfaces.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import in.zalridor.mu.ds.JsonArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

final class DataStatsReader {

	private static final MuEnvironment logger = MuEnvironment.get("DataStats");
	/**
	 * Column names that must all appear in the per-uid stats header; parseHeader maps each to its
	 * position.
	 */
	private static String[] statsHeader = new String[] { "iface", "acct_tag_hex", "uid_tag_int", "cnt_set",
			"rx_bytes", "tx_bytes" };
	/**
	 * Column names looked up in the full iface_stat_fmt header; when the header has exactly five
	 * tokens, totalKeys is used instead.
	 */
	private static String[] totalHeader = new String[] { "ifname", "rx_tcp_bytes", "rx_udp_bytes", "rx_other_bytes",
			"tx_tcp_bytes", "tx_udp_bytes", "tx_other_bytes" };

	// Header of the short (five column) total stats format
	static String[] totalKeys = new String[] { "ifname", "total_skb_rx_bytes", "total_skb_tx_bytes" };

	// Column index by header name
	Map<String, Integer> keyIndexes;
	/**
	 * Set by parseHeader from isSupported; its size equals totalKeys.length only when the short
	 * format was chosen, which readTotals checks before accepting rows under 17 columns.
	 */
	Map<String, Integer> totalIndexes;

	/**
	 * Last interface matched through matchIface and its type, so classify skips prefix matching
	 * for consecutive rows of the same interface.
	 */
	private String lastIface;
	private SourceType lastIfaceType;
	private File statsFile;
	/**
	 * Interface names already logged as relevant or missing from config; resetCounters does not
	 * clear it, so each name is logged once per reader.
	 */
	private ArrayList reportedIfaces = new ArrayList();
	/**
	 * UNKNOWN after resetCounters, FALSE when forced or the stats file is unusable (takeSnapshot
	 * then reads totals only), TRUE once addTotal sees another uid's traffic.
	 */
	private TriState state;
	private File ifaceStatFmtFile;
	/**
	 * First configured prefix matched for each type; once set, readTotals sends any interface
	 * starting with it straight to that type without calling classify.
	 */
	private String mobilePrefix;
	private String wifiPrefix;
	/**
	 * Previous snapshot's maps and totals, seeded by resetCounters and replaced by loadPrevious
	 * after every takeSnapshot; fixZeroValues falls back to them.
	 */
	private Map prevSimAppMap;
	private Map prevWifiAppMap;
	private DataSnap prevSimTotal;
	private DataSnap prevWifiTotal;

	/**
	 * Must run before any snapshot, since it sets ifaceStatFmtFile and totalIndexes, which
	 * readTotals uses. The header needs at least 17 columns, or exactly 5 for the short format.
	 */
	boolean isSupported() {
		ifaceStatFmtFile = new File("/proc/net/xt_qtaguid/iface_stat_fmt");
		if (!ifaceStatFmtFile.exists() || ifaceStatFmtFile.isDirectory()) {
			logger.dataBug("DATAMETER_FILE_NOT_FOUND", "Total Stats File not found");
			return false;
		}

		return parseHeader(ifaceStatFmtFile, 17, totalHeader, true);
	}

	/**
	 * Reads the first line, splits it on whitespace and records each expected column's token
	 * index. Example: a five-token total header switches to totalKeys, so if ifname is token 1,
	 * totalIndexes maps ifname to 1. It logs and returns false when the line is blank, too short,
	 * or lacks any expected name.
	 */
	private boolean parseHeader(File file, int minColumns, String[] defaultHeader, boolean isTotal) {
		// Read first line
		String head = readFirstLine(file);
		if (logger.string.isBlank(head)) {
			String which = isTotal ? " for Total" : "";
			logger.dataBug("HEADER_NOT_PRESENT_IN_STATS", "Problem in reading first line" + which);
			return false;
		}

		// Tokenize any whitespace
		ArrayList parts = tokenize(head);
		if (parts.size() < minColumns) {
			
			// Fall back to the short total format

			if (!isTotal || parts.size() != 5) {
				logger.dataBug("ALL_COLUMNS_NOT_PRESENT_HEADER", "{}", head);
				return false;
			}
			else defaultHeader = totalKeys;
		}
		Map keyValMap = new HashMap();
		for (String entry : defaultHeader) {
			int ind = parts.indexOf(entry);
			if (ind == -1) {
				logger.dataBug("HEADER_NOT_PRESENT_IN_STATS", "{}", head);
				return false;
			}
			keyValMap.put(entry, ind);
		}
		
		// The map is stored only after every name was found, so a partial map never replaces the
		// old one.
		if(isTotal) totalIndexes = keyValMap;
		else keyIndexes = keyValMap;
		return true;
	}

	/**
	 * With forceFalse the stats file is not checked and takeSnapshot reads only interface totals.
	 * Without a previous snapshot, empty maps and fresh DataSnaps become the baseline for
	 * fixZeroValues.
	 */
	void resetCounters(UsageSnapshot prev, boolean forceFalse) {
		// Each reset restarts the tri-state, so TRUE from earlier snapshots must be reached again
		// through addTotal.
		this.state = TriState.UNKNOWN;

		if (forceFalse) state = TriState.FALSE;
		else {
			statsFile = new File("/proc/net/xt_qtaguid/stats");
			if (!statsFile.exists() || statsFile.isDirectory()) {
				logger.dataBug("DATAMETER_FILE_NOT_FOUND", "Stats File not found");
				this.state = TriState.FALSE;
			}
			else if (!parseHeader(statsFile, 21, statsHeader, false)) {
				state = TriState.FALSE;
			}
		}
		
		if(prev != null) {
			prevWifiAppMap = prev.getWifiAppMap();
			prevSimAppMap = prev.getSimAppMap();
			prevWifiTotal = prev.getWifiTotal();
			prevSimTotal = prev.getSimTotal();
		}
		else {
			prevWifiAppMap = new HashMap();
			prevSimAppMap = new HashMap();
			prevWifiTotal = new DataSnap();
			prevSimTotal = new DataSnap();
		}
	}

	/**
	 * When app-level tracking is off in remote config or state is FALSE, the app maps are empty
	 * and totals come from interface counters alone; otherwise per-uid rows are summed first. Both
	 * paths end in fixZeroValues and loadPrevious, so the returned snapshot is the baseline for
	 * the next call.
	 */
	UsageSnapshot takeSnapshot(DataGcConfig dgc, long timeStamp) {
		UsageSnapshot snap;

		logger.log.trace("Going to take snapshot");
		Map missingIfaceMap = new HashMap();
		Map gcMap = new HashMap();
		// Keys the three configured prefix lists by type, the form classify, matchIface and
		// readTotals look them up in.
		gcMap.put(SourceType.MOBILE_TYPE, dgc.mobileIfaces);
		gcMap.put(SourceType.WIFI_TYPE, dgc.wifiIfaces);
		gcMap.put(SourceType.IGNORED_TYPE, dgc.ignoredIfaces);

		if (!logger.app.getFirebaseConfig().getBoolean("DataMeter_AppLevelTrackingOn") || state == TriState.FALSE) {
			// No per-uid background is known here, so computeDiffs gets fresh DataSnaps and the
			// interface counters alone decide the totals.
			Pair diffs = computeDiffs(gcMap, new DataSnap(), new DataSnap(), dgc.ignorePrefixes);
			snap = new UsageSnapshot(timeStamp, new HashMap(), new HashMap(), (DataSnap) diffs.first,
					(DataSnap) diffs.second);
			snap = fixZeroValues(snap);
			loadPrevious(snap);
			return snap;
		}

		BufferedReader bufReader = null;

		try {

			// Requires resetCounters to have run without failure, which set statsFile and
			// keyIndexes.
			bufReader = new BufferedReader(new FileReader(statsFile));

			// The header was already parsed in resetCounters. Columns are looked up through keyIndexes.
			bufReader.readLine(); // First line contains the header
			Map simAppMap = new HashMap();
			Map wifiAppMap = new HashMap();
			String row;
			DataSnap simTotal = new DataSnap();
			DataSnap wifiTotal = new DataSnap();

			while ((row = bufReader.readLine()) != null) {
				ArrayList parts = tokenize(row);
				// Rows below the 21-column minimum are logged and skipped instead of failing the
				// whole snapshot.
				if (parts.size() < 21) {
					logger.dataBug("ALL_COLUMNS_NOT_PRESENT", "No. of columns present - {}", parts.size());
					continue;
				}

				StatsRow statsRow = new StatsRow(this, parts);

				if (logger.string.notEquals(statsRow.accountTag, "0x0")) {
					// Count only untagged rows
					continue;
				}

				SourceType dataType = classify(statsRow.iface, gcMap, dgc.ignorePrefixes);

				switch (dataType) {
				case MOBILE_TYPE:
					// accumulate returns new DataSnaps for both the uid entry and the running
					// total, so both results are stored back.
					Pair simPair = accumulate((DataSnap) simAppMap.get(statsRow.uidTag), statsRow.cntSet, //
							statsRow.txBytes, statsRow.rxBytes, simTotal);

					simAppMap.put(statsRow.uidTag, simPair.first);
					simTotal = (DataSnap) simPair.second;
					break;
				case WIFI_TYPE:
					Pair wifiPair = accumulate((DataSnap) wifiAppMap.get(statsRow.uidTag), statsRow.cntSet, //
							statsRow.txBytes, statsRow.rxBytes, wifiTotal);
					wifiAppMap.put(statsRow.uidTag, wifiPair.first);
					wifiTotal = (DataSnap) wifiPair.second;
					break;
				// Rows on interfaces matching no configured prefix are collected per interface as
				// row count and fg/bg bytes for the report below, unless already reported.
				case NOT_PRESENT_IN_GC:
					if (!isReported(statsRow.iface))
						addTotal(missingIfaceMap, statsRow.iface, statsRow.cntSet, statsRow.txBytes, statsRow.rxBytes);
					break;
				default:
					break;
				}
			}

			// State becomes TRUE only once traffic from a uid other than the own package's shows
			// up. Until then hasUidStats stays false.
			addTotal(wifiAppMap, simAppMap);

			// Each unknown interface is logged once with its bytes and then added to
			// reportedIfaces, so later snapshots skip it.
			for (Map.Entry entry : (Set<Map.Entry>) missingIfaceMap.entrySet()) {
				if (isReported((String) entry.getKey())) continue;

				Pair dataVal = (Pair) entry.getValue();
				// The stored count is rows, halved for the logged app count; for example 6 rows
				// give 3.
				int appCount = (int) dataVal.first / 2;
				DataSnap ifaceSnap = (DataSnap) dataVal.second;
				String ifName = (String) entry.getKey();
				reportedIfaces.add(ifName);
				logger.dataBugWithSupportingData("IFACE_NOT_PRESENT_IN_GC", "Iface - " + ifName,
						"AppCount - {}, FgBytes - {}, BgBytes - {}", appCount, ifaceSnap.getForeground(),
						ifaceSnap.getBackground());
			}

			// The per-uid sums supply the background part; computeDiffs assigns the rest of each
			// interface total to foreground.
			Pair totals = computeDiffs(gcMap, wifiTotal, simTotal, dgc.ignorePrefixes);
			snap = new UsageSnapshot(timeStamp, wifiAppMap, simAppMap, (DataSnap) totals.first,
					(DataSnap) totals.second);

		} catch (IOException iox) {
			// On a read failure the snapshot comes from UsageSnapshot.create, and fixZeroValues
			// below may still restore the previous values.
			snap = UsageSnapshot.create(timeStamp);
			logger.asserT(false, "IOException when reading stats file for whole data - {}", iox);

		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException iox) {
					logger.asserT(false, "IOException when closing buffer for reading stats file for whole data - {}",
							iox);
				}
			}
		}
		
		snap = fixZeroValues(snap);
		loadPrevious(snap);
		return snap;
	}

	/**
	 * True only after addTotal saw another uid's traffic since the last resetCounters.
	 */
	boolean hasUidStats() {
		return state == TriState.TRUE;
	}

	/**
	 * Background is the given per-uid background and foreground is the interface total minus it.
	 * Example: Wi-Fi upload total 1000 with per-uid background upload 300 gives fg up 700 and bg
	 * up 300, so fg plus bg equals the interface total. Returns Wi-Fi first, mobile second, the
	 * order takeSnapshot passes to UsageSnapshot. The parameters shadow the prev fields;
	 * takeSnapshot passes current sums.
	 */
	Pair computeDiffs(Map gcMap, DataSnap prevWifiTotal, DataSnap prevMobileTotal, JsonArray excludePrefixes) {
		ArrayList list = readTotals(gcMap, excludePrefixes);

		// Indexes follow readTotals' list order: sim up, sim down, Wi-Fi up, Wi-Fi down.
		long uploadSim = (Long) list.get(0);
		long downloadSim = (Long) list.get(1);
		long uploadWifi = (Long) list.get(2);
		long downloadWifi = (Long) list.get(3);
		
		DataSnap snapWifi = new DataSnap(
				uploadWifi - prevWifiTotal.getBgUpBytes(), downloadWifi - prevWifiTotal.getBgDownBytes(),
				prevWifiTotal.getBgUpBytes(), prevWifiTotal.getBgDownBytes());
		
		DataSnap snapMobile = new DataSnap(
				uploadSim - prevMobileTotal.getBgUpBytes(), downloadSim - prevMobileTotal.getBgDownBytes(),
				prevMobileTotal.getBgUpBytes(), prevMobileTotal.getBgDownBytes());

		return Pair.create(snapWifi, snapMobile);
	}

	/**
	 * Keeps the returned snapshot as the baseline fixZeroValues compares the next snapshot
	 * against.
	 */
	private void loadPrevious(UsageSnapshot snap) {
		prevSimAppMap = snap.getSimAppMap();
		prevWifiAppMap = snap.getWifiAppMap();
		prevSimTotal = snap.getSimTotal();
		prevWifiTotal = snap.getWifiTotal();
	}

	// App level tracking works once traffic of other apps than the own one shows up
	private void addTotal(Map totalValues, Map appValues) {
		// The own uid comes from the package manager for a fixed package name; if that package is
		// not found the uid stays 0 and state is left as it is.
		int appUid = 0;

		try {
			PackageInfo pinfo = logger.app.getContext().getPackageManager().getPackageInfo("in.zalridor.bi", 0);
			appUid = pinfo.applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			appUid = 0;
		}
		if (appUid == 0) return;
		// State becomes TRUE when either map holds more than one uid, or a single-entry map holds
		// a uid other than the own one. Example: Wi-Fi map holding only the own uid and an empty
		// sim map leave state unchanged.
		boolean manyApps = totalValues.size() > 1 || appValues.size() > 1;
		boolean otherApp = (totalValues.size() == 1 && !totalValues.containsKey(appUid)) //
				|| (appValues.size() == 1 && !appValues.containsKey(appUid));

		if (manyApps || otherApp) this.state = TriState.TRUE;
	}

	/**
	 * A zero total after a nonzero one is treated as bad data: previous sim total 5000 and new sim
	 * total 0 make the sim map and total revert to the previous ones. Each type is checked on its
	 * own.
	 */
	private UsageSnapshot fixZeroValues(UsageSnapshot snap) {
		if (this.prevSimTotal.getTotal() != 0 && snap.getSimTotal().getTotal() == 0) {
			logger.dataBug("FILE_NOT_GIVING_CORRECT_VALUES", "{}", snap);
			snap.setSim(prevSimAppMap, prevSimTotal);
		}

		if (this.prevWifiTotal.getTotal() != 0 && snap.getWifiTotal().getTotal() == 0) {
			logger.dataBug("FILE_NOT_GIVING_CORRECT_VALUES", "{}", snap);
			snap.setWifi(prevWifiAppMap, prevWifiTotal);
		}

		return snap;
	}

	/**
	 * Sums bytes of all iface_stat_fmt rows per type and returns sim up, sim down, Wi-Fi up, Wi-Fi
	 * down; ignored and unconfigured interfaces add nothing. On an IOException the sums reached so
	 * far are returned.
	 */
	private ArrayList readTotals(Map gcMap, JsonArray excludePrefixes) {
		long uploadWifi = 0; 
		long downloadWifi = 0; 
		long uploadSim = 0; 
		long downloadSim = 0; 
		BufferedReader bufReader = null;
		try {

			bufReader = new BufferedReader(new FileReader(ifaceStatFmtFile));

			bufReader.readLine(); // First line contains the header

			String row;

			while ((row = bufReader.readLine()) != null) {
				ArrayList parts = tokenize(row);
				// Short rows pass only when parseHeader chose the short five-column header.
				if (parts.size() < 17) {
					if (totalIndexes.size() != totalKeys.length) {
						logger.dataBug("ALL_COLUMNS_NOT_PRESENT", "No. of columns present for total - {}", parts.size());
						continue;
					}
				}
				IfaceTotals iftotals = new IfaceTotals(this, parts);

				SourceType dataType;

				// Cached prefixes take precedence over classify, mobile checked first, so a name
				// matching both prefixes counts as mobile.
				if (mobilePrefix != null && iftotals.ifname.startsWith(mobilePrefix)) {
					addRelevant(iftotals.ifname, true);
					uploadSim = uploadSim + iftotals.txBytes;
					downloadSim = downloadSim + iftotals.rxBytes;
					continue;
				}
				if (wifiPrefix != null && iftotals.ifname.startsWith(wifiPrefix)) {
					addRelevant(iftotals.ifname, false);
					uploadWifi = uploadWifi + iftotals.txBytes;
					downloadWifi = downloadWifi + iftotals.rxBytes;
					continue;
				}
				dataType = classify(iftotals.ifname, gcMap, excludePrefixes);

				switch (dataType) {
				case MOBILE_TYPE:
					// Fills the prefix if still blank, for example when classify answered from its
					// cache instead of matchIface.
					if (logger.string.isBlank(this.mobilePrefix))
						this.mobilePrefix = (String) matchPrefix(iftotals.ifname, (JsonArray) gcMap.get(SourceType.MOBILE_TYPE)).second;
					uploadSim = uploadSim + iftotals.txBytes;
					downloadSim = downloadSim + iftotals.rxBytes;
					break;
				case WIFI_TYPE:
					if (logger.string.isBlank(this.wifiPrefix))
						this.wifiPrefix = (String) matchPrefix(iftotals.ifname, (JsonArray) gcMap.get(SourceType.WIFI_TYPE)).second;
					uploadWifi = uploadWifi + iftotals.txBytes;
					downloadWifi = downloadWifi + iftotals.rxBytes;
					break;
				case NOT_PRESENT_IN_GC:
					// This path only logs; it does not add the interface to reportedIfaces.
					if (!isReported(iftotals.ifname)) {
						logger.dataBugWithSupportingData("IFACE_NOT_PRESENT_IN_GC_TOTAL", 
								"Iface - " + iftotals.ifname,
								"UpBytes - {}, DownBytes - {}", iftotals.txBytes, iftotals.rxBytes);
					}
					break;
				default:
					break;
				}
			}

		} catch (IOException iox) {
			logger.asserT(false, "IOException when reading stats file for whole data - {}", iox);

		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException iox) {
					logger.asserT(false, "IOException when closing buffer for reading stats file for whole data - {}",
							iox);
				}
			}
		}

		ArrayList list = new ArrayList();
		list.add(0, uploadSim);
		list.add(1, downloadSim);
		list.add(2, uploadWifi);
		list.add(3, downloadWifi);
		
		return list;
	}

	/**
	 * Checks in order: the one-entry cache, the ignored list, mobile prefixes, Wi-Fi prefixes,
	 * then each ignore prefix stripped and the rest matched against mobile then Wi-Fi. Example:
	 * with ignore prefix v4- and mobile prefix rmnet, v4-rmnet0 is matched as rmnet0 and returns
	 * MOBILE_TYPE. Ignored matches are not cached.
	 */
	private SourceType classify(String iface, Map gcMap, JsonArray ignorePrefixes) {
		if (logger.string.equals(lastIface, iface)) return lastIfaceType;

		Pair obj = matchPrefix(iface, (JsonArray) gcMap.get(SourceType.IGNORED_TYPE));
		if ((boolean) obj.first) return SourceType.IGNORED_TYPE;

		if (matchIface(iface, SourceType.MOBILE_TYPE, gcMap, true)) return SourceType.MOBILE_TYPE;

		if (matchIface(iface, SourceType.WIFI_TYPE, gcMap, true)) return SourceType.WIFI_TYPE;

		for (String prefix : (Iterable<String>) ignorePrefixes) {
			if (iface.startsWith(prefix)) {
				// The suffix is matched with report false because the full name is the one logged
				// as relevant below.
				String suffix = iface.substring(prefix.length(), iface.length());

				if (matchIface(suffix, SourceType.MOBILE_TYPE, gcMap, false)) {
					addRelevant(iface, true);
					return SourceType.MOBILE_TYPE;
				}
				else if (matchIface(suffix, SourceType.WIFI_TYPE, gcMap, false)) {
					addRelevant(iface, false);
					return SourceType.WIFI_TYPE;
				}
			}
		}

		return SourceType.NOT_PRESENT_IN_GC;
	}

	/**
	 * Returns true whenever a prefix of the type matches, even if it differs from the type's
	 * cached prefix; that case only logs both names. The first match fixes the type's prefix, and
	 * setLast updates the cache only when the name agrees with it.
	 */
	private boolean matchIface(String iface, SourceType type, Map gcMap, boolean report) {
		Pair obj = matchPrefix(iface, (JsonArray) gcMap.get(type));
		if (!(boolean) obj.first) return false;
		else {
			boolean isM = type == SourceType.MOBILE_TYPE;
			
			String prevPref = isM ? mobilePrefix : wifiPrefix;
			if (logger.string.isBlank(prevPref)) {
				setLast(iface, type);
				if(isM) mobilePrefix = (String) obj.second;
				else wifiPrefix = (String) obj.second;
				if(report) addRelevant(iface, isM);
			}
			else if (iface.startsWith(prevPref)) {
				setLast(iface, type);
				if(report) addRelevant(iface, isM);
			}
			else {
				String errStr = isM ? "TWO_IFACES_FOUND_MOBILE" : "TWO_IFACES_FOUND_WIFI";
				logger.dataBug(errStr, "{}, {}", iface, prevPref);
			}
			return true;
		}
	}

	/**
	 * Returns true with the first prefix in list order that starts the name, otherwise false with
	 * null.
	 */
	private Pair matchPrefix(String iface, JsonArray prefixes) {
		
		for (String prefix : (Iterable<String>) prefixes) {
			if (iface.startsWith(prefix)) {
				return Pair.create(true, prefix);
			}
		}
		
		return Pair.create(false, null);
	}

	private void setLast(String iface, SourceType type) {
		lastIface = iface;
		lastIfaceType = type;
	}

	/**
	 * cnt_set 1 goes to foreground and any other value to background, for both the app's snap and
	 * the running total; a missing app entry starts from a fresh DataSnap. Returns the app snap
	 * first, the total second.
	 */
	private Pair accumulate(DataSnap appSnap, int cntSet, long up, long down, DataSnap totalSnap) {
		if (appSnap == null) appSnap = new DataSnap();
		DataSnap snap;
		DataSnap snap2;

		if (cntSet == 1) {
			snap = addFg(appSnap, up, down);
			snap2 = addFg(totalSnap, up, down);
		}
		else {
			snap = addBg(appSnap, up, down);
			snap2 = addBg(totalSnap, up, down);
		}

		return Pair.create(snap, snap2);
	}

	/**
	 * Returns null when the file can't be read or is empty; parseHeader treats that as a blank
	 * header.
	 */
	private String readFirstLine(File file) {
		BufferedReader bufReader = null;
		String firstLine = null;

		try {
			bufReader = new BufferedReader(new FileReader(file));
			firstLine = bufReader.readLine();
		} catch (IOException iox) {
			logger.asserT(false, "IOException while reading first line of stats file - {}", iox);

		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException iox) {
					logger.asserT(false, "IOException while closing reader when reading first line of stats file - {}",
							iox);
				}
			}
		}
		return firstLine;
	}

	/**
	 * Uses StringTokenizer's default whitespace delimiters, so runs of spaces or tabs yield no
	 * empty tokens.
	 */
	private ArrayList tokenize(String str) {
		ArrayList list = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(str);
		while (tokenizer.hasMoreTokens()) list.add(tokenizer.nextToken());
		return list;
	}

	/**
	 * Builds a new DataSnap with the bytes added to foreground and background copied unchanged;
	 * addBg mirrors this for background.
	 */
	private DataSnap addFg(DataSnap snap, long up, long down) {
		long fgUp = snap.getFgUpBytes() + up;
		long fgDown = snap.getFgDownBytes() + down;
		return new DataSnap(fgUp, fgDown, snap.getBgUpBytes(), snap.getBgDownBytes());
	}

	private DataSnap addBg(DataSnap snap, long up, long down) {
		long bgUp = snap.getBgUpBytes() + up;
		long bgDown = snap.getBgDownBytes() + down;
		return new DataSnap(snap.getFgUpBytes(), snap.getFgDownBytes(), bgUp, bgDown);
	}

	/**
	 * Logs an interface once per reader; later calls with the same name return early.
	 */
	private void addRelevant(String iface, boolean isM) {
		if (isReported(iface)) return;
		reportedIfaces.add(iface);
		String errStr = isM ? "RELEVANT_IFACE_FOUND_MOBILE" : "RELEVANT_IFACE_FOUND_WIFI";
		logger.dataBug(errStr, "{}", iface);
	}

	private boolean isReported(String iface) {
		for (String reported : (ArrayList<String>) reportedIfaces)
			if (logger.string.equals(iface, reported)) return true;
		
		return false;
	}

	/**
	 * Keeps per interface a row count and bytes split by cnt_set as accumulate does; each call
	 * adds one to the count.
	 */
	private void addTotal(Map map, String iface, int cntSet, long up, long down) {
		Pair dataVal = (Pair) map.get(iface);
		if (dataVal == null) dataVal = Pair.create(0, new DataSnap());

		DataSnap snap;
		int appCount = (int) dataVal.first + 1;
		DataSnap snap2 = (DataSnap) dataVal.second;
		
		if (cntSet == 1) snap = addFg(snap2, up, down);
		else snap = addBg(snap2, up, down);
		map.put(iface, Pair.create(appCount, snap));
	}
}
