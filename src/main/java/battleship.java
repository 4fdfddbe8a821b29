/*
 * Runs the game's menus and screens. The constructor loads the menu icons. startApp shows a splash
 * screen, then either the activation form or the main menu, and attaches the highscore commands.
 * commandAction is the one listener for every screen: it dispatches on command labels and on
 * command identity, routing to activation, sound settings, highscore and the game panel. The panel
 * and bluetooth fields outlive visits to the menu, so a menu choice can resume the current panel
 * instead of building a new one. The activated flag decides whether Back leads to the activation
 * form or to the main menu.
 */
import QMobileEngine.Activation;
import QMobileEngine.Instructions;
import QMobileEngine.Sound;
import QMobileEngine.SplashScreen;
import QMobileEngine.credits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class battleship extends MIDlet implements CommandListener {
    public String appName;
    /**
     * Static and set once in the constructor, so every screen this class builds is shown through
     * the same Display.
     */
    public static Display display;
    public Command backCommand;
    public Command panelBackCommand;
    public Activation activation;
    public Sound sound;
	public boolean activated = false;
	public battleshipPanel panel;
	public List mainMenuList;
	public Form activationScreen;
	public Ticker ticker;
    public Image gameImage;
    public Image infoImage;
    public Image soundImage;
    public Image exitImage;
	public Highscore highscore;
    public Bluetooth bluetooth = null;
	
    public battleship() {
        appName = "Q-Battleship";
        display = Display.getDisplay(this);
        // Both back commands carry the label "Back", so the label test in commandAction treats
        // them alike; only the identity test against panelBackCommand tells the second one apart.
        backCommand = new Command("Back", Command.ITEM, 2);
        panelBackCommand = new Command("Back", Command.ITEM, 2);
        // The empty catch leaves the failing icon and every icon after it null; List.append
        // accepts a null image, so the menu still builds without icons.
        try {
            Image.createImage("/Q-battleship.png");
            gameImage = Image.createImage("/Q-battleship2.png");
            infoImage = Image.createImage("/credits.png");
            soundImage = Image.createImage("/speak.png");
            exitImage = Image.createImage("/off.png");
        } catch(Exception e) {}
    }
	
	public void displayGame() {
        display.setCurrent(panel);
	}

    /**
     * The tests below are separate ifs, not else-ifs, so one command can run several branches;
     * panelBackCommand, for example, matches both the "Back" label branch and its own identity
     * branch.
     */
    public void commandAction(Command c, Displayable d) {

        String label = c.getLabel();
		if (label.equals("Retrieve Top Five")) {
			highscore.getTopFive();
        }
		if (label.equals("Submit Score")) {
			highscore.submitScore();
        }
		// "Next" first submits the entered name and then returns to the highscore screen.
		if (label.equals("Next")) {
			highscore.highscoreSubmitName();
			highscore.highscore();
        }
        if (label.equals("Change Player Name")) {
			highscore.highscoreNameChange();
			// The name form is given this listener so its commands come back through
			// commandAction.
			highscore.nameForm.setCommandListener(this);
        }
        if (label.equals("Exit")) {
            destroyApp(true);
        }
		// Until activation succeeds, Back always returns to the activation form rather than the
		// menu.
		if (label.equals("Back")) {
			if (!activated) {
				display.setCurrent(activationScreen);
			} else {
				MainMenu();
			}
		}
		if (label.equals("Submit Code")) {
			// The menu is shown and activated is set only when submitCode reports success; a
			// failed code leaves the activation form in place.
			if (activation.submitCode()) {
				MainMenu();
				activated = true;
			}
		}
		// getCodeStatus makes Get Code a two-step toggle: the first press shows the code form, and
		// the second sends the code and returns to the activation screen.
		if (label.equals("Get Code")) {
			if (!activation.getCodeStatus) {
				Form codeForm = activation.getCodeForm();
				codeForm.setCommandListener(this);
				display.setCurrent(codeForm);
				activation.getCodeStatus = true;
			} else {
				activation.sendCode();
				activation.getCodeStatus = false;
				display.setCurrent(activationScreen);
			}
		}
		// The save command is matched by identity, and the selected choice index is passed
		// straight to setSound.
		if (c == sound.Save) {
			
			int soundIndex = sound.cg.getSelectedIndex();
			sound.setSound(soundIndex);
			MainMenu();
		}
		
		// Clearing running ends the loop in the panel's run method, and soundOn 0 silences it. A
		// disconnected panel is dropped so the next menu choice must build a new one.
		if (c == panelBackCommand) {
			
            panel.running = false;
			panel.soundOn = 0;
			if (panel.disconnected) {
				panel = null;
			}
            
		}
		// MainMenu builds a new List on every call, so only selections from the list currently
		// shown reach this branch.
		if (d.equals(mainMenuList) && c == List.SELECT_COMMAND) {
			if (d.equals(mainMenuList)) {
				int selectedIndex = ((List) d).getSelectedIndex();

				// An entry resumes the panel only when it is a game of the same kind that is still
				// connected; otherwise it builds a new one.
				if (selectedIndex == 0) {
					if (panel == null || panel.multiplayer) {
						// A new panel gets its own thread running the key-polling loop; the panel
						// is shown before that thread starts.
						panel = new battleshipPanel(this);
						panel.soundOn = sound.getSoundStatus();
						panel.addCommand(backCommand);
						panel.setCommandListener(this);
				        display.setCurrent(panel);				
						Thread t = new Thread(panel);
						t.start();

					} else {
						panel.soundOn = sound.getSoundStatus();
						panel.running = true;
				        display.setCurrent(panel);				
					}
					
				} else if (selectedIndex == 1) {

					if (panel == null || !panel.multiplayer || panel.disconnected) {
						// The host path builds a multiplayer panel with host set and creates
						// Bluetooth in host mode after the panel's listener is wired.
						panel = new battleshipPanel(this, true, true);
						panel.soundOn = sound.getSoundStatus();
						panel.addCommand(backCommand);
						panel.setCommandListener(this);

						bluetooth = new Bluetooth(panel, true);
				        display.setCurrent(panel);				
								
						Thread t = new Thread(panel);
						t.start();
					} else {
						panel.soundOn = sound.getSoundStatus();
						panel.running = true;
				        display.setCurrent(panel);				
					}
						
				} else if (selectedIndex == 2) {
					if (panel == null || !panel.multiplayer || panel.disconnected) {
						panel = new battleshipPanel(this, true, false);
						panel.soundOn = sound.getSoundStatus();
						panel.addCommand(backCommand);
						panel.setCommandListener(this);
				        display.setCurrent(panel);				
				        // The join path shows the panel briefly and then replaces it with the
				        // Bluetooth form, where the player picks a game to join.
				        bluetooth = new Bluetooth(panel, false);
				        display.setCurrent(bluetooth.mainForm);
				        Thread t = new Thread(panel);
						t.start();
					} else {
						panel.soundOn = sound.getSoundStatus();
						panel.running = true;
				        display.setCurrent(panel);				
					}
				}
				else if (selectedIndex == 3) {
					display.setCurrent(sound.soundForm);
				} else if (selectedIndex == 4) {
					// The instructions text is assembled here and shown in a form that uses the
					// ordinary back command.
					StringBuffer bf = new StringBuffer();
					bf.append("Instructions:\n\n");
					bf.append("The objective of the game is to sink all ");
					bf.append("your enemies ships by guessing where they are located.  ");
					bf.append("If a enemy ship has been hit you get another turn.");
					bf.append(" Before the start of the game commences, the ships neeed to be placed.\n\n");
					bf.append("You have two grids that you can navigate through.");
					bf.append("One grid is for tracking how many enemy ships you have hit or sunk.");
					bf.append("  While the other is for tracking your own ships.\n\n");
					bf.append("Keys:\n\n");
					bf.append("UP: 2\n");
					bf.append("Down: 8\n");
					bf.append("Left: 4\n");
					bf.append("Right: 6\n");
					bf.append("Place Ship/Select Cell: 5\n");
					bf.append("Rotate Ship/Change Grid: 1,3,7,9\n\n");
					Instructions info = new Instructions();
					Form view = info.InstructionsView(bf.toString());
					view.addCommand(backCommand);
					view.setCommandListener(this);
					display.setCurrent(view);
				}
				else if (selectedIndex == 5) {
					credits creds = new credits();
						Form view = creds.creditsView(appName, "1.0", "2008");
						view.setCommandListener(this);
						display.setCurrent(view);
				}
				else if (selectedIndex == 6) {
					destroyApp(true);
				}
			}
		}
    }
	/**
	 * The append order fixes the indices 0 to 6 that commandAction dispatches on, so reordering
	 * entries changes what each choice does.
	 */
	public void MainMenu() {

			ticker = new Ticker("Q-Battleship");
			mainMenuList = new List("Q-Battleship", List.IMPLICIT);
			mainMenuList.append("New Game (Computer)", gameImage);
			mainMenuList.append("Create Game (Multiplayer)", gameImage);
			mainMenuList.append("Join Game (Multiplayer)", gameImage);
			mainMenuList.append("Sound", soundImage);
			mainMenuList.append("Instructions", infoImage);
			mainMenuList.append("Credits", infoImage);
			mainMenuList.append("Exit", exitImage);
			mainMenuList.setTicker(ticker);
			mainMenuList.setCommandListener(this);
			display.setCurrent(mainMenuList);
	}

    public void startApp() {
		
		// The splash screen stays up for 1.5 seconds on the thread that called startApp before
		// anything else is set up.
		SplashScreen screen = new SplashScreen();
		
		try {
			display.setCurrent(screen);
			Thread.sleep(1500);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		activation = new Activation(appName);
		// The record store is opened before needActivating is asked, which reads the activation
		// state from it.
		activation.initRecordStore();
		sound = new Sound(appName);
		sound.soundForm.setCommandListener(this);
		
		activated = activation.needActivating();
        
		if (!activated) {
			activationScreen = activation.activationForm();
			activationScreen.setCommandListener(this);
			display.setCurrent(activationScreen);
			
			try {
				// A null platform property throws inside this try and is only printed; platforms
				// whose name does not start with "Nokia" get input focus moved to the cf2 item.
				String str = System.getProperty("microedition.platform");
				if(!str.startsWith("Nokia"))
					display.setCurrentItem(activation.cf2);
			}catch(Exception e){
				System.out.println(e);
			}
			
		} else {
			MainMenu();
		}
		
		// The three highscore commands added below are handled in commandAction by matching their
		// labels.
		highscore = new Highscore(this.appName, display);
		
		Command getTopFiveCommand = new Command("Retrieve Top Five",Command.ITEM,0);
		Command submitCommand = new Command("Submit Score",Command.ITEM,0);
		Command changePnameCommand = new Command("Change Player Name",Command.ITEM,0);
		
		highscore.addCommand(submitCommand);
		highscore.addCommand(getTopFiveCommand);
		highscore.addCommand(changePnameCommand);
		highscore.setCommandListener(this);
		
    }

    public void pauseApp() {
    	
    }

    /**
     * The unconditional flag is ignored; the MIDlet always ends at once.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
