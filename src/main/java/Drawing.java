/*
 * Loads every board, ship, header and message image once, when the object is built, and paints
 * them onto a Graphics at pixel positions stored in each Grid cell. The draw methods are layered:
 * drawGrid paints the headers and the plain cell under every cell, drawShips paints ship pieces,
 * and drawGridLines adds hit, sunk and marked images, cell borders and the selection marker. Each
 * later drawImage paints over earlier ones, so calling them in that order keeps the status marks
 * and the marker visible above the ships.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Drawing {
    
    battleshipPanel parent;
    
    /**
     * Message codes index the messages array filled in the constructor, so their values 0 to 8
     * must stay distinct and below its length of 9.
     */
    static int HIT_MESSAGE = 0;
    static int HIT_ENEMY_MESSAGE = 1;
    static int YOU_WIN_MESSAGE = 2;
    static int YOU_LOSE_MESSAGE = 3;
    static int YOU_MISSED_MESSAGE = 4;
    static int COMPUTER_MISSED_MESSAGE = 5;
    static int INVALID_LOCATION = 6;
    static int WAITING_FOR_OPP = 7;
    static int CONNECTION_LOST = 8;
    
    
    Image cellImg;
    Image selectedImg;
    Image cellBorder;
    Image markedImg;
    Image boom;
    Image bubbles;
    
    
    Image frontHorizontal;
    Image frontVertical;
    
    Image centerHorizontal;
    Image centerVertical;
    
    Image backHorizontal;
    Image backVertical;
    
    Image waitingForOpp;
    
    Image[] messages = new Image[9];
    
    /**
     * Ten column headers and ten row headers, loaded by index in the constructor and drawn in the
     * same order.
     */
    Image[] colRef = new Image[10];
    Image[] rowRef = new Image[10];
    
    public Drawing(battleshipPanel parent) {
        this.parent = parent;
        // All loads share one try block, so the first missing resource stops the rest; the
        // exception is only printed, the remaining fields stay null, and drawing a null image
        // makes Graphics.drawImage throw NullPointerException.
        try{
            cellImg = Image.createImage("/cell.png");
            selectedImg = Image.createImage("/line2.png");
            cellBorder = Image.createImage("/cellBorder.png");
            markedImg = Image.createImage("/marked.png");
            boom = Image.createImage("/boom.png");
            bubbles = Image.createImage("/bubbles.png");
            
            frontHorizontal = Image.createImage("/front.png");
            frontVertical = Image.createImage("/front2.png");
            
            centerHorizontal =  Image.createImage("/body.png");
            centerVertical = Image.createImage("/body2.png");
            
            backHorizontal = Image.createImage("/back.png");
            backVertical = Image.createImage("/back2.png");
            
            messages[HIT_MESSAGE] = Image.createImage("/bhit.png");
            messages[HIT_ENEMY_MESSAGE] = Image.createImage("/hit.png");
            messages[YOU_WIN_MESSAGE] = Image.createImage("/win.png");
            messages[YOU_LOSE_MESSAGE] = Image.createImage("/lose.png");
            messages[YOU_MISSED_MESSAGE] = Image.createImage("/youMissed.png");
            messages[COMPUTER_MISSED_MESSAGE] = Image.createImage("/cmissed.png");
            messages[INVALID_LOCATION] = Image.createImage("/invalid.png");
            messages[WAITING_FOR_OPP] = Image.createImage("/waitingForOpp.png");
            messages[CONNECTION_LOST] = Image.createImage("/connectionLost.png");
            
            // Column headers are named by index plus "l.png", so index 3 loads /3l.png, while the
            // row loop below loads /3.png for the same index.
            for(int I = 0; I < this.colRef.length; I++)
                this.colRef[I] = Image.createImage("/" + I + "l.png");
            
            for(int I = 0; I < this.rowRef.length; I++)
                this.rowRef[I] = Image.createImage("/" + I + ".png");
        }catch(Exception e){
            System.out.println(e);
        }
    }
    
    /**
     * Draws the chosen message at the fixed point (8, 64); msg must be one of the codes above or
     * the array access throws.
     */
    public void drawMessage(Graphics g, int msg) {
        g.drawImage(this.messages[msg], 8, 64, Graphics.TOP | Graphics.LEFT);
    }
    
    public void drawCols(final Graphics g) {
        // Headers start at x 16 and step 16, the same spacing Grid.reset gives cell x positions,
        // so header 3 lands at 16 + 3*16 = 64, directly above column 3.
        int x = 16, y = 0;
        
        for(int I = 0; I < this.colRef.length; I++) {
            g.drawImage(this.colRef[I], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.cellBorder, x, y, Graphics.TOP | Graphics.LEFT);
            x += 16;
        }
    }
    
    public void drawRows(final Graphics g) {
        // Row headers sit at x 0 and step 13 from y 13, matching cell y positions, so row 2 is at
        // 13 + 2*13 = 39.
        int x = 0, y = 13;
        
        for(int I = 0; I < this.rowRef.length; I++) {
            g.drawImage(this.rowRef[I], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.cellBorder, x, y, Graphics.TOP | Graphics.LEFT);
            y += 13;
        }
    }
    
    public void drawShip(final Graphics g, Ship ship, Grid playerGrid) {
        if(ship.orientation == Ship.HORIZONTAL) {
            //Horizontal Ship
            int x = ship.startRow;
            // The row stays fixed and the column runs from startCol to endCol inclusive: the start
            // cell gets the back image, the end cell the front image, and the cells between get
            // the center image, while a one-cell ship gets only the back image.
            for(int I = ship.startCol; I <= ship.endCol; I++) {
                if(I == ship.startCol)
                    g.drawImage(this.backHorizontal, playerGrid.grid[x][I].x, playerGrid.grid[x][I].y, Graphics.TOP | Graphics.LEFT);
                else if(I == ship.endCol)
                    g.drawImage(this.frontHorizontal, playerGrid.grid[x][I].x, playerGrid.grid[x][I].y, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(this.centerHorizontal, playerGrid.grid[x][I].x, playerGrid.grid[x][I].y, Graphics.TOP | Graphics.LEFT);
            }
        } else if(ship.orientation == Ship.VERTICAL) {
            //Vertical Ship
            int y = ship.startCol;
            // Same scheme down a fixed column; an orientation that is neither constant draws
            // nothing.
            for(int I = ship.startRow; I <= ship.endRow; I++) {
                if(I == ship.startRow)
                    g.drawImage(this.backVertical, playerGrid.grid[I][y].x, playerGrid.grid[I][y].y, Graphics.TOP | Graphics.LEFT);
                else if(I == ship.endRow)
                    g.drawImage(this.frontVertical, playerGrid.grid[I][y].x, playerGrid.grid[I][y].y, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(this.centerVertical, playerGrid.grid[I][y].x, playerGrid.grid[I][y].y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Only slots 0 to placedShips-1 are drawn, so ships must sit in those slots in placement
     * order.
     */
    public void drawShips(final Graphics g, Grid playerGrid) {
        for(int Z = 0; Z < playerGrid.placedShips; Z++) {
            Ship ship = playerGrid.ships[Z];
            this.drawShip(g, ship, playerGrid);
        }
    }
    
    public void drawGrid(final Graphics g, boolean drawMarker, Grid playerGrid) {
        this.drawCols(g);
        this.drawRows(g);
        
        // Every cell gets the plain cell image at its stored position, and anything drawn
        // afterwards covers it; drawMarker is not read here.
        for(int I = 0; I < playerGrid.grid.length; I++) {
            for(int J = 0; J < playerGrid.grid[I].length; J++) {
                g.drawImage(this.cellImg, playerGrid.grid[I][J].x, playerGrid.grid[I][J].y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    public void drawGridLines(final Graphics g, boolean drawMarker, Grid playerGrid) {
        for(int I = 0; I < playerGrid.grid.length; I++) {
            for(int J = 0; J < playerGrid.grid[I].length; J++) {
                // Each cell gets at most one status image, checked in the order BLOWNUP, SUNK,
                // MARKED; any other status shows only the border.
                if(playerGrid.grid[I][J].status == Cell.BLOWNUP)
                    g.drawImage(this.boom, playerGrid.grid[I][J].x, playerGrid.grid[I][J].y, Graphics.TOP | Graphics.LEFT);
                else if(playerGrid.grid[I][J].status == Cell.SUNK)
                    g.drawImage(this.bubbles, playerGrid.grid[I][J].x, playerGrid.grid[I][J].y, Graphics.TOP | Graphics.LEFT);
                else if(playerGrid.grid[I][J].status == Cell.MARKED)
                    g.drawImage(markedImg, playerGrid.grid[I][J].x, playerGrid.grid[I][J].y, Graphics.TOP | Graphics.LEFT);
                
                // The border goes after the status image so it stays visible on top of it.
                g.drawImage(cellBorder, playerGrid.grid[I][J].x, playerGrid.grid[I][J].y, Graphics.TOP | Graphics.LEFT);
                if(I == playerGrid.selectedY && J == playerGrid.selectedX && drawMarker)
                    g.drawImage(selectedImg, playerGrid.grid[I][J].x, playerGrid.grid[I][J].y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

}
