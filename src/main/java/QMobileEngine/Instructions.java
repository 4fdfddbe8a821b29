package QMobileEngine;

import javax.microedition.lcdui.Form;

/**
 * Instructions screen; the caller adds its own commands.
 */
public class Instructions {

    public Form InstructionsView(String text) {
        Form view = new Form("Instructions");
        view.append(text);
        return view;
    }
}
