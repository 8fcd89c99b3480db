/*
 * The MIDlet entry point. The constructor runs a startup check, and startApp builds the game
 * canvas and the name form, stores them in static fields that NameForm reads, and shows the
 * canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Squirrel extends MIDlet {
    public static Squirrel instance;
    public static GameCanvas2 gameScreen;
    public static NameForm nameForm;
    boolean trialExpired = false;

    protected final void pauseApp() {
    }

    public Squirrel() {
        if (!trialExpired) {
            // Looks up a class by name and opens a record store without creating it. If either
            // step throws, the catch stores this instance and sets trialExpired.
            try {
                Class.forName("com.fourthpass.billing.midp.TrialOnLaunches");
                RecordStore.openRecordStore("MASAPPEXP", false);
            } catch (Exception ex) {
                ex.printStackTrace();
                instance = this;
                Display.getDisplay(this);
                trialExpired = true;
            }
        }
    }

    protected final void startApp() {
        // Each call creates a new canvas and form and replaces the static references.
        gameScreen = new GameCanvas2(this);
        nameForm = new NameForm();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public final void destroyApp(boolean unconditional) {
    }
}
