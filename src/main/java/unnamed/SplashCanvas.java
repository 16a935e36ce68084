/*
 * Full-screen canvas that plays a timed intro sequence, then drives the game loop, and draws its
 * own soft-key command strip along the bottom. startSplash sets state 1 and starts a thread whose
 * run plays a sound, steps runSplash through phases of 2850 ms each (painted by drawSplash) and
 * then calls midlet.finishLoading. In any other state, each run call performs one engine update
 * and queues itself again through display.callSerially, so the loop lasts while the canvas is not
 * paused and state is nonzero. Key events become bits in the engine's pressed, held and released
 * masks, after softkeys are first offered to the command listener. Screen size and centre are
 * static fields shared with other classes.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
{

    /**
     * Chooses what paint draws and what run does; keys are ignored for input in states 0 and 1.
     */
    public int state = 0;  // 0=idle, 1=splash, 2=game
    public GameEngine engine;
    public static int screenWidth;
    public static int screenHeight;
    public static int clipX;
    public static int clipY;
    public static int halfHeight;
    public static int halfWidth;
    private GameMIDletSMITH midlet;
    public boolean paused;
    /**
     * Paints since the last command change; in state 2, once it reaches 7, each paint slides the
     * command strip down one pixel.
     */
    public int commandAge = 0;
    /**
     * Pixels the command buttons have slid down; above 20 the strip is no longer drawn.
     */
    public int commandSlide = 0;
    private int pendingTrack;
    public Image splashImage = null;
    public long startTime;
    /**
     * Milliseconds since startTime, updated each pass of runSplash and read by the scrolling
     * phases.
     */
    private int elapsed;
    /**
     * Intro phase, elapsed / 2850; runSplash ends at 7.
     */
    private int phase;
    /**
     * Set when a new phase starts; runSplash repaints only while it is true, and the static phases
     * clear it after one paint.
     */
    private boolean needsRedraw;
    /**
     * The intro font, created by runSplash and set to null when it ends.
     */
    private int scrollWidth;
    private int textX;
    private int textY;
    private int textY2;
    private Font font;
    // Fonts
    private static final Font commandFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // Command strip
    private CommandListener commandListener;
    private Command leftCommand;
    private Command rightCommand;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    public SplashCanvas(GameEngine engine, GameMIDletSMITH midlet, int width, int height)
    {
        this.setFullScreenMode(true);
        SplashCanvas.screenWidth = width;
        SplashCanvas.screenHeight = height + 22;
        SplashCanvas.clipY = 0;
        SplashCanvas.clipX = 0;
        // Shifts by one halve the width and height to give the centre used by the intro drawing.
        SplashCanvas.halfWidth = SplashCanvas.screenWidth >> 1;
        SplashCanvas.halfHeight = SplashCanvas.screenHeight >> 1;
        this.midlet = midlet;
        if(engine != null)
        {
            this.engine = engine;
        }
    }

    // -----------------------------------------------------------------------
    // State control
    // -----------------------------------------------------------------------
    public final void enter()
    {
        this.engine.setCanvas(this);
        // resume queues run on the display thread, which then follows the game-loop branch unless
        // state is 1.
        this.engine.changeState(1);
        this.resume();
    }

    // -----------------------------------------------------------------------
    // Thread dispatch
    // -----------------------------------------------------------------------
    public final void run()
    {
        // The intro runs on its own thread, so a blocking runSplash does not hold up the display
        // thread; finishLoading is reached only if the sequence finishes without an exception.
        if(this.state == 1)
        {
            try
            {
                // Play the pending sound, if any
                if(this.pendingTrack >= 0)
                {
                    GameMIDletSMITH.playSound(this.pendingTrack, 1);
                }
                // Clears any skip request left in midlet.skipRequested so runSplash does not act
                // on a stale one.
                this.midlet.skipRequested = false;
                this.runSplash();
                this.midlet.finishLoading();
                return;
            }
            catch(Exception ex) {}
            return;
        }
        try
        {
            // Frame timing is stored on the engine: frameTime is the milliseconds taken by update.
            this.engine.frameStart = System.currentTimeMillis();
            this.engine.frameCount++;
            this.engine.update();
            this.engine.frameEnd = System.currentTimeMillis();
            this.engine.frameTime = this.engine.frameEnd - this.engine.frameStart;
            if(!this.paused && this.state != 0)
            {
                // Queues the next frame before sleeping 75 ms; reset (state 0) or pause stops this
                // chain.
                GameMIDletSMITH.display.callSerially(this);
                Thread.sleep(75L);
            }
        }
        catch(Exception ex)
        {
            // After a failed frame the loop is queued again whenever the canvas is not paused,
            // whatever the state.
            if(!this.paused)
            {
                GameMIDletSMITH.display.callSerially(this);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Pause / resume
    // -----------------------------------------------------------------------
    public final void pause()
    {
        // Clearing all three masks keeps a key held at pause time from staying down after resume.
        if(this.engine != null)
        {
            this.engine.pressedMask = 0;
            this.engine.heldMask = 0;
            this.engine.releasedMask = 0;
        }
        this.paused = true;
    }

    public final void resumeIfPaused()
    {
        if(this.paused)
        {
            this.resume();
        }
    }

    public final void resume()
    {
        // Queues run so the game loop restarts.
        this.paused = false;
        GameMIDletSMITH.display.callSerially(this);
    }

    // -----------------------------------------------------------------------
    // Paint / reset
    // -----------------------------------------------------------------------
    public final void paint(Graphics graphics)
    {
        if(this.state == 1)
        {
            this.drawSplash(graphics);
        }
        else if(this.state == 2)
        {
            graphics.setClip(SplashCanvas.clipX, SplashCanvas.clipY, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
            this.engine.drawWorld(graphics);
            this.engine.drawHud(graphics);
        }
        // The command strip is drawn last in every state, so it lies over the splash or game view.
        this.drawCommands(graphics);
    }

    public final void reset()
    {
        // State 0 makes run stop queuing itself.
        this.engine.running = false;
        this.paused = false;
        this.state = 0;
        System.gc();
    }

    // -----------------------------------------------------------------------
    // Event handlers
    // -----------------------------------------------------------------------
    public final void hideNotify()
    {
    }

    public final void keyPressed(int keyCode)
    {
        // Command strip taps
        if(this.dispatchCommand(keyCode))
        {
            return;
        }
        if(this.paused)
        {
            return;
        }
        // Fire or 5 on the splash requests skipping ahead
        if(this.state == 1)
        {
            // On the splash, FIRE or key 5 sets midlet.skipRequested. Before phase 3 this jumps to
            // the next phase; from phase 3 on it ends the sequence.
            int action = this.getGameAction(keyCode);
            if(Canvas.FIRE == action || Canvas.KEY_NUM5 == keyCode)
            {
                this.midlet.skipRequested = true;
            }
        }
        // Input only active in game/menu state
        if(this.state == 1 || this.state == 0)
        {
            // Only after the splash check do states 0 and 1 stop, so FIRE and 5 still request a
            // skip on the splash.
            return;
        }
        int action = this.getGameAction(keyCode);
        // The # key also reaches the keypad switch below and sets 0x8000.
        if(keyCode == Canvas.KEY_POUND)
        {
            // # - stop playback and reapply audio settings
            GameMIDletSMITH.soundPlayer.stop();
            this.midlet.toggleSound(true);
            this.midlet.toggleVibration(true);
            this.midlet.saveSettings();
        }
        // Game action dispatch -> input mask
        switch(action)
        {
        case Canvas.UP:
            this.engine.pressedMask |= 1;
            this.engine.heldMask |= 1;
            break;
        case Canvas.DOWN:
            this.engine.pressedMask |= 2;
            this.engine.heldMask |= 2;
            break;
        case Canvas.LEFT:
            this.engine.pressedMask |= 4;
            this.engine.heldMask |= 4;
            break;
        case Canvas.RIGHT:
            this.engine.pressedMask |= 8;
            this.engine.heldMask |= 8;
            break;
        case Canvas.FIRE:
            this.engine.pressedMask |= 0x10;
            this.engine.heldMask |= 0x10;
            break;
        }
        // Keypad direct dispatch
        switch(keyCode)
        {
        case Canvas.KEY_NUM1:
            this.engine.pressedMask |= 0x20;
            this.engine.heldMask |= 0x20;
            break;
        case Canvas.KEY_NUM2:
            this.engine.pressedMask |= 0x40;
            this.engine.heldMask |= 0x40;
            this.engine.pressedMask |= 1;
            this.engine.heldMask |= 1;
            break;
        case Canvas.KEY_NUM3:
            this.engine.pressedMask |= 0x80;
            this.engine.heldMask |= 0x80;
            break;
        case Canvas.KEY_NUM4:
            this.engine.pressedMask |= 0x100;
            this.engine.heldMask |= 0x100;
            this.engine.pressedMask |= 4;
            this.engine.heldMask |= 4;
            break;
        case Canvas.KEY_NUM5:
            this.engine.pressedMask |= 0x200;
            this.engine.heldMask |= 0x200;
            this.engine.pressedMask |= 0x10;
            this.engine.heldMask |= 0x10;
            break;
        case Canvas.KEY_NUM6:
            this.engine.pressedMask |= 0x400;
            this.engine.heldMask |= 0x400;
            this.engine.pressedMask |= 8;
            this.engine.heldMask |= 8;
            break;
        case Canvas.KEY_NUM7:
            this.engine.pressedMask |= 0x800;
            this.engine.heldMask |= 0x800;
            break;
        case Canvas.KEY_NUM8:
            this.engine.pressedMask |= 0x1000;
            this.engine.heldMask |= 0x1000;
            this.engine.pressedMask |= 2;
            this.engine.heldMask |= 2;
            break;
        case Canvas.KEY_NUM9:
            this.engine.pressedMask |= 0x2000;
            this.engine.heldMask |= 0x2000;
            break;
        case Canvas.KEY_STAR:
            this.engine.pressedMask |= 0x10000;
            this.engine.heldMask |= 0x10000;
            break;
        case Canvas.KEY_NUM0:
            this.engine.pressedMask |= 0x4000;
            this.engine.heldMask |= 0x4000;
            break;
        case Canvas.KEY_POUND:
            this.engine.pressedMask |= 0x8000;
            this.engine.heldMask |= 0x8000;
            break;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Input only in game state
        if(this.state == 1 || this.state == 0)
        {
            return;
        }
        // Updates to the key masks here are made while holding engine.keyLock.
        synchronized(this.engine.keyLock)
        {
            int action = this.getGameAction(keyCode);
            // A release sets the key's bit in releasedMask and clears it in heldMask; pressedMask
            // is left as it is.
            switch(action)
            {
            case Canvas.UP:
                this.engine.releasedMask |= 1;
                this.engine.heldMask &= ~1;
                break;
            case Canvas.DOWN:
                this.engine.releasedMask |= 2;
                this.engine.heldMask &= ~2;
                break;
            case Canvas.LEFT:
                this.engine.releasedMask |= 4;
                this.engine.heldMask &= ~4;
                break;
            case Canvas.RIGHT:
                this.engine.releasedMask |= 8;
                this.engine.heldMask &= ~8;
                break;
            case Canvas.FIRE:
                this.engine.releasedMask |= 0x10;
                this.engine.heldMask &= ~0x10;
                break;
            }
            // Keypad release
            switch(keyCode)
            {
            case Canvas.KEY_NUM1:
                this.engine.releasedMask |= 0x20;
                this.engine.heldMask &= ~0x20;
                break;
            case Canvas.KEY_NUM2:
                this.engine.releasedMask |= 0x40;
                this.engine.heldMask &= ~0x40;
                this.engine.releasedMask |= 1;
                this.engine.heldMask &= ~1;
                break;
            case Canvas.KEY_NUM3:
                this.engine.releasedMask |= 0x80;
                this.engine.heldMask &= ~0x80;
                break;
            case Canvas.KEY_NUM4:
                this.engine.releasedMask |= 0x100;
                this.engine.heldMask &= ~0x100;
                this.engine.releasedMask |= 4;
                this.engine.heldMask &= ~4;
                break;
            case Canvas.KEY_NUM5:
                this.engine.releasedMask |= 0x200;
                this.engine.heldMask &= ~0x200;
                break;
            case Canvas.KEY_NUM6:
                this.engine.releasedMask |= 0x400;
                this.engine.heldMask &= ~0x400;
                this.engine.releasedMask |= 8;
                this.engine.heldMask &= ~8;
                break;
            case Canvas.KEY_NUM7:
                this.engine.releasedMask |= 0x800;
                this.engine.heldMask &= ~0x800;
                break;
            case Canvas.KEY_NUM8:
                this.engine.releasedMask |= 0x1000;
                this.engine.heldMask &= ~0x1000;
                this.engine.releasedMask |= 2;
                this.engine.heldMask &= ~2;
                break;
            case Canvas.KEY_NUM9:
                this.engine.releasedMask |= 0x2000;
                this.engine.heldMask &= ~0x2000;
                break;
            case Canvas.KEY_STAR:
                this.engine.releasedMask |= 0x10000;
                this.engine.heldMask &= ~0x10000;
                break;
            case Canvas.KEY_NUM0:
                this.engine.releasedMask |= 0x4000;
                this.engine.heldMask &= ~0x4000;
                break;
            case Canvas.KEY_POUND:
                this.engine.releasedMask |= 0x8000;
                this.engine.heldMask &= ~0x8000;
                break;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Splash screen sequence
    // -----------------------------------------------------------------------
    public final void startSplash()
    {
        // Clearing paused matters because runSplash does not advance while paused.
        this.state = 1;
        this.paused = false;
        new Thread(this).start();
    }

    private void drawSplash(Graphics graphics)
    {
        try
        {
            graphics.setFont(this.font);
            // The background fill uses whatever colour the Graphics currently holds.
            graphics.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
            switch(this.phase)
            {
                case 5:
                {  // Centered red text
                    graphics.setColor(0xff0000);
                    graphics.drawString(Sounds.endText, SplashCanvas.halfWidth, SplashCanvas.halfHeight, Graphics.TOP | Graphics.HCENTER);
                    // On its first paint the phase pushes startTime back 1000 ms, so the next
                    // phase arrives 1 s early: phase 5 starts at 14250 ms and phase 6 then begins
                    // about 1850 ms later.
                    if(this.needsRedraw)
                    {
                        this.startTime -= 1000L;
                    }
                    this.needsRedraw = false;
                    break;
                }
                case 0:
                {  // Opening image
                    // The image is loaded on each paint and dropped right after, so it is not held
                    // between phases.
                    this.splashImage = Image.createImage("/1.png");
                    graphics.drawImage(this.splashImage, SplashCanvas.halfWidth, SplashCanvas.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                    this.splashImage = null;
                    this.needsRedraw = false;
                    break;
                }
                case 1:
                {  // First image with wrapped text
                    this.splashImage = Image.createImage("/t1.png");
                    int prevColor = graphics.getColor();
                    graphics.setColor(0xffffff);
                    graphics.setFont(this.font);
                    String[] wrappedLines = TextWrapper.wrap(Sounds.introText, SplashCanvas.screenWidth, this.font);
                    int totalLinesHeight = wrappedLines.length * this.font.getHeight();
                    // Center the content vertically
                    int drawY = (SplashCanvas.screenHeight - totalLinesHeight - this.splashImage.getHeight()) / 2;
                    graphics.drawImage(this.splashImage, (SplashCanvas.screenWidth - this.splashImage.getWidth()) / 2, drawY, Graphics.TOP | Graphics.LEFT);
                    int startY = drawY + this.splashImage.getHeight() + 4;
                    for(int i = 0; i < wrappedLines.length; ++i)
                    {
                        graphics.drawString(wrappedLines[i], SplashCanvas.screenWidth / 2, startY + i * this.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.setColor(prevColor);
                    this.splashImage = null;
                    this.needsRedraw = false;
                    break;
                }
                case 2:
                {  // Second image with wrapped text
                    this.splashImage = Image.createImage("/t5.png");
                    int prevColor = graphics.getColor();
                    graphics.setColor(0xffffff);
                    graphics.setFont(this.font);
                    String[] wrappedLines = TextWrapper.wrap(Sounds.introText, SplashCanvas.screenWidth, this.font);
                    int totalLinesHeight = wrappedLines.length * this.font.getHeight();
                    // Center the content vertically
                    int drawY = (SplashCanvas.screenHeight - totalLinesHeight - this.splashImage.getHeight()) / 2;
                    graphics.drawImage(this.splashImage, (SplashCanvas.screenWidth - this.splashImage.getWidth()) / 2, drawY, Graphics.TOP | Graphics.LEFT);
                    int startY = drawY + this.splashImage.getHeight() + 4;
                    for(int i = 0; i < wrappedLines.length; ++i)
                    {
                        graphics.drawString(wrappedLines[i], SplashCanvas.screenWidth / 2, startY + i * this.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.setColor(prevColor);
                    this.splashImage = null;
                    this.needsRedraw = false;
                    break;
                }
                case 3:
                {  // First text scroll with image
                    // runSplash sets splashImage to null when a phase starts, so the image and
                    // text positions are computed once per phase.
                    if(this.splashImage == null)
                    {
                        this.splashImage = Image.createImage("/t2.png");
                        this.scrollWidth = this.splashImage.getWidth() - SplashCanvas.screenWidth;
                        this.textX = SplashCanvas.screenWidth - this.font.stringWidth(Sounds.scrollLine2);
                        this.textY = SplashCanvas.halfHeight + this.splashImage.getHeight() / 2 + 2;
                        this.textY2 = this.textY + graphics.getFont().getHeight();
                    }
                    // Phase 3 begins at 3*2850 = 8550 ms, so scrollPos runs from 0 to scrollWidth
                    // over the phase; the image is anchored on its right edge and moves right
                    // while the text moves left at half that speed.
                    int scrollPos = (this.elapsed - 8550) * this.scrollWidth / 2850;
                    graphics.drawImage(this.splashImage, SplashCanvas.screenWidth + scrollPos, SplashCanvas.halfHeight, Graphics.VCENTER | Graphics.RIGHT);
                    String line1 = Sounds.scrollLine1;
                    String line2 = Sounds.scrollLine2;
                    // 9975 is the middle of phase 3 (8550 + 1425), where the second pair of lines
                    // replaces the first.
                    if(this.elapsed > 9975)
                    {
                        line1 = Sounds.scrollLine3;
                        line2 = Sounds.scrollLine4;
                    }
                    graphics.setColor(0xff0000);
                    int textOffset = scrollPos / 2;
                    graphics.drawString(line1, this.textX - textOffset, this.textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(line2, this.textX - textOffset, this.textY2, Graphics.TOP | Graphics.LEFT);
                    // needsRedraw stays set here, so runSplash keeps repainting and the scroll
                    // animates.
                    break;
                }
                case 4:
                {  // Second text scroll with image
                    if(this.splashImage == null)
                    {
                        this.splashImage = Image.createImage("/t3.png");
                        this.scrollWidth = this.splashImage.getWidth() - SplashCanvas.screenWidth;
                        this.textX = SplashCanvas.screenWidth - this.font.stringWidth(Sounds.scrollLine6);
                        this.textY = SplashCanvas.halfHeight + this.splashImage.getHeight() / 2 + 2;
                        this.textY2 = this.textY + graphics.getFont().getHeight();
                    }
                    // Same scroll as phase 3, timed from the start of phase 4 at 4*2850 = 11400
                    // ms.
                    int scrollPos = (this.elapsed - 11400) * this.scrollWidth / 2850;
                    graphics.drawImage(this.splashImage, SplashCanvas.screenWidth + scrollPos, SplashCanvas.halfHeight, Graphics.VCENTER | Graphics.RIGHT);
                    graphics.setColor(0xff0000);
                    int textOffset = scrollPos / 2;
                    graphics.drawString(Sounds.scrollLine5, this.textX - textOffset, this.textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(Sounds.scrollLine6, this.textX - textOffset, this.textY2, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 6:
                {  // Final image on white
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
                    if(this.splashImage == null)
                    {
                        this.splashImage = Image.createImage("/t4.png");
                    }
                    graphics.drawImage(this.splashImage, SplashCanvas.halfWidth, SplashCanvas.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                    this.splashImage = null;
                    this.needsRedraw = false;
                }
            }
        }
        catch(Exception ex) {}
    }

    private void runSplash()
    {
        // Back-dates startTime by the current phase so the sequence resumes there; phase is 0 on
        // the first run, so it starts at the beginning.
        this.startTime = System.currentTimeMillis() - this.phase * 2850;
        // -1 makes the first pass see a phase change and paint.
        this.phase = -1;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        while(this.phase < 7)
        {
            if(this.midlet.skipRequested)
            {
                // Before phase 3 a skip back-dates startTime to the start of the next phase: from
                // phase 1, elapsed becomes 2*2850 = 5700 and phase 2 begins at once. From phase 3
                // on, a skip ends the sequence.
                if(this.phase < 3)
                {
                    this.startTime = System.currentTimeMillis();
                    this.startTime -= (this.phase + 1) * 2850;
                    this.midlet.skipRequested = false;
                }
                else
                {
                    break;
                }
            }
            this.elapsed = (int)(System.currentTimeMillis() - this.startTime);
            // While paused the loop spins without painting, but elapsed keeps growing, so after
            // resume it jumps to whichever phase the clock has reached.
            if(this.paused)
            {
                continue;
            }
            // Advance phase from elapsed time
            int newPhase = this.elapsed / 2850;
            if(newPhase != this.phase)
            {
                this.needsRedraw = true;
                this.splashImage = null;
                this.phase = newPhase;
            }
            if(this.phase >= 7)
            {
                break;
            }
            if(this.needsRedraw)
            {
                this.repaint();
                // serviceRepaints waits until the paint has finished before the loop goes on.
                this.serviceRepaints();
            }
        }
        this.splashImage = null;
        this.font = null;
    }

    // -----------------------------------------------------------------------
    // Command strip (bottom-left, bottom-right)
    // -----------------------------------------------------------------------
    public final void drawCommands(Graphics graphics)
    {
        // The strip is the bottom 20 px; the clip keeps command drawing inside it.
        graphics.setClip(0, SplashCanvas.screenHeight - 20, SplashCanvas.screenWidth, 20);
        graphics.setColor(0);
        // White background from phase 6 matches the white final intro screen.
        if(this.state == 1 && this.phase >= 6)
        {
            graphics.setColor(0xffffff);
        }
        ++this.commandAge;
        if(this.commandAge >= 7 && this.state == 2)
        {
            ++this.commandSlide;
        }
        if(this.commandSlide > 20)
        {
            return;
        }
        graphics.fillRect(0, SplashCanvas.screenHeight - 20, SplashCanvas.screenWidth, 20);
        graphics.setColor(0xff0000);
        graphics.setFont(SplashCanvas.commandFont);
        Command cmd;
        if((cmd = this.leftCommand) != null)
        {
            // Each button is 5 px wider than its label and 16 px tall above the bottom edge.
            int labelWidth = SplashCanvas.commandFont.stringWidth(cmd.getLabel()) + 4;
            int btnW = labelWidth + 1;
            graphics.setColor(0);
            // As the strip slides, buttons move down out of the clip: with commandSlide 10, a
            // button's top is at screenHeight - 6, so 6 px remain visible.
            graphics.fillRect(0, SplashCanvas.screenHeight - 16 + this.commandSlide, btnW, 16);
            graphics.setColor(0xff0000);
            graphics.drawString(cmd.getLabel(), 1, SplashCanvas.screenHeight - 1 + this.commandSlide, Graphics.BOTTOM | Graphics.LEFT);
        }
        if((cmd = this.rightCommand) != null)
        {
            int labelWidth = SplashCanvas.commandFont.stringWidth(cmd.getLabel()) + 4;
            int btnW = labelWidth + 1;
            graphics.setColor(0);
            graphics.fillRect(SplashCanvas.screenWidth - btnW, SplashCanvas.screenHeight - 16 + this.commandSlide, btnW, 16);
            graphics.setColor(0xff0000);
            graphics.drawString(cmd.getLabel(), SplashCanvas.screenWidth - 1, SplashCanvas.screenHeight - 1 + this.commandSlide, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void addCommand(Command command)
    {
        this.commandAge = 0;
        this.commandSlide = 0;
        if(command != null)
        {
            // Fills the left slot first, then the right; while both are taken a further command is
            // not added.
            if(this.leftCommand == null)
            {
                this.leftCommand = command;
            }
            else if(this.rightCommand == null)
            {
                this.rightCommand = command;
            }
            this.repaint(0, SplashCanvas.screenHeight - 20, SplashCanvas.screenWidth, 20);
        }
    }

    public final void removeCommand(Command command)
    {
        // Resetting the slide makes the strip visible again on any command change.
        this.commandAge = 0;
        this.commandSlide = 0;
        // Matches by reference, so only the same Command object is removed.
        if(this.leftCommand == command)
        {
            this.leftCommand = null;
        }
        if(this.rightCommand == command)
        {
            this.rightCommand = null;
        }
        this.repaint(0, SplashCanvas.screenHeight - 20, SplashCanvas.screenWidth, 20);
    }

    public final void setCommandListener(CommandListener listener)
    {
        this.commandListener = listener;
    }

    private boolean dispatchCommand(int keyCode)
    {
        Command cmd = null;
        switch(keyCode)
        {
        // Key codes -21 and 21 map to the left command, -22 and 22 to the right.
        case -21:
        case 21:    // Left softkey
            cmd = this.leftCommand;
            break;
        case -22:
        case 22:    // Right softkey
            cmd = this.rightCommand;
            break;
        }
        // An empty slot returns false, so keyPressed treats the key as ordinary input.
        if(cmd != null)
        {
            this.commandListener.commandAction(cmd, this);
            this.repaint(0, SplashCanvas.screenHeight - 20, SplashCanvas.screenWidth, 20);
            return true;
        }
        return false;
    }
}
