/*
 * Runs a fish-eating arcade game on a full-screen MIDP canvas. A thread loop in run advances
 * whichever screen the static state value selects, and paint draws that same screen from the same
 * fields. Key callbacks mostly just set flags such as upPressed or leftSoftPressed, which run
 * reads and clears, so input takes effect on the next tick. During play, one pool of 70 Entity
 * objects holds the player, fish, bubbles, bonus items, score labels, sharks and jellyfish;
 * allocEntity hands out slots whose kind is 0, and setting kind back to 0 frees them. Eating
 * smaller entities calls addScoreAt, which grows the player through three tiers and ends the level
 * at the goal, while hits from larger ones go through onPlayerHit. The highest unlocked level is
 * kept as one int in the record store named tkdz, and images are loaded per screen and nulled
 * again when that screen is left.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The static state picks the screen. 0 is play, 2 the level-clear pause, 3 the eaten tally, 1 the
 * level intro, 99 loading, 4 the menu, 5 the developer text, 6 the scrolling help text, 7 the
 * final screen, 112 the level select, and STATE_EXIT (88) the exit dialogs. Both run and paint
 * branch on it, so a new screen needs a case in each.
 */
public final class GameCanvas extends Canvas implements Runnable {
   private Thread gameThread;
   private Random random;
   private String siteUrl = "http://games.example/go";
   /**
    * An instance field used as a state code. No other screen uses 88, so state == STATE_EXIT
    * selects both the quit dialogs and the return-to-menu prompt.
    */
   private int STATE_EXIT = 88;
   private static byte initFlag = 0;
   private boolean leftSoftPressed;
   private boolean rightSoftPressed;
   private boolean upPressed;
   private boolean downPressed;
   private boolean leftPressed;
   private boolean rightPressed;
   private boolean firePressed;
   /**
    * A fixed logical screen size used in every layout computation. The device's canvas size is
    * never read, so all positions assume 240 by 320.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   private int frameCounter;
   private int level = 1;
   /**
    * Written from the game thread (run, handleMenuInput, updateTimers, addScoreAt) and from
    * keyPressed on the event thread, with no locking around either.
    */
   public static int state;
   private Image smallPlayerSheet;
   private Image mediumPlayerSheet;
   private Image largePlayerSheet;
   private Image smallFishSheet;
   private Image mediumFishSheet;
   private Image largeFishSheet;
   private Image scoreDigitSheet;
   private Image headerImage;
   private Image backImage;
   private Image yummyImage;
   private Image growthImage;
   private Image sharkSheet;
   private Image[] smallPlayerFrames;
   private Image[] mediumPlayerFrames;
   private Image[] largePlayerFrames;
   /**
    * Holds 11 frames per tier, indexed tier × 11 + frame. Frames 0–2 swim facing dir 0, 3–5 swim
    * facing dir 1, 6 is the turn, 7–8 eat facing dir 0 and 9–10 eat facing dir 1. Slots 0–10 are
    * filled straight from the small sheet; smallPlayerFrames is only read for its length.
    */
   private Image[] playerFrames;
   /**
    * Holds 15 frames per fish kind 2–12, indexed (kind − 2) × 15 + tier × 5 + frame. Within a
    * tier, frames 0–1 swim facing dir 0, 2–3 swim facing dir 1, and 4 is the turn.
    */
   private Image[] fishFrames;
   /**
    * Frames cut from the score sheet. A decimal digit d is drawn from frame d + 3.
    */
   private Image[] digitImages;
   private Image[] bubbleImages;
   /**
    * Static and loaded only when null, so it survives every later loadImages call.
    */
   private static Image bubbleImage;
   private Image[] bonusImages;
   private Image backgroundImage;
   private Image[] sharkFrames;
   private Image digitSheet;
   private Image timesSignImage;
   private Image levelPanelImage;
   private Image levelIconImage;
   private Image sayImage;
   private Image highImage;
   private Image lowImage;
   private Image jellyfishImage;
   private Image menuImage;
   private Image stunImage;
   private Image arrowImage;
   private Image perfectImage;
   private Image sorryImage;
   private Image deadImage;
   private Image stopImage;
   private Image loadBgImage;
   private Image loadImage;
   private Image bigBallImage;
   private Image smallBallImage;
   private Image okImage;
   private Image breakImage;
   /**
    * Screen positions of the nine level markers on the loading screen. drawLoadingScreen draws one
    * marker per level, up to the current one.
    */
   private int[] startX = new int[]{72, 47, 88, 129, 168, 163, 119, 92, 103};
   private int[] startY = new int[]{59, 98, 117, 94, 118, 165, 173, 209, 237};
   /**
    * Pixel width of the loading bar revealed so far. It goes back to 0 when loading ends.
    */
   private int loadProgress = 0;
   /**
    * The player's position at the moment of a fatal hit. deadImage is drawn there while deathTimer
    * or gameOverTimer runs.
    */
   private int deathX;
   private int deathY;
   /**
    * A fixed pool: no Entity is created after the constructor, and every spawn goes through
    * allocEntity. The player is also a pool member, so fish behaviour must skip kind 1; the update
    * loop does this by testing kind > 1.
    */
   private Entity[] entities;
   private Entity player;
   private int score;
   /**
    * A score multiplier counted in halves. It is set to 2 for each new game, so awards pass
    * through unchanged (points × 2 / 2).
    */
   private int scoreStep;
   public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
   /**
    * Points toward the level goal. Unlike score, it restarts each level and is set back to a
    * tier's threshold when a life is lost.
    */
   private int growthProgress;
   /**
    * Tick counters that count down to 0. transitionTimer drives the level-clear pause, yummyTimer
    * the growth hint, and invulnTimer the blinking grace period after a start or a hit.
    */
   private int transitionTimer;
   private int yummyTimer;
   private int invulnTimer;
   /**
    * How far the world has been shifted by scrolling. scrollX moves between levelLeftLimits and
    * levelWidths for the level, and scrollY between 0 and levelTopLimits, give or take one step.
    */
   private int scrollX;
   private int scrollY;
   /**
    * Per-level tables indexed by level − 1 for levels 1 to 9. They give the vertical scroll limit,
    * then the positive and negative horizontal scroll limits. Spawns use the same values, so
    * entities can appear anywhere the view can scroll to.
    */
   private int[] levelTopLimits = new int[]{16, 16, 16, 24, 24, 24, 32, 32, 32};
   private int[] levelWidths = new int[]{24, 24, 24, 32, 32, 32, 40, 40, 40};
   private int[] levelLeftLimits = new int[]{-24, -24, -24, -32, -32, -32, -40, -40, -40};
   /**
    * Entities eaten this level, counted by tier. Any eaten entity with tier 0, bonus items and
    * drops included, counts as small.
    */
   private int eatenSmall;
   private int eatenMedium;
   private int eatenLarge;
   /**
    * Counted down on the tally screen. The number shown is eaten − tally, so it climbs from 0 up
    * to the eaten count.
    */
   private int tallySmall;
   private int tallyMedium;
   private int tallyLarge;
   /**
    * Power-up timers in ticks, each set to 100 on pickup. While slowTimer runs, fish stop idle
    * swimming and reacting, and no collision kills the player. speedTimer raises the move step
    * from 4 to 6 px, and doubleScoreTimer doubles awards.
    */
   private int slowTimer;
   private int speedTimer;
   private int doubleScoreTimer;
   /**
    * Cooldown for sharks: 250 ticks are set whenever a spawn roll succeeds, and no new roll
    * happens until it reaches 0.
    */
   private int hazardTimer;
   /**
    * endTimer holds the final screen for 100 ticks. deathTimer is a 50-tick pause after losing a
    * life that blocks collisions and movement. gameOverTimer is a 50-tick pause after a hit with
    * no lives left, which ends at the menu.
    */
   private int endTimer;
   private int deathTimer;
   private int gameOverTimer;
   /**
    * Spare lives. A hit with lives at 0 ends the game, so a new game starting with 2 allows three
    * hits.
    */
   private int lives;
   /**
    * The entity kind used for each tier's fish on each level. Kinds run from 2 to 12, with one
    * fish sheet set each, so level 1 uses kinds 2, 3 and 4.
    */
   private int[] fishTypeSmall = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10};
   private int[] fishTypeMedium = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11};
   private int[] fishTypeLarge = new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12};
   /**
    * How many fish of each tier spawnLevelEntities places per level. Eaten fish are replaced one
    * for one by spawnFish, so these counts stay the population for the whole level.
    */
   private int[] smallFishCount = new int[]{6, 6, 6, 8, 8, 9, 10, 10, 8};
   private int[] mediumFishCount = new int[]{2, 3, 3, 3, 3, 4, 5, 5, 6};
   private int[] largeFishCount = new int[]{1, 1, 2, 2, 2, 3, 3, 4, 4};
   /**
    * A non-zero entry allows sharks or jellyfish on that level. Only whether the value is above 0
    * is checked.
    */
   private int[] sharkLevels = new int[]{0, 0, 1, 0, 0, 1, 1, 1, 2};
   private int[] jellyfishLevels = new int[]{0, 0, 0, 0, 1, 1, 0, 1, 0};
   /**
    * Growth points per level. Tier 1 starts above a third of the goal, tier 2 above two thirds,
    * and the level ends at the full value.
    */
   private int[] levelScoreGoals = new int[]{500, 600, 700, 900, 1100, 1300, 1600, 1900, 2200};
   private Image titleImage;
   /**
    * The row beside the arrows: 0–5 in the main menu and 0–3 in the paused menu. handleMenuInput
    * wraps it at both ends.
    */
   private static int menuCursor;
   private int unusedCounter;
   /**
    * True when the menu was opened from play. This swaps in the four-row menu, whose last row
    * resumes the game.
    */
   private static boolean pausedMenu;
   /**
    * The music setting. It is false at start, so music begins only when toggled on in the menu.
    * Pausing play clears it and sets musicPausedFlag, so that unpausing restarts only the music
    * the pause stopped.
    */
   public static boolean musicOn;
   /**
    * Freezes play updates in state 0 and shows stopImage. hideNotify sets it when the canvas is
    * hidden during play.
    */
   private static boolean paused;
   private boolean running;
   private InputStream midiStream;
   public static Player music;
   /**
    * Row spacing of the help text, set to 18 in the constructor.
    */
   private static int lineHeight;
   /**
    * The top of the first menu row. Rows follow every 18 px.
    */
   private int menuStartY;
   private Font defaultFont = Font.getDefaultFont();
   /**
    * Labels appended to the level-select entries. paint uses the first maxLevel + 1 of them.
    */
   private static String[] levelNames = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
   private MenuList levelMenu;
   private Image cursorImage;
   /**
    * The 0-based level picked in level select; the level started is selectedLevel + 1.
    */
   public static int selectedLevel = 0;
   /**
    * The 0-based index of the highest unlocked level. It is loaded from and saved to the tkdz
    * record store.
    */
   private int maxLevel = 0;
   private Image exitImage;
   /**
    * exitChoice picks the quit dialog. 0 asks whether to quit, 1 follows a yes there, and 2 is the
    * prompt whose left key calls platformRequest. exitConfirm instead shows the return-to-menu
    * prompt opened from the paused menu.
    */
   private boolean exitConfirm = false;
   private int exitChoice = 0;
   /**
    * Shifts the help lines by one row per up or down press. It has no bound, so the text can
    * scroll fully out of its window.
    */
   private int textScroll = 0;
   /**
    * Set to 1 when pausing stopped the music, so unpausing knows to start it again.
    */
   private int musicPausedFlag;
   /**
    * False after the canvas was hidden outside play. paint then covers everything with a prompt,
    * and the next key only dismisses it.
    */
   private boolean resumeKeyPressed = true;
   /**
    * Set when hideNotify closed the music player, so a new player must be created before music can
    * play again.
    */
   private boolean musicNeedsRestart = false;

   public GameCanvas() {
      // The GameInit object is created but not kept.
      new GameInit();
      this.setFullScreenMode(true);
      this.running = true;

      try {
         // Opens the store, creating it if needed. Record 1, when present, holds maxLevel as the
         // one int written by saveProgress. Any failure leaves maxLevel at 0, so only the first
         // level is offered.
         RecordStore store = RecordStore.openRecordStore("tkdz", true);
         if(store.getNumRecords() > 0) {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            this.maxLevel = input.readInt();
            input.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Can\'t load Role RMS");
      }

      // Starts at the main menu. The player and fish spawned below exist from now on but are only
      // drawn once play starts.
      state = 4;
      pausedMenu = false;
      menuCursor = 0;
      this.unusedCounter = 0;
      lineHeight = 18;

      try {
         this.titleImage = Image.createImage("/title.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         this.midiStream = this.getClass().getResourceAsStream("/1.MID");
         // The MIDI player is created here but not started; it plays only after the menu turns
         // musicOn on. hideNotify closes it, so keyPressed builds a new one when the canvas
         // returns.
         music = Manager.createPlayer(this.midiStream, "audio/midi");
      } catch (MediaException e) {
         System.out.println(e.toString());
      } catch (IOException e) {
         System.out.println("2");
      }

      // Menu rows start 150 px above the bottom, so six rows at 18 px spacing end 42 px above it.
      this.menuStartY = screenHeight - 150;
      this.level = 1;
      this.scoreStep = 2;
      this.random = new Random();
      // 33 is 3 tiers × 11 player frames, and 165 is 11 fish kinds × 15 frames; loadImages fills
      // both.
      this.entities = new Entity[70];
      this.smallPlayerFrames = new Image[11];
      this.mediumPlayerFrames = new Image[11];
      this.largePlayerFrames = new Image[11];
      this.playerFrames = new Image[33];
      this.fishFrames = new Image[165];
      this.digitImages = new Image[13];
      this.bubbleImages = new Image[4];
      this.bonusImages = new Image[5];
      this.sharkFrames = new Image[4];

      // Every slot starts as kind 0, so allocEntity treats the whole pool as free.
      for(int i = 0; i < this.entities.length; ++i) {
         this.entities[i] = new Entity();
      }

      this.lives = 2;
      this.invulnTimer = 50;
      this.yummyTimer = 50;
      // resetPlayer runs before spawnLevelEntities, so the player takes slot 0 of the empty pool.
      this.resetPlayer();
      this.spawnLevelEntities();

      try {
         this.menuImage = Image.createImage("/caidan.png");
         this.arrowImage = Image.createImage("/jiantou.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.gameThread = new Thread(this);
      // Started last, after every field above is set, because run reads them at once.
      this.gameThread.start();
   }

   /**
    * Loads every image play needs. It is called when the level intro is left, so each level
    * reloads them. A failed load throws out of the try and leaves all later images unset.
    */
   private void loadImages() {
      try {
         bigBallImage = Image.createImage("/BallBig.png");
         smallBallImage = Image.createImage("/ballSmall.png");
         highImage = Image.createImage("/high.png");
         lowImage = Image.createImage("/low.png");
         smallPlayerSheet = Image.createImage("/ps.png");

         int i;
         for(i = 0; i < this.smallPlayerFrames.length; ++i) {
            // Small frames are 17×14 px and go straight into playerFrames 0–10.
            this.playerFrames[i] = Image.createImage(this.smallPlayerSheet, i * 17, 0, 17, 14, Sprite.TRANS_NONE);
         }

         this.mediumPlayerSheet = Image.createImage("/pm.png");

         for(i = 0; i < this.mediumPlayerFrames.length; ++i) {
            this.mediumPlayerFrames[i] = Image.createImage(this.mediumPlayerSheet, i * 20, 0, 20, 17, Sprite.TRANS_NONE);
            this.playerFrames[i + 11] = this.mediumPlayerFrames[i];
         }

         this.largePlayerSheet = Image.createImage("/pl.png");

         for(i = 0; i < this.largePlayerFrames.length; ++i) {
            this.largePlayerFrames[i] = Image.createImage(this.largePlayerSheet, i * 37, 0, 37, 28, Sprite.TRANS_NONE);
            this.playerFrames[i + 22] = this.largePlayerFrames[i];
         }

         // Kinds 2–12 use sheets e0 to e10, and sheet i fills fishFrames from i × 15 onward. Small
         // frames are 12×10, medium 17×14 and large 24×20, the same sizes spawnFish gives as hit
         // boxes.
         for(i = 0; i < 11; ++i) {
            this.smallFishSheet = Image.createImage("/e" + i + "s.png");

            int frame;
            for(frame = 0; frame < 5; ++frame) {
               this.fishFrames[frame + i * 15] = Image.createImage(this.smallFishSheet, frame * 12, 0, 12, 10, Sprite.TRANS_NONE);
            }

            this.mediumFishSheet = Image.createImage("/e" + i + "m.png");

            for(frame = 0; frame < 5; ++frame) {
               this.fishFrames[frame + 5 + i * 15] = Image.createImage(this.mediumFishSheet, frame * 17, 0, 17, 14, Sprite.TRANS_NONE);
            }

            this.largeFishSheet = Image.createImage("/e" + i + "l.png");

            for(frame = 0; frame < 5; ++frame) {
               this.fishFrames[frame + 10 + i * 15] = Image.createImage(this.largeFishSheet, frame * 24, 0, 24, 20, Sprite.TRANS_NONE);
            }
         }

         this.scoreDigitSheet = Image.createImage("/score.png");

         // Thirteen frames of 6×7 px each, laid side by side.
         for(i = 0; i < 13; ++i) {
            this.digitImages[i] = Image.createImage(this.scoreDigitSheet, i * 6, 0, 6, 7, Sprite.TRANS_NONE);
         }

         this.bubbleImages[0] = Image.createImage("/p0.png");
         this.bubbleImages[1] = Image.createImage("/p1.png");
         this.bubbleImages[2] = Image.createImage("/p2.png");
         this.bubbleImages[3] = Image.createImage("/p3.png");
         this.headerImage = Image.createImage("/up.png");
         if(bubbleImage == null) {
            bubbleImage = Image.createImage("/qipao.png");
         }

         this.yummyImage = Image.createImage("/yummy.png");

         for(i = 0; i < this.bonusImages.length; ++i) {
            this.bonusImages[i] = Image.createImage("/bounus" + i + ".png");
         }

         this.growthImage = Image.createImage("/chengzhang.png");
         this.sharkSheet = Image.createImage("/shayu.png");

         for(i = 0; i < this.sharkFrames.length; ++i) {
            // Four 90×32 frames, two per swim direction.
            this.sharkFrames[i] = Image.createImage(this.sharkSheet, i * 90, 0, 90, 32, Sprite.TRANS_NONE);
         }

         this.digitSheet = Image.createImage("/shuzi.png");
         this.timesSignImage = Image.createImage("/chenghao.png");
         this.jellyfishImage = Image.createImage("/shuimu.png");
         this.stunImage = Image.createImage("/xuanyun.png");
         this.perfectImage = Image.createImage("/perfect.png");
         this.sorryImage = Image.createImage("/sorry.png");
         this.deadImage = Image.createImage("/dead.png");
         this.stopImage = Image.createImage("/stop.png");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Reloads the images the menu paint needs. Screens entered after releaseMenuImages call this
    * before going back to state 4; a failed load is ignored and leaves the image null.
    */
   private void loadMenuImages() {
      try {
         this.arrowImage = Image.createImage("/jiantou.png");
         this.menuImage = Image.createImage("/caidan.png");
         this.titleImage = Image.createImage("/title.png");
      } catch (Exception e) {
      }

   }

   /**
    * Frees the menu images when leaving for level select or back to play.
    */
   private void releaseMenuImages() {
      this.arrowImage = null;
      this.menuImage = null;
      this.titleImage = null;
   }

   /**
    * Writes maxLevel as the store's only record. Record 1 is replaced if any record exists;
    * otherwise the record is added, and in a new store it becomes record 1, where the constructor
    * reads it. The store is closed in finally even when writing fails.
    */
   private void saveProgress() {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("tkdz", true);

         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         output.writeInt(this.maxLevel);
         byte[] data = bytes.toByteArray();
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         bytes.close();
      } catch (Exception e) {
         System.out.println("Can\'t save Role RMS");
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
         }
      }

   }

   /**
    * Draws the screen named by state, loading each screen's images on first use while they are
    * null. States 0 and 2 share the play drawing, and state 2 adds perfectImage on top. paint runs
    * on the UI thread, while run can change the same fields.
    */
   protected final void paint(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if(state == 112) {
         // The level list is rebuilt on every state-112 paint, with one entry per unlocked level
         // (maxLevel + 1 labels). keyPressed sends keys to whichever list the last paint built.
         String[] levelLabels = new String[this.maxLevel + 1];
         for(int i = 0; i < this.maxLevel + 1; ++i) {
            levelLabels[i] = "关卡" + levelNames[i];
         }
         levelMenu = new MenuList(null, levelLabels, 22, 12, levelLabels.length, 1, boldFont.stringWidth(levelLabels[0]));
         this.levelMenu.centerHorizontally();
         this.levelMenu.centerVertically();
         levelMenu.activate();
         g.setFont(boldFont);
         g.setColor(0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.fillRect(0, 0, screenWidth, screenHeight);

         if(this.levelMenu != null) {
            if(this.cursorImage == null) {
               try {
                  // Loaded once and shared with the list through the static MenuList.cursorImage.
                  this.cursorImage = Image.createImage("/co.pak_000042.png");
               } catch (IOException e) {
               }
            }
            MenuList.cursorImage = this.cursorImage;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            this.levelMenu.paintMenu(g);
         }
      } else if(state == 1) {
         try {
            // The level intro shows the background, the level panel, this level's badge and
            // say<level>.png. run waits for left soft or fire, then nulls these images.
            if(this.backImage == null) {
               this.backImage = Image.createImage("/back.png");
            }
            if(this.levelPanelImage == null) {
               this.levelPanelImage = Image.createImage("/dg.png");
            }
            if(this.levelIconImage == null) {
               this.levelIconImage = Image.createImage("/ji.png");
            }
            if(this.okImage == null) {
               this.okImage = Image.createImage("/ok.png");
            }
         } catch (Exception e) {
         }
         g.setColor(1144235);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.setColor(16777215);
         g.drawImage(this.levelPanelImage, screenWidth/2, 15, Graphics.TOP | Graphics.HCENTER);
         // levelIconImage holds 9 badges side by side, each width / 9 wide. The clip opens one
         // badge width centred on screen, and the image is shifted left by (level − 1) badges. For
         // level 3 with a 180 px image, badges are 20 px, the clip starts at 110 and the image at
         // 70, so the third badge shows.
         g.setClip(screenWidth/2 - this.levelIconImage.getWidth()/18, 15, this.levelIconImage.getWidth()/9, this.levelIconImage.getHeight());
         g.drawImage(this.levelIconImage, screenWidth/2 - this.levelIconImage.getWidth()/18 - (level-1)*this.levelIconImage.getWidth()/9, 15, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, screenWidth, screenHeight);
         try {
            if(this.sayImage == null) {
               this.sayImage = Image.createImage("/say" + this.level + ".png");
            }
         } catch (Exception e) {
         }
         g.drawImage(this.sayImage, screenWidth/2 - this.sayImage.getWidth()/2, screenHeight/2 - this.sayImage.getHeight()/2, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.okImage, 5, screenHeight - this.okImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else if(state == 3) {
         // The tally screen shows one icon per fish tier of this level, with a two-digit count
         // beside each, while run counts the tallies down.
         this.levelPanelImage = null;
         try {
            if(this.backImage == null) {
               this.backImage = Image.createImage("/back.png");
            }
            if(this.levelPanelImage == null) {
               this.levelPanelImage = Image.createImage("/dg.png");
            }
            if(this.levelIconImage == null) {
               this.levelIconImage = Image.createImage("/ji.png");
            }
            if(this.timesSignImage == null) {
               this.timesSignImage = Image.createImage("/chenghao.png");
            }
            if(this.digitSheet == null) {
               this.digitSheet = Image.createImage("/shuzi.png");
            }
            if(this.okImage == null) {
               this.okImage = Image.createImage("/ok.png");
            }
         } catch (Exception e) {
         }
         g.setColor(1144235);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.setColor(16777215);
         g.drawImage(this.levelPanelImage, screenWidth/2, 15, Graphics.TOP | Graphics.HCENTER);
         g.setClip(screenWidth/2 - this.levelIconImage.getWidth()/18, 15, this.levelIconImage.getWidth()/9, this.levelIconImage.getHeight());
         g.drawImage(this.levelIconImage, screenWidth/2 - this.levelIconImage.getWidth()/18 - (level-1)*this.levelIconImage.getWidth()/9, 15, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         // Offsets 0, 5 and 10 pick the first frame of that kind's small, medium and large sheet.
         g.drawImage(this.fishFrames[(this.fishTypeSmall[this.level - 1] - 2) * 15], 90, 120, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.fishFrames[(this.fishTypeMedium[this.level - 1] - 2) * 15 + 5], 90, 140, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.fishFrames[(this.fishTypeLarge[this.level - 1] - 2) * 15 + 10], 90, 160, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.timesSignImage, 115, 120, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.timesSignImage, 115, 140, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.timesSignImage, 115, 160, Graphics.TOP | Graphics.LEFT);

         // The 10×17 clip shows one 10 px column of digitSheet, and shifting the sheet left by 10
         // × d brings digit d under it. With 12 small fish shown, the tens window shows 1 and the
         // ones window 2; counts above 99 don't fit in two windows.
         g.setClip(135, 120, 10, 17);
         g.drawImage(this.digitSheet, 135 - 10*((this.eatenSmall - this.tallySmall) / 10), 120, Graphics.TOP | Graphics.LEFT);

         g.setClip(145, 120, 10, 17);
         g.drawImage(this.digitSheet, 145 - 10*((this.eatenSmall - this.tallySmall) % 10), 120, Graphics.TOP | Graphics.LEFT);

         g.setClip(135, 140, 10, 17);
         g.drawImage(this.digitSheet, 135 - 10*((this.eatenMedium - this.tallyMedium) / 10), 140, Graphics.TOP | Graphics.LEFT);

         g.setClip(145, 140, 10, 17);
         g.drawImage(this.digitSheet, 145 - 10*((this.eatenMedium - this.tallyMedium) % 10), 140, Graphics.TOP | Graphics.LEFT);

         g.setClip(135, 160, 10, 17);
         g.drawImage(this.digitSheet, 135 - 10*((this.eatenLarge - this.tallyLarge) / 10), 160, Graphics.TOP | Graphics.LEFT);

         g.setClip(145, 160, 10, 17);
         g.drawImage(this.digitSheet, 145 - 10*((this.eatenLarge - this.tallyLarge) % 10), 160, Graphics.TOP | Graphics.LEFT);

         g.setClip(0, 0, screenWidth, screenHeight);

         g.drawImage(this.okImage, 5, screenHeight - this.okImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else if(state == 99) {
         this.drawLoadingScreen(g);
      } else if(state != 0 && state != 2) {
         if(state == 4) {
            // The main menu draws the title image at the top on white, then the rows of either the
            // full or the paused menu.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.titleImage, (screenWidth - this.titleImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);

            // each menu row shows a 13 pixel high strip of the menu image
            if(!pausedMenu) {
               g.setClip(0, this.menuStartY, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY, Graphics.TOP | Graphics.HCENTER);

               // The image offset picks which strip each row shows: (clip top − image top) / 13.
               // Rows 0–2 show strips 0, 1 and 2. Row 3 shows strip 3 with music on and strip 4
               // with it off. Row 4 shows strip 7 (72 + 19 = 91), and row 5 shows strip 5.
               g.setClip(0, this.menuStartY + 18, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 5, Graphics.TOP | Graphics.HCENTER);

               g.setClip(0, this.menuStartY + 36, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 10, Graphics.TOP | Graphics.HCENTER);

               if(musicOn) {
                  g.setClip(0, this.menuStartY + 54, screenWidth, 13);
                  g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 15, Graphics.TOP | Graphics.HCENTER);
               } else {
                  g.setClip(0, this.menuStartY + 54, screenWidth, 13);
                  g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 15 - 13, Graphics.TOP | Graphics.HCENTER);
               }

               g.setClip(0, this.menuStartY + 72, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 20 - 39, Graphics.TOP | Graphics.HCENTER);

               g.setClip(0, this.menuStartY + 90, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 25, Graphics.TOP | Graphics.HCENTER);

               g.setClip(0, 0, screenWidth, screenHeight);
            } else {
               // The paused menu reuses the same strip image. Row 0 shows strip 8 (0 + 104 = 104),
               // row 1 strip 3 or 4 for music on or off, row 2 strip 1, and row 3 strip 6 (54 + 24
               // = 78).
               g.setClip(0, this.menuStartY, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY - 104, Graphics.TOP | Graphics.HCENTER);

               if(musicOn) {
                  g.setClip(0, this.menuStartY + 18, screenWidth, 13);
                  g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 5 - 26, Graphics.TOP | Graphics.HCENTER);
               } else {
                  g.setClip(0, this.menuStartY + 18, screenWidth, 13);
                  g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 5 - 39, Graphics.TOP | Graphics.HCENTER);
               }

               g.setClip(0, this.menuStartY + 36, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 10 + 13, Graphics.TOP | Graphics.HCENTER);

               g.setClip(0, this.menuStartY + 54, screenWidth, 13);
               g.drawImage(this.menuImage, screenWidth / 2, this.menuStartY + 15 - 39, Graphics.TOP | Graphics.HCENTER);

               g.setClip(0, 0, screenWidth, screenHeight);
            }

            // Two arrows flank the selected row: the right one drawn as is, the left one mirrored.
            // frameCounter % 8 / 4 moves both 2 px outward for 4 ticks of every 8.
            g.drawImage(this.arrowImage, screenWidth / 2 + 2 * (this.frameCounter % 8 / 4) + this.menuImage.getWidth() / 2 + 10, this.menuStartY + menuCursor*18 + 2, Graphics.TOP | Graphics.HCENTER);
            g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, screenWidth / 2 - 10 - this.menuImage.getWidth() / 2 - 2 * (this.frameCounter % 8 / 4), this.menuStartY + menuCursor*18 + 2, Graphics.TOP | Graphics.HCENTER);

         } else if(state == 6) {
            try {
               if(this.backImage == null) {
                  this.backImage = Image.createImage("/back.png");
               }
               if(this.breakImage == null) {
                  this.breakImage = Image.createImage("/break.png");
               }
            } catch (Exception e) {
            }
            g.setColor(1144235);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setColor(255, 255, 255);
            g.drawString("【游戏简介】", screenWidth/2, 20, Graphics.TOP | Graphics.HCENTER);
            // The 160×180 clip at (40, 100) shows only lines whose row, counted as line number +
            // textScroll, places them inside it. Each press moves every line by lineHeight.
            g.setClip(40, 100, 160, 180);
            g.drawString("本款游戏是一款动", screenWidth/4 - 8, 10 + lineHeight * (5 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("作类游戏，控制小", screenWidth/4 - 8, 10 + lineHeight * (6 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("鱼游动!", screenWidth/4 - 8, 10 + lineHeight * (7 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("【操作方法】", screenWidth/4 - 8, 10 + lineHeight * (8 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("2或上：向上移动", screenWidth/4 - 8, 10 + lineHeight * (9 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("4或左：向左移动", screenWidth/4 - 8, 10 + lineHeight * (10 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("6或右：向右移动", screenWidth/4 - 8, 10 + lineHeight * (11 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("8或下：向下移动", screenWidth/4 - 8, 10 + lineHeight * (12 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("【使用规则】", screenWidth/4 - 8, 10 + lineHeight * (13 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("避开比自己大的鱼", screenWidth/4 - 8, 10 + lineHeight * (14 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("吃掉比自己小的鱼", screenWidth/4 - 8, 10 + lineHeight * (15 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("使自己成长。成长", screenWidth/4 - 8, 10 + lineHeight * (16 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.drawString("度满了进入下一关", screenWidth/4 - 8, 10 + lineHeight * (17 + this.textScroll), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);

            g.drawString("下翻", screenWidth/2 - 8, screenHeight - this.breakImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

            g.drawImage(this.breakImage, screenWidth - this.breakImage.getWidth() - 5, screenHeight - this.breakImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

         } else if(state == 5) {
            try {
               if(this.breakImage == null) {
                  this.breakImage = Image.createImage("/break.png");
               }
            } catch (Exception e) {
            }
            // The developer text screen has no background image; only the right soft key, handled
            // in run, leaves it.
            g.setColor(1144235);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setFont(boldFont);
            g.setColor(255, 255, 255);
            g.drawString("开发商：", 2, boldFont.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("示例软件开发", 2, boldFont.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("工作室", 2, boldFont.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
            g.drawString("客服电话：", 2, boldFont.getHeight() * 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("000-00000000", 2, boldFont.getHeight() * 5, Graphics.TOP | Graphics.LEFT);
            g.drawString("客服邮箱：", 2, boldFont.getHeight() * 6, Graphics.TOP | Graphics.LEFT);
            g.drawString("service@mail.example", 2, boldFont.getHeight() * 7, Graphics.TOP | Graphics.LEFT);

            g.drawImage(this.breakImage, screenWidth - this.breakImage.getWidth() - 5, screenHeight - this.breakImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
         } else if(state == 7) {
            try {
               if(this.backImage == null) {
                  this.backImage = Image.createImage("/back.png");
               }
            } catch (Exception e) {
            }
            // The final screen after level 9. run returns to the main menu after endTimer's 100
            // ticks.
            g.setColor(1144235);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            g.setColor(255, 255, 255);
            g.drawString("恭喜你完成游戏！！", screenWidth/2, screenHeight/2 - 8, Graphics.TOP | Graphics.HCENTER);

         } else if(state == this.STATE_EXIT) {
            // The texts and soft-key labels depend on exitChoice. run's STATE_EXIT branch maps the
            // same soft keys to their actions, so the two must change together.
            if(!this.exitConfirm) {
               try {
                  if(this.exitImage == null) {
                     this.exitImage = Image.createImage("/last.png");
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);

               g.setColor(255, 255, 255);
               g.drawImage(this.exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               g.setFont(boldFont);
               if(this.exitChoice == 1 || this.exitChoice == 2) {
                  if(this.exitChoice == 1) {
                     g.drawString("更多精彩游戏", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 - 30, Graphics.TOP | Graphics.HCENTER);
                     g.drawString("尽在游戏频道", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 - 10, Graphics.TOP | Graphics.HCENTER);
                     g.drawString("wap.games.example", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 + 8, Graphics.TOP | Graphics.HCENTER);
                     g.drawString("确认", 5, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                     g.drawString("退出", screenWidth - 40, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                  } else {
                     g.drawString("你是否要访", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 - 30, Graphics.TOP | Graphics.HCENTER);
                     g.drawString("问游戏频道", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 - 10, Graphics.TOP | Graphics.HCENTER);
                     g.drawString("并退出游戏", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 + 8, Graphics.TOP | Graphics.HCENTER);
                     g.drawString("确认", 5, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                     g.drawString("返回", screenWidth - 40, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                  }

               } else {
                  g.drawString("退出游戏", screenWidth>>1, (screenHeight - boldFont.getHeight())/2, Graphics.TOP | Graphics.HCENTER);
                  g.drawString("否", 5, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                  g.drawString("是", screenWidth - 20, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
               }
            } else if(this.exitConfirm) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);

               g.setColor(255, 255, 255);
               g.drawString("确认回主菜单", screenWidth>>1, (screenHeight - boldFont.getHeight())/2 - 30, Graphics.TOP | Graphics.HCENTER);
               g.drawString("是", 5, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
               g.drawString("否", screenWidth - 25, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
            }
         }
      } else {
         // The play field is shifted up 64 px, so world row 64 lands at screen row 0; no fish or
         // player goes above row 64. drawFishes draws in these world coordinates.
         g.translate(0, -64);

         try {
            // Levels 1–3 use bg0, 4–6 bg1 and 7–9 bg2. backgroundImage is nulled whenever a level
            // ends or a game starts, so the next level loads its own. The background ignores
            // scrollX and scrollY.
            if((this.level - 1)/3 == 0 && this.backgroundImage == null) {
               this.backgroundImage = Image.createImage("/bg0.png");
            } else if((this.level - 1)/3 == 1 && this.backgroundImage == null) {
               this.backgroundImage = Image.createImage("/bg1.png");
            } else if((this.level - 1)/3 == 2 && this.backgroundImage == null) {
               this.backgroundImage = Image.createImage("/bg2.png");
            }
         } catch (IOException e) {
            System.out.println(e);
         }
         g.drawImage(this.backgroundImage, -20, 0, Graphics.TOP | Graphics.LEFT);
         this.drawFishes(g);
         // The net translation becomes screenHeight − 64, so the 64 px HUD fills the bottom band
         // of the screen.
         g.translate(0, screenHeight);
         g.setColor(12756732);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.fillRect(0, 0, screenWidth, 64);
         g.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         // Each decimal place d of the score picks digitImages[d + 3]. The ones place is always
         // frame 3, the zero, because every award is a multiple of 10.
         g.drawImage(this.digitImages[this.score / 1000000 % 10 + 3], 18, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.digitImages[this.score / 100000 % 10 + 3], 24, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.digitImages[this.score / 10000 % 10 + 3], 30, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.digitImages[this.score / 1000 % 10 + 3], 36, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.digitImages[this.score / 100 % 10 + 3], 42, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.digitImages[this.score / 10 % 10 + 3], 48, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.digitImages[3], 54, 10, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         g.drawImage(this.growthImage, 2, 25, Graphics.TOP | Graphics.LEFT);
         // The bar is screenWidth − 46 px wide, 194 px at 240, and fills growthProgress × 194 /
         // goal, capped at full. On level 1, with goal 500 and progress 250, it fills 97 px.
         g.fillRect(34, 28, screenWidth - 44, 8);
         g.setColor(15066393);
         if(this.growthProgress * (screenWidth - 46) / this.levelScoreGoals[this.level - 1] < screenWidth - 46) {
            g.fillRect(35, 29, this.growthProgress * (screenWidth - 46) / this.levelScoreGoals[this.level - 1], 6);
         } else {
            g.fillRect(35, 29, screenWidth - 46, 6);
         }

         g.setColor(12066076);
         // Markers at one and two thirds of the bar show the tier thresholds. Shift binds looser
         // than minus, so screenWidth − 44 << 1 is (screenWidth − 44) × 2, which puts the apexes
         // at 100 and 165 px.
         g.fillTriangle(35 + (screenWidth - 44) / 3, 34, 31 + (screenWidth - 44) / 3, 40, 39 + (screenWidth - 44) / 3, 40);
         g.fillTriangle(35 + (screenWidth - 44 << 1) / 3, 34, 31 + (screenWidth - 44 << 1) / 3, 40, 39 + (screenWidth - 44 << 1) / 3, 40);
         // Icons for the fish types the player can eat now, one more at each tier. Each uses that
         // type's first small-size frame.
         g.drawImage(this.fishFrames[(this.fishTypeSmall[this.level - 1] - 2) * 15], 70, 10, Graphics.TOP | Graphics.LEFT);
         if(this.player.tier > 0) {
            g.drawImage(this.fishFrames[(this.fishTypeMedium[this.level - 1] - 2) * 15], 84, 10, Graphics.TOP | Graphics.LEFT);
         }

         if(this.player.tier == 2) {
            g.drawImage(this.fishFrames[(this.fishTypeLarge[this.level - 1] - 2) * 15], 98, 10, Graphics.TOP | Graphics.LEFT);
         }

         // All power-up icons share one spot, so slow draws over speed, which draws over double
         // score.
         if(this.doubleScoreTimer > 0) {
            g.drawImage(this.bonusImages[1], screenWidth - 25, 50, Graphics.TOP | Graphics.LEFT);
         }

         if(this.speedTimer > 0) {
            g.drawImage(this.bonusImages[3], screenWidth - 25, 50, Graphics.TOP | Graphics.LEFT);
         }

         if(this.slowTimer > 0) {
            g.drawImage(this.bonusImages[4], screenWidth - 25, 50, Graphics.TOP | Graphics.LEFT);
         }

         // Lives use the digitSheet column trick: the sheet is shifted by lives × 10 under a 10 px
         // clip.
         g.drawImage(this.playerFrames[0], 128, 10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.timesSignImage, 148, 10, Graphics.TOP | Graphics.LEFT);

         g.setClip(170, 10, 10, 17);
         g.drawImage(this.digitSheet, 170 - this.lives*10, 10, Graphics.TOP | Graphics.LEFT);

         g.setClip(0, 0, screenWidth, screenHeight);
         // Back to the −64 play translation, so deadImage drawn at deathX and deathY lands where
         // the player was hit.
         g.translate(0, -screenHeight);
         if(state == 2) {
            g.setColor(16777215);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.perfectImage, screenWidth/2 - this.perfectImage.getWidth() / 2, screenHeight/2 - 8, Graphics.TOP | Graphics.LEFT);
         }

         if(paused) {
            g.setColor(16777215);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.stopImage, screenWidth/2 - this.stopImage.getWidth() / 2, screenHeight/2 - 8, Graphics.TOP | Graphics.LEFT);
         }

         if(this.deathTimer > 0) {
            g.setColor(16777215);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.deadImage, this.deathX, this.deathY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.sorryImage, screenWidth/2 - this.sorryImage.getWidth()/2, screenHeight/2 - 8, Graphics.TOP | Graphics.LEFT);
         }

         if(this.gameOverTimer > 0) {
            g.setColor(16777215);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.deadImage, this.deathX, this.deathY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.sorryImage, screenWidth/2 - this.sorryImage.getWidth()/2, screenHeight/2 - 8, Graphics.TOP | Graphics.LEFT);
         }
      }

      // Drawn last, so it hides whatever screen is current until a key sets resumeKeyPressed
      // again.
      if(!this.resumeKeyPressed) {
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.drawString("请按任意键继续", screenWidth>>1, screenHeight - 200, Graphics.TOP | Graphics.HCENTER);
      }
   }

   /**
    * Loads its four images on first use; run frees them when loading ends.
    */
   private void drawLoadingScreen(Graphics g) {
      try {
         if(this.loadImage == null) {
            this.loadImage = Image.createImage("/load.png");
         }

         if(this.loadBgImage == null) {
            this.loadBgImage = Image.createImage("/loadbg.png");
         }

         if(this.bigBallImage == null) {
            this.bigBallImage = Image.createImage("/BallBig.png");
         }

         if(this.smallBallImage == null) {
            this.smallBallImage = Image.createImage("/ballSmall.png");
         }
      } catch (Exception e) {
         System.out.println(e);
      }

      g.setColor(16777215);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.drawImage(this.loadBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      // The bar image is revealed loadProgress px at a time through a clip at (68, 271).
      g.setClip(68, 271, this.loadProgress, this.loadImage.getHeight());
      g.drawImage(this.loadImage, 68, 271, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, screenWidth, screenHeight);

      // Draws one marker per level reached so far. Levels 1, 4 and 7 get the big ball (i % 3 == 0)
      // and the rest the small one. On level 5, markers 0–4 are drawn, with big balls at 0 and 3.
      for(int i = 0; i <= this.level - 1; ++i) {
         if(i%3 == 0) {
            g.drawImage(this.bigBallImage, this.startX[i], this.startY[i], Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawImage(this.smallBallImage, this.startX[i], this.startY[i], Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Draws every live entity whose y is between 0 and screenHeight − 1. An entity outside that
    * range, such as a fresh spawn at screenHeight + scrollY or one rising past the top, is skipped
    * until it enters. Each paint tests every slot for every row: 320 × 70 checks.
    */
   private void drawFishes(Graphics g) {
      // draw row by row so entities lower on screen overlap those above
      for(int row = 0; row < screenHeight; ++row) {
         for(int index = 0; index < this.entities.length; ++index) {
            if(this.entities[index].kind != 0 && this.entities[index].y == row) {
               Entity entity = this.entities[index];
               if(entity.kind == 1) {
                  // The player is hidden during the death or game-over pause, and deadImage marks
                  // the spot instead.
                  if(this.deathTimer <= 0 && this.gameOverTimer <= 0) {
                     // While yummyTimer runs, yummyImage and the fish of the player's current tier
                     // float above its right side. yummyTimer is set to 50 at level start and on
                     // each growth.
                     if(this.yummyTimer > 0) {
                        g.drawImage(this.yummyImage, this.player.x + this.player.width, this.player.y - this.yummyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        if(this.player.tier == 0) {
                           g.drawImage(this.fishFrames[(this.fishTypeSmall[this.level - 1] - 2) * 15], this.player.x + this.player.width + 10, this.player.y - this.yummyImage.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                        } else if(this.player.tier == 1) {
                           g.drawImage(this.fishFrames[(this.fishTypeMedium[this.level - 1] - 2) * 15], this.player.x + this.player.width + 10, this.player.y - this.yummyImage.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                        } else if(this.player.tier == 2) {
                           g.drawImage(this.fishFrames[(this.fishTypeLarge[this.level - 1] - 2) * 15], this.player.x + this.player.width + 10, this.player.y - this.yummyImage.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                        }
                     }

                     // While invulnTimer runs, invulnTimer % 6 / 3 hides the player for 3 ticks
                     // out of every 6, so it blinks.
                     if(this.invulnTimer <= 0 || this.invulnTimer % 6 / 3 != 0) {
                        if(this.player.state == 0) {
                           if(this.player.dir == 0) {
                              // frameCounter % 9 / 3 cycles 0, 1, 2, one step every 3 ticks,
                              // through the three swim frames of the facing direction.
                              g.drawImage(this.playerFrames[this.player.tier * 11 + this.frameCounter % 9 / 3], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                           } else {
                              g.drawImage(this.playerFrames[this.player.tier * 11 + 3 + this.frameCounter % 9 / 3], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                           }
                        } else if(this.player.state == 1) {
                           // A turn runs from timer 9 down to 0. The turn frame shows for timer 6
                           // to 3, around the direction flip at 5.
                           if(this.player.timer <= 6 && this.player.timer >= 3) {
                              g.drawImage(this.playerFrames[this.player.tier * 11 + 6], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                           } else if(this.player.dir == 0) {
                              g.drawImage(this.playerFrames[this.player.tier * 11 + this.frameCounter % 9 / 3], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                           } else {
                              g.drawImage(this.playerFrames[this.player.tier * 11 + 3 + this.frameCounter % 9 / 3], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                           }
                        } else if(this.player.state == 13) {
                           // Eating uses frame 7 + dir × 2, plus timer % 6 / 3. Timer 6 gives 0,
                           // timers 5 to 3 give 1, and timers 2 to 1 give 0.
                           g.drawImage(this.playerFrames[this.player.tier * 11 + 7 + (this.player.dir << 1) + this.player.timer % 6 / 3], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                        } else if(this.player.state == 15) {
                           g.drawImage(this.playerFrames[this.player.tier * 11 + this.player.dir * 3], this.player.x, this.player.y, Graphics.TOP | Graphics.LEFT);
                           // A 12×6 clip above the player's centre shows one of two 12 px
                           // stunImage frames, swapping every 3 ticks.
                           g.setClip(entity.x + entity.width / 2 - 6, entity.y - 6, 12, 6);
                           g.drawImage(this.stunImage, entity.x + entity.width / 2 - 6 - 12 * (this.frameCounter % 6 / 3), entity.y - 6, Graphics.TOP | Graphics.LEFT);
                           g.setClip(0, 0, screenWidth, screenHeight);
                        }
                     }
                  }
               } else if(entity.kind > 1) {
                  if(entity.kind >= 2 && entity.kind <= 12) {
                     // Fish that are swimming, idle, chasing or fleeing share the swim frames.
                     // frameCounter % 6 / 3 alternates between the two frames of the facing
                     // direction.
                     if(entity.state == 3 || entity.state == 4 || entity.state == 2 || entity.state == 0) {
                        if(entity.dir == 0) {
                           g.drawImage(this.fishFrames[(entity.kind - 2) * 15 + entity.tier * 5 + this.frameCounter % 6 / 3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else {
                           g.drawImage(this.fishFrames[(entity.kind - 2) * 15 + entity.tier * 5 + 2 + this.frameCounter % 6 / 3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        }
                     } else if(entity.state == 1) {
                        if(entity.timer <= 6 && entity.timer >= 3) {
                           g.drawImage(this.fishFrames[(entity.kind - 2) * 15 + entity.tier * 5 + 4], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else if(entity.dir == 0) {
                           g.drawImage(this.fishFrames[(entity.kind - 2) * 15 + entity.tier * 5 + this.frameCounter % 6 / 3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else {
                           g.drawImage(this.fishFrames[(entity.kind - 2) * 15 + entity.tier * 5 + 2 + this.frameCounter % 6 / 3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        }
                     }
                  } else if(entity.kind == 9999) {
                     // Labels with a value under 100 use lowImage and those of 100 or more use
                     // highImage, so 20, 40 and 60 draw low while 120 and 180 draw high.
                     if(entity.value / 100 == 0) {
                        g.drawImage(this.lowImage, entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else {
                        g.drawImage(this.highImage, entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     }
                  } else if(entity.kind == 9998) {
                     // The bubble source shows frame 3 while waiting (state 6), frame 2 while
                     // releasing (state 8), and in state 7 frame 3 for timer above 5, then frame
                     // 2.
                     if(entity.state == 6) {
                        g.drawImage(this.bubbleImages[3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if(entity.state == 8) {
                        g.drawImage(this.bubbleImages[2], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if(entity.state == 7) {
                        if(entity.timer > 5) {
                           g.drawImage(this.bubbleImages[3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else {
                           g.drawImage(this.bubbleImages[2], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        }
                     }
                  } else if(entity.kind != 9996 && entity.kind != 9997) {
                     if(entity.kind == 22) {
                        g.drawImage(this.bonusImages[0], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if(entity.kind == 24) {
                        g.drawImage(this.bonusImages[2], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if(entity.kind == 23) {
                        g.drawImage(this.bonusImages[1], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if(entity.kind == 25) {
                        g.drawImage(this.bonusImages[3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if(entity.kind == 26) {
                        g.drawImage(this.bonusImages[4], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     } else if (entity.kind == 9995) {
                        // jellyfishImage holds five 28 px frames side by side, picked by the remaining
                        // timer.
                        g.setClip(entity.x, entity.y, 28, 35);
                        // Timer 19–20 shows frame 0, 17–18 frame 1, 15–16 frame 2, 8–14 frame 3,
                        // and 0–7 frame 4.
                        if(entity.timer > 18) {
                           g.drawImage(this.jellyfishImage, entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else if(entity.timer > 16) {
                           g.drawImage(this.jellyfishImage, entity.x - 28, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else if(entity.timer > 14) {
                           g.drawImage(this.jellyfishImage, entity.x - 56, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else if(entity.timer > 7) {
                           g.drawImage(this.jellyfishImage, entity.x - 84, entity.y, Graphics.TOP | Graphics.LEFT);
                        } else {
                           g.drawImage(this.jellyfishImage, entity.x - 112, entity.y, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                     } else if(this.entities[index].kind == 21 || this.entities[index].kind == 20) {
                        if(this.entities[index].kind == 21) {
                           g.drawImage(this.bubbleImages[1], this.entities[index].x, this.entities[index].y, Graphics.TOP | Graphics.LEFT);
                        } else {
                           g.drawImage(this.bubbleImages[0], this.entities[index].x, this.entities[index].y, Graphics.TOP | Graphics.LEFT);
                        }
                     } else if(entity.kind == 27) {
                        // sharkFrames holds two 90×32 frames per direction, alternating every 3
                        // ticks.
                        g.drawImage(this.sharkFrames[(entity.dir << 1) + this.frameCounter % 6 / 3], entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     }
                  } else {
                     // Kinds 9996 and 9997 both draw the 10×10 bubbleImage.
                     g.setClip(entity.x, entity.y, 10, 10);
                     g.drawImage(bubbleImage, entity.x, entity.y, Graphics.TOP | Graphics.LEFT);
                     g.setClip(0, 0, screenWidth, screenHeight);
                  }
               }
            }
         }
      }

   }

   /**
    * Runs on the event thread and mostly records keys in the pressed flags for run to read and
    * clear. The level select is the exception: this method drives it directly.
    */
   public final void keyPressed(int keyCode) {
      if(!this.resumeKeyPressed) {
         // While the resume prompt shows, any key except 999 dismisses it. The key is replaced by
         // 99, which matches none of the codes tested below.
         if(keyCode != 999) {
            this.resumeKeyPressed = true;
            keyCode = 99;
         }

         this.leftSoftPressed = false;
         this.rightSoftPressed = false;
         this.upPressed = false;
         this.downPressed = false;
         this.leftPressed = false;
         this.rightPressed = false;
         this.firePressed = false;
         this.deathTimer = 0;
         this.gameOverTimer = 0;
         // hideNotify closed the old player, so a new one is built from the MIDI resource and set
         // to loop without end (loop count −1).
         if(musicOn && this.musicNeedsRestart) {
            try {
               this.midiStream = this.getClass().getResourceAsStream("/1.MID");
               music = Manager.createPlayer(this.midiStream, "audio/midi");
            } catch (MediaException e) {
               System.out.println(e.toString());
            } catch (IOException e) {
               System.out.println("2");
            }

            try {
               music.setLoopCount(-1);
               music.start();
            } catch (Exception e) {
            }

            this.musicNeedsRestart = false;
         }
      } else if(this.resumeKeyPressed && paused && musicOn && this.musicNeedsRestart) {
         try {
            this.midiStream = this.getClass().getResourceAsStream("/1.MID");
            music = Manager.createPlayer(this.midiStream, "audio/midi");
         } catch (MediaException e) {
            System.out.println(e.toString());
         } catch (IOException e) {
            System.out.println("2");
         }

         try {
            music.setLoopCount(-1);
            music.start();
         } catch (Exception e) {
         }

         this.musicNeedsRestart = false;
      }

      if(state == 112) {
         // The list built by the last paint gets the key first, and selectedLevel then tracks its
         // index. −7 leaves for the menu after restoring the images released on entry.
         this.levelMenu.handleKey(keyCode);
         selectedLevel = this.levelMenu.getSelectedIndex();
         if(keyCode == -7) {
            loadMenuImages();
            this.levelMenu = null;
            state = 4;
         }

         if(MenuList.isSelectKey(keyCode)) {
            // Starting from level select resets the whole run. Kinds are cleared before
            // resetPlayer and spawnLevelEntities, so the pool is empty when they allocate; score
            // and lives start over; and backgroundImage is dropped so paint loads this level's
            // own. Loading (state 99) comes next.
            this.level = selectedLevel + 1;
            state = 99;

            for(int i = 0; i < this.entities.length; ++i) {
               this.entities[i].kind = 0;
            }

            this.scoreStep = 2;
            this.lives = 2;
            this.invulnTimer = 50;
            this.yummyTimer = 50;
            this.score = 0;
            this.scrollX = 0;
            this.scrollY = 0;
            this.resetPlayer();
            this.spawnLevelEntities();
            this.eatenSmall = 0;
            this.eatenMedium = 0;
            this.eatenLarge = 0;
            this.tallySmall = 0;
            this.tallyMedium = 0;
            this.tallyLarge = 0;
            this.slowTimer = 0;
            this.speedTimer = 0;
            this.doubleScoreTimer = 0;
            this.hazardTimer = 0;
            this.endTimer = 0;
            this.deathTimer = 0;
            this.gameOverTimer = 0;
            this.growthProgress = 0;
            this.backgroundImage = null;

            paused = false;
            this.cursorImage = null;

            return;
         }
      } else {
         // −6 and −7 set the soft-key flags, which run clears when it acts on them.
         if(keyCode == -6) {
            this.leftSoftPressed = true;
            return;
         }

         if(keyCode == -7) {
            this.rightSoftPressed = true;
            return;
         }

         // Direction and fire keys match both the negative codes −1 to −5 and the number keys 2,
         // 4, 6, 8 and 5.
         switch(keyCode) {
         case -5:
         case KEY_NUM5:
            this.firePressed = true;
            break;
         case -4:
         case KEY_NUM6:
            this.rightPressed = true;
            return;
         case -3:
         case KEY_NUM4:
            this.leftPressed = true;
            return;
         case -2:
         case KEY_NUM8:
            this.downPressed = true;
            return;
         case -1:
         case KEY_NUM2:
            this.upPressed = true;
            return;
         default:
         }
      }

   }

   /**
    * Only direction and fire flags clear on release, so a held direction keeps moving the player
    * every tick. Soft-key flags stay set until run consumes them.
    */
   public final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -5:
      case KEY_NUM5:
         this.firePressed = false;
         break;
      case -4:
      case KEY_NUM6:
         this.rightPressed = false;
         return;
      case -3:
      case KEY_NUM4:
         this.leftPressed = false;
         return;
      case -2:
      case KEY_NUM8:
         this.downPressed = false;
         return;
      case -1:
      case KEY_NUM2:
         this.upPressed = false;
         return;
      default:
      }
   }

   /**
    * The game loop runs one tick per pass until running is false, then calls notifyDestroyed on
    * MainGame.instance. Each tick bumps frameCounter for the animations, handles the current
    * state's logic, then repaints and waits in serviceRepaints for paint to finish.
    */
   public final void run() {
      while(this.running) {
         long frameStart = System.currentTimeMillis();
         ++this.frameCounter;
         if(state == 0) {
            // Left soft opens the paused menu, but not while paused. Right soft toggles pause, but
            // not during the death or game-over pauses.
            if(this.leftSoftPressed && !paused) {
               this.loadMenuImages();
               this.leftSoftPressed = false;
               state = 4;
               menuCursor = 0;
               pausedMenu = true;
            } else if(this.rightSoftPressed && this.deathTimer == 0 && this.gameOverTimer == 0) {
               this.rightSoftPressed = false;
               this.leftSoftPressed = false;
               paused = !paused;
               // Pausing stops the music and clears musicOn, marking musicPausedFlag so that
               // unpausing restarts only music the pause stopped.
               if(musicOn && paused) {
                  try {
                     music.stop();
                  } catch (Exception e) {
                  }

                  musicOn = false;
                  this.musicPausedFlag = 1;
               } else if(!paused && this.musicPausedFlag == 1 && !musicOn) {
                  try {
                     music.setLoopCount(-1);
                     music.start();
                  } catch (Exception e) {
                  }

                  this.musicPausedFlag = 0;
                  musicOn = true;
               }
            } else if(!paused) {
               Entity spawned;
               // About 1 tick in 50 spawns a small bubble, kind 9996 or 9997. nextInt() >>> 1
               // clears the sign bit, so % gives a non-negative result. x spans the scrollable
               // width: on level 1, 240 + 24 + 24 − 4 = 284 values from −24 to 259.
               if((this.random.nextInt() >>> 1) % 50 == 0) {
                  if((spawned = this.allocEntity()) != null) {
                     spawned.kind = (this.random.nextInt() >>> 1) % 2 + 9996;
                     spawned.tier = 9999;
                     spawned.width = 4;
                     spawned.height = 4;
                     spawned.x = (this.random.nextInt() >>> 1) % (screenWidth - this.levelLeftLimits[this.level - 1] + this.levelWidths[this.level - 1] - spawned.width) + this.levelLeftLimits[this.level - 1];
                     // screenHeight + scrollY puts the spawn just below the world's bottom edge
                     // even when the view has scrolled.
                     spawned.y = screenHeight + scrollY;
                     spawned.state = 10;
                  }
               }

               // About 1 tick in 200 spawns a rising bonus item. Level 1 gives only kind 22. Level
               // 2 adds 10 % kind 23; levels 3–4 add 2 % kind 24; level 5 adds 8 % kind 25; levels
               // 6–9 add 15 % kind 26, leaving 65 % for kind 22.
               if((this.random.nextInt() >>> 1) % 200 == 0) {
                  if((spawned = this.allocEntity()) != null) {
                     int bonusRoll = (this.random.nextInt() >>> 1) % 100;
                     if(this.level != 1) {
                        if(this.level == 2) {
                           if(bonusRoll < 10) {
                              spawned.kind = 23;
                           } else {
                              spawned.kind = 22;
                           }
                        } else if(this.level == 3 || this.level == 4) {
                           if(bonusRoll < 10) {
                              spawned.kind = 23;
                           } else if(bonusRoll < 12) {
                              spawned.kind = 24;
                           } else {
                              spawned.kind = 22;
                           }
                        } else if(this.level == 5) {
                           if(bonusRoll < 10) {
                              spawned.kind = 23;
                           } else if(bonusRoll < 12) {
                              spawned.kind = 24;
                           } else if(bonusRoll < 20) {
                              spawned.kind = 25;
                           } else {
                              spawned.kind = 22;
                           }
                        } else if(bonusRoll < 10) {
                           spawned.kind = 23;
                        } else if(bonusRoll < 12) {
                           spawned.kind = 24;
                        } else if(bonusRoll < 20) {
                           spawned.kind = 25;
                        } else if(bonusRoll < 35) {
                           spawned.kind = 26;
                        } else {
                           spawned.kind = 22;
                        }
                     } else {
                        spawned.kind = 22;
                     }

                     spawned.tier = 0;
                     spawned.width = 15;
                     spawned.height = 15;
                     spawned.x = (this.random.nextInt() >>> 1) % (screenWidth - this.levelLeftLimits[this.level - 1] + this.levelWidths[this.level - 1] - spawned.width) + this.levelLeftLimits[this.level - 1];
                     spawned.y = screenHeight + scrollY;
                     spawned.state = 11;
                  }
               }

               // updateTimers also moves the player, so movement stops while paused.
               this.updateTimers();
               // slowTimer is counted here rather than in updateTimers, so it does not count down
               // during the level-clear pause.
               if(this.slowTimer > 0) {
                  --this.slowTimer;
               }

               // A shark roll happens only when hazardTimer is 0. A successful roll sets 250 ticks
               // of cooldown even if the pool is full and no shark appears.
               if(this.hazardTimer > 0) {
                  --this.hazardTimer;
               } else if(this.hazardTimer == 0 && this.sharkLevels[this.level - 1] > 0 && (this.random.nextInt() >>> 1) % 150 == 0) {
                  this.hazardTimer = 250;
                  if((spawned = this.allocEntity()) != null) {
                     spawned.kind = 27;
                     spawned.tier = 3;
                     spawned.width = 90;
                     spawned.height = 32;
                     int side = (this.random.nextInt() >>> 1) % 2;
                     // Side 0 starts just past the negative scroll limit and side 1 at the
                     // positive one, so on level 1 x is −114 or 264. y spans the field plus the
                     // top scroll margin: −16 to 287 on level 1.
                     spawned.x = -spawned.width + this.levelLeftLimits[this.level - 1] + (screenWidth + spawned.width - this.levelLeftLimits[this.level - 1] + this.levelWidths[this.level - 1]) * side;
                     spawned.dir = side;
                     spawned.y = (this.random.nextInt() >>> 1) % (screenHeight + this.levelTopLimits[this.level - 1] - spawned.height) - this.levelTopLimits[this.level - 1];
                     spawned.state = 12;
                  }
               }

               // On levels with jellyfishLevels > 0, a 1-in-100 chance per tick spawns a kind 9995
               // jellyfish. It rises 1 px on every tick its timer is above 0, and state 14 resets the
               // timer to 20 when it reaches 0. It therefore keeps rising until it passes the top.
               if(this.jellyfishLevels[this.level - 1] > 0 && (this.random.nextInt() >>> 1) % 100 == 0) {
                  if((spawned = this.allocEntity()) != null) {
                     spawned.kind = 9995;
                     spawned.tier = 3;
                     spawned.width = 28;
                     spawned.height = 35;
                     spawned.x = (this.random.nextInt() >>> 1) % (screenWidth - this.levelLeftLimits[this.level - 1] + this.levelWidths[this.level - 1] - spawned.width) + this.levelLeftLimits[this.level - 1];
                     spawned.y = screenHeight + scrollY;
                     spawned.state = 14;
                     spawned.timer = 14;
                  }
               }

               // Each non-player entity first counts its timer down and runs its timed behaviour,
               // then runs its idle behaviour once the timer is 0, and finally takes the player
               // collision test. A timer that reaches 0 this tick runs both parts in the same
               // tick.
               for(int index = 0; index < this.entities.length; ++index) {
                  Entity entity = this.entities[index];
                  if(entity.kind > 1) {
                     int moveRoll;
                     if(entity.timer > 0) {
                        --entity.timer;
                        if(entity.state != 2) {
                           if(entity.state == 3) {
                              // Chase (state 3): on 7 of 10 rolls the fish steps 1 px toward the
                              // player horizontally, and on 8 of 10 vertically. Stepping against
                              // its facing starts a turn, which ends the chase.
                              if((moveRoll = (this.random.nextInt() >>> 1) % 10) > 2) {
                                 if(entity.x < this.player.x) {
                                    ++entity.x;
                                    if(entity.dir == 1) {
                                       entity.timer = 9;
                                       entity.state = 1;
                                    }
                                 } else if(entity.x > this.player.x) {
                                    --entity.x;
                                    if(entity.dir == 0) {
                                       entity.timer = 9;
                                       entity.state = 1;
                                    }
                                 }
                              }

                              if(moveRoll < 8) {
                                 if(entity.y < this.player.y) {
                                    ++entity.y;
                                 } else if(entity.y > this.player.y) {
                                    --entity.y;
                                 }
                              }
                           } else if(entity.state == 4) {
                              // Flee (state 4) mirrors chase, stepping away from the player on
                              // both axes.
                              if((moveRoll = (this.random.nextInt() >>> 1) % 10) > 2) {
                                 if(entity.x > this.player.x) {
                                    ++entity.x;
                                    if(entity.dir == 1) {
                                       entity.timer = 9;
                                       entity.state = 1;
                                    }
                                 } else if(entity.x < this.player.x) {
                                    --entity.x;
                                    if(entity.dir == 0) {
                                       entity.timer = 9;
                                       entity.state = 1;
                                    }
                                 }
                              }

                              if(moveRoll < 8) {
                                 if(entity.y > this.player.y) {
                                    ++entity.y;
                                 } else if(entity.y < this.player.y) {
                                    --entity.y;
                                 }
                              }
                           } else if(entity.state == 1) {
                              // The turn flips dir at timer 5 of 9. The fish stands still while
                              // turning, because swimming only runs at timer 0.
                              if(entity.timer == 5) {
                                 if(entity.dir == 0) {
                                    entity.dir = 1;
                                 } else {
                                    entity.dir = 0;
                                 }
                              }
                           } else if(entity.state == 5) {
                              // A score label rises 2 px a tick and is freed past the top scroll
                              // margin, or when its 15 ticks end.
                              entity.y -= 2;
                              if(entity.y < -this.levelTopLimits[this.level - 1]) {
                                 entity.kind = 0;
                              }
                           } else if(entity.state == 7) {
                              // In state 7 the bubble source hits the player when the player's
                              // centre lies strictly inside its box.
                              if(this.player.x + this.player.width / 2 < entity.x + entity.width && this.player.x + this.player.width / 2 > entity.x
                                    && this.player.y + this.player.height / 2 < entity.y + entity.height && this.player.y + this.player.height / 2 > entity.y) {
                                 this.onPlayerHit();
                              }
                           } else if(entity.state == 14) {
                              --entity.y;
                              if(entity.y < -this.levelTopLimits[this.level - 1]) {
                                 entity.kind = 0;
                              }
                           }
                        }
                     }

                     if(entity.timer == 0) {
                        if(entity.state == 5) {
                           entity.kind = 0;
                        } else if(entity.state == 6) {
                           for(int other = 0; other < this.entities.length; ++other) {
                              if(this.entities[other].kind == 21 || this.entities[other].kind == 20) {
                                 this.entities[other].kind = 0;
                              }
                           }

                           entity.state = 7;
                           entity.timer = 9;
                        } else if(entity.state == 7) {
                           entity.state = 8;
                           entity.timer = 25;
                        } else if(entity.state == 8) {
                           Entity drop = this.allocEntity();
                           if(drop != null) {
                              // Rolls 0–1 leave the slot at kind 0, so no drop appears; roll 2
                              // gives kind 21 and rolls 3–9 give kind 20. Drops get state 9, which
                              // no branch moves, so they stay until eaten or cleared by the next
                              // cycle.
                              if((moveRoll = (this.random.nextInt() >>> 1) % 10) < 2) {
                                 drop.kind = 0;
                              } else if(moveRoll < 3) {
                                 drop.kind = 21;
                              } else {
                                 drop.kind = 20;
                              }

                              drop.tier = 0;
                              drop.width = 8;
                              drop.height = 9;
                              drop.x = entity.x + 7;
                              drop.y = entity.y + 7;
                              drop.state = 9;
                              drop.timer = 0;
                           }

                           entity.state = 6;
                           entity.timer = 50;
                        } else if(entity.state == 10) {
                           // Rises 2 px on 6 rolls in 10, 1 px on 2, and holds on 2. Every third
                           // tick it also drifts −2 to 2 px sideways.
                           if((moveRoll = (this.random.nextInt() >>> 1) % 10) > 3) {
                              entity.y -= 2;
                           } else if(moveRoll > 1) {
                              --entity.y;
                           }

                           if(this.frameCounter % 3 == 0) {
                              int drift = (this.random.nextInt() >>> 1) % 5 - 2;
                              entity.x += drift;
                           }

                           if(entity.y < -this.levelTopLimits[this.level - 1]) {
                              entity.kind = 0;
                           }
                        } else if(entity.state == 11) {
                           entity.y -= 2;
                           if(entity.y < -this.levelTopLimits[this.level - 1]) {
                              entity.kind = 0;
                           }
                        } else if(entity.state == 12) {
                           // Dir 0 moves right 3 px a tick and dir 1 moves left. The shark is
                           // removed once fully outside the scroll limits.
                           entity.x += 3 - 6*entity.dir;
                           if(entity.x < this.levelLeftLimits[this.level - 1] - entity.width || entity.x > screenWidth + this.levelWidths[this.level - 1]) {
                              entity.kind = 0;
                           }
                        } else if(entity.state == 14) {
                           entity.timer = 20;
                        }

                        // A fish within margin (32 px) of the player reacts, unless the player is
                        // invulnerable or slowTimer runs. Roll 0 idles for 27 ticks (state 2).
                        // Rolls 1–7 chase if the fish's tier is higher and flee otherwise. Rolls
                        // 8–9 do the opposite.
                        if(this.invulnTimer == 0 && this.slowTimer == 0 && entity.kind < 20 && this.player.x + this.player.width > entity.x - entity.margin && this.player.x < entity.x + entity.width + entity.margin && this.player.y + this.player.height > entity.y - entity.margin && this.player.y < entity.y + entity.height + entity.margin) {
                           if((moveRoll = (this.random.nextInt() >>> 1) % 10) <= 0) {
                              entity.state = 2;
                              entity.timer = 27;
                           } else if(moveRoll < 8) {
                              if(entity.tier > this.player.tier) {
                                 entity.state = 3;
                              } else {
                                 entity.state = 4;
                              }

                              entity.timer = 27;
                           } else {
                              if(entity.tier > this.player.tier) {
                                 entity.state = 4;
                              } else {
                                 entity.state = 3;
                              }

                              entity.timer = 27;
                           }
                        } else if(entity.kind < 20 && this.slowTimer == 0) {
                           // Otherwise the fish swims 1 px a tick along dir and turns once it is
                           // fully past the side it is heading to. Every third tick it drifts −1
                           // to 1 px, kept between row 64 and the bottom.
                           if(entity.x < -entity.width && entity.dir == 1 || entity.x > screenWidth && entity.dir == 0) {
                              entity.state = 1;
                              entity.timer = 9;
                           }

                           if(entity.dir == 0) {
                              ++entity.x;
                           } else if(entity.dir == 1) {
                              --entity.x;
                           }

                           if(this.frameCounter % 3 == 0) {
                              int drift = (this.random.nextInt() >>> 1) % 3 - 1;
                              entity.y += drift;
                              if(entity.y < 64) {
                                 entity.y = 64;
                              }

                              if(entity.y > screenHeight - entity.height) {
                                 entity.y = screenHeight - entity.height;
                              }
                           }
                        }
                     }

                     // The overlap test covers kinds up to 27 plus jellyfish (9995); bubbles and
                     // labels (9996–9999) never collide, and kind > 0 skips slots freed earlier
                     // this tick. Sharks and jellyfish have tier 3, above any player tier, so they
                     // are never eaten.
                     if(this.deathTimer == 0 && entity.kind > 0 && (entity.kind < 27 || entity.kind == 27 || entity.kind == 9995) && this.player.x < entity.x + entity.width && this.player.x + this.player.width > entity.x && this.player.y < entity.y + entity.height && this.player.y + this.player.height > entity.y) {
                        if(this.player.tier >= entity.tier && this.gameOverTimer == 0) {
                           if(entity.kind < 20) {
                              // An eaten fish is replaced at once by one of the same kind and
                              // tier. It pays (tier + 1) × 20: 20, 40 or 60 points.
                              this.spawnFish(entity.kind, entity.tier);
                              this.addScoreAt((entity.tier + 1) * 20, entity.x, entity.y);
                           } else if(entity.kind < 22) {
                              if(entity.kind == 20) {
                                 this.addScoreAt(((this.random.nextInt() >>> 1) % 3 + 1) * 60, entity.x, entity.y);
                              } else if(this.player.tier < 2) {
                                 // Kind 21 grows the player one tier and sets growthProgress to
                                 // that tier's threshold. At tier 2 it instead fills the goal and
                                 // ends the level.
                                 ++this.player.tier;
                                 if(this.player.tier == 1) {
                                    this.growthProgress = this.levelScoreGoals[this.level - 1] / 3;
                                    this.player.width = 20;
                                    this.player.height = 17;
                                 } else {
                                    this.growthProgress = (this.levelScoreGoals[this.level - 1] << 1) / 3;
                                    this.player.width = 37;
                                    this.player.height = 28;
                                 }
                              } else {
                                 this.growthProgress = this.levelScoreGoals[this.level - 1];
                                 state = 2;
                                 this.transitionTimer = 100;
                              }
                           } else if(entity.kind == 22) {
                              this.addScoreAt(60, entity.x, entity.y);
                           } else if(entity.kind == 23) {
                              this.doubleScoreTimer = 100;
                           } else if(entity.kind == 24) {
                              ++this.lives;
                           } else if(entity.kind == 25) {
                              this.speedTimer = 100;
                           } else if(entity.kind == 26) {
                              this.slowTimer = 100;
                           }

                           // Every pickup frees its slot and starts the 6-tick eating pose. The
                           // eaten counters go by tier, so any tier-0 pickup counts as small.
                           entity.kind = 0;
                           this.player.state = 13;
                           this.player.timer = 6;
                           if(entity.tier == 0) {
                              ++this.eatenSmall;
                           }

                           if(entity.tier == 1) {
                              ++this.eatenMedium;
                           }

                           if(entity.tier == 2) {
                              ++this.eatenLarge;
                           }
                        } else if(this.slowTimer == 0 && this.invulnTimer == 0 && this.gameOverTimer == 0) {
                           // A larger entity kills unless slowTimer, invulnTimer or game over
                           // applies. A jellyfish only stuns: state 15 freezes the player for 20
                           // ticks, since movement needs states 0, 1 or 13.
                           if(entity.kind != 9995) {
                              this.deathX = this.player.x;
                              this.deathY = this.player.y;
                              this.onPlayerHit();
                           } else {
                              player.state = 15;
                              player.timer = 20;
                           }
                        }
                     }
                  }
               }
            }
         } else if(state == 2) {
            // The level-clear pause lasts 100 ticks. Timers still count, but the player can't move
            // because movement needs state 0. When it ends, the tally starts from the eaten
            // counts.
            if(this.transitionTimer > 0) {
               --this.transitionTimer;
               this.updateTimers();
            } else {
               state = 3;
               this.tallySmall = this.eatenSmall;
               this.tallyMedium = this.eatenMedium;
               this.tallyLarge = this.eatenLarge;
               this.backgroundImage = null;
            }
         } else if(state == 1) {
            if(this.leftSoftPressed || this.firePressed) {
               // Leaving the intro loads all play images, gives 50 ticks of invulnerability and
               // the growth hint, and frees the intro images.
               this.loadImages();
               this.leftSoftPressed = false;
               this.rightSoftPressed = false;
               this.firePressed = false;

               this.yummyTimer = 50;
               this.invulnTimer = 50;
               state = 0;
               this.backImage = null;
               this.levelPanelImage = null;
               this.levelIconImage = null;
               this.okImage = null;
               this.sayImage = null;
               this.backImage = null;
            }
         } else if(state == 3) {
            // Every third tick one count goes down: small first, then medium, then large. With 12
            // small and 3 medium eaten, the tally takes 45 ticks.
            if(this.frameCounter % 3 == 0) {
               if(this.tallySmall > 0) {
                  --this.tallySmall;
               } else if(this.tallyMedium > 0) {
                  --this.tallyMedium;
               } else if(this.tallyLarge > 0) {
                  --this.tallyLarge;
               }
            }

            if(this.leftSoftPressed || this.firePressed) {
               this.leftSoftPressed = false;
               this.firePressed = false;
               this.backImage = null;
               this.levelPanelImage = null;
               this.levelIconImage = null;
               this.timesSignImage = null;
               this.digitSheet = null;
               this.okImage = null;
               // Score and lives carry into the next level. After level 9 the final screen shows
               // for 100 ticks instead.
               if(this.level < 9) {
                  this.yummyTimer = 50;
                  this.invulnTimer = 50;
                  ++this.level;
                  this.growthProgress = 0;
                  this.eatenSmall = 0;
                  this.eatenMedium = 0;
                  this.eatenLarge = 0;

                  for(int i = 0; i < this.entities.length; ++i) {
                     this.entities[i].kind = 0;
                  }

                  this.scrollX = 0;
                  this.scrollY = 0;
                  this.resetPlayer();
                  this.invulnTimer = 50;
                  this.spawnLevelEntities();
                  // maxLevel is the 0-based index of the highest unlocked level; after clearing
                  // level 1 it is at least 1, so two entries are listed, and a replay keeps a
                  // higher one. It is at most 8, within levelNames.
                  this.maxLevel = Math.max(this.maxLevel, this.level - 1);
                  state = 99;
                  this.backImage = null;
               } else {
                  state = 7;
                  this.endTimer = 100;
               }
            }
            // Runs on each tally tick, after any advance above, so the stored maxLevel includes a
            // level just unlocked.
            this.saveProgress();
         } else if(state == 4) {
            this.handleMenuInput();
         } else if(state == 5) {
            if(this.rightSoftPressed) {
               this.breakImage = null;
               this.rightSoftPressed = false;
               this.leftSoftPressed = false;
               this.firePressed = false;
               state = 4;
            }
         } else if(state == 6) {
            if(this.rightSoftPressed) {
               this.backImage = null;
               this.breakImage = null;
               this.rightSoftPressed = false;
               this.leftSoftPressed = false;
               this.firePressed = false;
               state = 4;
            }
            // Up and down move the help text one row each press; the flag is cleared so a held key
            // moves it only once.
            if(this.upPressed) {
               this.textScroll++;
               this.upPressed = false;
            }
            if(this.downPressed) {
               this.textScroll--;
               this.downPressed = false;
            }
         } else if(state == 7) {
            if(this.endTimer > 0) {
               --this.endTimer;
            } else if(this.endTimer == 0) {
               this.backImage = null;
               this.loadMenuImages();
               state = 4;
               pausedMenu = false;
               menuCursor = 0;
            }
         } else if(state == 99) {
            // The bar grows 1 px a tick, so loading lasts as many ticks as loadImage is wide. Paint
            // loads loadImage, and a tick can come before the first loading paint.
            if(this.loadImage == null || this.loadProgress < this.loadImage.getWidth()) {
               ++this.loadProgress;
            } else {
               // Loading ends at the level intro. The loading images are freed and loadProgress is
               // reset, so the next load starts from 0.
               state = 1;
               this.loadBgImage = null;
               this.bigBallImage = null;
               this.smallBallImage = null;
               this.loadImage = null;
               this.loadProgress = 0;
            }
         } else if(state == this.STATE_EXIT) {
            if(!this.exitConfirm) {
               // With exitChoice 0, left returns to the menu and right moves to exitChoice 1.
               // There, right quits, and left calls platformRequest with siteUrl and then quits.
               // With exitChoice 2, right returns to the menu and left calls platformRequest and
               // then quits.
               if(this.leftSoftPressed && this.exitChoice == 0) {
                  this.exitImage = null;
                  state = 4;
                  this.exitChoice = 0;
                  this.leftSoftPressed = false;
               } else if(this.rightSoftPressed && this.exitChoice == 2) {
                  this.exitImage = null;
                  state = 4;
                  this.exitChoice = 0;
                  this.rightSoftPressed = false;
               } else if(this.rightSoftPressed && this.exitChoice == 0) {
                  this.exitChoice = 1;
                  state = this.STATE_EXIT;
                  this.rightSoftPressed = false;
               } else if(this.rightSoftPressed && this.exitChoice == 1) {
                  this.rightSoftPressed = false;
                  if(musicOn) {
                     try {
                        music.stop();
                     } catch (Exception e) {
                     }
                  }
                  // Clearing running ends the loop after this tick, and run then calls
                  // notifyDestroyed.
                  this.running = false;
               } else if(this.leftSoftPressed && this.exitChoice == 1) {
                  this.leftSoftPressed = false;
                  try {
                     MainGame.instance.platformRequest(siteUrl);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  if(musicOn) {
                     try {
                        music.stop();
                     } catch (Exception e) {
                     }
                  }
                  this.running = false;
               } else if(this.leftSoftPressed && this.exitChoice == 2) {
                  this.leftSoftPressed = false;
                  try {
                     MainGame.instance.platformRequest(siteUrl);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  if(musicOn) {
                     try {
                        music.stop();
                     } catch (Exception e) {
                     }
                  }
                  this.running = false;
               }
            } else if(this.exitConfirm) {
               // Confirming the return drops every play image and goes to the main menu; the next
               // level intro reloads them. Declining reopens the paused menu with the game still
               // paused.
               if(this.leftSoftPressed) {
                  this.bigBallImage = null;
                  this.smallBallImage = null;
                  this.highImage = null;
                  this.lowImage = null;
                  this.smallPlayerSheet = null;
                  int i;
                  for(i = 0; i < this.smallPlayerFrames.length; ++i) {
                     this.playerFrames[i] = null;
                  }

                  this.mediumPlayerSheet = null;

                  for(i = 0; i < this.mediumPlayerFrames.length; ++i) {
                     this.mediumPlayerFrames[i] = null;
                     this.playerFrames[i + 11] = this.mediumPlayerFrames[i];
                  }

                  this.largePlayerSheet = null;

                  for(i = 0; i < this.largePlayerFrames.length; ++i) {
                     this.largePlayerFrames[i] = null;
                     this.playerFrames[i + 22] = this.largePlayerFrames[i];
                  }

                  for(i = 0; i < 11; ++i) {
                     this.smallFishSheet = null;

                     int frame;
                     for(frame = 0; frame < 5; ++frame) {
                        this.fishFrames[frame + i * 15] = null;
                     }

                     this.mediumFishSheet = null;

                     for(frame = 0; frame < 5; ++frame) {
                        this.fishFrames[frame + 5 + i * 15] = null;
                     }

                     this.largeFishSheet = null;

                     for(frame = 0; frame < 5; ++frame) {
                        this.fishFrames[frame + 10 + i * 15] = null;
                     }
                  }

                  this.scoreDigitSheet = null;

                  for(i = 0; i < 13; ++i) {
                     this.digitImages[i] = null;
                  }

                  this.bubbleImages[0] = null;
                  this.bubbleImages[1] = null;
                  this.bubbleImages[2] = null;
                  this.bubbleImages[3] = null;
                  this.headerImage = null;
                  if(bubbleImage == null) {
                     bubbleImage = null;
                  }

                  this.yummyImage = null;

                  for(i = 0; i < this.bonusImages.length; ++i) {
                     this.bonusImages[i] = null;
                  }

                  this.growthImage = null;
                  this.sharkSheet = null;

                  for(i = 0; i < this.sharkFrames.length; ++i) {
                     this.sharkFrames[i] = null;
                  }
                  this.digitSheet = null;
                  this.timesSignImage = null;
                  this.jellyfishImage = null;
                  this.stunImage = null;
                  this.perfectImage = null;
                  this.sorryImage = null;
                  this.deadImage = null;
                  this.stopImage = null;
                  pausedMenu = false;
                  state = 4;
                  paused = false;
                  this.leftSoftPressed = false;
                  this.exitConfirm = false;
               } else if(this.rightSoftPressed) {
                  pausedMenu = true;
                  state = 4;
                  paused = false;
                  this.rightSoftPressed = false;
                  this.exitConfirm = false;
               }
            }
         }

         // The sleep is a fixed 25 ms, not the remainder of the frame, so a fast tick lasts its
         // work time plus 25 ms, while a tick taking 25 ms or more doesn't sleep at all.
         if(System.currentTimeMillis() - frameStart < 25L) {
            try {
               Thread.sleep(25L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         // serviceRepaints blocks until paint has run, so each tick's state is drawn before the
         // next update.
         this.repaint();
         this.serviceRepaints();
      }

      MainGame.instance.notifyDestroyed();
   }

   /**
    * Up and down move menuCursor with wrap-around, over six rows or four in the paused menu, and
    * left soft or fire acts on the current row. Adding the row count before % keeps the result
    * non-negative: from row 0, up gives (0 − 1 + 6) % 6 = 5.
    */
   private void handleMenuInput() {
      if(!this.leftSoftPressed && !this.firePressed) {
         if(this.upPressed) {
            this.upPressed = false;
            if(pausedMenu) {
               menuCursor = (menuCursor - 1 + 4) % 4;
            } else {
               menuCursor = (menuCursor - 1 + 6) % 6;
            }
         } else if(this.downPressed) {
            this.downPressed = false;
            if(pausedMenu) {
               menuCursor = (menuCursor + 1 + 4) % 4;
            } else {
               menuCursor = (menuCursor + 1 + 6) % 6;
            }
         }
      } else {
         this.leftSoftPressed = false;
         this.firePressed = false;
         if(!pausedMenu) {
            // Row 0 opens level select, 1 help, 2 the developer text, and 3 toggles music. Rows 4
            // and 5 open the exit dialogs with exitChoice 2 and 0.
            switch(menuCursor) {
            case 0:
               this.releaseMenuImages();
               state = 112;
               break;
            case 1:
               state = 6;
               break;
            case 2:
               state = 5;
               break;
            case 3:
               musicOn = !musicOn;
               if(musicOn) {
                  try {
                     music.setLoopCount(-1);
                     music.start();
                  } catch (Exception e) {
                  }
               } else {
                  try {
                     music.stop();
                  } catch (Exception e) {
                  }
               }
               break;
            case 4:
               state = STATE_EXIT;
               this.exitChoice = 2;
               break;
            case 5:
               this.exitChoice = 0;
               state = STATE_EXIT;
            }
         } else if(pausedMenu) {
            // Row 0 asks to return to the main menu, 1 toggles music, 2 shows help, and 3 resumes
            // play. Resuming clears rightSoftPressed so a press left over from before can't pause
            // again at once.
            switch(menuCursor) {
            case 0:
               this.exitConfirm = true;
               state = STATE_EXIT;
               break;
            case 1:
               musicOn = !musicOn;
               if(musicOn) {
                  try {
                     music.setLoopCount(-1);
                     music.start();
                  } catch (Exception e) {
                  }
               } else {
                  try {
                     music.stop();
                  } catch (Exception e) {
                  }
               }
               break;
            case 2:
               state = 6;
               break;
            case 3:
               releaseMenuImages();
               state = 0;
               paused = false;
               this.rightSoftPressed = false;
            }

         }

      }
   }

   /**
    * While gameOverTimer runs, it counts down alone, freezing every other timer and the player; on
    * its last tick the game returns to the main menu. Otherwise every play timer counts down and
    * the player turns and moves.
    */
   private void updateTimers() {
      if(this.gameOverTimer > 0) {
         if(this.gameOverTimer == 1) {
            this.loadMenuImages();
            state = 4;
            menuCursor = 0;
            pausedMenu = false;
         }

         --this.gameOverTimer;
      } else {
         if(this.yummyTimer > 0) {
            --this.yummyTimer;
         }

         if(this.invulnTimer > 0) {
            --this.invulnTimer;
         }

         if(this.deathTimer > 0) {
            --this.deathTimer;
         }

         if(this.doubleScoreTimer > 0) {
            --this.doubleScoreTimer;
         }

         if(this.speedTimer > 0) {
            --this.speedTimer;
         }

         if(this.player.timer > 0) {
            --this.player.timer;
            // The player's turn flips dir at timer 5 of 9, like a fish's.
            if(this.player.state == 1 && this.player.timer == 5) {
               if(this.player.dir == 0) {
                  this.player.dir = 1;
               } else {
                  this.player.dir = 0;
               }
            }

            // Turning, eating and stun all end at timer 0, going back to plain swimming.
            if(this.player.timer == 0) {
               if(this.player.state == 1 || this.player.state == 13 || this.player.state == 15) {
                  this.player.state = 0;
               }
            }
         }

         // near the screen edges the world scrolls instead of the player moving
         if(state == 0 && (this.player.state == 0 || this.player.state == 13 || this.player.state == 1) && this.deathTimer == 0) {
            // The player moves 2 × speed px a tick: 4, or 6 while speedTimer runs. The scroll zone is
            // 32 px plus speed from each edge. Scrolling shifts every entity except the player,
            // and once the scroll limit is reached the player moves on to the hard edge.
            int speed;
            int i;
            if(this.speedTimer > 0) {
               speed = 3;
            } else {
               speed = 2;
            }

            if(this.upPressed) {
               // The limit is tested before the step is added, so scrolling can pass it by part of
               // a step. With a 6 px step, limit 16 ends at 18, and limit 32 goes from 30 to 36.
               if(this.player.y > 64 + speed + 32) {
                  this.player.y -= speed * 2;
               } else if(this.scrollY < this.levelTopLimits[this.level - 1]) {
                  this.scrollY += speed * 2;

                  for(i = 0; i < this.entities.length; ++i) {
                     if(this.entities[i].kind > 1) {
                        this.entities[i].y += speed * 2;
                     }
                  }
               } else if(this.player.y > 64 + speed) {
                  this.player.y -= speed * 2;
               }
            }

            if(this.downPressed) {
               // Moving down mirrors moving up, scrolling scrollY back toward 0 before the player
               // may go on to the bottom edge.
               if(this.player.y < screenHeight - this.player.height - speed - 32) {
                  this.player.y += speed * 2;
               } else if(this.scrollY > 0) {
                  this.scrollY -= speed * 2;

                  for(i = 0; i < this.entities.length; ++i) {
                     if(this.entities[i].kind > 1) {
                        this.entities[i].y -= speed * 2;
                     }
                  }
               } else if(this.player.y < screenHeight - this.player.height - speed) {
                  this.player.y += speed * 2;
               }
            }

            if(this.leftPressed) {
               // Moving left scrolls scrollX up toward the positive levelWidths limit, shifting
               // entities right.
               if(this.player.x > speed + 32) {
                  this.player.x -= speed * 2;
               } else if(this.scrollX < this.levelWidths[this.level - 1]) {
                  this.scrollX += speed * 2;

                  for(i = 0; i < this.entities.length; ++i) {
                     if(this.entities[i].kind > 1) {
                        this.entities[i].x += speed * 2;
                     }
                  }
               } else if(this.player.x > speed) {
                  this.player.x -= speed * 2;
               }

               // Pressing against the facing starts a 9-tick turn, unless one is already running.
               if(this.player.dir == 0 && this.player.state != 1) {
                  this.player.timer = 9;
                  this.player.state = 1;
               }
            }

            if(this.rightPressed) {
               // Moving right scrolls scrollX down toward the negative levelLeftLimits value,
               // shifting entities left.
               if(this.player.x < screenWidth - this.player.width - speed - 32) {
                  this.player.x += speed * 2;
               } else if(this.scrollX > this.levelLeftLimits[this.level - 1]) {
                  this.scrollX -= speed * 2;

                  for(i = 0; i < this.entities.length; ++i) {
                     if(this.entities[i].kind > 1) {
                        this.entities[i].x -= speed * 2;
                     }
                  }
               } else if(this.player.x < screenWidth - this.player.width - speed) {
                  this.player.x += speed * 2;
               }

               if(this.player.dir == 1 && this.player.state != 1) {
                  this.player.timer = 9;
                  this.player.state = 1;
               }
            }
         }

      }
   }

   /**
    * Returns the first free slot (kind 0) with position, size, timer, dir, state and value zeroed,
    * or null when all 70 are in use; the caller sets kind to claim it. tier and margin keep
    * whatever the previous user set, and the shown callers set tier themselves.
    */
   private Entity allocEntity() {
      for(int i = 0; i < this.entities.length; ++i) {
         if(this.entities[i].kind == 0) {
            Entity entity = this.entities[i];
            entity.x = 0;
            entity.y = 0;
            entity.timer = 0;
            entity.width = 0;
            entity.height = 0;
            entity.dir = 0;
            entity.state = 0;
            entity.value = 0;
            return entity;
         }
      }

      return null;
   }

   /**
    * Puts a tier-0 player, 15×12, at screen centre facing dir 0. The old player slot has to be
    * freed first, or it stays in the pool as a second kind-1 entity.
    */
   private void resetPlayer() {
      this.player = this.allocEntity();
      if(this.player != null) {
         this.player.kind = 1;
         this.player.tier = 0;
         this.player.width = 15;
         this.player.height = 12;
         this.player.x = screenWidth / 2 - this.player.width / 2;
         this.player.y = screenHeight / 2 - this.player.height / 2;
         this.player.dir = 0;
         this.player.state = 0;
      }

   }

   /**
    * Fills the pool for the current level: fish of each tier from the count tables, then one
    * bubble source (kind 9998) centred at the bottom, starting its 50-tick wait.
    */
   private void spawnLevelEntities() {
      int i;
      for(i = 0; i < this.smallFishCount[this.level - 1]; ++i) {
         this.spawnFish(this.fishTypeSmall[this.level - 1], 0);
      }

      for(i = 0; i < this.mediumFishCount[this.level - 1]; ++i) {
         this.spawnFish(this.fishTypeMedium[this.level - 1], 1);
      }

      for(i = 0; i < this.largeFishCount[this.level - 1]; ++i) {
         this.spawnFish(this.fishTypeLarge[this.level - 1], 2);
      }

      Entity bubbleSource = this.allocEntity();
      if(bubbleSource != null) {
         bubbleSource.kind = 9998;
         bubbleSource.tier = 3;
         bubbleSource.width = 23;
         bubbleSource.height = 23;
         bubbleSource.x = screenWidth/2 - bubbleSource.width/2;
         bubbleSource.y = screenHeight - bubbleSource.height;
         bubbleSource.state = 6;
         bubbleSource.timer = 50;
      }

   }

   /**
    * Places a fish just outside the left or right edge, heading inward. Side 0 puts x from
    * −(levelWidth + width) to −width, moving right (dir 0); side 1 puts x from screenWidth to
    * screenWidth + levelWidth − 1, moving left. On level 1 a small fish starts between −47 and −12
    * or between 240 and 275, at y 64 to 309.
    */
   private void spawnFish(int kind, int tier) {
      Entity fish = this.allocEntity();
      if(fish != null) {
         fish.kind = kind;
         fish.tier = tier;
         if(tier == 0) {
            fish.width = 12;
            fish.height = 10;
         } else if(tier == 1) {
            fish.width = 17;
            fish.height = 14;
         } else if(tier == 2) {
            fish.width = 24;
            fish.height = 20;
         }

         int side = (this.random.nextInt() >>> 1) % 2;
         int offset = (this.random.nextInt() >>> 1) % (this.levelWidths[this.level - 1] + fish.width);
         if(side == 0) {
            offset = -offset;
         }

         fish.x = -fish.width + (screenWidth + fish.width) * side + offset;
         fish.y = (this.random.nextInt() >>> 1) % (screenHeight - fish.height - 64) + 64;
         fish.dir = side;
         fish.state = 0;
         // The proximity range at which the fish starts to chase or flee the player.
         fish.margin = 32;
      }

   }

   /**
    * The award is points × scoreStep / 2, doubled while doubleScoreTimer runs; with scoreStep 2 that is
    * points, or points × 2. Example: a tier-1 fish worth 40 gives 40, or 80. Progress past one
    * third of the goal makes tier 1, past two thirds tier 2, and at the goal the level ends. The
    * checks run in sequence, so one award can pass both thresholds. With level 1's goal of 500,
    * tier 1 starts above 166 and tier 2 above 333.
    */
   private void addScoreAt(int points, int x, int y) {
      if(this.doubleScoreTimer > 0) {
         this.score += points * this.scoreStep;
         this.growthProgress += points * this.scoreStep;
      } else {
         this.score += points * this.scoreStep / 2;
         this.growthProgress += points * this.scoreStep / 2;
      }

      if(this.growthProgress > this.levelScoreGoals[this.level - 1] / 3 && this.player.tier == 0) {
         this.yummyTimer = 50;
         this.player.tier = 1;
         this.player.width = 20;
         this.player.height = 17;
      }

      if(this.growthProgress > (this.levelScoreGoals[this.level - 1] << 1) / 3 && this.player.tier == 1) {
         this.yummyTimer = 50;
         this.player.tier = 2;
         this.player.width = 37;
         this.player.height = 28;
      }

      if(this.growthProgress >= this.levelScoreGoals[this.level - 1]) {
         state = 2;
         this.transitionTimer = 100;
      }

      // A label shows the award where the pickup happened. It rises and disappears after 15 ticks.
      Entity label = this.allocEntity();
      if(label != null) {
         label.kind = 9999;
         label.tier = 9999;
         label.timer = 15;
         label.state = 5;
         label.x = x;
         label.y = y;
         if(this.doubleScoreTimer > 0) {
            label.value = points * this.scoreStep;
            return;
         }
         label.value = points * this.scoreStep / 2;
      }

   }

   /**
    * With no lives left, this starts the 50-tick game over and leaves the player in place.
    * Otherwise it spends a life and respawns the player at the centre with the same tier, setting
    * growthProgress back to that tier's baseline, so points beyond it are lost. The 100-tick
    * invulnerability outlasts the 50-tick death pause.
    */
   private void onPlayerHit() {
      if(this.lives == 0) {
         this.gameOverTimer = 50;
         return;
      }

      --this.lives;
      int tier = this.player.tier;
      // The old slot is freed first, so resetPlayer can claim a slot.
      this.player.kind = 0;
      this.resetPlayer();
      this.deathTimer = 50;
      this.invulnTimer = 100;
      this.player.tier = tier;
      if(this.player.tier == 0) {
         this.growthProgress = 0;
      } else if(this.player.tier == 1) {
         this.growthProgress = this.levelScoreGoals[this.level - 1] / 3;
         this.player.width = 20;
         this.player.height = 17;
      } else if(this.player.tier == 2) {
         this.growthProgress = (this.levelScoreGoals[this.level - 1] << 1) / 3;
         this.player.width = 37;
         this.player.height = 28;
      }
   }

   /**
    * Runs when the canvas is hidden. Outside play it arms the resume prompt; during play it
    * pauses. Music is closed rather than stopped, so musicNeedsRestart makes keyPressed build a
    * new player later.
    */
   public final void hideNotify() {
      if(state != 0 && !paused) {
         this.resumeKeyPressed = false;
      }

      if(state == 0 && !paused || paused) {
         paused = true;
      }

      if(musicOn) {
         this.musicNeedsRestart = true;

         try {
            music.close();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Clears every held key, so keys pressed before hiding don't act on return, and ends any death
    * or game-over pause.
    */
   public final void showNotify() {
      this.leftSoftPressed = false;
      this.rightSoftPressed = false;
      this.upPressed = false;
      this.downPressed = false;
      this.leftPressed = false;
      this.rightPressed = false;
      this.firePressed = false;
      this.deathTimer = 0;
      this.gameOverTimer = 0;
   }

   static {
      new Form("欢迎上传您的积分");
      new Form("查看返回结果");
      new TextField("输入手机号码：", "", 20, TextField.NUMERIC);
      new TextField("密码：", "", 20, TextField.PASSWORD);
      new Command("取消", Command.CANCEL, 2);
      new Command("确定", Command.OK, 1);
      String[] uploadResultTexts = new String[]{"积分上传成功！", "积分上传失败！"};
      new Alert("提示", "手机号码不能为空！", null, AlertType.WARNING);
      new PaymentStore();
   }
}
