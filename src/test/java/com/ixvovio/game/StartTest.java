package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
            Phone.await(() -> !midlet.paused);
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
