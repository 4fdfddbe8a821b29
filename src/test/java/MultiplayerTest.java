/*
 * Plays a full Bluetooth game between two instances in one JVM: the host runs in the headless
 * emulator, the joiner is built and started directly, and each works through its own emulated
 * BlueCove stack. After the joiner connects, both place ships, misses swap the turn, the host
 * sinks every joiner ship and UP restarts both sides. The joiner's search screen is then fed
 * made-up inquiry results, and the link is closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public class MultiplayerTest {

    @Test
    public void hostAndJoinerPlayAGameAndStartAnother() throws Exception {
        battleship host = Emulator.startBehindCheck();
        // A computer game left for the menu is not what Create Game goes back to.
        Emulator.choose(host, 0);
        Emulator.press(host.panel, "Back");
        // Each side has an emulated Bluetooth device of its own; threads without one use the host's.
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        Object hostDevice = BlueCoveImpl.getThreadBluetoothStackID();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(hostDevice);
        Emulator.choose(host, 1);
        assertTrue(host.panel.multiplayer);
        assertTrue(host.panel.waitingForConnection);

        // Built outside the emulator, the joiner needs startApp called and activated set by hand.
        battleship joiner = new battleship();
        joiner.startApp();
        joiner.activated = true;
        Object[] joinerDevice = new Object[1];
        // The joiner's menu runs on a thread with a new emulated stack, so its search uses a
        // device other than the host's; join waits for that thread, and its stack id is kept.
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            joinerDevice[0] = BlueCoveImpl.getCurrentThreadBluetoothStackID();
            joiner.MainMenu();
            Emulator.choose(joiner, 2);
        }).join();
        Emulator.shows(joiner.bluetooth.mainForm);
        Emulator.waitUntil(() -> joiner.bluetooth.devices.size() == 1);
        // Select runs on the test thread, so the thread is switched to the joiner's stack to
        // connect from the joiner's device, then switched back.
        BlueCoveImpl.setThreadBluetoothStackID(joinerDevice[0]);
        Emulator.press(joiner.bluetooth.mainForm, "Select");
        BlueCoveImpl.setThreadBluetoothStackID(hostDevice);
        Emulator.shows(joiner.panel);
        Emulator.waitUntil(() -> !host.panel.waitingForConnection && joiner.bluetooth.connection != null);

        placeShips(joiner.panel);
        // The joiner places first, so the host stops waiting while the joiner still waits.
        Emulator.waitUntil(() -> !host.panel.waitingForShips);
        assertTrue(joiner.panel.waitingForShips);
        placeShips(host.panel);
        Emulator.waitUntil(() -> !joiner.panel.waitingForShips);
        assertTrue(host.panel.isMyTurn);
        assertFalse(joiner.panel.isMyTurn);

        // A miss passes the turn, both ways.
        fire(host.panel, 0, 0);
        // Cell 0,0 is water in both fleets, as placeShips keeps to rows 1 to 5.
        assertEquals(Cell.MARKED, host.panel.enemyGrid.grid[0][0].status);
        Emulator.waitUntil(() -> joiner.panel.isMyTurn && !host.panel.isMyTurn);
        fire(joiner.panel, 0, 0);
        Emulator.waitUntil(() -> host.panel.isMyTurn && !joiner.panel.isMyTurn);

        // Hits keep the turn; sunk ships show on the shooter's grid and its count drops.
        for (int ship = 0; ship < 5; ship++) {
            Ship target = joiner.panel.playerGrid.ships[ship];
            for (int col = target.startCol; col <= target.endCol; col++) {
                fire(host.panel, target.startRow, col);
                assertTrue(host.panel.isMyTurn);
            }
            int remaining = 4 - ship;
            // The count is polled because it can trail the shot; remaining exists because the
            // lambda needs an effectively final value.
            Emulator.waitUntil(() -> host.panel.enemyGrid.shipCount == remaining);
            assertEquals(Cell.SUNK, host.panel.enemyGrid.grid[target.startRow][target.startCol].status);
        }
        Emulator.waitUntil(() -> host.panel.gameOver && joiner.panel.gameOver);
        assertEquals(battleshipPanel.STATE_WON, host.panel.winner);
        assertEquals(battleshipPanel.STATE_LOST, joiner.panel.winner);

        // UP on the host alone must restart both sides.
        Emulator.key(host.panel, Canvas.UP);
        Emulator.waitUntil(() -> !joiner.panel.gameOver && joiner.panel.phase == 0);
        assertEquals(0, host.panel.phase);
        assertEquals(5, joiner.panel.playerGrid.shipCount);

        // An inquiry that finds nothing offers no Select; a device whose name can't be read is
        // listed by its address.
        Bluetooth search = joiner.bluetooth;
        // fail inside the try would throw an AssertionError too, so the message check tells it
        // apart from press finding no Select.
        search.deviceInquiryFinished(new RemoteDevice[0], "INQUIRY_COMPLETED");
        try {
            Emulator.press(search.mainForm, "Select");
            fail("Select offered with no device found");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().startsWith("no command"));
        }
        RemoteDevice nameless = new RemoteDevice("0B1000000009") {
            public String getFriendlyName(boolean alwaysAsk) throws IOException {
                throw new IOException("no answer");
            }
        };
        search.deviceInquiryFinished(new RemoteDevice[] {nameless}, "INQUIRY_COMPLETED");
        assertEquals("0B1000000009", search.devices.getString(search.devices.size() - 1));

        // When the joiner leaves, the host is told when it next sends, and Create Game then sets
        // up a new game.
        search.connection.close();
        Emulator.waitUntil(() -> joiner.panel.disconnected);
        placeShips(host.panel);
        Emulator.waitUntil(() -> host.panel.disconnected);
        battleshipPanel lost = host.panel;
        Emulator.press(lost, "Back");
        Emulator.choose(host, 1);
        // A disconnected panel must not be reused by Create Game.
        assertNotSame(lost, host.panel);
    }

    /**
     * Places the five ships in rows 1 to 5, from column 1.
     */
    private static void placeShips(battleshipPanel panel) throws Exception {
        // Both games share one static display, so this panel is made current before keys go to it.
        battleship.display.setCurrent(panel);
        Emulator.shows(panel);
        for (int ship = 0; ship < 5; ship++) {
            // Each ship starts in row 1, so s DOWN presses put ship s in row 1 + s.
            for (int row = 0; row < ship; row++) {
                Emulator.key(panel, Canvas.DOWN);
            }
            Emulator.key(panel, Canvas.FIRE);
        }
        assertEquals(1, panel.phase);
    }

    private static void fire(battleshipPanel panel, int row, int col) throws Exception {
        battleship.display.setCurrent(panel);
        Emulator.shows(panel);
        Emulator.aim(panel, row, col);
        Emulator.key(panel, Canvas.FIRE);
        // The shot counts as done once the cell leaves UNOCCUPIED, whether as a miss or a hit.
        Emulator.waitUntil(() -> panel.enemyGrid.grid[row][col].status != Cell.UNOCCUPIED);
    }
}
