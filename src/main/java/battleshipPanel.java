/*
 * Runs one battleship game on a canvas. A thread polls key states every 20 ms, moving the ship
 * being placed or the targeting cursor. On fire, it either plays a whole turn against the computer
 * in place, with pauses, or passes the shot to the app's bluetooth object. The public callback
 * methods apply remote results, turn changes and connection events to the shared state, and each
 * repaints. phase, viewMode, isMyTurn and the multiplayer wait flags are read by paint and written
 * by both the key thread and those callbacks. Each sound plays on its own thread, sharing the
 * player, audioStream and audioBusy fields.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class battleshipPanel extends GameCanvas implements Runnable, PlayerListener {

    /**
     * These numbers are the codes stored in winner and tested in update.
     */
    public static int STATE_PLAYING = 0;
    public static int STATE_WON = 1;
    public static int STATE_LOST = 2;
    public InputStream audioStream;
    public Player player;
    public battleship app;
    public boolean running = true;
    /**
     * The panel refers to itself here so the anonymous Runnable in playSound can register the
     * panel as a listener, because inside that Runnable 'this' is the Runnable.
     */
    public battleshipPanel playerListener;
    /**
     * A value of 1 enables sound effects; any other value keeps them silent.
     */
    public int soundOn = 0;
    public int canvasWidth;
    public int canvasHeight;
    public Grid playerGrid;
    public Grid enemyGrid;
    public Drawing drawing;
    /**
     * These are one-shot latches, so a held key acts only once per press; handleKeys uses indices
     * 0 to 5 for up, down, left, right, fire and the game keys.
     */
    public boolean keyPressed[] = new boolean[7];
    /**
     * 0 means ships are still being placed and 1 means firing.
     */
    public int phase = 0;
    public Ai ai;
    /**
     * 0 shows the enemy grid (targeting) and 1 shows the player's own grid.
     */
    public int viewMode = 0;
    public boolean lastShotMissed = false;
    public boolean lastShotHit = false;
    public boolean aiTurnFailed = false;
    public boolean aiMultiShot = false;
	public Font font;
	public boolean gameOver = false;
	public int winner = STATE_PLAYING;
	public boolean isMyTurn = true;
	public boolean placementError = false;
	
	// Multiplayer (Bluetooth) state
	public boolean isHost = false;
	public boolean multiplayer = false;
	public boolean waitingForConnection = true;
	public boolean waitingForShips = true;
	public boolean disconnected = false;
	/**
	 * Set while a sound loads or plays, so playExplosion does not start a second sound on top of
	 * it.
	 */
	public boolean audioBusy = false;

    public battleshipPanel(battleship app) {
        // With key events suppressed, input comes only from polling getKeyStates in handleKeys.
        super(true);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		soundOn = app.sound.getSoundStatus();
        playerGrid = new Grid();
        enemyGrid = new Grid();
        drawing = new Drawing(this);
        ai = new Ai();
        this.app = app;
        playerListener = this;
        for(int x = 0; x < keyPressed.length; x++)
            keyPressed[x] = false;

        repaint();
    }

	/**
	 * The multiplayer constructor never creates ai; every path that uses ai first checks that
	 * multiplayer is false.
	 */
	public battleshipPanel(battleship app, boolean multi, boolean host) {
        super(true);
        this.app = app;
		this.isHost = host;
		multiplayer = multi;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		soundOn = app.sound.getSoundStatus();
        playerGrid = new Grid();
        enemyGrid = new Grid();
        drawing = new Drawing(this);
        playerListener = this;
        for(int x = 0; x < keyPressed.length; x++)
            keyPressed[x] = false;
    }

    /**
     * In multiplayer, keys are ignored until opponentConnected clears waitingForConnection, unless
     * the connection has been lost.
     */
    public void run() {
        while(running) {
			if (!multiplayer || !waitingForConnection || disconnected) {
				handleKeys();
			}

            try {
                Thread.sleep(20);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
	
	public void opponentConnected() {
		waitingForConnection = false;
		repaint();
	}
	
	/**
	 * The cursor's Y is sent as the row and its X as the column, matching the [row][col] indexing
	 * used in fireFromBlue.
	 */
	public void fireOverBlue() {
		int row = enemyGrid.selectedY;
		int col = enemyGrid.selectedX;
		this.app.bluetooth.fireAtCell(row, col);
	}
	
	/**
	 * Applies an incoming shot to the player's own grid and returns whether it hit; the view then
	 * switches to the own grid so the player sees the impact.
	 */
	public boolean fireFromBlue(int row, int col) {
		
		boolean hit = false;
		
		if (playerGrid.grid[row][col].status == Cell.OCCUPIED) {

			hit = true;
			playerGrid.grid[row][col].status = Cell.BLOWNUP;
            playExplosion();
            // The count is subtracted from shipCount, so isShipSunk must report each ship only
            // once. lastSunk picks the ship to reveal to the opponent.
            int sunk = playerGrid.isShipSunk();
            if(sunk > 0) {
                playerGrid.shipCount -= sunk;
                playBubbles();
				app.bluetooth.bubbleUp(
					playerGrid.ships[playerGrid.lastSunk].startRow, 
					playerGrid.ships[playerGrid.lastSunk].startCol,
					playerGrid.ships[playerGrid.lastSunk].endRow, 
					playerGrid.ships[playerGrid.lastSunk].endCol, 
					playerGrid.ships[playerGrid.lastSunk].orientation);
			}
		}
		viewMode = 1;
		repaint();
		return hit;
	}
	
	/**
	 * Records the outcome of this player's own shot on the enemy tracking grid: a hit is blown up
	 * and a miss is marked.
	 */
	public void fireResult(int row, int col, boolean hit) {
		if (hit) {
			enemyGrid.grid[row][col].blowup();
		} else {
			enemyGrid.grid[row][col].mark();
		}
		repaint();
	}
	
	public void switchTurn() {
		isMyTurn = false;
		viewMode = 1;
		repaint();
	}
	
	public void myTurn() {
		isMyTurn = true;
		viewMode = 0;
		repaint();
	}
	
	/**
	 * Neither method sets the result itself; gameover decides it from the two ship counts.
	 */
	public void iWin() {
		gameover();
	}
	
	public void iLost() {
        gameover();
	}
	
	/**
	 * Clears both grids and the turn and wait flags for a new remote game; the joining side's
	 * isMyTurn is cleared again once its ships are placed.
	 */
	public void resetMulti() {
		playerGrid.reset();
		enemyGrid.reset();
		multiplayer = true;
		waitingForShips = true;
		isMyTurn = true;
		gameOver = false;
		winner = STATE_PLAYING;
		repaint();
	}
	
	public void connectionLost() {
		disconnected = true;
		repaint();
	}
	
	/**
	 * The value replaces enemyGrid.shipCount rather than being subtracted from it.
	 */
	public void updateShipCount(int remaining) {
		enemyGrid.shipCount = remaining;
		repaint();
	}
	
	public void setOppReady() {
		waitingForShips = false;
	}
	
	/**
	 * Runs a whole single-player exchange on the key thread, so the one-second sleeps freeze input
	 * until it returns. A hit keeps the player's turn. A miss hands the turn to the AI, which
	 * keeps firing while takeTurn returns true.
	 */
	public void turnSequenceWithAI() {
		if(ai.AiPlayerGrid.grid[enemyGrid.selectedY][enemyGrid.selectedX].status == Cell.OCCUPIED) {
			ai.AiPlayerGrid.grid[enemyGrid.selectedY][enemyGrid.selectedX].status = Cell.BLOWNUP;
			// The hit is copied onto enemyGrid, which is the view the player sees of the AI's
			// hidden grid.
			enemyGrid.grid[enemyGrid.selectedY][enemyGrid.selectedX].status = Cell.BLOWNUP;
			lastShotHit = true;
			isMyTurn = true; //give the turn back to the player if we hit
            int sunk = ai.AiPlayerGrid.isShipSunk();
            if(sunk > 0) {
                ai.AiPlayerGrid.shipCount -= sunk;
				// Both counts drop by the same number, so the "Remaining" shown for the enemy
				// matches the AI's real fleet.
				enemyGrid.shipCount -= sunk;
                enemyGrid.bubbleCells(ai.AiPlayerGrid.ships[ai.AiPlayerGrid.lastSunk].startRow, 
                                        ai.AiPlayerGrid.ships[ai.AiPlayerGrid.lastSunk].startCol, 
                                        ai.AiPlayerGrid.ships[ai.AiPlayerGrid.lastSunk].endRow, 
                                        ai.AiPlayerGrid.ships[ai.AiPlayerGrid.lastSunk].endCol, 
                                        ai.AiPlayerGrid.ships[ai.AiPlayerGrid.lastSunk].orientation);
            }
			repaint();
		} else {
			enemyGrid.grid[enemyGrid.selectedY][enemyGrid.selectedX].mark();
			lastShotMissed = true;
		}
		repaint();
		// The pause keeps the hit or miss on screen for one second before the view changes.
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		if(lastShotHit) {
			lastShotMissed = false;
			lastShotHit = false;
			viewMode = 0;
			repaint();
		} else {
			lastShotMissed = false;
			lastShotHit = false;
			repaint();
			// The AI fires at playerGrid; a true result means it scored a hit and shoots again.
			boolean shootAgain = ai.takeTurn(playerGrid);
			viewMode = 1;
			if(shootAgain) {
				aiMultiShot = true;
				repaint();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					System.out.println(e);
				}
                while(shootAgain) {
                    playExplosion();
					shootAgain = ai.takeTurn(playerGrid);
					repaint();
					try {
						Thread.sleep(1000); //pause between shots
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			} else {
				aiTurnFailed = true;
			} //end if shoot again
            // Sinks are counted once, after the AI's whole run of shots; a run that sinks two
            // ships subtracts 2 in one step.
            int sunk = playerGrid.isShipSunk();
            if(sunk > 0) {
                ai.AiTrackingGrid.shipCount -= sunk;
				playerGrid.shipCount -= sunk;
				ai.sunkEnemyShip();
                playBubbles();
            }
			repaint();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				System.out.println(e);
			}
			aiTurnFailed = false;
			aiMultiShot = false;
			viewMode = 0;
			repaint();
		}
		// Both branches end here, so the win or loss check follows every exchange.
		gameover();
		isMyTurn = true; //give the turn back to player
	}
	
	/**
	 * The loss check runs second, so if both counts reach zero in one exchange, the result is
	 * STATE_LOST.
	 */
	public void gameover() {
		if (enemyGrid.shipCount == 0) {
			winner = STATE_WON;
			gameOver = true;
		}
		if (playerGrid.shipCount == 0) {
			winner = STATE_LOST;
			gameOver = true;
		}
		repaint();
	}
	
	/**
	 * Returns to placement and clears gameOver, so the next UP moves the ship again.
	 */
	public void resetGrid() {
		playerGrid.reset();
		enemyGrid.reset();
		gameOver = false;
		winner = STATE_PLAYING;
		phase = 0;
		repaint();
	}

    /**
     * Each block acts only on the poll where its latch goes from released to pressed. UP is read
     * before the isMyTurn test, so it still works on the opponent's turn and can restart a
     * finished game.
     */
    private void handleKeys() {
        int keyStates = getKeyStates();
        if((keyStates & this.UP_PRESSED) != 0) {
			placementError = false;
            if(!keyPressed[0]) {
                keyPressed[0] = true;
				// On restart, the AI or the remote state is reset first, and then resetGrid sets
				// phase 0; that same press then moves the current ship up by one row.
				if (gameOver) {
					if (!multiplayer) {
						ai.reset();
					} else {
						resetMulti();
					}
					if (multiplayer) {
						app.bluetooth.newGame();
					}
					resetGrid();
				}
                if(phase == 0) {
                    // Both ends shift together, so the ship keeps its length, and startRow never
                    // goes below 0.
                    if((playerGrid.ships[playerGrid.placedShips].startRow - 1) >= 0) {
                        playerGrid.ships[playerGrid.placedShips].startRow--;
                        playerGrid.ships[playerGrid.placedShips].endRow--;
                    }
                } else {
                    if((enemyGrid.selectedY - 1) >= 0) {
                        enemyGrid.selectedY--;
                    }
                }
            }
            // This repaint sits outside the latch, so holding UP repaints on every 20 ms poll.
            repaint();
        } else {
            keyPressed[0] = false;
        }

        if (isMyTurn) {
	        if((keyStates & this.DOWN_PRESSED) != 0) {
				placementError = false;
	            if(!keyPressed[1]) {
	                keyPressed[1] = true;
	                if(phase == 0) {
	                    // The bound test uses endRow, so the ship's far end never passes LAST_ROW.
	                    if((playerGrid.ships[playerGrid.placedShips].endRow + 1) <= Grid.LAST_ROW) {
	                        playerGrid.ships[playerGrid.placedShips].startRow++;
	                        playerGrid.ships[playerGrid.placedShips].endRow++;
	                    }
	                } else {
	                    if((enemyGrid.selectedY + 1) <= Grid.LAST_ROW) {
	                        enemyGrid.selectedY++;
	                    }
	                }
	                repaint();
	            }
	        } else {
	            keyPressed[1] = false;
	        }

	        if((keyStates & this.LEFT_PRESSED) != 0) {
				placementError = false;
	            if(!keyPressed[2]) {
	                keyPressed[2] = true;
	                if(phase == 0) {
	                    if((playerGrid.ships[playerGrid.placedShips].startCol - 1) >= 0) {
	                        playerGrid.ships[playerGrid.placedShips].startCol--;
	                        playerGrid.ships[playerGrid.placedShips].endCol--;
	                    }
	                } else {
	                    if((enemyGrid.selectedX - 1) >= 0) {
	                        enemyGrid.selectedX--;
	                    }
	                }
	                repaint();
	            }
	        } else {
	            keyPressed[2] = false;
	        }

	        if((keyStates & this.RIGHT_PRESSED) != 0) {
				placementError = false;
	            if(!keyPressed[3]) {
	                keyPressed[3] = true;
	                if(phase == 0) {
	                    if((playerGrid.ships[playerGrid.placedShips].endCol + 1) <= Grid.LAST_COL) {
	                        playerGrid.ships[playerGrid.placedShips].startCol++;
	                        playerGrid.ships[playerGrid.placedShips].endCol++;
	                    }
	                } else {
	                    if((enemyGrid.selectedX + 1) <= Grid.LAST_COL) {
	                        enemyGrid.selectedX++;
	                    }
	                }
	                repaint();
	            }
	        } else {
	            keyPressed[3] = false;
	        }

			if((keyStates & this.FIRE_PRESSED) != 0) {
	            if(!keyPressed[4]) {
	                keyPressed[4] = true;
	                if(phase == 0) {
	                    // A rejected placement shows an error until the next movement key clears
	                    // placementError.
	                    if (!playerGrid.placeShip()) {
							placementError = true;
							repaint();
						} 
	                    // With five ships placed, the game enters firing. In multiplayer the host
	                    // keeps the first turn, while the joining side waits and views its own
	                    // grid.
	                    if(playerGrid.placedShips == 5) {
	                        phase = 1;
							if (multiplayer) {
								app.bluetooth.sendReady();
								if (!isHost) {
									isMyTurn = false;
									viewMode = 1;
								}
							}
						}
	                } else if(phase == 1) {
						// Firing works only while the enemy grid is shown and the game is not over.
						if(viewMode == 0 && !gameOver) {
							if (!multiplayer) {
								// The turn is taken before the AI sequence runs;
								// turnSequenceWithAI gives it back at its end.
								isMyTurn = false; //give remotePlayer the turn
								turnSequenceWithAI();
							} else {
								fireOverBlue();
							}
						}
	                }
	                repaint();
	            }
	        } else {
	            keyPressed[4] = false;
	        }

	        // Any of GAME_A to GAME_D rotates the current ship during placement and switches
	        // between the two grids during firing.
	        if(((keyStates & this.GAME_A_PRESSED) != 0) || ((keyStates & this.GAME_B_PRESSED) != 0) || ((keyStates & this.GAME_C_PRESSED) != 0) || ((keyStates & this.GAME_D_PRESSED) != 0)) {
	            if(!keyPressed[5]) {
	                keyPressed[5] = true;
	                if(phase == 0)
	                    playerGrid.ships[playerGrid.placedShips].rotate();
	                else {
	                    if(viewMode == 0)
	                        viewMode = 1;
	                    else
	                        viewMode = 0;
	                }
	                repaint();
	            }
	        } else {
	            keyPressed[5] = false;
	        }
		}
    }
	
    
    // This method is called when the canvas needs to be repainted.
    public void paint(Graphics g) {
        update(g);
    }

    /**
     * Each frame is drawn in full. Status text sits at fixed pixel rows 145 to 156 whatever the
     * canvas size, and later messages are drawn over earlier ones, so the waiting-for-opponent
     * message ends up on top.
     */
    public void update(Graphics g) {
    	g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.setFont(font);
        if(phase == 0) {
            drawing.drawGrid(g, false, playerGrid);
            drawing.drawShips(g, playerGrid);
            drawing.drawShip(g, playerGrid.ships[playerGrid.placedShips], playerGrid);
            drawing.drawGridLines(g, false, playerGrid);
            g.setColor(255, 255, 255);
            g.drawString("Please place your ships. ", 5, 145, Graphics.TOP|Graphics.LEFT);
        }

        if (phase == 1) {
            if(viewMode == 0) {
                drawing.drawGrid(g, true, enemyGrid);
                drawing.drawGridLines(g, true, enemyGrid);
                g.setColor(255, 255, 255);
                g.drawString("Grid: Enemy Ships. Remaining: " + enemyGrid.shipCount, 5, 145, Graphics.TOP|Graphics.LEFT);
            } else {
                drawing.drawGrid(g, false, playerGrid);
				drawing.drawShips(g, playerGrid);
                drawing.drawGridLines(g, false, playerGrid);
                g.setColor(255, 255, 255);
                g.drawString("Grid: Your Ships. Remaining: " + playerGrid.shipCount, 5, 145, Graphics.TOP|Graphics.LEFT);
            }
			
		}

		// The turn label appears only while firing and is hidden while waiting for the opponent's
		// ships; during placement neither label is drawn.
		if (!isMyTurn || phase == 0) {
			if (!isMyTurn && phase != 0) {
				if (multiplayer && waitingForShips) {
					//don't print that its opponents turn
				} else {
					g.setColor(255,255,255);
					g.drawString("Opponents Turn." , 5, 156, Graphics.TOP|Graphics.LEFT);
				}
			}
		} else {
			if (multiplayer && waitingForShips) {
				//don't print that its ur turn
			} else {
				g.setColor(255,255,255);
				g.drawString("Your Turn." , 5, 156, Graphics.TOP|Graphics.LEFT);
			}
		}
				
		if (placementError) {
			drawing.drawMessage(g, Drawing.INVALID_LOCATION);
		} 
		
		if (disconnected) {
			drawing.drawMessage(g, Drawing.CONNECTION_LOST);
		}
		if (multiplayer && waitingForShips) {
			g.drawString("Waiting for Opponent to Place Ships.", 5, 155, Graphics.TOP|Graphics.LEFT);
		}

		if (gameOver) {
			if (winner == STATE_WON) {
				drawing.drawMessage(g, Drawing.YOU_WIN_MESSAGE);
			} else if (winner == STATE_LOST) {
				drawing.drawMessage(g, Drawing.YOU_LOSE_MESSAGE);
			}
		}
				
		if (waitingForConnection && multiplayer) {
			drawing.drawMessage(g, Drawing.WAITING_FOR_OPP);
		}
    }
	
	/**
	 * An explosion is skipped if another sound is still loading or playing.
	 */
	public void playExplosion() {
		if (soundOn == 1 && !audioBusy) {
			playSound("/explosion.wav");
		}
	}
	
    /**
     * Bubbles first stop and release any current player and clear audioBusy, so a sinking sound
     * always cuts off a running explosion.
     */
    public void playBubbles() {
        try {
            releasePlayer();
			audioBusy = false;
        } catch (Exception e)  {
            System.out.println(e);
        }
        if (soundOn == 1 && !audioBusy) {
            playSound("/bubbles.wav");
		}
    }

    /**
     * When a clip ends, busy is cleared before releasing, so a new sound can start even if the
     * release throws.
     */
    public void playerUpdate(final Player player, String event, Object eventData) {
        if (event.equals("endOfMedia")) {
            try {
				audioBusy = false;
                releasePlayer(); 
            } catch (MediaException ex) {
            }
			releaseStream();
        }
    }

    /**
     * Each call starts its own thread, which writes the shared player and audioStream fields.
     * audioBusy is set before loading, and any failure clears it and releases what was opened.
     */
    public final void playSound(final String fileName) {
    	Runnable r = new Runnable() {
    		public void run() {
		        try {
					audioBusy = true;
		            audioStream = getClass().getResourceAsStream(fileName);
		            player = Manager.createPlayer(audioStream, "audio/x-wav");
		            player.addPlayerListener(playerListener);
		            player.realize(); // optional 
		            player.prefetch(); // optional 
		            player.start();
		        } catch (Throwable t) {
		            audioBusy = false;
		            releaseStream();
		        }
    		}
    	};
    	Thread t = new Thread(r);
    	t.start();
    }

    /**
     * Each state test runs after the previous step. For example, a STARTED player is stopped to
     * PREFETCHED, deallocated to REALIZED, then closed. A null stream makes close throw, which is
     * ignored.
     */
    public final void releasePlayer() throws MediaException {
        if (player != null) {
            if (player.getState() == Player.STARTED) player.stop();
            if (player.getState() == Player.PREFETCHED) player.deallocate();
            if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) player.close();
        }
        player = null;
        try {
            audioStream.close();
            audioStream = null;
        } catch (Exception e) {/* Do nothing */}
    }

    public final void releaseStream() {
        try {
            // Closes a player that failed part way and drops the reference.
            if (player != null) player.close();
            player = null;
            audioStream.close();
            audioStream = null;
        } catch (Exception e) {
            /* Do nothing */
        }
    }
}
