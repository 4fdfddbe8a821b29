/**
 * Holds a ship's length, end cells, orientation and sunk flag on a grid of 10 rows and columns.
 * rotate flips the orientation only when isOkToRotate accepts the turned shape, and rebuilds the
 * end cell from the start cell, which never moves.
 */
public class Ship {

    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;

    public int length;
    public int startCol;
    public int startRow;
    public int endCol;
    public int endRow;
    public int orientation;
    public boolean sunk;

    /** Constructor */
    public Ship() {
        sunk = false;
    }

    public void sink() {
        sunk = true;
    }

    /**
     * The column arguments come before the row arguments, unlike the row-first order used by
     * bubbleUp.
     */
    public void createShip(int aLength, int aStartCol, int aEndCol, int aStartRow, int aEndRow, int anOrientation) {
        length = aLength;
        startCol = aStartCol;
        startRow = aStartRow;
        endCol = aEndCol;
        endRow = aEndRow;
        orientation = anOrientation;
    }
    
    /**
     * Turning vertical needs startRow+length-1 < 10; for example, startRow 6 with length 5 gives
     * 10 and is refused. Turning horizontal needs startCol+length-1 < 10 in the same way.
     */
    public boolean isOkToRotate()
    {
        int endRow = this.endRow;
        // endCol starts at startCol, so in the horizontal case only the new endRow is bounded.
        int endCol = this.startCol;
        
        if(orientation == HORIZONTAL)
        {
            endRow = startRow + length - 1;
        }
        else 
        if(orientation == VERTICAL)
        {
            endRow = startRow;
            endCol = startCol + length - 1;
        }
        
        if(endRow >= 10 || endCol >= 10)
        {
            return false;
        }
        
        return true;
    }
    
    public void rotate()
    {
        if(isOkToRotate() == true)
        {
            if(orientation == HORIZONTAL)
            {
                this.orientation = VERTICAL;
                this.endCol = this.startCol;
                // Start stays fixed. For example, horizontal start row 2, column 3, length 4
                // becomes vertical with endRow 5 and endCol 3.
                this.endRow = this.startRow + length - 1;
            }
            else
            if(orientation == VERTICAL)
            {
                this.orientation = HORIZONTAL;
                this.endCol = this.startCol + length - 1;
                this.endRow = this.startRow;
            }
        }
    }
}
