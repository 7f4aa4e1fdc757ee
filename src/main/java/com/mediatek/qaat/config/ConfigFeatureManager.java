/*
 * Holds the parsed QAAT_CONFIG.xml document together with typed views of it: a LogEditorConfig and
 * three feature lists. getInstance builds the single instance from the copy bundled as a class
 * resource, and loadConfig replaces it with the working directory's file when that file exists.
 * parse rebuilds every view from a freshly read document. The setters edit the DOM and, for the UI
 * type and editor, the matching view as well, and save then writes the whole DOM back to
 * QAAT_CONFIG.xml in the working directory.
 */
package com.mediatek.qaat.config;

import com.mediatek.logeigen.client.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and saves QAAT_CONFIG.xml: the result UI type, the log editor tool and the scanner,
 * analysis and profile features. It starts on the config shipped in the jar; loadConfig then reads
 * the working directory's file, and every setter saves to that file.
 */
public final class ConfigFeatureManager {
	/**
	 * The same name serves two lookups: getResourceAsStream resolves it against this class's
	 * package, and new File resolves it against the working directory.
	 */
	public static final String CONFIG_FILE = "QAAT_CONFIG.xml";
	/**
	 * This file is looked up in the directory that holds QAAT_CONFIG.xml, not on the classpath.
	 */
	public static final String LOG_EIGEN_CONFIG_FILE = "LogEigen.properties";
	/**
	 * The element of each feature list, by the type setFeatureEnabled takes minus one.
	 */
	private static final String[] FEATURE_LISTS = { "scanner-features", "analysis-features",
			"profile-features" };

	private static ConfigFeatureManager instance;

	/**
	 * The live DOM that the setters change and save serializes; the typed views below are built
	 * from it only by parse.
	 */
	private Document document;
	private LogEditorConfig configStore;
	private List<ExecutionSettings> scannerFeatures;
	private List<AnalysisFeature> analysisFeatures;
	private List<ProfileFeature> profileFeatures;

	/**
	 * Synchronized so concurrent first calls cannot build two instances. The instance starts on
	 * the bundled config, so a caller that wants the working directory's file must call loadConfig
	 * afterwards.
	 */
	public static synchronized ConfigFeatureManager getInstance() {
		if (instance == null) {
			instance = new ConfigFeatureManager();
			instance.setDefaultConfig();
		}
		return instance;
	}

	/**
	 * False when the working directory holds no QAAT_CONFIG.xml; a file that can not be read
	 * throws.
	 */
	public boolean loadConfig() throws Exception {
		File file = new File(CONFIG_FILE);
		if (!file.isFile()) {
			return false;
		}
		// The finally block closes the stream even when parse throws.
		InputStream in = new FileInputStream(file);
		try {
			parse(in);
		} finally {
			in.close();
		}
		return true;
	}

	public void setDefaultConfig() {
		try {
			// A missing resource gives a null stream, which fails in parse or close. Like any
			// parse error, that failure is rethrown below as IllegalStateException with the cause
			// kept.
			InputStream in = getClass().getResourceAsStream(CONFIG_FILE);
			try {
				parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Can not read the default " + CONFIG_FILE, e);
		}
	}

	/**
	 * True for the dynamic HTML result UI (type 2).
	 */
	public boolean isHtmlResultUi() {
		// Any other value, such as 1 or an unexpected number, counts as the classic text UI.
		return this.configStore.getResultUiType() == 2;
	}

	public LogEditorConfig getConfigStore() {
		return this.configStore;
	}

	public List<ExecutionSettings> getScannerFeatures() {
		return this.scannerFeatures;
	}

	public List<AnalysisFeature> getAnalysisFeatures() {
		return this.analysisFeatures;
	}

	public List<ProfileFeature> getProfileFeatures() {
		return this.profileFeatures;
	}

	/**
	 * The client settings: server_ip, socket_port and tool_name from LogEigen.properties beside
	 * QAAT_CONFIG.xml, or the defaults.
	 */
	public Config getLogEigenConfig() {
		// A fresh Config is returned even when no properties file exists.
		Config config = new Config();
		// getAbsoluteFile is needed because the relative name has no parent of its own. The
		// properties file is therefore looked up in the working directory.
		File file = new File(this.configStore.getConfigFile().getAbsoluteFile().getParentFile(),
				LOG_EIGEN_CONFIG_FILE);
		if (file.isFile()) {
			config.loadConfigFile(file.getPath());
		}
		return config;
	}

	/**
	 * Types: 1 scanner, 2 analysis, 3 profile. False when no feature of that type has the id.
	 */
	public boolean setFeatureEnabled(int type, int id, boolean enabled) throws Exception {
		// Index mapping: type 1 gives 0, type 2 gives 1, and any other value, including 0 or 4,
		// falls to 2, the profile list. For example, type 2 selects analysis-features. Only the
		// DOM attribute changes here; the Feature objects in the lists keep their old enabled
		// value until parse runs again. The first element with the id wins, and an element without
		// an id makes parseInt throw.
		for (Element e : children(firstElement(FEATURE_LISTS[type == 1 || type == 2 ? type - 1 : 2]), "feature")) {
			if (Integer.parseInt(e.getAttribute("id")) == id) {
				e.setAttribute("enabled", String.valueOf(enabled));
				// The DOM is already changed before save runs, so a save that throws leaves the
				// change in memory but not on disk.
				save();
				return true;
			}
		}
		return false;
	}

	/**
	 * 1 classic text, 2 dynamic HTML.
	 */
	public boolean setResultUiType(int type) throws Exception {
		// The value is not range-checked. configStore is updated too, so isHtmlResultUi sees the
		// new type at once. The method returns true or throws.
		firstElement("result-ui").setAttribute("type", String.valueOf(type));
		this.configStore.setResultUiType(type);
		save();
		return true;
	}

	/**
	 * parse turns an empty path attribute into null, while this setter stores the given string in
	 * both places.
	 */
	public boolean setLogEditorTool(String toolName, String path) throws Exception {
		Element editor = firstElement("log-editor");
		editor.setAttribute("tool", toolName);
		editor.setAttribute("path", path);
		this.configStore.setTool(LogEditorTool.fromName(toolName));
		this.configStore.setToolPath(path);
		save();
		return true;
	}

	private void save() throws Exception {
		// The default transformer writes the document as held, with no indentation added, and
		// overwrites the whole file.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(this.document),
				new StreamResult(this.configStore.getConfigFile()));
	}

	private void parse(InputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		// Marking the document standalone keeps the serializer from writing standalone="no" into
		// the saved declaration.
		doc.setXmlStandalone(true);
		// The document must be set before the firstElement calls below, because they read this
		// field.
		this.document = doc;

		LogEditorConfig store = new LogEditorConfig();
		// The file is always the working-directory name, even when the bundled resource is being
		// parsed, so later saves never target the resource.
		store.setConfigFile(new File(CONFIG_FILE));
		// A missing result-ui element throws NullPointerException. A missing type attribute
		// reaches parseInt as an empty string and throws NumberFormatException.
		store.setResultUiType(Integer.parseInt(firstElement("result-ui").getAttribute("type")));
		Element editor = firstElement("log-editor");
		store.setTool(LogEditorTool.fromName(editor.getAttribute("tool")));
		store.setToolPath(editor.getAttribute("path").isEmpty() ? null : editor.getAttribute("path"));

		List<ExecutionSettings> scanners = readFeatures(FEATURE_LISTS[0], ExecutionSettings.class);
		List<AnalysisFeature> analyses = readFeatures(FEATURE_LISTS[1], AnalysisFeature.class);
		List<ProfileFeature> profiles = readFeatures(FEATURE_LISTS[2], ProfileFeature.class);

		// The views are assigned together, only after all three lists have been read without
		// error.
		this.configStore = store;
		this.scannerFeatures = scanners;
		this.analysisFeatures = analyses;
		this.profileFeatures = profiles;
	}

	/**
	 * The features of one list, each linked to the features of the same list it depends on.
	 */
	private <T extends Feature> List<T> readFeatures(String listName, Class<T> kind) throws Exception {
		// Only direct feature children of the first element with listName count. kind.newInstance
		// needs a no-argument constructor, which the empty subclasses have implicitly.
		List<T> features = new ArrayList<T>();
		List<Element> elements = children(firstElement(listName), "feature");
		for (Element e : elements) {
			T f = kind.newInstance();
			readFeature(e, f);
			// The extra settings attributes are read only for the ExecutionSettings kind, which is
			// used for the scanner list.
			if (f instanceof ExecutionSettings) {
				readSettings(e, (ExecutionSettings) f);
			}
			features.add(f);
		}
		// elements and features have the same size and order, and linkDependencies pairs them by
		// index.
		linkDependencies(elements, features);
		return features;
	}

	private static void readSettings(Element e, ExecutionSettings s) {
		// parseBoolean yields false for an absent attribute, which getAttribute returns as an
		// empty string, and for any text other than "true" in any case. The same holds for
		// verbose.
		s.setEnableAnrCheck(Boolean.parseBoolean(e.getAttribute("enableAnrCheck")));
		s.setEnableCrashCheck(Boolean.parseBoolean(e.getAttribute("enableCrashCheck")));
		s.setEnableBinderCheck(Boolean.parseBoolean(e.getAttribute("enableBinderCheck")));
		s.setEnableTombstoneCheck(Boolean.parseBoolean(e.getAttribute("enableTombstoneCheck")));
		s.setOutputPath(attribute(e, "outputPath"));
		s.setInputPath(attribute(e, "inputPath"));
		// threadCount defaults to 0 when absent; a non-numeric value throws.
		s.setThreadCount(e.hasAttribute("threadCount") ? Integer.parseInt(e.getAttribute("threadCount")) : 0);
		s.setVerbose(Boolean.parseBoolean(e.getAttribute("verbose")));
		// Child texts are kept in document order; with no such child elements the list is empty.
		s.setIssueList(texts(e, "issue"));
		s.setFeatureList(texts(e, "featureKeyword"));
	}

	private static void readFeature(Element e, Feature f) {
		// The id is required: without it, parseInt gets an empty string and throws.
		f.setId(Integer.parseInt(e.getAttribute("id")));
		// attribute keeps absent apart from empty: an absent attribute gives null, and a present
		// but empty one gives "".
		f.setName(attribute(e, "name"));
		f.setClassName(attribute(e, "class"));
		f.setEnabled(Boolean.parseBoolean(e.getAttribute("enabled")));
		f.setReadOnly(Boolean.parseBoolean(e.getAttribute("readOnly")));
		// rank is 0 when absent, which is outside the 1 to 3 scale.
		f.setRank(e.hasAttribute("rank") ? Integer.parseInt(e.getAttribute("rank")) : 0);
		f.setDescription(attribute(e, "description"));
		f.setDeveloper(attribute(e, "developer"));
		f.setDeveloperTeam(attribute(e, "developerTeam"));
		f.setCoworkWindow(attribute(e, "coworkWindow"));
		f.setCoworkTeam(attribute(e, "coworkTeam"));
	}

	/**
	 * dependsOn holds the ids, space separated, of features in the same list.
	 */
	private static void linkDependencies(List<Element> elements, List<? extends Feature> features) {
		for (int i = 0; i < elements.size(); i++) {
			// An absent dependsOn comes back as an empty string and is skipped.
			String dependsOn = elements.get(i).getAttribute("dependsOn").trim();
			if (dependsOn.isEmpty()) {
				continue;
			}
			Feature feature = features.get(i);
			// For example, " 2 5 " trims to "2 5" and splits into "2" and "5". Each id links every
			// feature in the same list that has it, in both directions. An id that matches nothing
			// adds no link, a repeated id adds a duplicate link, and a non-numeric token throws
			// NumberFormatException.
			for (String id : dependsOn.split("\\s+")) {
				for (Feature dependency : features) {
					if (dependency.getId() == Integer.parseInt(id)) {
						feature.getDependencies().add(dependency);
						dependency.getDependents().add(feature);
					}
				}
			}
		}
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/**
	 * getElementsByTagName searches the whole tree in document order. When no element matches,
	 * item(0) is null and the caller fails on its next call.
	 */
	private Element firstElement(String tag) {
		return (Element) this.document.getElementsByTagName(tag).item(0);
	}

	/**
	 * Unlike getElementsByTagName, this looks only at direct children; text and comment nodes are
	 * skipped.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static List<String> texts(Element parent, String tag) {
		List<String> result = new ArrayList<String>();
		for (Element e : children(parent, tag)) {
			// getTextContent joins the text of all descendants and is not trimmed.
			result.add(e.getTextContent());
		}
		return result;
	}
}
