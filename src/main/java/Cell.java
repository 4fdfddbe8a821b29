/**
 * One square of a grid; status holds one of the constants below and marked records that a shot has
 * landed here.
 */
public class Cell{
    int x,y,r,c;
    int status;
    int occupied_type;

    //if we did a pot shot and missed
    boolean marked;

    static int UNOCCUPIED = 0;
    static int OCCUPIED = 1;
    static int BLOWNUP = 2;

    static int MARKED = 3;
    //used to display a sunk vessel
    static int SUNK = 4;

    //this is for occupied_type variable
    static int HEAD_OF_SHIP = 0;
    static int TAIL_OF_SHIP = 1;
    static int CENTER_OF_SHIP = 2;

    public Cell(){
       marked = false;
       status = UNOCCUPIED;

    }

    //blowup sets status to blownup unless the cell is already sunk
    public void blowup(){
        // A sunk cell stays sunk so it keeps its display.
        if(status != SUNK){
            status = BLOWNUP;
        }
    }

    public void mark(){
        // Only empty cells become MARKED; hit or occupied cells keep their status.
        if(status == UNOCCUPIED){
            status = MARKED;
        }
    }

    public void occupy(int type){
        status = OCCUPIED;
        occupied_type = type;
    }



}
