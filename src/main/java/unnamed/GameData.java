/*
 * GameData runs a level's lifecycle as a state machine held in the static byte state: 0 idle, 2
 * start loading, 1 loading, 3 restore the checkpoint, 5 play, 11 wait on a dialog, 9 decide what
 * follows the results. loadLevel only stores settings and selects state 2; each later update call
 * runs one loading step, so render can redraw the loading bar between steps. Dialogs put their
 * text in the static dialog fields and the state to resume in nextState, and a confirm key in
 * state 11 clears them and jumps there. render draws either the loading bar or the world and HUD,
 * using lead values that are eased toward the world's real values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameData
{
    private GameMap world;
    private GameView input;
    private Game game;
    /**
     * Values passed to world.render; during play they move toward getLeadX and getLeadY by at most
     * 300 units per second.
     */
    private int shownLeadX;
    private int shownLeadY;
    /**
     * Index of the next loading step; drawLoadingBar also uses it as the amount of bar to fill.
     */
    private byte loadStep;
    /**
     * Static, so the values survive across instances and reset can clear them.
     */
    private static byte state;
    private static byte nextState;

    /**
     * Built once on the first load and kept afterwards: reset does not clear it, so later loads
     * skip rebuilding.
     */
    private Sprite[] hudSprites;

    /**
     * Set by showMessage and showResults and cleared by clearMessage and reset; rows stay null for
     * a plain message.
     */
    public static String dialogTitle;
    public static String[][] dialogRows;

    public GameData(Game game, GameView input)
    {
        // The viewport matches the 240 by 320 area that render fills and that drawHud lays out
        // against.
        Viewport.setViewport(0, 0, 240, 320);

        this.game = game;
        this.input = input;
        world = new GameMap();
        // reset calls world.clear, so the world has to exist before this call.
        this.reset();

        hudSprites = null;
    }

    /**
     * Loading itself is spread over the next update calls through states 2 and 1.
     */
    public final void loadLevel(LevelConfig config, boolean byStage)
    {
        world.loadSettings(config, byStage);
        state = 2;
    }

    /**
     * Frees each class's static animation caches and the map, drops any dialog and returns to idle
     * before asking the VM to collect garbage.
     */
    public final void reset()
    {
        Enemy.clearAnimations();
        Hero.unloadAnimations();
        Grenade.clearCache();
        Mob.clearAnimations();

        world.clear();

        dialogTitle = null;
        dialogRows = null;

        nextState = 0;
        state = 0;

        System.gc();
    }

    public final void update(long elapsed)
    {
        try
        {
            switch (state)
            {
                case 0:
                default:
                    break;

                // Resets the per-load fields so a second level starts with an empty loading bar
                // and no stale dialog, then switches to loading.
                case 2:
                    loadStep = 0;
                    shownLeadX = 0;
                    shownLeadY = 0;
                    dialogTitle = null;
                    dialogRows = null;
                    nextState = 0;
                    state = 1;
                    break;

                case 1:    /*LOADING*/
                    try
                    {
                        // One step runs per update call; step 7 opens the intro dialog with 3 as
                        // the next state, which ends loading once the player confirms it.
                        switch (loadStep)
                        {
                            case 0:  /*SPRITES */
                                if (hudSprites == null)
                                {
                                    GuiResource gui = new GuiResource();
                                    /*List sprites*/
                                    gui.addKey(0);
                                    // The keys are added in a fixed order before buildImages;
                                    // drawHud reads hudSprites by position.
                                    gui.addKey(4);
                                    gui.addKey(3);
                                    gui.addKey(1);
                                    gui.addKey(2);
                                    hudSprites = gui.buildImages();
                                }
                                break;

                            case 1: /*HERO */
                                Hero.loadAnimations();
                                break;

                            case 2:
                                Enemy.loadAnimations();
                                break;

                            case 3: /*Grenade */
                                Grenade.loadFrames();
                                break;

                            case 4: /*GENERAL RESOURCES*/
                                GameMap.loadCommonResources();
                                break;

                            case 5: /*ENEMIES */
                                Mob.initAnimations();
                                break;

                            case 6: /*MAP */
                                world.loadLevel();
                                break;

                            case 7:  /*Show intro */
                                // The intro text is found by offset from the level index, so level
                                // 2 shows string 71.
                                showMessage(Strings.strings[69 + world.levelIndex], (byte)3);
                                break;
                        }

                        loadStep++;
                    }
                    catch (Exception e)
                    {
                        /*Error occurred, stop loading */
                        Logger.log(("Engine::update LOADING " + e));

                        // A failed step abandons loading completely; loadStep is left as it is
                        // because state 2 resets it on the next load.
                        reset();
                        game.startTransition(0);
                        state = 0;
                    }
                    break;

                case 3:   /* Reset map */
                    System.gc();
                    // The shown lead values jump straight to the current ones, so the eased
                    // display does not slide after a restart.
                    this.shownLeadX = world.getLeadX();
                    shownLeadY = world.getLeadY();
                    world.restoreCheckpoint();

                    if (!world.replayMode)
                    {
                        // Outside replay mode the restored state is saved to slot 0 through
                        // reportProgress.
                        reportProgress(0);
                    }

                    state = 5;
                    break;

                case 5: /*MAIN MODE */
                {
                    world.update((int)elapsed, input);

                    int leadX = world.getLeadX();
                    int leadY = world.getLeadY();

                    /*Ease the displayed values toward the current ones */
                    final int sliderSpeed = 300;

                    if (shownLeadX != leadX)
                    {
                        // The step grows with frame time: a 50 ms frame moves the shown value by
                        // 50*300/1000 = 15 units, and the clip that follows stops it from passing
                        // the target.
                        int delta = (int)(elapsed * sliderSpeed) / 1000;
                        if (shownLeadX < leadX)
                        {
                            shownLeadX += delta;
                            if (shownLeadX > leadX)
                            {
                                shownLeadX = leadX;    /* Clip value */
                            }
                        }
                        else
                        {
                            shownLeadX -= delta;
                            if (shownLeadX < leadX)
                            {
                                shownLeadX = leadX;    /* Clip */
                            }
                        }
                    }
                    if (shownLeadY != leadY)
                    {
                        int delta = (int)(elapsed * sliderSpeed) / 1000;
                        if (shownLeadY < leadY)
                        {
                            shownLeadY += delta;
                            if (shownLeadY > leadY)
                            {
                                shownLeadY = leadY;    /* Clip value */
                            }
                        }
                        else
                        {
                            shownLeadY -= delta;
                            if (shownLeadY < leadY)
                            {
                                shownLeadY = leadY;    /* Clip */
                            }
                        }
                    }

                    // Checked in this order: stamina, then time left, then level completion. At zero
                    // stamina with lives left, the death message returns to state 3.
                    if (world.getStamina() <= 0)
                    {
                        /*Gameover */
                        if (world.lives <= 0)
                        {
                            // Zero stamina with no lives left ends the game through transition 25.
                            game.startTransition(25);
                        }
                        else
                        {
                            /*Msg: death */
                            showMessage(Strings.strings[75], (byte)3);
                        }
                    }
                    else if (world.getTimeLeft() <= 0)
                    {
                        // Running out of time ends the game at once, whatever lives remain.
                        game.startTransition(25);
                    }
                    else if (world.isLevelComplete())
                    {
                        if (world.replayMode)
                        {
                            game.startTransition(25);
                        }
                        else
                        {
                            // The level advances before the list is built, so the first row shows
                            // the new level index.
                            world.advanceLevel();
                            // Four label and value rows; the last one shows kills over spawns, for
                            // example "7/10".
                            String[][] list = new String[4][2];
                            list[0][0] = Strings.strings[0];
                            list[0][1] = "" + world.levelIndex;

                            list[1][0] = Strings.strings[60];
                            list[1][1] = "" + world.levelScore;

                            list[2][0] = Strings.strings[61];
                            list[2][1] = "" + world.score;

                            list[3][0] = Strings.strings[63];
                            list[3][1] = "" + world.getKillCount() + "/" + (world.getSpawnCount());

                            showResults(Strings.strings[51], list, (byte)9);
                        }
                    }


                    // Pause is checked each play frame, even in the frame where a dialog has just
                    // been opened above.
                    if (input.isPressed(2))
                    {
                        game.pause();
                    }

                }
                break;


                case 11: /* Msg */
                    // When any key in this mask is pressed, the dialog closes and play resumes in
                    // the state stored when it opened.
                    if (input.isPressed(4101))
                    {
                        clearMessage();
                        state = nextState;
                    }
                    break;

                /*Shows results */
                case 9: /*Advance level*/
                {
                    /*Check last level*/
                    if (world.levelIndex < 6)
                    {
                        // Below level 6 the next level is loaded: state 2 starts loading again on
                        // the next update.
                        game.startTransition(28);
                        state = 2;
                    }
                    else
                    {
                        /*Record the score */
                        game.recordScore(world.score);

                        // After the last level the score is recorded first, then everything is
                        // freed before the transition.
                        reset();
                        game.startTransition(26);
                        state = 0;
                    }

                }
                break;

            }
        }
        catch (Exception e)
        {
            Logger.log(("Engine::update = " + e));
        }
    }

    /**
     * Draws a 192-pixel bar starting at x 24, with top and bottom edges in a colour ramp and a
     * dotted fill in between.
     */
    private void drawLoadingBar(Graphics g)
    {
        int red = 0;
        int green = 0;
        int blue = 0;
        int minR = 0;
        int minG = 0;
        int minB = 0;

        final int padding = 24;
        final int y = 308;
        final int barSize = 6;
        final int barStep = 2;

        /*Filled part grows with each loading step */
        final int progressSize = ((padding << 3) * loadStep) / 6;

        // The colour rises over the first half and falls over the second: at x 48, level is
        // 48*255/96 = 127, which gives red min(255, 508) = 255 and green 127.
        for (int x = 0; x < (padding << 3); x += barStep)
        {
            int level;
            if (x < (padding << 2))
            {
                level = (x * 255) / (padding << 2);
            }
            else
            {
                level = 255 - (((x - (padding << 2)) * 255) / (padding << 2));
            }

            g.setColor(Math.min(255, level << 2), level, 0);

            g.drawLine(x + padding, y, x + padding + barStep, y);
            g.drawLine(x + padding, y + barSize, x + padding + barStep, y + barSize);

            // The fill is 192*loadStep/6 wide, so after step 3 it covers 96 pixels; later steps go
            // past 192 and the whole bar fills.
            if (x < progressSize)
            {
                // Fill marks are one pixel wide and placed every two pixels, giving a dotted look.
                g.fillRect(x + padding, y + 2, 1, barSize / 2);
            }
        }
    }

    /**
     * Draws the HUD from fixed sprite positions: 0 ammo panel, 3 ammo icon, 4 stamina bar, 1 and 2
     * the two flip icons, plus the score, a clock and the lives.
     */
    private void drawHud(Graphics g)
    {
        /*Draw Hud */
        /*Ammo */
        hudSprites[0].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);

        int x = 0;

        // Shows at most 10 ammo icons, spaced one and a half widths apart: icons 8 wide are placed
        // 12 apart.
        for (int i = 0; i < Math.min(world.ammo, 10); i++)
        {
            hudSprites[3].draw(g, x, 0, Graphics.TOP | Graphics.LEFT);
            x += (hudSprites[3].getWidth() + (hudSprites[3].getWidth() >> 1));
        }

        hudSprites[4].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        // Stamina is treated as a percentage of the bar: width 100 and stamina 40 blacks out the
        // right 60 px.
        int fillSize = (hudSprites[4].getWidth() * world.getStamina()) / 100;
        // The black rectangle starts at the sprite's offsets, so it covers the empty part of the
        // bar where the sprite is drawn.
        g.fillRect(hudSprites[4].offsetX + fillSize, hudSprites[4].offsetY, hudSprites[4].getWidth() - fillSize, hudSprites[4].getHeight());

        if (world.isUnflipped())
        {
            hudSprites[2].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            hudSprites[1].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        int fontId = Game.imageFont.currentFontId;
        Game.imageFont.setFont(2);

        /*Level score */
        if (world.replayMode)
        {
            // In replay mode an R stands in place of the level score.
            Game.imageFont.drawString(g, "R", 240, 0, Graphics.RIGHT | Graphics.TOP);
        }
        else
        {
            Game.imageFont.drawString(g, "" + world.levelScore, 240, 0, Graphics.RIGHT | Graphics.TOP);
        }

        // getTimeLeft is in milliseconds: 125000 gives minutes 2 and seconds 5, drawn as 2:05 with
        // the tens digit kept.
        int seconds = world.getTimeLeft();
        int minutes = seconds / 60000;
        seconds -= (minutes * 60000);
        seconds /= 1000;

        int tens = seconds / 10;
        int ones = seconds - (tens * 10);

        Game.imageFont.drawString(g, "" + minutes + ":" + tens + "" + ones, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Restores the font that was active before, so text drawn elsewhere is not affected.
        Game.imageFont.setFont(fontId);

        /*Draw current lives */
        int livesX = (240 - (world.lives * GameMap.getWeaponB().width)) >> 1;

        // The life icons are centred as a row: 3 icons 16 wide start at (240-48)/2 = 96.
        for (int i = 0; i < world.lives; i++)
        {
            GameMap.getWeaponB().draw(g, livesX, 0, Graphics.LEFT | Graphics.TOP);
            livesX += GameMap.getWeaponB().width;
        }

    }

    /**
     * Only the loading states and the play states draw here; in idle and dialog states nothing is
     * drawn by this class.
     */
    public final void render(Graphics g)
    {
        try
        {
            switch (state)
            {
                case 1: /*LOADING */
                case 3: /*Reloading*/
                    this.drawLoadingBar(g);
                    break;

                case 5: /*MAIN MODE */
                case 10:
                    g.setColor(0xAAD9F7);
                    g.fillRect(0, 0, 240, 320);
                    /*Draw map and hud */
                    world.render(g, this.shownLeadX, this.shownLeadY);

                    // The HUD is drawn after the map so that it stays on top.
                    if (state != 11)
                    {
                        this.drawHud(g);
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            Logger.log(("Engine::render = " + e));
        }
    }

    /**
     * The parameter hides the static nextState field, so the field is written through the class
     * name after the dialog opens.
     */
    private void showMessage(String text, byte nextState)
    {
        dialogTitle = text;
        GameData.dialogRows = null;
        state = 11;
        this.game.openDialog();

        GameData.nextState = nextState;
    }

    /**
     * Same as showMessage but with table rows, which showResults uses for the level results.
     */
    private void showResults(String heading, String[][] data, byte nextState)
    {
        GameData.dialogTitle = heading;;
        GameData.dialogRows = data;
        state = 11;

        this.game.openDialog();

        GameData.nextState = nextState;
    }

    /**
     * Leaves state unchanged; the caller switches to the saved nextState itself.
     */
    private void clearMessage()
    {
        GameData.dialogTitle = null;
        GameData.dialogRows = null;
        this.game.restoreState();
    }

    /**
     * Saves the current level, score, lives and ammo into the given save slot.
     */
    public final void reportProgress(int slot)
    {
        this.game.setSlot(slot, world.levelIndex, world.score, world.lives, world.ammo);
    }

    public final boolean isIdle()
    {
        if (state == 0)
        {
            return true;
        }
        return false;
    }


}
