import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import QMobileEngine.Activation;
import QMobileEngine.SplashScreen;

public class StartAndActivationTest {

    @Test
    public void splashThenActivationWhereEveryCodeIsRefused() throws Exception {
        int port = Emulator.freePort();
        // The property is set before the server and emulator start, so activation requests go to
        // this port.
        System.setProperty("activation.url", "http://127.0.0.1:" + port);
        LicenceServer.main(new String[] {String.valueOf(port)});
        ByteArrayOutputStream licenceServerLog = new ByteArrayOutputStream();
        // Redirected after the server starts but before any request, because the handler prints
        // each request to System.out at the time it is handled.
        System.setOut(new PrintStream(licenceServerLog, true));

        AtomicReference<Displayable> first = new AtomicReference<Displayable>();
        // Polls until a first Displayable appears, catching the splash before the game replaces
        // it; join waits forever if nothing is ever shown.
        Thread watch = new Thread(() -> {
            while (first.get() == null) {
                first.set(battleship.display == null ? null : battleship.display.getCurrent());
                Thread.yield();
            }
        });
        watch.start();
        long started = System.currentTimeMillis();
        battleship game = Emulator.start();
        watch.join();
        assertEquals(SplashScreen.class, first.get().getClass());
        assertTrue(System.currentTimeMillis() - started >= 1500);
        assertTrue(game.activationScreen != null && !game.activated);
        Emulator.shows(game.activationScreen);

        // Get Code shows this phone's code; Get Code there sends it and returns.
        Emulator.press(game.activationScreen, "Get Code");
        Form codeForm = Emulator.shownForm("Get Code");
        String code = ((StringItem) codeForm.get(0)).getText();
        assertTrue(code.matches("\\d{6}"));
        Emulator.press(codeForm, "Get Code");
        Emulator.shows(game.activationScreen);
        assertTrue(licenceServerLog.toString().contains("refused /code?code=" + code));

        // Submit Code, empty and typed, is refused and the screen stays.
        Emulator.press(game.activationScreen, "Submit Code");
        game.activation.cf2.setString("123456");
        Emulator.press(game.activationScreen, "Submit Code");
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts occurrences: two
        // requests give three pieces, hence 2.
        assertEquals(2, licenceServerLog.toString().split("refused /activate\\?code=" + code + "&key=", -1).length - 1);
        assertTrue(licenceServerLog.toString().contains("&key=123456"));
        assertFalse(game.activated);
        Emulator.shows(game.activationScreen);
        // A second Activation on the same appName checks the record store left by the refused
        // attempts.
        Activation sameStore = new Activation(game.appName);
        sameStore.initRecordStore();
        assertFalse(sameStore.needActivating());

        Emulator.press(game.activationScreen, "Exit");
        // After Exit, the emulator no longer holds this game as its current MIDlet.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
