/*
 * Runs RMSMIDlet inside MicroEmulator and checks its screens by firing the current screen's
 * commands the way a user would. The start method launches the MIDlet and waits until an RMSForm
 * titled "Add Record" is current. Each test then uses add, select and command to fill fields and
 * fire commands, and reads results through form, commands and shown. command waits on the
 * display's serial queue, so the screen a command asks for is current before the next assertion.
 * Stored records are read back straight from the record store and decoded by read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts RMSMIDlet in MicroEmulator, headless and in this JVM with a memory record store, and
 * drives it through the commands of the current screen as a user would.
 */
public class RMSMIDletTest {

    /**
     * Display of the running MIDlet, taken once per test in start; every helper reads the current
     * screen through it.
     */
    private DisplayAccess display;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "RMSMIDlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The first screen may appear only after launch returns, so this polls every 10 ms for up
        // to 10 seconds; if it never appears, assertTitle fails rather than the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!(display.getCurrent() instanceof RMSForm) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTitle("Add Record");
    }

    @Test
    public void startShowsAddRecordScreen() {
        assertEquals("Enter Student Name", ((TextField) form().get(0)).getLabel());
        ChoiceGroup departments = (ChoiceGroup) form().get(1);
        assertEquals("Select Department", departments.getLabel());
        // Department indexes map as 0 Science, 1 Arts, 2 Commerce, as the stored and shown records
        // in the other tests confirm.
        assertEquals(3, departments.size());
        assertEquals("[Exit, Add Record, Filter Record, Sort Record]", commands().toString());
    }

    @Test
    public void addRecordStoresNameAndDepartmentAndRefusesEmptyName() throws Exception {
        add("Zed", 0);
        // A successful add clears the name field, so the next add starts from an empty field.
        assertEquals("", ((TextField) form().get(0)).getString());
        add("amy", 2);
        // An empty name is not stored and an alert is shown instead, which is why the store below
        // holds 2 records, not 3.
        add("", 1);
        assertEquals("Please enter data", ((Alert) display.getCurrent()).getString());

        RecordStore store = RecordStore.openRecordStore("rmsexample", false);
        assertEquals(2, store.getNumRecords());
        // Records come back by ID in the order they were added: "Zed" with index 0 reads as "Zed
        // Science", "amy" with index 2 as "amy Commerce".
        assertEquals("Zed Science", read(store.getRecord(1)));
        assertEquals("amy Commerce", read(store.getRecord(2)));
        store.closeRecordStore();
    }

    @Test
    public void filterRecordShowsOnlyChosenDepartment() throws Exception {
        add("Zed", 0);
        add("amy", 2);
        add("Bob", 0);
        command("Filter Record");
        assertTitle("Select Filter");
        // Choice 0 is Science, so Zed and Bob pass and amy, stored under Commerce, is left out.
        select(0);
        // With no comparator the enumeration order is not specified.
        List<String> shown = shown();
        Collections.sort(shown);
        assertEquals("[Bob Science, Zed Science]", shown.toString());
        assertEquals("[Back]", commands().toString());
        // The filter closed the store, so it can be deleted.
        RecordStore.deleteRecordStore("rmsexample");
    }

    @Test
    public void sortRecordListsEveryRecordInNameOrderBothWays() throws Exception {
        add("Zed", 0);
        add("amy", 2);
        add("Bob", 1);
        command("Sort Record");
        assertTitle("Select Sort Order");
        // Choice 0 sorts ascending and choice 1 descending. 'B' is 66, 'Z' is 90 and 'a' is 97,
        // which gives Bob, Zed, amy.
        select(0);
        // Names compare by UTF-16 code units, so capitals come first.
        assertEquals("[Bob Arts, Zed Science, amy Commerce]", shown().toString());
        command("Back");
        command("Sort Record");
        select(1);
        assertEquals("[amy Commerce, Zed Science, Bob Arts]", shown().toString());
        RecordStore.deleteRecordStore("rmsexample");
    }

    @Test
    public void filterAndSortAlertWhenThereIsNothingToShow() throws Exception {
        command("Filter Record");
        select(0);
        // With an empty store, both the filter and the sort show this alert, and OK returns to the
        // choosing screen.
        assertEquals("No Record Exists.\nPlease Add record", ((Alert) display.getCurrent()).getString());
        command("OK");
        assertTitle("Select Filter");
        command("Back");
        command("Sort Record");
        select(0);
        assertEquals("No Record Exists.\nPlease Add record", ((Alert) display.getCurrent()).getString());
        command("OK");
        command("Back");

        add("Zed", 0);
        command("Filter Record");
        // Choice 1 is Arts; the only record is Science, so the filter matches nothing and a
        // different message is shown.
        select(1);
        assertEquals("No Record Exists.\nPlease select another filter", ((Alert) display.getCurrent()).getString());
        command("OK");
        assertTitle("Select Filter");
    }

    @Test
    public void backReturnsToAddRecordScreen() throws Exception {
        add("Zed", 0);
        command("Filter Record");
        command("Back");
        assertTitle("Add Record");
        command("Sort Record");
        command("Back");
        assertTitle("Add Record");
        command("Sort Record");
        select(0);
        command("Back");
        assertTitle("Add Record");
        assertEquals("[Exit, Add Record, Filter Record, Sort Record]", commands().toString());
        // The add form is back to its two items, with no result lines left on it.
        assertEquals(2, form().size());
    }

    @Test
    public void exitDestroysMidlet() throws Exception {
        command("Exit");
        // After Exit the current MIDlet is the launcher, not RMSMIDlet.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RMSMIDlet);
    }

    private Form form() {
        return (Form) display.getCurrent();
    }

    private void assertTitle(String title) {
        assertTrue(display.getCurrent() instanceof RMSForm);
        assertEquals(title, form().getTitle());
    }

    private List<String> commands() {
        List<String> labels = new ArrayList<String>();
        // Labels come in the order the screen's UI holds its commands, and the tests compare that
        // order exactly.
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    /** Fires the command, then waits until the screen changes it asked for have been made. */
    private void command(String label) throws InterruptedException {
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                final CountDownLatch shown = new CountDownLatch(1);
                // After Exit the launcher's display is the current one.
                MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
                    public void run() {
                        shown.countDown();
                    }
                });
                assertTrue(shown.await(10, TimeUnit.SECONDS));
                return;
            }
        }
        // Reached when the current screen has no command with this label; the message names that
        // screen.
        fail("no command " + label + " on " + display.getCurrent());
    }

    private void add(String name, int department) throws InterruptedException {
        ((TextField) form().get(0)).setString(name);
        ((ChoiceGroup) form().get(1)).setSelectedIndex(department, true);
        command("Add Record");
    }

    private void select(int choice) throws InterruptedException {
        ((ChoiceGroup) form().get(0)).setSelectedIndex(choice, true);
        command("Select");
    }

    /** The name and department of each record on the result screen, in order. */
    private List<String> shown() {
        assertTrue(display.getCurrent() instanceof RMSForm);
        List<String> records = new ArrayList<String>();
        for (int i = 0; i < form().size(); i++) {
            String text = ((StringItem) form().get(i)).getText();
            // Each result line carries "\nName: " before the name and "\nDepartment: " before the
            // department; stripping them turns a line into, for example, "Zed Science".
            records.add(text.replace("\nName: ", "").replace("\nDepartment: ", " ").trim());
        }
        return records;
    }

    private static String read(byte[] record) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        // Reads the name and then the department, the same order RMSFilter uses, joined by one
        // space.
        return in.readUTF() + " " + in.readUTF();
    }
}
