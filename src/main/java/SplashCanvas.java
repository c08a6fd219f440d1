/*
 * Runs a splash screen with a sound prompt, then a short logo animation, then hands over to the
 * game screen. keyPressed records the sound choice: -6 plays a MIDI sample and picks sound on, -7
 * picks sound off, and either one sets skipRequested. From then on the run thread increments frame
 * every 100 ms and repaints. paint, synchronized on the same object, draws lanes from the tracks
 * table for frames 11 to 40. Past frame 50 it frees the images, builds a GameCanvas, applies the
 * choice to GameCanvas.music and makes the new screen current.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Splash screen canvas which displays the start up animation and allows
 * the user to choose whether they want to turn on the music.
 */
public final class SplashCanvas extends Canvas implements Runnable
{
    //
    // Instance Variables
    //
    private Image[] logoFrames;
    private Image   logoImage;
    private Image   background;               // the background image
    /**
     * Vertical offsets for logo frames; paint adds 120, so 16 draws at y 136.
     */
    private int[]   yOffsets = 
    {
        16,
        14,
        5,
        1,
        -3,
        -2,
        2,
        
    };
    /**
     * Values that select how a kind-5 lane is drawn: poseIds[0] and poseIds[2] draw logoImage at y
     * 93 and y 92, poseIds[1] draws logoFrames[5] at y 120, and poseIds[3] draws nothing.
     */
    private int[]   poseIds = 
    {
        18,
        15,
        -2,
        0,
    };
    

    private int   frameCount   = 40;
    /**
     * One row per animation frame. For frames 11 to 40, paint reads row frame - 10 (rows 1 to 30)
     * and only its first six entries, one (kind, value) pair per lane. Kind -1 leaves the lane
     * empty, kind 5 uses the pose values, and any other kind indexes logoFrames with the value as
     * a y offset.
     */
    private int[][] tracks =
    {
        {2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], 500},
        {2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], frameCount},
        {2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], frameCount},
        {2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], frameCount, 2},
        {-1, poseIds[0], -1, poseIds[0], -1, poseIds[0], frameCount},
        
        {-1, poseIds[0], 5, poseIds[0], -1, poseIds[0], frameCount},
        {-1, poseIds[0], 5, poseIds[1], -1, poseIds[0], frameCount},
        {-1, poseIds[0], 5, poseIds[2], -1, poseIds[0], frameCount},
        {-1, poseIds[0], 5, poseIds[3], -1, poseIds[0], frameCount},
        {-1, poseIds[0], 5, poseIds[0], -1, poseIds[0], frameCount},

        {-1, poseIds[0], 5, poseIds[1], 5, poseIds[0], frameCount, 1},
        {5, poseIds[2], 5, poseIds[1], 5, poseIds[0], frameCount},
        {5, poseIds[3], 5, poseIds[2], 5, poseIds[1], frameCount},
        {5, poseIds[0], 5, poseIds[3], 5, poseIds[2], frameCount},
        {5, poseIds[1], 5, poseIds[0], 5, poseIds[3], frameCount},

        {5, poseIds[2], 2, yOffsets[0], 5, poseIds[0], frameCount},
        {5, poseIds[3], 2, yOffsets[1], 5, poseIds[1], frameCount},
        {5, poseIds[0], 2, yOffsets[2], 5, poseIds[2], frameCount},
        {5, poseIds[1], 2, yOffsets[3], 5, poseIds[3], frameCount},
        {5, poseIds[2], 2, yOffsets[4], 5, poseIds[0], frameCount},
        {5, poseIds[3], 2, yOffsets[5], 5, poseIds[1], frameCount},
        
        {3, yOffsets[0], 2, yOffsets[6], 5, poseIds[2], frameCount},
        {3, yOffsets[1], 2, yOffsets[6], 5, poseIds[3], frameCount},
        {3, yOffsets[2], 2, yOffsets[6], 5, poseIds[0], frameCount},
        {3, yOffsets[3], 2, yOffsets[6], 5, poseIds[1], frameCount},
        {3, yOffsets[4], 2, yOffsets[6], 5, poseIds[2], frameCount},
        {3, yOffsets[5], 2, yOffsets[6], 5, poseIds[3], frameCount},

        {4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], frameCount},
        {4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], frameCount},
        {4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], frameCount},

        {4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 1000},
    };

    private int[] laneX = new int[] 
                                { 
                                    50, 120, 190  // 3 lanes X coordinate
                                };
   
    /**
     * Shared with run, which advances it once per 100 ms after a sound choice; paint may jump it
     * to 10.
     */
    private int              frame            = 0;
    private Thread           animThread;
    private Image            splashImage;
    private GameCanvas       nextScreen;
    private boolean          skipRequested;
    private Image            soundPrompt;
    private int              soundAction;     // 0: no choice, 1: sound on, 2: sound off
    private Player           midiPlayer;

    public SplashCanvas()
    {

        soundAction = 0;

        setFullScreenMode(true);
        skipRequested = false;

        try
        {
            // Load all the images from file
            logoFrames = new Image[6];
            // An image that fails to load ends this block, leaving it and every later image here
            // null.
            for (int i = 0; i < 6; i++)
            {
                logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            
            background = Image.createImage("/logo/bg.png");
            logoImage = Image.createImage("/logo/logo51.png");
            Image.createImage("/logo/logo52.png");
            splashImage = Image.createImage("/logo.png");
            soundPrompt = Image.createImage("/soundAsk.png");
        }
        catch (Exception e)
        {
            /*
             * Images that fail to load are ignored.
             */
        }
        // Started last, so the animation loop begins only after the images have loaded or failed.
        animThread = new Thread(this);
        animThread.start();
    }

    /*
     * Top level method for drawing the splash screen: the splash image with
     * the sound prompt, then the logo animation, and finally the switch to
     * the game screen.
     * 
     * @see
     * javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final synchronized void paint(Graphics g)
    {
        // The splash image and sound prompt are redrawn only until a sound choice is made.
        if (!skipRequested)
        {
            //Paint background
            g.setColor(0x000000);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            //Paint splash image
            g.drawImage(splashImage, GameCanvas.screenWidth / 2 - splashImage.getWidth() / 2, GameCanvas.screenHeight / 2 - splashImage.getHeight() / 2, 0);

            //Paint sound option
            g.drawImage(soundPrompt, 0, GameCanvas.screenHeight - soundPrompt.getHeight(), 0);
            
        }
        // Frames 2 to 10 are skipped: paint at any of them sets frame to 10 and draws nothing new,
        // so the next step draws frame 11.
        if((frame >= 2) && (frame <= 10))
        {
            frame = 10;

            return;
        }
        if((frame > 10) && (frame <= 40))
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(background, 0, 0, 0);
            // i << 1 is i * 2, the index of lane i's kind; the lane's value follows it.
            for(int i = 0; i < 3; i++)
            {
                if(tracks[frame - 10][i<<1] != -1)
                {
                    int x = laneX[i];
                    // Kinds 3 and 4 draw at the first and third lane x, whichever lane holds them.
                    if(tracks[frame - 10][i<<1] == 3)
                    {
                        x = laneX[0];
                    }
                    else if(tracks[frame - 10][i<<1] == 4)
                    {
                        x = laneX[2];
                    }
                    
                    if(tracks[frame - 10][i<<1] == 5)
                    {
                        // Shifts logoImage one pixel left in the second and third lanes.
                        int padding[] = {0,-1,-1};
                        if(tracks[frame - 10][(i<<1) + 1] == poseIds[0])
                        {
                            g.drawImage(logoImage, x + padding[i] - 30, 93, 0);
                        }
                        else if(tracks[frame - 10][(i<<1) + 1] == poseIds[1])
                        {
                            // 30: Horizontal Distance between the center of the image and x
                            g.drawImage(logoFrames[tracks[frame - 10][i<<1]], x - 30, 120, 0);
                        }
                        else if(tracks[frame - 10][(i<<1) + 1] == poseIds[2])
                        {
                            g.drawImage(logoImage, x + padding[i] - 30, 92, 0);
                        }
                    }
                    else
                    {
                        // 30: Horizontal Distance between the center of the image and x
                        g.drawImage(logoFrames[tracks[frame - 10][i<<1]], x - 30, tracks[frame - 10][(i<<1) + 1] + 150 - 30, 0);
                    }
                }
            }
        }
        else if(frame > 50)
        {
            // clearing the resources
            for (int i = 0; i < 6; i++)
            {
                // Frames 41 to 50 draw nothing. After frame 50 the images are dropped before the
                // game screen is built.
                logoFrames[i] = null;
            }
            background = null;
            logoImage = null;
            splashImage = null;
            soundPrompt = null;

            frame = 0;
            // The sample player is closed before GameCanvas takes over the sound.
            this.stopMusic();
            nextScreen = new GameCanvas();

            // soundAction is 1 or 2 here, because frame only advances after a key that sets one of
            // them.
            if (soundAction == 1)
            {
                try
                {
                    // Sound On

                    GameCanvas.music.setLoopCount(-1);
                    // A loop count of -1 makes the player repeat indefinitely. Errors are ignored,
                    // and musicOn still records the choice.
                    GameCanvas.music.start();
                }
                catch (Exception e)
                {
                    // Catch exception
                }

                GameCanvas.musicOn = true;
            }
            else if (soundAction == 2)
            {
                try
                {
                    // Sound Off
                    GameCanvas.music.stop();
                }
                catch (Exception e)
                {
                    // Catch exception
                }

                GameCanvas.musicOn = false;
            }

            // Makes the game screen current through the Display stored by MainGame.
            MainGame.display.setCurrent(nextScreen);

        }
  }

  /*
   * Key event response method. Key -6 turns the sound on and plays a short
   * sample, key -7 turns it off; either one starts the logo animation.
   * 
   * @see javax.microedition.lcdui.Canvas#keyPressed(int)
   */
  public final void keyPressed(int key)
  {
      
      // Keys are handled only until the first choice; later presses are ignored.
      if (!skipRequested)
      {
          if (key == -6)
          {
              if (midiPlayer == null)
              {
                  try
                  {
                      // The first -6 press creates a MIDI player for /sound1.mid that plays once.
                      midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound1.mid"), "audio/midi");
                      midiPlayer.realize();
                      midiPlayer.setLoopCount(1);
                      midiPlayer.start();
                  }
                  catch (IOException e1)
                  {
                      e1.printStackTrace();
                  }
                  catch (MediaException e)
                  {
                      e.printStackTrace();
                  }
              }
              else
              {
                  try
                  {
                      midiPlayer.start();
                  }
                  catch (MediaException e2)
                  {
                      e2.printStackTrace();
                  }
              }
              

              // Set after the player attempt, so the animation starts even if the sample failed to
              // play.
              soundAction = 1;
              skipRequested = true;
          }
          else if ( key == -7)
          {
              soundAction = 2;
              stopMusic();
              skipRequested = true;
          }
      }
  }

  public final void keyReleased(int key)
  {

  }

  /* Animation method. Advances the frame counter once a sound choice has been
   * made and repaints every 100 ms.
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
      while (true)
      {
          try
          {
              // Before a choice, frame stays 0 and the loop only repaints.
              if( skipRequested )
              {
                  // paint sets frame too, on the host's thread.
                  synchronized (this)
                  {
                      frame++;
                  }
              }
              Thread.sleep(100);
              this.repaint();
          }
          catch (Exception e)
          {
              // Catch all exceptions
          }
      }
  }

  private void stopMusic()
  {
      if (midiPlayer != null)
      {
          try
          {
              // Closing releases the player, and clearing the field marks that no player is held.
              midiPlayer.close();
  
              midiPlayer = null;
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }
  }
}
