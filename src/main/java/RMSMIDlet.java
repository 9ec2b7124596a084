/*
 * Starts the app by building the form and showing it. RMSForm uses the public display field for
 * its alerts, and Exit ends the app through destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RMSMIDlet extends MIDlet {
    private RMSForm rmsForm;
    public Display display;

    public void startApp() {
        display = Display.getDisplay(this);
        rmsForm = new RMSForm(this);
        display.setCurrent(rmsForm);
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
