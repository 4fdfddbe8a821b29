import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ComputerGameTest {

    @Test
    public void placeFireSinkWinStartAgainAndResume() throws Exception {
        battleship game = Emulator.startBehindCheck();
        Emulator.choose(game, 0);
        battleshipPanel panel = game.panel;
        Emulator.shows(panel);

        // Every ship waits in row 1, so the second one placed there lies over the first.
        Emulator.key(panel, Canvas.FIRE);
        Emulator.key(panel, Canvas.FIRE);
        assertTrue(panel.placementError);
        assertEquals(1, panel.playerGrid.placedShips);
        for (int ship = 1; ship < 5; ship++) {
            for (int row = 0; row < ship; row++) {
                Emulator.key(panel, Canvas.DOWN);
            }
            Emulator.key(panel, Canvas.FIRE);
        }
        assertEquals(1, panel.phase);

        // A miss is marked and hands the turn to the computer, whose volley ends with the turn back.
        Grid computer = game.panel.ai.AiPlayerGrid;
        int water = 0;
        while (computer.grid[water / 10][water % 10].status != Cell.UNOCCUPIED) {
            water++;
        }
        Emulator.aim(panel, water / 10, water % 10);
        Emulator.key(panel, Canvas.FIRE);
        Emulator.waitUntil(() -> !panel.isMyTurn);
        Emulator.waitUntil(() -> panel.isMyTurn && panel.viewMode == 0);
        assertEquals(Cell.MARKED, panel.enemyGrid.grid[water / 10][water % 10].status);
        int shotAt = 0;
        for (int cell = 0; cell < 100; cell++) {
            Cell mine = panel.playerGrid.grid[cell / 10][cell % 10];
            shotAt += (mine.marked || mine.status == Cell.BLOWNUP || mine.status == Cell.SUNK) ? 1 : 0;
        }
        assertTrue(shotAt > 0);

        // Hits keep the turn; each ship sunk shows on the enemy grid and lowers its count.
        for (int ship = 0; ship < 5; ship++) {
            Ship target = computer.ships[ship];
            for (int row = target.startRow; row <= target.endRow; row++) {
                for (int col = target.startCol; col <= target.endCol; col++) {
                    Emulator.aim(panel, row, col);
                    Emulator.key(panel, Canvas.FIRE);
                    Emulator.waitUntil(() -> panel.lastShotHit);
                    Emulator.waitUntil(() -> !panel.lastShotHit && panel.isMyTurn);
                }
            }
            assertEquals(Cell.SUNK, panel.enemyGrid.grid[target.startRow][target.startCol].status);
            assertEquals(4 - ship, panel.enemyGrid.shipCount);
        }
        assertTrue(panel.gameOver);
        assertEquals(battleshipPanel.STATE_WON, panel.winner);

        // After the game ends, fire shoots no more and the computer takes no turn. The press waits
        // until the game has seen the last one let go.
        Emulator.waitUntil(() -> !panel.keyPressed[4]);
        Emulator.key(panel, Canvas.FIRE);
        assertTrue(panel.isMyTurn);
        assertFalse(panel.lastShotMissed);

        // UP starts a new game, and the next keys move and place ships again.
        Emulator.key(panel, Canvas.UP);
        assertFalse(panel.gameOver);
        assertEquals(0, panel.phase);
        Emulator.key(panel, Canvas.DOWN);
        Emulator.key(panel, Canvas.DOWN);
        Emulator.key(panel, Canvas.UP);
        assertEquals(1, panel.playerGrid.ships[0].startRow);
        Emulator.key(panel, Canvas.FIRE);
        Emulator.key(panel, Canvas.UP);
        assertEquals(1, panel.playerGrid.placedShips);
        assertEquals(0, panel.playerGrid.ships[1].startRow);

        // Back leads to the menu; the same entry resumes this game.
        Emulator.press(panel, "Back");
        Emulator.shows(game.mainMenuList);
        Emulator.choose(game, 0);
        assertSame(panel, game.panel);
        Emulator.shows(panel);
        Emulator.key(panel, Canvas.DOWN);
        assertEquals(1, panel.playerGrid.ships[1].startRow);
    }
}
