/*
 * One Form object serves as every screen of the student-record app and is rebuilt in place: the
 * add screen, a department filter picker, a sort-order picker and a list of results. commandAction
 * sends each command either to a screen builder or to a store operation, and isFilterScreen
 * carries which picker was shown so that Select knows whether to filter or to sort. The add,
 * filter and sort operations open the record store at their start and close it after their work.
 * Each record holds two UTF strings, the name and then the department.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RMSForm extends Form implements CommandListener {

    /**
     * commandAction compares commands by identity, so these exact instances are the ones added to
     * the form. Back's priority of 2 ranks it below the others, which have 1.
     */
    private Command addRecordCommand = new Command("Add Record", Command.ITEM, 1),
            findRecordCommand = new Command("Filter Record", Command.ITEM, 1),
            sortRecordCommand = new Command("Sort Record", Command.ITEM, 1),
            selectCommand = new Command("Select", Command.OK, 1),
            backCommand = new Command("Back", Command.BACK, 2),
            exitCommand = new Command("Exit", Command.EXIT, 1);

    private RMSMIDlet midlet;
    private RecordStore recordStore;
    private TextField studentNameTextField;
    private ChoiceGroup studentDepartmentChoiceGroup;
    private ChoiceGroup sortOrderChoiceGroup;
    /**
     * The index order matches the department choice group, so a selected index such as 1 maps back
     * to "Arts" both when adding and when filtering.
     */
    private final String[] department = {"Science", "Arts", "Commerce"};

    /**
     * These entries also build the sort choice group. "Ascending" must keep this exact spelling,
     * because RMSComparator treats any other string as descending.
     */
    public static final String[] sortOrder = {"Ascending", "Descending"};
    private final String recordStoreName = "rmsexample";
    /**
     * Set by the filter and sort screens and read by Select to choose between filtering and
     * sorting.
     */
    private boolean isFilterScreen;

    public RMSForm(RMSMIDlet midlet) {
        super("Traversing, Sorting, Searching");
        this.midlet = midlet;
        // At most 1024 chars. Even at 3 bytes per char that is 3072 bytes, well under the
        // 65535-byte limit of writeUTF.
        studentNameTextField = new TextField("Enter Student Name", null, 1024, TextField.ANY);
        // The filter screen reuses this same group, so a department picked as a filter stays
        // selected on the add screen, and the reverse.
        studentDepartmentChoiceGroup = new ChoiceGroup("Select Department", Choice.EXCLUSIVE, department, null);
        sortOrderChoiceGroup = new ChoiceGroup("Select Order", Choice.EXCLUSIVE, sortOrder, null);
        setCommandListener(this);
        showRecordScreen();
    }

    private void openRecordStore() {
        try {
            // Passing true creates the store if it doesn't exist yet, so the first add works on an
            // empty device.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    private void closeRecordStore() {
        try {
            // RMS counts opens and only really closes the store once every open has been matched,
            // so each openRecordStore call needs one of these.
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    private void removeAllCommands() {
        // removeCommand ignores commands that aren't on the form, so each screen builder can clear
        // all six without knowing which screen came before.
        removeCommand(exitCommand);
        removeCommand(addRecordCommand);
        removeCommand(findRecordCommand);
        removeCommand(sortRecordCommand);
        removeCommand(backCommand);
        removeCommand(selectCommand);
    }

    private void showRecordScreen() {
        // deleteAll comes first because an item can belong to only one form, and appending the
        // text field or a choice group while it is still present throws IllegalStateException.
        deleteAll();
        removeAllCommands();
        // An empty string empties the field for the next entry. The department selection is kept.
        studentNameTextField.setString("");
        addCommand(exitCommand);
        addCommand(addRecordCommand);
        addCommand(findRecordCommand);
        addCommand(sortRecordCommand);
        setTitle("Add Record");
        append(studentNameTextField);
        append(studentDepartmentChoiceGroup);
        setCommandListener(this);
    }

    private void showSortRecordScreen() {
        deleteAll();
        removeAllCommands();
        setTitle("Select Sort Order");
        append(sortOrderChoiceGroup);
        addCommand(backCommand);
        addCommand(selectCommand);
        setCommandListener(this);
        isFilterScreen = false;
    }

    private void showFilterRecordScreen() {
        deleteAll();
        removeAllCommands();
        setTitle("Select Filter");
        append(studentDepartmentChoiceGroup);
        addCommand(backCommand);
        addCommand(selectCommand);
        setCommandListener(this);
        isFilterScreen = true;
    }

    private void doRecordFilter(String filterString) {
        try {
            openRecordStore();
            // With an empty store an alert is shown instead. Since the form stays current, the
            // alert returns to the filter picker when dismissed.
            if (recordStore.getNumRecords() > 0) {
                RMSFilter filter = new RMSFilter(filterString);
                // Lists only the records that an RMSFilter built from the department name accepts.
                // There is no comparator, so the enumeration gives the order. Passing true keeps
                // it in step with store changes until destroy.
                RecordEnumeration recEnum = recordStore.enumerateRecords(filter, null, true);
                if (recEnum.numRecords() > 0) {
                    // The screen is cleared only when there are results, so an empty result leaves
                    // the picker under the alert.
                    deleteAll();
                    removeAllCommands();
                    while (recEnum.hasNextElement()) {
                        try {
                            byte[] filterRecordData = recEnum.nextRecord();
                            ByteArrayInputStream bis = new ByteArrayInputStream(filterRecordData);
                            DataInputStream dis = new DataInputStream(bis);
                            String studentName = dis.readUTF();
                            String studentDept = dis.readUTF();
                            // Reads the name first and the department second, the order in which
                            // addRecord writes them.
                            StringItem stringItem = new StringItem("Student Information", "\nName: " + studentName + "\nDepartment: " + studentDept + "\n");
                            append(stringItem);

                        } catch (IOException ex) {
                            // A record that fails to read is skipped, and the rest are still
                            // listed.
                            ex.printStackTrace();
                        } catch (InvalidRecordIDException ex) {
                            ex.printStackTrace();
                        } catch (RecordStoreNotOpenException ex) {
                            ex.printStackTrace();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Back is the only command on the result list, and it rebuilds the add screen.
                    addCommand(backCommand);
                    setCommandListener(this);
                } else {
                    Alert alert = new Alert("Error");
                    alert.setString("No Record Exists.\nPlease select another filter");
                    alert.setTimeout(Alert.FOREVER);
                    midlet.display.setCurrent(alert);
                }
                // Releases the enumeration before the store is closed.
                recEnum.destroy();
            } else {
                Alert alert = new Alert("Error");
                alert.setString("No Record Exists.\nPlease Add record");
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);
            }
            closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }

    }

    private void doRecordSorting(String sortingString) {
        try {
            openRecordStore();
            if (recordStore.getNumRecords() > 0) {
                RMSComparator comparator = new RMSComparator(sortingString);
                // With a null filter every record is listed, ordered by name through RMSComparator
                // with the string chosen on the sort screen.
                RecordEnumeration recEnum = recordStore.enumerateRecords(null, comparator, true);
                if (recEnum.numRecords() > 0) {
                    deleteAll();
                    removeAllCommands();
                    while (recEnum.hasNextElement()) {
                        try {
                            byte[] filterRecordData = recEnum.nextRecord();
                            ByteArrayInputStream bis = new ByteArrayInputStream(filterRecordData);
                            DataInputStream dis = new DataInputStream(bis);
                            String studentName = dis.readUTF();
                            String studentDept = dis.readUTF();
                            StringItem stringItem = new StringItem("Student Information", "\nName: " + studentName + "\nDepartment: " + studentDept + "\n");
                            append(stringItem);

                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (InvalidRecordIDException ex) {
                            ex.printStackTrace();
                        } catch (RecordStoreNotOpenException ex) {
                            ex.printStackTrace();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                    }
                    addCommand(backCommand);
                    setCommandListener(this);
                } else {
                    Alert alert = new Alert("Error");
                    alert.setString("No Record Exists.\nPlease select another filter");
                    alert.setTimeout(Alert.FOREVER);
                    midlet.display.setCurrent(alert);
                }
                recEnum.destroy();
            } else {
                Alert alert = new Alert("Error");
                alert.setString("No Record Exists.\nPlease Add record");
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);
            }
            closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the department's name rather than its index. For example, "Ann" with index 2 is
     * stored as "Ann" then "Commerce".
     */
    private void addRecord(String data, int studentDeptIndex) {
        try {
            openRecordStore();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(data);
            // The index comes from an exclusive choice group, which always has one selection, so
            // it lies in 0..2.
            dos.writeUTF(department[studentDeptIndex]);
            byte[] recordData = baos.toByteArray();
            recordStore.addRecord(recordData, 0, recordData.length);
            dos.close();
            baos.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            // Each add opens the store and closes it once, also when the add fails.
            closeRecordStore();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            midlet.destroyApp(true);
        } else if (c == addRecordCommand) {
            String data = studentNameTextField.getString();
            int choiceIndex = studentDepartmentChoiceGroup.getSelectedIndex();
            // Only an empty name is refused, so a name made of spaces is accepted.
            if (data != null && data.length() >= 1) {
                addRecord(data, choiceIndex);
                // Rebuilding the screen empties the name field for the next entry.
                showRecordScreen();
            } else {
                Alert alert = new Alert("Error");
                alert.setString("Please enter data");
                alert.setTimeout(Alert.FOREVER);
                // Passing this returns to the form after the alert, with the department choice
                // unchanged.
                midlet.display.setCurrent(alert, this);
            }
        } else if (c == findRecordCommand) {
            showFilterRecordScreen();
        } else if (c == sortRecordCommand) {
            showSortRecordScreen();
        } else if (c == selectCommand) {
            if (isFilterScreen) {
                int filterIndex = studentDepartmentChoiceGroup.getSelectedIndex();
                // Index 1, for example, filters on "Arts".
                doRecordFilter(department[filterIndex]);
            } else {
                int sortIndex = sortOrderChoiceGroup.getSelectedIndex();
                // Index 0 gives "Ascending" and 1 gives "Descending", the string RMSComparator
                // checks.
                doRecordSorting(sortOrder[sortIndex]);
            }

        } else if (c == backCommand) {
            showRecordScreen();
        }
    }
}
