/*
 * Lets the user pick, edit, save, delete and apply schedule templates for one view type (day,
 * week, month or year). The constructor builds the matching TableSquareHolder grid in setType,
 * fills the combo box from the domain panel's template manager in setTemplates, lays out the
 * controls, then wires the buttons. eventNotify, the Notifier callback, raises the edited flag;
 * while it is raised, the add and remove buttons refuse to apply the template. Saving and deleting
 * go through the master frame's connection and then rebuild the combo box. Applying hands the
 * template to the domain with an include or exclude action, over the whole domain or over a date
 * range.
 */
package gr.dormetix.csse.ai.myplannerapp.domain;

import gr.dormetix.csse.ai.myplanner.data.DomainAction;
import gr.dormetix.csse.ai.myplanner.data.Template;
import gr.dormetix.csse.ai.myplannerapp.TimeControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TemplatePanel extends JPanel implements Notifier{
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    /**
     * Created in setType according to type; it shows and edits the selected template's actions.
     */
    TableSquareHolder viewPanel;
    JPanel jPanel4 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JComboBox tempBox = new JComboBox();
    JCheckBox compBut = new JCheckBox();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel5 = new JPanel();
    GridLayout gridLayout1 = new GridLayout(2, 1);
    JLabel jLabel2 = new JLabel();
    TimeControl fromTC = new TimeControl(false);
    JLabel jLabel6 = new JLabel();
    TimeControl toTC = new TimeControl(false, 7);
    JCheckBox entDomBut = new JCheckBox();
    JLabel editLab = new JLabel();
    JButton addHBut = new JButton();
    JButton rHBut = new JButton();
    JButton nTBut = new JButton();
    JButton sTBut = new JButton();
    JButton dTBut = new JButton();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * True while the grid holds changes not yet saved; always set through setEdited so the red
     * label follows it.
     */
    private boolean edited = false;
    Type type;
    DomainPanel dp;
    
    public TemplatePanel(Type type, DomainPanel dp)
    {
    	this.type = type;
        this.dp = dp;
        // setType must run before setTemplates and jbInit, since both use viewPanel.
        setType();
        setTemplates();
        // The entire-domain option starts selected, so the from and to controls start disabled to
        // match it.
        entDomBut.setSelected(true);
        fromTC.setEnabled(false);
        toTC.setEnabled(false);
        try {
            jbInit();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        final JPanel dialog = this;
        addHBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(edited) {
                    JOptionPane.showMessageDialog(dialog, "This template has been modified. Save it first",
                                                  "Cannot apply a modified template", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The deadline is the "to" date plus one day, so the range takes in the chosen
                // last day: a "to" date of 10 March gives a deadline of 11 March.
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTime(toTC.getDate());
                cal.add(Calendar.DATE, 1);
                Date deadl = cal.getTime();
                Template template = (Template)tempBox.getSelectedItem();
                // An empty box has nothing to apply.
                if(template == null)
                    return;
                // The complement checkbox is written into the selected template object itself
                // before it is applied.
                template.setComplement(compBut.isSelected());
                // With entire domain chosen, null release and deadline dates are passed in place
                // of a range.
                if(entDomBut.isSelected())
                    dp.getDomain().addTemplate(template, null, null, DomainAction.Action.INC);
                else    //Application by range
                    dp.getDomain().addTemplate(template, fromTC.getDate(), deadl, DomainAction.Action.INC);
                // After the domain changes, the domain panel resets its max index and redraws its
                // template list.
                dp.resetMaxIndex();
                dp.refreshTemplateList();
            }
        });
        // Mirrors the add-hours handler step for step, but applies the template with NOT_INC
        // instead of INC.
        rHBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(edited) {
                    JOptionPane.showMessageDialog(dialog, "This template has been modified. Save it first",
                                                  "Cannot apply a modified template", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTime(toTC.getDate());
                cal.add(Calendar.DATE, 1);
                Date deadl = cal.getTime();
                Template template = (Template)tempBox.getSelectedItem();
                if(template == null)
                    return;
                template.setComplement(compBut.isSelected());
                if(entDomBut.isSelected())
                    dp.getDomain().addTemplate(template, null, null, DomainAction.Action.NOT_INC);
                else    //Application by range
                    dp.getDomain().addTemplate(template, fromTC.getDate(), deadl, DomainAction.Action.NOT_INC);
                dp.resetMaxIndex();
                dp.refreshTemplateList();
            }
        });
        tempBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Emptying the box with removeAllItems can leave no selection, so the handler
                // stops there.
                if(tempBox.getSelectedItem() == null)
                    return;
                // On each selection, the complement box and the grid are loaded from the chosen
                // template and the edited flag is cleared.
                compBut.setSelected(((Template)tempBox.getSelectedItem()).isComplementSet());
                viewPanel.setActions(((Template)tempBox.getSelectedItem()).actions());
                setEdited(false);
                // A template named "New Template" is one made by newTemplate and never saved, so
                // it counts as edited at once and cannot be applied.
                if(((Template)tempBox.getSelectedItem()).name().equals("New Template"))
                    setEdited(true);
            }
        });
        nTBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                newTemplate();
            }
        });
        sTBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set only when an existing template of the same view is being replaced after the
                // user confirms.
                boolean overwrite = false;
                // An empty box gives no view type to save under.
                if(tempBox.getSelectedItem() == null)
                    return;
                String name = JOptionPane.showInputDialog(dialog, "Enter a name for your template:", "Template name",
                                     JOptionPane.QUESTION_MESSAGE);
                // A null name means the input dialog was cancelled.
                if(name == null || name.length() < 1)
                    return;
                if(name.equals("New Template")) {   //To distinguish it from default
                    JOptionPane.showMessageDialog(dialog, "Illegal template name", "Illegal name", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                Template t = (Template)tempBox.getSelectedItem();
                // A name already in use is allowed only for a template of the same view type, and
                // only after the user confirms the overwrite.
                Template oldTemplate = dp.getTemplateManager().getTemplate(name);
                if(oldTemplate != null) {
                    if(!oldTemplate.affects().name().equals(t.affects().name())) {
                        JOptionPane.showMessageDialog(dialog, "This name is used by template of a different view",
                                                      "Illegal name", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    int result = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to overwrite template "
                                                               +name+"?", "Overwrite confirmation", JOptionPane.YES_NO_OPTION);
                    if(result != JOptionPane.YES_OPTION)
                        return;
                    overwrite = true;
                }
                // The saved template is a new object holding the grid's current actions, the
                // selected template's view type and the domain panel's task ID.
                Template newTemplate = new Template(t.affects(), name, dp.getTaskID());
                newTemplate.setActions(viewPanel.actions());
                Object[] data = new Object[1];
                data[0] = newTemplate;
                try {
                    // On overwrite, the old template is removed on the remote side and locally
                    // before the new one is sent, and the templates are reloaded afterwards.
                    if(overwrite) {
                        dp.getMasterFrame().connection().sendData("Remove Template", oldTemplate.name());
                        dp.getMasterFrame().connection().getTemplateManager().removeTemplate(oldTemplate);
                    }
                    dp.getMasterFrame().connection().sendData("Sending Template data", 1, data);
                    dp.getMasterFrame().connection().getTemplateManager().addTemplate(newTemplate);
                    if(overwrite) {
                        dp.getMasterFrame().connection().request("Reload Templates");
                        dp.getMasterFrame().connection().getData().reloadTemplates();
                    }
                    // The box is enabled again because newTemplate disables it; setTemplates
                    // rebuilds the list so the saved template appears in it.
                    setEdited(false);
                    tempBox.setEnabled(true);
                    setTemplates();
                    tempBox.setSelectedItem(newTemplate);
                }
                catch(IOException ex) {
                    // Any I/O failure during saving closes the domain panel's dialog and shuts the
                    // connection.
                    JOptionPane.showMessageDialog(dialog, "Error sending data", "I/O error", JOptionPane.ERROR_MESSAGE);
                    dp.getDialog().dispose();
                    dp.getMasterFrame().connection().shutConn();
                }
            }
        });
        dTBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Template t = (Template)tempBox.getSelectedItem();
                if(t == null)
                    return;
                // An unsaved new template exists only in the box, so deleting it just re-enables
                // the box and rebuilds the list from the manager, which drops it.
                if(t.name().equals("New Template")) {
                    tempBox.setEnabled(true);
                    setTemplates();
                    return;
                }
                int result = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to delete template "
                                                           +t.name()+"?", "Delete confirmation", JOptionPane.YES_NO_OPTION);
                // A saved template is removed on the remote side first, then from the local
                // manager, and the list is rebuilt.
                if(result == JOptionPane.YES_OPTION) {
                    try {
                        dp.getMasterFrame().connection().sendData("Remove Template", t.name());
                        dp.getMasterFrame().connection().getTemplateManager().removeTemplate(t);
                        setEdited(false);
                        setTemplates();
                    }
                    catch(IOException ex) {
                        JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Connection error", JOptionPane.ERROR_MESSAGE);
                        dp.getDialog().dispose();
                        dp.getMasterFrame().connection().shutConn();
                    }
                }
            }
        });
        entDomBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The date controls are usable only when the template is applied to a range rather
                // than to the whole domain.
                if(entDomBut.isSelected()) {
                    fromTC.setEnabled(false);
                    toTC.setEnabled(false);
                }
                else {
                    fromTC.setEnabled(true);
                    toTC.setEnabled(true);
                }
            }
        });
    }
   
    public void setEntireDomainTemplateDates(Date release, Date deadline)
    {
        // Always throws; range dates are set through setFromDate and setToDate instead.
        throw new UnsupportedOperationException("Deprecated Call");
    }
    
    public void setFromDate(Date date)
    {
    	fromTC.setDate(date);
    }
    
    public void setToDate(Date date)
    {
    	toTC.setDate(date);
    }
    
    /**
     * Rebuilds the combo box from the templates whose affects name equals this panel's type name,
     * so a DAY panel lists only DAY templates. A first pass counts the matches to size the array
     * and a second pass fills it.
     */
    private void setTemplates() {
        dp.getTemplateManager().resetTemplates();
        Template[] templs = dp.getTemplateManager().templates();
        int utempL = 0;
        for(int i = 0; i < templs.length; i++) {
            if(templs[i].affects().name().equals(type.name()))
                utempL++;
        }
        // With no matching template, the box is emptied and the view panel is left as it was.
        if(utempL == 0) {
            tempBox.removeAllItems();
            return;
        }
        Template[] templates = new Template[utempL];
        utempL = 0;
        for(int i = 0; i < templs.length; i++) {
            if(templs[i].affects().name().equals(type.name())) {
                templates[utempL] = templs[i];
                utempL++;
            }
        }
        // Adding items to an emptied box makes the first one the selected item, so the two lines
        // below load that template into the checkbox and the grid.
        tempBox.removeAllItems();
        for(int i = 0; i < templates.length; i++) {
            tempBox.addItem(templates[i]);
        }
        compBut.setSelected(((Template)tempBox.getSelectedItem()).isComplementSet());
        viewPanel.setActions(((Template)tempBox.getSelectedItem()).actions());
    }
    
    /**
     * Adds an unsaved template of this panel's view type to the box, with every action set to INC,
     * selects it and locks the box.
     */
    public void newTemplate() {
        DomainAction.ActionAffects affects = null;
        // The box is disabled while a new template is pending, so a second call does nothing until
        // that template is saved or deleted.
        if(!tempBox.isEnabled())
            return;
        switch(type) {
            case DAY:
                affects = DomainAction.ActionAffects.DAY;
                break;
            case WEEK:
                affects = DomainAction.ActionAffects.WEEK;
                break;
            case MONTH:
                affects = DomainAction.ActionAffects.MONTH;
                break;
            case YEAR:
                affects = DomainAction.ActionAffects.YEAR;
                break;
            default:  
        }
        Template t = new Template(affects, "New Template", dp.getTaskID());
        for(int i = 0; i < t.actions().length; i++)
            t.setSingleAction(i, DomainAction.Action.INC);
        tempBox.addItem(t);
        tempBox.setSelectedItem(t);
        setEdited(true);
        // Locking the box keeps the user on the new template until Save or Del enables it again.
        tempBox.setEnabled(false);
    }
    
    /**
     * Any notification marks the template as edited.
     */
    @Override
    public void eventNotify() {
        setEdited(true);
    }
    
    /**
     * The cleared label holds spaces rather than nothing, so it keeps some width in the layout.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
        if(edited)
            editLab.setText("[Edited]");
        else
            editLab.setText("        ");
    }
    
    /**
     * Picks the grid panel and prompt for type; the week grid has its dates removed, so its
     * headers show only weekday names, as a template is not tied to a particular week.
     */
    private void setType() {
        switch(type) {
            case DAY:
                viewPanel = new DayPanel(dp);
                jLabel1.setText("Select Day Template: ");
                break;
            case WEEK:
                viewPanel = new WeekPanel(dp);
                ((WeekPanel)viewPanel).removeDates();
                jLabel1.setText("Select Week Template: ");
                break;
            case MONTH:
                viewPanel = new MonthBoxPanel(dp);
                jLabel1.setText("Select Month Template: ");
                break;
            case YEAR:
                viewPanel = new YearPanel(dp);
                jLabel1.setText("Select Year Template: ");
                break;
            default:  
        }
        // Box mode is switched on and this panel, a Notifier, is passed to the grid.
        viewPanel.setBoxMode(true, this);
    }
    
    /**
     * Lays out the prompt, combo box and complement box on top, the grid in the centre, and below
     * it two rows: the date range with the entire-domain option, then the edited label and the
     * buttons.
     */
    private void jbInit() throws Exception {
        setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jPanel4.setLayout(gridLayout1);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        compBut.setText("Complement");
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("From: ");
        jLabel6.setText("To: ");
        entDomBut.setText("Entire Domain");
        editLab.setForeground(Color.red);
        editLab.setHorizontalAlignment(SwingConstants.CENTER);
        editLab.setText("        ");
        addHBut.setText("Add Hours");
        rHBut.setText("Remove Hours");
        nTBut.setText("New Template");
        sTBut.setText("Save Template");
        dTBut.setText("Del Template");
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel2.add(jLabel1, null);
        jPanel2.add(tempBox, null);
        jPanel2.add(compBut, null);
        jPanel4.add(jPanel3, null);
        jPanel3.add(jLabel2, null);
        jPanel3.add(fromTC, null);
        jPanel3.add(jLabel6, null);
        jPanel3.add(toTC, null);
        jPanel3.add(entDomBut, null);
        jPanel4.add(jPanel5, null);
        jPanel5.add(editLab, null);
        jPanel5.add(addHBut, null);
        jPanel5.add(rHBut, null);
        jPanel5.add(nTBut, null);
        jPanel5.add(sTBut, null);
        jPanel5.add(dTBut, null);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel1.add(viewPanel, BorderLayout.CENTER);
        jPanel1.add(jPanel4, BorderLayout.SOUTH);
    }
    
    /**
     * setTemplates matches these names against DomainAction.ActionAffects names, so the two sets
     * of names must stay equal.
     */
    public enum Type {
        DAY,
        WEEK,
        MONTH,
        YEAR
    };
}
