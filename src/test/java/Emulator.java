import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless emulator, one MIDlet per test JVM, and works its
 * screens as a user would.
 */
class Emulator {

    static battleship start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "battleship"});
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof battleship
                && ((battleship) MIDletBridge.getCurrentMIDlet()).highscore != null);
        Thread.sleep(200);
        return (battleship) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts behind the licence check, where a successful activation leads.
     */
    static battleship startBehindCheck() throws Exception {
        battleship game = start();
        game.activated = true;
        game.MainMenu();
        return game;
    }

    static void choose(battleship game, int entry) {
        game.mainMenuList.setSelectedIndex(entry, true);
        game.commandAction(List.SELECT_COMMAND, game.mainMenuList);
    }

    /**
     * Runs the command with this label that the screen carries, through the screen's listener.
     */
    static void press(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /**
     * Presses and releases the key of a game action on the shown canvas, held long enough for
     * the game's 20 ms loop to see it.
     */
    static void key(Canvas canvas, int gameAction) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(70);
        display.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(70);
    }

    /**
     * Moves the firing cursor of the enemy grid to row, col with the arrow keys.
     */
    static void aim(battleshipPanel panel, int row, int col) throws InterruptedException {
        while (panel.enemyGrid.selectedY != row) {
            key(panel, panel.enemyGrid.selectedY < row ? Canvas.DOWN : Canvas.UP);
        }
        while (panel.enemyGrid.selectedX != col) {
            key(panel, panel.enemyGrid.selectedX < col ? Canvas.RIGHT : Canvas.LEFT);
        }
    }

    /**
     * Waits for the screen to be shown: the display switches screens on its own thread.
     */
    static void shows(Displayable screen) throws InterruptedException {
        waitUntil(() -> battleship.display.getCurrent() == screen);
    }

    static Form shownForm(String title) throws InterruptedException {
        waitUntil(() -> battleship.display.getCurrent() instanceof Form
                && title.equals(battleship.display.getCurrent().getTitle()));
        return (Form) battleship.display.getCurrent();
    }

    /**
     * Polls every 5 ms for up to 20 s, so a state that lasts only a moment, such as a sound that
     * fails at once on a machine with no audio line, is still seen.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
