/**
 * Turns game messages into tagged text and back for a player identified by name. The outgoing
 * builders reset the shared buffer through headTag, append one Request or Response element, close
 * with tailTag and return the text. processMessage goes the other way: it pulls the sender's
 * Player element, then Request and Response elements, out of a message and pushes those from other
 * players onto the requests and responses stacks. The three tag arrays are parallel, and their
 * order (Player, Request, Response) sets the order in which processMessage scans.
 */
public class Parser {

    /**
     * Reused by every builder; headTag clears it first, so only the latest message is ever held.
     */
    public StringBuffer buffer;
    public String playerName;
    public java.util.Stack requests;
    public java.util.Stack responses;
    /**
     * openTags[i] pairs with closeTags[i]; processMessage relies on the same index in both arrays.
     */
    public String[] openTags;
    public String[] closeTags;
    
    /** Constructor */
    public Parser(String aPlayerName) {
        playerName = aPlayerName;

        buffer = new StringBuffer();

        openTags = new String[3];
        closeTags = new String[3];

        // Setup open and close tags
        openTags[0] = "<Player>";
        openTags[1] = "<Request>";
        openTags[2] = "<Response>";
        closeTags[0] = "</Player>";
        closeTags[1] = "</Request>";
        closeTags[2] = "</Response>";

        // Create inbound requests/responses
        requests = new java.util.Stack();
        responses = new java.util.Stack();

        // This sample's sender is "Player 1", so unless aPlayerName equals that name, "test" is
        // pushed onto requests. The outer element is never examined, so its name does not matter.
        processMessage("<Bluetooth><Player>Player 1</Player><Request>test</Request></Bluetooth>");

    }

    /**
     * The surrounding element is ignored; only the three inner tag types are read.
     */
    public void processMessage(String aMessage) {
        String message = aMessage;
        int startIndex = 0;
        int endIndex = 0;

        String player = "";

        // Proccess Messages from other players
        for(int i=0; i<openTags.length; i++) {
            // message is cut down after each element and is not reset between tag types. A Request
            // or Response placed before the last Player element would be discarded before its
            // pass.
            startIndex = message.indexOf(openTags[i]);
            while(startIndex >= 0) {
                startIndex += openTags[i].length();
                // Takes the first closing tag in the remaining text. If it is missing, endIndex is
                // -1 and substring throws StringIndexOutOfBoundsException.
                endIndex = message.indexOf(closeTags[i]);

                String data = "";
                if(openTags[i].equals("<Player>")) {
                    player = message.substring(startIndex, endIndex);
                }
                else
                if(openTags[i].equals("<Request>") && playerName.equals(player) != true) {
                    requests.addElement(message.substring(startIndex, endIndex));
                }
                else 
                if(openTags[i].equals("<Response>") && playerName.equals(player) != true) {
                    Response newResponse = new Response();
                    String key, value;
                    key = value = "";
                    data = message.substring(startIndex, endIndex);
                    // Splits at the first colon, so "HOW_MANY_SHIPS_SUNK:4" gives key
                    // "HOW_MANY_SHIPS_SUNK" and value "4". Data without a colon makes indexOf
                    // return -1, and substring(0, -1) throws.
                    key = data.substring(0, data.indexOf(":"));
                    value = data.substring(data.indexOf(":") + 1, data.length());
                    newResponse.key = key;
                    newResponse.value = value;
                    responses.addElement(newResponse);
                }

                // Drops everything up to and including this closing tag, so the next indexOf finds
                // the following element of the same type.
                message = message.substring(endIndex + closeTags[i].length(), message.length());
                startIndex = message.indexOf(openTags[i]);
            }
        }
    }
    
    // Messages from this player to other players
    public String isReadyRequest()
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("IS_READY");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    public String itIsMyTurnRequest()
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("IT_IS_MY_TURN");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    public String howManyShipsSunkRequest()
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("HOW_MANY_SHIPS_SUNK");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    /**
     * For example, bubbleUp(1,2,1,4,0) sends the request BUBBLE_UP=(1,2,1,4,0) inside the usual
     * Battleship and Player wrapper.
     */
    public String bubbleUp(int sRow, int sCol, int eRow, int eCol, int anOrientation)
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("BUBBLE_UP=(");
        buffer.append(String.valueOf(sRow));
        buffer.append(",");
        buffer.append(String.valueOf(sCol));
        buffer.append(",");
        buffer.append(String.valueOf(eRow));
        buffer.append(",");
        buffer.append(String.valueOf(eCol));
        buffer.append(",");
        buffer.append(String.valueOf(anOrientation));
        buffer.append(")");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    public String fireAtCellRequest(int row, int col)
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("FIRE_AT_CELL=(");
        buffer.append(String.valueOf(row));
        buffer.append(",");
        buffer.append(String.valueOf(col));
        buffer.append(")");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    public String iLost()
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("I_LOST");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    public String requestNewGame()
    {
        headTag();
        buffer.append("<Request>");
        buffer.append("START_NEW_GAME");
        buffer.append("</Request>");
        tailTag();
        return buffer.toString();
    }
    
    /**
     * The value is written after the key, so booleanResponse(false, "IS_READY") produces
     * IS_READY:false. processMessage splits this text back at the colon.
     */
    public String booleanResponse(boolean aValue, String aKey)
    {
        headTag();
        buffer.append("<Response>");
        buffer.append(aKey);
        buffer.append(":");
        buffer.append(String.valueOf(aValue));
        buffer.append("</Response>");
        tailTag();
        return buffer.toString();
    }
    
    public String integerResponse(int aValue, String aKey)
    {
        headTag();
        buffer.append("<Response>");
        buffer.append(aKey);
        buffer.append(":");
        buffer.append(String.valueOf(aValue));
        buffer.append("</Response>");
        tailTag();
        return buffer.toString();
    }
    
    public void headTag()
    {
        // Clearing first is what lets every builder return only its own message, not the text of
        // earlier ones.
        buffer.delete(0, buffer.length());
        buffer.append("<Battleship>");
        buffer.append("<Player>");
        buffer.append(playerName);
        buffer.append("</Player>");
    }
    
    public void tailTag()
    {
        buffer.append("</Battleship>");
    }
    
    /**
     * Splits a string based upon a apearance of a delimiter
     */
    public String[] split(String aString, String aDelimiter)
    {
        java.util.Vector vector = new java.util.Vector();
        String theString = aString;
        String delimiter = aDelimiter;
        
        // For example, split("a,b,", ",") returns {"a","b",""}: trailing and adjacent delimiters
        // produce empty strings. An empty delimiter keeps pos at 0 and the loop never ends.
        int pos = theString.indexOf(delimiter);
        
        while(pos >= 0)
        {
            vector.addElement(theString.substring(0, pos));
            theString = theString.substring(pos + delimiter.length());
            pos = theString.indexOf(delimiter);
        }
        
        // The text after the last delimiter is always added, so the result has at least one
        // element, and splitting text with no delimiter returns it whole.
        vector.addElement(theString);
        
        String[] returnString = new String[vector.size()];
        if(vector.size() > 0)
        {
            for(int i=0; i<vector.size(); i++)
            {
                returnString[i] = (String)vector.elementAt(i);
            }
        }
        
        return returnString;
    }
    
    
}
