/*
 * Tests the game's rule classes directly, with no emulator. The ship helper builds each ship from
 * its top-left cell, and grids, the message parser, the computer player and Rand are driven by
 * plain calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import QMobileEngine.Rand;

public class RulesTest {

    /**
     * createShip takes start and end columns, then start and end rows; ship(3, 2, 2, VERTICAL)
     * spans column 2, rows 2 to 4.
     */
    private static Ship ship(int length, int row, int col, int orientation) {
        Ship ship = new Ship();
        if (orientation == Ship.HORIZONTAL) {
            ship.createShip(length, col, col + length - 1, row, row, orientation);
        } else {
            ship.createShip(length, col, col, row, row + length - 1, orientation);
        }
        return ship;
    }

    @Test
    public void rotationStaysOnTheBoard() {
        // Turned horizontal, length 5 from column 7 would end at column 11, so rotate must keep it
        // vertical.
        Ship nearRightEdge = ship(5, 0, 7, Ship.VERTICAL);
        nearRightEdge.rotate();
        assertEquals(Ship.VERTICAL, nearRightEdge.orientation);
        assertEquals(7, nearRightEdge.endCol);

        // Turned vertical, row 6 + 4 = 10 would run off the bottom.
        Ship nearBottom = ship(5, 6, 0, Ship.HORIZONTAL);
        nearBottom.rotate();
        assertEquals(Ship.HORIZONTAL, nearBottom.orientation);

        Ship free = ship(3, 2, 2, Ship.VERTICAL);
        free.rotate();
        assertEquals(Ship.HORIZONTAL, free.orientation);
        // The top-left cell stays at 2,2: endCol = 2 + 3 - 1 = 4.
        assertEquals(4, free.endCol);
        assertEquals(2, free.endRow);
    }

    @Test
    public void placementRefusesOverlapAndTheEdge() {
        Grid grid = new Grid();
        // This ship holds rows 4 to 6 of column 4; the next three cross it at 5,4, run to column
        // 10 and run to row 10, and each must be refused.
        assertTrue(grid.placeShip(ship(3, 4, 4, Ship.VERTICAL), 0));
        assertFalse(grid.placeShip(ship(4, 5, 2, Ship.HORIZONTAL), 1));
        assertFalse(grid.placeShip(ship(4, 0, 7, Ship.HORIZONTAL), 1));
        assertFalse(grid.placeShip(ship(4, 7, 0, Ship.VERTICAL), 1));
        assertEquals(1, grid.placedShips);
        assertEquals(Cell.OCCUPIED, grid.grid[6][4].status);
        assertEquals(Cell.UNOCCUPIED, grid.grid[5][2].status);
    }

    @Test
    public void aShipSinksOnceWhenAllItsCellsAreHit() {
        Grid grid = new Grid();
        grid.placeShip(ship(2, 3, 3, Ship.HORIZONTAL), 0);
        grid.grid[3][3].blowup();
        assertEquals(0, grid.isShipSunk());
        grid.grid[3][4].blowup();
        // The call after the last cell is hit returns 1, with lastSunk the ship's index; the next
        // call returns 0, so a sinking is reported once.
        assertEquals(1, grid.isShipSunk());
        assertEquals(0, grid.lastSunk);
        assertEquals(Cell.SUNK, grid.grid[3][4].status);
        assertEquals(0, grid.isShipSunk());
        grid.grid[3][4].blowup();
        assertEquals(Cell.SUNK, grid.grid[3][4].status);
    }

    @Test
    public void parserSkipsItsOwnMessagesAndSplitsResponses() {
        Parser host = new Parser("Player 1");
        Parser joiner = new Parser("Player 2");
        // Cleared first so the pop below reads only the host's request.
        joiner.requests.removeAllElements();

        host.processMessage(host.fireAtCellRequest(2, 3));
        assertTrue(host.requests.empty());
        joiner.processMessage(host.fireAtCellRequest(2, 3));
        assertEquals("FIRE_AT_CELL=(2,3)", joiner.requests.pop());

        host.processMessage(joiner.booleanResponse(true, "FIRE_AT_CELL=(2,3)"));
        host.processMessage(joiner.integerResponse(4, "HOW_MANY_SHIPS_SUNK"));
        // responses is a stack, so the answer processed last pops first.
        Response count = (Response) host.responses.pop();
        assertEquals("HOW_MANY_SHIPS_SUNK", count.key);
        assertEquals("4", count.value);
        Response shot = (Response) host.responses.pop();
        assertEquals("FIRE_AT_CELL=(2,3)", shot.key);
        assertEquals("true", shot.value);
    }

    @Test
    public void computerTargetsAroundAHitThenHuntsAgain() {
        Ai ai = new Ai();
        assertEquals(5, ai.AiPlayerGrid.placedShips);
        Grid opponent = new Grid();
        // With every cell occupied the first shot must hit, so the Ai switches to ATTACK_MODE with
        // that cell as pivot.
        for (Cell[] row : opponent.grid) {
            for (Cell cell : row) {
                cell.occupy(Cell.CENTER_OF_SHIP);
            }
        }
        assertTrue(ai.takeTurn(opponent));
        Cell first = ai.pivot;
        assertEquals(ai.ATTACK_MODE, ai.AiMode);
        ai.takeTurn(opponent);
        int blownUp = 0;
        for (Cell[] row : opponent.grid) {
            for (Cell cell : row) {
                if (cell.status == Cell.BLOWNUP) {
                    blownUp++;
                    // |dr| + |dc| <= 1 keeps every hit on the pivot or next to it.
                    assertTrue(Math.abs(cell.r - first.r) + Math.abs(cell.c - first.c) <= 1);
                }
            }
        }
        assertTrue(blownUp >= 1);
        ai.sunkEnemyShip();
        assertEquals(ai.POT_SHOTS_MODE, ai.AiMode);
    }

    @Test(timeout = 10000)
    public void computerShootsEachCellOnceAndStartsAfreshOnANewGame() {
        Ai ai = new Ai();
        Grid fleet = new Grid();
        fleet.grid[0][0].occupy(Cell.CENTER_OF_SHIP);
        // Ends only when the one ship cell at 0,0 is hit.
        while (ai.AiMode == ai.POT_SHOTS_MODE) {
            ai.takeTurn(fleet);
        }
        ai.reset();
        assertEquals(ai.POT_SHOTS_MODE, ai.AiMode);

        Grid water = new Grid();
        // After reset, 100 misses that mark all 100 cells show that no cell is shot twice and no
        // earlier shot is remembered.
        for (int shot = 0; shot < 100; shot++) {
            assertFalse(ai.takeTurn(water));
        }
        for (Cell[] row : water.grid) {
            for (Cell cell : row) {
                assertTrue(cell.marked);
            }
        }
    }

    @Test
    public void randomDrawsCoverTheirWholeRange() {
        Rand rand = new Rand();
        // 1000 draws from 0 to 9 must reach every value, max included.
        boolean[] seen = new boolean[10];
        for (int i = 0; i < 1000; i++) {
            seen[rand.rand(0, 9)] = true;
        }
        for (boolean drawn : seen) {
            assertTrue(drawn);
        }
    }
}
