/*
 * Keeps the player's score in record 1 and name in record 4 of a RecordStore, asks for a name
 * through a Form when the stored one is blank, and paints a score screen on this Canvas. highscore
 * loads both records and either shows the screen or sets needsName. highscoreNameChange builds the
 * name form, and highscoreSubmitName saves its text, so the form must exist first. getTopFive and
 * submitScore each run a closure on a new thread; topFiveText is painted as newline-separated
 * rows.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class Highscore extends Canvas {
    
    /**
     * Read once, when the object is built, and used to clear the background in paint.
     */
    private int width = this.getWidth();
    private int height = this.getHeight();
    String yourScore;
    /**
     * Split on newlines in paint, with each piece drawn as one row.
     */
    StringBuffer topFiveText = new StringBuffer();
    String playerName;
    String recordStoreName;
    private StringBuffer scoreBuffer;
    private Display display;
    private TextField nameField;
    public Form nameForm;
    public boolean needsName = false;
    private Font font;
    
    public Highscore(String recordStoreName, Display display) {
        this.recordStoreName=recordStoreName;
        this.display = display;
        this.font = Font.getDefaultFont();
        try {
            Image.createImage("/qstuff2.png");
            Image.createImage("/Highscore.png");
        } catch(Exception e) { }
    }
    
    /**
     * setScore stores one byte per digit, so appending each byte as a number rebuilds the text:
     * 407 stored as {4,0,7} becomes "407" and then 407. If the read fails, the exception is
     * printed and parsing uses whatever scoreBuffer held before, or throws if it was never set.
     */
    public int getCurrentHighScore() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] scoreRecord = recordStore.getRecord(1);
            scoreBuffer = new StringBuffer();
            for(int i=0; i< scoreRecord.length; i++){
                scoreBuffer.append(scoreRecord[i]);
            }
            recordStore.closeRecordStore();
        } catch(Exception e) {
            System.out.println(e);
        }
        return Integer.parseInt(scoreBuffer.toString());
    }
    
    /**
     * Record 1 must already exist, because RecordStore.setRecord throws for a missing ID. A
     * negative score fails at parsing "-", and the exception is printed before anything is stored.
     */
    public void setScore(int score) {
        try{
            String level = String.valueOf(score);
            RecordStore recordStore =   RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // each decimal digit is stored as its own byte
            for(int i=0; i < level.length(); i++) {
                char[] digitChar ={level.charAt(i)};
                String digit= new String(digitChar);
                // write keeps the low byte, which here is a single digit from 0 to 9.
                baos.write(Integer.parseInt(digit));
            }
            byte[] recData = baos.toByteArray();
            recordStore.setRecord(1, recData, 0, recData.length);
            recordStore.closeRecordStore();
        }catch(Exception e){
            System.out.println(e);
        }
    }
    
    public void highscore() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] scoreRecord = recordStore.getRecord(1);
            scoreBuffer = new StringBuffer();
            for(int i=0; i< scoreRecord.length; i++){
                scoreBuffer.append(scoreRecord[i]);
            }
            byte[] nameRecord = recordStore.getRecord(4);
            playerName = new String(nameRecord);
            recordStore.closeRecordStore();
        } catch(Exception e) {
            System.out.println(e);
        }
        // Either test being true counts the name as missing; the screen is then not shown.
        if(playerName.trim() == "" | playerName.trim().compareTo("") == 0) {
            this.needsName = true;
            return;
        } else{
            yourScore = scoreBuffer.toString();
            display.setCurrent(this);
            repaint();
        }
    }
    
    public void highscoreNameChange() {
        this.nameForm = new Form("Player Name:");
        
        Command nextCommand = new Command("Next", Command.ITEM, 0);
        
        // setMaxSize then cuts the 100-character limit to 4.
        nameField = new TextField("Please Enter a Player Name to Continue:", "", 100, TextField.ANY);
        nameField.setMaxSize(4);
        nameForm.append(nameField);
        nameForm.addCommand(nextCommand);
        
        // This method sets no CommandListener, so handling the Next command is up to the caller.
        display.setCurrent(this.nameForm);
    }
    
    /**
     * Needs nameField from highscoreNameChange. The text is stored as default-encoding bytes, the
     * same encoding highscore uses to decode it.
     */
    public void highscoreSubmitName() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] rec = this.nameField.getString().getBytes();
            recordStore.setRecord(4, rec, 0, rec.length);
            recordStore.closeRecordStore();
            this.playerName = this.nameField.getString();
        }catch(Exception e){
            System.out.println(e);
            e.printStackTrace();
        }
    }
    
    /**
     * Clears to black, draws red header lines, white top-five rows and a red footer, and moves
     * down one font height plus one pixel per line.
     */
    public void paint(Graphics g) {
        g.setFont(this.font);
        g.setColor(0x00000000);
        g.fillRect(0, 0, this.width, this.height);
        
        int y = 5;
        
        g.setColor(255, 0, 0);
        g.drawString("Player Name: " + this.playerName, 10, y, Graphics.TOP | Graphics.LEFT);
        y += this.font.getHeight() + 1;
        g.drawString("Your Highscore: " + this.yourScore, 10, y, Graphics.TOP | Graphics.LEFT);
        y += this.font.getHeight() + 1;
        g.drawString("Top 5 Rankings:", 10, y, Graphics.TOP | Graphics.LEFT);
        y += this.font.getHeight() + 1;
        
        String[] lines = split(topFiveText.toString(), "\n");
        
        g.setColor(255, 255, 255);
        for(int I = 0; I < lines.length; I++) {
            g.drawString(lines[I], 10, y, Graphics.TOP | Graphics.LEFT);
            y += this.font.getHeight() + 1;
        }
        
        // The extra step leaves a blank line before the footer.
        y += this.font.getHeight() + 1;
        
        g.setColor(0x00ff0000);
        g.drawString("Full Table at:", 10, y, Graphics.TOP | Graphics.LEFT);
        y += this.font.getHeight() + 1;
        g.drawString("http://highscores.example", 10, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Always returns at least one element. "a\nb\n" gives "a", "b" and "", and an empty string
     * gives a single "".
     */
    private static String[] split(final String strString, final String strDelimiter) {
        Vector splitArray = new Vector();
        
        String strStringBuff = strString;
        
        int splitIndex = strStringBuff.indexOf(strDelimiter);
        
        while(splitIndex >= 0) {
            splitArray.addElement(strStringBuff.substring(0, splitIndex));
            strStringBuff = strStringBuff.substring(splitIndex + strDelimiter.length());
            splitIndex = strStringBuff.indexOf(strDelimiter);
        }
        splitArray.addElement(strStringBuff);
        
        String[] returnStringArray = new String[splitArray.size()];
        if(splitArray.size() > 0)
            for(int I = 0; I < splitArray.size(); I++) {
                returnStringArray[I] = (String)splitArray.elementAt(I);
            }
        
        return returnStringArray;
    }
    
    /**
     * Starts a new thread on each call, so the caller returns at once.
     */
    public void getTopFive() {
        HighscoreClosure r = new HighscoreClosure(this);
        Thread t1 = new Thread(r);
        t1.start();
    }
    
    /**
     * Like getTopFive, this starts a separate thread on every call.
     */
    public void submitScore() {
        HighscoreSubmitClosure r = new HighscoreSubmitClosure(this);
        Thread t1 = new Thread(r);
        t1.start();
    }
    
    protected void keyPressed(int keyCode) {
        getGameAction(keyCode);
        getGameAction(keyCode);
    }
}
