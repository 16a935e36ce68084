package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.Sounds;

public class StartTest
{
    @Test
    public void splashSkipsPhasesThenEndsAtTheMainMenu() throws Exception
    {
        GameMIDletSMITH midlet = Phone.start();
        assertSame(midlet.gameCanvas, GameMIDletSMITH.display.getCurrent());
        // The splash thread clears any earlier skip when it begins, then sets its start time.
        Phone.await(() -> midlet.gameCanvas.startTime != 0);
        // FIRE moves the first three phases on; from the fourth phase it ends the splash.
        for (int i = 0; i < 3; i++)
        {
            midlet.gameCanvas.keyPressed(Phone.FIRE);
            Thread.sleep(300);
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
}
