/*
 * Runs the missions of the game and its short campaign. init sizes the play area and builds the
 * player, session, panorama ring and a fixed pool of targets, and loadData fills the scene images
 * they draw from. Each update copies and clears the key bits under keyLock, acts on the current
 * state, advances the mission clock while running, stands targets up at their times, ends the
 * mission when it is won or failed, and places every target against the view angle before a
 * repaint. A mission goes from state 1 (layout and banner) to states 2 to 4 while played and to 5
 * at its end, where nextScreen turns the result into the next screen number. The mission,
 * progress, scenery, mode, weapon and kill total go to and from a versioned byte record.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: missions on a 360 degree panorama, their rules, the campaign and its save.
 * States: 8 menus, 1 mission start, 2 looking around, 3 in-game menu and aiming, 4 binoculars,
 * 5 mission over, 6 paused.
 */
public final class GameEngine
{
    public static int screenWidth;
    public static int screenHeight;
    public static int fieldWidth;
    public static int viewWidth;
    public static int angleScale;
    // The ground line of the panorama.
    public static int stripBaseY;
    public static int lastKillTime;
    private static final int MISSIONS = 3;
    private static final int ENEMY_SLOTS = 6;
    private static final int CIVILIANS = 2;
    /**
     * Mission length in ms, two minutes; timeLimit cuts it in the second mode.
     */
    private static final int TIME_LIMIT = 120000;
    private static final Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public int state;
    /**
     * The state before the last change to a different state; startMission returns to it after the
     * phone pauses play.
     */
    public int previousState;
    // A mission is laid out and its clock counts.
    public boolean running;
    // The mission banner shows; commands wait.
    public boolean busy;
    public boolean newGame = true;
    public boolean finished;
    public int choice;
    public int defaultChoice = 0;
    // The mission being played, from 0.
    public int mission;
    // The missions completed, which unlock the weapons.
    public int progress;
    /**
     * Weapon index 0 to 2: picks the damage in updateAttributes and the menu label; 0 gives cursor
     * mode 1, any other mode 3.
     */
    public int selectedOption;
    public int defaultOption = 0;
    /**
     * Highlighted item of the in-game menu, 0 the weapon and 1 the binoculars, flipped by up or
     * down.
     */
    public int activeOption;
    public boolean[] optionEnabled =
    {
        true, false, false
    };
    // Targets still to stand up.
    public int pendingCount;
    // 4 in the second mode, where the panorama shows its segments only.
    public int mode;
    public int hitCount;
    // The mission clock in ms.
    public int time;
    public boolean spreadEnabled = true;
    /**
     * Fixed pool: the first ENEMY_SLOTS are enemies of kind 0, the rest civilians of kind 1; kind
     * also picks scene image 6 + kind.
     */
    public Target[] targets;
    public Scene scene;
    public Image crosshair;
    public Image altCrosshair;
    public GameMenu menu;
    /**
     * Key bits as update reads them: 1 up, 2 down, 4 left, 8 right, 0x10 fire; pressed and
     * released are cleared each frame, held is not.
     */
    public int pressedMask;
    public int heldMask;
    public int releasedMask;
    public final Object keyLock = new Object();
    public long frameStart;
    public long frameEnd;
    public long frameTime;
    public int frameCount;
    private final GameMIDletSMITH midlet;
    private SplashCanvas canvas;
    private PlayerState player;
    private Session session;
    private CarouselView carousel;
    // The direction the view faces, in degrees.
    private int viewAngle;
    /**
     * Time of the previous update; the 150 ms cap keeps the first step small while this is still
     * 0.
     */
    private long lastUpdate;
    private long bannerStart;
    private boolean won;

    public GameEngine(GameMIDletSMITH midlet)
    {
        this.midlet = midlet;
    }

    /**
     * Must run before loadData, setChoice and any frame, since those use the scene, carousel,
     * session and targets made here.
     */
    public final void init()
    {
        GameEngine.screenWidth = SplashCanvas.screenWidth;
        // The command strip takes the bottom 20 px.
        GameEngine.screenHeight = SplashCanvas.screenHeight - 20;
        // A segment viewWidth px wide spans the 90 degrees of the view.
        GameEngine.fieldWidth = GameEngine.viewWidth = GameEngine.angleScale = GameEngine.screenWidth;
        // Two thirds down: a 220 px canvas gives screenHeight 200 and a ground line at y 133.
        GameEngine.stripBaseY = GameEngine.screenHeight * 2 / 3;
        this.player = new PlayerState();
        this.session = new Session(new Cursor(this), this.player);
        this.menu = new GameMenu();
        this.scene = new Scene();
        this.scene.sideWidth = 16;
        this.carousel = new CarouselView(this);
        this.carousel.reset();
        // Eight targets: six enemy slots, then two civilians.
        this.targets = new Target[GameEngine.ENEMY_SLOTS + GameEngine.CIVILIANS];
        for (int i = 0; i < this.targets.length; i++)
        {
            this.targets[i] = new Target();
            this.targets[i].kind = i < GameEngine.ENEMY_SLOTS ? 0 : 1;
        }
    }

    /**
     * An exception stops the loading at the failing image; the images after it keep their earlier
     * values.
     */
    public final void loadData()
    {
        try
        {
            for (int i = 0; i < this.scene.images.length; i++)
            {
                // placeTargets and drawWorld take the target images at 6 + kind; the carousel
                // takes the others by choice.
                this.scene.images[i] = Image.createImage("/scene" + i + ".png");
            }
            this.crosshair = Image.createImage("/crosshair.png");
            this.altCrosshair = Image.createImage("/binoculars.png");
        }
        catch (Exception e) {}
    }

    public final void setCanvas(SplashCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final PlayerState getPlayer()
    {
        return this.player;
    }

    public final Session getSession()
    {
        return this.session;
    }

    /**
     * Stores the scenery choice and lays out the panorama ring from it at once.
     */
    public final void setChoice(int c)
    {
        this.choice = c;
        this.carousel.initRandom(this.scene.images, c);
    }

    public final void changeState(int s)
    {
        // Showing the pause screen again must keep the state of play for Resume.
        if (s != this.state)
        {
            this.previousState = this.state;
        }
        this.state = s;
        if (s == 6)
        {
            // The game loop stops while the pause screen shows.
            this.canvas.pause();
        }
        // States 2 to 4 are play; entering one puts up the play soft keys through refresh.
        if (s >= 2 && s <= 4)
        {
            this.refresh(true);
        }
    }

    // -----------------------------------------------------------------------
    // Frame
    // -----------------------------------------------------------------------
    public final void update()
    {
        long now = System.currentTimeMillis();
        // A pause of the loop does not count on the clock.
        int step = (int)Math.min(now - this.lastUpdate, 150L);
        this.lastUpdate = now;
        int pressed;
        int held;
        // Pressed bits are consumed once per frame; held bits are only read, so holding a
        // direction keeps panning or moving every frame.
        synchronized (this.keyLock)
        {
            pressed = this.pressedMask;
            held = this.heldMask;
            this.pressedMask = 0;
            this.releasedMask = 0;
        }
        Cursor cursor = this.session.cursor;
        // The player counts as active only while aiming in state 3 with the cursor out.
        this.player.active = this.state == 3 && cursor.enabled;
        switch (this.state)
        {
        case 1:
            this.startMission(now);
            break;
        case 2:
            if ((held & 4) != 0)
            {
                this.pan(-3);
            }
            if ((held & 8) != 0)
            {
                this.pan(3);
            }
            // Fire while looking around opens the in-game menu.
            if ((pressed & 0x10) != 0)
            {
                this.openMenu();
            }
            break;
        case 3:
            // With the cursor out, fire first finds the target under it, then shoots that index.
            if (cursor.enabled)
            {
                this.moveCursor(held);
                cursor.update();
                if ((pressed & 0x10) != 0)
                {
                    cursor.updateTarget();
                    cursor.shoot(this.player.targetIndex);
                }
            }
            else
            {
                // Cursor hidden: the keys drive the in-game menu instead.
                this.chooseFromMenu(pressed);
            }
            break;
        // Binoculars: the cursor moves and finds the target under it, but nothing is shot.
        case 4:
            this.moveCursor(held);
            cursor.updateTarget();
            break;
        default:
            break;
        }
        // Only a running mission advances: during state 1's banner and after the end the clock
        // stands still.
        if (this.running)
        {
            this.time += step;
            for (int i = 0; i < this.targets.length; i++)
            {
                Target t = this.targets[i];
                // A target comes up once the clock passes its standTime; pendingCount falls by one
                // for each.
                if (t.active && t.actor.state == 0 && this.time >= t.standTime)
                {
                    t.actor.state = 2;
                    this.pendingCount--;
                }
            }
            this.checkMissionOver();
        }
        // Placement runs in every state, so the boxes drawWorld reads always match the current
        // view angle.
        this.placeTargets();
        this.canvas.repaint();
    }

    /**
     * State 1 works over several frames: it resumes a running mission, or lays out a new one and
     * starts the banner, then after 1500 ms starts play in state 2.
     */
    private void startMission(long now)
    {
        if (this.running)
        {
            // The phone paused the game: play goes on where it was.
            this.changeState(this.previousState >= 2 && this.previousState <= 4 ? this.previousState : 2);
        }
        else if (!this.busy)
        {
            this.layoutMission();
            this.busy = true;
            this.bannerStart = now;
            this.refresh(true);
        }
        else if (now - this.bannerStart >= 1500L)
        {
            this.busy = false;
            this.running = true;
            this.changeState(2);
        }
    }

    private void layoutMission()
    {
        // Only the first mission of a campaign clears the totals; later missions add to them.
        if (this.mission == 0)
        {
            // A new campaign starts its totals again.
            this.player.totalKills = 0;
            this.hitCount = 0;
            // With 40000 here, updateAttributes adds 40000 / 4000 = 10 to the weapon damage.
            this.player.attributes[0] = 40000;
            this.updateAttributes(true);
        }
        this.session.reset();
        this.menu.close();
        // The session's mode decides how the ring is laid out below.
        this.mode = this.session.secondMode ? 4 : 0;
        // The view starts again at 0, so the new ring must be laid out afresh.
        this.carousel.reset();
        if (this.mode == 4)
        {
            this.carousel.initUniform(this.scene.images[this.choice]);
        }
        else
        {
            this.carousel.initRandom(this.scene.images, this.choice);
        }
        // The seed makes the same scenery and mission give the same layout each time; choice 2 and
        // mission 1 seed 201.
        Rng.setSeed(this.choice * 100 + this.mission);
        int enemies = this.enemyCount();
        this.pendingCount = 0;
        for (int i = 0; i < this.targets.length; i++)
        {
            Target t = this.targets[i];
            // Civilians are always active; enemies only in the first enemyCount slots: 4 in
            // mission 0, 5 in mission 1, all 6 in mission 2.
            t.active = t.kind == 1 || i < enemies;
            t.actor.state = 0;
            t.actor.hitPoints = 100;
            t.bounds.shown = false;
            t.angle = Rng.nextInt(360);
            t.footY = GameEngine.stripBaseY - Rng.nextInt(GameEngine.stripBaseY / 2);
            t.distance = Rng.nextInt(12000);
            t.standTime = 1000 + Rng.nextInt(20000);
            if (t.active)
            {
                this.pendingCount++;
            }
        }
        // enemiesRemaining starts at the active enemy count; checkMissionOver ends the mission
        // with a win once it is 0 or less.
        LevelStats.enemiesRemaining = enemies;
        LevelStats.civiliansShot = 0;
        this.time = 0;
        this.viewAngle = 0;
        // With newGame false, setupGame no longer sends the campaign back to mission 0.
        this.newGame = false;
    }

    private void openMenu()
    {
        this.menu.open = true;
        this.changeState(3);
    }

    private void chooseFromMenu(int pressed)
    {
        // Two items: the weapon and the binoculars.
        if ((pressed & 3) != 0)
        {
            // Up or down flips between item 0 and item 1.
            this.activeOption = 1 - this.activeOption;
        }
        if ((pressed & 0x10) == 0)
        {
            return;
        }
        // The weapon item takes up the selected weapon and brings the cursor out in state 3; the
        // binoculars set weapon 9 and cursor mode 0 and switch to state 4.
        if (this.activeOption == 0)
        {
            this.applyOption();
            this.session.cursor.show();
        }
        else
        {
            this.player.weapon = 9;
            this.session.cursor.mode = 0;
            this.session.cursor.show();
            this.changeState(4);
        }
    }

    // The arrows move the cursor 6 px; where an edge stops it short, the view pans.
    private void moveCursor(int held)
    {
        Cursor cursor = this.session.cursor;
        int x = cursor.x;
        if ((held & 4) != 0)
        {
            cursor.moveLeft();
            // A full move would leave x at x - 6; any less means an edge held the cursor back, so
            // the panorama turns instead.
            if (cursor.x > x - 6)
            {
                this.pan(-3);
            }
        }
        if ((held & 8) != 0)
        {
            cursor.moveRight();
            if (cursor.x < x + 6)
            {
                this.pan(3);
            }
        }
        if ((held & 1) != 0)
        {
            cursor.moveUp();
        }
        if ((held & 2) != 0)
        {
            cursor.moveDown();
        }
    }

    private void pan(int degrees)
    {
        // Adding 360 keeps the sum positive before %, so 1 - 3 gives 358 and not -2.
        this.viewAngle = (this.viewAngle + degrees + 360) % 360;
    }

    // Places every target against the view; it is shown while in view and standing.
    private void placeTargets()
    {
        // The angle at the view's left edge: a view at 10 degrees starts at -35.
        int start = this.viewAngle - this.getAngleSpan() / 2;
        for (int i = 0; i < this.targets.length; i++)
        {
            Target t = this.targets[i];
            Image img = this.scene.images[6 + t.kind];
            // Offset from the left edge in 0 to 359, folded to -179 to 180 so targets just left of
            // the view get a negative x; angle 350 with start -35 gives 385 % 360 = 25.
            int degrees = ((t.angle - start) % 360 + 360) % 360;
            if (degrees > 180)
            {
                degrees -= 360;
            }
            Rect box = t.bounds;
            box.width = img.getWidth();
            box.height = img.getHeight();
            // Degrees scale to pixels across the 90 degree view: on a 240 px view, 25 degrees
            // centres the box at 66 px.
            box.x = degrees * GameEngine.viewWidth / this.getAngleSpan() - box.width / 2;
            box.y = t.footY - box.height;
            // Shown only when active, standing and overlapping the view from side to side.
            box.shown = t.active && t.actor.state == 2 && box.x < GameEngine.viewWidth && box.x + box.width > 0;
        }
    }

    // Three enemies and one more for each mission's number.
    private int enemyCount()
    {
        return 3 + this.mission + 1;
    }

    private int timeLimit()
    {
        // The second mode has two thirds of the time.
        return this.session.secondMode ? GameEngine.TIME_LIMIT * 2 / 3 : GameEngine.TIME_LIMIT;
    }

    private void checkMissionOver()
    {
        // The win is checked first, so a civilian shot on the last kill still counts as a win;
        // otherwise a civilian shot or the time limit ends it as a failure.
        boolean won = LevelStats.enemiesRemaining <= 0;
        if (!won && LevelStats.civiliansShot == 0 && this.time < this.timeLimit())
        {
            return;
        }
        this.won = won;
        this.running = false;
        this.player.active = false;
        this.changeState(5);
        // The loop stops; the canvas still paints under the result.
        this.canvas.pause();
        // Text by the same priority: win, then a civilian shot, then time up.
        String text = won ? Sounds.winText : LevelStats.civiliansShot > 0 ? Sounds.civilianText : Sounds.timeUpText;
        this.midlet.navigateWithDetails(44, text, false, won ? Sounds.winTitle : Sounds.failTitle);
    }

    // After a hit: a target out of hit points falls, then the mission may be over.
    public final void onHit(boolean b)
    {
        for (int i = 0; i < this.targets.length; i++)
        {
            // Only standing targets out of hit points go down, to state 1.
            if (this.targets[i].actor.state == 2 && this.targets[i].actor.hitPoints <= 0)
            {
                this.targets[i].actor.state = 1;
            }
        }
        this.checkMissionOver();
    }

    // The OK command: opens the in-game menu while looking, or leaves a finished mission.
    public final int nextScreen(int cur)
    {
        if (this.state == 2)
        {
            this.openMenu();
            return -1;
        }
        if (this.state != 5)
        {
            // Other states keep the current screen.
            return cur;
        }
        // The next mission starts the loop afresh.
        this.canvas.reset();
        if (!this.won)
        {
            // A failure goes to the same screen as endGame.
            return 37;
        }
        this.mission++;
        // Progress only rises, so replaying an earlier mission keeps the unlocks; finishing
        // mission 0 makes both mission and progress 1.
        this.progress = Math.max(this.progress, this.mission);
        // After the third mission the campaign is finished.
        if (this.mission >= GameEngine.MISSIONS)
        {
            this.finished = true;
            return 32;
        }
        return 22;
    }

    // The quit prompt's Yes from within a mission: it ends as a failure.
    public final void endGame(int code)
    {
        this.won = false;
        this.changeState(5);
        this.canvas.reset();
        this.midlet.navigateTo(37);
    }

    // -----------------------------------------------------------------------
    // Drawing
    // -----------------------------------------------------------------------
    public final void drawWorld(Graphics g)
    {
        g.setColor(0);
        // Clears the whole canvas, the command strip included, before the ring paints.
        g.fillRect(0, 0, GameEngine.screenWidth, SplashCanvas.screenHeight);
        this.carousel.setAngle(this.viewAngle);
        this.carousel.paintRing(g);
        // Targets clip to the view: from 0,0 to viewWidth by the strip height.
        int[][] clip =
        {
            { 0, 0 }, { GameEngine.viewWidth, this.getStripHeight() }
        };
        for (int i = 0; i < this.targets.length; i++)
        {
            Rect box = this.targets[i].bounds;
            if (box.shown)
            {
                GameEngine.drawClipped(g, this.scene.images[6 + this.targets[i].kind], clip, box.x, box.y, box.width, box.height, 0, 0);
            }
        }
    }

    public final void drawHud(Graphics g)
    {
        Cursor cursor = this.session.cursor;
        g.setFont(GameEngine.hudFont);
        // Three cursors: binoculars in state 4 with a spotted label, weapon 4 with its own cursor
        // and a side bar, and the crosshair for any other weapon.
        if (this.state == 4)
        {
            this.drawCentred(g, this.altCrosshair, cursor.x, cursor.y);
            if (cursor.onTarget)
            {
                g.setColor(0xffff00);
                // The label is chosen by the kind of the target under the binoculars.
                g.drawString(Sounds.spottedLabels[this.targets[this.player.targetIndex].kind], GameEngine.screenWidth / 2, GameEngine.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        else if (cursor.enabled && this.player.weapon == 4)
        {
            cursor.paint(g);
            g.setColor(0x202020);
            // A bar sideWidth px wide, 16 from init, down the right edge.
            g.fillRect(GameEngine.screenWidth - this.scene.sideWidth, 0, this.scene.sideWidth, GameEngine.screenHeight);
        }
        else if (cursor.enabled)
        {
            this.drawCentred(g, this.crosshair, cursor.x, cursor.y);
        }
        int lineHeight = GameEngine.hudFont.getHeight();
        if (this.state == 3 && !cursor.enabled)
        {
            String[] items =
            {
                Sounds.optionSelectItems[this.selectedOption], Sounds.binocularsLabel
            };
            // Two rows centred on the play area: the first starts one line above the middle.
            int top = GameEngine.screenHeight / 2 - lineHeight;
            g.setColor(0x202020);
            g.fillRect(20, top - 4, GameEngine.screenWidth - 40, 2 * lineHeight + 8);
            for (int i = 0; i < items.length; i++)
            {
                if (i == this.activeOption)
                {
                    g.setColor(0x800000);
                    g.fillRect(22, top + i * lineHeight, GameEngine.screenWidth - 44, lineHeight);
                }
                g.setColor(0xffffff);
                g.drawString(items[i], GameEngine.screenWidth / 2, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(0xffffff);
        String[] labels = Sounds.hudLabels;
        g.drawString(labels[0] + " " + this.player.kills, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[1] + " " + LevelStats.enemiesRemaining, GameEngine.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        // Seconds left, never below 0; 120000 - 45500 ms shows 74.
        g.drawString(labels[2] + " " + Math.max(0, (this.timeLimit() - this.time) / 1000), GameEngine.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        if (this.busy)
        {
            g.setColor(0xff0000);
            // Missions are numbered from 1 on screen.
            g.drawString(Sounds.missionLabel + " " + (this.mission + 1), GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    private void drawCentred(Graphics g, Image img, int x, int y)
    {
        g.drawImage(img, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }

    // Draws the w x h part of img from srcX, srcY at x, y, clipped to clip ([[x0, y0], [x1, y1]]).
    public static void drawClipped(Graphics g, Image img, int[][] clip, int x, int y, int w, int h, int srcX, int srcY)
    {
        // Intersects the image rect with the clip rect; x -10 and w 30 in a clip from 0 to 240
        // draws 0 to 20.
        int left = Math.max(x, clip[0][0]);
        int top = Math.max(y, clip[0][1]);
        int right = Math.min(x + w, clip[1][0]);
        int bottom = Math.min(y + h, clip[1][1]);
        if (right <= left || bottom <= top)
        {
            return;
        }
        // The old clip is saved and put back, so later drawing is not cut to this box.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.clipRect(left, top, right - left, bottom - top);
        // The image is shifted by srcX, srcY so that part lands at x, y; the clip cuts away the
        // rest.
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(oldX, oldY, oldW, oldH);
    }

    // The sine of deg times 1024.
    public static int sin(int deg)
    {
        // sin(90) gives 1024, sin(0) gives 0.
        return (int)(Math.sin(Math.toRadians(deg)) * 1024);
    }

    public final int getAngleSpan()
    {
        return 90;
    }

    /**
     * Each of these height getters returns the play area above the command strip.
     */
    public final int getFieldHeight()
    {
        return GameEngine.screenHeight;
    }

    public final int getClipHeight()
    {
        return GameEngine.screenHeight;
    }

    public final int getStripHeight()
    {
        return GameEngine.screenHeight;
    }

    // Soft keys for the state (left Options; right OK while looking, Back in 3 and 4), then a repaint.
    public final void refresh(boolean full)
    {
        if (full)
        {
            // All three are removed first, so adding never doubles one; outside states 2 to 4 none
            // stay.
            this.canvas.removeCommand(this.midlet.okCommand);
            this.canvas.removeCommand(this.midlet.confirmCommand);
            this.canvas.removeCommand(this.midlet.optionsCommand);
            if (this.state >= 2 && this.state <= 4)
            {
                this.canvas.addCommand(this.midlet.optionsCommand);
                this.canvas.addCommand(this.state == 2 ? this.midlet.okCommand : this.midlet.confirmCommand);
            }
        }
        this.canvas.repaint();
    }

    // -----------------------------------------------------------------------
    // Campaign
    // -----------------------------------------------------------------------
    public final String getSummary()
    {
        String[] labels = Sounds.summaryLabels;
        // The first mission starts the campaign's kill total again.
        int kills = this.mission == 0 ? 0 : this.player.totalKills;
        // Mission of total, enemies, civilians, seconds, weapon and kills; mission 1 in the normal
        // mode shows 2/3, 5 enemies and 120 s.
        return labels[0] + ": " + (this.mission + 1) + "/" + GameEngine.MISSIONS + "\n" + labels[1] + ": " + this.enemyCount() + "\n" + labels[2] + ": " + GameEngine.CIVILIANS + "\n" + labels[3] + ": " + this.timeLimit() / 1000 + " s\n" + labels[4] + ": " + Sounds.optionSelectItems[this.selectedOption] + "\n" + labels[5] + ": " + kills;
    }

    public final void setRunning(boolean b)
    {
        this.running = b;
    }

    // The weapon of selectedOption: the rifle, the sniper rifle, or the heavy sniper rifle.
    public final void applyOption()
    {
        this.player.weapon = this.selectedOption == 0 ? 1 : 4;
        this.session.cursor.mode = this.selectedOption == 0 ? 1 : 3;
        this.updateAttributes(true);
    }

    public final void applySettings(boolean spread, boolean altVoice)
    {
        this.spreadEnabled = spread;
        this.player.altVoice = altVoice;
    }

    public final void resetProgress()
    {
        this.progress = 0;
    }

    public final void setupGame()
    {
        // Only a new game restarts at mission 0; a continued one keeps the restored mission.
        if (this.newGame)
        {
            this.mission = 0;
        }
    }

    public final void begin(boolean fresh)
    {
        if (fresh)
        {
            // A fresh game draws a new scenery; otherwise the restored choice is used again.
            this.choice = Rng.nextInt(3);
        }
        this.setChoice(this.choice);
        this.finished = false;
    }

    // After a restore: the saved weapon is taken up and the game is no longer new.
    public final void resumeGame()
    {
        this.applyOption();
        this.newGame = false;
    }

    // Damage from the weapon and the aim; both callers need the same.
    public final void updateAttributes(boolean full)
    {
        int[] weaponDamage =
        {
            50, 90, 120
        };
        // Option 1 with attributes[0] at 40000 gives 90 + 10 = 100.
        this.player.damage = weaponDamage[this.selectedOption] + this.player.attributes[0] / 4000;
    }

    public final void playEffect(int track)
    {
        this.playSound(track, false, false, false);
    }

    public final void playSound(int track, boolean stopFirst, boolean vibrate, boolean loop)
    {
        if (stopFirst)
        {
            GameMIDletSMITH.soundPlayer.stop();
        }
        if (vibrate)
        {
            GameMIDletSMITH.soundPlayer.vibrate(200);
        }
        // The loop flag goes to the player as 1 or 0.
        GameMIDletSMITH.playSound(track, loop ? 1 : 0);
    }

    // -----------------------------------------------------------------------
    // Save
    // -----------------------------------------------------------------------
    public final byte[] serialize(boolean b)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Version byte 1, then mission, progress, choice, mode, option and kills; deserialize
            // reads them in the same order, so both must change together.
            out.writeByte(1);
            out.writeInt(this.mission);
            out.writeInt(this.progress);
            out.writeInt(this.choice);
            out.writeBoolean(this.session.secondMode);
            out.writeInt(this.selectedOption);
            out.writeInt(this.player.totalKills);
            return bytes.toByteArray();
        }
        catch (Exception e)
        {
            // Any write failure gives null instead of a partial record.
            return null;
        }
    }

    // With delete false it only tells whether a save is there; with true it applies the save and
    // clears it, so a save is continued once.
    public final boolean deserialize(DataInputStream in, boolean delete)
    {
        try
        {
            // A null stream or another version byte counts as no save.
            if (in == null || in.readByte() != 1)
            {
                return false;
            }
            if (delete)
            {
                this.mission = in.readInt();
                this.progress = in.readInt();
                this.choice = in.readInt();
                this.session.secondMode = in.readBoolean();
                this.selectedOption = in.readInt();
                this.player.totalKills = in.readInt();
                // A one-byte record of 0 fails the version check above on a later read.
                Rng.writeRecord("s.dat", 3, new byte[1]);
            }
            in.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
