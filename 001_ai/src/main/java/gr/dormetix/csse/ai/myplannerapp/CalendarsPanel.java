/*
 * A Swing panel that shows the Google calendars held in a Properties object and lets the user
 * choose one default write calendar and untick calendars to omit. The left list holds the plain
 * calendar names for the write choice, and the right list holds checkable items whose ticks toggle
 * on each click. getProperties turns the current choices back into a new Properties object. The
 * owner attaches its own OK and Cancel handlers. When no Properties object is given, both lists
 * stay empty and the top label shows a connection error.
 */
package gr.dormetix.csse.ai.myplannerapp;

import gr.dormetix.csse.ai.myplanner.data.Properties;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class CalendarsPanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JLabel jLabel1 = new JLabel();
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    ListBox.CheckableItem[] listItems;
    JList list = new JList();
    JButton okBut = new JButton();
    JButton cancBut = new JButton();
    String[] calendars=null;
    String[] calIDs=null;
    JPanel jPanel2 = new JPanel();
    GridLayout gridLayout1 = new GridLayout(1,2);
    JScrollPane jScrollPane2 = new JScrollPane();
    JList jList1 = new JList();

    /**
     * A null p skips all list setup, so calendars stays null and getProperties later returns null.
     */
    public CalendarsPanel(Properties p) {
        if(p!=null){
            calendars = p.googleCalendars();
            calIDs = p.googleCalendarsIDs();
            // Each item pairs a name with its ID; its tick is set only when isOmitted reports the
            // item as not omitted.
            listItems = ListBox.createData(calendars, calIDs);
            for(int i=0;i<listItems.length;i++){
               if(!p.isOmitted((String)listItems[i].getItem()))
                   listItems[i].setSelected(true);
               else
                   listItems[i].setSelected(false);
            }
            list.setListData(listItems);
            list.updateUI();
            jList1.setListData(calendars);
            // The false argument keeps the list from scrolling; if no name equals the default
            // calendar, nothing is selected.
            jList1.setSelectedValue(p.defaultCalendar(),false);
            jList1.updateUI();
            for(int i=0;i<calendars.length;i++){
                if(calendars[i].equals(p.defaultCalendar()))
                    jList1.setSelectedValue(p.defaultCalendar(),false);
            }
            // A click first selects the row under single selection, then this handler flips the
            // tick of the selected item, and updateUI repaints the list.
            list.addMouseListener(new MouseAdapter(){

                public void mouseClicked(MouseEvent e) {
                    ListBox.CheckableItem c = (ListBox.CheckableItem) list.getSelectedValue();
                    if (c == null) {
                      return;
                    }else {
                      if (c.isSelected()) {
                        c.setSelected(false);
                      } else {
                        c.setSelected(true);
                      }
                      list.updateUI();
                    }
                }

            });
        }
        try  {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if(p==null){
            jLabel1.setText("Could not connect to your Google Calendar");
        }
    }
    
    public Properties getProperties(){
        if(calendars==null) return null;
        ArrayList<String> c = new ArrayList<String>();
        for(int i=0;i<calendars.length;i++){
            c.add(calendars[i]);
        }
        ArrayList<String> cids = new ArrayList<String>();
        // calIDs must run parallel to calendars, since the selected row of the name list is used
        // as an index into calIDs.
        for(int i=0;i<calIDs.length;i++){
            cids.add(calIDs[i]);
        }
        ArrayList<String> omitted = new ArrayList<String>();
        // Only unticked items go into the omitted list; with three calendars and two ticked, one
        // item is omitted.
        for(int i=0;i<listItems.length;i++){
            if(!listItems[i].isSelected())
                omitted.add((String) listItems[i].getItem());
        }
        // With no write calendar selected the default ID is null.
        return new Properties((String) jList1.getSelectedValue(), jList1.getSelectedIndex() < 0 ? null : calIDs[jList1.getSelectedIndex()], c, cids, omitted);
    }
    
    public void addOkButtonActionListener(ActionListener listener){
        okBut.addActionListener(listener);
    }
    
    public void addCancelButtonActionListener(ActionListener listener){
        cancBut.addActionListener(listener);
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        // ListBox draws the checkable items, and single selection means each click toggles exactly
        // one item.
        list.setCellRenderer(new ListBox());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jLabel1.setText("Please choose the default write calendar. Untick a calendar to omitt it.");
        okBut.setText("OK");
        cancBut.setText("Cancel");
        jPanel2.setLayout(gridLayout1);
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.add(jLabel1, BorderLayout.NORTH);
        this.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(okBut, null);
        jPanel1.add(cancBut, null);
        // The write-calendar list sits in the left cell of the 1x2 grid and the checkable list in
        // the right cell.
        jPanel2.add(jScrollPane2, null);
        jScrollPane2.getViewport().add(jList1, null);
        jPanel2.add(jScrollPane1, null);
        this.add(jPanel2, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(list, null);
    }
}
