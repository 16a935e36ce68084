/*
 * Lays a ring of segment images around 360 degrees, picks the run of segments that covers a
 * viewing window centred on an angle, and draws that run over a scrolling background strip with a
 * row of ground tiles below it. initRandom or initUniform must run first to fill the segments and
 * their start angles. setAngle then caches the visible run and a pixel offset for a target angle,
 * and paintRing draws only from that cache plus lastAngle. ringWidth and tileWidth are static, so
 * every instance shares the values written by the last initRandom call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarouselView
{

    public GameEngine engine;

    // -----------------------------------------------------------------------
    // Segment management
    // -----------------------------------------------------------------------
    public Image[] segments = new Image[36];  // image per segment
    /**
     * Number of filled entries in segments and segmentAngles; set by the init methods and zeroed
     * by reset.
     */
    public int segmentCount;
    /**
     * Start angle in degrees of each segment, ascending from 0 and kept below 360 by the rescale
     * in the init methods.
     */
    public int[] segmentAngles = new int[36];  // angle of each segment

    // -----------------------------------------------------------------------
    // Visible window
    // -----------------------------------------------------------------------
    public Image[] visibleSegments = new Image[10];  // visible segments for current angle
    /**
     * Number of valid entries in visibleSegments; rebuilt by each setAngle that is not skipped by
     * the cache.
     */
    public int visibleCount;
    public int lastAngle;  // cache invalidation

    // -----------------------------------------------------------------------
    // Scroll position
    // -----------------------------------------------------------------------
    public int offset;  // pixel offset within segment sequence
    /**
     * Y at which segment bottoms meet the ground tiles in paintRing.
     */
    public int baseY;  // ground line Y
    public int scrollOffset;  // scrolling offset for the strip background

    // -----------------------------------------------------------------------
    // Background strip/tile refs
    // -----------------------------------------------------------------------
    public Image tile;
    public Image strip;
    /**
     * Pixel width of the whole ring and of one ground tile, read by paintRing to keep the tile row
     * aligned with the ring as it turns.
     */
    public static int ringWidth;
    public static int tileWidth;

    // -----------------------------------------------------------------------
    // Construction / reset
    // -----------------------------------------------------------------------
    public CarouselView(GameEngine engine)
    {
        this.engine = engine;
    }

    public final void reset()
    {
        this.segmentCount = 0;
        // -1 matches no target in 0..359, so the next setAngle with such a target rebuilds the
        // visible run.
        this.lastAngle = -1;
        this.visibleCount = 0;
        this.baseY = GameEngine.stripBaseY;
        this.scrollOffset = 0;
    }

    // -----------------------------------------------------------------------
    // Ring initialization
    // -----------------------------------------------------------------------
    public final void initRandom(Image[] images, long seed)
    {
        int angle = 0;
        int lastIndex = -1;
        // Reseeding first makes a given seed always produce the same segment order.
        Rng.setSeed(seed);
        this.segmentCount = 0;
        while(angle < 360)
        {
            int idx;
            // Rerolls until the pick differs from the previous segment's, so consecutive segments
            // never repeat an image.
            for(idx = Rng.nextInt(4); idx == lastIndex; idx = Rng.nextInt(4)) {}
            Image img = images[idx];
            this.segments[this.segmentCount] = img;
            this.segmentAngles[this.segmentCount] = angle;
            // Converts the image's pixel width to degrees: a 40 px image with an angle span of 60
            // and angleScale of 240 advances 40*60/240 = 10 degrees. The step must be positive or
            // the loop never reaches 360.
            angle += img.getWidth() * this.engine.getAngleSpan() / GameEngine.angleScale;
            ++this.segmentCount;
            lastIndex = idx;
        }
        // images needs at least six entries: 0 to 3 are segment choices, 4 is the ground tile and
        // 5 is the background strip.
        this.tile = images[4];
        // When the last segment overshoots, every start is scaled by 360/angle so the ring closes
        // exactly at 360: with a total of 380, a start at 190 becomes 190*360/380 = 180.
        if(angle > 360)
        {
            for(int i = 0; i < this.segmentCount; ++i)
            {
                this.segmentAngles[i] = this.segmentAngles[i] * 360 / angle;
            }
        }
        this.strip = images[5];
        // Uses the first segment's width for every segment.
        CarouselView.ringWidth = this.segmentCount * this.segments[0].getWidth();
        CarouselView.tileWidth = this.tile.getWidth();
    }

    /**
     * Builds the same angle layout as initRandom from a single image; tile, strip and the static
     * widths keep their previous values.
     */
    public final void initUniform(Image image)
    {
        int angle = 0;
        this.segmentCount = 0;
        while(angle < 360)
        {
            this.segments[this.segmentCount] = image;
            this.segmentAngles[this.segmentCount] = angle;
            angle += image.getWidth() * this.engine.getAngleSpan() / GameEngine.angleScale;
            ++this.segmentCount;
        }
        if(angle > 360)
        {
            for(int i = 0; i < this.segmentCount; ++i)
            {
                this.segmentAngles[i] = this.segmentAngles[i] * 360 / angle;
            }
        }
    }

    public final void setAngle(int targetAngle)
    {
        if(targetAngle == this.lastAngle)
        {
            return;
        }
        this.lastAngle = targetAngle;
        this.visibleCount = 0;
        // The window is angleSpan wide around the target and is wrapped into 0..360: a target of
        // 10 with a span of 60 gives start -20, wrapped to 340, and end 40.
        int startAngle = targetAngle - this.engine.getAngleSpan() / 2;
        int endAngle = targetAngle + this.engine.getAngleSpan() / 2;
        int segmentSpan = 0;
        if(startAngle < 0)
        {
            startAngle += 360;
        }
        if(endAngle > 360)
        {
            endAngle -= 360;
        }
        int firstVisible = 0;
        int s;
        // firstVisible ends as the last segment starting at or before startAngle; the scan stops
        // at the first start at or past it.
        for(s = 0; s < this.segmentCount; ++s)
        {
            if(this.segmentAngles[s] <= startAngle)
            {
                firstVisible = s;
            }
            if(this.segmentAngles[s] >= startAngle)
            {
                break;
            }
        }
        int lastVisible = 0;
        s = 0;
        // lastVisible becomes the last segment that starts before endAngle.
        while(s < this.segmentCount && this.segmentAngles[s] < endAngle)
        {
            lastVisible = s;
            ++s;
        }
        this.visibleCount = 0;
        // When the window crosses 0 (start 340, end 40 in the example above), lastVisible lies
        // before firstVisible, so the else branch copies the tail of the ring and then its head.
        if(lastVisible > firstVisible)
        {
            for(s = firstVisible; s <= lastVisible; ++s)
            {
                this.visibleSegments[this.visibleCount++] = this.segments[s];
            }
        }
        else
        {
            for(s = firstVisible; s < this.segmentCount; ++s)
            {
                this.visibleSegments[this.visibleCount++] = this.segments[s];
            }
            for(s = 0; s <= lastVisible; ++s)
            {
                this.visibleSegments[this.visibleCount++] = this.segments[s];
            }
        }
        // Angular width of the first visible segment; the final segment spans up to 360.
        if(firstVisible < this.segmentCount - 1)
        {
            segmentSpan = this.segmentAngles[firstVisible + 1] - this.segmentAngles[firstVisible];
        }
        else
        {
            segmentSpan = 360 - this.segmentAngles[firstVisible];
        }
        // Turns how far the window starts inside the first segment into pixels: a segment starting
        // at 30 with the next at 40, 40 px wide, and startAngle 35 gives (35-30)*40/10 = 20 px.
        this.offset = startAngle - this.segmentAngles[firstVisible];
        this.offset *= this.segments[firstVisible].getWidth();
        this.offset /= segmentSpan;
    }

    // -----------------------------------------------------------------------
    // Rendering
    // -----------------------------------------------------------------------
    public final void paintRing(Graphics g)
    {
        int clipRect[][] = { { 0, 0 }, { GameEngine.viewWidth, this.engine.getStripHeight() } };
        // In mode 4 only the segments are drawn, with no strip or ground tiles.
        if(this.engine.mode == 4)
        {
            int drawX = -this.offset;
            // When baseY is below 60, each segment is drawn at the full clip size with 60 - baseY
            // as the final argument; otherwise each is drawn at its own size with zero offsets.
            if(this.baseY < 60)
            {
                for(int i = 0; i < this.visibleCount; ++i)
                {
                    GameEngine.drawClipped(g, this.visibleSegments[i], clipRect, drawX, 0, clipRect[1][0], clipRect[1][1], 0, 60 - this.baseY);
                    drawX += this.visibleSegments[i].getWidth();
                }
            }
            else
            {
                for(int i = 0; i < this.visibleCount; ++i)
                {
                    GameEngine.drawClipped(g, this.visibleSegments[i], clipRect, drawX, 0, this.visibleSegments[i].getWidth(), this.visibleSegments[i].getHeight(), 0, 0);
                    drawX += this.visibleSegments[i].getWidth();
                }
            }
            return;
        }

        // The strip scrolls 4*viewWidth pixels per full turn, so its pattern repeats every period
        // degrees: a 240 px strip with viewWidth 120 gives 240*360/480 = 180 degrees.
        int period = this.strip.getWidth() * 360 / (4 * GameEngine.viewWidth);
        int startAngle;
        if((startAngle = this.lastAngle - this.engine.getAngleSpan() / 2) < 0)
        {
            startAngle += 360;
        }
        int phase = startAngle % period;

        // Converts the phase back to pixels: continuing the example, startAngle 200 gives phase 20
        // and 20*480/360 = 26 px, which scrollOffset then shifts further.
        int stripDrawX = phase * 4 * GameEngine.viewWidth / 360;
        int wrapX = scrollOffset + stripDrawX;
        int srcStart = wrapX % this.strip.getWidth();
        int firstTileW = 0;
        int drawX = 0;
        while(drawX < GameEngine.viewWidth)
        {
            if(drawX == 0)
            {
                // The first copy starts srcStart pixels into the strip, so it covers only the
                // remaining width; later copies are full strips placed end to end until viewWidth
                // is covered.
                firstTileW = this.strip.getWidth() - srcStart;
                GameEngine.drawClipped(g, this.strip, clipRect, drawX, 0, this.strip.getWidth(), this.strip.getHeight(), srcStart, 0);
                drawX += firstTileW;
            }
            else
            {
                GameEngine.drawClipped(g, this.strip, clipRect, drawX, 0, this.strip.getWidth(), this.strip.getHeight(), 0, 0);
                drawX += this.strip.getWidth();
            }
        }

        drawX = -this.offset;
        for(int i = 0; i < this.visibleCount; ++i)
        {
            // Segments sit with their bottoms on baseY, starting offset pixels left of the view
            // edge.
            GameEngine.drawClipped(g, this.visibleSegments[i], clipRect, drawX, baseY - this.visibleSegments[i].getHeight(), this.visibleSegments[i].getWidth(), this.visibleSegments[i].getHeight(), 0, 0);
            drawX += this.visibleSegments[i].getWidth();
        }

        // Shifts the tile row left by the ring's pixel position modulo the tile width, so the
        // tiles move with the segments.
        firstTileW = ringWidth * startAngle / 360 % tileWidth;
        drawX = Integer.MAX_VALUE;
        // When the window runs past 360, drawX marks the pixel where the ring wraps; otherwise it
        // stays at MAX_VALUE and no tile is snapped.
        if(startAngle + this.engine.getAngleSpan() > 360)
        {
            drawX = ringWidth * (360 - startAngle) / 360;
        }
        for(int tileDrawX = -firstTileW; tileDrawX < GameEngine.viewWidth; tileDrawX += this.tile.getWidth())
        {
            // The first tile to reach the wrap point is moved to it, so the tile pattern restarts
            // with the ring; the marker is then cleared so this happens only once.
            if(tileDrawX >= drawX)
            {
                tileDrawX = drawX;
                drawX = Integer.MAX_VALUE;
            }
            GameEngine.drawClipped(g, this.tile, clipRect, tileDrawX, baseY, this.tile.getWidth(), clipRect[1][1] - baseY, 0, 0);
        }
    }
}
