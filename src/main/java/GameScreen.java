import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen
  implements Screen
{
  private Image tileImage = null;			//状态栏图片
  private Image background = null;		//地图
  private Image cellImage = null;
  private Image cellImage2 = null;
  private Image carImage = null;
  private Image backgroundImage = null;
  private RecordStore saveStore;			//存档保存
  private RecordStore moneyStore;	   //金币保存
  private String cellStoreName = "Cell";
  private String moneyStoreName = "money";
  private int loadProgress = 30;		//读取进度
  private byte level = 1;							//关数
  private byte fallen = 0;						//死亡标识 0未死 1通关 2死亡
  private Actor[] enemies = new Actor[2];
  private Enemy[] enemies2 = new Enemy[4];
  /**
   * Digit glyph source x per slot: 0-3 time (minutes and seconds), 4-5 cameraY, 6-9 bonus, 10-14
   * score.
   */
  private int[] counters = new int[15]; //状态栏计数器
  private byte[][] cellFlags = {{1}, {1}, {1}, {1}, {1}, {1,1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1,1}, {1}, {1,1}, {1}, {1}, {1}, {1,1}, {1}, {1}, {1,1}, {1,1}, {1,1}, {1,1}, {1}, {1}, {1}, {1}, {1},{1}, {1}, {1}, {1}};
  private long now = 0L;
  private long lastTime = 0L;
  private boolean loaded = false;
  public static byte mode = -1;//-1表示游戏，1表示主菜单
  /**
   * Seconds of play in the current level; reset by resetLevel.
   */
  private int cameraX = 0;
  /**
   * Count of cell slots taken in the current level.
   */
  private int cameraY = 0;
  private int bonus = 0;
  private int score = 0;
  private byte direction = 1;//方向
  private boolean inputPending = false;//输入等待标识
  private boolean autoRepeat = true;
  private boolean paused = false;
  private boolean animating = false;//动画进行标识
  private boolean unusedFlag = false;
  private long animStartTime = 0L;
  private byte actionType = 0;//动作类型
  private byte climbState = 0;//方向 1上2下3左4右
  private int airStart = 176;//记录落地
  private boolean helpOpen = false;//指令帮助是否打开
  private boolean exitConfirm = false;//退出时确认对话框
  private int helpIndex = 0;//帮助文本起始行
  private int scrollY0 = 140;
  private int scrollY1 = this.scrollY0 + 30;
  private int scrollY2 = this.scrollY1 + 30;
  private int scrollY3 = this.scrollY2 + 30;
  private int textIndex0 = 0;
  private int textIndex1 = 1;
  private int textIndex2 = 2;
  private int textIndex3 = 3;
  private boolean finished = false;
  private int menuCursorY = 108;//菜单光标 y起始位置
  private int menuCursorBottom = 147;//菜单光标图片源y
  private byte lives = 3;//生命
  private byte hints = 3;
  private byte blinkTimer = 0;
  private byte stepIndex = 0;
  public int panelX = 40;
  public int panelSrcX = 0;
  public int areaWidth = 105;
  public int areaHeight = 62;
  private int playerX = 0;//玩家x
  private int posY = 40;//玩家y
  private int jumpTimer = 0;
  private int playerSrcY = 0;
  private boolean holding = false;
  private int gauge = 0;
  private int slideW = 0;
  private int slideX = 0;
  private int heightOffset = 0;
  private int handX = 0;
  private int clipWidth = 176;
  private boolean grabbed = false;
  private byte actionState = 0;
  private byte actionTimer = 0;
  private boolean active = false;
  private boolean deathTracked = false;
  private byte cycle = 1;
  private byte secondaryState = 0;
  private byte busyTimer = 0;
  private boolean hidden = false;
  private boolean loaded2 = false;
  private boolean blinkOn = false;
  private boolean hitFlag = false;
  private long blinkStartTime = 0L;
  private byte deathTimer = 0;
  public byte pendingStep = 0;
  public byte pendingMode = 0;
  private Player music = null;
  private byte hudStage = 0;
  
  public GameScreen()
  {
    loadOptions();
  }
  
  public final void draw(Graphics graphics) {
    if (!this.finished) {
      try {
        if (this.loadProgress < 100) {
          this.drawLoading(graphics); //加载画面
        }else if (this.fallen == 0) { //死亡标识
          if (mode == -1)
            this.updateTimer(); 
          this.drawBoard(graphics); //绘制地图和动作
          this.drawPlayer(graphics); //绘制玩家
          this.drawSprites(graphics);
          this.drawActors(graphics);
          this.drawMarker(graphics);
          this.drawStatusBar(graphics);//绘制状态栏
          if (mode == 1)
            this.drawMenu(graphics);//绘制菜单
          if (this.helpOpen)//是否显示帮助
            drawHelpScreen(graphics); 
          if (this.exitConfirm) //是否显示退出确认对话框
            drawExitConfirm(graphics); 
        }else{  //绘制关结束计数器
          this.drawHud(graphics);
        }
      } catch(Exception e) { //捕捉异常
         System.out.println("error!");
      }
    }else
    	  this.drawScrollingText(graphics);//游戏通关，滚动显示剧情
    // Runs on every frame: music plays only while playing with music on and no exit dialog, and is
    // paused otherwise.
    if (MainCanvas.musicState == 1 && mode == -1 && !this.exitConfirm){
        this.resumeMusic();//重复播放音乐
    }else{
    	this.pauseMusic();//停止播放音乐
    }
  }

  //键盘事件
  public final void keyPressed(int keyCode) {
    if(this.helpOpen){ //帮助界面打开时，处理帮助键盘事件    		
    	handleHelpKey(keyCode);
        return;
    }
    if(!this.finished) {
      switch(keyCode) {
      case -22://菜单
        // Returning here keeps the same press from reaching the menu selection below, which would
        // otherwise act on the item under the cursor at once.
        if(mode == -1) {//游戏状态
          mode = 1;//切换到菜单状态
          return;
        }
        break;
      case -21:
          if(this.exitConfirm){
            this.exitConfirm = false;
            break;
          }
          // Flips mode between -1 (playing) and 1 (menu).
          mode *= -1;
          break;
      default: break;
      }
      // Movement keys are ignored while a timer runs, in states 6 and 13, while paused or outside
      // play.
      if(this.actionTimer == 0 && this.busyTimer == 0 && actionState != 6 && actionState != 13 && !this.paused && mode == -1) {
    	switch(keyCode) {	
    	//左右按键
    	case -5:
        case -2:
        case 52:  //左
        case 54:  //右
        	if(actionState != 7  && actionState != 11  && actionState != 12 && this.fallen == 0){
        		this.inputPending = true;
        	}
        	break;
        default: break;
        }
    	switch(keyCode) {
    	case -20:
    	case 53:
    		if(actionState == 0 && this.fallen == 0) {
    			this.inputPending = true;
    			actionState = 5;
    		}
    		break;
    	case -6:
        case 56:  //下
        	this.climbState = 2;
        	this.inputPending = true;
        	if(this.fallen == 0)
        	{
        		switch(actionState) { 
                case 0:
                	if(actionType == 2 && holding) {
                        actionState = 11;
                    }else {
                    	holding = true;
                    }
                	break;
                case 7:
                case 14:
                	// Records the height at which the drop from state 7 or 14 begins.
                	airStart = posY; 
                	actionState = 6;
                    break;
                default: break;
        		}        			
        	}
        	break;
    	case -5:
    	case 54:  //右
    		this.climbState = 4;
    		if(actionState != 11 && actionState != 12 && this.fallen == 0) {
    			// Pressing toward the current direction gives state 3 (16 from 14) and pressing
    			// away gives 2 (15 from 14); the direction itself is not changed by this key.
    			switch(this.direction) {
    			case 1:
    				if(this.playerX < MainCanvas.screenWidth) {
    					this.direction = 1;
    					if(actionState == 0) {
    						actionState = 3;
    					}
    					if(actionState == 14) {
    						actionState = 16;
    					}
    				}
    				break;
    			case 2:
    				if(actionState == 0) {
    					actionState = 2;
    				}
    				if(actionState == 14) {
    					actionState = 15;
    				}
    				break;
    			default: break;
    			}
    		}
    		break;
    	case -2:
    	case 52:  //左
    		this.climbState = 3;
    		if(actionState != 11 && actionState != 12 && this.fallen == 0) {
    			switch(this.direction) {
    			case 1:
    				if(actionState == 0) {
    					actionState = 2;
    				}
    				if(actionState == 14) {
    					actionState = 15;
    				}
    				break;
    			case 2:
    				this.direction = 2;
    				if(actionState == 0) {
    					actionState = 3;
    				}
    				if(actionState == 14) {
    					actionState = 16;
    				}
    				break;
    			default: break;
    			}
    		}
    		break;
        case -1:  //上
        case 50:  //2，上
        	this.climbState = 1;
        	this.inputPending = true;
        	if (this.fallen == 0){
        		if (!this.holding) {
        			switch(actionState) {
                    case 0: 
                    	if(actionType == 1) {
                            actionState = 11;
                        }else {
                        	actionState = 1;
                        }
                    	break;
                    case 7:
                    	if(!this.active) {
                    		actionState = 8;
                    	}
                    	break;
                    default: break;
        			}
                } else if(this.autoRepeat) {
                	this.holding = false;
                }
            }
        	break;
        default: break;
        }
      }
      if(mode == 1 && !this.helpOpen) { //菜单状态，不是帮助
    	if(keyCode == -1 || keyCode == 50) { //上，2
    		// Cursor y and its source y move together and stay 39 apart; leaving the range wraps
    		// around.
    		this.menuCursorY -= 17; 	
            this.menuCursorBottom -= 17;//光标移
            if(this.menuCursorY < 108)
            {
            	this.menuCursorY = 159;//光标到退出
                this.menuCursorBottom = 198;
            }
    	}
        if(keyCode == -6 || keyCode == 56) { //下， 8
        	this.menuCursorY += 17;
        	this.menuCursorBottom += 17;//光标移
            if(this.menuCursorY > 159) { 
            	this.menuCursorY = 108;//光标到第一项
                this.menuCursorBottom = 147;
            }
        }
      }
      // This check runs before the menu selection, so choosing the exit item sets exitConfirm and
      // a second press is needed to leave.
      if(keyCode==-22 && this.exitConfirm){ //确定界面退出
		saveGame();//存档
		stopMusic();//停止音乐
		MainCanvas.getInstance().setScreen((byte)1);
		MainCanvas.gameState = 1;
      }
      if(keyCode == -20 || keyCode == -22 || keyCode == 53) {
        if(mode == 1 && !helpOpen){
          // The cases must match the four cursor positions, 108 to 159 in steps of 17.
          switch(menuCursorY) {
          case 108:
        	mode = -1;//返回游戏
        	break;
          case 125:
        	MainCanvas.musicState *= -1;//音乐设置
        	break;
          case 142:
        	helpOpen = true;//进入指令帮助
        	break;
          case 159:
        	exitConfirm = true;//确认对话框
        	break;
          default: break;
          }
        }
        // Only levels 9, 18 and 27 advance here, each to the first level of the next group; level
        // 29 starts the ending text.
        if(this.fallen == 1) { //通关
    	  if(level == 9) { 
    		level = 10;
    		resetLevel();
    	  }
    	  if(level == 18) {
    		// From level 19 on, other art is used, so both images are dropped and loading restarts
    		// at 70, where loadImages fetches the level-19 versions.
    		loadProgress = 70;
    		level = 19;
    		if(cellImage2 != null && background != null) {
    			cellImage2 = null;
    			background = null;
    			System.gc();
    			Thread.yield();
    		}
    		resetLevel();
    	  }
    	  if(level == 27) {
    		level = 28;
    		resetLevel();
    	  }
    	  if(level == 29) {//结束剧情
    		this.finished = true;
    	  }
    	  // hudStage records the track already started (1 play, 2 clear, 3 death), so a track is
    	  // started once rather than on every frame or key.
    	  if(this.hudStage != 1) {
    		this.playMusic(1);//重复播放音乐
    		if(MainCanvas.musicState == 1){
    			this.resumeMusic();
    		}
    		this.hudStage = 1;
    	  }
        }
        if(this.fallen == 2) { 
    	  // A death sends the player back to the first level of its group (1, 10, 19 or 28) with
    	  // lives and hints refilled.
    	  if(level <= 9){ level = 1;}
    	  if(level >= 10 && level <= 18){ level = 10;}
          if(level >= 19 && level <= 27){ level = 19;}
          if(level >= 28 && level <= 35){ level = 28;}
    	  this.lives = 3;
          this.hints = 3;
          resetLevel();
          if(this.hudStage != 1) {
            this.playMusic(1);
            if(MainCanvas.musicState == 1){
              this.resumeMusic();
            }
            this.hudStage = 1;
          }
        }
      }
    }
  }

  public final void update() {
    // Called each tick, so inputPending only lasts until the next update.
    this.inputPending = false;
  } 
   
  private void loadImages() { 
    if(MainCanvas.gameState == 4){
      loadGame();
    }
    try {
      if(this.loadProgress == 30) {
        // Memory is collected before the large loads so they have room.
        Runtime.getRuntime().gc();
        Thread.yield();
        if(this.cellImage == null) {
          cellImage = MainCanvas.getInstance().loadImage("2.bin", 3167);
        }
      } 
      if(this.loadProgress == 40 && this.carImage == null) {
        this.carImage = MainCanvas.getInstance().loadImage("2.bin", 12586);
      }
      if(this.loadProgress == 50 && this.backgroundImage == null) {
        this.backgroundImage = MainCanvas.getInstance().loadImage("2.bin", 27526);
      } 
      if(this.loadProgress == 60 && this.tileImage == null) {
        this.tileImage = MainCanvas.getInstance().loadImage("2.bin", 31408);
      }
      // Levels 19 and up use a different tile sheet and background at other offsets in the same
      // file.
      if(this.loadProgress == 70 && this.cellImage2 == null) {
        if(this.level >= 19) {
          Runtime.getRuntime().gc();
          Thread.yield();
          this.cellImage2 = MainCanvas.getInstance().loadImage("2.bin", 21093);
        }else{
          this.cellImage2 = MainCanvas.getInstance().loadImage("2.bin", 24056);
        }
      } 
      if(this.loadProgress == 80 && this.background == null) {
        if(this.level >= 19) {
          this.background = MainCanvas.getInstance().loadImage("2.bin", 0);
        }else{
          this.background = MainCanvas.getInstance().loadImage("2.bin", 1054);
        }
      }  
      // Loading finishes only after enemies, sprites and digits exist; counters[14] is nonzero
      // after resetDigits sets it to 28.
      if(this.loadProgress==90) {
        this.initEnemies();
        this.initSprites();
        this.resetDigits();
        this.playMusic(1);
        if(MainCanvas.musicState == 1) {
          this.resumeMusic();
        }
        this.hudStage = 1;
        if(this.enemies[1] != null && this.enemies2[3] != null && this.counters[14] != 0) {
          this.loadProgress = 100;
        }
      }
    } catch(Exception e) {
      System.out.println("load error!");
    }
  }
  
  public final void reset() {
	  if (this.tileImage != null) this.tileImage = null;
      if (this.background != null) this.background = null;
      if (this.cellImage != null) this.cellImage = null;
      if (this.cellImage2 != null) this.cellImage2 = null;
      if (this.carImage != null) this.carImage = null;
      if (this.backgroundImage != null) this.backgroundImage = null;
  }

  private void resetLevel() { 
	  this.actionState = 0;
      this.actionTimer = 0;
      this.busyTimer = 0;
      this.actionType = 0;
      // spriteOffsets is indexed by level-1, so level must stay in 1..35.
      this.playerX = GameTables.spriteOffsets[level-1][0];
      this.posY = GameTables.spriteOffsets[level-1][1];
      // A start x of exactly 80 keeps the direction and sprite row from before.
      if(this.playerX > 80) {
        this.direction = 2;
        this.jumpTimer = 0;
        this.playerSrcY = 0;	
	  }
      if(this.playerX < 80){
    	this.direction = 1;
        this.jumpTimer = 0;
        this.playerSrcY = 40; 
      }
      for(byte fsfsf = 0; fsfsf<35; fsfsf++){
    	  this.cellFlags[fsfsf][0] = 1;
      }
      this.autoRepeat = true;
      this.holding = false;
      this.paused = false;
      this.fallen = 0;
      this.cameraX = 0;
      this.cameraY = 0;
      this.bonus = 0;
      this.loadEnemies();
      this.loadStageSprites();
      
  }
  

  private void updateTimer() {
    this.now = System.currentTimeMillis();
    if(this.level <= 18){ 
      this.update2();
    }
    if(this.level >= 19 && this.level <= 35){ 
      this.updateStage();
    }
    if(this.hitFlag){
      this.updateBlink(); 
    }
    if(!this.loaded) {
      this.lastTime = System.currentTimeMillis();
      this.loaded = true;
    }
    // cameraX goes up once per second of play. Clearing loaded makes the next call take a fresh
    // lastTime, so time spent in the menu, where this is not called, is not counted.
    if(this.now - this.lastTime > 1000L) {
      this.cameraX++; 
      this.loaded = false;
    }
  }

  private void drawLoading(Graphics graphics) {
    this.loadImages();
    // Each step advances only after its image is in place, so a failed load stays at that step and
    // is retried on the next frame.
    if(this.loadProgress == 30 && this.cellImage != null) {
      this.loadProgress = 40;
    }
    if(this.loadProgress == 40 && this.carImage != null) {
      this.loadProgress = 50;
    }
    if(this.loadProgress == 50 && this.backgroundImage != null) {
      this.loadProgress = 60;
    } 
    if(this.loadProgress == 60 && this.tileImage != null) {
      this.loadProgress = 70;
    }
    if(this.loadProgress == 70 && this.cellImage2 != null) {
      this.loadProgress = 80;
    } 
    if(this.loadProgress == 80 && this.background != null) {
      this.loadProgress = 90;
    }
    if(this.loadProgress == 80 && this.background != null) {
      this.loadProgress = 100;
    }
    graphics.setColor(535352);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(16777215);
    graphics.drawString(this.loadProgress + "%", 75, 100, 20);
    graphics.setColor(16731648); 
    // The bar width in pixels equals the percentage, at most 100.
    graphics.fillRect(33, 140, this.loadProgress, 3);
  }
  private void drawHud(Graphics graphics) {
    int resultSrcX = 0;
    int faceSrcX = 0;
    switch(this.fallen) {
    case 1:
      resultSrcX = 0;
      faceSrcX = 23;
      if(this.hudStage!=2) {
        this.playMusic(2);
        if(MainCanvas.musicState == 1){
          this.resumeMusic();
        }
        this.hudStage = 2;
      }
      break;
    case 2:
      resultSrcX = 14;
      // 107 is the same face drawn in the status bar at 0 lives.
      faceSrcX = 107;
      if(this.hudStage != 3) {
        this.playMusic(3);
        if(MainCanvas.musicState == 1){
          this.resumeMusic();
        }
        this.hudStage = 3;
      }
      break;
    default:{}
    }
    this.updateScore();
    graphics.setColor(535352);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    MainCanvas.drawClipped(graphics, this.tileImage, 29, 26, 0, 61, 117, 18);
    MainCanvas.drawClipped(graphics, this.tileImage, 70, 43, 117, 61, 35, 18);
    MainCanvas.drawClipped(graphics, this.tileImage, 16, 67, 0, 79, 143, 93);
    MainCanvas.drawClipped(graphics, this.tileImage, 137, 72, resultSrcX, 172, 14, 53);
    MainCanvas.drawClipped(graphics, this.tileImage, 130, 129, faceSrcX, 32, 28, 29);
    MainCanvas.drawClipped(graphics, this.tileImage, 59, 79, this.counters[0], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 68, 79, this.counters[1], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 83, 79, this.counters[2], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 92, 79, this.counters[3], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 59, 98, this.counters[4], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 68, 98, this.counters[5], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 59, 117, this.counters[6], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 68, 117, this.counters[7], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 77, 117, this.counters[8], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 86, 117, this.counters[9], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 59, 136, this.counters[10], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 68, 136, this.counters[11], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 77, 136, this.counters[12], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 86, 136, this.counters[13], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.tileImage, 95, 136, this.counters[14], 172, 7, 10);
  }
  
  private void resetDigits() {
    // The loop also writes 28 in its update step; either way every counter starts at the zero
    // glyph.
    for(byte index = 0; index < this.counters.length; this.counters[index] = 28,++index){
   	  this.counters[index] = 28;
   	}
  }
  
  private void updateScore() {
    if(this.cameraX >= 0) {
      // Each counter holds the source x of a 7-pixel digit glyph in a strip starting at x 28. With
      // cameraX 75 (1:15) counters 1, 2 and 3 become 35, 35 and 63.
      this.counters[3] = this.cameraX % 60 % 10 * 7 + 28;
    }
    // Leading time digits are only written once reached, so they keep the zero glyph (28) that
    // resetDigits set.
    if(this.cameraX >= 10) {
      this.counters[2] = this.cameraX % 60 / 10 * 7 + 28;
    }
    if(this.cameraX >= 60) {
      this.counters[1] = this.cameraX / 60 % 10 * 7 + 28;
    }
    if(this.cameraX >= 600) {
      this.counters[0] = this.cameraX / 600 % 10 * 7 + 28;
    }
    // Each slot set to 0 elsewhere is counted once into cameraY and set back to 1 so the next
    // frame does not count it again; typeFlags[row] must not exceed the length of that row.
    for(byte row = 0; row < 35; ++row) {
      for(byte slot = 0; slot < GameTables.typeFlags[row]; ++slot) {
        if(this.cellFlags[row][slot] == 0) {
          ++this.cameraY;
          this.cellFlags[row][slot] = 1;
        }
      }
    }
    this.counters[5] = this.cameraY % 10 * 7 + 28;
    this.counters[4] = this.cameraY % 100 / 10 * 7 + 28;
    // The bonus is added to the running score once per clear, guarded by bonus being 0. Example:
    // cameraY 5, cameraX 40, lives 2, hints 3 gives 500 + 800 - 100 + 300 = 1500.
    if(this.bonus == 0 && this.fallen == 1) {
      if(this.cameraY * 100 + (120 - this.cameraX) * 10 - (3 - this.lives) * 100 + this.hints * 100 > 0){
        this.bonus = this.cameraY * 100 + (120 - this.cameraX) * 10 - (3 - this.lives) * 100 + this.hints * 100;
      }else{ 
        this.bonus = 0; 
      }
      this.score = this.score + this.bonus;
    }
    if(this.bonus < 0) {
      this.bonus = 0;
    }
    this.counters[9] = this.bonus % 10 * 7 + 28;
    this.counters[8] = this.bonus % 100 / 10 * 7 + 28;
    this.counters[7] = this.bonus % 1000 / 100 * 7 + 28;
    this.counters[6] = this.bonus % 10000 / 1000 * 7 + 28;
    this.counters[14] = this.score % 10 * 7 + 28;
    this.counters[13] = this.score % 100 / 10 * 7 + 28;
    this.counters[12] = this.score % 1000 / 100 * 7 + 28;
    this.counters[11] = this.score % 10000 / 1000 * 7 + 28;
    // Below 10000 the fifth score digit stays at the zero glyph set by resetDigits.
    if(this.score >= 10000) {
      this.counters[10] = this.score % 100000 / 10000 * 7 + 28;
    }
  }

  private void drawScrollingText(Graphics graphics) {
    graphics.setColor(535352);
    graphics.fillRect(0, 40, 176, 128);
    graphics.setColor(16777215);
    if(this.scrollY0 >= 50 && this.scrollY0 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex0], 35, this.scrollY0, 20);
    }
    if(this.scrollY1 >= 50 && this.scrollY1 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex1], 35, this.scrollY1, 20);
    }
    if(this.scrollY2 >= 50 && this.scrollY2 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex2], 35, this.scrollY2, 20);
    }
    if(this.scrollY3 >= 50 && this.scrollY3 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex3], 35, this.scrollY3, 20);
    }
    // The black bars hide lines outside the 40..168 band.
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 40);
    graphics.fillRect(0, 168, 176, 40);
    this.updateScrollText();
  }

  private void updateScrollText() {
    // The ending stops once the fourth line has passed y 50 after showing its last text (index 11
    // or more).
    if(this.scrollY3 < 50 && this.textIndex3 >= 11) {
      this.stopMusic();
      MainCanvas.getInstance().setScreen((byte)1);
      MainCanvas.gameState = 1;
    }
    if(this.scrollY0 >= 50){
      --this.scrollY0;
    }
    // Four lines 30 pixels apart move up one pixel per frame. A line passing y 50 goes back to 170
    // with its text index raised by 4, so each line shows every fourth text.
    if(this.scrollY0 < 50  && this.textIndex0 < 11) {
      this.scrollY0 = 170;
      this.textIndex0 = this.textIndex0 + 4;
    }
    if(this.scrollY1 >= 50){
      --this.scrollY1;
    }
    if(this.scrollY1 < 50 && this.textIndex1 < 11) {
      this.scrollY1 = 170;
      this.textIndex1 += 4;
    }
    if(this.scrollY2 >= 50){
      --this.scrollY2;
    }
    if(this.scrollY2 < 50 && this.textIndex2 < 11) {
      this.scrollY2 = 170;
      this.textIndex2 += 4;
    }
    if(this.scrollY3 >= 50){
      --this.scrollY3;
    }
    if(this.scrollY3 < 50 && this.textIndex3 < 11) {
      this.scrollY3 = 170;
      this.textIndex3 += 4;
    }
  }
    
  private void drawMenu(Graphics graphics) {
    MainCanvas.drawClipped(graphics, this.tileImage, 0, 108, 145, 79, 31, 68);
    MainCanvas.drawClipped(graphics, this.tileImage, 0, this.menuCursorY, 145, this.menuCursorBottom, 31, 17);
  }

  private void drawHelpScreen(Graphics graphics) {
    Image arrowImage = null;
    try {
      arrowImage = Image.createImage("/a.png");
    } catch(IOException e) {
      e.printStackTrace();
    }
    graphics.setColor(535352);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(16777215);
    for(byte line = 0; line < 6; ++line) {
      graphics.drawString(GameTables.helpLines[line + this.helpIndex], 10, line * 20 + 30, 20);
    }
    if(this.helpIndex != 0) {
      MainCanvas.drawClipped(graphics, arrowImage, 70, 184, 0, 0, 10, 6);
    }
    // Arrows show that more lines lie above or below the six shown.
    if(this.helpIndex != GameTables.helpLines.length - 6) {
      MainCanvas.drawClipped(graphics, arrowImage, 90, 184, 10, 0, 10, 6);
    }
    graphics.drawString("BACK", 2, 184, 20);
  }
  
  private void handleHelpKey(int keyCode) {
    switch(keyCode) {
    case -21:
      this.helpOpen = false;
      break;
    case -6:
    case 56:
      // helpIndex stays in 0..length-6 so all six lines drawn exist.
      if(this.helpIndex < GameTables.helpLines.length - 6) {
        ++this.helpIndex;
      }
      break;
    case -1:
    case 50:
      if(this.helpIndex > 0) {
        --this.helpIndex;
      }
    }
  }
  
  private static void drawExitConfirm(Graphics graphics) {
    graphics.setColor(535352); 
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(16777215);
    graphics.drawString("Are you confirm ", 88, 80, 33);
    graphics.drawString("to exit?", 88, 110, 33);
    graphics.drawString("Yes", 146, 178, 20);
    graphics.drawString("No", 10, 178, 20);
  }
  
  private void drawStatusBar(Graphics graphics) {
    MainCanvas.drawClipped(graphics, this.tileImage, 0, 176, 0, 0, 176, 32);
    // The face source moves 28 pixels per lost life: 23 at 3 lives, 107 at 0; lives must stay in
    // 0..3.
    MainCanvas.drawClipped(graphics, this.tileImage, 145, 179, 23 + (3 - this.lives) * 28, 32, 28, 29);
    for(int life = 0; life < this.lives; ++life){
      MainCanvas.drawClipped(graphics, this.tileImage, 35 + life * 10, 190, 0, 54, 10, 7);
    }
    for(int hint = 0; hint < this.hints; ++hint){
      MainCanvas.drawClipped(graphics, this.tileImage, 72 + hint * 13, 188, 10, 49, 13, 12);
    }
  }
  
  private void drawBoard(Graphics graphics) {
    int tileSrcX = 0;
    int tileSrcY = 0;
    if(this.level <= 18) {
      graphics.drawImage(this.background, 0, 0, 0);
      this.drawLevelTitle(graphics);
    }
    if(this.level >= 19 && this.level <= 35) {
      graphics.setColor(803944);
      graphics.fillRect(0, 0, 176, 35);
      graphics.drawImage(this.background, 0, 35, 0);
      graphics.setColor(268585);
      graphics.fillRect(0, 140, 176, 36);
    }

    for(int row = 0; row < 11; ++row) {
      for(int col = 0; col < 11; ++col) {
        if(ParseTable.table[this.level-1][row][col] % 14 != 0) {
          // Tile ids are 1-based, 14 per row of 16-pixel tiles; a nonzero remainder gives column
          // remainder-1 on row id/14, e.g. id 15 gives source (0, 16).
          tileSrcX = (ParseTable.table[this.level-1][row][col] % 14 - 1) << 4;
          tileSrcY = ParseTable.table[this.level-1][row][col] / 14 << 4;
        }
        // An exact multiple of 14 is the last tile of the row before, at column 13 (x 208), e.g.
        // id 28 gives source (208, 16).
        if(ParseTable.table[this.level-1][row][col] % 14 == 0) {
          tileSrcX = 208;
          tileSrcY = (ParseTable.table[this.level-1][row][col] / 14 - 1) << 4;
        }
        // Id 0 leaves the cell empty; the source left over from earlier cells is never drawn.
        if(ParseTable.table[this.level-1][row][col] != 0){
          MainCanvas.drawClipped(graphics, this.cellImage2, col << 4, row << 4, tileSrcX, tileSrcY, 16, 16);
        }
      }
    }
    if(this.level == 35) {
      // When not animating, this frame is drawn only on every fifth call.
      if(!this.animating) {
        ++this.blinkTimer;
        if(this.blinkTimer >= 5) {
          MainCanvas.drawClipped(graphics, this.cellImage2, 21, 37, 208, 48, 16, 27);
          this.blinkTimer = 0;
        }
      } else{
        MainCanvas.drawClipped(graphics, this.cellImage2, 21, 37, 192, 48, 16, 27);
      }
    }
    if(this.level == 29) {
      if(this.animating) {
        // One more tile appears at 1.5, 2, 2.5 and 3 seconds, up to four.
        if(this.stepIndex < 4) {
          if(this.now - this.animStartTime > 1500L){
            this.stepIndex = 1;
          }
          if(this.now - this.animStartTime > 2000L){
            this.stepIndex = 2;
          }
          if(this.now - this.animStartTime > 2500L){
            this.stepIndex = 3;
          }
          if(this.now - this.animStartTime > 3000L) {
            this.stepIndex = 4;
          }
        }
        for(byte step = 0; step < this.stepIndex; ++step){
          MainCanvas.drawClipped(graphics, this.cellImage2, (4 + step) * 16, 128, 144, 0, 16, 16);
        }
        // The jump to level 35 happens only if a frame is drawn between 3500 and 3600 ms after the
        // animation starts.
        if(this.now - this.animStartTime > 3500L && this.now - this.animStartTime < 3600L) {        
          this.posY = 24;
          this.jumpTimer = 0;
          this.playerSrcY = 0;
          this.direction = 1;
          this.actionState = 0;
          this.level = 35;
        }
      } 
    }
  }
  
  private void drawLevelTitle(Graphics graphics) {
    // Odd levels use the wider title piece at x 40 plus an extra 16x9 piece; even levels use the
    // narrower one at x 60.
    if((this.level - 1) % 2 == 0) {
      this.panelX = 40;
      this.panelSrcX = 0;
      this.areaWidth = 96;
      this.areaHeight = 62;
    } else {
      this.panelX = 60;
      this.panelSrcX = 62;
      this.areaWidth = 96;
      this.areaHeight = 44;
    }
    MainCanvas.drawClipped(graphics, this.cellImage2, this.panelX, 27, this.panelSrcX, this.areaWidth, this.areaHeight, 15);
    if((this.level - 1) % 2 == 0) {
      MainCanvas.drawClipped(graphics, this.cellImage2, 120, 31, 179, 84, 16, 9);
    }
  }
  
  private void drawPlayer(Graphics graphics) {
    // The player is not drawn once below y 156 or during a blink.
    if(this.posY < 156 && !this.blinkOn) {
      MainCanvas.drawClipped(graphics, this.cellImage, playerX, posY, jumpTimer, playerSrcY, 24, 40);
    }
  }
  
  private void drawMarker(Graphics graphics) {
    // The marker sits 28 pixels below posY while holding, otherwise 16.
    if (!this.holding) {
    	this.heightOffset = 16;
    }
    if(this.holding) {
      this.heightOffset = 28;
    }		
    if(this.actionState == 5) {
      MainCanvas.drawClipped(graphics, this.backgroundImage, this.slideX, this.posY + this.heightOffset,  this.gauge, 128, this.slideW, 9);
      if(this.grabbed){
        MainCanvas.drawClipped(graphics, this.backgroundImage, this.handX, this.posY + this.heightOffset - 8,  this.clipWidth, 36, 24, 24);
      }
    }
  }
}
