package QMobileEngine;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * Sound setting: soundForm offers On and Off, and Save is left to the caller's listener, which
 * passes the chosen index to setSound.
 */
public class Sound {

    public Form soundForm;
    public ChoiceGroup cg;
    public Command Save;
    /**
     * 1 means on, 0 off.
     */
    private int soundStatus = 1;

    public Sound(String appName) {
        cg = new ChoiceGroup("Sound", Choice.EXCLUSIVE, new String[] {"On", "Off"}, null);
        Save = new Command("Save", Command.SCREEN, 1);
        soundForm = new Form(appName);
        soundForm.append(cg);
        soundForm.addCommand(Save);
    }

    /**
     * index is the selected entry of cg: 0 turns sound on, 1 turns it off.
     */
    public void setSound(int index) {
        soundStatus = (index == 0) ? 1 : 0;
    }

    public int getSoundStatus() {
        return soundStatus;
    }
}
