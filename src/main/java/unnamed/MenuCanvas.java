/*
 * Draws and drives the MIDlet's menu and text screens on one full-screen canvas. setText makes a
 * text screen, wrapped to the content width, and setList makes a list, after setListOptions has
 * given its enabled flags and first selection; items being null is what marks a text screen. Keys
 * turn into commands sent to the MIDlet's commandAction: the soft keys, fire as
 * List.SELECT_COMMAND, and left or right on a list as value commands, while up and down only
 * scroll here. top and selected are kept within rows(), which depends on the title, the subtitle
 * and whether a background is set.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Full-screen canvas for every menu and text screen: a title, then a list or a wrapped text, and
 * the soft-key labels in the bottom 22 pixels. With a background canvas set, that canvas is drawn
 * first and the screen shows in a box over it.
 */
public final class MenuCanvas extends Canvas
{
    public int width;
    // The height above the soft-key labels.
    public int height;
    public GameMIDletSMITH owner;
    /**
     * Setting it changes the margins, so a text set before it keeps its old wrap until updateText
     * runs again.
     */
    public SplashCanvas backgroundCanvas;
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font keyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String title;
    private String subtitle;
    // The wrapped text of a text screen; the items of a list screen, null on a text screen.
    private String[] lines = new String[0];
    private String[] items;
    /**
     * The flags only grey items; a disabled item can still be highlighted and sent.
     */
    private boolean[] enabled;
    /**
     * -1 until setListOptions; setList starts the highlight there, or at 0 when it is negative.
     */
    private int firstSelected = -1;
    private int selected;
    // The first item or line shown.
    private int top;
    private Command leftCommand;
    private Command rightCommand;

    public MenuCanvas(GameMIDletSMITH midlet, Listener listener)
    {
        // Full-screen mode is set first, so the size is read for the whole display.
        this.setFullScreenMode(true);
        this.owner = midlet;
        this.width = this.getWidth();
        this.height = this.getHeight() - 22;
    }

    public final void setText(String title, String subtitle, String text)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.items = null;
        this.top = 0;
        this.updateText(text);
    }

    public final void updateText(String text)
    {
        // Wraps to the width inside both margins: 240 px without a background leaves 232.
        this.lines = TextWrapper.wrap(text, this.width - 2 * this.left(), GameMIDletSMITH.font);
        // Keeps top in range for the new length: 30 lines with 10 rows allow top 0 to 20.
        this.top = Math.max(0, Math.min(this.top, this.lines.length - this.rows()));
        this.repaint();
    }

    // The icon and detail arguments are not used: every caller passes null.
    public final void setListOptions(Object icons, Object details, boolean[] enabled, int selected)
    {
        this.enabled = enabled;
        this.firstSelected = selected;
    }

    public final void setList(String title, String subtitle, String[] items, boolean flag)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.selected = Math.max(0, this.firstSelected);
        this.top = 0;
        this.updateList(items);
    }

    public final void updateList(String[] items)
    {
        this.items = items;
        // A shorter list pulls the highlight back onto its last item.
        this.selected = Math.min(this.selected, items.length - 1);
        // A step of 0 clamps the highlight and scrolls it into view.
        this.moveSelection(0);
        this.repaint();
    }

    public final void setCommands(Command left, Command right)
    {
        this.leftCommand = left;
        this.rightCommand = right;
        this.repaint();
    }

    public final int getSelectedIndex()
    {
        // -1 on a text screen.
        return this.items == null ? -1 : this.selected;
    }

    public final String getSelectedString()
    {
        return this.items == null ? null : this.items[this.selected];
    }

    public final void resetView()
    {
        this.selected = 0;
        this.top = 0;
    }

    public final void clearContent()
    {
        this.title = null;
        this.subtitle = null;
        this.items = null;
        this.lines = new String[0];
        this.resetView();
    }

    public final void keyPressed(int keyCode)
    {
        // These codes send the left command and the next pair the right one, before any game
        // action is looked up.
        if (keyCode == -21 || keyCode == 21)
        {
            this.send(this.leftCommand);
            return;
        }
        if (keyCode == -22 || keyCode == 22)
        {
            this.send(this.rightCommand);
            return;
        }
        // Game actions and the number keys 2, 4, 5, 6 and 8 both work.
        int action = this.getGameAction(keyCode);
        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
        {
            this.send(List.SELECT_COMMAND);
        }
        else if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
            this.scroll(-1);
        }
        else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
            this.scroll(1);
        }
        else if (this.items != null && (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4))
        {
            this.send(this.owner.previousValueCommand);
        }
        else if (this.items != null && (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6))
        {
            this.send(this.owner.nextValueCommand);
        }
    }

    private void send(Command cmd)
    {
        if (cmd != null)
        {
            this.owner.commandAction(cmd, this);
        }
    }

    // A list moves its highlight, a text its first line.
    private void scroll(int step)
    {
        if (this.items != null)
        {
            this.moveSelection(step);
        }
        else
        {
            // A text cannot scroll past its last full page: 30 lines in 10 rows stop at top 20.
            this.top = Math.max(0, Math.min(this.top + step, this.lines.length - this.rows()));
        }
        this.repaint();
    }

    private void moveSelection(int step)
    {
        this.selected = Math.max(0, Math.min(this.selected + step, this.items.length - 1));
        // The highlight stays in view.
        if (this.selected < this.top)
        {
            this.top = this.selected;
        }
        else if (this.selected >= this.top + this.rows())
        {
            // With 5 rows, top 0 and selected 5, top moves to 1.
            this.top = this.selected - this.rows() + 1;
        }
    }

    // Left edge of the content: wider over a background, where the content sits in a box.
    private int left()
    {
        // Over a background the content sits inside the box drawn from x 8, so it needs a wider
        // inset.
        return this.backgroundCanvas == null ? 4 : 14;
    }

    private int headerTop()
    {
        return this.backgroundCanvas == null ? 2 : 28;
    }

    private int bodyTop()
    {
        int y = this.headerTop();
        if (this.title != null)
        {
            y += MenuCanvas.titleFont.getHeight();
        }
        if (this.subtitle != null)
        {
            y += GameMIDletSMITH.font.getHeight();
        }
        return y + 4;
    }

    private int bodyBottom()
    {
        return this.backgroundCanvas == null ? this.height - 2 : this.height - 26;
    }

    private int rows()
    {
        // At least one row, even when the header leaves no room.
        return Math.max(1, (this.bodyBottom() - this.bodyTop()) / GameMIDletSMITH.font.getHeight());
    }

    protected final void paint(Graphics g)
    {
        int fullHeight = this.getHeight();
        if (this.backgroundCanvas != null)
        {
            this.backgroundCanvas.paint(g);
            // The clip is reset after the background paints, so the box and text can cover the
            // whole screen.
            g.setClip(0, 0, this.width, fullHeight);
            g.setColor(0x202020);
            g.fillRect(8, 22, this.width - 16, this.height - 44);
            g.setColor(0xff0000);
            // drawRect covers one px more than its width, so width - 17 outlines the same span as
            // the fill.
            g.drawRect(8, 22, this.width - 17, this.height - 45);
        }
        else
        {
            g.setClip(0, 0, this.width, fullHeight);
            g.setColor(0);
            g.fillRect(0, 0, this.width, fullHeight);
        }
        int y = this.headerTop();
        if (this.title != null)
        {
            g.setFont(MenuCanvas.titleFont);
            g.setColor(0xff0000);
            g.drawString(this.title, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += MenuCanvas.titleFont.getHeight();
        }
        g.setFont(GameMIDletSMITH.font);
        if (this.subtitle != null)
        {
            g.setColor(0xc0c0c0);
            g.drawString(this.subtitle, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        y = this.bodyTop();
        int rowHeight = GameMIDletSMITH.font.getHeight();
        int count = this.items != null ? this.items.length : this.lines.length;
        // At most rows() entries are drawn, starting at top.
        for (int i = this.top; i < count && i < this.top + this.rows(); i++)
        {
            if (this.items != null)
            {
                if (i == this.selected)
                {
                    g.setColor(0x800000);
                    g.fillRect(this.left(), y, this.width - 2 * this.left(), rowHeight);
                }
                // A disabled item is grey.
                g.setColor(this.enabled == null || this.enabled[i] ? 0xffffff : 0x808080);
                g.drawString(this.items[i], this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.setColor(0xffffff);
                g.drawString(this.lines[i], this.left(), y, Graphics.TOP | Graphics.LEFT);
            }
            y += rowHeight;
        }
        this.paintCommands(g, fullHeight);
    }

    private void paintCommands(Graphics g, int fullHeight)
    {
        g.setColor(0);
        // The strip is cleared so the labels draw on black, even over a background.
        g.fillRect(0, this.height, this.width, fullHeight - this.height);
        g.setFont(MenuCanvas.keyFont);
        g.setColor(0xff0000);
        if (this.leftCommand != null)
        {
            g.drawString(this.leftCommand.getLabel(), 2, fullHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.rightCommand != null)
        {
            g.drawString(this.rightCommand.getLabel(), this.width - 2, fullHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
