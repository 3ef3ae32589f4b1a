import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen implements Screen {
    private Image cellImage = null;
    private Image cellImage2 = null;
    private Image backgroundImage = null;
    private RecordStore saveStore;
    private RecordStore moneyStore;
    private String cellStoreName = "Cell";
    private String moneyStoreName = "money";
    /**
     * Levels are 1-based. Every table lookup uses level - 1.
     */
    private byte level = 1;
    private Actor[] enemies = new Actor[2];
    private Enemy[] enemies2 = new Enemy[4];
    private long now = 0L;
    private long lastTime = 0L;
    private boolean loaded = false;
    /**
     * Shared by all instances. -1 is the mode in which stage objects animate.
     */
    public static byte mode = -1;
    private int cameraX = 0;
    private int cameraY = 0;
    private int bonus = 0;
    private int score = 0;
    private byte direction = 1;
    private boolean paused = false;
    private byte lives = 3;
    private byte hints = 3;
    public int areaWidth = 105;
    public int areaHeight = 62;
    private int playerX = 0;
    private int posY = 40;
    private byte actionState = 0;
    private boolean deathTracked = false;
    public byte menuIndex = 0;
    public byte bonusCount = 0;
    private Player music = null;

    /**
     * Per-frame update for one enemy. Sets its target from kind and variant, then steps its lift
     * and offset animation by variant.
     */
    private void updateEnemy(byte index) {
        if (this.enemies[index].health <= 0) {
            // Defeat clears this enemy's slot in enemyPresence for the current level.
            enemyPresence[level - 1][index] = 0;
        }
        // The timer starts from the wall clock, but the variants compare it against the now field.
        // Both must come from the same clock.
        if (!this.enemies[index].started) {
            this.enemies[index].startTime = System.currentTimeMillis();
            this.enemies[index].started = true;
        }
        switch (this.enemies[index].kind) {
            case 1:
                switch (this.enemies[index].variant) {
                    case 1:
                        this.enemies[index].target = 240;
                        break;
                    case 2:
                        this.enemies[index].target = 304;
                        break;
                    case 3:
                        this.enemies[index].target = 364;
                        break;
                    case 4:
                        this.enemies[index].target = 186;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.enemies[index].variant) {
                    case 1:
                        this.enemies[index].target = 208;
                        break;
                    case 2:
                        this.enemies[index].target = 272;
                        break;
                    case 3:
                        this.enemies[index].target = 336;
                        break;
                    case 4:
                        this.enemies[index].target = 164;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        switch (this.enemies[index].variant) {
            case 1:
            case 2:
                // The countdown restarts only when step has reached 0 and state is 4. It reloads
                // to 9, and the decrement below makes the first step 8.
                if (this.enemies[index].step == 0 && this.enemies[index].state == 4) {
                    this.enemies[index].step = 9;
                }
                // Nine calls make one cycle: steps 8, 6, 4 and 2 raise lift by 24 each (24, 48,
                // 72, 96), odd steps leave it as it is, and step 0 sets lift 120, offset 280 and
                // state 0. Every step but 0 returns early.
                this.enemies[index].step--;
                switch (this.enemies[index].step) {
                    case 0:
                        this.enemies[index].lift = 120;
                        this.enemies[index].offset = 280;
                        this.enemies[index].state = 0;
                        break;
                    case 2:
                        this.enemies[index].lift = 96;
                        return;
                    case 4:
                        this.enemies[index].lift = 72;
                        return;
                    case 6:
                        this.enemies[index].lift = 48;
                        return;
                    case 8:
                        this.enemies[index].lift = 24;
                        return;
                    default:
                        break;
                }
                return;
            case 3:
                // These thresholds are not exclusive. Every one already passed runs on each call,
                // so at 250 ms lift ends at 64 and offset drops by 3 per call. After 300 ms it
                // drops by 4 per call.
                if (now - this.enemies[index].startTime > 0L) {
                    this.enemies[index].lift = 0;
                    this.enemies[index].offset--;
                }

                if (now - this.enemies[index].startTime > 100L) {
                    this.enemies[index].lift = 32;
                    this.enemies[index].offset--;
                }

                if (now - this.enemies[index].startTime > 200L) {
                    this.enemies[index].lift = 64;
                    this.enemies[index].offset--;
                }

                if (now - this.enemies[index].startTime > 300L) {
                    this.enemies[index].lift = 96;
                    this.enemies[index].offset--;
                }

                // Past 310 ms offset goes back to 280 and state to 0. startTime is set only once,
                // on the first call, and is not reset here.
                if (now - this.enemies[index].startTime > 310L) {
                    this.enemies[index].offset = 280;
                    this.enemies[index].state = 0;
                    return;
                }
                break;

            case 4:
                if (now - this.enemies[index].startTime > 0L) {
                    this.enemies[index].lift = 0;
                }

                if (now - this.enemies[index].startTime > 200L) {
                    this.enemies[index].lift = 32;
                }

                if (now - this.enemies[index].startTime > 400L) {
                    this.enemies[index].lift = 128;
                }

                // The same timing applies as in variant 3, with 200 ms steps. Lift goes 0, 32, 128
                // and offset is not moved.
                if (now - this.enemies[index].startTime > 410L) {
                    this.enemies[index].offset = 280;
                    this.enemies[index].state = 0;
                    return;
                }
                break;
            case 5:
            case 6:
                // Lift alternates between the variant's base value (94 for variant 5, 64 for
                // variant 6) and 128 every 200 ms, then resets after 610 ms.
                if (now - this.enemies[index].startTime > 0L) {
                    if (this.enemies[index].variant == 5) {
                        this.enemies[index].lift = 94;
                    }

                    if (this.enemies[index].variant == 6) {
                        this.enemies[index].lift = 64;
                    }
                }

                if (now - this.enemies[index].startTime > 200L) {
                    this.enemies[index].lift = 128;
                }

                if (now - this.enemies[index].startTime > 400L) {
                    if (this.enemies[index].variant == 5) {
                        this.enemies[index].lift = 94;
                    }

                    if (this.enemies[index].variant == 6) {
                        this.enemies[index].lift = 64;
                    }
                }

                if (now - this.enemies[index].startTime > 600L) {
                    this.enemies[index].lift = 128;
                }

                if (now - this.enemies[index].startTime > 610L) {
                    this.enemies[index].offset = 280;
                    this.enemies[index].state = 0;
                }
                break;
            default:
                break;
        }

    }

    private void initEnemies() {
        // Objects are created only once and reused across levels. loadStageSprites overwrites
        // their values.
        for (byte index = 0; index < 4; index++) {
            if (this.enemies2[index] == null) {
                this.enemies2[index] = new Enemy();
            }
        }

        this.loadStageSprites();
    }

    private void loadStageSprites() {
        // The levelFlags entry is how many objects the level uses. It must not exceed 4, the size
        // of enemies2.
        if (GameTables.levelFlags[level - 1] > 0) {
            for (byte index = 0; index < GameTables.levelFlags[level - 1]; ++index) {
                // Table row layout: columns 0–5 are main x, y, srcX, srcY, width, height; 8 is
                // facing; 9 is type; 10–15 are the same six values for the second sprite; 16 is
                // the delay in ms. Columns 6 and 7 are per-type positions that the behaviours read
                // directly.
                this.enemies2[index].x = GameTables.statTables[level - 1][index][0];
                this.enemies2[index].y = GameTables.statTables[level - 1][index][1];
                this.enemies2[index].srcX = GameTables.statTables[level - 1][index][2];
                this.enemies2[index].srcY = GameTables.statTables[level - 1][index][3];
                this.enemies2[index].width = GameTables.statTables[level - 1][index][4];
                this.enemies2[index].height = GameTables.statTables[level - 1][index][5];
                this.enemies2[index].facing = GameTables.statTables[level - 1][index][8];
                this.enemies2[index].type = GameTables.statTables[level - 1][index][9];
                this.enemies2[index].x2 = GameTables.statTables[level - 1][index][10];
                this.enemies2[index].y2 = GameTables.statTables[level - 1][index][11];
                this.enemies2[index].srcX2 = GameTables.statTables[level - 1][index][12];
                this.enemies2[index].srcY2 = GameTables.statTables[level - 1][index][13];
                this.enemies2[index].width2 = GameTables.statTables[level - 1][index][14];
                this.enemies2[index].height2 = GameTables.statTables[level - 1][index][15];
                // All timers and latches are cleared so a reused object starts its cycle fresh on
                // the new level.
                this.enemies2[index].frame = 0;
                this.enemies2[index].phaseTime = 0L;
                this.enemies2[index].animTime = 0L;
                this.enemies2[index].actionTime = 0L;
                this.enemies2[index].delay = GameTables.statTables[level - 1][index][16];
                this.enemies2[index].actionStarted = false;
                this.enemies2[index].phaseStarted = false;
                this.enemies2[index].animStarted = false;
            }
        }

        // On level 22 the bonus count restarts unless deathTracked is set.
        if (level == 22) {
            if (!this.deathTracked) {
                this.bonusCount = 0;
            }
        }

    }

    private void drawSprites(Graphics g) {
        if (GameTables.levelFlags[level - 1] > 0) {
            for (byte index = 0; index < GameTables.levelFlags[level - 1]; ++index) {
                // Behaviours advance only while mode is -1. In any other mode the objects are
                // still drawn, frozen in place.
                if (mode == -1) {
                    this.updateSprite(index);
                }

                // A y of 176 or more skips drawing. The behaviours use this to hide a sprite by
                // moving it off screen.
                if (this.enemies2[index].y < 176) {
                    MainCanvas.drawClipped(g, this.backgroundImage, this.enemies2[index].x, this.enemies2[index].y, this.enemies2[index].srcX, this.enemies2[index].srcY, this.enemies2[index].width, this.enemies2[index].height);
                }

                if (this.enemies2[index].y2 < 176) {
                    MainCanvas.drawClipped(g, this.backgroundImage, this.enemies2[index].x2, this.enemies2[index].y2, this.enemies2[index].srcX2, this.enemies2[index].srcY2, this.enemies2[index].width2, this.enemies2[index].height2);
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


        switch (this.enemies2[index].type) 
        {            
            case 1:
                if (!this.enemies2[index].animStarted) 
                {
                    this.enemies2[index].animTime = this.now;
                    this.enemies2[index].animStarted = true;
                }

                // The ranges are strict. A call in the same millisecond as the timer start, or
                // exactly on 200, changes nothing.
                if (this.now - this.enemies2[index].animTime > 0L && this.now - this.enemies2[index].animTime < 200L) {
                    this.enemies2[index].srcX = 28;
                    this.enemies2[index].srcY = 0;
                }

                if (this.now - this.enemies2[index].animTime > 200L) {
                    this.enemies2[index].srcX = 0;
                    this.enemies2[index].srcY = 0;
                    this.enemies2[index].animStarted = false;
                }

                if (!this.enemies2[index].phaseStarted) {
                    this.enemies2[index].phaseTime = this.now;
                    this.enemies2[index].phaseStarted = true;
                }

                if (this.now - this.enemies2[index].phaseTime > this.enemies2[index].delay) {
                    if (this.enemies2[index].facing == 0) {
                        this.enemies2[index].y2 = GameTables.statTables[level - 1][index][6];
                        this.enemies2[index].facing = 1;
                    }

                    if (!this.enemies2[index].actionStarted) {
                        this.enemies2[index].actionTime = this.now;
                        this.enemies2[index].actionStarted = true;
                    }

                    if (this.now - this.enemies2[index].actionTime > 0L && this.now - this.enemies2[index].actionTime < 100L) {
                        this.enemies2[index].srcX2 = 56;
                    }

                    if (this.now - this.enemies2[index].actionTime > 100L && this.now - this.enemies2[index].actionTime < 200L) {
                        this.enemies2[index].y2 = GameTables.statTables[level - 1][index][6] - 20;
                        this.enemies2[index].srcX2 = 74;
                    }

                    if (this.now - this.enemies2[index].actionTime > 200L && this.now - this.enemies2[index].actionTime < 300L) {
                        this.enemies2[index].y2 = GameTables.statTables[level - 1][index][7];
                        this.enemies2[index].srcX2 = 92;
                    }

                    // After 300 ms the second sprite moves to y2 280. That is past the 176 draw
                    // cutoff, so it is hidden until the next delay has elapsed.
                    if (this.now - this.enemies2[index].actionTime > 300L) {
                        this.enemies2[index].y2 = 280;
                        this.enemies2[index].srcX2 = 56;
                        this.enemies2[index].facing = 0;
                        this.enemies2[index].phaseStarted = false;
                        this.enemies2[index].actionStarted = false;
                    }
                }
                break;
            case 2:
                this.enemies2[index].srcY = 80;

                if (!this.enemies2[index].phaseStarted) {
                    this.enemies2[index].phaseTime = this.now;
                    this.enemies2[index].phaseStarted = true;
                }

                if (this.now - this.enemies2[index].phaseTime > this.enemies2[index].delay) {
                    if (!this.enemies2[index].animStarted) {
                        this.enemies2[index].animTime = this.now;
                        this.enemies2[index].animStarted = true;
                    }

                    if (this.now - this.enemies2[index].animTime > 0L && this.now - this.enemies2[index].animTime < 200L) {
                        if (this.enemies2[index].srcX == 0) {
                            this.enemies2[index].srcX = 96;
                            // A full cycle leaves x where it started: +9 and -9 in one half, -8
                            // and +8 in the other. y alternates between two rest poses 17 apart
                            // (+9+8, then -8-9).
                            if (this.enemies2[index].x != this.enemies2[index].x + 9) {
                                this.enemies2[index].x += 9;
                                this.enemies2[index].y += 9;
                            }
                        }

                        if (this.enemies2[index].srcX == 32) {
                            this.enemies2[index].srcX = 64;
                            if (this.enemies2[index].x != this.enemies2[index].x - 8) {
                                this.enemies2[index].x -= 8;
                                this.enemies2[index].y -= 8;
                            }
                        }
                    }

                    // At 200 ms the half step finishes. 96 becomes 32 with facing 0, and 64
                    // becomes 0 with facing 1. Both timers are then cleared, so the delay runs
                    // again before the next half.
                    if (this.now - this.enemies2[index].animTime > 200L) {
                        if (this.enemies2[index].srcX == 96) {
                            this.enemies2[index].srcX = 32;
                            if (this.enemies2[index].x != this.enemies2[index].x - 9) {
                                this.enemies2[index].x -= 9;
                                this.enemies2[index].y += 8;
                            }

                            this.enemies2[index].facing = 0;
                        }

                        if (this.enemies2[index].srcX == 64) {
                            this.enemies2[index].srcX = 0;
                            if (this.enemies2[index].x != this.enemies2[index].x + 8) {
                                this.enemies2[index].x += 8;
                                this.enemies2[index].y -= 9;
                            }

                            this.enemies2[index].facing = 1;
                        }

                        this.enemies2[index].phaseStarted = false;
                        this.enemies2[index].animStarted = false;
                    }
                }
                break;
            case 3:
                if (!this.enemies2[index].phaseStarted) {
                    this.enemies2[index].phaseTime = this.now;
                    this.enemies2[index].phaseStarted = true;
                }

                if (this.now - this.enemies2[index].phaseTime > this.enemies2[index].delay) {
                    if (this.enemies2[index].facing == 0) {
                        this.enemies2[index].y = GameTables.statTables[level - 1][index][6];
                        this.enemies2[index].facing = 1;
                    }

                    // Drop 8 px per call from column 6 until within 16 px of column 7, then play
                    // the landing frames.
                    if (this.enemies2[index].y < GameTables.statTables[level - 1][index][7] - 16 && this.enemies2[index].facing == 1) {
                        this.enemies2[index].y += 8;
                    }

                    if (this.enemies2[index].y >= GameTables.statTables[level - 1][index][7] - 16 && this.enemies2[index].facing == 1) {
                        if (!this.enemies2[index].actionStarted) {
                            this.enemies2[index].actionTime = this.now;
                            this.enemies2[index].actionStarted = true;
                        }

                        // x shifts left 4 only while it still equals its table start, so the shift
                        // happens once per landing.
                        if (this.now - this.enemies2[index].actionTime > 0L && this.now - this.enemies2[index].actionTime < 200L) {
                            if (this.enemies2[index].x == GameTables.statTables[level - 1][index][0]) {
                                this.enemies2[index].x -= 4;
                            }

                            this.enemies2[index].srcX = 16;
                            this.enemies2[index].srcY = 56;
                            this.enemies2[index].width = 24;
                            this.enemies2[index].height = 9;
                            this.enemies2[index].y = GameTables.statTables[level - 1][index][7];
                        }

                        if (this.now - this.enemies2[index].actionTime > 200L && this.now - this.enemies2[index].actionTime < 400L) {
                            this.enemies2[index].srcX = 40;
                        }

                        if (this.now - this.enemies2[index].actionTime > 400L && this.now - this.enemies2[index].actionTime < 600L) {
                            this.enemies2[index].srcX = 64;
                        }

                        // After 600 ms every main-sprite value is reloaded from the table row,
                        // ready for the next drop.
                        if (this.now - this.enemies2[index].actionTime > 600L) {
                            this.enemies2[index].x = GameTables.statTables[level - 1][index][0];
                            this.enemies2[index].y = GameTables.statTables[level - 1][index][1];
                            this.enemies2[index].srcX = GameTables.statTables[level - 1][index][2];
                            this.enemies2[index].srcY = GameTables.statTables[level - 1][index][3];
                            this.enemies2[index].width = GameTables.statTables[level - 1][index][4];
                            this.enemies2[index].height = GameTables.statTables[level - 1][index][5];
                            this.enemies2[index].facing = 0;
                            this.enemies2[index].phaseStarted = false;
                            this.enemies2[index].actionStarted = false;
                        }
                    }
                }
                break;
            case 4:
                if (!this.enemies2[index].animStarted) {
                    this.enemies2[index].animTime = this.now;
                    this.enemies2[index].animStarted = true;
                }

                if (this.now - this.enemies2[index].animTime > 0L && this.now - this.enemies2[index].animTime < 300L) {
                    this.enemies2[index].srcX2 = 97;
                }

                if (this.now - this.enemies2[index].animTime > 300L) {
                    this.enemies2[index].srcX2 = 86;
                    this.enemies2[index].animStarted = false;
                }

                // The player stands on this lift: carry them along with it
                if (this.playerX + 4 == this.enemies2[index].x && this.posY + 40 == this.enemies2[index].y && this.actionState == 0 && this.enemies2[index].y > GameTables.statTables[level - 1][index][7] && this.enemies2[index].facing == 0) {
                    this.enemies2[index].y2 = this.enemies2[index].y -= 2;
                    this.posY -= 2;
                    this.paused = true;
                }

                // Reaching either end releases the pause set while carrying. The lift moves 2 px
                // per call, so the distance between columns 6 and 7 must be even or these
                // equalities are never met.
                if (this.posY + 40 == GameTables.statTables[level - 1][index][7]) {
                    this.paused = false;
                }

                if (this.posY + 40 == GameTables.statTables[level - 1][index][6]) {
                    this.paused = false;
                }

                // The lift turns round at an end only when the player is not lined up with it. A
                // player standing on it keeps it parked.
                if (this.enemies2[index].y == GameTables.statTables[level - 1][index][7] && this.playerX + 4 != this.enemies2[index].x) {
                    this.enemies2[index].facing = 1;
                }

                if (this.enemies2[index].y == GameTables.statTables[level - 1][index][6] && this.playerX + 4 != this.enemies2[index].x) {
                    this.enemies2[index].facing = 0;
                }

                if (this.playerX + 4 == this.enemies2[index].x && this.posY + 40 == this.enemies2[index].y && this.actionState == 0 && this.enemies2[index].y < GameTables.statTables[level - 1][index][6] && this.enemies2[index].facing == 1) {
                    this.enemies2[index].y2 = this.enemies2[index].y += 2;
                    this.posY += 2;
                    this.paused = true;
                }
                break;
            case 5:
                if (!this.enemies2[index].phaseStarted) {
                    this.enemies2[index].phaseTime = this.now;
                    this.enemies2[index].phaseStarted = true;
                }

                if (this.now - this.enemies2[index].phaseTime > this.enemies2[index].delay) {
                    // Patrol between column 6 (left) and column 7 (right) at 4 px per call. Both
                    // ends must differ from the start x by a multiple of 4, or the turn checks
                    // below never match and x runs past the end.
                    if (this.enemies2[index].facing == 0 && this.enemies2[index].x < GameTables.statTables[level - 1][index][7]) {
                        this.enemies2[index].x += 4;
                    }

                    if (this.enemies2[index].facing == 1 && this.enemies2[index].x > GameTables.statTables[level - 1][index][6]) {
                        this.enemies2[index].x -= 4;
                    }

                    // A turn also clears phaseStarted, so the object waits its delay again at each
                    // end.
                    if (this.enemies2[index].facing == 0 && this.enemies2[index].x == GameTables.statTables[level - 1][index][7]) {
                        this.enemies2[index].facing = 1;
                        this.enemies2[index].phaseStarted = false;
                    }

                    if (this.enemies2[index].facing == 1 && this.enemies2[index].x == GameTables.statTables[level - 1][index][6]) {
                        this.enemies2[index].facing = 0;
                        this.enemies2[index].phaseStarted = false;
                    }

                    if (!this.enemies2[index].animStarted) {
                        this.enemies2[index].animTime = this.now;
                        this.enemies2[index].animStarted = true;
                    }

                    if (this.now - this.enemies2[index].animTime > 0L && this.now - this.enemies2[index].animTime < 200L) {
                        this.enemies2[index].srcY = 92;
                    }

                    if (this.now - this.enemies2[index].animTime > 200L) {
                        this.enemies2[index].srcY = GameTables.statTables[level - 1][index][3];
                        this.enemies2[index].animStarted = false;
                    }
                }
                break;
            case 6:
                if (!this.enemies2[index].phaseStarted) {
                    this.enemies2[index].phaseTime = this.now;
                    this.enemies2[index].phaseStarted = true;
                }

                if (this.now - this.enemies2[index].phaseTime > this.enemies2[index].delay) {
                    if (!this.enemies2[index].animStarted) {
                        this.enemies2[index].animTime = this.now;
                        this.enemies2[index].animStarted = true;
                    }

                    if (this.now - this.enemies2[index].animTime > 0L && this.now - this.enemies2[index].animTime < 200L) {
                        this.enemies2[index].y = GameTables.statTables[level - 1][index][6];
                        this.enemies2[index].facing = 1;
                        this.enemies2[index].srcY = 64;
                    }

                    if (this.now - this.enemies2[index].animTime > 200L && this.now - this.enemies2[index].animTime < 400L) {
                        this.enemies2[index].srcY = 48;
                    }

                    // After the delay the object shows at column 6 for 400 ms, with frames srcY 64
                    // then 48. It then returns to column 7 and waits the delay again.
                    if (this.now - this.enemies2[index].animTime > 400L) {
                        this.enemies2[index].srcY = 64;
                        this.enemies2[index].y = GameTables.statTables[level - 1][index][7];
                        this.enemies2[index].facing = 0;
                        this.enemies2[index].animStarted = false;
                        this.enemies2[index].phaseStarted = false;
                    }
                }
                break;
            case 7:
                if (this.enemies2[index].facing == 0) {
                    this.enemies2[index].x += 2;
                    // Type 7 ignores delay and moves 2 px on every call. It wraps to the opposite
                    // end instead of turning round.
                    if (this.enemies2[index].x >= GameTables.statTables[level - 1][index][7]) {
                        this.enemies2[index].x = GameTables.statTables[level - 1][index][6];
                    }
                }

                if (this.enemies2[index].facing == 1) {
                    this.enemies2[index].x -= 2;
                    if (this.enemies2[index].x <= GameTables.statTables[level - 1][index][6]) {
                        this.enemies2[index].x = GameTables.statTables[level - 1][index][7];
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
            System.out.println(new StringBuffer("RecordID =").append(this.saveStore.getNextRecordID()).toString());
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
                byte[] dataInputStream = this.saveStore.getRecord(1);
                DataInputStream dataOutputStream = new DataInputStream(new ByteArrayInputStream(dataInputStream));
                this.level = dataOutputStream.readByte();
                this.lives = dataOutputStream.readByte();
                this.hints = dataOutputStream.readByte();
                this.score = dataOutputStream.readInt();
                dataOutputStream.close();
                this.saveStore.closeRecordStore();
                System.out.println(new StringBuffer("in ").append(this.level).append(" ").append(this.lives).append(" ").append(this.hints).append(" ").append(this.score).toString());
                // The game state is set to 1 whether or not a save was found.
                MainCanvas.gameState = 1;
                // After a load the player starts at that level's spawn position from spriteOffsets
                // (x, y). level must be 1 or more.
                this.playerX = GameTables.spriteOffsets[this.level - 1][0];
                this.posY = GameTables.spriteOffsets[this.level - 1][1];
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
            byte[] where = this.moneyStore.getRecord(1);
            DataInputStream wt = new DataInputStream(new ByteArrayInputStream(where));

            try {
                // Layout is byte menuIndex, boolean deathTracked, byte bonusCount. On a read error
                // the fields keep their current values.
                this.menuIndex = wt.readByte();
                this.deathTracked = wt.readBoolean();
                this.bonusCount = wt.readByte();
                wt.close();
            } catch (IOException e) {
                ;
            }
        } catch (RecordStoreFullException e) {
            ;
        } catch (RecordStoreNotFoundException e) {
            // No stored options yet: create the store with the current values
            try {
                this.moneyStore = RecordStore.openRecordStore(this.moneyStoreName, true);
                ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream1 = new DataOutputStream(byteArrayOutputStream1);

                try {
                    // The new record stores the current field values, so the first load keeps the
                    // defaults.
                    dataOutputStream1.writeByte(this.menuIndex);
                    dataOutputStream1.writeBoolean(this.deathTracked);
                    dataOutputStream1.writeByte(this.bonusCount);
                    byte[] bytes = byteArrayOutputStream1.toByteArray();
                    this.moneyStore.addRecord(bytes, 0, bytes.length);
                    dataOutputStream1.close();
                } catch (IOException e1) {
                    ;
                }
            } catch (RecordStoreFullException e1) {
                ;
            } catch (RecordStoreNotFoundException e1) {
                ;
            } catch (RecordStoreException e1) {
                ;
            }
        } catch (RecordStoreException e) {
            ;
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
            VolumeControl volumeControl = (VolumeControl) ((Controllable) this.music).getControl("VolumeControl");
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
