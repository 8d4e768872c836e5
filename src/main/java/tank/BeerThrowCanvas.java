/*
 * Runs a two-boat artillery game on a 176x208 full-screen canvas, with a menu, a map and name
 * screen, alternating player and enemy turns, stage and result screens, and a top-five table kept
 * in record stores. screenState picks both what paint draws and how keyPressed reacts. Keys only
 * set flags such as aimUp, movingLeft, powerFrozen and powerDone; the thread that startGame starts
 * reads those flags each frame in run, moves the shell, applies hits and changes screenState. The
 * round's scene lives in the static StatusBar and Cannon fields and the shared Cannon.bullet, and
 * resetRound must rebuild it before a turn. Hit animations are a handshake: run steps
 * animationStep through 1..3 with repaints and half-second sleeps, paint sets animationDone after
 * drawing step 3, and run waits for that before it moves on.
 */
package tank;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runnable, so startGame can hand this same object to the game thread. The fields below are shared
 * between that thread and the key and paint callbacks.
 */
public class BeerThrowCanvas 
    extends FullCanvas 
    implements Runnable, GameConstants{
    
    /**
     * screenState holds one of these codes. paint and keyPressed switch on it, while run does turn
     * work only in STATE_READY (the player's turn) and STATE_ENEMY_TURN. Each paused code draws
     * the same scene as its turn plus a pause box, and a -7 press returns to that turn.
     */
    private static final int STATE_MENU = 0;
    private static final int STATE_STAGE_START = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_PLAYER_PAUSED = 3;
    private static final int STATE_RESULT = 4;
    private static final int STATE_CONFIRM = 5;
    private static final int STATE_TOP5 = 6;
    private static final int STATE_NAME_ENTRY = 7;
    private static final int STATE_SETTINGS = 9;
    private static final int STATE_HELP_SCREEN = 10;
    private static final int STATE_ENEMY_TURN = 11;
    private static final int STATE_STAGE_WON = 12;
    private static final int STATE_RANKING = 13;
    private static final int STATE_ENEMY_PAUSED = 14;
    /**
     * Used to show the help form on the same Display and to quit from the menu.
     */
    private PirateMIDlet midlet;
    /**
     * Set by startGame. While it is non-null, a later startGame call does not start another
     * thread.
     */
    private Thread gameThread;
    
    /**
     * Index 0 is a space and 1..26 are a..z. keyDigits and topNames store indexes into this array,
     * so a stored 0 draws as a blank and the default table names 1..5 draw as aaa..eee.
     */
    private char[] alphabet = {
        ' ', 'a', 'b', 'c', 'd',
        'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p',
        'q', 'r', 's', 't', 'u', 'v',
        'w', 'x', 'y', 'z'
    };
    
    private boolean introShown;
    /**
     * Two-way selector shared by the leave dialog (true means leave) and the map screen (true
     * starts the game, false goes back to the menu). A -5 or -6 press acts on whichever side it
     * marks.
     */
    private boolean leftSelected;
    private boolean threadStarted;
    /**
     * Cursor on the settings screen only. It is copied into soundOn when the choice is confirmed.
     */
    private boolean soundEnabled;
    private int phaseCounter;
    /**
     * volatile because the key-event thread writes it and the game thread reads it on every pass
     * of run.
     */
    private volatile int screenState;
    /**
     * 1..3. Finishing stage 3 sends the game to the result screen and resets this to 1. It also
     * sets how wide the enemy's aim error can be.
     */
    private int stageNumber;
    /**
     * Remembers which turn opened the leave dialog, so choosing to stay returns to STATE_READY or
     * STATE_ENEMY_TURN.
     */
    private int returnState;
    private int frameTicks;
    /**
     * Set to 1 by paint while the result screen shows a win. The ranking screen then keeps the
     * score for one paint before zeroing it.
     */
    private int resultFlag;
    /**
     * Target frame rate. run waits out the rest of a 1000 / 40 = 25 ms frame.
     */
    private int framesPerSecond;
    /**
     * Horizontal and vertical shell speeds solved at the enemy turn's setup. updateEnemyShot
     * passes them to updateBullet in the same order as the player's playerShotX and playerShotY.
     */
    private int enemyVelocity;
    private int enemyVelocityScaled;
    /**
     * Player shot components from power and barrel angle. They are recomputed every frame once
     * powerDone is set.
     */
    private int playerShotX;
    private int playerShotY;
    private long elapsedTime;
    private long measuredFps;
    /**
     * Can go below zero, because each sinking of the player's boat takes SINK_SCORE off.
     */
    private long score;
    /**
     * 0..4 on the main menu, wrapping at both ends. The map screen also uses it for the selector's
     * y.
     */
    private int menuIndex;
    private boolean scoreSaved;
    private Image coverImage;
    private Image selectImage;
    private Image unusedImage;
    private Image menuImage;
    private Image map1Image;
    private Image map2Image;
    private Image map3Image;
    private Image gunImage;
    private Image enemyGunImage;
    private Image lostImage;
    private Image unusedImage2;
    private Image settingImage;
    private Image recordImage;
    private Image map3SmallImage;
    private Image map2SmallImage;
    private Image map1SmallImage;
    private Image headImage;
    private Image leaveImage;
    private Image winImage;
    private Image readyImage;
    private Image goImage;
    /**
     * 0..2. Picks map1..map3 for the background and the small preview; it advances with each
     * cleared stage and wraps.
     */
    private int mapIndex;
    /**
     * Set to 1 by run when the last enemy of a stage sinks. run then goes to STATE_STAGE_WON, or
     * to a win on the result screen after stage 3.
     */
    private int roundWonFlag;
    private int unusedValue = 0;
    /**
     * Held-key flags set by keyPressed and cleared by keyReleased and resetRound. scrollOnInput
     * reads the two move flags each frame.
     */
    private boolean movingLeft;
    private boolean movingRight;
    private boolean aimUp;
    private boolean aimDown;
    private boolean unusedFlag;
    /**
     * Handshake between the two threads. paint sets it once it has drawn the last explosion frame,
     * and run waits for it before leaving a hit animation.
     */
    private volatile boolean animationDone;
    /**
     * Set by aiAim when the enemy reaches its firing spot. From then on the enemy power charge
     * stops, updateEnemyShot moves the shell, and the power bar shows enemyVelocity.
     */
    public boolean enemyFiring;
    /**
     * Set when a boat's health reaches zero. paint then hides that boat and draws its sinking
     * overlay until animation step 3 clears the flag.
     */
    public boolean enemySunk;
    public boolean playerSunk;
    public boolean soundOn;
    /**
     * True from a shell landing until the next turn's setup. run uses it to set up a turn once,
     * paint to draw explosion frames in place of the shell, and keyPressed to ignore leave and
     * pause. It also mutes the flight sound.
     */
    private boolean roundReset;
    /**
     * Set when a shell damaged the enemy boat. While it is set and the enemy is still afloat,
     * paint draws the damage icons instead of the enemy's status. enemyHitFlag does the same for
     * the player's boat and can be set by either shell.
     */
    private boolean playerHitFlag;
    private boolean enemyHitFlag;
    /**
     * False until the first letter is typed, and false again after all letters are deleted. paint
     * shows the typed name only while it is true.
     */
    private boolean keySequenceActive;
    /**
     * Enemies still to sink in the current stage, 3 at the start. The status bars receive it
     * together with leftLives.
     */
    private int enemiesLeft;
    /**
     * Player's boats left in the game. At zero the game ends on the result screen as a loss.
     */
    private int leftLives;
    /**
     * Five best scores, highest first, rank 0 at the top. loadTop5 and saveScore refill it from
     * the record stores.
     */
    public static long[] topScores = {
        0, 0, 0, 0, 0
    };
    
    /**
     * topNames[letter][rank] holds three alphabet indexes per rank, so topNames[0][2] is the first
     * letter of the third-place name.
     */
    public static long[][] topNames = {
        {
            0, 0, 0, 0, 0
        }, 
        
        {
            0, 0, 0, 0, 0
        }, 
        
        {
            0, 0, 0, 0, 0
        }
    };
    
    /**
     * Time of the last press of each letter key, indexed by enterDigit's slot 1..8. A press more
     * than 10 s after the last press of the same key starts a new letter.
     */
    public static long[] comboTimes = {
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Rank that saveScore gave the new score: -1 if it made no rank, -6 if the record stores
     * failed.
     */
    private int newRecordIndex;
    /**
     * Cursor 0..2 into keyDigits for the name being typed.
     */
    private int keyCount;
    /**
     * Base code of the last letter key pressed, or -1 when there is none. Pressing the same key
     * again cycles the letter instead of adding one.
     */
    private int lastKey;
    /**
     * Counts presses of the current letter key, starting above one after the first press. Its
     * remainder picks the letter in enterDigit.
     */
    private int keyRepeat;
    /**
     * The three alphabet indexes of the typed name. saveScore copies them into the table as the
     * new entry's name.
     */
    private int[] keyDigits = {
        0, 0, 0
    };
    
    /**
     * Enemy turn state: the x the enemy walks to, its direction (1 means toward smaller x), the
     * aim error, a random draw 0..14 that picks over or short and the wind's sign, the aimed
     * landing point, and the distance the shell must cover.
     */
    private int enemyTargetX;
    private int enemyDirection;
    private int aimErrorRange;
    private int randomSign;
    private int targetAim;
    private int aimDelta;
    /**
     * Enemy-turn wind, -2..2. The aim solver draws it, and the wind bar shows it during the enemy
     * turn.
     */
    private int windX;
    /**
     * 7..11. The enemy shell's vertical speed is set to twice this, and it enters the aim formula.
     */
    private int projectileRange;
    /**
     * Horizontal scroll added to world x when drawing. The enemy turn also subtracts 176, so that
     * scene starts one screen to the right.
     */
    private int viewOffset;
    /**
     * 0 while no explosion plays, then 1..3 for the three frames that run steps through.
     */
    private int animationStep;
    /**
     * Set by the player-turn setup so the next timer step restarts the 20 s clock at zero.
     */
    private int startFlag = 0;
    /**
     * The first fire press sets powerFrozen, which stops the power charge and blocks the aim and
     * move keys. The second press sets powerDone, and the shell flies with the frozen power.
     */
    private boolean powerDone;
    private boolean powerFrozen;
    /**
     * Set after 10 s of a player turn without a shot. paint then shows the seconds left.
     */
    private boolean timeWarning;
    private long roundStartMillis;
    private long pauseMillis;
    /**
     * Cycles 1..40, one step per frame, until frozen. The bar is powerLevel * 5 / 2 px wide, so 40
     * fills its 100 px.
     */
    private int powerLevel;
    /**
     * Player-turn wind, -2..2, drawn by randomizeWind at each player-turn setup.
     */
    private int windForce;
    /**
     * Shared by the wind draw and the enemy aim solver.
     */
    public static Random random = new Random();
    /**
     * After setup this is 15, 30, 45, 60 or 75, or it keeps its last value if both speeds are
     * equal. It only places the enemy gun image, so it must be an angle that sinScaled knows.
     */
    private int enemyAngle;
    private int unusedCounter = 0;
    /**
     * Scene of the current round, replaced by resetRound: a StatusBar with each boat's x, health
     * and y, and a Cannon for each side. Cannon.bullet is the single shell that both turns share.
     */
    public static StatusBar playerTarget;
    public static StatusBar enemyTarget;
    public static Cannon playerCannon;
    public static Cannon enemyCannon;
    private SoundPlayer soundPlayer;
    private int keyCombo = 0;
    /**
     * Milliseconds used so far in the current player turn. run builds it up frame by frame from
     * lastFrameTime - frameStart.
     */
    private long timerMillis = 0L;
    private long lastFrameTime = 0L;
    private long frameStart = 0L;
    private HelpForm helpScreen;
    /**
     * Set when the canvas is hidden for anything other than help. run idles while it is set, and
     * the next key press only clears it.
     */
    private boolean skipNextKey = false;
    boolean helpShown = false;    
    /**
     * Sets the starting state: menu screen, 40 fps, stage 1, three enemies and three lives, sound
     * on. The images come from the /pic resources. One IOException stops the loading, so every
     * image after the failing one stays null.
     */
    public BeerThrowCanvas(PirateMIDlet midlet) {
        this.midlet = midlet;
        
        screenState = 0;
        score = 0L;
        this.animationDone = false;
        this.framesPerSecond = 40;
        this.menuIndex = 0;
        this.stageNumber = 1;
        this.enemiesLeft = 3;
        this.leftLives = 3;
        this.introShown = true;
        this.soundEnabled = true;
        this.soundOn = true;
        this.leftSelected = true;
        this.resultFlag = 0;
        this.keyCount = 0;
        this.keySequenceActive = false;
        this.scoreSaved = false;
        this.enemyAngle = 0;
        
        try {
            this.soundPlayer = new SoundPlayer();
            
            // Created only here. resetRound moves these same two objects into place each round.
            playerCannon = new Cannon(1);
            enemyCannon = new Cannon(0);
            
            coverImage = Image.createImage("/pic/cover.png");
            map1Image = Image.createImage("/pic/map1.png");
            map2Image = Image.createImage("/pic/map2.png");
            map3Image = Image.createImage("/pic/map3.png");
            gunImage = Image.createImage("/pic/gun1.png");
            enemyGunImage = Image.createImage("/pic/gun2.png");
            settingImage = Image.createImage("/pic/Setting.png");
            recordImage = Image.createImage("/pic/Rcdbg.png");
            headImage = Image.createImage("/pic/head.png");
            menuImage = Image.createImage("/pic/menu1.png");
            selectImage = Image.createImage("/pic/select.png");
            map1SmallImage = Image.createImage("/pic/map1-1.png");
            map2SmallImage = Image.createImage("/pic/map2-2.png");
            map3SmallImage = Image.createImage("/pic/map3-3.png");
            leaveImage = Image.createImage("/pic/leave.png");
            winImage = Image.createImage("/pic/win.png");
            lostImage = Image.createImage("/pic/lost.png");
            readyImage = Image.createImage("/pic/ready.png");
            goImage = Image.createImage("/pic/go.png");
            
        } catch (IOException ex) {
            System.out.println("Can't Create back Image!");
        }
    }

    /**
     * Draws the screen for screenState; run calls repaint on each turn frame. paint also changes
     * state: it ends explosion flags, saves the score, and sets or clears resultFlag and
     * roundWonFlag, so a redraw has side effects.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 208);

        
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        switch (screenState) {
            case STATE_MENU:
                graphics.drawImage(coverImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);
                // The selector sits at y 122 + 17 * menuIndex, so item 2 is at y 156.
                graphics.drawImage(selectImage, 7, 122 + menuIndex * 17, 20);               
                break;
                
            case STATE_STAGE_START:
                // At most one of the three map checks matches. A mapIndex outside 0..2 leaves only
                // the white background.
                if (mapIndex == 0) {
                    graphics.drawImage(map1Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                if (mapIndex == 1) {
                    graphics.drawImage(map2Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                if (mapIndex == 2) {
                    graphics.drawImage(map3Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                graphics.drawImage(headImage, 88, 50, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(255, 255, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                graphics.drawString(" \u7b2c " + stageNumber + " \u5173 ", 92, 198, Graphics.HCENTER | Graphics.BOTTOM);
                // Cleared here so that a later sinking in this stage returns to play instead of
                // the stage-won screen.
                this.roundWonFlag = 0;                
                break;
            // The enemy turn draws world x at x - 176 + viewOffset. With viewOffset 0, the enemy
            // at x 310 shows at 134 and the player at x 40 falls off the left edge.
            case STATE_ENEMY_TURN:
            case STATE_ENEMY_PAUSED:            
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                
                if (mapIndex == 0) {
                    graphics.drawImage(map1Image, -176 + viewOffset, 208, Graphics.LEFT | Graphics.BOTTOM);
                }
                
                if (mapIndex == 1) {
                    graphics.drawImage(map2Image, -176 + viewOffset, 208, Graphics.LEFT | Graphics.BOTTOM);
                }
                
                if (mapIndex == 2) {
                    graphics.drawImage(map3Image, -176 + viewOffset, 208, Graphics.LEFT | Graphics.BOTTOM);
                }
                
                if (playerCannon != null && enemyCannon != null) {
                    // A boat is left out once sunk. playerSunk hides the player's boat and
                    // enemySunk hides the enemy's.
                    if (playerSunk != true) {
                        playerCannon.drawBoat(graphics, -176 + viewOffset);
                    }
                    
                    if (enemySunk != true) {
                        enemyCannon.drawBoat(graphics, -176 + viewOffset);
                    }
                }
                
                graphics.setColor(0, 0, 0);
                graphics.drawString("\u5206\u6570:".concat(String.valueOf(score)), 5, 5, Graphics.TOP | Graphics.LEFT);
                if (playerTarget != null && enemyTarget != null) 
                {
                    // While the enemy is being hit, its status is replaced by the damage icons,
                    // unless it is sinking.
                    if (playerHitFlag != true || enemySunk == true) {
                        enemyTarget.drawStatus(graphics, -176 + viewOffset, leftLives, enemiesLeft);
                    }                    
                    
                    if (enemyHitFlag != true || playerSunk == true) {
                        playerTarget.drawStatus(graphics, viewOffset - 176, leftLives, enemiesLeft);
                    }
                    
                    // Health bars: each side has a 30 px red bar with a yellow fill of health * 5
                    // px. The player's fills rightwards from x 45 and the enemy's leftwards from x
                    // 131, so enemy health 4 fills 111..131.
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(45, 178, 30, 3);
                    graphics.drawRect(101, 178, 30, 3);
                    graphics.setColor(252, 69, 65);
                    graphics.fillRect(45, 178, 30, 3);
                    graphics.fillRect(101, 178, 30, 3);
                    graphics.setColor(255, 255, 0);
                    graphics.fillRect(45, 178, playerTarget.health * 5, 3);
                    graphics.fillRect(131 - enemyTarget.health * 5, 178, enemyTarget.health * 5, 3);
                }

                // Wind bar: a positive value fills 20 px per unit rightwards from x 50, and a
                // negative one fills leftwards from x 150. windX 2 fills 50..90, and -1 fills
                // 130..150.
                graphics.setColor(255, 255, 255);
                graphics.drawRect(50, 201, 40, 3);
                graphics.drawRect(110, 201, 40, 3);
                graphics.setColor(255, 255, 0);
                graphics.drawString("\u98ce\u529b \u5de6 ", 5, 208, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("\u53f3 ", 162, 208, Graphics.LEFT | Graphics.BOTTOM);
                if (windX > 0) {
                    graphics.fillRect(50, 201, windX * 20, 3);
                } else {
                    graphics.fillRect(150 + windX * 20, 201, -windX * 20, 3);
                }
                
                graphics.setColor(255, 255, 255);
                graphics.drawRect(50, 190, 100, 3);
                graphics.setColor(255, 255, 0);
                graphics.drawString("\u529b\u5ea6 ", 5, 197, Graphics.LEFT | Graphics.BOTTOM);
                // Before firing, the bar shows the charging powerLevel. Once the enemy fires it
                // shows enemyVelocity, so 20 gives 50 px.
                if (enemyFiring != true) {
                    graphics.fillRect(50, 190, powerLevel * 5 / 2, 3);
                } else {
                    graphics.fillRect(50, 190, enemyVelocity * 5 / 2, 3);
                }

                // The gun image sits 40 px from the enemy cannon along its barrel, to its left;
                // sinScaled(90 - angle) is the cosine. At enemyAngle 30 that is 40 * 8660 / 10000
                // = 34 px left and 40 * 5000 / 10000 = 20 px up from GROUND_Y.
                graphics.drawImage(enemyGunImage, -176 + enemyCannon.getX() - 40 * sinScaled(90 - enemyAngle) / 10000 + viewOffset, GROUND_Y - 40 * sinScaled(enemyAngle) / 10000, Graphics.HCENTER | Graphics.BOTTOM);

                if (enemyCannon != null && Cannon.bullet != null) {
                    // roundReset set means the shell has landed, so the explosion frame for
                    // animationStep is drawn in its place.
                    if (roundReset != true) {
                        Cannon.bullet.drawBullet(graphics, -176 + viewOffset);
                    } else {
                        if (animationStep == 1) {
                            Cannon.bullet.drawBomb1(graphics, -176 + viewOffset);
                        } else if (animationStep == 2) {
                            Cannon.bullet.drawBomb2(graphics, -176 + viewOffset);
                        } else {
                            Cannon.bullet.drawBomb3(graphics, -176 + viewOffset);
                        }

                        // At the last frame the enemy shot ends, which stops updateEnemyShot from
                        // moving the shell.
                        if (animationStep == 3) {
                            enemyFiring = false;
                        }

                        // Only the player's boat can be hurt by the enemy shell, so only the
                        // player's sinking overlay or damage icons are drawn here.
                        if (playerSunk == true && enemyHitFlag == true && playerCannon != null) {
                            playerCannon.drawOverlayAlt(graphics, -176 + viewOffset);
                            
                            if (animationStep == 3) {
                                playerSunk = false;
                                enemyHitFlag = false;
                                enemyFiring = false;
                            }
                        } else if (enemyHitFlag == true && playerTarget != null) {
                            if (animationStep == 1) {
                                playerTarget.drawIcon(graphics, viewOffset);
                            } else if (animationStep == 2) {
                                playerTarget.drawIconSecond(graphics, viewOffset);
                            } else {
                                playerTarget.drawIconThird(graphics, viewOffset);
                            }
                            
                            if (animationStep == 3) {
                                enemyHitFlag = false;
                                enemyFiring = false;
                            }
                        }
                        // Releases run, which waits on animationDone after its third step.
                        if (animationStep > 2) {
                            animationDone = true;
                        }
                    }
                }
                // The enemy-turn pause shares this drawing path. Only STATE_ENEMY_PAUSED adds the
                // pause box.
                if (screenState == STATE_ENEMY_PAUSED) {
                    graphics.setColor(102, 0, 102);
                    graphics.fillRect(55, 63, 66, 35);
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(57, 65, 61, 30);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u6682\u505c!", 88, 75, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case STATE_READY:
            case STATE_PLAYER_PAUSED:                
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                
                if(mapIndex == 0) {
                    graphics.drawImage(map1Image, viewOffset, 208, Graphics.BOTTOM | Graphics.LEFT);
                }
                
                if(mapIndex == 1) {
                    graphics.drawImage(map2Image, viewOffset, 208, Graphics.BOTTOM | Graphics.LEFT);
                }
                
                if(mapIndex == 2) {
                    graphics.drawImage(map3Image, viewOffset, 208, Graphics.BOTTOM | Graphics.LEFT);
                }
                
                // The ready image shows until the first fire press freezes the power. The go image
                // then shows until the second press fires.
                if (powerFrozen != true) { 
                    graphics.drawImage(readyImage, 88, 20, 17);
                }
                if (powerFrozen == true && powerDone != true) {    
                    graphics.drawImage(goImage, 88, 20, 17);
                }
                
                if (playerCannon != null && enemyCannon != null) { 
                    if (playerSunk != true) {
                        playerCannon.drawBoat(graphics, viewOffset);
                    }
                    
                    if (enemySunk != true) {
                        enemyCannon.drawBoat(graphics, viewOffset);
                    }
                }
                
                graphics.setColor(0, 0, 0);
                graphics.drawString("\u5206\u6570:".concat(String.valueOf(score)), 5, 5, 20);
                
                if (playerTarget != null && enemyTarget != null) {
                    if (playerHitFlag != true || enemySunk == true) {
                        enemyTarget.drawStatus(graphics, viewOffset, leftLives, enemiesLeft);
                    } 
                    
                    if (enemyHitFlag != true || playerSunk == true) {
                        playerTarget.drawStatus(graphics, viewOffset, leftLives, enemiesLeft);
                    }
                    
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(45, 178, 30, 3);
                    graphics.drawRect(101, 178, 30, 3);
                    graphics.setColor(252, 69, 65);
                    graphics.fillRect(45, 178, 30, 3);
                    graphics.fillRect(101, 178, 30, 3);
                    graphics.setColor(255, 255, 0);
                    graphics.fillRect(45, 178, playerTarget.health * 5, 3);
                    graphics.fillRect(131 - enemyTarget.health * 5, 178, enemyTarget.health * 5, 3);
                }
                
                graphics.setColor(255, 255, 255);
                graphics.drawRect(50, 201, 40, 3);
                graphics.drawRect(110, 201, 40, 3);
                graphics.setColor(255, 255, 0);
                graphics.drawString("\u98ce\u529b \u5de6 ", 5, 208, 36);
                graphics.drawString("\u53f3 ", 162, 208, 36);
                
                if (windForce > 0) {
                    graphics.fillRect(50, 201, windForce * 20, 3);
                } else {
                    graphics.fillRect(150 + windForce * 20, 201, -windForce * 20, 3);
                }
                
                graphics.setColor(255, 255, 255);
                graphics.drawRect(50, 190, 100, 3);
                graphics.setColor(255, 255, 0);
                graphics.drawString("\u529b\u5ea6 ", 5, 197, 36);
                graphics.fillRect(50, 190, powerLevel * 5 / 2, 3); 
                // The player's gun image sits 35 px from the cannon along its angle, to its right.
                // If getAngle returns an angle that sinScaled lacks, 35 * -1 / 10000 truncates to
                // 0, so the gun sits at the cannon's x and at GROUND_Y.
                graphics.drawImage(gunImage, playerCannon.getX() + 35 * sinScaled(90 - playerCannon.getAngle()) / 10000 + viewOffset, GROUND_Y - 35 * sinScaled(playerCannon.getAngle()) / 10000, Graphics.LEFT | Graphics.BOTTOM);
                
                if (timeWarning == true) {
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    // Seconds left of the 20 s turn: timerMillis 12500 shows 20 - 12 = 8.
                    graphics.drawString(" ".concat(String.valueOf(20 - timerMillis / 1000)), 166, 10, Graphics.TOP | Graphics.RIGHT);
                }
                
                // run tests the player's shell against both boats, so in this scene either boat
                // can show damage or sink in the same explosion.
                if (playerCannon != null && Cannon.bullet != null) {
                    if (roundReset != true) {
                        Cannon.bullet.drawBullet(graphics, viewOffset);
                    } else {
                        if (animationStep == 1) {
                            Cannon.bullet.drawBomb1(graphics, viewOffset);
                        } 
                        if (animationStep == 2) {
                            Cannon.bullet.drawBomb2(graphics, viewOffset);
                        } 
                        if (animationStep == 3) {
                            Cannon.bullet.drawBomb3(graphics, viewOffset);
                        } 
                        // The enemy's sinking overlay takes the place of its damage icons. Both
                        // end at step 3.
                        if (enemySunk == true && playerHitFlag == true && enemyCannon != null) {
                            enemyCannon.drawOverlay(graphics, viewOffset);
                            
                            if (animationStep == 3) {
                                enemySunk = false;
                                playerHitFlag = false;
                            }
                        } else if (playerHitFlag == true && enemyTarget != null) {
                            if (animationStep == 1) {
                                enemyTarget.drawIcon(graphics, viewOffset);
                            }
                            if (animationStep == 2) {
                                enemyTarget.drawIconSecond(graphics, viewOffset);
                            }
                            if (animationStep == 3) {
                                enemyTarget.drawIconThird(graphics, viewOffset);
                            }

                            if (animationStep == 3) {
                                playerHitFlag = false;
                            }
                        }
                        if (playerSunk == true && enemyHitFlag == true && playerCannon != null) {
                            playerCannon.drawOverlayAlt(graphics, viewOffset);
                            
                            if (animationStep == 3) {
                                playerSunk = false;
                                enemyHitFlag = false;
                            }
                        } else if (enemyHitFlag == true && playerTarget != null) {
                            if (animationStep == 1) {
                                playerTarget.drawIcon(graphics, viewOffset);
                            }
                            if (animationStep == 2) {
                                playerTarget.drawIconSecond(graphics, viewOffset);
                            }
                            if (animationStep == 3) {
                                playerTarget.drawIconThird(graphics, viewOffset);
                            }

                            if (animationStep == 3) {
                                enemyHitFlag = false;
                            }
                        }
                        if (animationStep > 2) {
                            animationDone = true;
                        } 
                     }
                }
                
                // STATE_PLAYER_PAUSED is the paused player's turn. It draws the same scene as
                // STATE_READY plus the pause box.
                if (screenState == STATE_PLAYER_PAUSED) {
                    graphics.setColor(102, 0, 102);
                    graphics.fillRect(55, 63, 66, 35);
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(57, 65, 61, 30);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u6682\u505c!", 88, 75, Graphics.HCENTER | Graphics.TOP);
                }
                break;
                
            case STATE_RESULT: 
                if (mapIndex == 0) {
                    graphics.drawImage(map1Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                }
                              
                if (mapIndex == 1) {
                    graphics.drawImage(map2Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                } 
                
                if (mapIndex == 2) {
                    graphics.drawImage(map3Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                // On a win this shows the win image and sets resultFlag, so the result screen
                // keeps the score. roundWonFlag is cleared when the result screen is left.
                if (roundWonFlag == 1) {
                    graphics.drawImage(winImage, 88, 104, Graphics.HCENTER | Graphics.TOP);
                    this.resultFlag = 1;
                } else {
                    graphics.drawImage(lostImage, 88, 104, Graphics.HCENTER | Graphics.TOP);
                }
                
                break;
                
            case STATE_CONFIRM:
                // The leave dialog always uses map1 as its backdrop. The selector sits at y 109
                // for leave and y 124 for stay.
                graphics.drawImage(map1Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(leaveImage, 88, 73, Graphics.HCENTER | Graphics.TOP);
                
                if (leftSelected == true) {
                    graphics.drawImage(selectImage, 108, 109, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    graphics.drawImage(selectImage, 108, 124, Graphics.VCENTER | Graphics.LEFT);
                }
                
                break;
                
            case STATE_TOP5:
                graphics.drawImage(recordImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);

                // Rows are 28 px apart starting at y 87, with the score at x 126 and the three
                // letters at x 70, 80 and 90.
                for (int i = 0; i < 5; ++i) {
                    graphics.drawString(" ".concat(String.valueOf(topScores[i])), 126, 87 + i * 28, Graphics.LEFT | Graphics.BOTTOM);

                    for (int j = 0; j < 3; ++j) {
                        graphics.drawChar(alphabet[(int) topNames[j][i]], 70 + j * 10, 87 + i * 28, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }
                
                break;
                
            // Shows the cover and a preview of mapIndex with the start/back selector. Once a
            // letter is typed, it also shows the three name letters at x 48, 63 and 78.
            case STATE_NAME_ENTRY: 
                graphics.drawImage(coverImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(menuImage, 88, 45, Graphics.HCENTER | Graphics.TOP);
               
                if (mapIndex == 0) {
                    graphics.drawImage(map1SmallImage, 88, 149, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                if(mapIndex == 1) {
                    graphics.drawImage(map2SmallImage, 88, 149, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                if (mapIndex == 2) {
                    graphics.drawImage(map3SmallImage, 88, 149, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                if (leftSelected == true) {
                    // menuIndex is 0 when this screen is reached from the menu, so the selector
                    // sits at y 151.
                    graphics.drawImage(selectImage, 32, 151 + menuIndex * 14, 20);
                } else {
                    graphics.drawImage(selectImage, 106, 151 + menuIndex * 14, 20);               
                }

                if (keySequenceActive == true) {
                    graphics.setColor(0, 0, 255);
                    graphics.drawChar(alphabet[keyDigits[0]], 48, 90, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawChar(alphabet[keyDigits[1]], 63, 90, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawChar(alphabet[keyDigits[2]], 78, 90, Graphics.LEFT | Graphics.BOTTOM);
                }
                  
                break;
                
            case STATE_SETTINGS: 
                graphics.drawImage(coverImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(settingImage, 88, 48, Graphics.HCENTER | Graphics.TOP);
                
                // The selector sits at x 75 when sound is chosen on and at x 118 when it is off.
                if (soundEnabled == true) {
                    graphics.drawImage(selectImage, 75, 112, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    graphics.drawImage(selectImage, 118, 112, Graphics.VCENTER | Graphics.LEFT);
                }
                    
                break;
                
            case STATE_RANKING:
                // The score is saved once per visit, guarded by scoreSaved. Any menu key clears
                // the flag, and quitting from the leave dialog sets it first, so a quit game is
                // not recorded. The save comes before the zeroing below, so the table sees the
                // final score.
                if (scoreSaved != true) {
                    saveScore();
                    scoreSaved = true;
                }
                
                graphics.drawImage(recordImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);

                for (int i = 0; i < 5; ++i) {
                    graphics.drawString(" ".concat(String.valueOf(topScores[i])), 126, 87 + i * 28, Graphics.LEFT | Graphics.BOTTOM);

                    for (int j = 0; j < 3; ++j) {
                        graphics.drawChar(alphabet[(int) topNames[j][i]], 70 + j * 10, 87 + i * 28, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }
                
                // After a win, the result screen set resultFlag, so the first ranking paint keeps
                // the score and clears the flag, and later paints zero it. After a loss the score
                // is zeroed at once. Either way saveScore has already run.
                if (resultFlag == 0) {
                    score = 0L;
                } else {
                    resultFlag = 0;
                }
                
                break; 
            
            case STATE_STAGE_WON:
                if (mapIndex == 0) {
                    graphics.drawImage(map1Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                if (mapIndex == 1) {
                    graphics.drawImage(map2Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);                        
                }
                
                if (mapIndex == 2) {
                    graphics.drawImage(map3Image, 88, 208,Graphics. HCENTER | Graphics.BOTTOM);
                }
                
                // Also cleared here, since this screen can repaint before the stage start screen
                // runs.
                graphics.drawImage(winImage, 88, 106, Graphics.HCENTER | Graphics.TOP);
                this.roundWonFlag = 0;
                 
                break;
        } 
    }

    // Sine of an angle in degrees, scaled by 10000; -1 for angles without a table entry.
    public int sinScaled(int angle) {
        // Only 13 angles resolve. Callers pass 90 - angle for the cosine, so both an angle and its
        // complement must be listed: 30 gives 5000 and 60 gives 8660. Because callers compute
        // radius * result / 10000, a -1 result truncates to 0 for any radius under 10000.
        if (angle == 0) {
            return 0;
        } 
        else if (angle == 10) {
            return 1736;
        } 
        else if (angle == 15) {
            return 2588;
        } 
        else if (angle == 20) {
            return 3420;
        } 
        else if (angle == 30) {
            return 5000;
        } 
        else if (angle == 40) {
            return 6428;
        } 
        else if (angle == 45) {
            return 7071;
        } 
        else if (angle == 50) {
            return 7660;
        } 
        else if (angle == 60) {
            return 8660;
        } 
        else if (angle == 70) {
            return 9397;
        } 
        else if (angle == 75) {
            return 9659;
        } 
        else if (angle == 80) {
            return 9848;
        } 
        else if (angle == 90) {
            return 10000;
        } 
        else {
            return -1;
        }
    }

    /**
     * Steps powerLevel once per call until powerFrozen. After 40 it restarts at 1, so at 40 fps
     * one sweep takes about a second.
     */
    public void chargePower() {
        if (!powerFrozen) {
            if (powerLevel < 40) {
                ++powerLevel;
            } else {
                powerLevel = 0;
                ++powerLevel;
            }
        }
    }

    /**
     * The same sweep for the enemy turn, on the shared powerLevel, until enemyFiring. The enemy
     * shot itself uses enemyVelocity, so this value only feeds the bar.
     */
    public void chargeEnemyPower() {
        if (!enemyFiring) {
            if (powerLevel < 40) {
                ++powerLevel;
            } else {
                powerLevel = 0;
                ++powerLevel;
            }
        }
    }

    /**
     * nextInt() % 3 is -2..2, and its absolute value is 0..2. A second draw negates it about half
     * the time, giving -2..2.
     */
    public void randomizeWind() {
        windForce = Math.abs(random.nextInt() % 3);
        if (Math.abs(random.nextInt() % 2) < 1) {
            windForce = -windForce;
        }
    }

    /**
     * Called only from keyPressed, so each press turns the barrel one step through adjustAngle.
     * The flags stay set until release, so pressing one key while the other is held applies both.
     */
    public void adjustAim() {
        if (aimUp) {
            playerCannon.adjustAngle(3);
        }
        if (aimDown) {
            playerCannon.adjustAngle(4);
        }
    }

    /**
     * Runs every player frame but acts only after the second fire press. Power and angle split
     * into x and y speeds: power 30 at 45 degrees gives 30 * 7071 / 10000 = 21 for each.
     */
    public void updatePlayerShot() {
        if (powerDone) {
            playerShotX = powerLevel * sinScaled(90 - playerCannon.getAngle()) / 10000;
            playerShotY = powerLevel * sinScaled(playerCannon.getAngle()) / 10000;
            playerCannon.updateBullet(playerShotX, playerShotY, windForce);
            
            // Plays the flight sound each frame until the landing sets roundReset.
            if (soundOn && !roundReset) {
                soundPlayer.playSecondary();
            }
            
            // While the shell is between x 100 and x 276, the view follows it and keeps it at
            // screen x 100. Shell x 200 gives viewOffset -100.
            if (Cannon.bullet.getX() > 100 && Cannon.bullet.getX() < 276) {
                viewOffset = 100 - Cannon.bullet.getX();
            }
            
            // Caps the scroll at one screen width.
            if (viewOffset > 176) {
                viewOffset = 176;
            }
        }
    }

    /**
     * Enemy counterpart of updatePlayerShot. The speeds were solved at turn setup and stay fixed
     * while the shell flies.
     */
    public void updateEnemyShot() {
        if (enemyFiring) {
            enemyCannon.updateBullet(enemyVelocity, enemyVelocityScaled, windX);
            if (soundOn && !roundReset) {
                soundPlayer.playSecondary();
            }
            // With the enemy turn's -176 shift, 276 - x keeps the shell at screen x 100: x - 176 +
            // 276 - x = 100.
            if (Cannon.bullet.getX() > 100 && Cannon.bullet.getX() < 276) {
                viewOffset = 276 - Cannon.bullet.getX();
            } 
            if (viewOffset > 176) {
                viewOffset = 176;
            }
        }
    }

    /**
     * Game loop for the thread that startGame starts. Each pass sets up or advances the current
     * turn, tests whether the shell has landed, plays hit animations, and then paces to
     * framesPerSecond. Screens outside the two turns only pass through the pacing, and the loop
     * never returns.
     */
    public void run() {
        long passMillis = 0L;

        while (true) {
            // Idles in 100 ms steps while the canvas is hidden, or until the key press after a
            // hide has been consumed.
            if (!isShown() || skipNextKey) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
                continue;
            }

            long currentTime = System.currentTimeMillis();
            while (screenState == STATE_PLAYER_PAUSED) {
            }

            while (screenState == STATE_ENEMY_PAUSED) {
            }

            while (screenState == STATE_CONFIRM) {
            }

            if (screenState == STATE_STAGE_START) {
            }

            // Player's turn.
            if (screenState == STATE_READY) {
                // First frame of the turn: clears the shell and the scroll, restarts power at 0,
                // draws new wind, and marks the timer to restart.
                if (roundReset) {
                    viewOffset = 0;
                    powerLevel = 0;
                    if (Cannon.bullet != null) {
                        Cannon.bullet = null;
                    }
                    powerFrozen = false;
                    powerDone = false;
                    roundStartMillis = System.currentTimeMillis();
                    pauseMillis = 0L;
                    randomizeWind();
                    roundReset = false;
                    timeWarning = false;
                    startFlag = 1;
                }

                // The timer adds the previous player frame's length, from its frameStart to the
                // lastFrameTime at the end of that pass, so time spent paused or in the leave
                // dialog is not counted.
                if (startFlag == 1) {
                    timerMillis = 0L;
                    startFlag = 0;
                } else {
                    timerMillis += lastFrameTime - frameStart;
                }

                frameStart = System.currentTimeMillis();
                // After 20 s without a landing, the turn passes to the enemy unfired. roundReset
                // makes the enemy setup run on the next frame.
                if (timerMillis > 20000) {
                    screenState = STATE_ENEMY_TURN;
                    roundReset = true;
                    powerFrozen = false;
                    powerDone = false;
                    continue;
                }

                // The warning shows from 10 s on until the shot is fired.
                if (timerMillis > 10000 && !powerDone) {
                    timeWarning = true;
                } else {
                    timeWarning = false;
                }

                // Order per frame: charge the power, move the boat, fly the shell, then test the
                // landing.
                chargePower();

                if (playerTarget != null) {
                    scrollOnInput();
                }

                if (playerCannon != null) {
                    updatePlayerShot();
                }

                if (Cannon.bullet != null && enemyTarget != null && playerTarget != null) {
                    // The shell has landed once its y is past the enemy status bar's y. The test
                    // applies wherever the shell falls.
                    if (Cannon.bullet.getY() > enemyTarget.getY()) {
                        roundReset = true;
                        if (soundOn) {
                            soundPlayer.playPrimary();
                        }
                        // Two damage windows around the enemy's x: within 30 px costs 1 health,
                        // and within 15 px costs 1 more. A shell 10 px off costs 2, 20 px off
                        // costs 1, and exactly 30 px off costs none.
                        if (enemyTarget.getAmount() - 30 < Cannon.bullet.getX()
                                && Cannon.bullet.getX() < enemyTarget.getAmount() + 30) {
                            enemyTarget.health -= 1;
                            playerHitFlag = true;
                        }
                        if (enemyTarget.getAmount() - 15 < Cannon.bullet.getX()
                                && Cannon.bullet.getX() < enemyTarget.getAmount() + 15) {
                            enemyTarget.health -= 1;
                            playerHitFlag = true;
                        }
                        // Enemy sunk: the score rises by SINK_SCORE and one fewer enemy remains,
                        // then three explosion frames play half a second apart.
                        if (enemyTarget.health <= 0) {
                            enemySunk = true;
                            score += SINK_SCORE;
                            enemiesLeft -= 1;
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            // Waits until paint has drawn frame 3, so the flags that paint clears
                            // there are cleared before the round resets.
                            while (!animationDone) {
                            }
                            animationDone = false;
                            animationStep = 0;
                            // enemiesLeft counts the enemies still to sink in this stage. After
                            // three, the stage and map advance. Finishing stage 3 ends the game as
                            // a win on the result screen.
                            if (enemiesLeft == 0) {
                                enemiesLeft = 3;
                                stageNumber += 1;
                                roundWonFlag = 1;
                                // stageNumber is reset to 1 before entering STATE_RESULT, so the
                                // next game starts at stage 1. roundWonFlag stays 1, so the result
                                // screen draws the win image.
                                if (stageNumber > 3) {
                                    stageNumber = 1;
                                    screenState = STATE_RESULT;
                                    if (soundOn) {
                                        soundPlayer.playOnOff(true);
                                    }
                                    repaint();
                                    resetRound();
                                    continue;
                                }
                                // The map advances with the stage and wraps from 2 back to 0.
                                mapIndex += 1;
                                if (mapIndex > 2) {
                                    mapIndex = 0;
                                }
                            }
                            // If the stage is not cleared, the player moves again on a fresh
                            // round. A cleared stage shows the stage-won screen, whose key leads
                            // to the next stage's start screen.
                            screenState = STATE_READY;
                            if (roundWonFlag == 1) {
                                screenState = STATE_STAGE_WON;
                                if (soundOn) {
                                    soundPlayer.playOnOff(true);
                                }
                                repaint();
                            }
                            resetRound();
                            continue;
                        }
                        // The player's own shell also damages the player's boat, with windows of
                        // 20 px and 12 px.
                        if (playerTarget.getAmount() - 20 < Cannon.bullet.getX()
                                && Cannon.bullet.getX() < playerTarget.getAmount() + 20) {
                            playerTarget.health -= 1;
                            enemyHitFlag = true;
                        }
                        if (playerTarget.getAmount() - 12 < Cannon.bullet.getX()
                                && Cannon.bullet.getX() < playerTarget.getAmount() + 12) {
                            playerTarget.health -= 1;
                            enemyHitFlag = true;
                        }
                        // Player sunk by its own shot: the score drops and a life is lost. With no
                        // lives left, the game ends as a loss on the result screen.
                        if (playerTarget.health <= 0) {
                            score -= SINK_SCORE;
                            playerSunk = true;
                            leftLives -= 1;
                            if (leftLives <= 0) {
                                animationStep += 1;
                                repaint();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    System.out.println("Be Interrupted!");
                                }
                                animationStep += 1;
                                repaint();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    System.out.println("Be Interrupted!");
                                }
                                animationStep += 1;
                                repaint();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    System.out.println("Be Interrupted!");
                                }
                                while (!animationDone) {
                                }
                                animationDone = false;
                                animationStep = 0;
                                if (Cannon.bullet != null) {
                                    Cannon.bullet = null;
                                }
                                screenState = STATE_RESULT;
                                if (soundOn) {
                                    soundPlayer.playOnOff(false);
                                }
                                repaint();
                                resetRound();
                                continue;
                                }
                            // Lives remain: the sinking animation plays, then a fresh round starts
                            // with the player to move.
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            while (!animationDone) {
                            }
                            animationDone = false;
                            animationStep = 0;
                            resetRound();
                            screenState = STATE_READY;
                            continue;
                        }
                        
                        // A landing that sank nothing: the explosion plays, then the turn passes
                        // to the enemy with roundReset still set, so its setup runs on the next
                        // frame.
                        if (screenState != STATE_RESULT) {
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            
                            while (!animationDone) {
                            }
                            
                            animationDone = false;
                            animationStep = 0;
                            screenState = STATE_ENEMY_TURN;
                            continue;
                        } else {
                            screenState = STATE_ENEMY_TURN;
                            continue;
                        }
                    }
                }
                // Clearing animationDone each frame drops any value that paint set outside an
                // animation.
                repaint();
                animationDone = false;
            }

            // Enemy's turn.
            if (screenState == STATE_ENEMY_TURN) {
                if (roundReset) {
                    viewOffset = 0;
                    powerLevel = 0;
                    enemyFiring = false;
                    if (Cannon.bullet != null) {
                        Cannon.bullet = null;
                    }
                    // Enemy turn setup. enemyTargetX is a destination x of 230..329 that the
                    // enemy walks to before firing. enemyDirection 0 walks toward larger x and 1
                    // toward smaller. If they are equal, the value 1 from resetRound stays and the
                    // enemy fires at once.
                    enemyTargetX = 230 + Math.abs(random.nextInt() % 100);
                    if (enemyTargetX > enemyTarget.getAmount()) {
                        enemyDirection = 0;
                    } else if (enemyTargetX < enemyTarget.getAmount()) {
                        enemyDirection = 1;
                    }
                    // Aim error is 0..(6 - stage) * 10 - 1: 0..49 in stage 1 and 0..29 in stage 3,
                    // so later stages aim closer.
                    aimErrorRange = Math.abs(random.nextInt() % ((6 - stageNumber) * 10));
                    // randomSign above 7 (7 of its 15 values) puts the aim beyond enemyTargetX,
                    // otherwise short of it. The same draw sets the wind's sign in the solver.
                    randomSign = Math.abs(random.nextInt() % 15);
                    if (randomSign > 7) {
                        targetAim = enemyTargetX + aimErrorRange;
                    } else {
                        targetAim = enemyTargetX - aimErrorRange;
                    }
                    // Distance from the player's x to the aim point, which the shell must cover.
                    aimDelta = targetAim - playerTarget.getAmount();
                    boolean isValid;
                    // Draws range and wind until the horizontal speed v = (aimDelta - windX *
                    // range * range) / (2 * range) lies in 1..29 and is greater than windX *
                    // range. With aimDelta 250 and range 10, windX 1 gives 7, which is not over
                    // 10, so it redraws; windX 0 gives 12, which is accepted.
                    do {
                        projectileRange = 7 + Math.abs(random.nextInt() % 5);
                        enemyVelocityScaled = 2 * projectileRange;
                        windX = Math.abs(random.nextInt() % 3);
                        if (randomSign > 7) {
                            windX = -windX;
                        }
                        enemyVelocity = (aimDelta - 2 * windX * projectileRange * projectileRange / 2)
                                / (2 * projectileRange);
                        isValid = enemyVelocity > 0 && enemyVelocity < 30
                                && enemyVelocity > windX * projectileRange;
                    } while (!isValid);
                    
                    // Picks a gun angle from the speed ratio, used only for drawing. If vx / vy as
                    // an integer is above 3 the angle is 15, if vx * 1000 / vy is above 1732 it is
                    // 30, and otherwise 45; the same tests with vy over vx give 75, 60 and 45. vx
                    // 12 and vy 20 give 20000 / 12 = 1666, so 45; vx 5 and vy 22 give 22 / 5 = 4,
                    // so 75.
                    if (enemyVelocity > enemyVelocityScaled) {
                        if (enemyVelocity / enemyVelocityScaled > 3) {
                            enemyAngle = 15;
                        } else if (enemyVelocity * 1000 / enemyVelocityScaled > 1732) {
                            enemyAngle = 30;
                        } else {
                            enemyAngle = 45;
                        }
                    } else if (enemyVelocity < enemyVelocityScaled) {
                        if (enemyVelocityScaled / enemyVelocity > 3) {
                            enemyAngle = 75;
                        } else if (enemyVelocityScaled * 1000 / enemyVelocity > 1732) {
                            enemyAngle = 60;
                        } else {
                            enemyAngle = 45;
                        }
                    }
                    
                    roundReset = false;
                    enemyCannon.hits = 1;
                }
                
                // Until enemyFiring is set, the bar sweeps as it does on the player's turn.
                chargeEnemyPower();
                
                // aiAim walks the enemy and sets enemyFiring at the firing spot. updateEnemyShot
                // then moves the shell each frame.
                if (enemyCannon != null && enemyTarget != null) {
                    aiAim();
                    updateEnemyShot();
                }
                
                if (Cannon.bullet != null && playerTarget != null && enemyTarget != null) {
                    // Landing test against the player's y. Only the player's boat can be hurt by
                    // the enemy shell, with windows of 20 px and 12 px.
                    if (Cannon.bullet.getY() > playerTarget.getY()) {
                        if (soundOn) {
                            soundPlayer.playPrimary();
                        }
                        roundReset = true;
                        if (playerTarget.getAmount() - 20 < Cannon.bullet.getX()
                                && Cannon.bullet.getX() < playerTarget.getAmount() + 20) {
                            playerTarget.health -= 1;
                            enemyHitFlag = true;
                        }
                        if (playerTarget.getAmount() - 12 < Cannon.bullet.getX()
                                && Cannon.bullet.getX() < playerTarget.getAmount() + 12) {
                            playerTarget.health -= 1;
                            enemyHitFlag = true;
                        }
                        // Player sunk: the score drops and a life is lost. With no lives left it
                        // goes to the loss screen; otherwise a fresh round starts with the player
                        // to move.
                        if (playerTarget.health <= 0) {
                            playerSunk = true;
                            score -= SINK_SCORE;
                            leftLives -= 1;
                            if (leftLives <= 0) {
                                animationStep += 1;
                                repaint();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    System.out.println("Be Interrupted!");
                                }
                                animationStep += 1;
                                repaint();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    System.out.println("Be Interrupted!");
                                }
                                animationStep += 1;
                                repaint();
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    System.out.println("Be Interrupted!");
                                }
                                while (!animationDone) {
                                }
                                animationDone = false;
                                animationStep = 0;
                                screenState = STATE_RESULT;
                                if (soundOn) {
                                    soundPlayer.playOnOff(false);
                                }
                                repaint();
                                resetRound();
                                continue;
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            while (!animationDone) {
                            }
                            animationDone = false;
                            animationStep = 0;
                            screenState = STATE_READY;
                            resetRound();
                            continue;
                        }
                        // No sinking: the explosion plays and the turn returns to the player.
                        // roundReset is still set, so the player setup runs on the next frame.
                        if (screenState != STATE_RESULT) {
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            animationStep += 1;
                            repaint();
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                System.out.println("Be Interrupted!");
                            }
                            while (!animationDone) {
                            }
                            animationDone = false;
                            animationStep = 0;
                            screenState = STATE_READY;
                        }
                        screenState = STATE_READY;
                    }
                }
                repaint();
                animationDone = false;
            }
            // Waits out the rest of the 25 ms frame, so a 10 ms pass waits 15 ms. A pass over
            // budget does not wait.
            passMillis = System.currentTimeMillis() - currentTime;
            if (passMillis < 1000 / framesPerSecond) {
                try {
                    synchronized (this) {
                        wait(1000 / framesPerSecond - passMillis);
                        measuredFps = 1000 / (System.currentTimeMillis() - currentTime);
                    }
                } catch (InterruptedException ex) {
                }
            }
            // End of the pass. The player timer measures from frameStart to this point.
            lastFrameTime = System.currentTimeMillis();
        }
    }
    
    /**
     * New round: fresh StatusBars at x 40 and 310 with the cannons moved there, and all per-turn
     * flags and the shell cleared. roundReset is set so the next pass sets up the turn. score,
     * enemiesLeft, leftLives and stageNumber are left alone. Both cannons must exist before this is
     * called.
     */
    public void resetRound() {
        movingLeft = false;
        movingRight = false;
        aimUp = false;
        aimDown = false;
        // Default direction. The enemy setup changes it only when the target x differs from the
        // enemy's x.
        enemyDirection = 1;
        powerFrozen = false;
        powerDone = false;
        randomSign = 0;
        aimErrorRange = 0;
        enemyFiring = false;
        enemyVelocity = 0;
        enemyVelocityScaled = 0;        
        playerShotX = 0;
        playerShotY = 0;        
        animationStep = 0;
        roundReset = true;
        enemySunk = false;
        playerHitFlag = false;
        playerSunk = false;
        enemyHitFlag = false;
        
        // New StatusBars each round, so both boats start at full health. The reset calls below put
        // them at the cannons' x.
        enemyTarget = new StatusBar(0);
        
        playerTarget = new StatusBar(1);
        playerCannon.setX(40);
        enemyCannon.setX(310);
        playerCannon.resetAngle();
        enemyCannon.resetAngle();
        playerTarget.reset(40);
        enemyTarget.reset(310);
        viewOffset = 0;
        if (Cannon.bullet != null) {
            Cannon.bullet = null;
        }
    }

    /**
     * Moves the player's boat 3 px per frame while a move key is held, but only when adjustAmount
     * on its status bar returns true, and then moves the cannon the same way. Past x 50 the view
     * scrolls to keep the boat at screen x 50, so x 80 gives viewOffset -30.
     */
    public void scrollOnInput() {
        if (movingLeft && playerTarget.adjustAmount(1, 3)) {
            playerCannon.moveX(1, 3);
            if (playerTarget.getAmount() > 50) {
                viewOffset = -playerTarget.getAmount() + 50;
            }
        }
        if (movingRight && playerTarget.adjustAmount(0, 3)) {
            playerCannon.moveX(0, 3);
            if (playerTarget.getAmount() > 50) {
                viewOffset = 50 - playerTarget.getAmount();
            }
        }
    }

    /**
     * The enemy walks 3 px per frame toward enemyTargetX, then sets enemyFiring. That stops
     * the power charge and starts updateEnemyShot.
     */
    public void aiAim() {
        if (enemyDirection == 1) {
            if (enemyTargetX < enemyTarget.getAmount()) {
                if (enemyTarget.adjustAmount(1, 3)) {
                    enemyCannon.moveX(1, 3);
                }
                // With the turn's -176 shift, 302 - x keeps the enemy at screen x 126 while it is
                // left of x 302: x 290 gives offset 12, and 290 - 176 + 12 = 126.
                if (enemyTarget.getAmount() < 302) {
                    viewOffset = 302 - enemyTarget.getAmount();
                }
            } else {
                enemyFiring = true;
            }
        }
        if (enemyDirection == 0) {
            if (enemyTargetX > enemyTarget.getAmount()) {
                if (enemyTarget.adjustAmount(0, 3)) {
                    enemyCannon.moveX(0, 3);
                }
                if (enemyTarget.getAmount() < 302) {
                    viewOffset = 302 - enemyTarget.getAmount();
                }
            } else {
                enemyFiring = true;
            }
        }
    }

    /**
     * Types one name letter from a keypad key. key is the alphabet index of the key's first letter
     * (1, 4, 7, 10, 13, 16, 20 or 23), and -1 deletes. Pressing the same key again within 10 s
     * cycles through its letters in place.
     */
    public void enterDigit(int key) {
        int slot = 0;
        
        // Delete clears the letter under the cursor and steps back. Stepping back from the first
        // slot returns the cursor to 0 and hides the name, so after typing ab (cursor 1) two
        // deletes clear b and then a.
        if (key == -1) {
            if (keyCount >= 0) {
                keyDigits[keyCount] = 0;
                keyCount -= 1;
                lastKey = -1;
                keyRepeat = 0;
            }
            if (keyCount == -1) {
                keyCount = 0;
                keySequenceActive = false;
            }
            return;
        }
        
        // Slot 1..8 picks the key's entry in comboTimes.
        if (key == 1) {
            slot = 1;
        }
        
        if (key == 4) {
            slot = 2;
        }
        
        if (key == 7) {
            slot = 3;
        }
        
        if (key == 10) {
            slot = 4;
        }
        
        if (key == 13) {
            slot = 5;
        }
        
        if (key == 16) {
            slot = 6;
        }
        
        if (key == 20) {
            slot = 7;
        }
        
        if (key == 23) {
            slot = 8;
        }
        
        if (keyCount < 3) {
            // A different key, or the same key after 10 s, writes its first letter. The cursor
            // advances first, except for the very first letter while keySequenceActive is still
            // false. At cursor 2 a new letter is not written.
            if (lastKey != key || System.currentTimeMillis() - comboTimes[slot] > 10000) {
                if (keyCount != 2) {
                    keyRepeat = 1;
                    if (keySequenceActive) {
                        keyCount += 1;
                    }
                    keyDigits[keyCount] = key;
                }
            } else if (key == 16 || key == 23) {
                // Four-letter keys cycle by keyRepeat % 4. A first press writes key and leaves
                // keyRepeat at 2, so later presses give +1, +2, +3, +0: key 23 gives w, x, y, z,
                // w.
                int index = Math.abs(keyRepeat % 4);
                if (index == 0) {
                    keyDigits[keyCount] = key + 3;
                } else {
                    keyDigits[keyCount] = key + index - 1;
                }
            } else {
                // Three-letter keys cycle by keyRepeat % 3, so key 1 gives a, b, c, a.
                int index = Math.abs(keyRepeat % 3);
                if (index == 0) {
                    keyDigits[keyCount] = key + 2;
                } else {
                    keyDigits[keyCount] = key + index - 1;
                }
            }
            // Each accepted press restarts that key's 10 s window and marks typing as begun.
            comboTimes[slot] = System.currentTimeMillis();
            keyRepeat += 1;
            lastKey = key;
            keySequenceActive = true;
        }
    }

    /**
     * Prepares a fresh round and starts the game thread the first time only; later calls just
     * reset the round. An exception is printed and skips starting the thread.
     */
    public void startGame() {
        try {
            resetRound();
            if (gameThread == null) {
                gameThread = new Thread(this);
                threadStarted = true;
                gameThread.start();
            }
        } catch (Exception ex) {
            System.out.println("Initialization Failed!");
        }
    }

    /**
     * Nulls the thread reference and the scene objects, then requests garbage collection.
     */
    public synchronized void releaseResources() {
        gameThread = null;
        playerTarget = null;
        enemyTarget = null;
        enemyCannon = null;
        playerCannon = null;
        if (Cannon.bullet != null) {
            Cannon.bullet = null;
        }
        System.gc();
    }

    /**
     * Fills topScores and topNames from four record stores and creates any that are missing.
     * BeerTop5 holds the scores and BeerTop5-1..3 hold one name letter each, with record i + 1 for
     * rank i. Any failure prints a message and leaves the arrays as far as they got.
     */
    public void loadTop5() {
        RecordStore recordStore = null;
        RecordStore[] recordStores = new RecordStore[3];
        for (int i = 0; i < 3; ++i) {
            recordStores[i] = null;
        }
        int recordCount = 0;
        int i = 0;
        try {
            recordStore = RecordStore.openRecordStore("BeerTop5", true);
            recordStores[0] = RecordStore.openRecordStore("BeerTop5-1", true);
            recordStores[1] = RecordStore.openRecordStore("BeerTop5-2", true);
            recordStores[2] = RecordStore.openRecordStore("BeerTop5-3", true);
            byte[] buffer = new byte[16];
            byte[] nameBuffer = new byte[16];
            // Takes the record IDs to run 1..n, as saveScore writes them into freshly created
            // stores.
            recordCount = recordStore.getNextRecordID() - 1;
            // Zeroed first because the decode ORs the nibbles in.
            for (i = 0; i < 5; ++i) {
                topScores[i] = 0L;
                for (int j = 0; j < 3; ++j) {
                    topNames[j][i] = 0L;
                }
            }
            // each record holds one value as 16 four-bit nibbles
            for (i = 0; i < recordCount && i < 5; ++i) {
                recordStore.getRecord(i + 1, buffer, 0);
                for (int k = 0; k < 16; ++k) {
                    topScores[i] |= buffer[k] << k * 4;
                }
                for (int m = 0; m < 3; ++m) {
                    recordStores[m].getRecord(i + 1, nameBuffer, 0);
                    for (int n = 0; n < 16; ++n) {
                        topNames[m][i] |= nameBuffer[n] << n * 4;
                    }
                }
            }
            // When the top score is 0, the table shows names aaa..eee with zero scores.
            if (topScores[0] == 0) {
                topScores[0] = 0L;
                topScores[1] = 0L;
                topScores[2] = 0L;
                topScores[3] = 0L;
                topScores[4] = 0L;
                for (i = 0; i < 5; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        topNames[j][i] = i + 1;
                    }
                }
            }
            recordStore.closeRecordStore();
            recordStores[0].closeRecordStore();
            recordStores[1].closeRecordStore();
            recordStores[2].closeRecordStore();
        } catch (Exception ex) {
            System.out.println("FT");
        }
    }

    /**
     * Reloads the table as loadTop5 does, then puts score above the first lower entry and rewrites
     * all four stores. Ties go below the existing entry, so with 500, 300, 0, 0, 0 a score of 300
     * takes rank 2. A score that is not above any entry, such as 0 or below, changes nothing.
     */
    public void saveScore() {
        int i = 0;
        RecordStore recordStore = null;
        RecordStore[] recordStores = new RecordStore[3];
        for (int j = 0; j < 3; ++j) {
            recordStores[j] = null;
        }
        int recordCount = 0;
        try {
            recordStore = RecordStore.openRecordStore("BeerTop5", true);
            recordStores[0] = RecordStore.openRecordStore("BeerTop5-1", true);
            recordStores[1] = RecordStore.openRecordStore("BeerTop5-2", true);
            recordStores[2] = RecordStore.openRecordStore("BeerTop5-3", true);
            byte[] buffer = new byte[16];
            byte[] nameBuffer = new byte[16];
            recordCount = recordStore.getNextRecordID() - 1;
            for (i = 0; i < 5; ++i) {
                topScores[i] = 0L;
                for (int j = 0; j < 3; ++j) {
                    topNames[j][i] = 0L;
                }
            }
            newRecordIndex = -1;
            for (i = 0; i < recordCount && i < 5; ++i) {
                recordStore.getRecord(i + 1, buffer, 0);
                for (int k = 0; k < 16; ++k) {
                    topScores[i] |= buffer[k] << k * 4;
                }
                for (int m = 0; m < 3; ++m) {
                    recordStores[m].getRecord(i + 1, nameBuffer, 0);
                    for (int m2 = 0; m2 < 16; ++m2) {
                        topNames[m][i] |= nameBuffer[m2] << m2 * 4;
                    }
                }
            }
            if (topScores[0] == 0) {
                topScores[0] = 0L;
                topScores[1] = 0L;
                topScores[2] = 0L;
                topScores[3] = 0L;
                topScores[4] = 0L;
                for (i = 0; i < 5; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        topNames[j][i] = i + 1;
                    }
                }
            }
            for (i = 0; i < 5; ++i) {
                if (topScores[i] < score) {
                    recordStore.closeRecordStore();
                    for (int j = 0; j < 3; ++j) {
                        recordStores[j].closeRecordStore();
                    }
                    // Deleting and recreating the stores makes the five new records take IDs 1..5
                    // in rank order, which loadTop5 relies on.
                    RecordStore.deleteRecordStore("BeerTop5");
                    RecordStore.deleteRecordStore("BeerTop5-1");
                    RecordStore.deleteRecordStore("BeerTop5-2");
                    RecordStore.deleteRecordStore("BeerTop5-3");
                    recordStore = RecordStore.openRecordStore("BeerTop5", true);
                    recordStores[0] = RecordStore.openRecordStore("BeerTop5-1", true);
                    recordStores[1] = RecordStore.openRecordStore("BeerTop5-2", true);
                    recordStores[2] = RecordStore.openRecordStore("BeerTop5-3", true);
                    // Shifts the lower ranks down, and the rank 4 entry falls off.
                    for (int j = 4; j > i; --j) {
                        topScores[j] = topScores[j - 1];
                        for (int l = 0; l < 3; ++l) {
                            topNames[l][j] = topNames[l][j - 1];
                        }
                    }
                    topScores[i] = score;
                    for (int j = 0; j < 3; ++j) {
                        // The new entry's name is the one typed on the map screen.
                        topNames[j][i] = keyDigits[j];
                    }
                    ++recordCount;
                    newRecordIndex = i;
                    // Encodes each value into 16 low nibbles, least significant first, the reverse
                    // of the decode above.
                    for (int j = 0; j < 5; ++j) {
                        for (int l = 0; l < 16; ++l) {
                            buffer[l] = (byte) (topScores[j] >> l * 4 & 0xFL);
                        }
                        recordStore.addRecord(buffer, 0, 16);
                        for (int l = 0; l < 3; ++l) {
                            for (int m = 0; m < 16; ++m) {
                                nameBuffer[m] = (byte) (topNames[l][j] >> m * 4 & 0xFL);
                            }
                            recordStores[l].addRecord(nameBuffer, 0, 16);
                        }
                    }
                    break;
                }
            }
            recordStore.closeRecordStore();
            recordStores[0].closeRecordStore();
            recordStores[1].closeRecordStore();
            recordStores[2].closeRecordStore();
        } catch (Exception ex) {
            // Any store error sets the result to -6.
            newRecordIndex = -6;
        }
    }

    /**
     * Key codes: -1..-4 are the direction keys, -5 is select, and -6 and -7 are the left and right
     * soft keys. The digits '0'..'9' are KEY_NUM0..KEY_NUM9.
     */
    protected void keyPressed(int keyCode) {
        // After a hide, the first key only clears skipNextKey, which also lets run resume.
        if (skipNextKey) {
            skipNextKey = false;
            return;
        }
        switch (screenState) {
            case STATE_MENU:
                // Any key on the menu clears scoreSaved, so the next ranking visit saves its
                // score.
                scoreSaved = false;
                switch (keyCode) {
                    case -6:
                    case -5:    
                        switch (menuIndex) {
                            case 0:
                                screenState = STATE_NAME_ENTRY;
                                // A new game begins with a blank name and cleared typing state.
                                int index = 0;
                                for (index = 0; index < 3; ++index) {
                                    keyDigits[index] = 0;
                                }
                                for (index = 0; index < 9; ++index) {
                                    comboTimes[index] = 0L;
                                }
                                lastKey = -1;
                                keyRepeat = 0;
                                keyCount = 0;
                                keyCombo = 0;
                                keySequenceActive = false;
                                break;
                            case 1:
                                screenState = STATE_TOP5;
                                // Loads before the repaint below, so the table shows the stored
                                // values.
                                loadTop5();
                                break;
                            case 2:
                                screenState = STATE_SETTINGS;
                                break;
                            case 3:
                                // helpShown keeps hideNotify from setting skipNextKey when the
                                // help form covers the canvas.
                                helpScreen = new HelpForm("\u5e2e\u52a9\u8bf4\u660e");
                                helpScreen.game = this;
                                helpScreen.midlet = midlet;
                                Display.getDisplay(midlet).setCurrent(helpScreen);
                                helpShown = true;
                                break;
                                
                            case 4:
                                midlet.quit();
                                break;
                        }
                        break;
                    case -1:
                    // Here KEY_NUM2 and KEY_NUM8 act as up and down over the five items,
                    // wrapping at both ends.
                    case KEY_NUM2: 
                        --menuIndex;
                        if (menuIndex < 0) {
                            menuIndex = 4;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:      
                        ++menuIndex;
                        if (menuIndex > 4) {
                            menuIndex = 0;
                        }
                        break;
                }
                repaint();
                break;
                
            case STATE_STAGE_START:
                switch (keyCode) {
                    case -6:
                    case -5:
                        screenState = STATE_READY;
                        break;
                }
                break;
            case STATE_READY:
                switch (keyCode) {
                    case -6:
                        // Leave and pause are ignored while roundReset is set, that is, during an
                        // explosion or before the turn's setup has run.
                        if (!roundReset) {
                            returnState = STATE_READY;
                            screenState = STATE_CONFIRM;
                            leftSelected = true;
                            repaint();
                        }
                        break;
                    case -7:
                        if (!roundReset) {
                            screenState = STATE_PLAYER_PAUSED;
                            returnState = STATE_READY;
                            if (soundOn) {
                                soundPlayer.stop();
                            }
                            repaint();
                        }
                        break;
                    // Aim keys act once per press, and only before the power is frozen.
                    case KEY_NUM2:
                    case -1:
                        if (!powerFrozen) {
                            aimUp = true;
                            adjustAim();
                        }
                        break;
                    case KEY_NUM8:
                    case -2:
                        if (!powerFrozen) {
                            aimDown = true;
                            adjustAim();
                        }
                        break;
                    // Move keys only set flags. run moves the boat each frame until keyReleased
                    // clears them.
                    case KEY_NUM4:
                    case -3:
                        if (!powerFrozen) {
                            movingLeft = true;
                        }
                        break;
                    case KEY_NUM6:
                    case -4:
                        if (!powerFrozen) {
                            movingRight = true;
                        }
                        break;
                    // The first press freezes the power bar and the second fires; KEY_NUM5 acts
                    // the same.
                    case -5:
                    case KEY_NUM5:
                        if (!powerFrozen) {
                            powerFrozen = true;
                        } else {
                            powerDone = true;
                        }
                    default:
                        break;
                }
                break;
                
            case STATE_PLAYER_PAUSED: 
                if (keyCode == -7) {
                    screenState = STATE_READY;
                }
                break;
                
            case STATE_RESULT:
                switch (keyCode) {
                    case -6:
                    case -5:    
                        // Leaving the result screen resets the win flag, stage, shots and lives for
                        // a new game. The score is handled by the ranking screen.
                        screenState = STATE_RANKING;
                        roundWonFlag = 0;
                        menuIndex = 0;
                        stageNumber = 1;
                        enemiesLeft = 3;
                        leftLives = 3;
                        introShown = true;
                        repaint();
                        break;
                }
                break;
                
            case STATE_CONFIRM:
                switch (keyCode) {
                    case -6:
                    case -5: 
                        // Leaving from the dialog ends the game on the result screen with
                        // scoreSaved set, so no score is saved for it.
                        if (leftSelected) {
                            screenState = STATE_RESULT;
                            if (soundOn) {
                                soundPlayer.playOnOff(false);
                            }
                            scoreSaved = true;                                
                            resetRound();
                            break;
                        }
                        
                        // Stay: returns to the turn that opened the dialog.
                        if (returnState == STATE_READY) {
                            screenState = STATE_READY;
                            break;
                        }
                        
                        screenState = STATE_ENEMY_TURN;
                        break;
                        
                    // Up and down both toggle, since the dialog has only two choices.
                    case KEY_NUM2:                        
                    case -1:                    
                        if (leftSelected) {
                            leftSelected = false;
                            break;
                        }
                        
                        leftSelected = true;
                        break;
                    case KEY_NUM8:                        
                    case -2:
                        if (leftSelected) {
                            leftSelected = false;
                            break;
                        }
                        leftSelected = true;
                        break;
                }
                repaint();
                break;
                
            case STATE_TOP5:
                switch (keyCode) {
                    case -6:
                    case -5: 
                    case KEY_NUM5:
                        screenState = STATE_MENU;
                        repaint();
                        break;
                }
                break;
              
            case STATE_NAME_ENTRY: 
                switch (keyCode) {
                    // Down and up cycle the map through 0..2 in opposite directions. Left and
                    // right toggle between start and back.
                    case -2:
                        --mapIndex;
                        if (mapIndex < 0) {
                            mapIndex = 2;
                        }
                        break;
                        
                    case -3:
                        if (leftSelected) {
                            leftSelected = false;
                            break;
                        }
                        leftSelected = true;
                        break;
                        
                    case -4:
                        if (leftSelected) {
                            leftSelected = false;
                            break;
                        }
                        leftSelected = true;
                      break;
                      
                    case -1:
                        ++mapIndex;
                        if (mapIndex > 2) {
                            mapIndex = 0;
                        }
                        break;
                        
                    case -6:
                    case -5:
                        // Start goes to the stage start screen with a zero score. Back returns to
                        // the menu.
                        if (leftSelected) {
                            screenState = STATE_STAGE_START;
                            if (soundOn) {
                                soundPlayer.playOnOff(true);
                            }
                            score = 0L;
                            break;
                        }
                        screenState = STATE_MENU;
                        break;
                    // Keypad digits 2..9 type letters, each passing its key's first alphabet
                    // index. -7 deletes.
                    case KEY_NUM9:
                        enterDigit(23);
                        break;
                    case KEY_NUM7:
                        enterDigit(16);
                        break;
                    case KEY_NUM8:
                        enterDigit(20);
                        break;
                    case KEY_NUM5:
                        enterDigit(10);
                        break;
                    case KEY_NUM2:
                        enterDigit(1);
                        break;
                    case KEY_NUM3:
                        enterDigit(4);
                        break;
                    case KEY_NUM4:
                        enterDigit(7);
                        break;
                    case KEY_NUM6:
                        enterDigit(13);
                        break;
                        
                    case -7:
                        enterDigit(-1);
                        break;
                }
                repaint();
                break;
                
            case STATE_SETTINGS: 
                switch (keyCode) {
                    // Either direction toggles the choice.
                    case KEY_NUM6:                        
                    case -4:                    
                        if (soundEnabled == true) {
                            soundEnabled = false;
                            break;
                        }
                        
                        soundEnabled = true;
                        break;
                    case KEY_NUM2:                        
                    case -3:
                        if (soundEnabled == true) {
                            soundEnabled = false;
                            break;
                        }
                        
                        soundEnabled = true;
                        break;
                    case -6:
                    case -5: 
                        // The choice is applied only on select. soundOn, not soundEnabled,
                        // gates every soundPlayer call in this class.
                        if (soundEnabled == true) {
                            soundOn = true;
                        } else {
                            soundOn = false;
                        }
                        screenState = STATE_MENU;
                        break;
                }
                
                repaint();
                break;

                 
            // The enemy turn allows leave and pause under the same roundReset rule as the player's
            // turn.
            case STATE_ENEMY_TURN:
                switch (keyCode) {
                    case -6: 
                        if (!roundReset) {
                            returnState = STATE_ENEMY_TURN;
                            screenState = STATE_CONFIRM;
                            leftSelected = true;
                            repaint();
                        }
                        break;
                    case -7: 
                        if (!roundReset) {
                            screenState = STATE_ENEMY_PAUSED;
                            returnState = STATE_ENEMY_TURN;
                            if (soundOn) {
                                soundPlayer.stop();
                            }
                            repaint();
                        }
                        break;
                }
                break;
                
            case STATE_ENEMY_PAUSED: 
                if (keyCode == -7) {
                    screenState = STATE_ENEMY_TURN;
                }
                break;
                 
            // Continues to the next stage's start screen.
            case STATE_STAGE_WON:
                switch (keyCode) {
                    case -6:
                    case -5:
                        screenState = STATE_STAGE_START;
                        repaint();
                        break;
                }                        
                break;
            case STATE_RANKING:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        screenState = STATE_MENU;
                        repaint();
                        break;
                }
                break;
        } 
    }

    /**
     * Clears the held-key flags, but only on the player's turn. Flags left set in other states are
     * cleared by resetRound.
     */
    protected void keyReleased(int keyCode) {
        switch (screenState) { 
            case STATE_READY: 
                switch (keyCode) {                    
                    case KEY_NUM6:
                    case -4:
                        movingRight = false;
                        break;
                    case KEY_NUM4:
                    case -3:
                        movingLeft = false;
                        break;
                    case KEY_NUM8:
                    case -2:
                        aimDown = false;
                        break;
                    case KEY_NUM2:
                    case -1:
                        aimUp = false;
                    default:
                        break;
                }
        }
    }
  /**
   * Hiding the canvas for anything other than help makes run idle and causes the next key press to
   * be swallowed.
   */
  protected void hideNotify() {
        super.hideNotify();
        if (!helpShown) {
            skipNextKey = true;
        }
    }
}
