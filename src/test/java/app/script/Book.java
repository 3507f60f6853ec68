package app.script;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import ketabche.RoozayeBarooni;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the book once in MicroEmulator and drives it as a script or a reader does. */
class Book {

    static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    /** The page shown once the start script has run. */
    static FormElement firstPage;

    static synchronized RoozayeBarooni start() {
        if (RoozayeBarooni.instance == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    out.write(b);
                    synchronized (PRINTED) {
                        PRINTED.write(b);
                    }
                }
            }, true));
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "RoozayeBarooni.jad",
                "ketabche.RoozayeBarooni"});
            firstPage = RoozayeBarooni.instance.getCanvas().getCurrent();
        }
        return RoozayeBarooni.instance;
    }

    static String run(String action) {
        return start().runAction(action);
    }

    static String printed() {
        synchronized (PRINTED) {
            return new String(PRINTED.toByteArray());
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 100 && !(met = condition.getAsBoolean()); i++) {
            Thread.sleep(50);
        }
        if (!met) {
            fail("timed out");
        }
    }

    /** Sends the sendsms action until the message is seen, as the port opens on another thread. */
    static void sendUntil(String sendsms, BooleanSupplier received) throws InterruptedException {
        for (int i = 0; i < 50 && !received.getAsBoolean(); i++) {
            run(sendsms);
            Thread.sleep(100);
        }
        await(received);
    }

    /** Presses a game key once the page is shown with no message box holding the keys. */
    static void key(int gameAction) throws InterruptedException {
        final PageCanvas canvas = start().getCanvas();
        await(() -> canvas.box == null && shown() == canvas);
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static Displayable shown() {
        return Display.getDisplay(start()).getCurrent();
    }

    /** The labels of the soft keys on the screen shown. */
    static Vector commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(shown());
    }

    static void press(String label) throws Exception {
        for (Object c : commands()) {
            if (((Command) c).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, shown());
                return;
            }
        }
        fail("no key " + label);
    }

    static void fire() throws InterruptedException {
        key(Canvas.FIRE);
    }
}
