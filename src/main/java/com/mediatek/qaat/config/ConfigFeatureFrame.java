/*
 * Builds and runs the feature configuration window. It loads the configuration through
 * ConfigFeatureManager, wraps each scanner, analysis and profile feature in a FeatureItem, and
 * places a button menu beside a scrolling central view. The button listeners call the show
 * methods, which swap either the result UI panel or the shared feature list panel into that view
 * and update the status line. Checkbox changes in a FeatureItem come back through
 * setFeatureEnabled, which checks dependency rules in memory before the manager persists the
 * change.
 */
package com.mediatek.qaat.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ConfigFeatureFrame extends JFrame {

	private JPanel menuPanel;
	private JScrollPane featureScroll;
	private JPanel featureListPanel;

	private JLabel statusLabel;

	private JButton basicButton;

	private ResultUiPanel resultUiPanel;
	private JButton scannerButton;
	private JButton profileButton;
	private JButton analysisButton;

	/**
	 * The three item lists are filled once by initFeatures and reused every time a category is
	 * shown, so checkbox state survives switching between categories.
	 */
	private List<FeatureItem> scannerFeatures = new ArrayList<FeatureItem>();
	private List<FeatureItem> profileFeatures = new ArrayList<FeatureItem>();
	private List<FeatureItem> analysisFeatures = new ArrayList<FeatureItem>();

	private ConfigFeatureManager configManager;

	/**
	 * Holds the last status text: the load result at startup, then the empty-category notice or an
	 * empty string.
	 */
	private String message;

	/**
	 * The order matters here: loadConfig must run before initFeatures and before ResultUiPanel is
	 * created, because both read their features and settings from the manager.
	 */
	public ConfigFeatureFrame() {
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.configManager = ConfigFeatureManager.getInstance();

		try {
			this.configManager.loadConfig();
			this.message = "Load QAAT_CONFIG.xml success";
		} catch (Exception ex) {
			// A failed load does not stop construction; the exception text becomes the status
			// line, and the window is still built from whatever the manager holds.
			this.message = ex.getMessage();
		}

		this.setSize(new Dimension(1280, 720));
		this.setTitle("QAAT Feature Config");
		this.setResizable(false);

		// Ten fixed rows with only four buttons, so each button takes one tenth of the menu height
		// rather than stretching to fill it.
		menuPanel = new JPanel(new GridLayout(10,1));
		menuPanel.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 5,
				Color.red));

		initFeatures();
		basicButton = new JButton("Basic Config");
		resultUiPanel = new ResultUiPanel(this);
		basicButton.addActionListener(new BasicConfigListener(this));

		menuPanel.add(basicButton);
		menuPanel.add(scannerButton);
		menuPanel.add(profileButton);
		menuPanel.add(analysisButton);

		
		featureScroll = new JScrollPane();
		featureListPanel = new JPanel();
		featureListPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		featureScroll.setBorder(BorderFactory.createMatteBorder(1, 2, 1, 5,
				Color.red));

		// At startup the central view shows the basic config panel, just as it does after
		// showBasicConfig.
		featureScroll.getViewport().add(resultUiPanel);
		statusLabel = new JLabel(this.message);

		this.add(menuPanel, BorderLayout.WEST);
		this.add(featureScroll, BorderLayout.CENTER);

		JPanel statusPanel = new JPanel();
		statusPanel.add(statusLabel);

		this.add(statusPanel, BorderLayout.SOUTH);
	}

	/**
	 * Centers the window on screen. getSize returns a copy, so the clamping only changes the
	 * position maths. For example, a 1920x1080 screen and a 1280x720 frame give location (320,
	 * 180); a smaller screen clamps the size to the screen and gives (0, 0).
	 */
	public static void main(String[] args) {
		ConfigFeatureFrame frame = new ConfigFeatureFrame();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();

		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;

		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;

		frame.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	/**
	 * Creates the three category buttons and one FeatureItem per feature, passing the type code
	 * that later reaches setFeatureEnabled and the manager.
	 */
	private void initFeatures() {
		scannerButton = new JButton("Scanner Features");
		profileButton = new JButton("Profile Features");
		analysisButton = new JButton("Analysis Features");
		
		// feature types: 1 = scanner, 2 = analysis, 3 = profile
		for (ExecutionSettings feature : configManager.getScannerFeatures()) {
			FeatureItem item = new FeatureItem(1, feature, this);
			this.scannerFeatures.add(item);
		}
		
		for (AnalysisFeature feature : configManager.getAnalysisFeatures()) {
			FeatureItem item = new FeatureItem(2, feature, this);
			this.analysisFeatures.add(item);
		}
		
		for (ProfileFeature feature : configManager.getProfileFeatures()) {
			FeatureItem item = new FeatureItem(3, feature, this);
			this.profileFeatures.add(item);
		}
		
		scannerButton.addActionListener(new ScannerButtonListener(this));
		analysisButton.addActionListener(new AnalysisButtonListener(this));
		profileButton.addActionListener(new ProfileButtonListener(this));
	}

	/**
	 * Leaves the status line unchanged, so any message from the last feature category stays
	 * visible.
	 */
	public final void showBasicConfig(){
		this.featureScroll.getViewport().removeAll();
		this.featureScroll.getViewport().add(this.resultUiPanel);
	}
	
	public final void showScannerFeatures() {
		// The same panel is reused for all three categories, so it is emptied first; otherwise the
		// items of the previous category would remain above the new ones.
		this.featureListPanel.removeAll();
		this.featureListPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// REMAINDER puts each FeatureItem on its own row, and the horizontal fill makes every row
		// as wide as the panel.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		for (FeatureItem feature : this.scannerFeatures) {
			this.featureListPanel.add(feature, gbc);
		}
		
		if(this.scannerFeatures.isEmpty()){
			this.message = "No Scanner Feature is defined";
			this.statusLabel.setText(this.message);
		}
		else{
			this.message = "";
			this.statusLabel.setText(this.message);
		}

		// The panel is refreshed and then swapped into the viewport in place of whichever view was
		// showing before.
		this.featureListPanel.updateUI();
		this.featureScroll.getViewport().removeAll();
		this.featureScroll.getViewport().add(this.featureListPanel);
	}

	public final void showProfileFeatures() {
		this.featureListPanel.removeAll();
		this.featureListPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		for (FeatureItem feature : this.profileFeatures) {
			this.featureListPanel.add(feature, gbc);
		}
		
		if(this.profileFeatures.isEmpty()){
			this.message = "No Profile Feature is defined";
			this.statusLabel.setText(this.message);
		}
		else{
			this.message = "";
			this.statusLabel.setText(this.message);
		}
				
		this.featureListPanel.updateUI();
		this.featureScroll.getViewport().removeAll();
		this.featureScroll.getViewport().add(this.featureListPanel);
	}

	public final void showAnalysisFeatures() {
		this.featureListPanel.removeAll();
		this.featureListPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		for (FeatureItem feature : this.analysisFeatures) {
			this.featureListPanel.add(feature, gbc);
		}
		
		if(this.analysisFeatures.isEmpty()){
			this.message = "No Analysis Feature is defined";
			this.statusLabel.setText(this.message);
		}
		else{
			this.message = "";
			this.statusLabel.setText(this.message);
		}
		
		this.featureListPanel.updateUI();
		this.featureScroll.getViewport().removeAll();
		this.featureScroll.getViewport().add(this.featureListPanel);
	}

	/**
	 * Returns true only when the dependency checks pass and the manager reports the change stored.
	 * On false, FeatureCheckListener reverts the checkbox. For example, disabling a feature whose
	 * dependent is still enabled shows a dialog and returns false before the manager is called.
	 */
	public final boolean setFeatureEnabled(int type, Feature feature, boolean enabled) {
		boolean result = false;

		// a feature cannot be disabled while an enabled feature depends on it
		if (!feature.getDependents().isEmpty() && !enabled) {
			for (Feature dependency : feature.getDependents()) {
				if (dependency.isEnabled()) {
					JOptionPane.showMessageDialog(this, "Can't disable "
							+ feature.getName()
							+ ", " + dependency.getName()
							+ " depend on it");
					return false;
				}
			}
		}

		// a feature cannot be enabled while one of its dependencies is disabled
		if (!feature.getDependencies().isEmpty() && enabled) {
			for (Feature dependency : feature.getDependencies()) {
				if (!dependency.isEnabled()) {
					JOptionPane.showMessageDialog(this, "Can't enable "
							+ feature.getName()
							+ ", depend on " + dependency.getName());
					return false;
				}
			}
		}

		// The manager is called before the Feature is changed, so a false result or an exception
		// leaves the in-memory state as it was, matching the reverted checkbox.
		try {
			if (configManager.setFeatureEnabled(type, feature.getId(), enabled)) {
				if(enabled)
					JOptionPane
						.showMessageDialog(this, "Set "
								+ feature.getName() + " enable success");
				else
					JOptionPane
						.showMessageDialog(this, "Set "
								+ feature.getName() + " disable success");
				feature.setEnabled(enabled);
				result = true;
			} else
				JOptionPane.showMessageDialog(this, "Can not update "
						+ feature.getName());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage());
		}
		return result;
	}
}
