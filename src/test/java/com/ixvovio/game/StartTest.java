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
        // The splash thread clears any earlier skip when it begins.
        Thread.sleep(500);
        // FIRE moves the first three phases on; from the fourth phase it ends the splash.
        for (int i = 0; i < 3; i++)
        {
            midlet.gameCanvas.keyPressed(Phone.FIRE);
            Thread.sleep(300);
        }
        assertEquals(-4, midlet.currentScreen);
        midlet.gameCanvas.keyPressed(Phone.FIRE);
        Phone.await(() -> midlet.currentScreen == 1);
        assertSame(midlet.screen, GameMIDletSMITH.display.getCurrent());
        assertEquals(Sounds.menuNewGame, midlet.screen.getSelectedString());
        for (int i = 0; i < 7; i++)
        {
            midlet.screen.keyPressed(Phone.DOWN);
        }
        assertEquals(Sounds.menuExit, midlet.screen.getSelectedString());
        assertEquals(6, midlet.screen.getSelectedIndex());
    }
}
