package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Command;

/**
 * The start-up loader: shows status texts while the MIDlet starts, and on its own thread hands
 * the start result to the MIDlet.
 */
public final class Listener extends Thread
{
    private final GameMIDletSMITH midlet;

    public Listener(GameMIDletSMITH midlet, GameModel model)
    {
        this.midlet = midlet;
    }

    public final void showStatus(String text, String title, Command command)
    {
        this.midlet.screen.setText(title, null, text);
        this.midlet.screen.setCommands(null, command);
        GameMIDletSMITH.display.setCurrent(this.midlet.screen);
    }

    public final void run()
    {
        // There is no start-up check that can fail, so the start always succeeds.
        this.midlet.startOrFail(0, null);
    }

    // Marks a start-up milestone; nothing in this program consumes them.
    public final void signal(int kind, int code)
    {
    }
}
