import QMobileEngine.Rand;

import java.util.Stack;
import java.util.Vector;

/**
 * Computer opponent. In hunt mode it fires at random cells. After a hit it switches to target mode
 * and walks outward from that hit, one direction at a time, in the order held by directionStack.
 */
public class Ai
{
 public int waterState=0,shipState=1,hitState=2;
 public int huntMode=0,targetMode=1;
 public int directionUp=0,directionDown=1,directionLeft=2,directionRight=3,directionCount=4;
 public int currentMode=huntMode;
 public Stack directionStack;
 public Vector hitCells;
 public Grid ownGrid,trackingGrid;
 public Rand random;
 public Cell firstHit;

 public Ai()
  {
   trackingGrid=new Grid();
   ownGrid=new Grid();
   placeShipsOnGrid();
   random=new Rand();
   directionStack=new Stack();
   hitCells=new Vector();
  }

 public void reset()
  {
   ownGrid.reset();
   ownGrid.reset();
   placeShipsOnGrid();
  }

 public Ship generateShip(int l)
  {
   random=new Rand();
   Ship ship=new Ship();
   // Compute Init Point
   int c=random.rand(0,9);
   int d=random.rand(0,9);
   int v=random.rand(Ship.HORIZONTAL,Ship.VERTICAL);
   if(v==Ship.HORIZONTAL)
    ship.createShip(l,d,d+l-1,c,c,Ship.HORIZONTAL);
   else
    ship.createShip(l,d,d,c,c+l-1,Ship.VERTICAL);
   return ship;
  }

 public void placeShipsOnGrid()
  {
   int i,l=5;
   Ship tmpShip;
   boolean added;
   for(i=0;i<ownGrid.ships.length;i++)
    {
     // Lengths step down from 5. On reaching 1 the length is reset to 3, so five slots get lengths
     // 5,4,3,2,3.
     if(l==1) l=3;
     // Keeps generating random ships until placeShip accepts one. If no placement is ever
     // accepted, this loop does not end.
     do
      {
       tmpShip=generateShip(l);
       added=ownGrid.placeShip(tmpShip,i);
      }
     while(!added);
     l--;
    }
   ownGrid.placedShipCount=5;
  }

 public boolean takePotShot(Grid grid)
  {
   boolean retval=false;
   int x,y;

   // Re-rolls until the tracking grid shows an unfired cell. If every cell is fired, this spins
   // forever.
   do
    {
     x=random.rand(0,9);
     y=random.rand(0,9);
    }
   while(trackingGrid.grid[x][y].fired);

   if(grid.grid[x][y].state==Cell.SHIP)
    {
     grid.grid[x][y].state=Cell.HIT;
     trackingGrid.grid[x][y].mark();
     retval=true;
     hitCells.addElement(grid.grid[x][y]);
     firstHit=grid.grid[x][y];
     currentMode=targetMode;

     int rnd,i;
     // Pushes each of the four directions exactly once, in random order. The top of the stack is
     // the direction tried next.
     for(i=0;i<directionCount;i++)
      {
       rnd=random.rand(0,3);
       while(directionStack.search(new Integer(rnd))>0) // a positive position means it is already on the stack
        rnd=random.rand(0,3);
       directionStack.push(new Integer(rnd));
      }

    }
   else
    // Miss
    grid.grid[x][y].fired=true;
   return retval;
  }

 /**
  * Fires one cell beyond the most recent hit, in the direction on top of the stack. Returns true
  * only when that cell held a ship.
  */
 public boolean searchAndDestroy(Grid grid)
  {
   boolean retval=false;
   boolean border=false;
   Cell c;

   // Get head direction
   int dir;
   int x,y;

   // Requires a non-empty hitCells and directionStack. takePotShot fills both before target mode
   // starts.
   c=(Cell)hitCells.lastElement();
   dir=((Integer)directionStack.peek()).intValue();
   if(dir==directionUp)
    {
     // Up means y-1, so y=0 is the top edge.
     x=c.x;y=c.y-1;
     if(y<0) border=true;
      else
       if(grid.grid[x][y].state==shipState)
        {
         grid.grid[x][y].state=hitState;
         grid.grid[x][y].fired=true;
         hitCells.addElement(grid.grid[x][y]);
         this.trackingGrid.grid[x][y].mark();
         retval=true;
        }
       else
        if(grid.grid[x][y].state==waterState)
         this.trackingGrid.grid[x][y].mark();
    }
   else
    if(dir==directionDown)
     {
      x=c.x;y=c.y+1;
      if(y>Grid.maxIndex) border=true;
      else
       if(grid.grid[x][y].state==shipState)
        {
         grid.grid[x][y].state=hitState;
         grid.grid[x][y].fired=true;
         hitCells.addElement(grid.grid[x][y]);
         this.trackingGrid.grid[x][y].mark();
         retval=true;
        }
       else
        if(grid.grid[x][y].state==waterState)
         this.trackingGrid.grid[x][y].mark();
     }
    else
     if(dir==directionLeft)
      {
       x=c.x-1;y=c.y;
       if(x<0) border=true;
        else
         if(grid.grid[x][y].state==shipState)
          {
           grid.grid[x][y].state=hitState;
           grid.grid[x][y].fired=true;
           hitCells.addElement(grid.grid[x][y]);
           this.trackingGrid.grid[x][y].mark();
           retval=true;
          }
         else
          if(grid.grid[x][y].state==waterState)
           this.trackingGrid.grid[x][y].mark();
      }
     else
      if(dir==directionRight)
       {
        x=c.x+1;y=c.y;
        if(x>9) border=true;
         else
          if(grid.grid[x][y].state==shipState)
           {
            grid.grid[x][y].state=hitState;
            grid.grid[x][y].fired=true;
            hitCells.addElement(grid.grid[x][y]);
            this.trackingGrid.grid[x][y].mark();
            retval=true;
           }
          else
           if(grid.grid[x][y].state==waterState)
            this.trackingGrid.grid[x][y].mark();
       }

   if(retval==true)
    {
     if(border)
      {
       // Reached the edge of the grid: restart from the first hit
       hitCells.removeAllElements();
       hitCells.addElement(firstHit);
       directionStack.pop();
       if(directionStack.empty())
        currentMode=huntMode;
      }
    }
   else
    {
     // Lost the trail
     hitCells.removeAllElements();
     hitCells.addElement(firstHit);
     directionStack.pop();
     if(directionStack.empty())
      currentMode=this.huntMode;
    }


   return retval;
  }


 /**
  * Returns true only if this turn's shot hit a ship.
  */
 public boolean takeTurn(Grid grid)
  {
   boolean retval=false;

   if(currentMode==huntMode)
      retval=takePotShot(grid);
     else
      if(currentMode==targetMode)
       {
        retval=searchAndDestroy(grid);
       }
   return retval;
  }

 /**
  * Clears all targeting state so the next turn is a random shot.
  */
 public void sunkEnemyShip()
  {
   this.currentMode=huntMode;
   hitCells.removeAllElements();
   while(!directionStack.empty())
    directionStack.pop();
  }

}
