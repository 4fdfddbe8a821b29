package QMobileEngine;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Licence check. The licence server, at the address in the system property "activation.url",
 * receives this phone's code and says whether an entered activation code is valid; only its
 * answer "valid" records the activation. The record store named appName holds: 1 score (one byte
 * per digit), 2 activation flag, 3 this phone's code, 4 player name.
 */
public class Activation {

    public TextField cf2;
    /**
     * Set by the caller while the code form is shown.
     */
    public boolean getCodeStatus = false;
    private String appName;

    public Activation(String appName) {
        this.appName = appName;
    }

    /**
     * Creates the four records when the store is new; the phone's code is drawn once here.
     */
    public void initRecordStore() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(appName, true);
            if(recordStore.getNumRecords() == 0) {
                byte[][] records = {{0}, {0}, String.valueOf(new Rand().rand(100000, 999999)).getBytes(), {}};
                for(int i = 0; i < records.length; i++) {
                    recordStore.addRecord(records[i], 0, records[i].length);
                }
            }
            recordStore.closeRecordStore();
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Returns true only when this phone has been activated.
     */
    public boolean needActivating() {
        return getRecord(2)[0] == 1;
    }

    public Form activationForm() {
        Form form = new Form(appName + " Activation");
        cf2 = new TextField("Activation Code:", "", 10, TextField.NUMERIC);
        form.append("Get Code sends this phone's code to the licence server, which returns an activation code.");
        form.append(cf2);
        form.addCommand(new Command("Submit Code", Command.SCREEN, 1));
        form.addCommand(new Command("Get Code", Command.SCREEN, 2));
        form.addCommand(new Command("Exit", Command.EXIT, 3));
        return form;
    }

    public Form getCodeForm() {
        Form form = new Form("Get Code");
        form.append(new StringItem("Your Code: ", phoneCode()));
        form.append("Press Get Code again to send it.");
        form.addCommand(new Command("Get Code", Command.SCREEN, 1));
        return form;
    }

    public void sendCode() {
        askServer("/code?code=" + phoneCode());
    }

    public boolean submitCode() {
        boolean valid = askServer("/activate?code=" + phoneCode() + "&key=" + cf2.getString()).equals("valid");
        if(valid) {
            try {
                RecordStore recordStore = RecordStore.openRecordStore(appName, true);
                recordStore.setRecord(2, new byte[] {1}, 0, 1);
                recordStore.closeRecordStore();
            } catch(Exception e) {
                System.out.println(e);
            }
        }
        return valid;
    }

    private String phoneCode() {
        return new String(getRecord(3));
    }

    private byte[] getRecord(int recordId) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(appName, true);
            byte[] data = recordStore.getRecord(recordId);
            recordStore.closeRecordStore();
            return data;
        } catch(Exception e) {
            System.out.println(e);
            return new byte[] {0};
        }
    }

    /**
     * Returns the server's answer, or "" when it can't be reached.
     */
    private String askServer(String path) {
        StringBuffer answer = new StringBuffer();
        try {
            InputStream in = Connector.openInputStream(System.getProperty("activation.url") + path);
            for(int ch = in.read(); ch != -1; ch = in.read()) {
                answer.append((char) ch);
            }
            in.close();
        } catch(Exception e) {
            System.out.println(e);
        }
        return answer.toString().trim();
    }
}
