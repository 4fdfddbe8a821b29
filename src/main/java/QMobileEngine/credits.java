package QMobileEngine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * Credits screen with a "Back" command of its own; the caller sets the listener.
 */
public class credits {

    public Form creditsView(String appName, String version, String year) {
        Form view = new Form("Credits");
        view.append(appName + "\nVersion " + version + "\n(c) " + year);
        view.addCommand(new Command("Back", Command.BACK, 1));
        return view;
    }
}
