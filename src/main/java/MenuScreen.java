/*
 * Main menu and its text pages, switched by the shared MainCanvas.gameState: 1 draws the title
 * with a highlight bar at cursorY, 5, 6 and 7 show six scrolling lines from rows 1, 0 and 3 of
 * GameTables.messageTexts, 2 shows a wait message, and 3 or 4 hand over to the game screen.
 * keyPressed changes cursorY, scrollIndex and gameState, and draw shows the result on the next
 * repaint. Images come from offsets in 1.bin and from a.png, and reset drops them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {

	private Image titleImage = null;
	private Image highlightImage = null;
	private Image tileImage = null;
	private Image arrowImage = null;
	private boolean keyEnabled = false;
	/**
	 * Also picks the action on select: 0 or 11 starts the game, 22 opens state 5, 33 state 6, 44
	 * state 7, and 55 exits.
	 */
	private int cursorY = 0;
	/**
	 * First visible text row; it is reset to 0 on every select so each page opens at its top.
	 */
	private int scrollIndex = 0;

	public MenuScreen() {
		try {
			loadImages();
		} catch (Exception ex) {
			System.out.println("load menuImage error!!");
		}
	}

	public final void draw(Graphics g) {
		switch (MainCanvas.gameState) {
			case 0: 
				break;

			case 1: 
				g.drawImage(titleImage, 0, 0, 0);
				// Shows the 11-pixel-high row of highlightImage at cursorY as the highlighted
				// entry. Keys stay ignored until this has been drawn once.
				MainCanvas.drawClipped(g, highlightImage, 35, 74, 0, cursorY, 31, 11);
				keyEnabled = true;
				break;

			case 5: 
				drawStory(g);
				break;

			case 6: 
				drawHelp(g);

				break;

			// Shows the wait text for one frame, then moves to state 3 for cursorY 0 or to state 4
			// for 11, so the next draw reaches case 3 or 4.
			case 2: 
				g.setColor(535352);
				g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				g.setColor(16731648);
				g.drawString("Creating Game", 40, 120, Graphics.TOP | Graphics.LEFT);
				g.drawString("Please wait...", 60, 150, Graphics.TOP | Graphics.LEFT);
				if (cursorY == 0) {
					MainCanvas.gameState = 3;
				}
				if (cursorY == 11) {
					MainCanvas.gameState = 4;
				}
				break;

			case 7: 
				drawTextFrame(g);


				drawAbout(g);
				break;

			// Both states switch the canvas to the game screen, which also resets this screen and
			// closes the music.
			case 3: 
			case 4: 
				MainCanvas.getInstance().setScreen((byte) 4);
				break;
		}
	}

	/**
	 * cursorY steps by 11 over six entries, 0 to 55. Keys -1, -2, KEY_NUM2 and KEY_NUM4 move up,
	 * wrapping 0 to 55. Keys -5, -6, KEY_NUM6 and KEY_NUM8 move down, wrapping 55 to 0.
	 */
	public final void keyPressed(int key) {
		System.out.println("canpressed =" + keyEnabled + " MainCanvas.togame =" + MainCanvas.gameState + " keyCode =" + key + " fontCy =" + cursorY);
		if (keyEnabled) {
			if (MainCanvas.gameState == 1) {
				switch (key) {
					case -2: 
					case Canvas.KEY_NUM4: 
						if (MainCanvas.gameState == 1) {
							if (cursorY > 0) {
								cursorY -= 11;
							} else {
								cursorY = 55;
							}
						}
						break;
					case -1: 
					case Canvas.KEY_NUM2: 
						if (MainCanvas.gameState == 1) {
							if (cursorY > 0) {
								cursorY -= 11;
							} else {
								cursorY = 55;
							}
						}
						break;
					case -6: 
					case Canvas.KEY_NUM8: 
						if (MainCanvas.gameState == 1) {
							if (cursorY < 55) {
								cursorY += 11;
							} else {
								cursorY = 0;
							}
						}
						break;

					case -5: 
					case Canvas.KEY_NUM6: 
						if (MainCanvas.gameState == 1) {
							if (cursorY < 55) {
								cursorY += 11;
							} else {
								cursorY = 0;
							}
						}
						break;
					
					case -22: 
					case -20: 
					case Canvas.KEY_NUM5: 
						scrollIndex = 0;
						if ((cursorY == 0) || (cursorY == 11)) {
							MainCanvas.gameState = 2;
						}

						// Exit replaces this screen with ExitScreen while gameState stays 1.
						if (cursorY == 55) {
							MainCanvas.getInstance().setScreen((byte) 5);
						}

						if (cursorY == 22) {
							MainCanvas.gameState = 5;
						}

						if (cursorY == 33) {
							MainCanvas.gameState = 6;
						}

						if (cursorY == 44) {
							MainCanvas.gameState = 7;
						}

						break;
				}
			}
			// These run with the same key right after a selection. The select codes -22, -20 and
			// KEY_NUM5 match none of their cases, so nothing scrolls.
			if (MainCanvas.gameState == 5) {
				handleStoryKey(key);
			}
			if (MainCanvas.gameState == 6) {
				handleHelpKey(key);
			}
			if (MainCanvas.gameState == 7) {
				handleAboutKey(key);
			}
		}
	}

	public final void update() {
	}

	/**
	 * Each 1.bin offset must point at a length prefix, as loadImage expects. loadImage returns
	 * null on failure, so a field can stay null, and a.png loads last, so if it throws the earlier
	 * images stay set.
	 */
	private void loadImages()
			throws Exception {
		if (titleImage == null) {
			titleImage = MainCanvas.getInstance().loadImage("1.bin", 488);
		}
		
		if (highlightImage == null) {
			highlightImage = MainCanvas.getInstance().loadImage("1.bin", 0);
		}
		
		if (tileImage == null) {
			tileImage = MainCanvas.getInstance().loadImage("1.bin", 310);
		}
		
		if (arrowImage == null) {
			arrowImage = Image.createImage("/a.png");
		}
	}

	/**
	 * Drops the image references so the gc in setScreen can reclaim them.
	 */
	public final void reset() {
		if (titleImage != null) {
			titleImage = null;
		}
		if (highlightImage != null) {
			highlightImage = null;
		}
		if (tileImage != null) {
			tileImage = null;
		}
		if (arrowImage != null) {
			arrowImage = null;
		}
	}
	
	/**
	 * Background plus tileImage drawn four times, at x 15 or 148 and y 20 or 168. The left
	 * 10-pixel half of arrowImage at x 70 marks text above and shows once scrollIndex is past 0.
	 */
	private void drawTextFrame(Graphics g) {
		g.setColor(535352);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		for (byte j = 0; j < 2; ++j) {
			for (byte i = 0; i < 2; ++i) {
				g.drawImage(tileImage, i * 133 + 15, j * 148 + 20, 0);
			}
		}
		if (scrollIndex != 0) {
			MainCanvas.drawClipped(g, arrowImage, 70, 184, 0, 0, 10, 6);
		}
		g.setColor(16777215);
		g.drawString("BACK", 0, 184, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws six lines of row 0 at y 30, 50 and so on to 130, starting at scrollIndex, so the row
	 * needs at least six entries. The down arrow, the right half of arrowImage, shows until the
	 * last window: with 10 entries scrollIndex runs 0 to 4 and the arrow hides at 4.
	 */
	private void drawHelp(Graphics g)
  {
    drawTextFrame(g);
    g.setColor(16777215);
    for (int i = 0; i < 6; ++i) {
      g.drawString(GameTables.messageTexts[0][(i + scrollIndex)], 35, i * 20 + 30, Graphics.TOP | Graphics.LEFT);
    }

    if (scrollIndex != GameTables.messageTexts[0].length - 6)
      MainCanvas.drawClipped(g, arrowImage, 90, 184, 10, 0, 10, 6);
  }
    
	/**
	 * State 6 view: scrolling is bounded by row 0, the same table drawHelp shows. Key -21
	 * returns to the menu.
	 */
	private void handleHelpKey(int key) {

		switch (key) {
			case -21: 
				MainCanvas.gameState = 1;
				break;

			// Only -1/KEY_NUM2 and -6/KEY_NUM8 scroll here; the menu's -2, -5, KEY_NUM4 and
			// KEY_NUM6 do nothing on this page.
			case -1: 
			case Canvas.KEY_NUM2: 
				if (scrollIndex > 0) {
					--scrollIndex;
				}
				break;

			case -6: 
			case Canvas.KEY_NUM8: 
				if (scrollIndex < GameTables.messageTexts[0].length - 6) {
					++scrollIndex;
				}
				break;
			default:
			break;
			
		}

	}
	
	/**
	 * Same layout as drawHelp, reading row 1 of messageTexts.
	 */
	private void drawStory(Graphics g)
  {
    drawTextFrame(g);
    g.setColor(16777215);
    for (int i = 0; i < 6; ++i) {
      g.drawString(GameTables.messageTexts[1][(i + scrollIndex)], 35, i * 20 + 30, Graphics.TOP | Graphics.LEFT);
    }

    if (scrollIndex != GameTables.messageTexts[1].length - 6)
      MainCanvas.drawClipped(g, arrowImage, 90, 184, 10, 0, 10, 6);
  }
  /**
   * State 5 view: scrolling is bounded by row 1, the same table drawStory shows.
   */
  private void handleStoryKey(int key) {
		switch (key) {
			case -21: 
				MainCanvas.gameState = 1;
				break;

			case -1: 
			case Canvas.KEY_NUM2: 
				if (scrollIndex > 0) {
					--scrollIndex;
				}
				break;

			case -6: 
			case Canvas.KEY_NUM8: 
				if (scrollIndex < GameTables.messageTexts[1].length - 6) {
					++scrollIndex;
				}
				break;
		default:
			break;
		}
  }
	
	
	/**
	 * This draws no background itself. State 7 calls drawTextFrame first.
	 */
	private void drawAbout(Graphics g)
  {
    g.setColor(16777215);
    for (int i = 0; i < 6; ++i) {
      g.drawString(GameTables.messageTexts[3][(i + scrollIndex)], 35, i * 20 + 30, Graphics.TOP | Graphics.LEFT);
    }

    if (scrollIndex != GameTables.messageTexts[3].length - 6)
      MainCanvas.drawClipped(g, arrowImage, 90, 184, 10, 0, 10, 6);
  }
	/**
	 * State 7 view: scrolling is bounded by row 3, the same table drawAbout shows.
	 */
	private void handleAboutKey(int key) {
		switch (key) {
			case -21: 
				MainCanvas.gameState = 1;
				break;

			case -1: 
			case Canvas.KEY_NUM2: 
				if (scrollIndex > 0) {
					--scrollIndex;
				}
				break;

			case -6: 
			case Canvas.KEY_NUM8: 
				if (scrollIndex < GameTables.messageTexts[3].length - 6) {
					++scrollIndex;
				}
				break;
			default:
			break; 
		}
	}
	
}
