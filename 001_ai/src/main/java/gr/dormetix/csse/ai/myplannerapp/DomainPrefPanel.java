/*
 * Builds a Swing panel for editing a DomainPrefs value together with four proximity settings: a
 * preferred minimum and maximum distance, each with its own utility. Five radio buttons in one
 * ButtonGroup choose the preference kind, and each button's handler enables only the fields that
 * kind uses. setPrefs reproduces a click by selecting a button and then calling its handler
 * directly. getSelectedPrefs reads the selected button and the spinners back into a new
 * DomainPrefs, while the proximity values go in through setProxPrefs and come out through the
 * getProxPref getters. The parent frame's eventEnabled callback switches the proximity controls on
 * and off.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.DomainPrefs;
import gr.dormetix.csse.ai.myplanner.data.DomainPrefs.Pref;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

public class DomainPrefPanel extends JPanel implements InterruptibleEnabledListener {


	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JRadioButton noprefBut = new JRadioButton();
	JRadioButton linearAscBut = new JRadioButton();
	JRadioButton linearDescBut = new JRadioButton();
	JRadioButton stepAscBut = new JRadioButton();
	JRadioButton stepDescBut = new JRadioButton();
	GridLayout gridLayout1 = new GridLayout(5, 1);
	JLabel stepLabel = new JLabel();
	JLabel minLabel = new JLabel();
	JLabel maxLabel = new JLabel();
	TimeControl stepField = new TimeControl(true);
	JSpinner minField = new JSpinner();
	JSpinner maxField = new JSpinner();
	GridLayout gridLayout2 = new GridLayout(3, 2);
	/**
	 * Keeps the five radio buttons mutually exclusive, so getSelectedPrefs can return as soon as
	 * it finds the first selected one.
	 */
	ButtonGroup group = new ButtonGroup();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanel6 = new JPanel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	GridLayout gridLayout3 = new GridLayout(4, 2);
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Distances are held in minutes through DurationPanel, which can only show half-hour steps.
	 */
	DurationPanel prefMinDis = new DurationPanel();
	JSpinner prefMinDisUtil = new JSpinner();
	DurationPanel prefMaxDis = new DurationPanel();
	JSpinner prefMaxDisUtil = new JSpinner();


	/**
	 * The spinner models are installed first because setPrefs and setProxPrefs write Double values
	 * into these spinners. jbInit runs last, so its starting values win: minField 0, maxField 1,
	 * and the step, min and max controls disabled. An exception from jbInit is only printed, which
	 * leaves the panel partly laid out.
	 */
	public DomainPrefPanel(MFrame_Task parent){
		super();
		minField.setModel(new ZeroToInfSpinnerModel());
		maxField.setModel(new ZeroToInfSpinnerModel());
		prefMinDisUtil.setModel(new ZeroToInfSpinnerModel());
		prefMaxDisUtil.setModel(new ZeroToInfSpinnerModel());

		// Starts the maximum distance at the largest int. DurationPanel rounds it: 2147483647
		// minutes is 1491308 days with 127 minutes left, and the half-hour snap drops 7 of those.
		// The panel therefore shows 1491308 days 02:00, and getProxPrefMaxDis returns 2147483640.
		prefMaxDis.setDuration(Integer.MAX_VALUE);
		group.add(noprefBut);
		group.add(linearAscBut);
		group.add(linearDescBut);
		group.add(stepAscBut);
		group.add(stepDescBut);
		setPrefs(new DomainPrefs(Pref.NO_PREF));
		// After this registration the parent calls eventEnabled to toggle the proximity controls.
		parent.addInterruptibleEnabledListener(this);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the parent frame; it toggles only the four proximity controls and leaves the
	 * preference-type buttons and utility fields as they are.
	 */
	public void eventEnabled(boolean e){
		prefMinDis.setEnabled(e);
		prefMinDisUtil.setEnabled(e);
		prefMaxDis.setEnabled(e);
		prefMaxDisUtil.setEnabled(e);
	}

	/**
	 * Selects the button that matches p.pref() and calls that button's handler with a null event,
	 * because setSelected fires no ActionEvent and the handler is what enables the matching
	 * fields. NO_PREF copies no values, the linear kinds copy the min and max utility, and the
	 * step kinds also copy the step point into stepField.
	 */
	public void setPrefs(DomainPrefs p){
		switch (p.pref()){
		case NO_PREF: linearAscBut.setSelected(false);
			linearDescBut.setSelected(false);
			stepAscBut.setSelected(false);
			stepDescBut.setSelected(false);
			noprefBut.setSelected(true);
			noprefBut_actionPerformed(null);
		break;

		case LINEAR_ASC: noprefBut.setSelected(false);
		linearDescBut.setSelected(false);
		stepAscBut.setSelected(false);
		stepDescBut.setSelected(false);
		linearAscBut.setSelected(true);
		linearAscBut_actionPerformed(null);
		minField.setValue(p.minUtility());
		maxField.setValue(p.maxUtility());
		break;

		case LINEAR_DESC: noprefBut.setSelected(false);
		linearAscBut.setSelected(false);
		stepAscBut.setSelected(false);
		stepDescBut.setSelected(false);
		linearDescBut.setSelected(true);
		linearDescBut_actionPerformed(null);
		minField.setValue(p.minUtility());
		maxField.setValue(p.maxUtility());
		break;

		case STEP_ASC: noprefBut.setSelected(false);
		linearAscBut.setSelected(false);
		linearDescBut.setSelected(false);
		stepDescBut.setSelected(false);
		stepAscBut.setSelected(true);
		stepAscBut_actionPerformed(null);
		stepField.setDate(p.stepPoint());
		minField.setValue(p.minUtility());
		maxField.setValue(p.maxUtility());
		break;

		case STEP_DESC: noprefBut.setSelected(false);
		linearAscBut.setSelected(false);
		linearDescBut.setSelected(false);
		stepAscBut.setSelected(false);
		stepDescBut.setSelected(true);
		stepDescBut_actionPerformed(null);
		stepField.setDate(p.stepPoint());
		minField.setValue(p.minUtility());
		maxField.setValue(p.maxUtility());
		break;
		}
		// For every kind the min-utility controls end up disabled. No handler enables them and
		// jbInit adds neither to a container, so minField only carries the value last written to
		// it.
		minLabel.setEnabled(false);
		minField.setEnabled(false);
	}

	/**
	 * Takes distances in minutes, and setDuration rounds them to half-hour steps, so a getter can
	 * return a different number than was set. For example, 45 reads back as 60.
	 */
	public void setProxPrefs(int mindis, double mindisutil, int maxdis, double maxdisutil){
		prefMinDis.setDuration(mindis);
		prefMinDisUtil.setValue(mindisutil);
		prefMaxDis.setDuration(maxdis);
		prefMaxDisUtil.setValue(maxdisutil);
	}

	public int getProxPrefMinDis(){

		return prefMinDis.getDuration();
	}

	public double getProxPrefMinDisUtil(){

		// The cast expects a Double in the spinner, which setProxPrefs supplies by autoboxing its
		// double argument.
		return (Double)prefMinDisUtil.getValue();
	}

	public int getProxPrefMaxDis(){
		return prefMaxDis.getDuration();
	}

	public double getProxPrefMaxDisUtil(){
		return (Double)prefMaxDisUtil.getValue();
	}

	/**
	 * Checks the buttons in a fixed order and builds a new DomainPrefs from the first selected
	 * one. Linear kinds carry the min and max utility, and step kinds also carry the stepField
	 * date. It returns null only when no button is selected.
	 */
	public DomainPrefs getSelectedPrefs(){

		if (noprefBut.isSelected()) return new DomainPrefs(Pref.NO_PREF);

		if (linearAscBut.isSelected()) return new DomainPrefs
					(Pref.LINEAR_ASC, (Double)minField.getValue(), (Double)maxField.getValue());

		if (linearDescBut.isSelected()) return new DomainPrefs
					(Pref.LINEAR_DESC, (Double)minField.getValue(),
							(Double)maxField.getValue());

		if (stepAscBut.isSelected()) return new DomainPrefs
					(Pref.STEP_ASC, (Double)minField.getValue(),
							(Double)maxField.getValue(),
							stepField.getDate());

		if (stepDescBut.isSelected()) return new DomainPrefs
					(Pref.STEP_DESC, (Double)minField.getValue(),
							(Double)maxField.getValue(),
							stepField.getDate());
		return null;
	}


	/**
	 * Sets texts and starting states, then lays out the panel. The title label goes in the north.
	 * The centre is a GridBag with two rows: the first holds the radio-button column beside the
	 * step and utility fields, and the second holds the bordered grid of four proximity
	 * label/control pairs.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout2);
		jPanel2.setLayout(gridBagLayout1);
		jPanel3.setLayout(gridLayout1);
		jPanel4.setLayout(gridLayout2);
		jLabel1.setText("Select Preference type");
		noprefBut.setText("No preference");
		noprefBut.addActionListener(new DomainPrefPanel_noprefBut_actionAdapter(this));
		// The captions are the user-facing reading of each Pref kind: ascending kinds read as
		// later or after, descending kinds as earlier or before.
		linearAscBut.setText("As later as possible");
		linearAscBut.addActionListener(new DomainPrefPanel_linearAscBut_actionAdapter(this));
		linearDescBut.setText("As earlier as possible");
		linearDescBut.addActionListener(new DomainPrefPanel_linearDescBut_actionAdapter(this));
		stepAscBut.setText("After this time point");
		stepAscBut.addActionListener(new DomainPrefPanel_stepAscBut_actionAdapter(this));
		stepDescBut.setText("Before this time point");
		stepDescBut.addActionListener(new DomainPrefPanel_stepDescBut_actionAdapter(this));
		stepLabel.setEnabled(false);
		stepLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		stepLabel.setText("step point   ");
		minLabel.setEnabled(false);
		minLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		minLabel.setText("min utility   ");
		maxLabel.setEnabled(false);
		maxLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		maxLabel.setText("utility   ");

		minField.setValue(new Double(0));
		maxField.setValue(new Double(1));
		stepField.setEnabled(false);
		minField.setEnabled(false);
		maxField.setEnabled(false);
		jPanel6.setBorder(BorderFactory.createLineBorder(Color.black));
		jPanel6.setLayout(gridLayout3);
		jLabel2.setText("Preferred minimum distance   ");
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Minimum distance utility   ");
		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel4.setText("Preferred maximum distance   ");
		jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel5.setText("Maximum distance utility   ");
		jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel3.add(noprefBut, null);
		jPanel3.add(linearAscBut, null);
		jPanel3.add(linearDescBut, null);
		jPanel3.add(stepAscBut, null);
		jPanel3.add(stepDescBut, null);
		// Only the step row and the max-utility row go into this grid; minLabel and minField are
		// never added.
		jPanel4.add(stepLabel, null);
		jPanel4.add(stepField, null);
		jPanel4.add(maxLabel, null);
		jPanel4.add(maxField, null);
		this.add(jPanel5, BorderLayout.NORTH);
		jPanel5.add(jLabel1, null);
		jPanel2.add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(1, 38, 60, 0), 8, 30));
		jPanel2.add(jPanel4, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(39, 22, 97, 22), 10, 13));
		jPanel6.add(jLabel2, null);
		jPanel6.add(prefMinDis, null);
		jPanel6.add(jLabel3, null);
		jPanel6.add(prefMinDisUtil, null);
		jPanel6.add(jLabel4, null);
		jPanel6.add(prefMaxDis, null);
		jPanel6.add(jLabel5, null);
		jPanel6.add(prefMaxDisUtil, null);
		jPanel1.add(jPanel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 3, 0, 4), -23, -13));
		jPanel1.add(jPanel6, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 10, 10, 10), 288, 4));
	}

	/**
	 * Disables every utility and step control, since NO_PREF carries no values.
	 */
	public void noprefBut_actionPerformed(ActionEvent e) {
		minLabel.setEnabled(false);
		maxLabel.setEnabled(false);
		minField.setEnabled(false);
		maxField.setEnabled(false);
		stepLabel.setEnabled(false);
		stepField.setEnabled(false);
	}

	/**
	 * Linear kinds use only the max utility, so the step controls are switched off.
	 */
	public void linearAscBut_actionPerformed(ActionEvent e) {
		maxLabel.setEnabled(true);
		maxField.setEnabled(true);
		stepLabel.setEnabled(false);
		stepField.setEnabled(false);
	}

	/**
	 * Enables the same fields as the ascending linear kind, because both carry the same values.
	 */
	public void linearDescBut_actionPerformed(ActionEvent e) {
		maxLabel.setEnabled(true);
		maxField.setEnabled(true);
		stepLabel.setEnabled(false);
		stepField.setEnabled(false);
	}

	/**
	 * Step kinds need both the max utility and the step point, so both rows are enabled.
	 */
	public void stepAscBut_actionPerformed(ActionEvent e) {
		maxLabel.setEnabled(true);
		maxField.setEnabled(true);
		stepLabel.setEnabled(true);
		stepField.setEnabled(true);
	}

	/**
	 * Enables the same fields as stepAscBut_actionPerformed, because both step kinds carry a step
	 * point.
	 */
	public void stepDescBut_actionPerformed(ActionEvent e) {
		maxLabel.setEnabled(true);
		maxField.setEnabled(true);
		stepLabel.setEnabled(true);
		stepField.setEnabled(true);
	}
}
