package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MusicPlayer;
import unnamed.Sounds;

public class StartTest
{
    @Test
    public void splashSkipsPhasesThenEndsAtTheMainMenu() throws Exception
    {
        GameMIDletSMITH midlet = Phone.start();
        Phone.await(() -> GameMIDletSMITH.display.getCurrent() == midlet.gameCanvas);
        // The splash thread clears any earlier skip when it begins, then sets its start time.
        Phone.await(() -> midlet.gameCanvas.startTime != 0);
        // FIRE moves the first three phases on; from the fourth phase it ends the splash.
        for (int i = 0; i < 3; i++)
        {
            midlet.gameCanvas.keyPressed(Phone.FIRE);
            // The splash takes the skip and clears it.
            Phone.await(() -> !midlet.skipRequested);
        }
        assertEquals(-4, midlet.currentScreen);
        midlet.gameCanvas.keyPressed(Phone.FIRE);
        Phone.await(() -> midlet.currentScreen == 1 && GameMIDletSMITH.display.getCurrent() == midlet.screen);
        assertEquals(Sounds.menuNewGame, midlet.screen.getSelectedString());
        for (int i = 0; i < 7; i++)
        {
            Phone.key(Phone.DOWN);
        }
        assertEquals(Sounds.menuExit, midlet.screen.getSelectedString());
        assertEquals(6, midlet.screen.getSelectedIndex());
    }

    @Test
    public void theTitleLoopsAndAPlayerResetKeepsOneServiceThatPlaysOn() throws Exception
    {
        Phone.start();
        // The splash asks for the title, which loops: -1 is the emulator's count for endless.
        Phone.await(() -> players()[0].getState() == Player.STARTED);
        assertEquals(-1, field(players()[0], "iLoopCount"));
        int services = services();
        // A pending reset while the title plays: the same service starts the next request.
        GameMIDletSMITH.soundPending = true;
        GameMIDletSMITH.playSound(6, 0);
        Phone.await(() -> players()[6].getState() == Player.STARTED);
        assertEquals(services, services());
    }

    // The music player's players, which the emulator plays without a sound device.
    private static Player[] players()
    {
        return (Player[])field(GameMIDletSMITH.soundPlayer, "players");
    }

    private static Object field(Object owner, String name)
    {
        try
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new AssertionError(ex);
        }
    }

    // Threads running a music player's service loop.
    private static int services()
    {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                if (frame.getClassName().equals(MusicPlayer.class.getName()) && frame.getMethodName().equals("run"))
                {
                    count++;
                }
            }
        }
        return count;
    }
}
