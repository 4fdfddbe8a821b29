/*
 * Works through the main menu of a game started behind the licence check, after checking its seven
 * entries in order. Entries are chosen by index: 3 Sound, 0 computer game, 4 Instructions, 5
 * Credits and 6 Exit, and each other screen's Back must return to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void soundInstructionsCreditsBackAndExit() throws Exception {
        battleship game = Emulator.startBehindCheck();
        String[] entries = new String[game.mainMenuList.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = game.mainMenuList.getString(i);
        }
        assertArrayEquals(new String[] {"New Game (Computer)", "Create Game (Multiplayer)",
                "Join Game (Multiplayer)", "Sound", "Instructions", "Credits", "Exit"}, entries);

        // Sound off keeps a game silent; on again, its sounds play.
        Emulator.choose(game, 3);
        Emulator.shows(game.sound.soundForm);
        game.sound.cg.setSelectedIndex(1, true);
        // Save is sent straight to the game's listener; index 1 is Off.
        game.commandAction(game.sound.Save, game.sound.soundForm);
        Emulator.shows(game.mainMenuList);
        Emulator.choose(game, 0);
        // A game started after Save must carry the setting in soundOn.
        assertEquals(0, game.panel.soundOn);
        game.panel.playExplosion();
        // Even 300 ms after the explosion is asked for, audioBusy must still be false with sound
        // off.
        Thread.sleep(300);
        assertFalse(game.panel.audioBusy);
        Emulator.press(game.panel, "Back");
        Emulator.choose(game, 3);
        game.sound.cg.setSelectedIndex(0, true);
        game.commandAction(game.sound.Save, game.sound.soundForm);
        Emulator.choose(game, 0);
        assertEquals(1, game.panel.soundOn);
        game.panel.playExplosion();
        Emulator.waitUntil(() -> game.panel.audioBusy);

        Emulator.choose(game, 4);
        Form instructions = Emulator.shownForm("Instructions");
        // The text is checked only for the phrase "sink all", so the wording around it can change.
        assertTrue(((StringItem) instructions.get(0)).getText().contains("sink all"));
        Emulator.press(instructions, "Back");
        Emulator.shows(game.mainMenuList);

        Emulator.choose(game, 5);
        Form credits = Emulator.shownForm("Credits");
        assertTrue(((StringItem) credits.get(0)).getText().contains(game.appName));
        Emulator.press(credits, "Back");
        Emulator.shows(game.mainMenuList);

        Emulator.choose(game, 6);
        // After Exit the emulator no longer reports this game as the current MIDlet.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
