/*
 * Computer opponent: keeps its own fleet on AiPlayerGrid, placed at random, and fires one shot at
 * the player's grid per takeTurn call. In pot-shot mode it fires at random cells not yet marked on
 * AiTrackingGrid. A hit stores that cell as pivot, fills directionStack with the four directions
 * in random order and switches to attack mode. searchAndDestroy then walks from the last hit in
 * cellTrack along the top direction until a miss or the edge, and restarts from the pivot with the
 * next direction. sunkEnemyShip and reset drop this hunting state.
 */
import QMobileEngine.Rand;

import java.util.Stack;
import java.util.Vector;

public class Ai {

    /**
     * Same values as the Cell status constants; searchAndDestroy compares opponent cells against
     * these copies.
     */
    int UNOCCUPIED = 0;
    int OCCUPIED = 1;
    int BLOWNUP = 2;

    int POT_SHOTS_MODE = 0;
    int ATTACK_MODE = 1;

    int LEFT=0;
    int RIGHT=1;
    int UP=2;
    int DOWN=3;
    int TOTAL_DIRECTIONS = 4;

    int AiMode = POT_SHOTS_MODE;
    /**
     * Directions left to try from the pivot, as Integer values; the top one is followed, and
     * popping the last one ends attack mode.
     */
    Stack directionStack;
    /**
     * Cells hit along the current direction, starting at pivot; the next attack shot extends from
     * the last element.
     */
    Vector cellTrack;
    int attacking_direction;
    Grid AiPlayerGrid;
    Grid AiTrackingGrid = new Grid();
    Rand rnd;
    Cell pivot;

    public Ai(){
        AiPlayerGrid = new Grid();
        // Ships are placed before rnd is assigned below; this works because generateShip creates
        // its own Rand.
        placeShipsOnGrid();
        rnd = new Rand();
        directionStack = new Stack();
        cellTrack = new Vector();
    }

    //resets the grids and places the ships again
    public void reset(){
        // Grids are cleared and the hunt dropped before placement, so ships go onto an empty grid
        // and the first turn is a pot shot.
        AiPlayerGrid.reset();
        AiTrackingGrid.reset();
        sunkEnemyShip();
        placeShipsOnGrid();

    }

    /**
     * Draws a random start cell and orientation and extends right or down: size 3 from column 8
     * spans columns 8 to 10. Nothing here keeps the ship on the grid; placeShipsOnGrid redraws
     * until placeShip accepts it.
     */
    public Ship generateShip(int size){
        rnd = new Rand();
        Ship s = new Ship();
        int r = rnd.rand(0, Grid.LAST_ROW);
        int c = rnd.rand(0, Grid.LAST_COL);
        int orien = rnd.rand(Ship.HORIZONTAL,Ship.VERTICAL);
        //create the Ship
        if(orien == Ship.HORIZONTAL){
            s.createShip(size, c, c+size-1, r, r, Ship.HORIZONTAL);
        }
        else{
            s.createShip(size, c, c, r, r+size-1, Ship.VERTICAL);
        }
        return s;
    }

    public void placeShipsOnGrid(){
        // Sizes drop by one per ship and jump back to 3 instead of reaching 1, so five slots get
        // 5, 4, 3, 2, 3.
        int startSize = 5;
        Ship s;
        boolean place;
        for(int i=0;i<AiPlayerGrid.ships.length;i++){
            if(startSize==1){
                startSize = 3;
            }
            s =generateShip(startSize);
            place = AiPlayerGrid.placeShip(s,i);
            while(!place){
                s =generateShip(startSize);
                place = AiPlayerGrid.placeShip(s,i);
            }
            startSize--;
        }
        AiPlayerGrid.placedShips = 5;
    }


    //remember r,c always relative to opponent grid
    //r and c for opponents grid
    public boolean takePotShot(Grid opponentGrid){

        // Precondition: some tracking cell is still unmarked, since the loop below redraws until
        // it finds one.
        int r = rnd.rand(0,Grid.LAST_ROW);
        int c = rnd.rand(0,Grid.LAST_COL);

        while(AiTrackingGrid.grid[r][c].status == Cell.MARKED){
            r= rnd.rand(0,Grid.LAST_ROW);
            c = rnd.rand(0,Grid.LAST_COL);
        }

        //we can assume that it is an unmarked cell
        if(opponentGrid.grid[r][c].status == Cell.OCCUPIED){
            opponentGrid.grid[r][c].status = Cell.BLOWNUP;
            AiTrackingGrid.grid[r][c].mark();
            this.cellTrack.addElement(opponentGrid.grid[r][c]);
            this.pivot = opponentGrid.grid[r][c];
            AiMode = ATTACK_MODE;
            //generate the random stack
            for(int i=0;i<TOTAL_DIRECTIONS;i++){
                // Stack.search returns a 1-based position or -1, so a direction already pushed is
                // redrawn and the stack ends up holding all four once, in random order.
                int dir = rnd.rand(0,3);
                //make sure direction isn't there
                
                while(directionStack.search(new Integer(dir))>0){
                     dir = rnd.rand(0,3);
                }
                this.directionStack.push(new Integer(dir));
            }
            return true;
        }
        else{
            // Anything but an occupied cell is a miss; the mode stays at pot shots.
            opponentGrid.grid[r][c].marked = true;
            AiTrackingGrid.grid[r][c].mark();
            return false;
        }
    }

    //get direction on top of stack and destroy
    //If you miss than switch to new direction
    //If you hit and no longer have direction than pop direction an try to find another target
    public boolean searchAndDestroy(Grid opponentGrid){
        boolean hasHit = false;
        boolean hasHitEdge = false;
        // Walks from the last hit, not the pivot: with pivot (4,4) and RIGHT on top, a hit at
        // (4,5) makes the next call try (4,6).
        Cell currentCell = (Cell) cellTrack.lastElement();
        int direction = ((Integer)directionStack.peek()).intValue();

        if(direction == LEFT){
            int nextR = currentCell.r;
            int nextC = currentCell.c - 1;

            if(nextC < 0)hasHitEdge = true; //has knocked outside grid
            else{
                //below statements check that it is not a SUNK ship
                if(opponentGrid.grid[nextR][nextC].status == OCCUPIED){
                    opponentGrid.grid[nextR][nextC].status = BLOWNUP;
                    opponentGrid.grid[nextR][nextC].marked = true;
                    cellTrack.addElement(opponentGrid.grid[nextR][nextC]);
                    hasHit = true;
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
                else if(opponentGrid.grid[nextR][nextC].status == UNOCCUPIED){
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
            }
        }
        else if(direction == RIGHT){
            int nextR = currentCell.r;
            int nextC = currentCell.c + 1;
            if(nextC > Grid.LAST_COL)hasHitEdge = true;
            else{
                //below statements check that it is not a SUNK ship
                if(opponentGrid.grid[nextR][nextC].status == OCCUPIED){
                    opponentGrid.grid[nextR][nextC].status = BLOWNUP;
                    opponentGrid.grid[nextR][nextC].marked = true;
                    cellTrack.addElement(opponentGrid.grid[nextR][nextC]);
                    hasHit = true;
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
                else if(opponentGrid.grid[nextR][nextC].status == UNOCCUPIED){
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
            }
        }
        else if(direction == UP){
            int nextR = currentCell.r-1;
            int nextC = currentCell.c;
            if(nextR < 0)hasHitEdge = true;
            else{
                if(opponentGrid.grid[nextR][nextC].status == OCCUPIED){
                    opponentGrid.grid[nextR][nextC].status = BLOWNUP;
                    opponentGrid.grid[nextR][nextC].marked = true;
                    cellTrack.addElement(opponentGrid.grid[nextR][nextC]);
                    AiTrackingGrid.grid[nextR][nextC].mark();
                    hasHit = true;
                }
                else if(opponentGrid.grid[nextR][nextC].status == UNOCCUPIED){
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
            }
        }
        else if(direction == DOWN){
            int nextR = currentCell.r + 1;
            int nextC = currentCell.c;
            if(nextR > Grid.LAST_ROW)hasHitEdge = true;
            else{
                if(opponentGrid.grid[nextR][nextC].status == OCCUPIED){
                    opponentGrid.grid[nextR][nextC].status = BLOWNUP;
                    opponentGrid.grid[nextR][nextC].marked = true;
                    cellTrack.addElement(opponentGrid.grid[nextR][nextC]);
                    hasHit = true;
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
                else if(opponentGrid.grid[nextR][nextC].status == UNOCCUPIED){
                    AiTrackingGrid.grid[nextR][nextC].mark();
                }
            }
        }

        //do a check for hasHit before doing any popping
        if(!hasHit || hasHitEdge){
            //pop off the direction stack and reset cellTrack to the pivot cell
            cellTrack.removeAllElements();
            // Back to the pivot with the next direction; at the edge no shot is fired but the turn
            // still returns false. Once all four directions are used the AI returns to random
            // shots.
            cellTrack.addElement(pivot);
            directionStack.pop();
            if(directionStack.empty()){
                AiMode = POT_SHOTS_MODE;
            }
        }
        return hasHit;
    }

    //passed in opponent
    public boolean takeTurn(Grid opponentGrid){
        boolean hasHit=false;
        if(AiMode == POT_SHOTS_MODE){
            hasHit = takePotShot(opponentGrid);

        }
        else if(AiMode == ATTACK_MODE){
            hasHit = searchAndDestroy(opponentGrid);

        }
        return hasHit;
    }

    public void sunkEnemyShip(){
        // pivot is left as is; the next hit in takePotShot replaces it.
        AiMode = POT_SHOTS_MODE;
        //reset cellTrack
        cellTrack.removeAllElements();
        //clear directionStack
        while(!directionStack.empty())directionStack.pop();
    }
}
