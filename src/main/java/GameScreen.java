import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen
  implements Screen
{
  private Image hudImage = null;			//状态栏图片
  private Image background = null;		//地图
  private Image playerImage = null;
  private Image tileImage = null;
  private Image actorImage = null;
  private Image objectImage = null;
  private RecordStore saveStore;			//存档保存
  private RecordStore moneyStore;	   //金币保存
  private String cellStoreName = "Cell";
  private String moneyStoreName = "money";
  private int loadProgress = 30;		//读取进度
  private byte level = 1;							//关数
  private byte fallen = 0;						//死亡标识 0未死 1通关 2死亡
  private Actor[] enemies = new Actor[2];
  private Enemy[] stageObjects = new Enemy[4];
  /**
   * Digit glyph source x per slot: 0-3 time (minutes and seconds), 4-5 cellCount, 6-9 bonus, 10-14
   * score.
   */
  private int[] counters = new int[15]; //状态栏计数器
  private byte[][] cellFlags = {{1}, {1}, {1}, {1}, {1}, {1,1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1,1}, {1}, {1,1}, {1}, {1}, {1}, {1,1}, {1}, {1}, {1,1}, {1,1}, {1,1}, {1,1}, {1}, {1}, {1}, {1}, {1},{1}, {1}, {1}, {1}};
  private long now = 0L;
  private long lastTime = 0L;
  private boolean timerStarted = false;
  public static byte mode = -1;//-1表示游戏，1表示主菜单
  /**
   * Seconds of play in the current level; reset by resetLevel.
   */
  private int playSeconds = 0;
  /**
   * Count of cell slots taken in the current level.
   */
  private int cellCount = 0;
  private int bonus = 0;
  private int score = 0;
  private byte direction = 1;//方向
  private boolean inputPending = false;//输入等待标识
  private boolean canStand = true;
  private boolean paused = false;
  private boolean animating = false;//动画进行标识
  private boolean sequenceStarted = false;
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
  private int menuCursorSrcY = 147;//菜单光标图片源y
  private byte lives = 3;//生命
  private byte hints = 3;
  private byte blinkTimer = 0;
  private byte stepIndex = 0;
  public int titleX = 40;
  public int titleSrcX = 0;
  public int titleSrcY = 105;
  public int titleWidth = 62;
  private int playerX = 0;//玩家x
  private int posY = 40;//玩家y
  private int playerSrcX = 0;
  private int playerSrcY = 0;
  private boolean squatting = false;
  private int reachSrcX = 0;
  private int reachWidth = 0;
  private int reachX = 0;
  private int heightOffset = 0;
  private int handX = 0;
  private int handSrcX = 176;
  private boolean grabbed = false;
  private byte actionState = 0;
  private byte actionTimer = 0;
  private boolean active = false;
  private boolean deathTracked = false;
  private byte ridePhase = 1;
  private byte landingTimer = 0;
  private byte busyTimer = 0;
  private boolean reachStarted = false;
  private boolean blinkTimerStarted = false;
  private boolean blinkOn = false;
  private boolean hitFlag = false;
  private long blinkStartTime = 0L;
  private byte deathTimer = 0;
  public byte pendingStep = 0;
  public byte deathCount = 0;
  private Player music = null;
  private byte startedTrack = 0;
  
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
            this.updateGame(); 
          this.drawBoard(graphics); //绘制地图和动作
          this.drawPlayer(graphics); //绘制玩家
          this.drawSprites(graphics);
          this.drawActors(graphics);
          this.drawReach(graphics);
          this.drawStatusBar(graphics);//绘制状态栏
          if (mode == 1)
            this.drawMenu(graphics);//绘制菜单
          if (this.helpOpen)//是否显示帮助
            drawHelpScreen(graphics); 
          if (this.exitConfirm) //是否显示退出确认对话框
            drawExitConfirm(graphics); 
        }else{  //绘制关结束计数器
          this.drawSummary(graphics);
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
        case Canvas.KEY_NUM4:  //左
        case Canvas.KEY_NUM6:  //右
        	if(actionState != 7  && actionState != 11  && actionState != 12 && this.fallen == 0){
        		this.inputPending = true;
        	}
        	break;
        default: break;
        }
    	switch(keyCode) {
    	case -20:
    	case Canvas.KEY_NUM5:
    		if(actionState == 0 && this.fallen == 0) {
    			this.inputPending = true;
    			actionState = 5;
    		}
    		break;
    	case -6:
        case Canvas.KEY_NUM8:  //下
        	this.climbState = 2;
        	this.inputPending = true;
        	if(this.fallen == 0)
        	{
        		switch(actionState) { 
                case 0:
                	if(actionType == 2 && squatting) {
                        actionState = 11;
                    }else {
                    	squatting = true;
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
    	case Canvas.KEY_NUM6:  //右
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
    	case Canvas.KEY_NUM4:  //左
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
        case Canvas.KEY_NUM2:  //2，上
        	this.climbState = 1;
        	this.inputPending = true;
        	if (this.fallen == 0){
        		if (!this.squatting) {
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
                } else if(this.canStand) {
                	this.squatting = false;
                }
            }
        	break;
        default: break;
        }
      }
      if(mode == 1 && !this.helpOpen) { //菜单状态，不是帮助
    	if(keyCode == -1 || keyCode == Canvas.KEY_NUM2) { //上，2
    		// Cursor y and its source y move together and stay 39 apart; leaving the range wraps
    		// around.
    		this.menuCursorY -= 17; 	
            this.menuCursorSrcY -= 17;//光标移
            if(this.menuCursorY < 108)
            {
            	this.menuCursorY = 159;//光标到退出
                this.menuCursorSrcY = 198;
            }
    	}
        if(keyCode == -6 || keyCode == Canvas.KEY_NUM8) { //下， 8
        	this.menuCursorY += 17;
        	this.menuCursorSrcY += 17;//光标移
            if(this.menuCursorY > 159) { 
            	this.menuCursorY = 108;//光标到第一项
                this.menuCursorSrcY = 147;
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
      if(keyCode == -20 || keyCode == -22 || keyCode == Canvas.KEY_NUM5) {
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
    		if(tileImage != null && background != null) {
    			tileImage = null;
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
    	  // startedTrack records the track already started (1 play, 2 clear, 3 death), so a track
    	  // is started once rather than on every frame or key.
    	  if(this.startedTrack != 1) {
    		this.playMusic(1);//重复播放音乐
    		if(MainCanvas.musicState == 1){
    			this.resumeMusic();
    		}
    		this.startedTrack = 1;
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
          if(this.startedTrack != 1) {
            this.playMusic(1);
            if(MainCanvas.musicState == 1){
              this.resumeMusic();
            }
            this.startedTrack = 1;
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
        if(this.playerImage == null) {
          playerImage = MainCanvas.getInstance().loadImage("2.bin", 3167);
        }
      } 
      if(this.loadProgress == 40 && this.actorImage == null) {
        this.actorImage = MainCanvas.getInstance().loadImage("2.bin", 12586);
      }
      if(this.loadProgress == 50 && this.objectImage == null) {
        this.objectImage = MainCanvas.getInstance().loadImage("2.bin", 27526);
      } 
      if(this.loadProgress == 60 && this.hudImage == null) {
        this.hudImage = MainCanvas.getInstance().loadImage("2.bin", 31408);
      }
      // Levels 19 and up use a different tile sheet and background at other offsets in the same
      // file.
      if(this.loadProgress == 70 && this.tileImage == null) {
        if(this.level >= 19) {
          Runtime.getRuntime().gc();
          Thread.yield();
          this.tileImage = MainCanvas.getInstance().loadImage("2.bin", 21093);
        }else{
          this.tileImage = MainCanvas.getInstance().loadImage("2.bin", 24056);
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
        this.startedTrack = 1;
        if(this.enemies[1] != null && this.stageObjects[3] != null && this.counters[14] != 0) {
          this.loadProgress = 100;
        }
      }
    } catch(Exception e) {
      System.out.println("load error!");
    }
  }
  
  public final void reset() {
	  if (this.hudImage != null) this.hudImage = null;
      if (this.background != null) this.background = null;
      if (this.playerImage != null) this.playerImage = null;
      if (this.tileImage != null) this.tileImage = null;
      if (this.actorImage != null) this.actorImage = null;
      if (this.objectImage != null) this.objectImage = null;
  }

  private void resetLevel() { 
	  this.actionState = 0;
      this.actionTimer = 0;
      this.busyTimer = 0;
      this.actionType = 0;
      // playerStarts is indexed by level-1, so level must stay in 1..35.
      this.playerX = GameTables.playerStarts[level-1][0];
      this.posY = GameTables.playerStarts[level-1][1];
      // A start x of exactly 80 keeps the direction and sprite row from before.
      if(this.playerX > 80) {
        this.direction = 2;
        this.playerSrcX = 0;
        this.playerSrcY = 40;	
	  }
      if(this.playerX < 80){
    	this.direction = 1;
        this.playerSrcX = 0;
        this.playerSrcY = 0; 
      }
      for(byte room = 0; room<35; room++){
    	  this.cellFlags[room][0] = 1;
      }
      this.canStand = true;
      this.squatting = false;
      this.paused = false;
      this.fallen = 0;
      this.playSeconds = 0;
      this.cellCount = 0;
      this.bonus = 0;
      this.loadEnemies();
      this.loadStageSprites();
      
  }
  

  private void updateGame() {
    this.now = System.currentTimeMillis();
    if(this.level <= 18){ 
      this.updateLevels1To18();
    }
    if(this.level >= 19 && this.level <= 35){ 
      this.updateLevels19To35();
    }
    if(this.hitFlag){
      this.updateBlink(); 
    }
    if(!this.timerStarted) {
      this.lastTime = System.currentTimeMillis();
      this.timerStarted = true;
    }
    // playSeconds goes up once per second of play. Clearing timerStarted makes the next call take a
    // fresh lastTime, so time spent in the menu, where this is not called, is not counted.
    if(this.now - this.lastTime > 1000L) {
      this.playSeconds++; 
      this.timerStarted = false;
    }
  }

  private void drawLoading(Graphics graphics) {
    this.loadImages();
    // Each step advances only after its image is in place, so a failed load stays at that step and
    // is retried on the next frame.
    if(this.loadProgress == 30 && this.playerImage != null) {
      this.loadProgress = 40;
    }
    if(this.loadProgress == 40 && this.actorImage != null) {
      this.loadProgress = 50;
    }
    if(this.loadProgress == 50 && this.objectImage != null) {
      this.loadProgress = 60;
    } 
    if(this.loadProgress == 60 && this.hudImage != null) {
      this.loadProgress = 70;
    }
    if(this.loadProgress == 70 && this.tileImage != null) {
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
    graphics.drawString(this.loadProgress + "%", 75, 100, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(16731648); 
    // The bar width in pixels equals the percentage, at most 100.
    graphics.fillRect(33, 140, this.loadProgress, 3);
  }
  private void drawSummary(Graphics graphics) {
    int resultSrcX = 0;
    int faceSrcX = 0;
    switch(this.fallen) {
    case 1:
      resultSrcX = 0;
      faceSrcX = 23;
      if(this.startedTrack!=2) {
        this.playMusic(2);
        if(MainCanvas.musicState == 1){
          this.resumeMusic();
        }
        this.startedTrack = 2;
      }
      break;
    case 2:
      resultSrcX = 14;
      // 107 is the same face drawn in the status bar at 0 lives.
      faceSrcX = 107;
      if(this.startedTrack != 3) {
        this.playMusic(3);
        if(MainCanvas.musicState == 1){
          this.resumeMusic();
        }
        this.startedTrack = 3;
      }
      break;
    default:{}
    }
    this.updateScore();
    graphics.setColor(535352);
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    MainCanvas.drawClipped(graphics, this.hudImage, 29, 26, 0, 61, 117, 18);
    MainCanvas.drawClipped(graphics, this.hudImage, 70, 43, 117, 61, 35, 18);
    MainCanvas.drawClipped(graphics, this.hudImage, 16, 67, 0, 79, 143, 93);
    MainCanvas.drawClipped(graphics, this.hudImage, 137, 72, resultSrcX, 172, 14, 53);
    MainCanvas.drawClipped(graphics, this.hudImage, 130, 129, faceSrcX, 32, 28, 29);
    MainCanvas.drawClipped(graphics, this.hudImage, 59, 79, this.counters[0], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 68, 79, this.counters[1], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 83, 79, this.counters[2], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 92, 79, this.counters[3], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 59, 98, this.counters[4], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 68, 98, this.counters[5], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 59, 117, this.counters[6], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 68, 117, this.counters[7], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 77, 117, this.counters[8], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 86, 117, this.counters[9], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 59, 136, this.counters[10], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 68, 136, this.counters[11], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 77, 136, this.counters[12], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 86, 136, this.counters[13], 172, 7, 10);
    MainCanvas.drawClipped(graphics, this.hudImage, 95, 136, this.counters[14], 172, 7, 10);
  }
  
  private void resetDigits() {
    for(byte index = 0; index < this.counters.length; ++index){
   	  this.counters[index] = 28;
   	}
  }
  
  private void updateScore() {
    if(this.playSeconds >= 0) {
      // Each counter holds the source x of a 7-pixel digit glyph in a strip starting at x 28. With
      // playSeconds 75 (1:15) counters 1, 2 and 3 become 35, 35 and 63.
      this.counters[3] = this.playSeconds % 60 % 10 * 7 + 28;
    }
    // Leading time digits are only written once reached, so they keep the zero glyph (28) that
    // resetDigits set.
    if(this.playSeconds >= 10) {
      this.counters[2] = this.playSeconds % 60 / 10 * 7 + 28;
    }
    if(this.playSeconds >= 60) {
      this.counters[1] = this.playSeconds / 60 % 10 * 7 + 28;
    }
    if(this.playSeconds >= 600) {
      this.counters[0] = this.playSeconds / 600 % 10 * 7 + 28;
    }
    // Each slot set to 0 elsewhere is counted once into cellCount and set back to 1 so the next
    // frame does not count it again; enemyCounts[row] must not exceed the length of that row.
    for(byte row = 0; row < 35; ++row) {
      for(byte slot = 0; slot < GameTables.enemyCounts[row]; ++slot) {
        if(this.cellFlags[row][slot] == 0) {
          ++this.cellCount;
          this.cellFlags[row][slot] = 1;
        }
      }
    }
    this.counters[5] = this.cellCount % 10 * 7 + 28;
    this.counters[4] = this.cellCount % 100 / 10 * 7 + 28;
    // The bonus is added to the running score once per clear, guarded by bonus being 0. Example:
    // cellCount 5, playSeconds 40, lives 2, hints 3 gives 500 + 800 - 100 + 300 = 1500.
    if(this.bonus == 0 && this.fallen == 1) {
      if(this.cellCount * 100 + (120 - this.playSeconds) * 10 - (3 - this.lives) * 100 + this.hints * 100 > 0){
        this.bonus = this.cellCount * 100 + (120 - this.playSeconds) * 10 - (3 - this.lives) * 100 + this.hints * 100;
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
      graphics.drawString(GameTables.messageTexts[2][this.textIndex0], 35, this.scrollY0, Graphics.TOP | Graphics.LEFT);
    }
    if(this.scrollY1 >= 50 && this.scrollY1 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex1], 35, this.scrollY1, Graphics.TOP | Graphics.LEFT);
    }
    if(this.scrollY2 >= 50 && this.scrollY2 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex2], 35, this.scrollY2, Graphics.TOP | Graphics.LEFT);
    }
    if(this.scrollY3 >= 50 && this.scrollY3 <= 140){
      graphics.drawString(GameTables.messageTexts[2][this.textIndex3], 35, this.scrollY3, Graphics.TOP | Graphics.LEFT);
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
    // The third line's last text is 10: a step to 14 would pass the end of the 14 texts.
    if(this.scrollY2 < 50 && this.textIndex2 < 10) {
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
    MainCanvas.drawClipped(graphics, this.hudImage, 0, 108, 145, 79, 31, 68);
    MainCanvas.drawClipped(graphics, this.hudImage, 0, this.menuCursorY, 145, this.menuCursorSrcY, 31, 17);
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
      graphics.drawString(GameTables.helpLines[line + this.helpIndex], 10, line * 20 + 30, Graphics.TOP | Graphics.LEFT);
    }
    if(this.helpIndex != 0) {
      MainCanvas.drawClipped(graphics, arrowImage, 70, 184, 0, 0, 10, 6);
    }
    // Arrows show that more lines lie above or below the six shown.
    if(this.helpIndex != GameTables.helpLines.length - 6) {
      MainCanvas.drawClipped(graphics, arrowImage, 90, 184, 10, 0, 10, 6);
    }
    graphics.drawString("BACK", 2, 184, Graphics.TOP | Graphics.LEFT);
  }
  
  private void handleHelpKey(int keyCode) {
    switch(keyCode) {
    case -21:
      this.helpOpen = false;
      break;
    case -6:
    case Canvas.KEY_NUM8:
      // helpIndex stays in 0..length-6 so all six lines drawn exist.
      if(this.helpIndex < GameTables.helpLines.length - 6) {
        ++this.helpIndex;
      }
      break;
    case -1:
    case Canvas.KEY_NUM2:
      if(this.helpIndex > 0) {
        --this.helpIndex;
      }
    }
  }
  
  private static void drawExitConfirm(Graphics graphics) {
    graphics.setColor(535352); 
    graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(16777215);
    graphics.drawString("Are you confirm ", 88, 80, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("to exit?", 88, 110, Graphics.HCENTER | Graphics.BOTTOM);
    graphics.drawString("Yes", 146, 178, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("No", 10, 178, Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawStatusBar(Graphics graphics) {
    MainCanvas.drawClipped(graphics, this.hudImage, 0, 176, 0, 0, 176, 32);
    // The face source moves 28 pixels per lost life: 23 at 3 lives, 107 at 0; lives must stay in
    // 0..3.
    MainCanvas.drawClipped(graphics, this.hudImage, 145, 179, 23 + (3 - this.lives) * 28, 32, 28, 29);
    for(int life = 0; life < this.lives; ++life){
      MainCanvas.drawClipped(graphics, this.hudImage, 35 + life * 10, 190, 0, 54, 10, 7);
    }
    for(int hint = 0; hint < this.hints; ++hint){
      MainCanvas.drawClipped(graphics, this.hudImage, 72 + hint * 13, 188, 10, 49, 13, 12);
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
          MainCanvas.drawClipped(graphics, this.tileImage, col << 4, row << 4, tileSrcX, tileSrcY, 16, 16);
        }
      }
    }
    if(this.level == 35) {
      // When not animating, this frame is drawn only on every fifth call.
      if(!this.animating) {
        ++this.blinkTimer;
        if(this.blinkTimer >= 5) {
          MainCanvas.drawClipped(graphics, this.tileImage, 21, 37, 208, 48, 16, 27);
          this.blinkTimer = 0;
        }
      } else{
        MainCanvas.drawClipped(graphics, this.tileImage, 21, 37, 192, 48, 16, 27);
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
          MainCanvas.drawClipped(graphics, this.tileImage, (4 + step) * 16, 128, 144, 0, 16, 16);
        }
        // The jump back to level 35 comes on the first frame drawn after 3500 ms. sequenceStarted,
        // set when the sequence started, is cleared here so the jump is made once.
        if(this.now - this.animStartTime > 3500L && this.sequenceStarted) {
          this.sequenceStarted = false;
          this.posY = 24;
          this.playerSrcX = 0;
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
      this.titleX = 40;
      this.titleSrcX = 0;
      this.titleSrcY = 96;
      this.titleWidth = 62;
    } else {
      this.titleX = 60;
      this.titleSrcX = 62;
      this.titleSrcY = 96;
      this.titleWidth = 44;
    }
    MainCanvas.drawClipped(graphics, this.tileImage, this.titleX, 27, this.titleSrcX, this.titleSrcY, this.titleWidth, 15);
    if((this.level - 1) % 2 == 0) {
      MainCanvas.drawClipped(graphics, this.tileImage, 120, 31, 179, 84, 16, 9);
    }
  }
  
  private void drawPlayer(Graphics graphics) {
    // The player is not drawn once below y 156 or during a blink.
    if(this.posY < 156 && !this.blinkOn) {
      MainCanvas.drawClipped(graphics, this.playerImage, playerX, posY, playerSrcX, playerSrcY, 24, 40);
    }
  }
  
  private void drawReach(Graphics graphics) {
    // The reach sits 28 pixels below posY while squatting, otherwise 16.
    if (!this.squatting) {
    	this.heightOffset = 16;
    }
    if(this.squatting) {
      this.heightOffset = 28;
    }		
    if(this.actionState == 5) {
      MainCanvas.drawClipped(graphics, this.objectImage, this.reachX, this.posY + this.heightOffset,  this.reachSrcX, 128, this.reachWidth, 9);
      if(this.grabbed){
        MainCanvas.drawClipped(graphics, this.objectImage, this.handX, this.posY + this.heightOffset - 8,  this.handSrcX, 36, 24, 24);
      }
    }
  }


  // Per-frame player update; level holds the current room, actionState the player's action.
  private void updateLevels1To18() {
    // Every case of this outer switch ends the frame. Nothing follows the switch, so break rooms, a
    // plain break out of an inner switch and return all leave the method the same way. The returns
    // inside a case only skip the checks that come after them in that case.
    rooms: switch (level) {
      case 1:
        // Once lives are gone, this block starts death only from idle. A player in the middle of a
        // leap (state 7) is turned into a fall first, so death waits until the player is back to
        // idle.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }
        checkCollisions();
        if (playerX < 0) {
          playerX = 0;
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 78 && posY <= 88) {
          // Passing the right edge moves to the next room and takes the room width of 176 off X,
          // so X = 170 becomes -6 and the player appears at the left side. Only the floor band Y
          // 78..88 leads out here.
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            // Standing still exactly at X 112 on floor 88 starts a fall.
            if (playerX == 112 && posY == 88) {
              actionState = 6;
              return;
            }
            break rooms;
          case 1:
            active = true;
            if (actionState != 10) {
              animateHop();
            }
            // The swing check runs after animateHop. It reacts to the position reached in this
            // frame.
            if (playerX >= 136 && playerX <= 152 && posY == 88 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 56 && playerX <= 80 && actionTimer == 0) {
              actionState = 6;
            }
            if (playerX >= 136 && playerX < MainCanvas.screenWidth && posY == 40
                || playerX >= 88 && playerX <= 112 && posY == 88) {
              actionTimer = 0;
              actionState = 6;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            if (playerX >= 56 && playerX <= 80 && posY == 40
                || playerX >= 136 && playerX < MainCanvas.screenWidth && posY == 40
                || playerX >= 88 && playerX <= 112 && posY == 88) {
              actionTimer = 0;
              actionState = 6;
              return;
            }
            break rooms;
          case 4:
            animateRun();
            if (playerX >= 56 && playerX <= 80 && posY == 40
                || playerX >= 136 && playerX < MainCanvas.screenWidth && posY == 40
                || playerX >= 88 && playerX <= 112 && posY == 88) {
              actionTimer = 0;
              actionState = 6;
              return;
            }
            break rooms;
          case 5:
            if (direction == 1) {
              if (posY == 40) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 40) {
                updateAttack(0, false);
              }
              if (posY == 88) {
                updateAttack(0, true);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            if (posY + 32 < MainCanvas.screenHeight && playerX >= 56 && playerX <= 80) {
              fallTo(168);
              // active is true only if the player was walking before the drop, so only then
              // can a fall past Y 40 turn into a leap (state 7). A drop from idle just keeps
              // falling.
              if (active && posY > 40) {
                actionState = 7;
              }
            }
            // Landing here snaps Y to 88. When actionTimer is 0, X is moved onto 136 so the player
            // stands on that floor.
            if (playerX >= 136 && playerX < MainCanvas.screenWidth || playerX == 128 && posY < 88) {
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
                if (playerX < 136 && actionTimer == 0) {
                  playerX = 136;
                }
              }
            }
            if (playerX <= 112 && posY + 32 < MainCanvas.screenHeight) {
              fallTo(176);
              return;
            }
            break rooms;
          case 7:
            // playerSrcX is reset to 24 on every frame spent in state 7.
            playerSrcX = 24;
            switch (direction) {
              case 1:
                if (playerX >= 56 && playerX <= 80 && posY > 55) {
                  setState(86, 80, 24, 80);
                  return;
                }
                break rooms;
              case 2:
                if (playerX >= 56 && playerX <= 80 && posY > 55) {
                  setState(50, 80, 24, 120);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 8:
            switch (direction) {
              case 1:
                climbUp(96, 40, false);
                return;
              case 2:
                if (playerX >= 40 && playerX <= 80) {
                  climbUp(40, 40, false);
                }
                if (playerX >= 112 && playerX < 176) {
                  climbUp(128, 40, false);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            animateRetreat(0, -8, 128, 80);
            return;
          case 13:
            updateDeath();
            break;
          default:
            break;
        }
        return;
      case 2:
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }
        checkCollisions();
        // Leaving to the left needs X below -12, and adding 176 puts the player at the right side
        // of the previous room. For example, X = -13 becomes 163, which is past the next room's
        // own right-exit line only if screenWidth - 12 is under 163.
        if (playerX + 12 < 0) {
          level--;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 78 && posY <= 88) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        // The level test is needed because a room change just above may already have moved level
        // and called restoreEnemies. Without it, this room's walls and drop-offs would be applied to
        // the position in the neighbouring room during the same frame. The later rooms guard their
        // own blocks the same way.
        if (level == 2) {
          // Two wall blocks on floor 78..88. Anything inside 24..48 is pushed back to 24 and
          // anything inside 64..80 to 80, so the player rests at either face.
          if (playerX > 24 && playerX < 48 && posY <= 88 && posY >= 78) {
            playerX = 24;
          }
          if (playerX > 64 && playerX < 80 && posY <= 88 && posY >= 78) {
            playerX = 80;
          }
          if (playerX >= 104 && playerX <= 128 && posY == 88) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            // Walking into a wall face, X 24 with direction 1 or X 80 with direction 2, starts a
            // climb instead of moving. This happens only while actionTimer is 0.
            if (playerX == 24 && posY == 88 && actionTimer == 0 && direction == 1
                || playerX == 80 && posY == 88 && actionTimer == 0 && direction == 2) {
              actionState = 8;
            } else {
              animateHop();
            }
            if (playerX >= 104 && playerX <= 128 && posY == 88) {
              actionState = 6;
            }
            if (playerX > 0 && playerX <= 32 && posY == 56) {
              actionState = 6;
            }
            if (playerX >= 72 && playerX <= 96 && posY == 56) {
              actionState = 6;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            if (playerX == 32 && posY == 56 || playerX == 72 && posY == 56
                || playerX == 104 && posY == 88 || playerX == 128 && posY == 88) {
              actionState = 6;
              return;
            }
            break rooms;
          case 4:
            animateRun();
            if (playerX == 32 && posY == 56 || playerX == 72 && posY == 56
                || playerX == 128 && posY == 88 || playerX == 128 && posY == 88) {
              actionState = 6;
              return;
            }
            break rooms;
          case 5:
            if (direction == 1) {
              if (playerX >= -8 && playerX <= 24) {
                updateAttack(48, false);
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (playerX >= 80 && posY == 88) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (playerX >= -8 && playerX <= 24) {
                updateAttack(0, false);
              }
              if (posY == 56) {
                updateAttack(0, false);
              }
              if (playerX >= 80 && posY == 88) {
                updateAttack(80, true);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            if (playerX >= 72 && playerX <= 96 && posY <= 88
                || playerX > 0 && playerX <= 32 && posY <= 88) {
              fallTo(88);
            }
            if (playerX >= 104 && playerX <= 136) {
              fallTo(176);
              if (active && posY > 90) {
                actionState = 7;
                return;
              }
            }
            break rooms;
          case 7:
            playerSrcX = 24;
            switch (direction) {
              case 1:
                if (playerX >= 104 && playerX <= 128 && posY > 88) {
                  setState(136, 128, 24, 80);
                  return;
                }
                break rooms;
              case 2:
                if (playerX >= 104 && playerX <= 128 && posY > 88) {
                  setState(96, 128, 24, 120);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 8:
            switch (direction) {
              case 1:
                if (playerX <= 40 && playerX >= 24) {
                  climbUp(40, 56, false);
                }
                if (posY >= 88) {
                  climbUp(136, 88, false);
                  return;
                }
                break rooms;
              case 2:
                if (playerX <= 80 && playerX >= 64) {
                  climbUp(64, 56, false);
                }
                if (posY >= 88) {
                  climbUp(96, 88, false);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            return;
          case 13:
            updateDeath();
            break;
          default:
            break;
        }
        return;
      case 3:
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX + 12 < 0) {
          level--;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > 164 && posY <= 24 && posY >= 14) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (level == 3) {
          if (playerX > 72 && playerX < 96 && posY <= 88 && posY >= 78) {
            playerX = 72;
          }
          // Past X 120 on floor 56, or at X 128 on floor 24, the player is pulled back to 120 and
          // drops.
          if (playerX > 120 && posY == 56 || playerX == 128 && posY == 24) {
            playerX = 120;
            actionState = 6;
          }
          if (playerX < 120 && playerX > 112 && posY == 88
              || playerX < 128 && playerX > 120 && posY == 88) {
            playerX = 120;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            // Order sets priority. A climb at a wall face wins over hanging at X 120, which wins
            // over swinging at X 112, and walking happens only if none applies.
            if (playerX == 72 && posY == 88 && direction == 1
                || playerX == 120 && posY == 88 && direction == 2) {
              actionState = 8;
            } else if (playerX == 120 && direction == 1) {
              actionState = 9;
            } else if (playerX == 112 && posY == 56 && direction == 1) {
              actionState = 10;
            } else {
              animateHop();
            }
            if (playerX >= 56 && playerX <= 80 && posY == 56 || playerX == 120 && posY <= 56) {
              actionTimer = 0;
              actionState = 6;
            }
            if (playerX == 112 && posY == 56 && direction == 1) {
              actionState = 10;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            if (playerX == 80 && posY == 56 || playerX == 120 && posY == 56) {
              actionState = 6;
              return;
            }
            break rooms;
          case 4:
            animateRun();
            if (playerX == 80 && posY == 56 || playerX == 120 && posY == 56) {
              actionState = 6;
              return;
            }
            break rooms;
          case 5:
            // An attack started at X 120 on floor 88 is cancelled to idle. None of the height tests
            // below match that spot, so no updateAttack call is made.
            if (playerX == 120 && posY == 88) {
              actionState = 0;
            }
            if (playerX >= -8 && playerX <= 72) {
              if (direction == 1) {
                updateAttack(96, true);
              }
              if (direction == 2) {
                updateAttack(0, false);
              }
            }
            if (posY == 56) {
              if (direction == 1) {
                updateAttack(144, false);
              }
              if (direction == 2) {
                updateAttack(0, false);
              }
            }
            if (posY == 24) {
              if (direction == 1) {
                updateAttack(176, false);
              }
              if (direction == 2) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            if (playerX >= 56 && playerX <= 80 && posY <= 88 || playerX >= 120 && posY <= 88) {
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
              }
              if (playerX > 120) {
                playerX = 120;
                return;
              }
            }
            break rooms;
          case 7:
            return;
          case 8:
            switch (direction) {
              case 1:
                if (playerX <= 88 && playerX >= 72) {
                  climbUp(88, 56, false);
                }
                if (playerX <= 151 && playerX >= 130) {
                  climbUp(136, 24, false);
                  return;
                }
                break rooms;
              case 2:
                if (playerX <= 120 && playerX >= 112) {
                  climbUp(112, 56, false);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 9:
            animateDash();
            return;
          case 10:
            animateRetreat(8, -5, 135, 62);
            return;
          case 13:
            updateDeath();
            break;
          default:
            break;
        }
        return;
      case 4:
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX + 12 < 0) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > 164 && posY <= 40 && posY >= 30) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        // While squatting, the player may stand inside X 72..112. Otherwise the player is pushed
        // back to the side approached from: 72 for direction 1 and 112 for direction 2.
        if (!squatting && playerX > 72 && playerX < 112) {
          if (direction == 1) {
            playerX = 72;
          }
          if (direction == 2) {
            playerX = 112;
          }
        }
        // canStand is recomputed every frame in this room. It is false only over these spans and
        // true everywhere else.
        if (playerX >= 8 && playerX <= 16 && posY == 24
            || playerX >= 88 && playerX <= 96 && posY == 88
            || playerX >= 80 && playerX <= 104 && posY == 88) {
          canStand = false;
        } else {
          canStand = true;
        }
        if (level == 4) {
          // Unless squatting, the top floor (Y 24 or less) is held at X 0.
          if (!squatting && playerX > 0 && posY <= 24) {
            playerX = 0;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 56) {
            actionState = 6;
          }
          if (playerX <= 128 && playerX >= 112 && posY == 40) {
            actionState = 6;
          }
          if (posY <= 56 && posY >= 46 && playerX < 32) {
            playerX = 32;
          }
          if (posY <= 88 && posY >= 78 && playerX < 64) {
            playerX = 64;
          }
          // This wall on the lower floor only applies while turning or crouching. Walking has its
          // own cap further down.
          if (playerX > 120 && posY >= 78 && posY <= 88 && (actionState == 3 || actionState == 4)) {
            playerX = 120;
          }
        }
        switch (actionState) {
          case 0:
            if (actionTimer != 0) {
              actionTimer = 0;
            }
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            animateHop();
            if (posY == 56 && playerX == 32 && direction == 2) {
              actionState = 8;
            }
            if (posY == 88 && playerX == 64 && direction == 2) {
              actionState = 8;
            }
            if (posY == 88 && playerX == 120 && direction == 1) {
              actionState = 10;
            }
            if (posY <= 88 && posY >= 78 && playerX > 120) {
              playerX = 120;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            if (playerX == 24 && posY == 24) {
              actionState = 6;
              return;
            }
            break rooms;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 24 && !squatting) {
                actionState = 0;
              }
              if (posY == 24 && squatting) {
                updateAttack(96, false);
              }
              if (posY == 56) {
                updateAttack(98, false);
              }
              if (posY == 88 && !squatting) {
                updateAttack(144, false);
              }
              if (posY == 88 && squatting) {
                updateAttack(144, true);
              }
              if (posY == 40) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == 24) {
                updateAttack(0, false);
              }
              if (posY == 56) {
                updateAttack(32, false);
              }
              if (posY == 88 && !squatting) {
                updateAttack(64, false);
              }
              if (posY == 88 && squatting) {
                updateAttack(32, true);
              }
              if (posY == 40) {
                updateAttack(110, false);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            // A drop from X 24 lands on floor 56 and ends standing at X 32 in idle.
            if (playerX == 24 && posY <= 56) {
              fallTo(56);
              if (posY == 56) {
                playerX = 32;
                actionState = 0;
              }
            }
            if (playerX >= 56 && playerX <= 80 && posY <= 88) {
              playerX = 64;
              fallTo(88);
              if (posY > 88) {
                posY = 88;
              }
            }
            if (playerX <= 135 && playerX >= 112 && posY <= 88) {
              if (playerX >= 120) {
                playerX = 120;
              }
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
                return;
              }
            }
            break rooms;
          case 7:
            return;
          case 8:
            switch (direction) {
              case 1:
                if (playerX <= 136 && playerX >= 130) {
                  climbUp(136, 40, false);
                  return;
                }
                break rooms;
              case 2:
                if (playerX <= 32 && playerX >= 8) {
                  climbUp(16, 24, true);
                }
                if (playerX <= 64 && playerX >= 40) {
                  climbUp(48, 56, false);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            animateRetreat(2, -5, 135, 78);
            return;
          case 13:
            updateDeath();
            break;
          default:
            break;
        }
        return;
      case 5:
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
          // Dying while riding (state 12) places the player at Y 120 before the death state runs.
          if (actionState == 12) {
            actionState = 13;
            posY = 120;
          }
        }
        checkCollisions();
        if (playerX + 12 < 0) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > 164 && posY <= 24 && posY >= 14) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        // actionType is 2 on floor 40 and 1 on floor 120 near the left edge (X 0..8), and 0
        // everywhere else in this room.
        if (playerX >= 0 && playerX <= 8) {
          if (posY == 40) {
            actionType = 2;
          }
          if (posY == 120) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 5) {
          if (posY > 72 && posY <= 120 && playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 40) {
            actionState = 6;
          }
          if (playerX <= 96 && posY == 24 && direction == 2) {
            actionState = 6;
          }
          if (playerX >= 120 && posY >= 14 && posY <= 24 && !squatting) {
            playerX = 120;
          }
        }
        if (playerX >= 128 && playerX <= 176 && posY == 24) {
          canStand = false;
        } else {
          canStand = true;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX == 56 && posY == 120 && direction == 1
                || playerX == 88 && posY == 72 && direction == 1) {
              actionState = 10;
            }
            // Walking moves the player only on these four floor bands. Elsewhere the position is
            // left as is this frame.
            if ((playerX >= -8 && playerX <= 40 && posY <= 40 && posY >= 30
                || playerX >= 0 && playerX <= 56 && posY <= 120 && posY >= 110
                || playerX >= 24 && playerX <= 88 && posY <= 72 && posY >= 62
                || playerX >= 80 && playerX <= 120 && posY <= 24 && posY >= 14)
                && actionState != 11) {
              animateHop();
            }
            if (playerX >= 88 && posY <= 72 && posY >= 62) {
              playerX = 88;
            }
            if (playerX <= 64 && playerX >= 56 && posY >= 110 && posY <= 120) {
              playerX = 56;
            }
            if (playerX >= 40 && playerX <= 64 && posY == 72) {
              actionState = 6;
            }
            // Below floor 72 in X 70..96, walking stops and the player goes idle.
            if (playerX >= 70 && playerX <= 96 && posY > 72 && posY <= 120) {
              actionState = 0;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            if (playerX >= 88 && posY == 120) {
              playerX = 88;
            }
            if (playerX >= 88 && posY <= 72 && posY >= 62) {
              playerX = 88;
            }
            if (posY == 72 && playerX <= 64) {
              actionState = 6;
              return;
            }
            break rooms;
          case 4:
            animateRun();
            if (playerX >= 88 && posY <= 72 && posY >= 62) {
              playerX = 88;
            }
            if (playerX >= 88 && posY == 120) {
              playerX = 88;
            }
            if (posY == 72 && playerX <= 64) {
              actionState = 6;
              return;
            }
            break rooms;
          case 5:
            if (direction == 1) {
              if (posY == 40 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 40 && squatting) {
                updateAttack(112, false);
              }
              if (posY == 120) {
                updateAttack(112, true);
              }
              if (posY == 72) {
                updateAttack(114, false);
              }
              if (posY == 24) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == 40) {
                updateAttack(0, false);
              }
              if (posY == 120) {
                updateAttack(0, true);
              }
              if (posY == 72) {
                updateAttack(32, false);
              }
              if (posY == 24) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            // Only a direction-1 drop in X 24..48 lands on floor 120 with hitFlag raised, and only
            // while lives remain.
            if (playerX >= 24 && playerX <= 48 && posY >= 30 && posY <= 120 && direction == 1) {
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
                if (playerX < 32) {
                  playerX = 32;
                }
                if (lives > 0) {
                  hitFlag = true;
                }
              }
            }
            if (playerX >= 56 && playerX <= 72 && posY <= 120 && direction == 1
                || playerX >= 40 && playerX <= 64 && posY <= 120 && direction == 2) {
              fallTo(120);
              if (posY >= 120) {
                if (playerX >= 56) {
                  playerX = 56;
                }
                posY = 120;
              }
            }
            if (playerX >= 72 && playerX <= 104 && posY <= 72) {
              fallTo(72);
              if (posY >= 72) {
                if (playerX >= 88) {
                  playerX = 88;
                }
                posY = 72;
                return;
              }
            }
            break rooms;
          case 7:
            return;
          case 8:
            switch (direction) {
              case 1:
                if (playerX >= 56 && playerX <= 72 && posY >= 72) {
                  climbUp(72, 72, false);
                }
                if (playerX >= 88 && playerX <= 104 && posY <= 72 && posY >= 24) {
                  climbUp(104, 24, false);
                  return;
                }
                break rooms;
              default:
                return;
            }
          case 9:
            return;
          case 10:
            if (playerX >= 56 && playerX <= 72 && posY <= 120 && posY >= 110) {
              animateRetreat(2, -5, 72, 110);
            }
            if (playerX >= 88 && playerX <= 104 && posY <= 72 && posY >= 62) {
              animateRetreat(2, -5, 104, 62);
              return;
            }
            break rooms;
          case 11:
            landAt(8);
            return;
          case 12:
            updateClimb(72, 120, 8);
            return;
          case 13:
            updateDeath();
            break;
          default:
            break;
        }
        return;
      case 6:
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX + 12 < 0) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > 164 && posY == 104) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (level == 6) {
          // Reaching the pit floor at Y 136 anywhere in X 24..64 kills the player.
          if (playerX >= 24 && playerX <= 64 && posY == 136) {
            actionState = 13;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 64 && posY == 104) {
            actionState = 6;
          }
          if (playerX <= 0 && posY <= 24 && posY >= 14 && !squatting) {
            playerX = 0;
          }
          if (playerX >= 152 && posY <= 40 && posY >= 30) {
            playerX = 152;
          }
          if (playerX > 88 && posY <= 104 && posY >= 94 && !squatting) {
            playerX = 88;
          }
        }
        if (playerX > 88 && playerX <= 176 && posY == 104 && level == 6) {
          canStand = false;
        } else {
          canStand = true;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX >= 0 && playerX <= 16 && posY == 24 && direction == 1) {
              actionState = 10;
            }
            if (playerX == 88 && posY == 104 && direction == 1) {
              actionState = 10;
            }
            if (actionState != 10) {
              animateHop();
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 24) {
                updateAttack(176, false);
              }
              if (posY == 40 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 40 && squatting) {
                updateAttack(176, true);
              }
              if (posY == 104 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 104 && squatting) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 24) {
                updateAttack(0, false);
              }
              if (posY == 40 && !squatting) {
                updateAttack(0, false);
              }
              if (posY == 40 && squatting) {
                updateAttack(32, false);
              }
              if (posY == 104 && !squatting) {
                updateAttack(0, false);
              }
              if (posY == 104 && squatting) {
                updateAttack(0, true);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            if (playerX == 16 && posY <= 24) {
              fallTo(24);
              if (posY >= 24) {
                posY = 24;
              }
              // Landings on the small ledges reset airStart to 176. A fall that stops there
              // therefore does not carry its start height into a later, deadly landing.
              airStart = 176;
            }
            if (playerX >= 24 && playerX <= 64) {
              if (playerX < 32) {
                playerX = 32;
              }
              fallTo(136);
              if (posY >= 136) {
                posY = 136;
                // Fall damage uses the height where the fall began. For example, airStart 40 and a
                // landing at 136 gives 96, at least 80, so the player dies. Resetting airStart to
                // 176 afterwards stops the same landing from counting again.
                if (posY - airStart >= 80) {
                  airStart = 176;
                  actionState = 13;
                }
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              fallTo(104);
              if (playerX > 88) {
                playerX = 88;
              }
              if (posY >= 104) {
                posY = 104;
                // At this lower landing a drop of 80 or more only raises hitFlag, and only while
                // lives remain. The deeper pit to the left kills outright.
                if (posY - airStart >= 80) {
                  airStart = 176;
                  if (lives > 0) {
                    hitFlag = true;
                  }
                }
              }
            }
            if (playerX >= 104 && playerX <= 120 && posY <= 40) {
              fallTo(40);
              if (posY >= 40) {
                posY = 40;
              }
              airStart = 176;
            }
            if (playerX == 104 && posY <= 104 && posY >= 78) {
              fallTo(104);
              if (posY >= 104) {
                posY = 104;
              }
              airStart = 176;
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            climbUp(104, 40, false);
            return;
          case 9:
            return;
          case 10:
            // From the top floor a swing becomes a launch instead.
            if (posY <= 24) {
              animateSwing(-20);
            }
            if (posY <= 104 && posY >= 40 && direction == 1) {
              animateRetreat(2, -16, 104, 78);
              return;
            }
            break rooms;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            setWalkFrame();
            return;
          case 15:
            animateFlip();
            return;
          case 16:
            animateLadder(16, 120);
            break;
          default:
            break;
        }
        return;
      case 7:
        if (playerX + 12 < 0 && posY == 104) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // Climbing above Y -32 enters the room above with Y raised by 176, so -32 becomes 144.
        // That is under room 8's return limit of 152, so the player is not sent straight back down
        // on the next frame.
        if (posY <= -32) {
          posY += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX >= 56 && playerX <= 80) {
          // Standing anywhere in X 56..80 while any counted stageObjects entry has facing 1 kills
          // the player and sets Y to 104. The loop walks GameTables.stageObjectCounts[level - 1]
          // entries. With a count of 0 this never fires.
          for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; index++) {
            if (stageObjects[index].facing == 1) {
              actionState = 13;
              posY = 104;
            }
          }
        }
        if (playerX >= 112 && playerX <= 120 && posY == 104) {
          actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 7) {
          if (playerX >= 136 && level == 7) {
            playerX = 136;
          }
          if (playerX >= 40 && playerX <= 48 && posY == 104) {
            actionState = 6;
          }
          if (playerX >= 88 && playerX <= 96 && posY == 104) {
            actionState = 6;
          }
          // The left wall applies only when not squatting. While squatting, X can drop below -12
          // and use the exit at Y 104.
          if (playerX <= 0 && !squatting) {
            playerX = 0;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            animateHop();
            return;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            // updateAttack may be called once for each counted stageObjects entry, so several times
            // in one frame. Going the direction-2 way while squatting past X 96, an entry with
            // facing 1 gives updateAttack(89) and then continue. An entry with facing 0 reaches
            // updateAttack(0), and any other facing value is skipped. With a count of 0 no
            // updateAttack call is made at all.
            for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; index++) {
              if (direction == 1) {
                if (squatting && playerX < 48) {
                  if (stageObjects[index].facing == 1) {
                    updateAttack(68, false);
                  }
                  if (stageObjects[index].facing == 0) {
                    updateAttack(160, false);
                  }
                } else {
                  updateAttack(160, false);
                }
              }
              if (direction == 2) {
                if (squatting && playerX > 96) {
                  if (stageObjects[index].facing == 1) {
                    updateAttack(89, false);
                  }
                  if (stageObjects[index].facing != 0) {
                    continue;
                  }
                }
                updateAttack(0, false);
              }
            }
            return;
          case 6:
            if (playerX >= 40 && playerX <= 48 || playerX >= 88 && playerX <= 96) {
              fallTo(176);
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            climbUp(24, 56, false);
            return;
          case 9:
            return;
          case 10:
            animateRetreat(2, -16, 32, 95);
            return;
          case 11:
            landAt(120);
            return;
          case 12:
            updateClimb(-50, 104, 120);
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 8:
        if (lives <= 0) {
          // With actionTimer at 0, death starts whatever the current action is, not only from idle.
          if (actionState == 0 || actionTimer == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }
        checkCollisions();
        // Overlap test between the player and stageObjects[0]. The player spans X to X + 24 across
        // and Y + 7 to Y + 40 down; the stageObjects box is narrowed by 2 on each side. With
        // stageObjects x = 100 and width 20 they overlap across when 78 < X < 118.
        if (playerX < stageObjects[0].x + stageObjects[0].width - 2 && playerX + 24 > stageObjects[0].x + 2
            && posY + 7 < stageObjects[0].y + stageObjects[0].height && posY + 40 > stageObjects[0].y
            && stageObjects[0].facing == 1 && lives > 0) {
          // A touch sets lives to exactly 1, whatever it was, and raises hitFlag. The lives > 0 test
          // above keeps this from reviving a player already at 0.
          lives = 1;
          hitFlag = true;
        }
        // Dropping below Y 152 returns to room 7 with Y lowered by 176, so 153 becomes -23. That
        // is above room 7's -32 upward limit, so the player does not bounce back up.
        if (posY > 152) {
          posY -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // In this room the left edge leads onward to level 9, not back. Room 9's right edge
        // returns here with level--.
        if (playerX + 12 < 0 && posY <= 56 && posY >= 46) {
          playerX += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX >= 112 && playerX <= 120 && posY == 104) {
          actionType = 2;
        } else {
          actionType = 0;
        }
        if (level == 8) {
          if (playerX >= 120 && level == 8) {
            playerX = 120;
          }
          if (playerX <= 0 && posY == 104) {
            playerX = 0;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 56) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX <= 72 && playerX >= 56 && posY == 104 && direction == 2) {
              actionState = 10;
            }
            if (playerX == 32 && posY == 79) {
              actionState = 8;
            }
            // The floor span X 0..48 at Y 104 is not walked on. The player is set to idle there.
            if (actionState != 10 && actionState != 8 && (playerX < 0 || playerX > 48 || posY != 104)) {
              animateHop();
            }
            if (playerX >= 0 && playerX <= 48 && posY == 104) {
              actionState = 0;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 104) {
                updateAttack(146, true);
              }
              if (posY == 56) {
                updateAttack(146, false);
              }
            }
            if (direction == 2) {
              if (posY == 104) {
                updateAttack(0, true);
              }
              if (posY == 56) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            fallTo(104);
            if (posY >= 104) {
              posY = 104;
            }
            if (playerX <= 56) {
              playerX = 56;
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            climbUp(40, 56, false);
            return;
          case 9:
            return;
          case 10:
            animateRetreat(2, -16, 48, 95);
            return;
          case 11:
            landAt(120);
            return;
          case 12:
            updateClimb(136, 176, 120);
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 9:
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        // Over X 72..96 the player is made to fall whenever stageObjects[0].y2 is below 76.
        if (playerX <= 96 && playerX >= 72 && stageObjects[0].y2 < 76) {
          actionState = 6;
        }
        // The right edge goes back to room 8, because room 8's left exit leads here.
        if (playerX > 164 && posY <= 56 && posY >= 46) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // Going above Y -10 ends the run through fallen. The room itself does not change.
        if (posY <= -10) {
          fallen = 1;
        }
        if (playerX <= 16 && playerX >= 0 && posY == 72) {
          actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 9) {
          if (playerX < 0 && level == 9) {
            playerX = 0;
          }
          if (playerX <= 96 && playerX >= 72 && posY == 72) {
            actionState = 6;
          }
          if (playerX == 128 && posY == 56) {
            actionState = 6;
          }
          if (playerX <= 96 && playerX >= 72 && posY == 104) {
            actionState = 6;
          }
          if (playerX >= 120 && posY <= 104 && posY >= 94) {
            playerX = 120;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX >= 136 && playerX <= 160 && posY == 56 && direction == 2) {
              actionState = 10;
            }
            if (playerX == 120 && posY == 104 && direction == 1) {
              actionState = 10;
            }
            // Climbing starts only at exactly X 134, Y 93. These are the same coordinates handed
            // to swing in state 10 below.
            if (playerX == 134 && posY == 93) {
              actionState = 8;
            }
            if (actionState != 10) {
              animateHop();
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 104) {
                updateAttack(144, false);
              }
              if (posY == 72 && !squatting) {
                updateAttack(176, true);
              }
              if (posY == 72 && squatting) {
                updateAttack(144, true);
              }
            }
            if (direction == 2) {
              if (posY == 56 && !squatting) {
                updateAttack(0, false);
              }
              if (posY == 56 && squatting) {
                updateAttack(0, true);
              }
              if (posY == 104 && !squatting) {
                updateAttack(80, false);
              }
              if (posY == 104 && squatting) {
                updateAttack(0, false);
              }
              if (posY == 72) {
                updateAttack(0, true);
                return;
              }
            }
            break rooms;
          case 6:
            inputPending = false;
            if (playerX <= 152 && playerX >= 132) {
              fallTo(56);
              if (posY >= 56) {
                posY = 56;
              }
            }
            if (playerX <= 128 && playerX >= 104) {
              fallTo(104);
              if (posY >= 104) {
                posY = 104;
                if (playerX >= 120) {
                  playerX = 120;
                }
                // Landing here raises hitFlag only when climbState is 2 and lives remain.
                if (climbState == 2 && lives > 0) {
                  hitFlag = true;
                }
              }
            }
            if (playerX <= 96 && playerX >= 72) {
              fallTo(156);
            }
            if (playerX <= 64 && playerX >= 48) {
              fallTo(72);
              if (posY >= 72) {
                posY = 72;
                return;
              }
            }
            break rooms;
          case 7:
            return;
          case 8:
            climbUp(136, 56, false);
            return;
          case 9:
            return;
          case 10:
            if (posY <= 56) {
              animateSwing(-20);
            }
            if (direction == 1) {
              animateRetreat(2, -16, 134, 93);
              return;
            }
            break rooms;
          case 11:
            landAt(8);
            return;
          case 12:
            updateClimb(-50, 72, 8);
            // Riding upward is held at Y -40 or above. That is already past the Y -10 line that
            // sets fallen at the top of the next frame.
            if (posY <= -40) {
              posY = -40;
              return;
            }
            break rooms;
          case 13:
            updateDeath();
            return;
          case 14:
            setWalkFrame();
            return;
          case 15:
            animateFlip();
            return;
          case 16:
            animateLadder(48, 136);
            break;
          default:
            break;
        }
        return;
      case 10:
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        // There is no left exit from room 10; its left edge is walled at X 0 below.
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 30 && posY <= 40) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (level == 10) {
          if (playerX <= 0 && level == 10) {
            playerX = 0;
          }
          if (playerX >= 56 && playerX <= 72 && posY <= 120 && posY >= 110) {
            playerX = 56;
          }
          if (playerX >= 104 && playerX <= 128 && posY <= 120 && posY >= 110) {
            playerX = 128;
          }
          if (playerX >= 136 && posY <= 120 && posY >= 110) {
            playerX = 136;
          }
          if (playerX <= 64 && posY == 88) {
            actionState = 6;
          }
          if (playerX == 120 && posY == 88) {
            actionState = 6;
          }
          if (playerX <= 16 && posY == 40 && level == 10) {
            actionState = 6;
          }
        }
        if (playerX >= 72 && playerX <= 96) {
          if (posY == 88) {
            actionType = 1;
          }
          if (posY == 40) {
            actionType = 2;
          }
        } else {
          actionType = 0;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX >= 48 && playerX <= 56 && posY == 120 && direction == 1) {
              actionState = 8;
            }
            if (playerX >= 120 && playerX <= 136 && posY == 120 && direction == 2) {
              actionState = 8;
            }
            // Walking onto X 104..112 of floor 88 stops the player before animateHop runs.
            if (playerX >= 104 && playerX <= 112 && posY == 88) {
              actionState = 0;
              return;
            }
            if (actionState != 8) {
              animateHop();
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (playerX >= -8 && playerX <= 56 && posY == 120) {
                updateAttack(80, false);
              }
              if (playerX >= 128 && playerX <= 136 && posY == 120) {
                updateAttack(160, false);
              }
              if (posY == 88) {
                updateAttack(160, false);
              }
              if (posY == 40) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (playerX >= -8 && playerX <= 56 && posY == 120) {
                updateAttack(0, false);
              }
              if (playerX >= 128 && playerX <= 136 && posY == 120) {
                updateAttack(128, false);
              }
              if (posY == 88) {
                updateAttack(0, false);
              }
              if (posY == 40) {
                updateAttack(0, true);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 0 && playerX <= 64) {
              fallTo(120);
            }
            if (playerX >= 120 && playerX <= 128) {
              fallTo(120);
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climbUp(72, 88, false);
            }
            if (direction == 2) {
              climbUp(112, 88, false);
              return;
            }
            break rooms;
          case 9:
            return;
          case 10:
            animateRetreat(2, -16, 32, 95);
            return;
          case 11:
            landAt(88);
            return;
          case 12:
            updateClimb(72, 88, 88);
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 11:
        // Unlike most rooms, the exits here are checked before the lives check and checkCollisions.
        // Both right exits, at Y 8 and Y 120, lead to room 12, which has matching left exits at
        // those heights.
        if (playerX + 12 < 0 && posY >= 30 && posY <= 40) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY == 8) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY == 120) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX >= 40 && playerX <= 64) {
          for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; index++) {
            if (stageObjects[index].facing == 1) {
              actionState = 13;
              posY = 73;
            }
          }
        }
        if (level == 11) {
          if (playerX == 80 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 136 && posY >= 30 && posY <= 40) {
            playerX = 136;
          }
          if (playerX >= 24 && playerX <= 80 && posY == 40) {
            actionState = 6;
          }
          if (playerX == 144 && posY == 8) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 32 && posY == 73
              || playerX >= 72 && playerX <= 80 && posY == 73) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX >= 56 && playerX <= 64 && posY == 73 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 40 && playerX <= 48 && posY == 73 && direction == 2) {
              actionState = 10;
            }
            if (playerX == 136 && posY == 40 && direction == 1) {
              actionState = 8;
            }
            if (playerX == 16 && posY == 80 && direction == 2) {
              actionState = 8;
            }
            // On the Y 8 floor walking always ends in idle, so that floor is only crossed by
            // jumping.
            if (posY == 8) {
              actionState = 0;
              return;
            }
            if (actionState != 10 && posY != 8 && actionState != 8) {
              animateHop();
            }
            if (playerX <= 80 && posY >= 110 && posY <= 120) {
              actionState = 6;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 40) {
                updateAttack(160, false);
              }
              if (posY == 73) {
                updateAttack(96, false);
              }
              if (posY == 8) {
                updateAttack(176, false);
              }
              if (posY == 120) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 40) {
                updateAttack(0, false);
              }
              if (posY == 73 && !squatting) {
                updateAttack(32, false);
              }
              if (posY == 73 && squatting) {
                updateAttack(0, false);
              }
              if (posY == 8 && !squatting) {
                updateAttack(96, false);
              }
              if (posY == 8 && squatting) {
                updateAttack(0, false);
              }
              // This loop runs after the height-based updateAttack calls above, so updateAttack can
              // be called more than once in the same frame. When not squatting, each entry's facing
              // chooses the call.
              for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; index++) {
                if (!squatting) {
                  if (stageObjects[index].facing == 0) {
                    updateAttack(72, true);
                  }
                  if (stageObjects[index].facing == 1) {
                    updateAttack(0, true);
                  }
                } else {
                  updateAttack(0, false);
                }
              }
              return;
            }
            break rooms;
          case 6:
            if (playerX >= 16 && playerX <= 32) {
              fallTo(176);
            }
            if (playerX >= 72 && playerX <= 88) {
              // X 88 is moved back to 72 before the drop, so the landing stays inside this pit.
              if (playerX >= 88) {
                playerX = 72;
              }
              fallTo(176);
            }
            if (playerX >= 40 && playerX <= 64) {
              fallTo(73);
            }
            if (playerX >= 136 && playerX <= 144 && posY >= 8 && posY <= 40) {
              fallTo(40);
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            if (playerX >= 80 && playerX <= 88) {
              climbUp(88, 40, false);
            }
            if (playerX >= 0 && playerX <= 24) {
              climbUp(16, 40, false);
            }
            if (playerX >= 128 && playerX <= 152) {
              climbUp(152, 8, false);
              return;
            }
            break rooms;
          case 9:
            return;
          case 10:
            if (direction == 1) {
              animateRetreat(2, -4, 88, 80);
            }
            if (direction == 2) {
              animateRetreat(-2, -4, 16, 80);
              return;
            }
            break rooms;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 12:
        if (playerX + 12 < 0 && posY == 8) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX + 12 < 0 && posY >= 100 && posY <= 120) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 78 && posY <= 88) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          // Net result: the ride is replaced by death at Y 120.
          if (actionState == 12) {
            actionState = 0;
            posY = 120;
            actionState = 13;
          }
        }
        checkCollisions();
        if (playerX >= 24 && playerX <= 48) {
          if (posY == 56) {
            actionType = 2;
          }
          if (posY == 120) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 12) {
          if (playerX <= 16 && posY == 56) {
            playerX = 16;
          }
          if (playerX >= 72 && playerX <= 80 && posY >= 88 && posY <= 120) {
            playerX = 72;
          }
          if (playerX >= 8 && playerX <= 32 && posY == 8) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 88) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX == 16 && posY == 56 && direction == 2) {
              actionState = 10;
            }
            if (playerX == 72 && posY == 120 && direction == 1) {
              actionState = 8;
            }
            if (actionState != 10 && actionState != 8) {
              animateHop();
              if (playerX <= 16 && posY >= 46 && posY <= 56) {
                playerX = 16;
              }
              if (playerX >= 72 && posY >= 110 && posY <= 120 && level == 12) {
                playerX = 72;
                return;
              }
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 8) {
                updateAttack(176, false);
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 120) {
                updateAttack(96, false);
              }
              if (posY == 88 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 88 && squatting) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 8) {
                updateAttack(0, true);
              }
              if (posY == 56) {
                updateAttack(16, false);
              }
              if (posY == 120) {
                updateAttack(0, false);
              }
              if (posY == 88) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 2 && playerX <= 32) {
              if (playerX <= 16) {
                playerX = 16;
              }
              fallTo(56);
              if (posY >= 56) {
                posY = 56;
              }
            }
            if (playerX >= 56 && playerX <= 80) {
              fallTo(120);
            }
            if (playerX <= 80 && posY >= 110 && posY <= 120) {
              fallTo(120);
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climbUp(88, 88, false);
            }
            if (direction == 2) {
              climbUp(0, 8, false);
              return;
            }
            break rooms;
          case 9:
            return;
          case 10:
            if (direction == 2) {
              animateRetreat(2, -16, 2, 48);
              return;
            }
            break rooms;
          case 11:
            landAt(40);
            return;
          case 12:
            updateClimb(88, 120, 40);
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 13:
        if (playerX + 12 < 0 && posY >= 78 && posY <= 88) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 30 && posY <= 40) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0 && (actionState == 0 || actionTimer == 0)) {
          actionState = 13;
        }
        checkCollisions();
        for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; index++) {
          // Same box test as in room 8, but over every counted stageObjects entry and only for
          // those with facing 1. Several touching entries in one frame still leave lives at 1.
          if (stageObjects[index].facing == 1 && playerX < stageObjects[index].x + stageObjects[index].width - 2
              && playerX + 24 > stageObjects[index].x + 2
              && posY + 7 < stageObjects[index].y + stageObjects[index].height && posY + 40 > stageObjects[index].y
              && lives > 0) {
            lives = 1;
            hitFlag = true;
          }
        }
        if (level == 13) {
          // On floor 88, X is capped at 24 except while swinging. The swing started at that cap
          // can carry the player past it.
          if (playerX >= 24 && posY == 88 && actionState != 10) {
            playerX = 24;
          }
          if (playerX >= 8 && playerX <= 32 && posY == 80) {
            actionState = 6;
          }
          if (playerX >= 8 && playerX <= 32 && posY == 40) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (playerX >= 24 && posY == 88 && direction == 1) {
              actionState = 10;
            }
            if (actionState != 10) {
              animateHop();
            }
            if (playerX >= 24 && posY >= 78 && posY <= 88 && level == 13) {
              playerX = 24;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 88) {
                updateAttack(48, false);
              }
              if (posY == 40) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == 88) {
                updateAttack(0, false);
              }
              if (posY == 40) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 8 && playerX <= 40) {
              if (playerX >= 24) {
                playerX = 24;
              }
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
                return;
              }
            }
            break rooms;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climbUp(40, 40, false);
              return;
            }
            break rooms;
          case 9:
            return;
          case 10:
            if (direction == 1) {
              animateRetreat(-2, -16, 40, 80);
              return;
            }
            break rooms;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 14:
        if (playerX + 12 < 0 && posY >= 30 && posY <= 40) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 110 && posY <= 120) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          // The ride is turned into idle at Y 120 rather than death. The idle test above then
          // starts death on a later frame.
          if (actionState == 12) {
            actionState = 0;
            posY = 120;
          }
        }
        checkCollisions();
        if (playerX >= 112 && playerX <= 120) {
          if (posY == 40) {
            actionType = 2;
          }
          if (posY == 120) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 14) {
          if (playerX >= 24 && playerX <= 80 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 120) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (actionState != 10) {
              animateHop();
            }
            if (playerX >= 0 && playerX <= 16 && posY == 40 && direction == 1) {
              actionState = 10;
            }
            // A swing starts here only if the walk above did not already change state this frame.
            if (playerX >= 88 && playerX <= 104 && posY == 40 && direction == 2 && actionState == 1) {
              actionState = 10;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 40) {
                updateAttack(176, false);
              }
              if (posY == 120 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 120 && squatting) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 40) {
                updateAttack(0, false);
              }
              if (posY == 120) {
                updateAttack(0, true);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 8 && playerX <= 16) {
              fallTo(40);
              if (posY >= 40) {
                posY = 40;
              }
            }
            if (playerX == 88) {
              fallTo(40);
              if (posY >= 40) {
                posY = 40;
              }
            }
            if (playerX >= 24 && playerX <= 80) {
              fallTo(176);
            }
            if (playerX >= 136 && playerX <= 176) {
              fallTo(120);
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            return;
          case 9:
            return;
          case 10:
            animateSwing(-20);
            return;
          case 11:
            landAt(120);
            return;
          case 12:
            updateClimb(72, 120, 120);
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            setWalkFrame();
            return;
          case 15:
            animateFlip();
            return;
          case 16:
            animateLadder(16, 88);
            break;
          default:
            break;
        }
        return;
      case 15:
        if (playerX + 12 < 0 && posY >= 110 && posY <= 120) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // Rising above Y -24 enters room 16 with Y raised by 176, so -24 becomes 152. Room 16 only
        // sends the player back down once Y + 16 reaches 176, that is at Y 160.
        if (posY <= -24) {
          posY += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX >= 104 && playerX <= 128) {
          if (posY == 40) {
            actionType = 2;
          }
          if (posY == 120) {
            actionType = 1;
          }
        }
        if (playerX >= 8 && playerX <= 32 && posY == 8) {
          actionType = 1;
        }
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 12) {
            actionState = 0;
            posY = 120;
          }
        }
        checkCollisions();
        if (level == 15) {
          // actionType is set above without an else, and here it is cleared outside both bands.
          // This clearing runs only while the player is still in room 15.
          if ((playerX < 104 || playerX > 128) && (playerX < 8 || playerX > 32)) {
            actionType = 0;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 40 && playerX <= 64 && posY == 8) {
            actionState = 6;
          }
          // The left wall covers only Y below 110. This leaves the lower floor free to reach the X
          // + 12 < 0 exit, whose band is Y 110..120.
          if (playerX <= 0 && posY < 110) {
            playerX = 0;
          }
          if (playerX == 0 && posY == 8) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            if (playerX <= 48 && posY == 40) {
              playerX = 48;
            }
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (actionState != 10 && actionState != 8) {
              animateHop();
            }
            if (playerX >= 64 && playerX <= 80 && posY <= 40 && actionTimer == 0) {
              actionState = 6;
            }
            // Moving X from 48 to 46 puts the player inside the 32..46 range that the climb in
            // state 8 below checks for direction 2. The X 48..56 climb is therefore skipped.
            if (playerX == 48 && posY == 40 && actionState == 1 && direction == 2) {
              playerX = 46;
              actionState = 8;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            if (playerX <= 48 && posY == 40) {
              playerX = 48;
            }
            animateStep();
            return;
          case 4:
            if (playerX <= 48 && posY == 40) {
              playerX = 48;
            }
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, true);
              }
              if (posY == 40) {
                updateAttack(176, false);
              }
              if (posY == 8) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == 120) {
                updateAttack(0, true);
              }
              if (posY == 40) {
                updateAttack(48, false);
              }
              if (posY == 8) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 136 && playerX <= 176) {
              fallTo(176);
            }
            if (playerX >= 56 && playerX <= 80) {
              fallTo(120);
              if (active && posY > 40) {
                actionState = 7;
              }
            }
            // The drop at X 0 goes to Y 120, and landing there is fatal.
            if (playerX == 0) {
              fallTo(120);
              if (posY == 120) {
                actionState = 13;
              }
            }
            if (playerX >= 40 && playerX <= 48) {
              fallTo(40);
              if (playerX <= 48) {
                playerX = 48;
                return;
              }
            }
            break rooms;
          case 7:
            switch (direction) {
              case 1:
                if (playerX >= 56 && playerX <= 80 && posY > 55) {
                  setState(86, 80, 24, 80);
                  return;
                }
                break rooms;
              case 2:
                if (playerX >= 56 && playerX <= 80 && posY > 55) {
                  setState(50, 80, 24, 120);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 8:
            switch (direction) {
              case 1:
                climbUp(88, 40, false);
                return;
              case 2:
                if (playerX >= 48 && playerX <= 56) {
                  climbUp(48, 40, false);
                }
                if (playerX <= 46 && playerX >= 32) {
                  climbUp(32, 8, false);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 9:
            return;
          case 10:
            if (direction == 2) {
              animateRetreat(2, -4, 40, 80);
              return;
            }
            break rooms;
          case 11:
            if (playerX >= 104 && playerX <= 128) {
              landAt(120);
            }
            if (playerX >= 8 && playerX <= 32) {
              landAt(24);
              return;
            }
            break rooms;
          case 12:
            if (playerX >= 104 && playerX <= 128) {
              updateClimb(72, 120, 120);
            }
            if (playerX >= 8 && playerX <= 32) {
              updateClimb(-32, 8, 24);
              return;
            }
            break rooms;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 16:
        // Y + 16 >= 176 means Y of 160 or more. Subtracting 176 puts the player at -16 in room 15,
        // which is above that room's -24 upward line, so no immediate return.
        if (posY + 16 >= 176) {
          posY -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 78 && posY <= 88) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 12) {
            actionState = 0;
            posY = 120;
            actionState = 13;
          }
        }
        checkCollisions();
        if (playerX >= 16 && playerX <= 32) {
          actionType = 2;
        } else {
          actionType = 0;
        }
        if (level == 16) {
          if (playerX <= 16) {
            playerX = 16;
          }
          if (playerX >= 136 && posY == 120) {
            playerX = 136;
          }
          if (playerX >= 136 && playerX <= 144 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 144 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 152 && playerX <= 160 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 16 && playerX <= 32 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 40 && playerX <= 64 && posY == -8) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (actionState != 10 && actionState != 8) {
              animateHop();
            }
            if (playerX <= 16 && posY >= 110 && posY <= 120 && actionState != 8) {
              playerX = 16;
            }
            if (playerX >= 136 && posY >= 110 && posY <= 120 && actionState != 8) {
              playerX = 136;
            }
            if (playerX == 136 && posY == 120 && actionState == 1 && direction == 1) {
              actionState = 8;
            }
            if (playerX >= 152 && playerX <= 160 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 40 && playerX <= 56 && posY == 40 && direction == 2 && actionState == 1) {
              actionState = 10;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(160, true);
              }
              if (posY == 88) {
                updateAttack(176, false);
              }
              if (posY == 40) {
                updateAttack(176, false);
              }
              if (posY == -8) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == 120) {
                updateAttack(16, true);
              }
              if (posY == 88) {
                updateAttack(16, false);
              }
              if (posY == 40 && !squatting) {
                updateAttack(16, false);
              }
              if (posY == 40 && squatting) {
                updateAttack(16, true);
              }
              if (posY == -8) {
                updateAttack(16, true);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 128 && playerX <= 144) {
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 16 && playerX <= 32) {
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            // Only a fall with climbState 2 between X 32 and 40 is caught by the ledge, with X set
            // to 40.
            if (playerX >= 32 && playerX <= 40 && climbState == 2) {
              fallTo(40);
              playerX = 40;
            }
            if (playerX >= 40 && playerX <= 64) {
              fallTo(40);
            }
            if (playerX >= 152 && playerX <= 160) {
              fallTo(88);
              if (posY >= 120) {
                posY = 88;
                return;
              }
            }
            break rooms;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              climbUp(152, 88, false);
            }
            if (direction == 2) {
              if (playerX >= 128 && playerX <= 152) {
                climbUp(128, 40, false);
              }
              if (playerX >= 24 && playerX <= 56) {
                climbUp(32, -8, false);
                return;
              }
            }
            break rooms;
          case 9:
            return;
          case 10:
            if (playerX >= 128 && playerX <= 160 && direction == 2) {
              animateRetreat(-2, -8, 128, 80);
            }
            if (playerX >= 32 && playerX <= 56 && direction == 2) {
              animateRetreat(-2, -8, 32, 32);
              return;
            }
            break rooms;
          case 11:
            landAt(24);
            return;
          case 12:
            updateClimb(152, 176, 24);
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 17:
        if (playerX + 12 < 0 && posY >= 78 && posY <= 88) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 30 && posY <= 40) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        // While stageObjects[0] has facing 1, anything in X 96..136 is forced into a fall.
        if (playerX <= 136 && playerX >= 96 && stageObjects[0].facing == 1 && actionState != 6) {
          actionState = 6;
        }
        if (level == 17) {
          if (playerX <= 16 && posY == 120) {
            playerX = 16;
          }
          if (playerX >= 24 && playerX <= 40 && posY == 120) {
            playerX = 24;
          }
          if (playerX >= 56 && playerX <= 72 && posY == 88) {
            playerX = 56;
          }
          if (playerX >= 8 && playerX <= 32 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 40 && playerX <= 64 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX <= 128 && posY == 40) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (actionState != 10 && actionState != 8) {
              animateHop();
            }
            if (playerX >= 56 && posY >= 78 && posY <= 88 && level == 17) {
              playerX = 56;
            }
            if (playerX == 56 && posY == 88 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (posY == 120) {
              actionState = 8;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(48, false);
              }
              if (posY == 88) {
                updateAttack(80, false);
              }
              if (posY == 40) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == 120) {
                updateAttack(16, false);
              }
              if (posY == 88) {
                updateAttack(0, false);
              }
              if (posY == 40) {
                updateAttack(0, false);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 8 && playerX <= 32) {
              fallTo(120);
            }
            if (playerX >= 40 && playerX <= 64) {
              fallTo(88);
            }
            if (playerX >= 104 && playerX <= 128) {
              fallTo(176);
            }
            if (playerX == 72) {
              playerX = 56;
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
              }
            }
            // Both edges of the 104..128 pit are pulled inward. This lets the 96..136 block below
            // handle the same frame.
            if (playerX == 96 || playerX == 136) {
              fallTo(176);
              if (playerX <= 96) {
                playerX = 104;
              }
              if (playerX >= 136) {
                playerX = 128;
              }
            }
            if (playerX >= 96 && playerX <= 136) {
              fallTo(168);
              if (playerX <= 136 && playerX >= 96 && stageObjects[0].facing == 1) {
                fallTo(168);
                return;
              }
              // Turning a fall into a leap needs active, meaning the player was walking, and
              // Y no lower than 72.
              if (active && posY <= 72) {
                actionState = 7;
                return;
              }
            }
            break rooms;
          case 7:
            actionTimer = 0;
            switch (direction) {
              case 1:
                // A leap out of the pit is only possible while stageObjects[0] has facing 0.
                if (playerX >= 104 && playerX <= 128 && posY <= 72 && posY >= 40
                    && stageObjects[0].facing == 0) {
                  setState(136, 80, 24, 80);
                  return;
                }
                break rooms;
              case 2:
                if (playerX >= 104 && playerX <= 128 && posY <= 72 && posY >= 40
                    && stageObjects[0].facing == 0) {
                  setState(96, 80, 24, 120);
                  break;
                }
                break rooms;
              default:
                break;
            }
            return;
          case 8:
            if (direction == 1) {
              if (playerX >= 16 && playerX <= 40) {
                climbUp(40, 88, false);
              }
              if (playerX >= 56 && playerX <= 72) {
                climbUp(72, 40, false);
              }
              if (playerX >= 132 && playerX <= 136) {
                climbUp(136, 40, false);
              }
            }
            if (direction == 2) {
              if (playerX >= 0 && playerX <= 24) {
                climbUp(0, 88, false);
              }
              if (playerX >= 96 && playerX <= 100) {
                climbUp(96, 40, false);
                return;
              }
            }
            break rooms;
          case 9:
            return;
          case 10:
            if (playerX >= 56 && playerX <= 80 && direction == 1) {
              animateRetreat(2, -8, 72, 80);
              return;
            }
            break rooms;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            return;
          case 14:
            return;
          case 15:
            return;
          default:
            return;
        }
      case 18:
        // Here the walls come before the exit checks. None of them touches the Y 30..40 band that
        // both exits use, so they do not block leaving.
        if (level == 18) {
          if (playerX <= 16 && posY == 72) {
            playerX = 16;
          }
          if (playerX <= 48 && posY == 120) {
            playerX = 48;
          }
          if (playerX >= 104 && posY == 72) {
            playerX = 104;
          }
          if (playerX >= 8 && playerX <= 32 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 40 && playerX <= 64 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 80 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 80 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 88 && playerX <= 112 && posY == 40) {
            actionState = 6;
          }
        }
        if (playerX + 12 < 0 && posY >= 30 && posY <= 40) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // Passing the right edge of the last room sets fallen instead of loading a room.
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 30 && posY <= 40) {
          fallen = 1;
        }
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }
        checkCollisions();
        // Here the stageObjects box is narrowed by 5 on all four sides, and there is no facing or
        // lives test. Any overlap sets lives to 0 at once, and the lives check of the next frame
        // then starts death from idle.
        for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; index++) {
          if (playerX < stageObjects[index].x + stageObjects[index].width - 5 && playerX + 24 > stageObjects[index].x + 5
              && posY + 7 < stageObjects[index].y + stageObjects[index].height - 5
              && posY + 40 > stageObjects[index].y + 5) {
            lives = 0;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            return;
          case 1:
            active = true;
            if (actionState != 10 && actionState != 8) {
              animateHop();
            }
            if (playerX <= 16 && posY >= 62 && posY <= 72) {
              playerX = 16;
            }
            if (playerX <= 48 && posY >= 110 && posY <= 120) {
              playerX = 48;
            }
            if (playerX >= 104 && posY >= 62 && posY <= 72) {
              playerX = 104;
            }
            if (playerX == 16 && posY == 72 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 48 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 56 && playerX <= 64 && posY == 120 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 96 && playerX <= 104 && posY == 72 && direction == 1 && actionState == 1) {
              actionState = 8;
              return;
            }
            break rooms;
          case 2:
            animateTurn();
            return;
          case 3:
            animateStep();
            return;
          case 4:
            animateRun();
            return;
          case 5:
            if (direction == 1) {
              if (playerX >= -8 && playerX <= 0 && posY == 40) {
                updateAttack(56, false);
              }
              if (playerX >= 120 && posY == 40) {
                updateAttack(176, false);
              }
              if (posY == 72) {
                updateAttack(128, false);
              }
              if (posY == 120) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (playerX >= -8 && playerX <= 0 && posY == 40) {
                updateAttack(0, false);
              }
              if (playerX >= 120 && posY == 40) {
                updateAttack(88, false);
              }
              if (posY == 72) {
                updateAttack(16, false);
              }
              if (posY == 120) {
                updateAttack(48, false);
                return;
              }
            }
            break rooms;
          case 6:
            if (playerX >= 8 && playerX <= 32) {
              fallTo(72);
            }
            if (playerX >= 40 && playerX <= 64) {
              fallTo(120);
            }
            if (playerX >= 72 && playerX <= 80) {
              fallTo(176);
            }
            if (playerX == 88) {
              fallTo(176);
            }
            if (playerX >= 88 && playerX <= 112) {
              fallTo(72);
              return;
            }
            break rooms;
          case 7:
            return;
          case 8:
            if (direction == 1) {
              if (playerX >= 84 && playerX <= 88) {
                climbUp(88, 72, false);
              }
              if (playerX >= 96 && playerX <= 120) {
                climbUp(120, 40, false);
              }
            }
            if (direction == 2) {
              if (playerX >= 0 && playerX <= 16) {
                climbUp(0, 40, false);
              }
              if (playerX >= 32 && playerX <= 48) {
                climbUp(32, 72, false);
                return;
              }
            }
            break rooms;
          case 9:
            return;
          case 10:
            if (direction == 1) {
              animateRetreat(2, -8, 88, 112);
            }
            if (direction == 2) {
              animateRetreat(-2, -8, 32, 112);
              return;
            }
            break rooms;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            break rooms;
          default:
            break rooms;
        }
      default:
        break;
    }
  }


  // Room transitions, hazards and per-state handling for rooms 19 to 35.
  private void updateLevels19To35() {
    // Every room case runs in the same order: room changes first, then lives and contact checks,
    // then the position checks inside an `if (level == N)` guard, then the per-state switch. A
    // room change in this frame alters level, so the guard skips the old room's clamps and hazards
    // while playerX or posY already hold the new room's coordinates. The state switch still runs
    // in that frame.
    switch (level) {
      case 19:
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 14 && posY <= 24) {
          // Leaving by the right edge takes off the 176 width so the player reappears at the left
          // of the next room; playerX 170 becomes -6. posY must be 14..24, so only that floor has
          // this exit.
          playerX -= 176;
          level++;
          // After every room change in this method, restoreEnemies runs before loadStageSprites.
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX >= 24 && playerX <= 32) {
          if (posY == -8) {
            actionType = 2;
          }
          if (posY == 72) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        checkCollisions();
        // This enemy check runs before the room block. No band in that block covers posY 24 with
        // playerX 72..96, so the state 13 set here stands for the frame.
        if (playerX >= 72 && playerX <= 96 && posY == 24 && stageObjects[0].facing == 1) {
          actionState = 13;
        }
        // These checks can overlap. Each writes actionState on its own, so when several match, the
        // last one wins.
        if (level == 19) {
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 56 && playerX <= 64 && posY == -8) {
            // Only the first matching check in a fall stores airStart, because on later frames it
            // is no longer 176.
            if(airStart == 176)
              airStart = 0;
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 24) {
            if(airStart == 176)
              airStart = 24;
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 80 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == -8) {
            actionState = 6;
          }
          if (playerX == 0 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 88 && posY == 120) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= 0 && playerX <= 48 && posY == 120) {
              actionState = 0;
            }
            // This test follows the reset to 0 but comes before the switches to state 10. A frame
            // that ends in state 10 still plays one hop step.
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            if (playerX >= 56 && playerX <= 80 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 72 && playerX <= 80 && posY == 24 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            break;

          case 6:
            if (playerX >= 56 && playerX <= 64) {
              fallTo(120);
              // This is the lethal-landing test. airStart 0 gives a drop of 120 and airStart 24
              // gives 96, both above 48, so state 13 follows. With airStart still at 176 the
              // result is negative and the player lands normally.
              if (posY == 120 && 120 - airStart > 48) {
                actionState = 13;
              }
            }
            // playerX 48 is moved to 56 so that on later frames it falls within the 56..64 band.
            if (playerX == 48) {
              playerX = 56;
              fallTo(120);
            }

            if (playerX >= 72 && playerX <= 96 && posY <= 24) {
              fallTo(24);
            }
            if (playerX >= 72 && playerX <= 80 && posY >= 72) {
              fallTo(120);
            }
            if (playerX == 0 && posY <= 72) {
              fallTo(72);
            }
            if (playerX >= 88) {
              fallTo(176);
            }
            break;

          case 10:
            if (direction == 1) {
              animateRetreat(2, -8, 88, 112);
            }
            if (direction == 2) {
              if (playerX >= 54 && playerX <= 80 && posY >= 48) {
                animateRetreat(-2, -8, 48, 112);
              }
              if (playerX >= 48 && playerX <= 80 && posY <= 24) {
                animateRetreat(-2, -8, 48, 32);
              }
            }
            break;

          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, false);
              }
              if (posY == 72) {
                // The loop calls updateAttack once for each enemy counted by stageObjectCounts for
                // this room. It passes 85 for a dead enemy while not squatting and 176 otherwise.
                for (byte idx = 0; idx < (GameTables.stageObjectCounts[level-1]); idx++) {
                  if (stageObjects[idx].facing == 0 && !squatting) {
                    updateAttack(85, false);
                    continue;
                  }
                  updateAttack(176, false);
                }
              }

              if (posY == -8) {
                updateAttack(176, false);
              }
              if (posY == 24) {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 120) {
                updateAttack(0, false);
              }
              if (posY == 72) {
                updateAttack(0, false);
              }
              if (posY == -8) {
                updateAttack(0, false);
              }
              if (posY == 24 && !squatting) {
                updateAttack(64, true);
              }
              if (posY == 24 && squatting) {
                // With enemy 0 alive, 104 is passed and the break skips the fallback call to 0.
                if (stageObjects[0].facing == 1) {
                  updateAttack(104, true); break;
                }
                updateAttack(0, true);
              }
            }
            break;

          case 8:
            if (direction == 2) {
              if (playerX >= 48 && playerX <= 56 && posY >= 48) {
                climbUp(48, 72, false);
              }
              if (playerX >= 48 && playerX <= 56 && posY <= 32) {
                climbUp(48, -8, false);
              }
            }
            break;

          case 12:
            updateClimb(24, 72, 32);
            break;

          case 11:
            landAt(32);
            break;

          case 13:
            updateDeath();
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
        }
        break;
      case 20:
        // Running out of lives only leads to state 13 from state 0, so other states finish first.
        if (lives <= 0 && actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX > MainCanvas.screenWidth - 12 && posY <= -8) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        // Leaving by the left edge needs playerX below -12. The 176 width is added back, so -13
        // becomes 163 in the previous room.
        if (playerX + 12 < 0 && posY >= 14 && posY <= 24) {
          level--;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }
        if (playerX >= 24 && playerX <= 32) {
          if (posY == 24) {
            actionType = 2;
          }
          if (posY == 120) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 20) {
          if (playerX >= 72 && playerX <= 96 && posY == -8) {
            if(airStart == 176)
              airStart = 24;
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX <= 16 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 88 && posY == 120) {
            playerX = 88;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 88 && playerX <= 112 && posY == -8) {
            if(airStart == 176)
              airStart = 24;
            actionState = 6;
          }
          if (playerX >= 136 && posY > -8) {
            playerX = 136;
          }
        }
        switch (actionState) {
          case 13:
            updateDeath();
            break;

          case 14:
            break;

          case 15:
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            if (playerX >= 88 && posY >= 110 && posY <= 120) {
              // The clamp to 88 comes first so that running into the wall stops exactly on 88,
              // which the test below needs.
              playerX = 88;
            }
            if (playerX == 88 && posY == 120 && actionState == 1 && direction == 1) {
              actionState = 8;
            }
            break;

          case 5:
            if (direction == 1) {
              if (posY == 24 && !squatting) {
                updateAttack(128, false);
              }
              if (posY == 24 && squatting) {
                updateAttack(144, false);
              }
              if (posY == 120) {
                updateAttack(112, true);
              }
              if (posY == 88 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 88 && squatting) {
                updateAttack(176, true);
              }
              if (posY == -8) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 24) {
                updateAttack(0, false);
              }
              if (posY == 120) {
                updateAttack(0, true);
              }
              if (posY == 88) {
                updateAttack(0, true);
              }
              if (posY == -8) {
                updateAttack(0, true);
              }
            }
            break;

          case 6:
            if (playerX >= 72 && playerX <= 96) {
              fallTo(120);
              if (posY == 120 && 120 - airStart > 48) {
                actionState = 13;
              }
            }
            if (playerX <= 16 && posY >= 110) {
              fallTo(176);
            }
            if (playerX >= 104 && playerX <= 112) {
              fallTo(88);
              if (posY == 88 && 120 - airStart > 48) {
                actionState = 13;
              }
            }
            break;

          case 8:
            if (direction == 1 && playerX >= 80 && playerX <= 114) {
              climbUp(104, 88, false);
            }
            break;

          case 10:
            break;

          case 11:
            landAt(32);
            break;

          case 12:
            updateClimb(56, 120, 32);
            break;
        }
        break;
      case 21:
        if (playerX + 12 < 0 && posY >= -18 && posY <= -8) {
          level--;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
          // This runs after level--, so index level-1 is the table row of the room being entered;
          // going from 21 to 20 reads stageObjectTables[19]. y2 and y are both set from column 7,
          // after restoreEnemies.
          for (byte idx = 0; idx < (GameTables.stageObjectCounts[level-1]); idx++) {
            stageObjects[idx].y2 = stageObjects[idx].y = GameTables.stageObjectTables[level-1][idx][7];
          }
        }
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 46 && posY <= 56) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        for (byte idx = 0; idx < (GameTables.stageObjectCounts[level-1]); idx++) {
          if ((stageObjects[0].facing == 1 && playerX >= 24 && playerX <= 48 && posY == 24) || (stageObjects[1].facing == 1 && playerX >= 72 && playerX <= 96 && posY == 40))
          {
            actionState = 13;
          }
        }

        if (level == 21) {
          if (playerX >= 24 && playerX <= 48 && posY == -8) {
            actionState = 6;
          }
          if (playerX <= 32 && posY == 24) {
            playerX = 32;
          }
          if (playerX >= 56 && playerX <= 112 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 64 && posY == 40) {
            actionState = 6;
          }
          if (playerX == 104 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX < 112 && posY == 40) {
            playerX = 104;
          }
          if (playerX <= 56 && posY == 40) {
            playerX = 56;
          }
          if (playerX >= 136 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 144 && posY == 56) {
            playerX = 144;
          }
        }

        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            if (playerX <= 32 && posY >= 14 && posY <= 24) {
              playerX = 32;
            }
            if (playerX >= 104 && posY >= 30 && posY <= 40) {
              playerX = 104;
            }
            if (playerX <= 56 && posY >= 30 && posY <= 40) {
              playerX = 56;
            }
            if (playerX >= 136 && playerX <= 144 && posY >= 46 && posY <= 56) {
              playerX = 144;
            }
            if (playerX == 32 && posY == 24 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (playerX == 144 && posY == 56 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (playerX >= 88 && playerX <= 96 && posY == 40 && actionState == 1 && direction == 1) {
              actionState = 10;
            }
            break;

          case 10:
            if (direction == 1) {
              animateRetreat(2, -8, 120, 64);
            }
            break;

          case 5:
            if (direction == 1) {
              if (posY == -8) {
                updateAttack(176, false);
              }
              if (posY == 24) {
                updateAttack(176, false);
              }
              if (posY == 40 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 40 && squatting) {
                updateAttack(128, false);
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
            }

            if (direction == 2) {
              if (posY == -8) {
                updateAttack(0, false);
              }
              if (posY == 24 && !squatting) {
                updateAttack(32, false);
              }
              // This branch needs the player between x 120 and 128. Squatting anywhere else on this
              // floor makes no call.
              if (posY == 24 && squatting &&
                playerX >= 120 && playerX <= 128) {
                if (stageObjects[0].facing == 0) {
                  updateAttack(0, false);
                }
                if (stageObjects[0].facing == 1) {
                  updateAttack(56, false);
                }
              }

              if (posY == 40) {
                if (!squatting) {
                  if (stageObjects[0].facing == 0) {
                    updateAttack(0, false);
                  }
                  if (stageObjects[0].facing == 1) {
                    updateAttack(56, false);
                  }
                }
                if (squatting) {
                  updateAttack(62, false);
                }
              }
              if (posY == 56) {
                updateAttack(144, false);
              }
            }
            break;

          case 6:
            if (playerX >= 24 && playerX <= 48) {
              fallTo(24);
            }
            if (playerX >= 56 && playerX <= 64) {
              fallTo(176);
            }
            if (playerX >= 72 && playerX <= 96) {
              fallTo(40);
            }
            if (playerX >= 104 && playerX <= 120) {
              fallTo(120);
              if (posY >= 120) {
                actionState = 13;
              }
            }
            if (playerX >= 136) {
              fallTo(56);
            }
            break;
          case 8:
            if (direction == 1) {
              climbUp(120, 24, false);
            }
            if (direction == 2) {
              if (playerX >= 16 && playerX <= 32) {
                climbUp(16, -8, false);
              }
              if (playerX >= 128 && playerX <= 144) {
                climbUp(128, 24, false);
              }
            }
            break;

          case 11:
            // A return leaves updateLevels19To35. Nothing follows the outer switch, so in every
            // room it acts like break, but code added after the switch would be skipped for these
            // states.
            return;

          case 12:
            return;

          case 13:
            updateDeath();
            break;
          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
        }
        break;
      case 22:
        if (playerX + 12 < 0 && posY >= 46 && posY <= 56) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 && posY >= -18 && posY <= -8) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0 &&
          actionState == 0)
          actionState = 13;
        // This is contact with enemy 0 along the lower floor. Each enemy side is narrowed by 10
        // and the player counts as 24 wide. An enemy at x 50, width 40, touches playerX 37..79
        // while posY is 94..104.
        if (playerX < stageObjects[0].x + stageObjects[0].width - 10 && playerX + 24 > stageObjects[0].x + 10 && posY >= 94 && posY <= 104) {
          if (actionState == 7) {
            actionState = 6;
          }
          if (actionState != 7) {
            lives = 0;
          }
        }
        if (playerX >= 152 && playerX <= 160) {
          if (posY == -8) {
            actionType = 2;
          }
          if (posY == 104) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 22) {
          if (playerX >= 24 && playerX <= 112 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 112 && posY == 72) {
            // At posY 72 the player falls only when clear of enemy 0 by a 12-pixel inset, so
            // standing over the enemy does not start a fall. The playerX >= 136 test that follows
            // on the same line is a separate statement. It applies whatever the enemy test gave,
            // unless state 12 is running.
            if (playerX >= stageObjects[0].x + stageObjects[0].width - 12 || playerX + 24 <= stageObjects[0].x + 12)
              actionState = 6;
          }  if (playerX >= 136 && posY == 72 &&
            actionState != 12) {
            actionState = 6;
          }
          if (posY == 72 &&
            playerX <= 32) {
            playerX = 32;
          }
          if (playerX <= 16 && posY == 104) {
            playerX = 16;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 104) {
            playerX = 104;
          }
          if (playerX >= 136 && playerX <= 144 && posY == 104) {
            playerX = 144;
          }
          if (playerX >= 160 && posY >= 94 && posY <= 104) {
            playerX = 160;
          }
          if (playerX >= 24 && playerX <= 112 && posY == -8)
          {
            // This assignment does not test for the unset value 176, so airStart is set to 0 on
            // every frame the player stands in this band.
            airStart = 0;
            actionState = 6;
          }

        }

        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX == 16 && posY == 104) {
              actionState = 0;
            }
            if (playerX >= 24 && playerX <= 40 && posY == 104 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 96 && playerX <= 104 && posY == 104 && actionState == 1 && direction == 1) {
              actionState = 8;
            }
            if (playerX == 144 && posY == 104 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            // Here the state changes come first, so a frame that switches to 10 or 8 skips the hop
            // step.
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            if (posY >= 62 && posY <= 72 &&
              playerX <= 16) {
              posY = 56;
            }
            if (playerX >= 104 && playerX <= 112 && posY >= 94 && posY <= 104) {
              playerX = 104;
            }
            if (playerX >= 136 && playerX <= 144 && posY >= 94 && posY <= 104) {
              playerX = 144;
            }
            break;


          case 5:
            if (direction == 1) {
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 72) {
                updateAttack(176, false);
              }
              if (posY == 104 &&
                playerX <= 104) {
                actionState = 0;
              }
              if (posY == 104 &&
                playerX >= 144) {
                updateAttack(176, false);
              }
              if (posY == -8) {
                updateAttack(176, false);
              }
            }

            if (direction == 2) {
              if (posY == 56) {
                updateAttack(0, false);
              }
              if (posY == 72 && !squatting) {
                updateAttack(0, false);
              }
              if (posY == 72 && squatting) {
                updateAttack(32, false);
              }
              if (posY == 104 &&
                playerX <= 104) {
                actionState = 0;
              }
              if (posY == 104 &&
                playerX >= 144) {
                updateAttack(144, false);
              }
              if (posY == -8) {
                updateAttack(0, false);
              }
            }
            break;

          case 6:
            if (playerX >= 16 && playerX <= 112) {
              if (playerX <= 24) {
                playerX = 24;
              }
              if (posY >= 104) {
                posY = 104;
              }
              // The player counts as over enemy 0 when within its 12-pixel insets with posY + 40
              // at most enemy y + 10; the fall then passes 72 to fallTo. Anywhere else it passes
              // 104 and then holds posY at 104.
              if (playerX < stageObjects[0].x + stageObjects[0].width - 12 && playerX + 24 > stageObjects[0].x + 12 && posY + 40 <= stageObjects[0].y + 10)
              { fallTo(72); }

              else { fallTo(104);
                if (posY >= 104) {
                  posY = 104;
                } }

              // The drop here is measured from 104, so airStart 0 gives 104 > 48. The test also
              // needs actionState to be 0 at this point, so it fires only if the fallTo call
              // above left the state at 0 in this frame.
              if (104-airStart > 48 &&
                posY >= 72 && actionState == 0)
                actionState = 13;
            }
            if (playerX >= 136) {
              fallTo(104);
            }
            break;
          case 8:
            if (direction == 1) {
              climbUp(120, 72, false);
            }
            if (direction == 2) {
              if (playerX >= 16 && playerX <= 40) {
                climbUp(16, 56, false);
              }
              if (playerX >= 128 && playerX <= 144) {
                climbUp(128, 72, false);
              }
            }
            break;

          case 10:
            if (direction == 2 && playerX >= 16 && playerX <= 40) {
              animateRetreat(-2, -8, 16, 96);
            }
            break;

          case 12:
            updateClimb(24, 104, 160);
            break;

          case 11:
            landAt(160);
            break;
          case 13:
            updateDeath();
            break;
          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
        }
        break;
      case 23:
        if (playerX + 12 < 0 && posY >= -18 && posY <= -8) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        // This room can only be left by the right edge while state 16 runs. Walking past the edge
        // in any other state does not change rooms.
        if (playerX > MainCanvas.screenWidth - 12 &&
          actionState == 16) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // When lives have run out, state 0 goes to 13, state 7 falls back to 6, and a running
        // climb (state 12) stops at state 0 with posY 72.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
          if (actionState == 12) {
            actionState = 0;
            posY = 72;
          }
        }

        checkCollisions();
        if (playerX >= 112 && playerX <= 128) {
          if (posY == 8) {
            actionType = 2;
          }
          if (posY == 72) {
            actionType = 1;
          }
        } else {
          actionType = 0;
        }
        if (level == 23) {
          if (playerX < 0 && posY > -8) {
            playerX = 0;
          }
          if (posY == 8 && playerX <= 128 && playerX >= 120) {
            playerX = 128;
          }
          if (playerX >= 24 && playerX <= 56 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 32 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= -8 && playerX <= 16 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 136 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 152 && posY == 8) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 1:
            active = true;
            if (playerX >= 40 && playerX <= 64 && posY == 72) {
              actionState = 0;
            }
            if (posY >= -2 && posY <= 8 &&
              playerX <= 128) {
              playerX = 128;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            if (playerX >= 128 && playerX <= 144 && posY == 8 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 40 && playerX <= 48 && posY == 24 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 24 && playerX <= 32 && posY == 72 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 72 && playerX <= 88 && posY == 72 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            break;
          case 5:
            if (direction == 1) {
              if (posY == -8 && !squatting) {
                updateAttack(132, false);
              }
              if (posY == -8 && squatting) {
                updateAttack(112, false);
              }
              if (posY == 24) {
                updateAttack(112, true);
              }
              if (posY == 72) {
                updateAttack(176, false);
              }
              if (posY == 8) {
                updateAttack(176, false);
              }
            }
            if (direction == 2) {
              if (posY == -8) {
                updateAttack(0, false);
              }
              if (posY == 24 && !squatting) {
                updateAttack(32, true);
              }
              if (posY == 24 && squatting) {
                updateAttack(0, false);
              }
              if (posY == 72) {
                updateAttack(0, true);
              }
              if (posY == 8) {
                updateAttack(128, false);
              }
            }
            break;


          case 6:
            if (playerX >= 24 && playerX <= 32) {
              fallTo(72);
            }
            if (playerX >= 40 && playerX <= 64 && posY <= 24) {
              fallTo(24);
            }
            // playerX 64 is moved to 72 before falling, and posY is held at 72.
            if (playerX == 64) {
              playerX = 72;
              fallTo(72);
              if (posY >= 72) {
                posY = 72;
              }
            }
            // With climbState 2, playerX 40 is moved to 32 and falls to 72.
            if (playerX == 40 && climbState == 2) {
              playerX = 32;
              fallTo(72);
              if (posY >= 72) {
                posY = 72;
              }
            }

            if (playerX >= 0 && playerX <= 16) {
              // climbState 2 sends this fall to posY 72 at x 24. Otherwise the player is held at x
              // 8 and fallTo gets 176.
              if (climbState == 2) {
                playerX = 24;
                fallTo(72);
              } else {
                if (playerX <= 16) {
                  playerX = 8;
                }
                fallTo(176);
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              fallTo(72);
            }
            if (playerX >= 136 && posY >= 72) {
              fallTo(176);
            }
            if (playerX >= 152) {
              fallTo(176);
            }
            if (playerX >= 128 && playerX <= 144 && posY < 8) {
              fallTo(8);
              if (posY >= 8) {
                posY = 8;
              }
            }
            break;


          case 10:
            if (direction == 1) {
              if (playerX >= 24 && playerX <= 40) {
                animateRetreat(2, -8, 40, 64);
              }
              if (playerX >= 128 && playerX <= 176) {
                animateSwing(-4);
              }
            }

            if (direction == 2) {
              if (playerX >= 16 && playerX <= 48) {
                animateRetreat(-2, -8, 16, 32);
              }
              if (playerX >= 64 && playerX <= 88) {
                animateRetreat(-2, -8, 64, 64);
              }
            }
            break;

          case 8:
            if (direction == 1) {
              if (playerX >= 24 && playerX <= 40) {
                climbUp(40, 24, false);
              }
            }
            if (direction == 2) {
              if (playerX >= 16 && playerX <= 40) {
                climbUp(16, -8, false);
              }
              if (playerX >= 64 && playerX <= 80) {
                climbUp(64, 24, false);
              }
            }
            break;

          case 12:
            updateClimb(40, 72, 128);
            break;

          case 11:
            landAt(128);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            setWalkFrame();
            break;

          case 15:
            animateFlip();
            break;
          case 16:
            animateLadder(128, 176);
            break;
          case 0:
            setIdleFrame();
            active = false;
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
        }
        break;
      case 24:
        // Leaving by the left edge likewise needs state 16.
        if (playerX + 12 < 0 &&
          actionState == 16) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 && posY >= 78 && posY <= 88) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // Once lives reach 0, state 0 becomes 13 and state 7 becomes 6.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }

        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }

        checkCollisions();
        // This forces a fall whenever enemy 0's y2 is under 76 and playerX is 40..64, at any
        // posY. It sits outside the room guard, so it also applies in a frame that has just
        // entered this room.
        if (playerX >= 40 && playerX <= 64 && stageObjects[0].y2 < 76)
        { actionState = 6; }

        if (level == 24) {
          if (posY >= 30 && posY <= 40 && playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 40 && playerX <= 96 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 160 && posY == 40) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (playerX >= 104 && playerX <= 128) {
              actionState = 0;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            if (playerX >= 8 && playerX <= 32 && posY == 40 && actionState == 1 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 104 && playerX <= 120 && posY == 40 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (playerX >= 80 && playerX <= 96 && posY == 88 && actionState == 1 && direction == 1) {
              actionState = 10;
            }
            if (playerX >= 136 && playerX <= 160 && posY == 88 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, true);
            }
            if (direction == 2) {
              updateAttack(0, true);
            }
            break;
          case 6:
            if (playerX >= -8 && playerX <= 16) {
              fallTo(40);
              if (posY >= 40) {
                posY = 40;
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              fallTo(88);

              if (playerX == 96) {
                playerX = 88;
              }
              if (posY >= 88) {
                posY = 88;
              }
            }

            if (playerX >= 40 && playerX <= 64) {
              fallTo(176);
            }

            if ((playerX >= 24 && playerX <= 32 && posY <= 40) || (playerX >= 104 && playerX <= 128 && posY <= 40)) {
              fallTo(40);
              if (posY >= 40) {
                posY = 40;
              }
            }
            // Falls that reach 80..88 at x 104 or x 128 are moved out to 96 or 136, and posY is
            // held at 88.
            if (playerX == 104 && posY >= 80 && posY <= 88) {
              fallTo(88);
              playerX = 96;
              if (posY >= 88) {
                posY = 88;
              }
            }
            if (playerX == 128 && posY >= 80 && posY <= 88) {
              fallTo(88);
              playerX = 136;
              if (posY >= 88) {
                posY = 88;
              }
            }
            if (playerX >= 136 && playerX <= 160) {
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
              }
            }
            break;
          case 8:
            if (direction == 1 && playerX >= 80 && playerX <= 104) {
              climbUp(104, 40, false);
            }
            if (direction == 2 && playerX >= 128 && playerX <= 136) {
              climbUp(128, 40, false);
            }
            break;
          case 10:
            if (direction == 1) {
              if (playerX >= 8 && playerX <= 80 && posY >= 36 && posY <= 40) {
                animateSwing(-4);
              }
              if (playerX >= 80 && playerX <= 104) {
                animateRetreat(2, -8, 104, 80);
              }
            }

            if (direction == 2) {
              if (playerX >= 80 && playerX <= 128 && posY >= 36 && posY <= 40) {
                animateSwing(-4);
              }
              if (playerX >= 128 && playerX <= 160) {
                animateRetreat(-2, -8, 128, 80);
              }
            }
            break;
          case 11:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            break;
          case 14:
            setWalkFrame();
            break;
          case 15:
            animateFlip();
            break;
          case 16:
            // Only posY 4 and posY 36 have an exit. At any other posY, state 16 does nothing here.
            if (posY == 4) {
              animateLadder(-16, 8);
            }
            if (posY == 36) {
              animateLadder(32, 104);
            }
        }

        break;
      case 25:
        if (playerX + 12 < 0 && posY >= 78 && posY <= 88) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 &&
          actionState == 16) {
          playerX -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // Here state 14 and state 16 are interrupted and turned into a fall when lives run out.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 14 || actionState == 16) {
            actionState = 6;
          }
        }

        checkCollisions();
        // Walking on posY 88 between 56 and 80 while enemy 0 is alive is lethal.
        if (playerX >= 56 && playerX <= 80 && posY == 88 && stageObjects[0].facing == 1)
        { actionState = 13; }

        if (level == 25) {
          if (playerX >= 120 && posY == 88) {
            playerX = 120;
          }
          if (playerX > 152 && posY == 56) {
            playerX = 152;
          }
          if (playerX >= 40 && playerX <= 48 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 88 && playerX <= 96 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 112 && playerX <= 128 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 120 && posY == 24) {
            actionState = 6;
          }
          if (playerX <= 64 && posY == 24) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            // The clamp makes playerX exactly 120, which the state 8 test below requires.
            if (playerX >= 120 && posY >= 78 && posY <= 88) {
              playerX = 120;
            }
            if (playerX == 120 && posY == 88 && direction == 1 && actionState == 1) {
              actionState = 8;
            }
            if ((playerX == 136 || playerX == 144) && posY == 56 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX >= 80 && playerX <= 112 && posY == 24 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 5:
            if (direction == 1) {
              if (posY == 88 && !squatting) {
                updateAttack(144, true);
              }
              if (posY == 88 && squatting) {
                // While squatting, the value passed depends on enemy 0 still being alive and on the
                // player's x range; otherwise the usual 144 is used.
                if (stageObjects[0].facing == 1 && playerX >= -8 && playerX <= 32) {
                  updateAttack(72, false);
                } else {
                  updateAttack(144, false);
                }
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 24) {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 88 && !squatting) {
                updateAttack(0, true);
              }
              if (posY == 88 && squatting) {
                if (stageObjects[0].facing == 1 && playerX >= 104 && playerX <= 120) {
                  updateAttack(90, false);
                } else {
                  updateAttack(0, false);
                }
              }
              if (posY == 56 && !squatting) {
                updateAttack(128, false);
              }
              if (posY == 56 && squatting) {
                updateAttack(0, false);
              }
              if (posY == 24) {
                updateAttack(0, true);
              }
            }
            break;


          case 6:
            if (playerX >= 40 && playerX <= 48) {
              fallTo(176);
            }
            if (playerX >= 56 && playerX <= 64) {
              fallTo(88);
            }
            if (playerX >= 88 && playerX <= 96 && posY >= 78) {
              fallTo(176);
            }
            if (playerX >= 80 && playerX <= 112 && posY <= 24) {
              fallTo(24);
              if (posY >= 24) {
                posY = 24;
              }
            }
            if (playerX >= 120 && playerX <= 128) {
              fallTo(88);
              if (posY >= 88) {
                posY = 88;
              }
            }
            if (playerX >= 136 && playerX <= 176) {
              fallTo(56);
              if (posY >= 56) {
                posY = 56;
              }
            }
            break;


          case 8:
            if (direction == 1 && playerX >= 120 && playerX <= 136) {
              climbUp(136, 56, false);
            }
            if (direction == 2 && playerX >= 112 && playerX <= 144) {
              climbUp(112, 24, false);
            }
            break;

          case 16:
            animateLadder(96, 176);
            break;
          case 15:
            animateFlip();
            break;
          case 11:
            return;

          case 10:
            if (direction == 1 && playerX >= 80 && playerX <= 136 && posY <= 24) {
              animateSwing(-20);
            }
            // animateSwing runs before the return, so this frame ends like a break.
            return;
          case 12:
            return;
          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
          case 14:
            setWalkFrame();
            break;
          case 13:
            updateDeath();
            break;
        }
        break;
      case 26:
        if (playerX + 12 < 0 &&
          actionState == 16) {
          playerX += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        // Leaving by the bottom while state 12 runs moves to the next room below. For example,
        // posY 162 gives 162 + 16 = 178 >= 176, and the player enters at -14.
        if (posY + 16 >= 176 && actionState == 12) {
          posY -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 14 || actionState == 16 || actionState == 7) {
            actionState = 6;
          }
        }

        checkCollisions();
        if (playerX >= 24 && playerX <= 32) {
          if (posY == 120)
            actionType = 2;
        } else {
          actionType = 0;
        }
        if (level == 26) {
          if (posY >= 14 && playerX <= 0) {
            playerX = 0;
          }
          if (posY == 24 && playerX == 0) {
            actionState = 6;
          }
          if (posY == 120 && playerX == 0) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 32 && playerX <= 64 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 120) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= 8 && playerX <= 40  && posY == 24 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 72 && playerX <= 88  && posY == 72 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 48 && playerX <= 64 && posY == 120 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, true);
            }
            if (direction == 2) {
              updateAttack(0, true);
            }
            break;

          case 6:
            if (playerX == 0) {
              fallTo(176);
            }
            if (playerX >= 8 && playerX <= 48) {
              fallTo(24);
              if (posY >= 24) {
                posY = 24;
              }
            }
            // With climbState 2 at x 64, the player is moved to 72 and held at posY 72.
            if (playerX == 64 && posY <= 72 && climbState == 2) {
              fallTo(72);
              playerX = 72;
              if (posY >= 72) {
                posY = 72;
              }
            }
            if (playerX >= 72 && playerX <= 96) {
              fallTo(72);
            }
            if (playerX >= 32 && playerX <= 64) {
              fallTo(120);
            }
            // 70 is the x passed to animateRetreat in state 10 of this room. A fall there is moved
            // back to 64 and held at 120.
            if (playerX == 70) {
              playerX = 64;
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 136 && playerX <= 176) {
              if (playerX >= 152) {
                playerX = 152;
              }
              fallTo(176);
            }
            break;


          case 10:
            if (direction == 1 && playerX >= 48 && playerX <= 72) {
              animateRetreat(2, -8, 70, 110);
            }
            if (direction == 2) {
              if (playerX >= -16 && playerX <= 40) {
                animateSwing(-20);
              }
              if (playerX >= 64 && playerX <= 88) {
                animateRetreat(-2, -8, 64, 64);
              }
            }
            break;
          case 8:
            if (direction == 1 && playerX >= 64 && playerX <= 72) {
              climbUp(72, 72, false);
            }
            if (direction == 2 && playerX >= 56 && playerX <= 72) {
              climbUp(64, 24, false);
            }
            break;

          case 12:
            updateClimb(152, 176, 32);
            break;

          case 11:
            landAt(32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            setWalkFrame();
            break;

          case 15:
            animateFlip();
            break;
          case 16:
            animateLadder(-16, 24);
            break;

          case 2:
            animateTurn();
            break;

          case 3:
            animateStep();
            break;

          case 4:
            animateRun();
            break;
        }
        break;
      case 27:
        // Leaving by the top while state 12 runs goes back to room 26 with 176 added: posY -24
        // becomes 152.
        if (posY <= -24 &&
          actionState == 12) {
          posY += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        // Walking off the left edge at posY 120 sets fallen instead of changing rooms.
        // updateLevels19To35 never resets it to 0.
        if (playerX + 12 < 0 && posY == 120) {
          fallen = 1;
        }
        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if (playerX >= 24 && playerX <= 32) {
          if (posY == -8)
            actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 27) {
          if (playerX >= -16 && playerX <= 24 && posY == 120) {
            // canStand is cleared only in this left band at posY 120 and set back to true
            // everywhere else in this room, every frame.
            canStand = false;
          } else {
            canStand = true;
          }
          if (playerX >= 152) {
            playerX = 152;
          }
          if (!squatting &&
            playerX <= 32 && posY == 120) {
            playerX = 32;
          }
          if (playerX <= 16 && posY == -8) {
            actionState = 6;
          }
          if (playerX <= 16 && posY == 40) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 96 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 96 && posY == 120) {
            actionState = 6;
          }
          if (playerX >= 136 && playerX <= 176 && posY == 40) {
            actionState = 6;
          }
          // posY 88 near the left wall leads directly to state 13.
          if (playerX >= -8 && playerX <= 16 && posY == 88) {
            actionState = 13;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (playerX <= 32 && posY >= 110 && posY <= 120) {
              playerX = 32;
            }
            if (playerX >= 24 && playerX <= 64 && posY == 40) {
              actionState = 0;
            }
            if (playerX >= 72 && playerX <= 88 && posY == 40 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 104 && playerX <= 136 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 32 && playerX <= 48 && posY == 120 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, false);
            }
            if (direction == 2) {
              if (!squatting) {
                updateAttack(0, false);
              }
              if (squatting) {
                updateAttack(0, true);
              }
            }
            break;
          case 6:
            if (playerX <= 16) {
              fallTo(88);
            }
            if (playerX >= 64 && playerX <= 96 && posY <= 40) {
              fallTo(40);
              if (playerX <= 72) {
                playerX = 72;
              }
              if (posY >= 40) {
                posY = 40;
              }
            }
            if (playerX >= 136 && playerX <= 176) {
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 104 && playerX <= 136 && posY >= 102) {
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            if (playerX >= 32 && playerX <= 48 && posY >= 102) {
              fallTo(120);
              if (posY >= 120) {
                posY = 120;
              }
            }
            // This pit holds posY at 136, and reaching 136 ends in state 13.
            if (playerX >= 56 && playerX <= 96 && posY >= 102) {
              fallTo(136);
              if (posY >= 136) {
                posY = 136;
              }
              if (posY == 136) {
                actionState = 13;
              }
            }
            break;
          case 8:
            if (direction == 2 && playerX >= 56 && playerX <= 72) {
              climbUp(64, -8, false);
            }
            break;

          case 10:
            if (direction == 1 && playerX >= 32 && playerX <= 80 && posY > 40) {
              animateSwing(-18);
            }
            if (direction == 2) {
              if (playerX >= 64 && playerX <= 88 && posY <= 40) {
                animateRetreat(-2, -8, 64, 32);
              }
              if (playerX >= 80 && playerX <= 136 && posY > 40) {
                animateSwing(-18);
              }
            }
            break;
          case 11:
            landAt(32);
            break;

          case 12:
            updateClimb(-40, -8, 32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            setWalkFrame();
            break;

          case 15:
            animateFlip();
            break;
          case 16:
            animateLadder(32, 120);
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
        }
        break;
      case 28:
        if (playerX + 12 < 0 && posY >= 46 && posY <= 56) {
          // In this room the left edge leads to the higher level number. Room 29's right edge
          // leads back here.
          level++;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }

        // In this room a dying player in state 7 is sent straight to state 13 at posY 136, not
        // back to state 6 as in other rooms.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            posY = 136;
            actionState = 13;
          }
        }

        checkCollisions();
        // This contact sets lives to 0 and state 6 after the lives check above has run. The move
        // through state 7 to state 13, with posY forced to 136, therefore happens on a later
        // frame.
        if (playerX >= 16 && playerX <= 56 && stageObjects[0].facing == 1) {
          lives = 0;
          if (actionState != 6)
            actionState = 6;
        }
        if (level == 28) {
          if (playerX >= 152) {
            playerX = 152;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 120) {
            playerX = 112;
          }
          if (playerX >= 88 && playerX <= 96 && posY == 88 && !squatting) {
            playerX = 96;
          }
          if (playerX >= 120 && posY == 120 && !squatting) {
            playerX = 120;
          }
          if (playerX >= 104 && playerX <= 128 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 88 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 88) {
            actionState = 6;
          }
        }
        // This test sits outside the room guard, so it still runs in the frame where the player
        // has just left for room 29.
        if ((playerX >= 128 && playerX <= 152 && posY == 120) || (playerX >= 48 && playerX <= 88 && posY == 88)) {
          canStand = false;
        } else {
          canStand = true;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (playerX == 97 && posY == 88) {
              playerX = 96;
            }
            if (playerX >= 112 && playerX <= 120 && posY == 120 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 96 && posY == 88 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(176, false);
              }
              if (posY == 56) {
                updateAttack(176, false);
              }
            }

            if (direction == 2) {
              if (posY == 120) {
                updateAttack(112, false);
              }
              if (posY == 88 && !squatting) {
                updateAttack(32, false);
              }
              if (posY == 88 && squatting) {
                updateAttack(32, true);
              }
              if (posY == 56) {
                updateAttack(0, false);
              }
            }
            break;

          case 6:
            if (playerX >= 104 && playerX <= 128) {
              fallTo(120);
            }
            if (playerX >= 88 && playerX <= 96) {
              fallTo(88);
            }
            if (playerX >= 16 && playerX <= 56) {
              if (playerX <= 32) {
                playerX = 32;
              }
              if (playerX >= 40) {
                playerX = 40;
              }
              fallTo(176);
              if (active && posY > 68) {
                actionState = 7;
              }
            }
            break;

          case 7:
            // playerSrcX is reset to 24 on every frame state 7 runs. Nothing else in this case ends
            // the state.
            playerSrcX = 24;
            switch (direction) {
              case 1:
                setState(56, 94, 24, 80);
                break;
              case 2:
                setState(16, 94, 24, 120);
                break;
            }
            break;
          case 8:
            if (direction == 1) {
              if (playerX >= 112 && playerX <= 136) {
                climbUp(136, 88, false);
              }
              if (playerX >= 40 && playerX <= 56) {
                climbUp(56, 56, false);
              }
            }
            if (direction == 2) {
              if (playerX >= 97 && playerX <= 120) {
                climbUp(97, 88, false);
              }
              if (playerX >= 80 && playerX <= 96) {
                climbUp(80, 56, false);
              }
              if (playerX >= 16 && playerX <= 32) {
                climbUp(16, 56, false);
              }
            }
            break;

          case 11:
            return;

          case 10:
            return;
          case 12:
            return;
          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 29:
        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();

        // Climbing past -24 in state 12 enters room 30 at posY + 176.
        if (posY <= -24 &&
          actionState == 12) {
          posY += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX > MainCanvas.screenWidth - 12 && posY >= 46 && posY <= 56) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }
        if ((playerX >= 24 && playerX <= 32) && posY == 8) {
          actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 29) {
          // Standing at x 0..8 on posY 88 sets fallen. updateLevels19To35 never clears it.
          if (playerX >= 0 && playerX <= 8 && posY == 88) {
            fallen = 1;
          }
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 120 && playerX <= 128 && posY == 56) {
            actionState = 6;
          }
          // The fall across 56..112 at posY 88 is held off while animating is true. Room 35's
          // timed sequence sets that flag before sending the player to this room.
          if (playerX >= 56 && playerX <= 112 && posY == 88 && !animating) {
            actionState = 6;
          }
          if (playerX >= 120 && posY == 88) {
            playerX = 120;
          }
          if (playerX >= 136 && posY == 8) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX == 97 && posY == 88) {
              playerX = 96;
            }
            if (playerX >= 120 && posY >= 78 && posY <= 88) {
              playerX = 120;
            }
            if (playerX == 120 && posY == 88 && direction == 1 && actionState == 1) {
              actionState = 8;
            }
            if (playerX >= 112 && playerX <= 120 && posY == 120 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 96 && posY == 88 && actionState == 1 && direction == 2) {
              actionState = 8;
            }
            if (playerX >= 136 && playerX <= 152 && posY == 56 && actionState == 1 && direction == 2) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 56) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(144, false);
              }
              if (posY == 8) {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 56) {
                updateAttack(0, false);
              }
              if (posY == 88) {
                updateAttack(24, false);
              }
              if (posY == 8) {
                updateAttack(0, true);
              }
            }
            break;
          case 6:
            if (playerX >= 120 && playerX <= 128) {
              fallTo(88);
            }
            // With climbState 2 the player is moved to 136 and falls to 56 instead of 88.
            if (playerX >= 128 && playerX <= 136 && climbState == 2) {
              playerX = 136;
              fallTo(56);
            }
            if (playerX >= 136) {
              fallTo(56);
            }
            if (playerX >= 56 && playerX <= 112) {
              fallTo(176);
            }
            break;


          case 8:
            if (direction == 1 && playerX >= 120 && playerX <= 136) {
              climbUp(136, 56, false);
            }
            if (direction == 2 && playerX >= 128 && playerX <= 136) {
              climbUp(128, 8, false);
            }
            break;
          case 10:
            if (direction == 2 && playerX >= 120 && playerX <= 152) {
              animateRetreat(-2, -8, 128, 48);
            }
            break;
          case 11:
            landAt(32);
            break;
          case 12:
            updateClimb(-40, 8, 32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 30:
        // This exit is gated on paused, not on state 12. The new posY and enemy 0's y and alive
        // are written after restoreEnemies, so whatever that call set for enemy 0 is replaced
        // here.
        if (posY <= -24 && this.paused) {
          level++;
          restoreEnemies();
          loadStageSprites();
          posY = 146;
          stageObjects[0].y = 186;
          stageObjects[0].facing = 0;
        }

        if (posY + 16 >= 176 && actionState == 12) {
          posY -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();
        if ((playerX >= 24 && playerX <= 32) && posY == 24) {
          actionType = 2;
        } else {
          actionType = 0;
        }
        if (level == 30) {
          if (playerX >= 120 && posY == 72 &&
            actionState == 0) {
            playerX = 120;
          }
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX == 0 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 72 && playerX <= 104 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 36 && playerX <= 48 && posY == 72) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= 48 && playerX <= 64 && posY == 72) {
              actionState = 0;
            }
            if (playerX >= 120 && posY >= 62 && posY <= 72) {
              playerX = 120;
            }
            if (playerX >= 72 && playerX <= 88 && posY == 72 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, true);
            }
            if (direction == 2) {
              updateAttack(0, true);
            }
            break;
          case 6:
            if (playerX <= 0) {
              fallTo(176);
            }
            if (playerX >= 72 && playerX <= 104) {
              fallTo(72);
            }
            if (playerX >= 36 && playerX <= 48) {
              fallTo(176);
            }
            if (playerX >= 64 && playerX <= 72 && climbState == 2) {
              playerX = 72;
              fallTo(72);
              if (posY >= 72) {
                posY = 72;
              }
            }
            break;
          case 8:
            if (direction == 2 && playerX >= 64 && playerX <= 72) {
              climbUp(64, 24, false);
            }

            return;
          case 10:
            if (direction == 2 && playerX >= 64 && playerX <= 88) {
              animateRetreat(-2, -8, 64, 64);
            }

            return;

          case 11:
            landAt(32);
            break;

          case 12:
            updateClimb(56, 176, 32);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 31:
        // This is the reverse of room 30's upward exit. posY above 150 while paused returns to
        // room 30 at posY -24, with enemy 0 at y 16 and alive. As on the way up, these writes
        // follow restoreEnemies.
        if (posY > 150 && this.paused) {
          level--;
          restoreEnemies();
          loadStageSprites();
          posY = -24;
          stageObjects[0].y = 16;
          stageObjects[0].facing = 1;
        }

        // As in rooms 28, 33 and 34, the left edge here increases level.
        if (playerX + 12 < 0 && posY >= -18 && posY <= -8) {
          level++;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }
        if (lives <= 0 &&
          actionState == 0) {
          actionState = 13;
        }
        checkCollisions();

        // Walking on posY 72 between 40 and 64 while enemy 1 is alive is lethal.
        if (playerX >= 40 && playerX <= 64 && posY == 72 && stageObjects[1].facing == 1)
        { actionState = 13; }

        if (level == 31) {
          if (playerX >= 144) {
            playerX = 144;
          }
          if (playerX >= 72 && playerX <= 104 && posY == -8) {
            actionState = 6;
          }
          if (playerX <= 0 && posY >= 62 && playerX <= 72) {
            playerX = 0;
          }
          if (playerX >= 72 && playerX <= 80 && posY == 72) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 32 && posY == 72) {
            actionState = 6;
          }
        }
        if (playerX >= 8 && playerX <= 16) {
          if (posY == 72) {
            actionType = 1;
          }
          if (posY == -8) {
            actionType = 2;
          }
        } else {
          actionType = 0;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 72) {
                // Squatting near the left wall with enemy 1 alive passes 52 in place of 176.
                if (playerX >= 0 && playerX <= 16 && stageObjects[1].facing == 1 && squatting) {
                  updateAttack(52, false);
                } else {
                  updateAttack(176, false);
                }
              } else {
                updateAttack(176, true);
              }
            }

            if (direction == 2) {
              if (posY == 72) {
                // Each break here leaves the state switch, so only one updateAttack call runs per
                // frame on this floor.
                if (playerX >= 88 && stageObjects[1].facing == 1 && squatting) {
                  updateAttack(72, false);
                  break;
                }
                updateAttack(0, false);
                break;
              }
              updateAttack(0, true);
            }
            break;

          case 6:
            if (playerX >= 72 && playerX <= 80) {
              fallTo(176);
            }
            if (playerX >= 24 && playerX <= 32) {
              fallTo(176);
            }
            if (playerX >= 88 && playerX <= 104) {
              fallTo(72);
            }
            break;
          case 12:
            updateClimb(24, 72, 16);
            break;

          case 11:
            landAt(16);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 8:
            return;
          case 10:
            return;

          case 15:
            return;
        }

        break;
      case 32:
        if (playerX > MainCanvas.screenWidth - 12 && posY <= -8) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (posY + 16 >= 176 && actionState == 12) {
          posY -= 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        // Besides state 0, this also moves to state 13 whenever actionTimer is 0, whatever the
        // current state.
        if (lives <= 0 &&
          (actionState == 0 || actionTimer == 0))
          actionState = 13;
        checkCollisions();

        for (byte idx = 0; idx < (GameTables.stageObjectCounts[level-1]); idx++) {
          // Contact box: the player spans playerX to playerX + 24 across and posY + 7 to posY + 40
          // down, and each enemy side is narrowed by 2. For an enemy at x 50, width 20, y 30,
          // height 16, a hit needs playerX in 29..67 and posY in -9..38.
          if (playerX < stageObjects[idx].x + stageObjects[idx].width - 2 && playerX + 24 > stageObjects[idx].x + 2 && posY + 7 < stageObjects[idx].y + stageObjects[idx].height && posY + 40 > stageObjects[idx].y && stageObjects[idx].facing == 1) {

            // The lives > 0 test keeps a kind 3 contact from raising lives from 0 back to 1. A
            // kind 6 contact always sets lives to 0.
            if (stageObjects[idx].type == 3 && lives > 0) {
              lives = 1;
              hitFlag = true;
            }
            if (stageObjects[idx].type == 6) {
              lives = 0;
            }
          }
        }

        if (level == 32) {
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 120 && posY == 24) {
            playerX = 120;
          }
          if (playerX >= 104 && playerX <= 128 && posY == -8) {
            actionState = 6;
          }
          if (playerX >= 0 && playerX <= 16 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 136 && posY == 72) {
            actionState = 6;
          }
        }
        if (playerX >= 104 && playerX <= 112) {
          if (posY == 72) {
            actionType = 2;
          }
        } else {
          actionType = 0;
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            // Clamping to 120 first lets the equality test below match when the player runs into
            // the wall.
            if (playerX >= 120 && posY >= 14 && posY <= 24) {
              playerX = 120;
            }
            if (playerX == 120 && posY == 24 && direction == 1 && actionState == 1) {
              actionState = 8;
            }
            if (playerX >= 0 && playerX <= 16 && posY == 72 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              updateAttack(176, false);
            }
            if (direction == 2) {
              updateAttack(0, false);
            }
            break;
          case 6:
            if (playerX >= 104 && playerX <= 128) {
              fallTo(24);
            }
            if (playerX >= 0 && playerX <= 24) {
              fallTo(72);
              if (playerX >= 16) {
                playerX = 8;
              }
              if (posY >= 72) {
                posY = 72;
              }
            }
            if (playerX >= 136 &&
              posY >= 62) {
              fallTo(176);
            }
            break;
          case 10:
            if (direction == 1 && playerX >= 0 && playerX <= 24) {
              animateRetreat(2, -8, 23, 64);
            }
            return;
          case 8:
            if (direction == 1) {
              if (playerX >= 120 && playerX <= 136) {
                climbUp(136, -8, false);
              }
              if (playerX >= 16 && playerX <= 24) {
                climbUp(24, 24, false);
              }
            }
            break;
          case 12:
            updateClimb(104, 176, 112);
            break;

          case 11:
            landAt(112);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 33:
        if (posY <= -24 &&
          actionState == 12) {
          posY += 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX + 12 < 0 && posY == 120) {
          level++;
          playerX += 176;
          restoreEnemies();
          loadStageSprites();
        }

        // Once lives reach 0, state 0 becomes 13 and state 7 becomes 6.
        if (lives <= 0) {
          if (actionState == 0) {
            actionState = 13;
          }
          if (actionState == 7) {
            actionState = 6;
          }
        }
        checkCollisions();
        if (playerX >= 104 && playerX <= 112) {
          if (posY == 8)
            actionType = 1;
        } else {
          actionType = 0;
        }
        if (level == 33) {
          if (posY < 120 && playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 152) {
            playerX = 152;
          }
          if (playerX <= 16 && posY == 8) {
            actionState = 6;
          }
          // Moving floors: at posY 72 between x 18 and 120 the player is pushed right 2 pixels a
          // frame, and at posY 120 between 18 and 152 pushed left 2. These run before the state
          // switch, so they apply in every state.
          if (playerX >= 18 && playerX <= 120 && posY == 72) {
            playerX += 2;
          }
          if (playerX >= 18 && playerX <= 152 && posY == 120) {
            playerX -= 2;
          }
          if (playerX >= 120 && playerX <= 160 && posY == 72) {
            actionState = 6;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (playerX >= -8 && playerX < 120 && posY == 120) {
              actionState = 0;
            }
            if (playerX >= 0 && playerX <= 16 && posY == 72 && direction == 1 && actionState == 1) {
              actionState = 10;
            }
            if (playerX >= 122 && playerX <= 152 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 10;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;

          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;

          case 5:
            if (direction == 1) {
              updateAttack(176, false);
            }
            if (direction == 2) {
              if (!squatting) {
                updateAttack(0, false);
              }
              if (squatting) {
                updateAttack(0, true);
              }
            }
            break;
          case 6:
            if (playerX >= 0 && playerX <= 23) {
              fallTo(72);
              if (playerX >= 8) {
                playerX = 8;
              }
              if (posY >= 72) {
                posY = 72;
              }
            }
            if (playerX >= 112 && playerX <= 160) {
              fallTo(120);
              if (playerX <= 120) {
                playerX = 120;
              }
              if (posY >= 120) {
                posY = 120;
              }
            }
            break;
          case 10:
            if (direction == 1 && playerX >= 0 && playerX <= 24) {
              animateRetreat(2, -16, 23, 48);
            }
            if (direction == 2 && playerX >= 112 && playerX <= 152) {
              animateRetreat(-2, -8, 112, 112);
            }
            break;

          case 8:
            if (direction == 1 && playerX >= 0 && playerX <= 24) {
              climbUp(24, 8, false);
            }
            if (direction == 2 && playerX >= 104 && playerX <= 120) {
              climbUp(104, 72, false);
            }
            break;

          case 12:
            updateClimb(-40, 8, 112);
            break;

          case 11:
            landAt(112);
            break;

          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 15:
            return;
        }

        break;
      case 34:
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 110 && posY <= 120) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (playerX + 12 < 0 && posY >= 14 && posY <= 24) {
          playerX += 176;
          level++;
          restoreEnemies();
          loadStageSprites();
        }

        if (lives <= 0 &&
          (actionState == 0 || actionTimer == 0))
          actionState = 13;
        checkCollisions();
        if (playerX < stageObjects[0].x + stageObjects[0].width - 2 && playerX + 24 > stageObjects[0].x + 2 && posY + 7 < stageObjects[0].y + stageObjects[0].height && posY + 40 > stageObjects[0].y && stageObjects[0].facing == 1 && lives > 0) {

          lives = 1;
          hitFlag = true;
        }
        if (level == 34) {
          if (playerX == 33 && posY == 56) {
            playerX = 32;
          }
          if (playerX >= 64 && playerX <= 80 && posY == 120) {
            playerX = 80;
          }
          if (playerX <= 48 && posY == 88 && !squatting) {
            playerX = 48;
          }
          if (playerX <= 32 && posY == 56) {
            playerX = 32;
          }
          if (playerX >= 72 && playerX <= 96 && posY == 88) {
            actionState = 6;
          }
          if (playerX >= 40 && playerX <= 64 && posY == 56) {
            actionState = 6;
          }
          if (playerX >= 24 && playerX <= 48 && posY == 24) {
            actionState = 6;
          }
          if (playerX == 32 && posY == 88) {
            actionState = 6;
          }
        }
        switch (actionState) {
          case 0:
            setIdleFrame();
            active = false;
            break;
          case 1:
            active = true;
            // The clamps to 80 and 48 come before the equality tests that start state 8.
            if (playerX >= 64 && playerX <= 80 && posY >= 110 && posY <= 120) {
              playerX = 80;
            }
            if (playerX <= 48 && posY >= 80 && posY <= 88) {
              playerX = 48;
            }
            if (playerX == 80 && posY == 120 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 48 && posY == 88 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (playerX == 32 && posY == 56 && direction == 2 && actionState == 1) {
              actionState = 8;
            }
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;
          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;
          case 5:
            if (direction == 1) {
              if (posY == 120) {
                updateAttack(176, false);
              }
              if (posY == 88) {
                updateAttack(176, false);
              }
              if (posY == 56 && !squatting) {
                updateAttack(96, false);
              }
              if (posY == 56 && squatting) {
                updateAttack(112, false);
              }
              if (posY == 24 && !squatting) {
                updateAttack(176, false);
              }
              if (posY == 24 && squatting) {
                updateAttack(176, true);
              }
            }
            if (direction == 2) {
              if (posY == 120) {
                updateAttack(80, false);
              }
              if (posY == 88) {
                updateAttack(0, false);
              }
              if (posY == 56) {
                updateAttack(32, false);
              }
              if (posY == 24) {
                updateAttack(0, false);
              }
            }
            break;
          case 6:
            if (playerX >= 72 && playerX <= 96) {
              fallTo(120);
            }
            if (playerX == 32 && posY >= 88) {
              fallTo(176);
            }
            if (playerX >= 40 && playerX <= 64) {
              fallTo(88);
            }
            if (playerX >= 24 && playerX <= 32 && posY <= 56) {
              fallTo(56);
            }
            break;
          case 8:
            if (direction == 2) {
              if (playerX >= 64 && playerX <= 80) {
                climbUp(64, 88, false);
              }
              if (playerX >= 33 && playerX <= 48) {
                climbUp(33, 56, false);
              }
              if (playerX >= 16 && playerX <= 32) {
                climbUp(16, 24, false);
              }
            }
            break;
          case 12:
            return;
          case 10:
            return;
          case 11:
            return;
          case 13:
            updateDeath();
            break;
          case 14:
            return;
          case 15:
            return;
        }

        break;
      case 35:
        if (playerX > MainCanvas.screenWidth - 12 && posY >= 14 && posY <= 24) {
          playerX -= 176;
          level--;
          restoreEnemies();
          loadStageSprites();
        }

        if (level == 35) {
          if (playerX <= 0) {
            playerX = 0;
          }
          if (playerX >= 40 && playerX <= 48 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 104 && playerX <= 112 && posY == 24) {
            actionState = 6;
          }
          if (playerX >= 56 && playerX <= 96 && posY == 24) {
            // State 17 appears only in this room's switch. It runs rideLift with fixed values.
            actionState = 17;
          }
        }
        switch (actionState) {

          case 0:
            setIdleFrame();
            active = false;
            break;

          case 1:
            active = true;
            if (actionState != 10 && actionState != 8 && actionState != 0) {
              animateHop();
            }
            break;

          case 2:
            animateTurn();
            break;
          case 3:
            animateStep();
            break;
          case 4:
            animateRun();
            break;

          case 5:
            // The timed sequence needs playerX exactly 16, posY 24 and stepIndex 0. The first frame
            // stores now in animStartTime. updateLevels19To35 never clears sequenceStarted, so that
            // start time is kept from then on; drawBoard clears it at the jump back to level 35.
            if (playerX == 16 && posY == 24 &&
              stepIndex == 0) {

              if (!sequenceStarted) {
                animStartTime = now;
                sequenceStarted = true;
              }

              // Worked times: an elapsed 0..999 ms holds this pose in state 5, and the first
              // frame after 1000 ms moves the player to room 29. At exactly 1000 ms neither
              // branch runs.
              if (now - animStartTime >= 0L && now - animStartTime < 1000L) {
                playerSrcX = 120;
                playerSrcY = 200;
                actionState = 5;
                animating = true;
              }
              if (now - animStartTime > 1000L) {

                // level is set straight to 29 with posY 176, and only restoreEnemies is called
                // here, not loadStageSprites.
                posY = 176;
                level = 29;
                restoreEnemies();
              }
            }
            else {

              if (direction == 1) {
                updateAttack(176, false);
              }
              if (direction == 2) {
                updateAttack(0, false);
              }
            }

            break;


          case 6:
            if (playerX >= 104 && playerX <= 112) {
              fallTo(112);
            }
            if (playerX >= 40 && playerX <= 48) {
              fallTo(112);
            }
            // In this room any fall that reaches posY 112 ends in state 13.
            if (posY == 112) {
              actionState = 13;
            }
            break;

          case 15:
            return;


          case 16:
            return;


          case 13:
            updateDeath();
            break;

          case 14:
            return;

          case 11:
            return;
          case 10:
            return;

          case 8:
            return;
          case 12:
            return;
          case 17:
            rideLift(24, 24, 76, 112, 128, 24);
            break;
        }

        break;
    }
  }


	// 分两段移动玩家：先移到 midX/bottomY，再按朝向移到右侧或左侧的落点
	private void rideLift(int leftX, int leftY, int midX, int bottomY, int rightX, int rightY)
		{
		if (ridePhase == 1)
			{
			if (playerX < midX)
				playerX += 2;
			if (playerX > midX)
				playerX -= 2;
			if (posY < bottomY)
				posY += 16;
			// The clamp applies only while frame is 0. Once the steps below have moved posY to
			// bottomY + 3 or bottomY + 9, it must not pull posY back to bottomY.
			if (posY >= bottomY && stageObjects[0].frame == 0)
				posY = bottomY;
			// These three checks run one after another in a single call, so a step that moves posY
			// falls into the next block on the same frame. Across four frames frame goes 1, then 2
			// and 3, then 4 and 5, then 6.
			if (posY == bottomY)
				{
				stageObjects[0].frame++;
				if (stageObjects[0].frame == 2)
					{
					posY = bottomY + 3;
					stageObjects[0].srcY = 116;
					stageObjects[0].height = 4;
					}
				}
			if (posY == bottomY + 3)
				{
				stageObjects[0].frame++;
				if (stageObjects[0].frame == 4)
					{
					posY = bottomY + 9;
					stageObjects[0].srcY = 120;
					stageObjects[0].height = 7;
					}
				}
			if (posY == bottomY + 9)
				{
				stageObjects[0].frame++;
				if (stageObjects[0].frame == 6)
					ridePhase = 2;
				}
			}
		// This is not an else, so phase 2 starts moving on the same call that set ridePhase to 2.
		if (ridePhase == 2)
			{
			if (direction == 1)
				{
				if (playerX < rightX && direction == 1)
					playerX += 2;
				if (posY > rightY && direction == 1)
					{
					stageObjects[0].y = GameTables.stageObjectTables[level - 1][0][1] - 7;
					stageObjects[0].srcX = 48;
					stageObjects[0].srcY = 113;
					stageObjects[0].height = 7;
					posY -= 16;
					}
				// posY only drops by 16 while it is above rightY + 20. So when this snap fires
				// posY is at least rightY + 5, and the player never passes below the landing
				// first.
				if (posY <= rightY + 20)
					{
					playerX = rightX;
					posY = rightY;
					stageObjects[0].srcX = 0;
					stageObjects[0].srcY = 113;
					stageObjects[0].height = 3;
					stageObjects[0].y = GameTables.stageObjectTables[level - 1][0][1];
					ridePhase = 1;
					actionState = 0;
					stageObjects[0].frame = 0;
					}
				}
			if (direction == 2)
				{
				if (playerX > leftX && direction == 2)
					playerX -= 2;
				if (posY > leftY && direction == 2)
					{
					stageObjects[0].y = GameTables.stageObjectTables[level - 1][0][1] - 7;
					stageObjects[0].srcX = 48;
					stageObjects[0].srcY = 113;
					stageObjects[0].height = 7;
					posY -= 16;
					}
				if (posY <= leftY + 20)
					{
					playerX = leftX;
					posY = leftY;
					stageObjects[0].srcX = 0;
					stageObjects[0].srcY = 113;
					stageObjects[0].height = 3;
					stageObjects[0].y = GameTables.stageObjectTables[level - 1][0][1];
					ridePhase = 1;
					actionState = 0;
					stageObjects[0].frame = 0;
					}
				}
			}
		}


	private void setIdleFrame()
		{
		if (actionTimer != 0)
			actionTimer = 0;
		if (busyTimer != 0)
			busyTimer = 0;

		// Direction 1 uses rows 0 and 400, direction 2 uses rows 40 and 440; the higher row is
		// used while squatting. Other direction values leave the frame unchanged.
		switch (direction)
			{
			case 2:
				if (squatting)
					{
					playerSrcX = 0;
					playerSrcY = 440;
					}
				else
					{
					playerSrcX = 0;
					playerSrcY = 40;
					}
				break;

			case 1:
				if (squatting)
					{
					playerSrcX = 0;
					playerSrcY = 400;
					}
				else
					{
					playerSrcX = 0;
					playerSrcY = 0;
					}
				break;
			default:
				break;
			}
		}


	private void animateTurn()
		{
		// The turn takes three frames: the first shows nothing new, the second shows row 200, and
		// the third flips direction.
		if (actionTimer == 0)
			actionTimer = 3;
		actionTimer--;

		switch (actionTimer)
			{
			case 1:
				if (!squatting)
					playerSrcX = 72;
				if (squatting)
					playerSrcX = 96;
				playerSrcY = 200;
				break;

			case 0:
				switch (direction)
					{
					case 1:
						direction = 2;
						if (inputPending)
							actionState = 3;
						else
							actionState = 0;
						break;

					case 2:
						direction = 1;
						if (inputPending)
							actionState = 3;
						else
							actionState = 0;
						break;
					default:
						break;
					}
				break;
			default:
				break;
			}
		}


	private void animateFlip()
		{
		if (actionTimer == 0)
			actionTimer = 3;
		actionTimer--;
		switch (actionTimer)
			{
			case 1:
				playerSrcX = 72;
				playerSrcY = 480;
				break;

			case 0:
				switch (direction)
					{
					case 1:
						direction = 2;
						if (inputPending)
							actionState = 16;
						else
							actionState = 14;
						break;

					case 2:
						direction = 1;
						if (inputPending)
							actionState = 16;
						else
							actionState = 14;
						break;
					default:
						break;
					}
				break;
			default:
				break;
			}
		}


	private void setWalkFrame()
		{
		playerSrcX = 48;
		switch (direction)
			{
			case 2:
				playerSrcY = 280;
				break;
			case 1:
				playerSrcY = 240;
				break;
			default:
				break;
			}
		}


	private void animateStep()
		{
		int stepDx = 0;
		switch (direction)
			{
			case 2:
				if (squatting)
					playerSrcY = 440;
				else
					playerSrcY = 40;
				stepDx = -2;
				break;

			case 1:
				if (squatting)
					playerSrcY = 400;
				else
					playerSrcY = 0;
				stepDx = 2;
				break;
			default:
				break;
			}
		// A step takes four frames at 2 px each, 8 px in total. x moves on every frame, including
		// the one that loads the timer.
		if (actionTimer == 0)
			actionTimer = 4;
		playerX += stepDx;

		if (actionTimer > 0)
			actionTimer--;
		switch (actionTimer)
			{
			case 1:
				playerSrcX = 24;
				break;

			case 2:
				playerSrcX = 48;
				break;

			case 3:
				playerSrcX = 24;
				break;

			case 0:
				// With input still pending the walk continues in state 4. While squatting, it
				// returns to state 3 on the idle frame instead.
				if (inputPending)
					if (!squatting)
						actionState = 4;
					else
						{
						playerSrcX = 0;
						actionState = 3;
						}
				else
					{
					playerSrcX = 0;
					actionState = 0;
					}
				break;
			default:
				break;
			}
		}


	private void animateHop()
		{

		int dx = 0;
		switch (direction)
			{
			case 2:
				dx = -8;
				playerSrcY = 360;
				break;

			case 1:
				dx = 8;
				playerSrcY = 320;
				break;
			default:
				break;
			}
		// A hop spans four moving frames. posY changes by -6, -4, +4, +6 (net 0), and x moves 4 ×
		// 8 = 32 px.
		if (actionTimer == 0 && actionState != 6)
			actionTimer = 5;
		actionTimer--;
		switch (actionTimer)
			{
			case 5:
				playerSrcX = 24;
				break;

			case 4:
				playerSrcX = 24;
				break;

			case 3:
				playerX += dx;
				posY -= 6;
				playerSrcX = 48;
				break;

			case 2:
				playerX += dx;
				posY -= 4;
				playerSrcX = 72;
				break;

			case 1:
				playerX += dx;
				posY += 4;
				playerSrcX = 96;
				break;

			case 0:
				playerX += dx;
				posY += 6;
				actionState = 0;
				break;
			default:
				break;
			}
		}


	private void animateRun()
		{
		int dx = 0;
		switch (direction)
			{
			case 2:
				dx = -4;
				playerSrcY = 200;
				break;

			case 1:
				dx = 4;
				playerSrcY = 160;
				break;
			default:
				break;
			}
		// A run step is two frames of 4 px each. It repeats while input stays pending.
		if (actionTimer == 0)
			actionTimer = 2;
		if (actionTimer > 0)
			actionTimer--;
		switch (actionTimer)
			{
			case 1:
				playerSrcX = 0;
				playerX += dx;
				break;

			case 0:
				playerSrcX = 24;
				playerX += dx;
				if (!inputPending)
					actionState = 0;
				break;
			default:
				break;
			}
		}


	private void fallTo(int targetY)
		{
		// posY grows by 16 per frame until it reaches targetY. It then holds there while
		// landingTimer counts to 3 before returning to idle.
		busyTimer = 0;
		actionTimer = 0;
		if (posY < targetY)
			{
			playerSrcX = 96;
			switch (direction)
				{
				case 1:
					playerSrcY = 320;
					break;
				case 2:
					playerSrcY = 360;
					break;
				default:
					break;
				}
			posY += 16;
			}
		else
			{
			posY = targetY;
			playerSrcX = 120;
			landingTimer++;
			if (landingTimer == 3)
				{
				landingTimer = 0;
				if (posY <= 160)
					actionState = 0;
				}
			}
		// This runs after the steps above and overrides them. Any posY above 155 becomes 168, with
		// lives 0 and actionState 13, even on a frame that just set state 0.
		if (posY > 155)
			{
			posY = 168;
			actionTimer = 0;
			lives = 0;
			actionState = 13;
			}
		}


	private void setState(int newX, int newY, int newSrcX, int newSrcY)
		{
		playerX = newX;
		posY = newY;
		playerSrcX = newSrcX;
		playerSrcY = newSrcY;
		active = false;
		}


	private void climbUp(int baseX, int baseY, boolean squatNow)
		{
		int dx = 0;
		int nextSrcY = 0;
		// dx has the opposite sign to the facing direction, so the player is pushed back while
		// rising from baseY + 26 to baseY.
		switch (direction)
			{
			case 2:
				dx = 4;
				playerSrcY = 120;
				if (squatNow)
					{
					// squatting is set at once, but the row chosen with it is only applied on the
					// last frame.
					squatting = true;
					nextSrcY = 440;
					}
				else
					nextSrcY = 40;
				break;
			case 1:
				dx = -4;
				playerSrcY = 80;
				if (squatNow)
					{
					squatting = true;
					nextSrcY = 400;
					}
				else
					nextSrcY = 0;
				break;
			default:
				break;
			}

		if (actionTimer == 0)
			actionTimer = 5;
		actionTimer--;
		switch (actionTimer)

			{
			case 4:
				posY = baseY + 26;
				playerSrcX = 48;
				break;
			case 3:
				posY = baseY + 26;
				playerX = baseX + dx;
				playerSrcX = 72;
				break;
			case 2:
				posY = baseY + 16;
				playerX = baseX + dx;
				playerSrcX = 96;
				break;
			case 1:
				posY = baseY;
				playerX = baseX + dx;
				playerSrcX = 120;
				break;
			case 0:
				playerX = baseX;
				posY = baseY;
				playerSrcX = 0;
				playerSrcY = nextSrcY;
				active = false;
				actionState = 0;
				break;
			default:
				break;
			}
		}


	private void animateRetreat(int dx, int dy, int baseX, int baseY)
		{
		actionTimer = 0;
		int toSrcY = 0;
		int startSrcY = 0;

		switch (direction)
			{
			case 2:
				toSrcY = 280;
				startSrcY = 120;
				break;

			case 1:
				toSrcY = 240;
				startSrcY = 80;
				break;
			default:
				break;
			}

		if (busyTimer == 0)
			busyTimer = 6;
		busyTimer--;

		// The dx/dy offset is applied once at busyTimer 2. At 0, x and y snap back to baseX and
		// baseY, and the state becomes 7.
		switch (busyTimer)
			{
			case 5:
				playerSrcX = 0;
				playerSrcY = toSrcY;
				break;

			case 2:
				playerSrcX = 24;
				playerSrcY = toSrcY;
				playerX += dx;
				posY += dy;
				break;

			case 0:
				playerSrcX = 24;
				playerSrcY = startSrcY;
				playerX = baseX;
				posY = baseY;
				active = false;
				actionState = 7;
				break;
			default:
				break;
			}
		}


	private void animateSwing(int dy)
		{
		actionTimer = 0;
		int swingDx = 0;
		switch (direction)
			{
			case 2:
				swingDx = -8;
				playerSrcY = 280;
				break;
			case 1:
				swingDx = 8;
				playerSrcY = 240;
				break;
			default:
				break;
			}
		if (busyTimer == 0)
			{
			playerSrcX = 0;
			busyTimer = 6;
			}
		busyTimer--;
		// x moves +8 three times, then back 8 once, a net 16 px in the facing direction. dy is
		// applied once.
		switch (busyTimer)
			{
			case 5:
				playerSrcX = 0;
				break;

			case 4:
				playerX += swingDx;
				posY += dy;
				playerSrcX = 24;
				break;

			case 3:
				playerX += swingDx;
				playerSrcX = 48;
				break;

			case 2:
				playerX += swingDx;
				playerSrcX = 72;
				break;

			case 1:
				playerX -= swingDx;
				playerSrcX = 48;
				break;

			case 0:
				actionState = 14;
				break;
			default:
				break;
			}
		}


	private void updateAttack(int baseY, boolean grab)
		{
		// -5 means no target was found. In that case the hand falls back to the baseY argument.
		int handTarget = -5;
		// The first frame picks the idle row and heightOffset: 28 when squatting, otherwise 16.
		// actionTimer 7 then runs the reach over seven frames, 6 down to 0.
		if (actionTimer == 0)
			{
			switch (direction)
				{
				case 1:
					if (!squatting)
						{
						playerSrcY = 0;
						heightOffset = 16;
						}
					else
						{
						playerSrcY = 400;
						heightOffset = 28;
						}
					break;
				case 2:
					// reachStarted makes reachSrcX start at 24 only once per reach. It is cleared
					// on the last frame.
					if (!reachStarted)
						{
						reachSrcX = 24;
						reachStarted = true;
						}
					if (!squatting)
						{
						playerSrcY = 40;
						heightOffset = 16;
						}
					else
						{
						playerSrcY = 440;
						heightOffset = 28;
						}
					break;
				default:
					break;
				}
			actionTimer = 7;
			}

		if (grab)
			for (byte idx = 0; idx < GameTables.enemyCounts[level - 1]; idx++)
				{
				// Only enemies in front of the player and partly inside the 176-wide screen count.
				// The last match in index order sets the target.
				if (direction == 1 && enemies[idx].y < posY + heightOffset + 3
						&& enemies[idx].y + enemies[idx].height > posY + heightOffset + 1
						&& enemies[idx].x > playerX
						&& enemies[idx].x + enemies[idx].width > 0 && enemies[idx].x < 176)
					{
					grabbed = grab;
					handTarget = enemies[idx].x + (enemies[idx].width >> 1);
					}
				if (direction == 2 && enemies[idx].y < posY + heightOffset + 3
						&& enemies[idx].y + enemies[idx].height > posY + heightOffset + 1
						&& enemies[idx].x < playerX
						&& enemies[idx].x + enemies[idx].width > 0 && enemies[idx].x < 176)
					{
					grabbed = grab;
					handTarget = enemies[idx].x + (enemies[idx].width >> 1);
					}
				}
		else
			handTarget = baseY;

		if (handTarget == -5)
			{
			grabbed = false;
			handTarget = baseY;
			}

		switch (direction)
			{
			case 1:
				reachX = playerX + 23;
				reachWidth = handTarget - playerX - 23;
				// Facing 1, reachSrcX rises from 0 by 4 per frame up to 152. Facing 2, it falls
				// from 24 to 0 in six frames.
				if (reachSrcX < 152)
					reachSrcX += 4;
				handX = handTarget - 12;
				break;
			case 2:
				reachX = handTarget;
				reachWidth = playerX - handTarget + 1;
				if (reachSrcX > 0)
					reachSrcX -= 4;
				handX = handTarget - 12;
				break;
			default:
				break;
			}

		actionTimer--;
		switch (actionTimer)
			{
			case 6:
				playerSrcX = 72;
				handSrcX = 112;
				break;

			case 3:
				playerSrcX = 96;
				handSrcX = 136;
				break;

			case 1:
				playerSrcX = 120;
				break;

			case 0:
				playerSrcX = 0;
				actionState = 0;
				actionTimer = 0;
				reachWidth = 0;
				reachSrcX = 0;
				handSrcX = 112;

				for (byte idx = 0; idx < GameTables.enemyCounts[level - 1]; idx++)
					{
					// Damage uses a wider band (+8) than the grab scan (+3). Each enemy in front
					// with hits left loses exactly one, and only when grab is true.
					if (enemies[idx].hits > 0 && enemies[idx].y < posY + heightOffset + 8
							&& enemies[idx].y > posY + heightOffset + 1 - enemies[idx].height
							&& enemies[idx].x + enemies[idx].width > 0
							&& enemies[idx].x < 176 && grab
							&& (enemies[idx].x > playerX && direction == 1
									|| enemies[idx].x < playerX && direction == 2))
						enemies[idx].hits--;
					}

				grabbed = false;
				reachStarted = false;
				break;
			default:
				break;

			}
		}


	private void animateDash()
		{
		int runSrcY = 0, dashSrcY = 0, dashDx = 0;

		switch (direction)
			{
			case 2:
				runSrcY = 280;
				dashSrcY = 360;
				dashDx = -10;
				break;
			case 1:
				runSrcY = 240;
				dashSrcY = 320;
				dashDx = 10;
				break;
			default:
				break;
			}

		if (actionTimer == 0)
			actionTimer = 6;
		actionTimer--;

		// The first frame (timer 5) has no case. The 16 px rise and dashDx are reversed on the
		// next frame, so the position ends unchanged.
		switch (actionTimer)
			{
			case 4:
				playerSrcX = 0;
				playerSrcY = runSrcY;
				break;

			case 3:
				playerSrcX = 48;
				playerSrcY = runSrcY;
				posY -= 16;
				playerX += dashDx;
				break;

			case 2:
				playerSrcX = 48;
				playerSrcY = runSrcY;
				posY += 16;
				playerX -= dashDx;
				break;

			case 1:
				playerSrcX = 120;
				playerSrcY = dashSrcY;
				break;

			case 0:
				playerSrcX = 120;
				playerSrcY = dashSrcY;
				actionState = 0;
				break;
			default:
				break;
			}
		}


	private void landAt(int newX)
		{
		playerSrcX = 96;
		playerSrcY = 160;
		playerX = newX;
		if (actionType == 1)
			actionType = 0;
		// actionType 2 also drops the player 32 px; both types are cleared.
		if (actionType == 2)
			{
			actionType = 0;
			posY += 32;
			}
		actionState = 12;
		}


	private void updateClimb(int ladderTop, int ladderBottom, int ladderX)
		{

		squatting = false;
		playerSrcY = 160;
		if (posY >= ladderBottom && climbState == 2)
			{
			climbState = 0;
			posY = ladderBottom;
			actionTimer = 0;
			actionState = 0;
			}

		// At the top, x snaps to ladderX and posY goes 32 above ladderTop.
		if (posY <= ladderTop && climbState == 1)
			{
			climbState = 0;
			playerX = ladderX;
			posY = ladderTop - 32;
			actionTimer = 0;
			actionState = 0;
			}
		// One climb cycle moves 5 + 6 + 5 = 16 px, upward for climbState 1 and downward for 2.
		int stepA = 0, stepB = 0;
		if (climbState == 1)
			{
			stepA = -5;
			stepB = -6;
			}
		if (climbState == 2)
			{
			stepA = 5;
			stepB = 6;
			}

		// A cycle starts only while input is pending. Once started, it finishes even if input is
		// released.
		if (actionTimer == 0 && climbState > 0 && inputPending)
			actionTimer = 8;
		if (actionTimer > 0)
			actionTimer--;

		switch (actionTimer)
			{
			case 6:
				playerSrcX = 72;
				posY += stepA;
				break;

			case 3:
				playerSrcX = 96;
				posY += stepB;
				break;

			case 1:
				posY += stepA;
				playerSrcX = 120;
				break;
			default:
				break;
			}
		}


	private void animateLadder(int minX, int maxX)
		{

		switch (direction)
			{
			case 2:
				playerSrcY = 280;
				break;
			case 1:
				playerSrcY = 240;
				break;
			default:
				break;
			}

		if (busyTimer == 0 && inputPending)
			busyTimer = 5;
		if (busyTimer > 0)
			busyTimer--;

		switch (busyTimer)
			{
			case 3:
				playerSrcX = 96;
				// Each five-frame cycle moves 8 px, and only while x is still inside minX..maxX.
				if (playerX < maxX && direction == 1)
					playerX += 8;
				if (playerX > minX && direction == 2)
					playerX -= 8;
				break;

			case 1:
				playerSrcX = 48;
				break;

			case 0:
				if (inputPending)
					actionState = 16;
				else
					actionState = 14;
				break;
			default:
				break;
			}
		}


	// 受伤闪烁：约 1050 毫秒后结束，并扣减一次 lives
	private void updateBlink()
		{
		// blinkTimerStarted latches the start time on the first call. The end branch clears it, so
		// the next hit starts a fresh timer. The start comes from System.currentTimeMillis while
		// the windows compare now, so now must use the same clock.
		if (!blinkTimerStarted)
			{
			blinkStartTime = System.currentTimeMillis();
			blinkTimerStarted = true;
			}
		// Windows are 150 ms each, alternating on and off. At an exact boundary such as 150 no
		// condition matches, and blinkOn keeps its last value.
		if (now - blinkStartTime > 0 && now - blinkStartTime < 150)
			blinkOn = true;

		if (now - blinkStartTime > 150 && now - blinkStartTime < 300)
			blinkOn = false;

		if (now - blinkStartTime > 300 && now - blinkStartTime < 450)
			blinkOn = true;

		if (now - blinkStartTime > 450 && now - blinkStartTime < 600)
			blinkOn = false;

		if (now - blinkStartTime > 600 && now - blinkStartTime < 750)
			blinkOn = true;

		if (now - blinkStartTime > 750 && now - blinkStartTime < 900)
			blinkOn = false;

		if (now - blinkStartTime > 900 && now - blinkStartTime < 1050)
			blinkOn = true;

		if (now - blinkStartTime > 1050)
			{
			if (lives > 0)
				lives--;
			blinkOn = false;
			hitFlag = false;
			blinkTimerStarted = false;
			}
		}


	private void checkCollisions()
		{
		int insetX = 0, insetY = 0;
		for (byte idx = 0; idx < GameTables.enemyCounts[level - 1]; idx++)
			{
			switch (enemies[idx].kind)
				{
				// The insets are not reset for each enemy. A kind outside 1 to 6 keeps the
				// previous enemy's insets, or 0 for the first enemy.
				case 1:
				case 2:
					insetX = 10;
					insetY = 0;
					break;
				case 3:
					insetX = 10;
					insetY = 10;
					break;
				case 4:
				case 5:
				case 6:
					insetX = 5;
					insetY = 0;
					break;
				default:
					break;
				}

			// The player box is 24 wide and spans posY + 7 to posY + 40. The enemy box is shrunk
			// by the per-kind insets, and enemies in state 0 or 4 never touch.
			if (playerX < enemies[idx].x + enemies[idx].width - insetX && playerX + 24 > enemies[idx].x + insetX
					&& posY + 7 < enemies[idx].y + enemies[idx].height - insetY
					&& posY + 40 > enemies[idx].y + insetY && enemies[idx].state != 4 && enemies[idx].state != 0)
				{
				// Kinds 5 and 6 only start the blink; any other kind clears lives at once.
				if (enemies[idx].kind != 5 && enemies[idx].kind != 6)
					lives = 0;
				if ((enemies[idx].kind == 5 || enemies[idx].kind == 6) && lives > 0)
					hitFlag = true;
				}

			// loadEnemies parks shotY at 280, so this box can only meet the player while posY is
			// above 245.
			if (playerX + 24 > enemies[idx].shotX + 5 && playerX < enemies[idx].shotX + 25
					&& posY + 7 < enemies[idx].shotY + 7 && posY + 35 > enemies[idx].shotY)
				{
				// Squatting shields the player from this box, except against kind 4. On level 9 the
				// shield also fails when the player is more than 48 px right of the enemy's x.
				if (level != 9 && enemies[idx].kind != 4 && !squatting && lives > 0)
					hitFlag = true;
				if (enemies[idx].kind == 4 && lives > 0)
					hitFlag = true;
				if (level == 9)
					{
					if (playerX - enemies[idx].x <= 48)
						{
						if (!squatting && lives > 0)
							hitFlag = true;
						}
					else
						{
						if (lives > 0)
							hitFlag = true;
						}
					}
				}
			}
		}


	private void updateDeath()
		{
		switch (direction)
			{
			case 2:
				playerSrcY = 520;
				break;
			case 1:
				playerSrcY = 480;
				break;
			default:
				break;
			}

		// The sequence lasts 26 frames. The first decrement lands on 25, so lives is cleared on
		// the first frame.
		if (deathTimer == 0)
			deathTimer = 26;
		deathTimer--;

		switch (deathTimer)
			{
			case 25:
				lives = 0;
				playerSrcX = 0;
				break;

			case 20:
				playerSrcX = 24;
				break;

			case 15:
				playerSrcX = 48;
				break;

			case 0:
				// With hints at 1, fallen is set to 2 and the player is not moved back to the
				// level start.
				if (hints == 1)
					fallen = 2;
				else
					{
					playerX = GameTables.playerStarts[level - 1][0];
					posY = GameTables.playerStarts[level - 1][1];
					}
				// Facing is chosen from the respawn x. At exactly 80, the previous direction and
				// frame are kept.
				if (playerX > 80)
					{
					direction = 2;
					playerSrcX = 0;
					playerSrcY = 40;
					}
				if (playerX < 80)
					{
					direction = 1;
					playerSrcX = 0;
					playerSrcY = 0;
					}
				actionState = 0;
				actionTimer = 0;
				busyTimer = 0;
				deathTimer = 0;
				climbState = 0;
				airStart = 176;
				// The test runs before the decrement. hints 2 refills lives to 3 and leaves hints
				// at 1.
				if (hints > 1)
					lives = 3;
				hints--;
				if (deathTracked && level == 22)
					{
					deathCount++;
					System.out.println("dead_num:" + deathCount);
					}
				squatting = false;
				active = false;
				paused = false;
				// Every enemy is marked present again, so loadEnemies restores them all.
				for (byte idx = 0; idx < GameTables.enemyCounts[level - 1]; idx++)
					cellFlags[level - 1][idx] = 1;
				loadEnemies();
				loadStageSprites();
				break;
			default:
				break;
			}
		}


	private void initEnemies() {
        // Only two actors are created, and every enemy loop runs to enemyCounts[level - 1]. No
        // level may have a value above 2.
        for (byte idx = 0; idx < 2; idx++)
            if (this.enemies[idx] == null) {
                this.enemies[idx] = new Actor();
            }
        loadEnemies();
    }


    private void restoreEnemies() {
        loadEnemies();
        for (byte idx = 0; idx < GameTables.enemyCounts[level - 1]; idx++) {
            if (cellFlags[level - 1][idx] != 1) {
                // State 0 keeps this enemy out of body collisions, and no hits keep it from waking.
                this.enemies[idx].state = 0;
                this.enemies[idx].y = 280;
                this.enemies[idx].hits = 0;
            }
        }
    }


    private void loadEnemies() {
        if (GameTables.enemyCounts[level - 1] > 0)
            for (byte idx = 0; idx < GameTables.enemyCounts[level - 1]; idx++) {
                // Columns 0–7 and 10–15 of each enemyTables row are read. Every run-time field is
                // reset, so a reload fully restarts the enemy.
                this.enemies[idx].x = GameTables.enemyTables[level - 1][idx][0];
                this.enemies[idx].y = GameTables.enemyTables[level - 1][idx][1];
                this.enemies[idx].srcX = GameTables.enemyTables[level - 1][idx][2];
                this.enemies[idx].srcY = GameTables.enemyTables[level - 1][idx][3];
                this.enemies[idx].width = GameTables.enemyTables[level - 1][idx][4];
                this.enemies[idx].height = GameTables.enemyTables[level - 1][idx][5];
                this.enemies[idx].direction = GameTables.enemyTables[level - 1][idx][6];
                this.enemies[idx].state = 1;
                this.enemies[idx].kind = GameTables.enemyTables[level - 1][idx][7];
                this.enemies[idx].shotY = 280;
                this.enemies[idx].shotX = GameTables.enemyTables[level - 1][idx][11];
                this.enemies[idx].shotFrameX = GameTables.enemyTables[level - 1][idx][12];
                this.enemies[idx].shotFrameY = GameTables.enemyTables[level - 1][idx][13];
                this.enemies[idx].shotWidth = GameTables.enemyTables[level - 1][idx][14];
                this.enemies[idx].shotHeight = GameTables.enemyTables[level - 1][idx][15];
                this.enemies[idx].phase = 0;
                this.enemies[idx].timer = 0;
                this.enemies[idx].shotDirection = 0;
                this.enemies[idx].actionStartTime = 0L;
                this.enemies[idx].shotStartTime = 0L;
                this.enemies[idx].actionTimerStarted = false;
                this.enemies[idx].shotTimerStarted = false;
                this.enemies[idx].hits = GameTables.enemyTables[level - 1][idx][10];
            }
    }


    /**
     * Mutable per-enemy record; loadEnemies sets every field.
     */
    private class Actor {
        public int x;

        public int y;

        public int srcX;

        public int srcY;

        public int width;

        public int height;

        public int direction;

        public int kind;

        public int shotX;

        public int shotY;

        public int shotFrameX;

        public int shotFrameY;

        public int shotWidth;

        public int shotHeight;

        public int hits;

        public byte state;

        public byte phase;

        public byte timer;

        public byte shotDirection;

        public long actionStartTime;

        public long shotStartTime;

        public boolean actionTimerStarted;

        public boolean shotTimerStarted;
    }


	// Draws every actor of the level and its shot, then advances their logic while mode is -1.
	private void drawActors(Graphics g) {
		byte enemyId;
		// enemyId indexes both enemies and enemyTables[level - 1], and the count comes from
		// enemyCounts for the level.
		for (enemyId = 0; enemyId < GameTables.enemyCounts[this.level - 1]; ++enemyId) {
			// Only active actors inside y < 176 and x from -32 to 176 are drawn.
			if (this.enemies[enemyId].state != 0 && this.enemies[enemyId].y < 176
					&& this.enemies[enemyId].x <= 176 && this.enemies[enemyId].x >= -32) {
				MainCanvas.drawClipped(g, this.actorImage,
						this.enemies[enemyId].x,
						this.enemies[enemyId].y,
						this.enemies[enemyId].srcX,
						this.enemies[enemyId].srcY,
						this.enemies[enemyId].width,
						this.enemies[enemyId].height);
			}

			// Parked shots use shotY 280, so this test hides them.
			if (this.enemies[enemyId].shotY < 176) {
				if (this.enemies[enemyId].kind == 1 || this.enemies[enemyId].kind == 2 || this.enemies[enemyId].kind == 4) {
					MainCanvas.drawClipped(g, this.objectImage,
							this.enemies[enemyId].shotX,
							this.enemies[enemyId].shotY,
							this.enemies[enemyId].shotFrameX,
							this.enemies[enemyId].shotFrameY,
							this.enemies[enemyId].shotWidth,
							this.enemies[enemyId].shotHeight);
				}
			}

			// Drawing runs in every mode, but actors and shots move only while mode is -1. Other
			// modes freeze them in place.
			if (mode == -1) {
				this.updateActor(enemyId);
				if (this.enemies[enemyId].shotDirection > 0) {
					this.moveShot(enemyId);
				}
			}
		}
	}


	private void updateActor(byte enemyId) {
		// Type 4 skips this block and reaches state 4 only through waitThenAct while in state 3.
		if (this.enemies[enemyId].hits <= 0 && this.enemies[enemyId].state != 4
				&& this.enemies[enemyId].state != 0) {
			if (this.enemies[enemyId].kind == 1) {
				this.enemies[enemyId].srcX = 0;
				// Snaps type 1 back to its row y, since sliding can leave it 4 px higher.
				this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
				this.enemies[enemyId].state = 4;
			}

			if (this.enemies[enemyId].kind == 2) {
				this.enemies[enemyId].srcX = 0;
				this.enemies[enemyId].state = 4;
			}

			if (this.enemies[enemyId].kind != 4) {
				this.enemies[enemyId].phase = 0;
				this.enemies[enemyId].state = 4;
			}
		}

		// Row test: the actor counts as on the player's row when y lies strictly between posY +
		// heightOffset + 1 - height and posY + heightOffset + 8. For example, with posY 40,
		// heightOffset 0 and height 16, y from 26 to 47 qualifies.
		if (this.enemies[enemyId].hits > 0
				&& this.enemies[enemyId].y < this.posY + this.heightOffset + 8
				&& this.enemies[enemyId].y > this.posY + this.heightOffset
						+ 1 - this.enemies[enemyId].height) {
			// Direction 1 moves toward larger x. An actor to the right that faces away gets state
			// 2 to turn first, and one facing the player goes straight to state 3.
			if (this.enemies[enemyId].x > this.playerX && this.enemies[enemyId].x - this.playerX <= 48) {
				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 3;
				}
			}

			if (this.enemies[enemyId].x < this.playerX && this.playerX - this.enemies[enemyId].x <= 48) {
				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 3;
				}
			}
		}

		// Below the column 10 health threshold the 48 px range is dropped, so a wounded actor
		// reacts to the player anywhere on the row.
		if (this.enemies[enemyId].hits > 0
				&& this.enemies[enemyId].hits < GameTables.enemyTables[this.level - 1][enemyId][10]
				&& this.enemies[enemyId].y < this.posY + this.heightOffset + 8
				&& this.enemies[enemyId].y > this.posY + this.heightOffset
						+ 1 - this.enemies[enemyId].height) {
			if (this.enemies[enemyId].x > this.playerX) {
				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 3;
				}
			}

			if (this.enemies[enemyId].x < this.playerX) {
				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].state = 2;
				}

				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 3;
				}
			}
		}

		// This runs after the row checks and overrides them. A living type 4 is always put in
		// state 3, even from state 0.
		if (this.enemies[enemyId].kind == 4 && this.enemies[enemyId].hits > 0
				&& this.enemies[enemyId].state != 4) {
			this.enemies[enemyId].state = 3;
		}

		// State 0 is idle with its timers cleared, 1 is patrol, 2 is a turn, 3 is acting on the
		// player, and 4 goes to updateEnemy.
		switch (this.enemies[enemyId].state) {
			case 0 :
				this.enemies[enemyId].actionTimerStarted = false;
				this.enemies[enemyId].shotTimerStarted = false;
				this.enemies[enemyId].timer = 0;
				this.enemies[enemyId].phase = 0;
				break;
			case 1 :
				this.patrol(enemyId);
				break;
			case 2 :
				this.turnActor(enemyId);
				break;
			case 3 :
				if (this.enemies[enemyId].kind == 4) {
					this.waitThenAct(enemyId);
				}

				if (this.enemies[enemyId].kind != 4) {
					this.approachTarget(enemyId);
				}
				break;
			case 4 :
				this.updateEnemy(enemyId);
		}
	}


	private void patrol(byte enemyId) {
		switch (this.enemies[enemyId].kind) {
			case 1 :
			case 2 :
				// When column 8 is below column 9, this OR holds for every x, so the step runs on
				// each update. Only the exact-equality test below stops it.
				if (this.enemies[enemyId].x < GameTables.enemyTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x > GameTables.enemyTables[this.level - 1][enemyId][8]) {
					this.animateSlide(enemyId);
				}

				// The actor turns only when x exactly equals a limit. Start position and limits
				// must therefore differ by a multiple of the step (4 for types 1 and 2, 2 for
				// types 3, 5 and 6), or it never turns there.
				if (this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][8]) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 2;
				}
				break;
			case 3 :
				if (this.enemies[enemyId].x < GameTables.enemyTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x > GameTables.enemyTables[this.level - 1][enemyId][8]) {
					this.animateSpin(enemyId);
				}

				if (this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][8]) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 2;
				}
				break;
			case 5 :
			case 6 :
				if (this.enemies[enemyId].x < GameTables.enemyTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x > GameTables.enemyTables[this.level - 1][enemyId][8]) {
					this.animateBird(enemyId);
				}

				if (this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][9]
						|| this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][8]) {
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].state = 2;
				}
		}
	}


	private void turnActor(byte enemyId) {
		switch (this.enemies[enemyId].kind) {
			case 1 :
			case 2 :
				switch (this.enemies[enemyId].direction) {
					case 1 :
						// Ticks run 1 to 3: the middle frame 48 shows at tick 1, and at tick 3 the
						// facing flips. The actor then acts if it is wounded below column 10, and
						// patrols otherwise.
						if (this.enemies[enemyId].phase > 3) {
							this.enemies[enemyId].phase = 0;
						}

						++this.enemies[enemyId].phase;
						if (this.enemies[enemyId].phase == 1) {
							this.enemies[enemyId].srcX = 48;
							if (this.enemies[enemyId].kind == 1) {
								this.enemies[enemyId].srcY = 0;
							}

							if (this.enemies[enemyId].kind == 2) {
								this.enemies[enemyId].srcY = 32;
							}

							this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
						}

						if (this.enemies[enemyId].phase == 3) {
							this.enemies[enemyId].srcX = 0;
							if (this.enemies[enemyId].kind == 1) {
								this.enemies[enemyId].srcY = 0;
							}

							if (this.enemies[enemyId].kind == 2) {
								this.enemies[enemyId].srcY = 32;
							}

							this.enemies[enemyId].phase = 0;
							this.enemies[enemyId].direction = 2;
							if (this.enemies[enemyId].hits > 0
									&& this.enemies[enemyId].hits < GameTables.enemyTables[this.level - 1][enemyId][10]) {
								this.enemies[enemyId].state = 3;
								return;
							}

							this.enemies[enemyId].state = 1;
							return;
						}
						break;
					case 2 :
						if (this.enemies[enemyId].phase > 3) {
							this.enemies[enemyId].phase = 0;
						}

						++this.enemies[enemyId].phase;
						if (this.enemies[enemyId].phase == 1) {
							this.enemies[enemyId].srcX = 48;
							if (this.enemies[enemyId].kind == 1) {
								this.enemies[enemyId].srcY = 0;
							}

							if (this.enemies[enemyId].kind == 2) {
								this.enemies[enemyId].srcY = 32;
							}

							this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
						}

						if (this.enemies[enemyId].phase == 3) {
							this.enemies[enemyId].srcX = 96;
							if (this.enemies[enemyId].kind == 1) {
								this.enemies[enemyId].srcY = 0;
							}

							if (this.enemies[enemyId].kind == 2) {
								this.enemies[enemyId].srcY = 32;
							}

							this.enemies[enemyId].phase = 0;
							this.enemies[enemyId].direction = 1;
							if (this.enemies[enemyId].hits > 0
									&& this.enemies[enemyId].hits < GameTables.enemyTables[this.level - 1][enemyId][10]) {
								this.enemies[enemyId].state = 3;
								return;
							}

							this.enemies[enemyId].state = 1;
							return;
						}
				}
				break;
			case 3 :
				// The type 3 turn lasts 11 ticks, with a new frame every second tick. It always
				// returns to patrol and ignores the wound threshold.
				if (this.enemies[enemyId].phase > 11) {
					this.enemies[enemyId].phase = 0;
				}

				switch (this.enemies[enemyId].direction) {
					case 1 :
						++this.enemies[enemyId].phase;
						if (this.enemies[enemyId].phase == 1) {
							this.enemies[enemyId].srcX = 64;
							this.enemies[enemyId].srcY = 92;
						}

						if (this.enemies[enemyId].phase == 3) {
							this.enemies[enemyId].srcX = 96;
							this.enemies[enemyId].srcY = 92;
						}

						if (this.enemies[enemyId].phase == 5) {
							this.enemies[enemyId].srcX = 128;
							this.enemies[enemyId].srcY = 92;
						}

						if (this.enemies[enemyId].phase == 7) {
							this.enemies[enemyId].srcX = 96;
							this.enemies[enemyId].srcY = 64;
						}

						if (this.enemies[enemyId].phase == 9) {
							this.enemies[enemyId].srcX = 64;
							this.enemies[enemyId].srcY = 64;
						}

						if (this.enemies[enemyId].phase == 11) {
							this.enemies[enemyId].srcX = 0;
							this.enemies[enemyId].srcY = 64;
							this.enemies[enemyId].direction = 2;
							this.enemies[enemyId].state = 1;
							this.enemies[enemyId].phase = 0;
							return;
						}
						break;
					case 2 :
						++this.enemies[enemyId].phase;
						if (this.enemies[enemyId].phase == 1) {
							this.enemies[enemyId].srcX = 64;
							this.enemies[enemyId].srcY = 64;
						}

						if (this.enemies[enemyId].phase == 3) {
							this.enemies[enemyId].srcX = 96;
							this.enemies[enemyId].srcY = 64;
						}

						if (this.enemies[enemyId].phase == 5) {
							this.enemies[enemyId].srcX = 128;
							this.enemies[enemyId].srcY = 92;
						}

						if (this.enemies[enemyId].phase == 7) {
							this.enemies[enemyId].srcX = 96;
							this.enemies[enemyId].srcY = 92;
						}

						if (this.enemies[enemyId].phase == 9) {
							this.enemies[enemyId].srcX = 64;
							this.enemies[enemyId].srcY = 92;
						}

						if (this.enemies[enemyId].phase == 11) {
							this.enemies[enemyId].srcX = 0;
							this.enemies[enemyId].srcY = 92;
							this.enemies[enemyId].direction = 1;
							this.enemies[enemyId].phase = 0;
							this.enemies[enemyId].state = 1;
						}
				}
				break;
			case 5 :
			case 6 :
				// The turn for types 5 and 6 lasts 5 ticks.
				if (this.enemies[enemyId].phase > 5) {
					this.enemies[enemyId].phase = 0;
				}

				switch (this.enemies[enemyId].direction) {
					case 1 :
						++this.enemies[enemyId].phase;
						if (this.enemies[enemyId].phase == 1) {
							if (this.enemies[enemyId].kind == 5) {
								this.enemies[enemyId].srcX = 94;
								this.enemies[enemyId].srcY = 120;
							}

							if (this.enemies[enemyId].kind == 6) {
								this.enemies[enemyId].srcX = 64;
								this.enemies[enemyId].srcY = 136;
							}
						}

						if (this.enemies[enemyId].phase == 5) {
							if (this.enemies[enemyId].kind == 5) {
								this.enemies[enemyId].srcX = 64;
								this.enemies[enemyId].srcY = 120;
							}

							if (this.enemies[enemyId].kind == 6) {
								this.enemies[enemyId].srcX = 90;
								this.enemies[enemyId].srcY = 136;
							}

							this.enemies[enemyId].phase = 0;
							this.enemies[enemyId].direction = 2;
							this.enemies[enemyId].state = 1;
							return;
						}
						break;
					case 2 :
						++this.enemies[enemyId].phase;
						if (this.enemies[enemyId].phase == 1) {
							if (this.enemies[enemyId].kind == 5) {
								this.enemies[enemyId].srcX = 94;
								this.enemies[enemyId].srcY = 120;
							}

							if (this.enemies[enemyId].kind == 6) {
								this.enemies[enemyId].srcX = 64;
								this.enemies[enemyId].srcY = 136;
							}
						}

						if (this.enemies[enemyId].phase == 5) {
							if (this.enemies[enemyId].kind == 5) {
								this.enemies[enemyId].srcX = 64;
								this.enemies[enemyId].srcY = 120;
							}

							if (this.enemies[enemyId].kind == 6) {
								this.enemies[enemyId].srcX = 90;
								this.enemies[enemyId].srcY = 136;
							}

							this.enemies[enemyId].phase = 0;
							this.enemies[enemyId].direction = 1;
							this.enemies[enemyId].state = 1;
						}
				}
		}
	}


	private void animateSlide(byte enemyId) {
		switch (this.enemies[enemyId].kind) {
			case 1 :
				this.enemies[enemyId].srcY = 0;
				break;
			case 2 :
				this.enemies[enemyId].srcY = 32;
		}

		if (this.enemies[enemyId].direction == 1) {
			++this.enemies[enemyId].phase;
			switch (this.enemies[enemyId].phase) {
				case 1 :
					this.enemies[enemyId].srcX = 96;
					// Steps 4 px off the lower limit on the first tick, so patrol's equality test
					// does not start another turn straight away.
					if (this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][8]) {
						this.enemies[enemyId].x += 4;
					}

					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
					}
					break;
				case 4 :
					// One 4 px step per 8-tick cycle. A patrolling type 1 also rises 4 px here and
					// drops back to its row y on tick 8.
					this.enemies[enemyId].srcX = 72;
					this.enemies[enemyId].x += 4;
					if (this.enemies[enemyId].kind == 1 && this.enemies[enemyId].state == 1) {
						this.enemies[enemyId].y -= 4;
					}
					break;
				case 8 :
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].srcX = 96;
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
					}
			}
		}

		if (this.enemies[enemyId].direction == 2) {
			++this.enemies[enemyId].phase;
			switch (this.enemies[enemyId].phase) {
				case 1 :
					this.enemies[enemyId].srcX = 0;
					// Steps 4 px off the upper limit, mirroring the move off the lower limit.
					if (this.enemies[enemyId].x == GameTables.enemyTables[this.level - 1][enemyId][9]) {
						this.enemies[enemyId].x -= 4;
					}

					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
					}
					break;
				case 4 :
					this.enemies[enemyId].srcX = 24;
					this.enemies[enemyId].x -= 4;
					if (this.enemies[enemyId].kind == 1 && this.enemies[enemyId].state == 1) {
						this.enemies[enemyId].y -= 4;
					}
					break;
				case 8 :
					this.enemies[enemyId].phase = 0;
					this.enemies[enemyId].srcX = 0;
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
					}
			}
		}
	}


	private void animateSpin(byte enemyId) {
		if (this.enemies[enemyId].direction == 1) {
			this.enemies[enemyId].srcY = 92;
			this.enemies[enemyId].x += 2;
		}

		if (this.enemies[enemyId].direction == 2) {
			this.enemies[enemyId].srcY = 64;
			this.enemies[enemyId].x -= 2;
		}

		// The frames cycle over 6 updates, but x changes by 2 px on every update whatever the
		// tick.
		++this.enemies[enemyId].phase;
		switch (this.enemies[enemyId].phase) {
			case 1 :
				this.enemies[enemyId].srcX = 0;
				return;
			case 3 :
				this.enemies[enemyId].srcX = 32;
				return;
			case 6 :
				this.enemies[enemyId].phase = 0;
		}
	}


	private void animateBird(byte enemyId) {
		if (this.enemies[enemyId].kind == 5) {
			this.enemies[enemyId].srcY = 120;
		}

		if (this.enemies[enemyId].kind == 6) {
			this.enemies[enemyId].srcY = 136;
		}

		// Bird steps are clamped, so a limit that is off by an odd distance stops the bird without
		// turning it.
		if (this.enemies[enemyId].direction == 1
				&& this.enemies[enemyId].x < GameTables.enemyTables[this.level - 1][enemyId][9]) {
			this.enemies[enemyId].x += 2;
		}

		if (this.enemies[enemyId].direction == 2
				&& this.enemies[enemyId].x > GameTables.enemyTables[this.level - 1][enemyId][8]) {
			this.enemies[enemyId].x -= 2;
		}

		++this.enemies[enemyId].phase;
		switch (this.enemies[enemyId].phase) {
			case 1 :
				this.enemies[enemyId].srcX = 64;
				return;
			case 3 :
				if (this.enemies[enemyId].kind == 5) {
					this.enemies[enemyId].srcX = 94;
				}

				if (this.enemies[enemyId].kind == 6) {
					this.enemies[enemyId].srcX = 90;
					return;
				}
				break;
			case 6 :
				this.enemies[enemyId].srcX = 64;
				this.enemies[enemyId].phase = 0;
		}
	}


	/**
	 * Moves the shot 4 px per update toward column 17 (direction 1) or column 16 (direction 2),
	 * and picks the shot frame from the time elapsed since shotStartTime.
	 */
	private void moveShot(byte enemyId) {
		if (!this.enemies[enemyId].shotTimerStarted && this.enemies[enemyId].shotDirection > 0) {
			this.enemies[enemyId].shotStartTime = System.currentTimeMillis();
			this.enemies[enemyId].shotTimerStarted = true;
		}

		switch (this.enemies[enemyId].shotDirection) {
			case 1 :
				if (this.enemies[enemyId].shotX < GameTables.enemyTables[this.level - 1][enemyId][17]) {
					this.enemies[enemyId].shotX += 4;
				}

				if ((this.enemies[enemyId].kind == 1 || this.enemies[enemyId].kind == 2)
						&& this.enemies[enemyId].state != 4) {
					// Holds the firing frame (72 facing right, 24 facing left) unless the actor is
					// dying.
					this.enemies[enemyId].srcX = 72;
				}

				// At the limit the shot is disarmed. shotDirection 0 lets approachTarget or
				// waitThenAct rearm it, and shotY 280 keeps it past the 176 draw cutoff.
				if (this.enemies[enemyId].shotX >= GameTables.enemyTables[this.level - 1][enemyId][17]) {
					this.enemies[enemyId].shotDirection = 0;
					this.enemies[enemyId].shotX = this.enemies[enemyId].x + 10;
					this.enemies[enemyId].shotTimerStarted = false;
					this.enemies[enemyId].shotY = 280;
					return;
				}

				// now is compared with System.currentTimeMillis values, so it must come from the
				// same clock. If now predates the timer start, the difference is not positive and
				// no frame is chosen yet.
				if (this.now - this.enemies[enemyId].shotStartTime > 0L) {
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 48;
						this.enemies[enemyId].shotY = this.enemies[enemyId].y;
					}

					if (this.enemies[enemyId].kind == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 48;
					}

					if (this.enemies[enemyId].kind == 4) {
						this.enemies[enemyId].shotFrameX = 16;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 100L) {
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].shotFrameX = 28;
						this.enemies[enemyId].shotFrameY = 48;
					}

					if (this.enemies[enemyId].kind == 2) {
						this.enemies[enemyId].shotFrameX = 84;
						this.enemies[enemyId].shotFrameY = 48;
					}

					if (this.enemies[enemyId].kind == 4) {
						this.enemies[enemyId].shotFrameX = 32;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				// Types 1 and 2 clear the timer after 200 ms, so the next update restarts it and
				// their frames loop about every 200 ms. Type 4 runs five phases and loops at 400
				// ms.
				if (this.now - this.enemies[enemyId].shotStartTime > 200L) {
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 48;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].kind == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 48;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].kind == 4) {
						this.enemies[enemyId].shotFrameX = 48;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 300L && this.enemies[enemyId].kind == 4) {
					this.enemies[enemyId].shotFrameX = 64;
					this.enemies[enemyId].shotFrameY = 65;
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 400L && this.enemies[enemyId].kind == 4) {
					this.enemies[enemyId].shotFrameX = 16;
					this.enemies[enemyId].shotFrameY = 65;
					this.enemies[enemyId].shotTimerStarted = false;
					return;
				}
				break;
			case 2 :
				if (this.enemies[enemyId].shotX > GameTables.enemyTables[this.level - 1][enemyId][16]) {
					this.enemies[enemyId].shotX -= 4;
				}

				if ((this.enemies[enemyId].kind == 1 || this.enemies[enemyId].kind == 2)
						&& this.enemies[enemyId].state != 4) {
					this.enemies[enemyId].srcX = 24;
				}

				if (this.enemies[enemyId].shotX <= GameTables.enemyTables[this.level - 1][enemyId][16]) {
					this.enemies[enemyId].shotDirection = 0;
					this.enemies[enemyId].shotX = this.enemies[enemyId].x;
					this.enemies[enemyId].shotTimerStarted = false;
					this.enemies[enemyId].shotY = 280;
					return;
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 0L) {
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 40;
						this.enemies[enemyId].shotY = this.enemies[enemyId].y;
					}

					if (this.enemies[enemyId].kind == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 40;
					}

					if (this.enemies[enemyId].kind == 4) {
						this.enemies[enemyId].shotFrameX = 16;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 100L) {
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].shotFrameX = 28;
						this.enemies[enemyId].shotFrameY = 40;
					}

					if (this.enemies[enemyId].kind == 2) {
						this.enemies[enemyId].shotFrameX = 84;
						this.enemies[enemyId].shotFrameY = 40;
					}

					if (this.enemies[enemyId].kind == 4) {
						this.enemies[enemyId].shotFrameX = 32;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 200L) {
					if (this.enemies[enemyId].kind == 1) {
						this.enemies[enemyId].shotFrameX = 0;
						this.enemies[enemyId].shotFrameY = 40;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].kind == 2) {
						this.enemies[enemyId].shotFrameX = 56;
						this.enemies[enemyId].shotFrameY = 40;
						this.enemies[enemyId].shotTimerStarted = false;
					}

					if (this.enemies[enemyId].kind == 4) {
						this.enemies[enemyId].shotFrameX = 48;
						this.enemies[enemyId].shotFrameY = 65;
					}
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 300L && this.enemies[enemyId].kind == 4) {
					this.enemies[enemyId].shotFrameX = 64;
					this.enemies[enemyId].shotFrameY = 65;
				}

				if (this.now - this.enemies[enemyId].shotStartTime > 400L && this.enemies[enemyId].kind == 4) {
					this.enemies[enemyId].shotFrameX = 16;
					this.enemies[enemyId].shotFrameY = 65;
					this.enemies[enemyId].shotTimerStarted = false;
				}
		}
	}


	// Acts on the player while on the same row; otherwise falls back to patrolling.
	private void approachTarget(byte enemyId) {
		if (this.enemies[enemyId].y > this.posY + this.heightOffset + 8
				|| this.enemies[enemyId].y < this.posY + this.heightOffset + 1 - this.enemies[enemyId].height) {
			// Clearing the action timer makes the next approach start timing afresh.
			this.enemies[enemyId].state = 1;
			this.enemies[enemyId].phase = 0;
			this.enemies[enemyId].actionTimerStarted = false;
			return;
		}

		// The shot is re-placed only when none is in flight, so a moving shot is never pulled
		// back.
		if (this.enemies[enemyId].shotDirection == 0) {
			if (this.enemies[enemyId].direction == 1) {
				this.enemies[enemyId].shotX = this.enemies[enemyId].x + 10;
			}

			if (this.enemies[enemyId].direction == 2) {
				this.enemies[enemyId].shotX = this.enemies[enemyId].x - 8;
			}

			this.enemies[enemyId].shotY = 280;
		}

		// When x equals playerX, the current facing is kept.
		if (this.enemies[enemyId].x > this.playerX) {
			this.enemies[enemyId].phase = 0;
			this.enemies[enemyId].direction = 2;
		}

		if (this.enemies[enemyId].x < this.playerX) {
			this.enemies[enemyId].phase = 0;
			this.enemies[enemyId].direction = 1;
		}

		// Type 1 has no break and also runs case 2. Its shotY therefore ends as the column 1 row
		// y, not the raised y.
		switch (this.enemies[enemyId].kind) {
			case 1 :
				this.enemies[enemyId].shotY = this.enemies[enemyId].y;
				this.enemies[enemyId].y = GameTables.enemyTables[this.level - 1][enemyId][1];
				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].shotDirection = 1;
				}

				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotDirection = 2;
				}
			case 2 :
				this.enemies[enemyId].shotY = this.enemies[enemyId].y;
				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].shotDirection = 1;
				}

				if (this.enemies[enemyId].shotDirection == 0 && this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotDirection = 2;
				}
				break;
			case 3 :
			case 5 :
			case 6 :
				if (this.enemies[enemyId].kind == 5 || this.enemies[enemyId].kind == 6) {
					this.enemies[enemyId].srcX = 64;
				}

				if (this.enemies[enemyId].direction == 1) {
					// Closes in 2 px steps until its right edge reaches playerX + 12 or a patrol
					// limit, then patrols. For example, with width 32 and playerX 40, moving right
					// stops once x reaches 20.
					if (this.enemies[enemyId].x + this.enemies[enemyId].width < this.playerX + 12
							&& this.enemies[enemyId].x < GameTables.enemyTables[this.level - 1][enemyId][9]) {
						this.enemies[enemyId].x += 2;
					} else {
						this.enemies[enemyId].state = 1;
					}
				}

				if (this.enemies[enemyId].direction == 2) {
					if (this.enemies[enemyId].x + this.enemies[enemyId].width > this.playerX + 12
							&& this.enemies[enemyId].x > GameTables.enemyTables[this.level - 1][enemyId][8]) {
						this.enemies[enemyId].x -= 2;
					} else {
						this.enemies[enemyId].state = 1;
					}
				}
		}
	}


	/**
	 * Attack cycle for type 4. It fires once more than column 18 ms have passed, returns to frame
	 * 0 after column 18 + 200 ms, and clears the timer so the cycle restarts. With column 18 at
	 * 1000, it fires after 1000 ms and resets after 1200 ms.
	 */
	private void waitThenAct(byte enemyId) {
		if (this.enemies[enemyId].hits <= 0) {
			this.enemies[enemyId].actionTimerStarted = false;
			this.enemies[enemyId].state = 4;
		} else {
			if (this.enemies[enemyId].shotDirection == 0) {
				if (this.enemies[enemyId].direction == 1) {
					// The shot spawns at x + 31 when facing right and x - 8 when facing left, and
					// stays parked until fired.
					this.enemies[enemyId].shotX = this.enemies[enemyId].x + 31;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotX = this.enemies[enemyId].x - 8;
				}

				this.enemies[enemyId].shotY = 280;
			}

			if (!this.enemies[enemyId].actionTimerStarted) {
				this.enemies[enemyId].actionStartTime = System.currentTimeMillis();
				this.enemies[enemyId].actionTimerStarted = true;
			}

			this.enemies[enemyId].srcY = GameTables.enemyTables[this.level - 1][enemyId][3];
			if (this.now - this.enemies[enemyId].actionStartTime > 0L) {
				this.enemies[enemyId].srcX = 0;
			}

			// This repeats on every update inside the firing window, keeping shotY on the actor's
			// y until the cycle resets.
			if (this.now - this.enemies[enemyId].actionStartTime > GameTables.enemyTables[this.level - 1][enemyId][18]) {
				this.enemies[enemyId].srcX = 32;
				this.enemies[enemyId].shotY = this.enemies[enemyId].y;
				if (this.enemies[enemyId].direction == 1) {
					this.enemies[enemyId].shotDirection = 1;
				}

				if (this.enemies[enemyId].direction == 2) {
					this.enemies[enemyId].shotDirection = 2;
				}
			}

			try {
				if (this.now - this.enemies[enemyId].actionStartTime > GameTables.enemyTables[this.level - 1][enemyId][18] + 200) {
					this.enemies[enemyId].srcX = 0;
					this.enemies[enemyId].actionTimerStarted = false;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("ArrayIndexOutOfBoundsException");
			}
		}
	}


    /**
     * Per-frame update for one enemy. Sets its srcY from direction and kind, then steps its srcX
     * and y animation by kind.
     */
    private void updateEnemy(byte index) {
        if (this.enemies[index].hits <= 0) {
            // Defeat clears this enemy's slot in cellFlags for the current level.
            cellFlags[level - 1][index] = 0;
        }
        // The timer starts from the wall clock, but the kinds compare it against the now field.
        // Both must come from the same clock.
        if (!this.enemies[index].actionTimerStarted) {
            this.enemies[index].actionStartTime = System.currentTimeMillis();
            this.enemies[index].actionTimerStarted = true;
        }
        switch (this.enemies[index].direction) {
            case 1:
                switch (this.enemies[index].kind) {
                    case 1:
                        this.enemies[index].srcY = 240;
                        break;
                    case 2:
                        this.enemies[index].srcY = 304;
                        break;
                    case 3:
                        this.enemies[index].srcY = 364;
                        break;
                    case 4:
                        this.enemies[index].srcY = 186;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.enemies[index].kind) {
                    case 1:
                        this.enemies[index].srcY = 208;
                        break;
                    case 2:
                        this.enemies[index].srcY = 272;
                        break;
                    case 3:
                        this.enemies[index].srcY = 336;
                        break;
                    case 4:
                        this.enemies[index].srcY = 164;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        switch (this.enemies[index].kind) {
            case 1:
            case 2:
                // The countdown restarts only when phase has reached 0 and state is 4. It reloads
                // to 9, and the decrement below makes the first phase 8.
                if (this.enemies[index].phase == 0 && this.enemies[index].state == 4) {
                    this.enemies[index].phase = 9;
                }
                // Nine calls make one cycle: phases 8, 6, 4 and 2 raise srcX by 24 each (24, 48,
                // 72, 96), odd phases leave it as it is, and phase 0 sets srcX 120, y 280 and
                // state 0. Every phase but 0 returns early.
                this.enemies[index].phase--;
                switch (this.enemies[index].phase) {
                    case 0:
                        this.enemies[index].srcX = 120;
                        this.enemies[index].y = 280;
                        this.enemies[index].state = 0;
                        break;
                    case 2:
                        this.enemies[index].srcX = 96;
                        return;
                    case 4:
                        this.enemies[index].srcX = 72;
                        return;
                    case 6:
                        this.enemies[index].srcX = 48;
                        return;
                    case 8:
                        this.enemies[index].srcX = 24;
                        return;
                    default:
                        break;
                }
                return;
            case 3:
                // These thresholds are not exclusive. Every one already passed runs on each call,
                // so at 250 ms srcX ends at 64 and y drops by 3 per call. After 300 ms it
                // drops by 4 per call.
                if (now - this.enemies[index].actionStartTime > 0L) {
                    this.enemies[index].srcX = 0;
                    this.enemies[index].y--;
                }

                if (now - this.enemies[index].actionStartTime > 100L) {
                    this.enemies[index].srcX = 32;
                    this.enemies[index].y--;
                }

                if (now - this.enemies[index].actionStartTime > 200L) {
                    this.enemies[index].srcX = 64;
                    this.enemies[index].y--;
                }

                if (now - this.enemies[index].actionStartTime > 300L) {
                    this.enemies[index].srcX = 96;
                    this.enemies[index].y--;
                }

                // Past 310 ms y goes back to 280 and state to 0. actionStartTime is set only once,
                // on the first call, and is not reset here.
                if (now - this.enemies[index].actionStartTime > 310L) {
                    this.enemies[index].y = 280;
                    this.enemies[index].state = 0;
                    return;
                }
                break;

            case 4:
                if (now - this.enemies[index].actionStartTime > 0L) {
                    this.enemies[index].srcX = 0;
                }

                if (now - this.enemies[index].actionStartTime > 200L) {
                    this.enemies[index].srcX = 32;
                }

                if (now - this.enemies[index].actionStartTime > 400L) {
                    this.enemies[index].srcX = 128;
                }

                // The same timing applies as in kind 3, with 200 ms steps. srcX goes 0, 32, 128
                // and y is not moved.
                if (now - this.enemies[index].actionStartTime > 410L) {
                    this.enemies[index].y = 280;
                    this.enemies[index].state = 0;
                    return;
                }
                break;
            case 5:
            case 6:
                // srcX alternates between the kind's base value (94 for kind 5, 64 for kind 6) and
                // 128 every 200 ms, then resets after 610 ms.
                if (now - this.enemies[index].actionStartTime > 0L) {
                    if (this.enemies[index].kind == 5) {
                        this.enemies[index].srcX = 94;
                    }

                    if (this.enemies[index].kind == 6) {
                        this.enemies[index].srcX = 64;
                    }
                }

                if (now - this.enemies[index].actionStartTime > 200L) {
                    this.enemies[index].srcX = 128;
                }

                if (now - this.enemies[index].actionStartTime > 400L) {
                    if (this.enemies[index].kind == 5) {
                        this.enemies[index].srcX = 94;
                    }

                    if (this.enemies[index].kind == 6) {
                        this.enemies[index].srcX = 64;
                    }
                }

                if (now - this.enemies[index].actionStartTime > 600L) {
                    this.enemies[index].srcX = 128;
                }

                if (now - this.enemies[index].actionStartTime > 610L) {
                    this.enemies[index].y = 280;
                    this.enemies[index].state = 0;
                }
                break;
            default:
                break;
        }

    }


    private void initSprites() {
        // Objects are created only once and reused across levels. loadStageSprites overwrites
        // their values.
        for (byte index = 0; index < 4; index++) {
            if (this.stageObjects[index] == null) {
                this.stageObjects[index] = new Enemy();
            }
        }

        this.loadStageSprites();
    }


    private void loadStageSprites() {
        // The stageObjectCounts entry is how many objects the level uses. It must not exceed 4, the
        // size of stageObjects.
        if (GameTables.stageObjectCounts[level - 1] > 0) {
            for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; ++index) {
                // Table row layout: columns 0–5 are main x, y, srcX, srcY, width, height; 8 is
                // facing; 9 is type; 10–15 are the same six values for the second sprite; 16 is
                // the delay in ms. Columns 6 and 7 are per-type positions that the behaviours read
                // directly.
                this.stageObjects[index].x = GameTables.stageObjectTables[level - 1][index][0];
                this.stageObjects[index].y = GameTables.stageObjectTables[level - 1][index][1];
                this.stageObjects[index].srcX = GameTables.stageObjectTables[level - 1][index][2];
                this.stageObjects[index].srcY = GameTables.stageObjectTables[level - 1][index][3];
                this.stageObjects[index].width = GameTables.stageObjectTables[level - 1][index][4];
                this.stageObjects[index].height = GameTables.stageObjectTables[level - 1][index][5];
                this.stageObjects[index].facing = GameTables.stageObjectTables[level - 1][index][8];
                this.stageObjects[index].type = GameTables.stageObjectTables[level - 1][index][9];
                this.stageObjects[index].x2 = GameTables.stageObjectTables[level - 1][index][10];
                this.stageObjects[index].y2 = GameTables.stageObjectTables[level - 1][index][11];
                this.stageObjects[index].srcX2 = GameTables.stageObjectTables[level - 1][index][12];
                this.stageObjects[index].srcY2 = GameTables.stageObjectTables[level - 1][index][13];
                this.stageObjects[index].width2 = GameTables.stageObjectTables[level - 1][index][14];
                this.stageObjects[index].height2 = GameTables.stageObjectTables[level - 1][index][15];
                // All timers and latches are cleared so a reused object starts its cycle fresh on
                // the new level.
                this.stageObjects[index].frame = 0;
                this.stageObjects[index].phaseTime = 0L;
                this.stageObjects[index].animTime = 0L;
                this.stageObjects[index].actionTime = 0L;
                this.stageObjects[index].delay = GameTables.stageObjectTables[level - 1][index][16];
                this.stageObjects[index].actionStarted = false;
                this.stageObjects[index].phaseStarted = false;
                this.stageObjects[index].animStarted = false;
            }
        }

        // On level 22 the death count restarts unless deathTracked is set.
        if (level == 22) {
            if (!this.deathTracked) {
                this.deathCount = 0;
            }
        }

    }


    private void drawSprites(Graphics g) {
        if (GameTables.stageObjectCounts[level - 1] > 0) {
            for (byte index = 0; index < GameTables.stageObjectCounts[level - 1]; ++index) {
                // Behaviours advance only while mode is -1. In any other mode the objects are
                // still drawn, frozen in place.
                if (mode == -1) {
                    this.updateSprite(index);
                }

                // A y of 176 or more skips drawing. The behaviours use this to hide a sprite by
                // moving it off screen.
                if (this.stageObjects[index].y < 176) {
                    MainCanvas.drawClipped(g, this.objectImage, this.stageObjects[index].x, this.stageObjects[index].y, this.stageObjects[index].srcX, this.stageObjects[index].srcY, this.stageObjects[index].width, this.stageObjects[index].height);
                }

                if (this.stageObjects[index].y2 < 176) {
                    MainCanvas.drawClipped(g, this.objectImage, this.stageObjects[index].x2, this.stageObjects[index].y2, this.stageObjects[index].srcX2, this.stageObjects[index].srcY2, this.stageObjects[index].width2, this.stageObjects[index].height2);
                }
            }
        }

    }


    /**
     * Advances one object's animation by its type. Expects now to be updated for this frame. Each
     * timer is latched by its Started flag on first use and restarts when the flag is cleared.
     */
    private void updateSprite(byte index) 
    {        


        switch (this.stageObjects[index].type) 
        {            
            case 1:
                if (!this.stageObjects[index].animStarted) 
                {
                    this.stageObjects[index].animTime = this.now;
                    this.stageObjects[index].animStarted = true;
                }

                // The ranges are strict. A call in the same millisecond as the timer start, or
                // exactly on 200, changes nothing.
                if (this.now - this.stageObjects[index].animTime > 0L && this.now - this.stageObjects[index].animTime < 200L) {
                    this.stageObjects[index].srcX = 28;
                    this.stageObjects[index].srcY = 0;
                }

                if (this.now - this.stageObjects[index].animTime > 200L) {
                    this.stageObjects[index].srcX = 0;
                    this.stageObjects[index].srcY = 0;
                    this.stageObjects[index].animStarted = false;
                }

                if (!this.stageObjects[index].phaseStarted) {
                    this.stageObjects[index].phaseTime = this.now;
                    this.stageObjects[index].phaseStarted = true;
                }

                if (this.now - this.stageObjects[index].phaseTime > this.stageObjects[index].delay) {
                    if (this.stageObjects[index].facing == 0) {
                        this.stageObjects[index].y2 = GameTables.stageObjectTables[level - 1][index][6];
                        this.stageObjects[index].facing = 1;
                    }

                    if (!this.stageObjects[index].actionStarted) {
                        this.stageObjects[index].actionTime = this.now;
                        this.stageObjects[index].actionStarted = true;
                    }

                    if (this.now - this.stageObjects[index].actionTime > 0L && this.now - this.stageObjects[index].actionTime < 100L) {
                        this.stageObjects[index].srcX2 = 56;
                    }

                    if (this.now - this.stageObjects[index].actionTime > 100L && this.now - this.stageObjects[index].actionTime < 200L) {
                        this.stageObjects[index].y2 = GameTables.stageObjectTables[level - 1][index][6] - 20;
                        this.stageObjects[index].srcX2 = 74;
                    }

                    if (this.now - this.stageObjects[index].actionTime > 200L && this.now - this.stageObjects[index].actionTime < 300L) {
                        this.stageObjects[index].y2 = GameTables.stageObjectTables[level - 1][index][7];
                        this.stageObjects[index].srcX2 = 92;
                    }

                    // After 300 ms the second sprite moves to y2 280. That is past the 176 draw
                    // cutoff, so it is hidden until the next delay has elapsed.
                    if (this.now - this.stageObjects[index].actionTime > 300L) {
                        this.stageObjects[index].y2 = 280;
                        this.stageObjects[index].srcX2 = 56;
                        this.stageObjects[index].facing = 0;
                        this.stageObjects[index].phaseStarted = false;
                        this.stageObjects[index].actionStarted = false;
                    }
                }
                break;
            case 2:
                this.stageObjects[index].srcY = 80;

                if (!this.stageObjects[index].phaseStarted) {
                    this.stageObjects[index].phaseTime = this.now;
                    this.stageObjects[index].phaseStarted = true;
                }

                if (this.now - this.stageObjects[index].phaseTime > this.stageObjects[index].delay) {
                    if (!this.stageObjects[index].animStarted) {
                        this.stageObjects[index].animTime = this.now;
                        this.stageObjects[index].animStarted = true;
                    }

                    if (this.now - this.stageObjects[index].animTime > 0L && this.now - this.stageObjects[index].animTime < 200L) {
                        if (this.stageObjects[index].srcX == 0) {
                            this.stageObjects[index].srcX = 96;
                            // A full cycle leaves x where it started: +9 and -9 in one half, -8
                            // and +8 in the other. y alternates between two rest poses 17 apart
                            // (+9+8, then -8-9).
                            if (this.stageObjects[index].x != this.stageObjects[index].x + 9) {
                                this.stageObjects[index].x += 9;
                                this.stageObjects[index].y += 9;
                            }
                        }

                        if (this.stageObjects[index].srcX == 32) {
                            this.stageObjects[index].srcX = 64;
                            if (this.stageObjects[index].x != this.stageObjects[index].x - 8) {
                                this.stageObjects[index].x -= 8;
                                this.stageObjects[index].y -= 8;
                            }
                        }
                    }

                    // At 200 ms the half step finishes. 96 becomes 32 with facing 0, and 64
                    // becomes 0 with facing 1. Both timers are then cleared, so the delay runs
                    // again before the next half.
                    if (this.now - this.stageObjects[index].animTime > 200L) {
                        if (this.stageObjects[index].srcX == 96) {
                            this.stageObjects[index].srcX = 32;
                            if (this.stageObjects[index].x != this.stageObjects[index].x - 9) {
                                this.stageObjects[index].x -= 9;
                                this.stageObjects[index].y += 8;
                            }

                            this.stageObjects[index].facing = 0;
                        }

                        if (this.stageObjects[index].srcX == 64) {
                            this.stageObjects[index].srcX = 0;
                            if (this.stageObjects[index].x != this.stageObjects[index].x + 8) {
                                this.stageObjects[index].x += 8;
                                this.stageObjects[index].y -= 9;
                            }

                            this.stageObjects[index].facing = 1;
                        }

                        this.stageObjects[index].phaseStarted = false;
                        this.stageObjects[index].animStarted = false;
                    }
                }
                break;
            case 3:
                if (!this.stageObjects[index].phaseStarted) {
                    this.stageObjects[index].phaseTime = this.now;
                    this.stageObjects[index].phaseStarted = true;
                }

                if (this.now - this.stageObjects[index].phaseTime > this.stageObjects[index].delay) {
                    if (this.stageObjects[index].facing == 0) {
                        this.stageObjects[index].y = GameTables.stageObjectTables[level - 1][index][6];
                        this.stageObjects[index].facing = 1;
                    }

                    // Drop 8 px per call from column 6 until within 16 px of column 7, then play
                    // the landing frames.
                    if (this.stageObjects[index].y < GameTables.stageObjectTables[level - 1][index][7] - 16 && this.stageObjects[index].facing == 1) {
                        this.stageObjects[index].y += 8;
                    }

                    if (this.stageObjects[index].y >= GameTables.stageObjectTables[level - 1][index][7] - 16 && this.stageObjects[index].facing == 1) {
                        if (!this.stageObjects[index].actionStarted) {
                            this.stageObjects[index].actionTime = this.now;
                            this.stageObjects[index].actionStarted = true;
                        }

                        // x shifts left 4 only while it still equals its table start, so the shift
                        // happens once per landing.
                        if (this.now - this.stageObjects[index].actionTime > 0L && this.now - this.stageObjects[index].actionTime < 200L) {
                            if (this.stageObjects[index].x == GameTables.stageObjectTables[level - 1][index][0]) {
                                this.stageObjects[index].x -= 4;
                            }

                            this.stageObjects[index].srcX = 16;
                            this.stageObjects[index].srcY = 56;
                            this.stageObjects[index].width = 24;
                            this.stageObjects[index].height = 9;
                            this.stageObjects[index].y = GameTables.stageObjectTables[level - 1][index][7];
                        }

                        if (this.now - this.stageObjects[index].actionTime > 200L && this.now - this.stageObjects[index].actionTime < 400L) {
                            this.stageObjects[index].srcX = 40;
                        }

                        if (this.now - this.stageObjects[index].actionTime > 400L && this.now - this.stageObjects[index].actionTime < 600L) {
                            this.stageObjects[index].srcX = 64;
                        }

                        // After 600 ms every main-sprite value is reloaded from the table row,
                        // ready for the next drop.
                        if (this.now - this.stageObjects[index].actionTime > 600L) {
                            this.stageObjects[index].x = GameTables.stageObjectTables[level - 1][index][0];
                            this.stageObjects[index].y = GameTables.stageObjectTables[level - 1][index][1];
                            this.stageObjects[index].srcX = GameTables.stageObjectTables[level - 1][index][2];
                            this.stageObjects[index].srcY = GameTables.stageObjectTables[level - 1][index][3];
                            this.stageObjects[index].width = GameTables.stageObjectTables[level - 1][index][4];
                            this.stageObjects[index].height = GameTables.stageObjectTables[level - 1][index][5];
                            this.stageObjects[index].facing = 0;
                            this.stageObjects[index].phaseStarted = false;
                            this.stageObjects[index].actionStarted = false;
                        }
                    }
                }
                break;
            case 4:
                if (!this.stageObjects[index].animStarted) {
                    this.stageObjects[index].animTime = this.now;
                    this.stageObjects[index].animStarted = true;
                }

                if (this.now - this.stageObjects[index].animTime > 0L && this.now - this.stageObjects[index].animTime < 300L) {
                    this.stageObjects[index].srcX2 = 97;
                }

                if (this.now - this.stageObjects[index].animTime > 300L) {
                    this.stageObjects[index].srcX2 = 86;
                    this.stageObjects[index].animStarted = false;
                }

                // The player stands on this lift: carry them along with it
                if (this.playerX + 4 == this.stageObjects[index].x && this.posY + 40 == this.stageObjects[index].y && this.actionState == 0 && this.stageObjects[index].y > GameTables.stageObjectTables[level - 1][index][7] && this.stageObjects[index].facing == 0) {
                    this.stageObjects[index].y2 = this.stageObjects[index].y -= 2;
                    this.posY -= 2;
                    this.paused = true;
                }

                // Reaching either end releases the pause set while carrying. The lift moves 2 px
                // per call, so the distance between columns 6 and 7 must be even or these
                // equalities are never met.
                if (this.posY + 40 == GameTables.stageObjectTables[level - 1][index][7]) {
                    this.paused = false;
                }

                if (this.posY + 40 == GameTables.stageObjectTables[level - 1][index][6]) {
                    this.paused = false;
                }

                // The lift turns round at an end only when the player is not lined up with it. A
                // player standing on it keeps it parked.
                if (this.stageObjects[index].y == GameTables.stageObjectTables[level - 1][index][7] && this.playerX + 4 != this.stageObjects[index].x) {
                    this.stageObjects[index].facing = 1;
                }

                if (this.stageObjects[index].y == GameTables.stageObjectTables[level - 1][index][6] && this.playerX + 4 != this.stageObjects[index].x) {
                    this.stageObjects[index].facing = 0;
                }

                if (this.playerX + 4 == this.stageObjects[index].x && this.posY + 40 == this.stageObjects[index].y && this.actionState == 0 && this.stageObjects[index].y < GameTables.stageObjectTables[level - 1][index][6] && this.stageObjects[index].facing == 1) {
                    this.stageObjects[index].y2 = this.stageObjects[index].y += 2;
                    this.posY += 2;
                    this.paused = true;
                }
                break;
            case 5:
                if (!this.stageObjects[index].phaseStarted) {
                    this.stageObjects[index].phaseTime = this.now;
                    this.stageObjects[index].phaseStarted = true;
                }

                if (this.now - this.stageObjects[index].phaseTime > this.stageObjects[index].delay) {
                    // Patrol between column 6 (left) and column 7 (right) at 4 px per call. Both
                    // ends must differ from the start x by a multiple of 4, or the turn checks
                    // below never match and x runs past the end.
                    if (this.stageObjects[index].facing == 0 && this.stageObjects[index].x < GameTables.stageObjectTables[level - 1][index][7]) {
                        this.stageObjects[index].x += 4;
                    }

                    if (this.stageObjects[index].facing == 1 && this.stageObjects[index].x > GameTables.stageObjectTables[level - 1][index][6]) {
                        this.stageObjects[index].x -= 4;
                    }

                    // A turn also clears phaseStarted, so the object waits its delay again at each
                    // end.
                    if (this.stageObjects[index].facing == 0 && this.stageObjects[index].x == GameTables.stageObjectTables[level - 1][index][7]) {
                        this.stageObjects[index].facing = 1;
                        this.stageObjects[index].phaseStarted = false;
                    }

                    if (this.stageObjects[index].facing == 1 && this.stageObjects[index].x == GameTables.stageObjectTables[level - 1][index][6]) {
                        this.stageObjects[index].facing = 0;
                        this.stageObjects[index].phaseStarted = false;
                    }

                    if (!this.stageObjects[index].animStarted) {
                        this.stageObjects[index].animTime = this.now;
                        this.stageObjects[index].animStarted = true;
                    }

                    if (this.now - this.stageObjects[index].animTime > 0L && this.now - this.stageObjects[index].animTime < 200L) {
                        this.stageObjects[index].srcY = 92;
                    }

                    if (this.now - this.stageObjects[index].animTime > 200L) {
                        this.stageObjects[index].srcY = GameTables.stageObjectTables[level - 1][index][3];
                        this.stageObjects[index].animStarted = false;
                    }
                }
                break;
            case 6:
                if (!this.stageObjects[index].phaseStarted) {
                    this.stageObjects[index].phaseTime = this.now;
                    this.stageObjects[index].phaseStarted = true;
                }

                if (this.now - this.stageObjects[index].phaseTime > this.stageObjects[index].delay) {
                    if (!this.stageObjects[index].animStarted) {
                        this.stageObjects[index].animTime = this.now;
                        this.stageObjects[index].animStarted = true;
                    }

                    if (this.now - this.stageObjects[index].animTime > 0L && this.now - this.stageObjects[index].animTime < 200L) {
                        this.stageObjects[index].y = GameTables.stageObjectTables[level - 1][index][6];
                        this.stageObjects[index].facing = 1;
                        this.stageObjects[index].srcY = 64;
                    }

                    if (this.now - this.stageObjects[index].animTime > 200L && this.now - this.stageObjects[index].animTime < 400L) {
                        this.stageObjects[index].srcY = 48;
                    }

                    // After the delay the object shows at column 6 for 400 ms, with frames srcY 64
                    // then 48. It then returns to column 7 and waits the delay again.
                    if (this.now - this.stageObjects[index].animTime > 400L) {
                        this.stageObjects[index].srcY = 64;
                        this.stageObjects[index].y = GameTables.stageObjectTables[level - 1][index][7];
                        this.stageObjects[index].facing = 0;
                        this.stageObjects[index].animStarted = false;
                        this.stageObjects[index].phaseStarted = false;
                    }
                }
                break;
            case 7:
                if (this.stageObjects[index].facing == 0) {
                    this.stageObjects[index].x += 2;
                    // Type 7 ignores delay and moves 2 px on every call. It wraps to the opposite
                    // end instead of turning round.
                    if (this.stageObjects[index].x >= GameTables.stageObjectTables[level - 1][index][7]) {
                        this.stageObjects[index].x = GameTables.stageObjectTables[level - 1][index][6];
                    }
                }

                if (this.stageObjects[index].facing == 1) {
                    this.stageObjects[index].x -= 2;
                    if (this.stageObjects[index].x <= GameTables.stageObjectTables[level - 1][index][6]) {
                        this.stageObjects[index].x = GameTables.stageObjectTables[level - 1][index][7];
                    }
                }
        }

    }


    private void saveGame() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            // Opening with create first ensures the store exists, so deleting it cannot fail on a
            // missing store. Recreating it gives an empty store whose first record ID is 1.
            this.saveStore = RecordStore.openRecordStore(this.cellStoreName, true);
            this.saveStore.closeRecordStore();
            RecordStore.deleteRecordStore(this.cellStoreName);
            this.saveStore = RecordStore.openRecordStore(this.cellStoreName, true);
            // Only the first level of each group of levels is saved
            if (this.level <= 9) {
                this.level = 1;
            }

            if (this.level >= 10 && this.level <= 18) {
                this.level = 10;
            }

            if (this.level >= 19 && this.level <= 27) {
                this.level = 19;
            }

            if (this.level >= 28 && this.level <= 35) {
                this.level = 28;
            }

            // Record layout is byte level, byte lives, byte hints, int score: 7 bytes. loadGame
            // reads the same order.
            dataOutputStream.writeByte(this.level);
            dataOutputStream.writeByte(this.lives);
            dataOutputStream.writeByte(this.hints);
            dataOutputStream.writeInt(this.score);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            System.out.println("RecordID =" + this.saveStore.getNextRecordID());
            // A record is added only to a fresh, empty store, so the save is always record 1.
            if (this.saveStore.getNextRecordID() == 1) {
                this.saveStore.addRecord(bytes, 0, bytes.length);
            }

            dataOutputStream.close();
            this.saveStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save game error!");
        }

    }


    private void loadGame() {
        try {
            this.saveStore = RecordStore.openRecordStore(this.cellStoreName, true);
            // Next ID 2 means exactly one record was written since the store was created. Anything
            // else is treated as no save.
            if (this.saveStore.getNextRecordID() == 2) {
                byte[] record = this.saveStore.getRecord(1);
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                this.level = dataInputStream.readByte();
                this.lives = dataInputStream.readByte();
                this.hints = dataInputStream.readByte();
                this.score = dataInputStream.readInt();
                dataInputStream.close();
                this.saveStore.closeRecordStore();
                System.out.println("in " + this.level + " " + this.lives + " " + this.hints + " " + this.score);
                // The game state is set to 1 whether or not a save was found.
                MainCanvas.gameState = 1;
                // After a load the player starts at that level's spawn position from playerStarts
                // (x, y). level must be 1 or more.
                this.playerX = GameTables.playerStarts[this.level - 1][0];
                this.posY = GameTables.playerStarts[this.level - 1][1];
            } else {
                this.saveStore.closeRecordStore();
                System.out.println("else");
                MainCanvas.gameState = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("load game error!");
        }

    }


    private void loadOptions() {
        try {
            // Opening without create makes a missing store throw RecordStoreNotFoundException,
            // which triggers the default record below.
            this.moneyStore = RecordStore.openRecordStore(this.moneyStoreName, false);
            byte[] record = this.moneyStore.getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));

            try {
                // Layout is byte pendingStep, boolean deathTracked, byte deathCount. On a read
                // error the fields keep their current values.
                this.pendingStep = dataInputStream.readByte();
                this.deathTracked = dataInputStream.readBoolean();
                this.deathCount = dataInputStream.readByte();
                dataInputStream.close();
            } catch (IOException e) {
            }
            this.moneyStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
            // No stored options yet: create the store with the current values
            try {
                this.moneyStore = RecordStore.openRecordStore(this.moneyStoreName, true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                try {
                    // The new record stores the current field values, so the first load keeps the
                    // defaults.
                    dataOutputStream.writeByte(this.pendingStep);
                    dataOutputStream.writeBoolean(this.deathTracked);
                    dataOutputStream.writeByte(this.deathCount);
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    this.moneyStore.addRecord(bytes, 0, bytes.length);
                    dataOutputStream.close();
                } catch (IOException e1) {
                }
                this.moneyStore.closeRecordStore();
            } catch (RecordStoreFullException e1) {
            } catch (RecordStoreNotFoundException e1) {
            } catch (RecordStoreException e1) {
            }
        } catch (RecordStoreException e) {
        }

    }


    private void playMusic(int index) {
        // Any previous player is closed before a new one is made, so only one is held at a time.
        if (this.music != null) {
            this.stopMusic();
            this.music = null;
        }

        try {
            if (index == 1) {
                this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/game.mid"), "audio/midi");
                // Only the main theme loops forever. The other tunes play once.
                this.music.setLoopCount(-1);
            }

            if (index == 2) {
                this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/win.mid"), "audio/midi");
            }

            if (index == 3) {
                this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/lost.mid"), "audio/midi");
            }

            if (index == 4) {
                this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/end.mid"), "audio/midi");
            }

            // The player is realized but not started. resumeMusic starts it.
            this.music.realize();
            VolumeControl volumeControl = (VolumeControl) this.music.getControl("VolumeControl");
            // 100 is the top of the VolumeControl level range.
            volumeControl.setLevel(100);
        } catch (Exception e) {
            System.out.println("no frond GameSound");
        }

    }


    private void resumeMusic() {
        try {
            if (this.music == null) {
                return;
            }

            this.music.start();
        } catch (Exception e) {
            System.out.println("playBack error");
        }

    }


    private void pauseMusic() {
        try {
            if (this.music == null) {
                return;
            }

            // stop keeps the playback position, so a later start continues from there.
            this.music.stop();
        } catch (Exception e) {
            System.out.println("sub sound control error!");
        }

    }


    private void stopMusic() {
        try {
            if (this.music != null) {
                // close frees the player. After this the field is null, so pause and resume do
                // nothing until playMusic runs again.
                this.music.close();
            }

            this.music = null;
        } catch (Exception e) {
            System.out.println("stop sound error!");
        }

    }


    // Animated stage object: a main sprite and a second sprite, both cut from the background image
    private static class Enemy {
        public int x;
        public int y;
        public int x2;
        public int y2;
        public int srcX;
        public int srcY;
        public int srcX2;
        public int srcY2;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public int facing;
        public int type;
        public byte frame;
        public long phaseTime;
        public long animTime;
        public long actionTime;
        public long delay;
        public boolean actionStarted;
        public boolean animStarted;
        public boolean phaseStarted;
    }
}
