/*
 * Two-phone link for the multiplayer game over Bluetooth L2CAP, using the JSR-82 API. The host
 * (startGame true) runs startServer on a background thread: it becomes discoverable, publishes a
 * service under UUID_STRING and waits for a connection. The joiner starts a device inquiry,
 * receives the found devices in deviceInquiryFinished, lets the user pick one with Select,
 * searches it for the service and opens the link in serviceSearchFinished. Either side then runs
 * startReciever on its own thread, which passes each packet to a Parser and acts on the parsed
 * requests and responses through battleshipPanel; outgoing messages are built by the Parser and
 * written by sendMessage.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Bluetooth implements CommandListener, Runnable {
    //Bluetooth connection elements

    Form mainForm = null;
    ChoiceGroup devices = null;

    Command exit = null;
    Command start = null;
    Command connect = null;
    Command send = null;
    Command select = null;

    StringItem status = null;

    LocalDevice local = null;
    RemoteDevice[] rDevices;

    ServiceRecord service = null;
    DiscoveryAgent agent = null;

    L2CAPConnectionNotifier notifier;
    /**
     * The one open link: on the host it comes from notifier.acceptAndOpen, on the joiner from the
     * service URL; sendMessage and the receive loop both use it.
     */
    L2CAPConnection connection = null;

    boolean server = false;

    String message;

    /**
     * Service UUID shared by server and client.
     */
    private final static String UUID_STRING = "112233445566778899AABBCCDDEEFF";

    Thread tt;
    Display display;
    Bluetooth cc;
    /**
     * Loop flag for startReciever, cleared by EXIT and by a receive IOException.
     */
    boolean running = false;
    // Parser stuff
    Parser par;
    OutputStream out;
    boolean startGame;
    battleshipPanel parent;

    public Bluetooth(battleshipPanel parent, boolean startGame) {
        cc = this;

        running = true;
        this.startGame = startGame;
        this.parent = parent;

        mainForm = new Form("Searching for Devices...");
        devices = new ChoiceGroup(null, Choice.EXCLUSIVE);

        exit = new Command("EXIT", Command.EXIT, 1);
        start = new Command("START", Command.SCREEN, 2);
        connect = new Command("CONNECT", Command.SCREEN, 2);
        send = new Command("SEND", Command.SCREEN, 2);
        select = new Command("Select", Command.SCREEN, 2);
        status = new StringItem("status : ", null);

        mainForm.setCommandListener(this);

        // get local device and discovery agent
        try {

            // If this fails, agent stays null, and the joiner's startInquiry below then throws
            // NullPointerException, which is caught and shown as status text.
            local = LocalDevice.getLocalDevice();
            agent = local.getDiscoveryAgent();
        } catch(BluetoothStateException bse)
        {
            status.setText("BluetoothStateException unable to start:" + bse.getMessage());
            try {Thread.sleep(1000);} catch(InterruptedException ie) {}
        }

        // the player who starts the game runs the server
        if(startGame)
        {
            //this device hosts the game as player 1
            par = new Parser("Player 1");

            // The server runs on its own thread because acceptAndOpen blocks until the joiner
            // connects, so the constructor can return meanwhile.
            Thread t = new Thread()
            {
                public void run()
                {
                    startServer();
                }
            };

            t.start();
        }
        else
        {
            //this bluetooth device should come up with a list of available device, user should select one to play
            par = new Parser("Player 2");
            status.setText("Searching for Devices...");

            mainForm.removeCommand(connect);
            mainForm.removeCommand(start);
            mainForm.append(devices);

            // Discovery runs asynchronously: the discoverer is handed this object, and
            // deviceInquiryFinished fills the list the user chooses from.
            DeviceDiscoverer discoverer = new DeviceDiscoverer(this);
            try {

                agent.startInquiry(DiscoveryAgent.GIAC, discoverer);
            } catch(IllegalArgumentException iae) {
                status.setText("BluetoothStateException :" + iae.getMessage());
            } catch(NullPointerException npe) {
                status.setText("BluetoothStateException :" + npe.getMessage());
            } catch(BluetoothStateException bse) {
                status.setText("BluetoothStateException :" + bse.getMessage());
            }
        }
    }

    public void commandAction(Command cmd, Displayable disp)
    {
        if(cmd == exit) {
            running = false;
            releaseResources();
        } else if(cmd == start) {

            Thread t = new Thread()
            {
                public void run()
                {
                    startServer();
                }
            };

            t.start();
        } else if(cmd == connect) {

            status.setText("searching for devices...");

            mainForm.removeCommand(connect);
            mainForm.removeCommand(start);
            mainForm.append(devices);

            DeviceDiscoverer discoverer = new DeviceDiscoverer(this);
            try {

                agent.startInquiry(DiscoveryAgent.GIAC, discoverer);
            } catch(IllegalArgumentException iae) {
                status.setText("BluetoothStateException :" + iae.getMessage());
            } catch(NullPointerException npe) {
                status.setText("BluetoothStateException :" + npe.getMessage());
            } catch(BluetoothStateException bse) {
                status.setText("BluetoothStateException :" + bse.getMessage());
            }

        } else if(cmd == select) {
            // Select reports the opponent as connected and shows the game at once; the link itself
            // is only opened later, in serviceSearchFinished.
            parent.opponentConnected();
            status.setText("searching devices for service...");

            int index = devices.getSelectedIndex();
            // Removes the device list, the last item appended to the form, and the Select command,
            // so the choice cannot be made twice.
            mainForm.delete(mainForm.size()-1);
            mainForm.removeCommand(select);

            ServiceDiscoverer serviceDListener = new ServiceDiscoverer(this);
            int attrSet[] = {0x0100};
            UUID uuidSet[] = new UUID[1];
            uuidSet[0] = new UUID(UUID_STRING, false);

            try {

                agent.searchServices(attrSet, uuidSet, rDevices[index], serviceDListener);
            } catch(IllegalArgumentException iae) {
                status.setText("BluetoothStateException :" + iae.getMessage());
            } catch(NullPointerException npe) {
                status.setText("BluetoothStateException :" + npe.getMessage());
            } catch(BluetoothStateException bse) {
                status.setText("BluetoothStateException :" + bse.getMessage());
            }
            parent.app.displayGame();

        }

    }

    /**
     * Callback after inquiry: fills the choice list with friendly names; if a name lookup fails,
     * that entry shows the device address instead, so indexes still match rDevices. Select is
     * offered only when a device was found.
     */
    public void deviceInquiryFinished(RemoteDevice[] rDevices, String message) {
        this.rDevices = rDevices;

        String[] deviceNames = new String[rDevices.length];

        for(int k=0;k<rDevices.length;k++) {
            try {
                deviceNames[k] = rDevices[k].getFriendlyName(false);
            } catch(IOException ioe) {
                status.setText("IOException :" + ioe.getMessage());
                deviceNames[k] = rDevices[k].getBluetoothAddress();
            }
        }

        for(int l=0;l<deviceNames.length;l++) {
            devices.append(deviceNames[l], null);
        }

        if(rDevices.length > 0)
            mainForm.addCommand(select);

        status.setText(message);
    }

    public void serviceSearchFinished(ServiceRecord service, String message) {
        String url = "";
        this.service = service;

        status.setText(message);

        try {
            // In getConnectionURL, 0 asks for neither authentication nor encryption and false does
            // not require this side to be master; if the call throws, url stays empty.
            url = service.getConnectionURL(0, false);
        } catch(IllegalArgumentException iae) {}

        try {
            connection = (L2CAPConnection)Connector.open(url);
            status.setText("connected...");

            // Runs this object's run method, the same receive loop the host starts after
            // accepting.
            Thread t = new Thread(this);
            t.start();
        } catch(IOException ioe) {
            status.setText("IOException :" + ioe.getMessage());
        }

    }

    public void run() {
        running = true;
        startReciever();
    }

    public void startServer() {
        mainForm.removeCommand(connect);
        mainForm.removeCommand(start);

        try {

            // Being discoverable under GIAC lets the joiner's general inquiry find this phone; the
            // btl2cap URL publishes a service with UUID_STRING, the UUID the joiner searches for.
            local.setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:"
                    + UUID_STRING + ";name=" + "L2CAPChat");

            status.setText("server running...");

            // An IOException anywhere here leaves only a status message and no receive thread.
            connection = notifier.acceptAndOpen();

            parent.opponentConnected();

            Thread t = new Thread(this);
            t.start();
        } catch(IOException ioe) {
            status.setText("IOException :" + ioe.getMessage());
        }
    }

    public void startReciever()
    {
        while(running)
        {
            try {
                // Polls every millisecond instead of blocking in receive. The buffer is sized to
                // the receive MTU so a whole packet fits, and each packet is decoded as one
                // message with the platform default charset, matching getBytes in sendMessage.
                if(connection.ready()) {

                    int receiveMTU = connection.getReceiveMTU();
                    if(receiveMTU > 0) {
                        byte[] data = new byte[receiveMTU];

                        int length = connection.receive(data);
                        message = new String(data, 0, length);
                        par.processMessage(message);
                        // Queued requests and responses are acted on here, on the receive thread.
                        processStacks();
                    }
                }

                Thread.sleep(1);
            } catch(IOException ioe) {
                // The link is gone: stop polling and tell the game.
                running = false;
                parent.connectionLost();
            } catch(Exception e) {
                   System.out.println(e);
            }
        }
    }

    public void sendMessage(String msg)
    {
        try {
            // Each call sends one L2CAP packet; the receive thread also calls it while answering
            // requests.
            byte[] data = msg.getBytes();
            connection.send(data);

        } catch(IOException ioe) {
            status.setText("IOException :" + ioe.getMessage());
            parent.connectionLost();
        }
    }

    public void releaseResources() {
        try {
            // A failure closing the connection skips closing the notifier and is reported as a
            // lost connection.
            if(connection != null)
                connection.close();
            if(notifier != null)
                notifier.close();

        } catch(IOException ioe) {
            parent.connectionLost();
        }
    }


    public void processStacks()
    {

        // All requests are handled before any response; both are popped, so items queued together
        // are handled last in, first out.
        while(par.requests.empty() == false)
        {
            String action = (String)par.requests.pop();

                    performRequest(action);

        }
        while(par.responses.empty() == false)
        {
            Response action = (Response) par.responses.pop();
            responseAction(action);

        }
    }

    public void performRequest(String action)
    {
        // IS_READY is checked on its own, outside the else-if chain below.
        if(action.startsWith("IS_READY")){
            parent.waitingForShips=false;
            parent.repaint();
        }
        if(action.startsWith("HOW_MANY_SHIPS_SUNK")){
            sendMessage(par.integerResponse(5, "HOW_MANY_SHIPS_SUNK"));
        }
        else if(action.startsWith("IT_IS_MY_TURN")){
            parent.switchTurn();
            sendMessage(par.booleanResponse(true, "IT_IS_MY_TURN"));
        }
        else if(action.startsWith("FIRE_AT_CELL=")){
            // For FIRE_AT_CELL=(3,7), rs is the text between ( and the first comma, 3, and cs the
            // text up to ), 7.
            String rs = action.substring(action.indexOf("(")+1, action.indexOf(","));
            String cs = action.substring(action.indexOf(",")+1,action.indexOf(")"));

            int r = Integer.parseInt(rs);
            int c = Integer.parseInt(cs);

            boolean result = parent.fireFromBlue(r,c);
            // The reply is keyed by the full request text so the shooter's responseAction can read
            // the coordinates back. On a miss this side claims the turn: the shooter's
            // performRequest calls switchTurn and answers true, and that answer makes this side's
            // responseAction call myTurn. With no ships left, I_LOST follows.
            sendMessage(par.booleanResponse(result, action));
            sendMessage(par.integerResponse(parent.playerGrid.shipCount, "HOW_MANY_SHIPS_SUNK"));

            if(!result) //we missed now it is the others turn
                sendMessage(par.itIsMyTurnRequest());

            if(parent.playerGrid.shipCount == 0)
                sendMessage(par.iLost());

        }
        else if(action.startsWith("I_LOST")){
            // The losing side receives this acknowledgement in responseAction and calls iLost.
            sendMessage(par.booleanResponse(true, "I_LOST"));
            parent.iWin();
        }
        else if(action.startsWith("START_NEW_GAME")){
            parent.resetGrid();
            parent.resetMulti();

        }
        else if(action.startsWith("BUBBLE_UP=")){
            String str = action;
            int startR, startC, endR, endC, or;

            // Reads five comma-separated numbers, cutting off each one once read: for
            // BUBBLE_UP=(1,2,1,4,0), startR is 1, str becomes 2,1,4,0) and startC is 2, and so on
            // to or 0 before the ).
            startR=Integer.parseInt(str.substring(str.indexOf("(")+1,str.indexOf(",")));
            str=str.substring(str.indexOf(",")+1,str.length());
            startC=Integer.parseInt(str.substring(0,str.indexOf(",")));
            str=str.substring(str.indexOf(",")+1,str.length());
            endR=Integer.parseInt(str.substring(0,str.indexOf(",")));
            str=str.substring(str.indexOf(",")+1,str.length());
            endC=Integer.parseInt(str.substring(0,str.indexOf(",")));
            str=str.substring(str.indexOf(",")+1,str.length());
            or=Integer.parseInt(str.substring(0, str.indexOf(")")));

            parent.enemyGrid.bubbleCells(startR, startC, endR, endC, or);
            parent.repaint();
        }

    }

    public void responseAction(Response action)
    {
       // action.key is the text of the request being answered and action.value the reply;
       // coordinates come from the key as in performRequest, and any value starting with true
       // counts as a hit.
       if(action.key.startsWith("FIRE_AT_CELL="))
        {

            boolean result = false;

            String rs = action.key.substring(action.key.indexOf("(")+1, action.key.indexOf(","));
            String cs = action.key.substring(action.key.indexOf(",")+1,action.key.indexOf(")"));

            if(action.value.startsWith("true")){
                result = true;
            }
            parent.fireResult(Integer.parseInt(rs), Integer.parseInt(cs), result);
        }
        else if(action.key.startsWith("HOW_MANY_SHIPS_SUNK")){
            // The value is the opponent's playerGrid.shipCount, sent after each shot.
            parent.updateShipCount(Integer.parseInt(action.value));
        }
        else if(action.key.startsWith("IT_IS_MY_TURN")){
            if(action.value.startsWith("true"))
                parent.myTurn();
        }
        else if(action.key.startsWith("I_LOST")){
            parent.iLost();
        }
    }

    public void fireAtCell(int r, int c)
    {
        // Requests like this one are answered later, through responseAction on the receive thread.
        sendMessage(par.fireAtCellRequest(r,c));
    }

    public void sendReady(){
        sendMessage(par.isReadyRequest());
    }

    public void bubbleUp(int startr, int startc, int endr, int endc, int or){
        sendMessage(par.bubbleUp(startr, startc, endr, endc, or));
    }

    public void newGame(){
        sendMessage(par.requestNewGame());
    }

    /**
     * Splits on each occurrence of separator; adjacent separators give empty strings and no
     * separator gives the whole string, so split("a,,b", ",") yields a, an empty string and b. The
     * result always has at least one element.
     */
    private String[] split(String original, String separator) {
        Vector nodes = new Vector();

        // Parse nodes into vector
        int index = original.indexOf(separator);
        while(index >= 0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement( original );

        // Create split string array
        String[] result = new String[ nodes.size() ];
        if( nodes.size() > 0 ) {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt( loop );
            }
        }
        return result;
    }

}
