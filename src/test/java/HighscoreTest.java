/*
 * Runs the highscore screen against a local HighscoreServer on a free port. It checks that an
 * empty name is refused and that an entered name lands in record 4 of the game's store. It checks
 * that the top five comes back highest first, one name and score per line, and that a failed fetch
 * leaves the table as it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighscoreTest {

    @Test
    public void nameSubmitAndTopFive() throws Exception {
        int port = Emulator.freePort();
        // Set before the game starts; request reads the property on every call, so it can be
        // pointed elsewhere later.
        System.setProperty("highscore.url", "http://127.0.0.1:" + port);
        HighscoreServer.main(new String[] {String.valueOf(port)});
        battleship game = Emulator.startBehindCheck();
        Highscore highscore = game.highscore;

        Emulator.press(highscore, "Change Player Name");
        Emulator.shows(highscore.nameForm);
        // Next with the name field still empty must keep the name form up and set needsName.
        Emulator.press(highscore.nameForm, "Next");
        assertTrue(highscore.needsName);
        Emulator.shows(highscore.nameForm);

        enterName(highscore, "ANN");
        assertEquals("ANN", new String(RecordStore.openRecordStore(game.appName, false).getRecord(4)));
        assertEquals("0", highscore.yourScore);
        highscore.setScore(120);
        Emulator.press(highscore, "Submit Score");
        topFive(highscore, "ANN 120");

        enterName(highscore, "BOB");
        highscore.setScore(300);
        Emulator.press(highscore, "Submit Score");
        topFive(highscore, "BOB 300\nANN 120");

        // With no server there, the table stays as it was and the screen keeps working.
        System.setProperty("highscore.url", "http://127.0.0.1:" + Emulator.freePort());
        Emulator.press(highscore, "Retrieve Top Five");
        // The failed fetch is given half a second before the table is checked.
        Thread.sleep(500);
        assertEquals("BOB 300\nANN 120", highscore.topFiveText.toString());
        Emulator.press(highscore, "Change Player Name");
        Emulator.shows(highscore.nameForm);
    }

    private static void enterName(Highscore highscore, String name) throws Exception {
        Emulator.press(highscore, "Change Player Name");
        ((TextField) highscore.nameForm.get(0)).setString(name);
        Emulator.press(highscore.nameForm, "Next");
        Emulator.shows(highscore);
        assertEquals(name, highscore.playerName);
    }

    /**
     * Submit Score sends on a thread of its own, so the table is asked for until the score is in.
     */
    private static void topFive(Highscore highscore, String expected) throws Exception {
        // Up to 50 tries 200 ms apart, about 10 s in all.
        for (int i = 0; i < 50 && !highscore.topFiveText.toString().equals(expected); i++) {
            Emulator.press(highscore, "Retrieve Top Five");
            Thread.sleep(200);
        }
        assertEquals(expected, highscore.topFiveText.toString());
    }
}
