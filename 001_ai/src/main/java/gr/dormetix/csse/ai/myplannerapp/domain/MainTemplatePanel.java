package gr.dormetix.csse.ai.myplannerapp.domain;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabs for manual editing and for day, week and month templates, all built on the same
 * DomainPanel.
 */
public class MainTemplatePanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane tabPane = new JTabbedPane();
	
	ManualPanel manualPanel;
	TemplatePanel dayTempPanel, weekTempPanel, monthTempPanel;
	
	public MainTemplatePanel(DomainPanel dp) {
		// All four panels must exist before jbInit adds them as tabs, in this order.
		manualPanel = new ManualPanel(dp);
		dayTempPanel = new TemplatePanel(TemplatePanel.Type.DAY, dp);
		weekTempPanel = new TemplatePanel(TemplatePanel.Type.WEEK, dp);
		monthTempPanel = new TemplatePanel(TemplatePanel.Type.MONTH, dp);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Repaints the squares of all enclosed views
	 */
	public void redraw(){
		manualPanel.redrawViews();
	}
	
	/**
	 * Sets the release date of all the enclosed templates
	 * @param date
	 */
	public void setFromDate(Date date){
		dayTempPanel.setFromDate(date);
		weekTempPanel.setFromDate(date);
		monthTempPanel.setFromDate(date);
	}
	
	/**
	 * Sets the deadline date of all the enclosed templates
	 * @param date
	 */
	public void setToDate(Date date){
		// DomainPanel passes the deadline as shown, not the one-day-later value it stores in the
		// domain.
		dayTempPanel.setToDate(date);
		weekTempPanel.setToDate(date);
		monthTempPanel.setToDate(date);
	}
	
	/**
	 * Sets the release and deadline dates of all the enclosed templates
	 * @param release
	 * @param deadline
	 */
	public void setEntireDomainTemplateDates(Date release, Date deadline){
		// Only the three template tabs take these dates; the manual tab is not updated here.
		dayTempPanel.setEntireDomainTemplateDates(release, deadline);
		weekTempPanel.setEntireDomainTemplateDates(release, deadline);
		monthTempPanel.setEntireDomainTemplateDates(release, deadline);
	}
	
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(tabPane, BorderLayout.CENTER);
		tabPane.add(manualPanel, "Manual");
		tabPane.add(dayTempPanel, "Day Templates");
		tabPane.add(weekTempPanel, "Week Templates");
		tabPane.add(monthTempPanel, "Month Templates");
	}

}
