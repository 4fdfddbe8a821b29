/**
 * Holds a 10x10 board of Cells with fixed pixel positions plus five ships, and tracks placing and
 * sinking them. reset rebuilds every cell and default ship, placeShip writes a ship onto its cells
 * after hasCollided checks the bounds and overlap, and placedShips counts the ships placed so far.
 * isShipSunk finds ships whose cells are all BLOWNUP, records lastSunk and turns their cells SUNK
 * through bubbleShip. selectedX and selectedY hold the cursor column and row, which Drawing reads.
 */
public class Grid {
    
    /**
     * Used by hasCollided to reject a ship whose end index runs past the board.
     */
    static int LAST_COL = 9;
    static int LAST_ROW = 9;
    
    /**
     * Indexes run 0 to 9; LAST_COL and LAST_ROW hold the highest index, not the size.
     */
    public Cell[][] grid = new Cell[10][10];
    
    int selectedX;
    int selectedY;
    
    Ship[] ships = new Ship[5];
    /**
     * Counts the ships placed so far; placeShip() also uses it as the index of the next ship to
     * place.
     */
    int placedShips;
    int shipCount;
    /**
     * Index of the most recently sunk ship; when one isShipSunk call sinks several, the highest
     * index wins.
     */
    int lastSunk;
    
    public Grid() {
        this.reset();
    }
    
    /**
     * Replaces every cell with a new one, so all earlier statuses are lost, and replaces all five
     * ships with default ones.
     */
    public void reset() {   
        this.selectedX = 0;
        this.selectedY = 0;
        this.placedShips = 0;
        this.shipCount = 5;
        
        // Columns step 16 pixels from x 16 and rows step 13 from y 13, so grid[2][3] gets x 16 +
        // 3*16 = 64 and y 13 + 2*13 = 39.
        int x = 16, y = 13;
        
        for(int I = 0; I < this.grid.length; I++) {
            for(int J = 0; J < this.grid[I].length; J++) {
                this.grid[I][J] = new Cell();
                this.grid[I][J].x = x;
                this.grid[I][J].y = y;
                this.grid[I][J].r = I;
                this.grid[I][J].c = J;
                x += 16;
            }
            x = 16;
            y += 13;
        }
        // Sizes count down from 5, but a value of 1 is bumped back to 3, so the five ships get
        // sizes 5, 4, 3, 2, 3, all horizontal.
        int size = 5;
        for(int I = 0; I < this.ships.length; I++) {
            if(size == 1)
                size = 3;
            
            this.ships[I] = new Ship();
            this.ships[I].createShip(size, 1, size, 1, 1, Ship.HORIZONTAL);
            size--;
        }
    }
    
    /**
     * Returns how many ships became sunk in this call, and 0 if none did. Sunk cells are set to
     * SUNK rather than BLOWNUP, so a ship that was already processed fails the BLOWNUP test on
     * later calls.
     */
    public int isShipSunk() {
        int beenSunk = 0;
        
        for(int Z = 0; Z < this.ships.length; Z++) {
            if(this.ships[Z].sunk == false) {
                //Not Sunk, Could have been sunk already though
                boolean result = true;
                
                // Any orientation other than HORIZONTAL is checked as vertical.
                int dir = this.ships[Z].orientation;
                
                if(dir == Ship.HORIZONTAL) {
                    //Horizontal Orientation
                    int x = this.ships[Z].startRow;
                    for(int I = this.ships[Z].startCol; I <= this.ships[Z].endCol; I++) {
                        // One cell that is not BLOWNUP clears result; the loop still finishes, but
                        // result cannot become true again.
                        if(this.grid[x][I].status != Cell.BLOWNUP)
                            result = false;
                    }
                } else {
                    //Vertical Orientation
                    int y = this.ships[Z].startCol;
                    for(int I = this.ships[Z].startRow; I <= this.ships[Z].endRow; I++) {
                        if(this.grid[I][y].status != Cell.BLOWNUP)
                            result = false;
                    }
                }
                
                if(result) {
                    //Sink Ship.
                    this.lastSunk = Z;
                    this.ships[Z].sink();
                    this.bubbleShip(Z);
                    beenSunk++;
                }
            }
        }
        
        return beenSunk;
    }
    
    /**
     * Marks every cell of ship z SUNK, which Drawing shows with the bubbles image.
     */
    public void bubbleShip(int z) {
        int dir = this.ships[z].orientation;
        
        if(dir == Ship.HORIZONTAL) {
            //Horizontal Orientation
            int x = this.ships[z].startRow;
            for(int I = this.ships[z].startCol; I <= this.ships[z].endCol; I++) {
                this.grid[x][I].status = Cell.SUNK;
            }
        } else {
            //Vertical Orientation
            int y = this.ships[z].startCol;
            for(int I = this.ships[z].startRow; I <= this.ships[z].endRow; I++) {
                this.grid[I][y].status = Cell.SUNK;
            }
        }
    }
    
    /**
     * Does the same as bubbleShip but from explicit coordinates with inclusive ranges; if the
     * start is greater than the end, no cell changes.
     */
    public void bubbleCells(int StartR, int StartC, int EndR, int EndC, int Orientation) {        
        if(Orientation == Ship.HORIZONTAL) {
            //Horizontal Orientation
            int x = StartR;
            for(int I = StartC; I <= EndC; I++) {
                this.grid[x][I].status = Cell.SUNK;
            }
        } else {
            //Vertical Orientation
            int y = StartC;
            for(int I = StartR; I <= EndR; I++) {
                this.grid[I][y].status = Cell.SUNK;
            }
        }
    }
    
    /**
     * Places ships[placedShips], so placedShips must be below 5 or the array access throws. It
     * returns false and leaves the board unchanged when hasCollided reports a clash.
     */
    public boolean placeShip() {
        if(hasCollided(this.ships[this.placedShips]))
            return false;
        
        if(this.ships[this.placedShips].orientation == Ship.HORIZONTAL) {
            int x = this.ships[this.placedShips].startRow;
            for(int I = this.ships[this.placedShips].startCol; I <= this.ships[this.placedShips].endCol; I++) {
                if(I == this.ships[this.placedShips].startCol)
                    this.grid[x][I].occupy(Cell.TAIL_OF_SHIP);
                else if(I == this.ships[this.placedShips].endCol)
                    this.grid[x][I].occupy(Cell.HEAD_OF_SHIP);
                else
                    this.grid[x][I].occupy(Cell.CENTER_OF_SHIP);
            }
        } else if(this.ships[this.placedShips].orientation == Ship.VERTICAL) {
            int y = this.ships[this.placedShips].startCol;
            for(int I = this.ships[this.placedShips].startRow; I <= this.ships[this.placedShips].endRow; I++) {
                if(I == this.ships[this.placedShips].startRow)
                    this.grid[I][y].occupy(Cell.TAIL_OF_SHIP);
                else if(I == this.ships[this.placedShips].endRow)
                    this.grid[I][y].occupy(Cell.HEAD_OF_SHIP);
                else
                    this.grid[I][y].occupy(Cell.CENTER_OF_SHIP);
            }
        }
        // The count rises only after success, so after a false return the same ship is the one
        // tried next.
        this.placedShips++;
        return true;
    }
    
    /**
     * Stores s in slot shipLoc, but placedShips still rises by one, and drawShips reads only the
     * first placedShips slots, so callers should fill slots in order from 0.
     */
    public boolean placeShip(Ship s, int shipLoc) {
        if(hasCollided(s))
            return false;
        
        this.ships[shipLoc] = s;
        
        if(s.orientation == Ship.HORIZONTAL) {
            int x = s.startRow;
            for(int I = s.startCol; I <= s.endCol; I++) {
                if(I == s.startCol)
                    this.grid[x][I].occupy(Cell.TAIL_OF_SHIP);
                else if(I == s.endCol)
                    this.grid[x][I].occupy(Cell.HEAD_OF_SHIP);
                else
                    this.grid[x][I].occupy(Cell.CENTER_OF_SHIP);
            }
        } else if(s.orientation == Ship.VERTICAL) {
            int y = s.startCol;
            for(int I = s.startRow; I <= s.endRow; I++) {
                if(I == s.startRow)
                    this.grid[I][y].occupy(Cell.TAIL_OF_SHIP);
                else if(I == s.endRow)
                    this.grid[I][y].occupy(Cell.HEAD_OF_SHIP);
                else
                    this.grid[I][y].occupy(Cell.CENTER_OF_SHIP);
            }
        }
        this.placedShips++;
        return true;
    }
    
    /**
     * Only the end index is tested against the board limit, so start indexes must be 0 or more. A
     * horizontal ship from column 7 to 10 returns true before the loop, because 10 > 9. A cell
     * blocks placement only when its status equals Cell.OCCUPIED.
     */
    public boolean hasCollided(Ship s) {
        if(s.orientation == Ship.HORIZONTAL) {
            int x = s.startRow;
            if(s.endCol > LAST_COL)
                return true;
            for(int I = s.startCol; I <= s.endCol; I++) {
                if(this.grid[x][I].status == Cell.OCCUPIED)
                    return true;
            }
        } else {
            int y = s.startCol;
            if(s.endRow > LAST_ROW)
                return true;
            for(int I = s.startRow; I <= s.endRow; I++) {
                if(this.grid[I][y].status == Cell.OCCUPIED)
                    return true;
            }
        }
        
        return false;
    }
    
}
