/*
 * Plays the game through Phone's key presses to check the in-game pause menu, saving and
 * continuing across a restart, starting a new game over a save, and the phone pausing the MIDlet.
 * Each test relaunches the MIDlet, while the file-backed record store keeps saves between
 * launches, which is what lets a save outlast the restart. Progress is read from the MIDlet's
 * currentScreen numbers and the engine's state, time and counters.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameEngine;
import unnamed.LevelStats;
import unnamed.Sounds;

public class PauseTest
{
    @Test
    public void pauseMenuReturnsToTheStateOfPlay() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        // Two FIREs enable the crosshair, so the check after resuming shows it stays on.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertTrue(game.getSession().cursor.enabled);
        // LEFT_SOFT during play opens the pause menu, and RIGHT_SOFT brings the briefing and the
        // options back to it.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(25, midlet.currentScreen);
        Phone.choose(Sounds.briefingLabel);
        assertEquals(22, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.choose(Sounds.menuOptions);
        assertEquals(4, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(25, midlet.currentScreen);
        // Resume shows the game screen again, with the engine in state 3 and the crosshair still
        // enabled.
        Phone.choose(Sounds.resumeLabel);
        assertEquals(24, midlet.currentScreen);
        assertEquals(3, game.state);
        assertTrue(game.getSession().cursor.enabled);
        int time = game.time;
        Phone.await(() -> game.time > time);

        Phone.key(Phone.LEFT_SOFT);
        // Quit asks first: the first choice returns to the pause menu, the second ends at the main
        // menu.
        Phone.choose(Sounds.quitLabel);
        assertEquals(0, midlet.currentScreen);
        Phone.choose(Sounds.quitChoices[0]);
        assertEquals(25, midlet.currentScreen);
        Phone.choose(Sounds.quitLabel);
        Phone.choose(Sounds.quitChoices[1]);
        assertEquals(1, midlet.currentScreen);
    }

    @Test
    public void aSaveOfMissionTwoContinuesOnceAfterARestart() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        // The second mode is played through its first mission into the next one, which is then
        // saved from the pause menu.
        Phone.startMission(Sounds.modeSecond, Sounds.optionSelectItems[0]);
        Phone.winMission();
        Phone.nextMission();
        Phone.key(Phone.LEFT_SOFT);
        Phone.choose(Sounds.saveGameLabel);
        assertEquals(7, midlet.currentScreen);

        midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuContinue);
        assertEquals(28, midlet.currentScreen);
        Phone.choose(Sounds.continueChoices[0]);
        assertEquals(26, midlet.currentScreen);
        // The continued game starts at mission 1 in mode 4 with these kill and enemy counts.
        Phone.key(Phone.RIGHT_SOFT);
        GameEngine game = midlet.game;
        Phone.await(() -> game.running && game.state == 2);
        assertEquals(1, game.mission);
        assertEquals(4, game.mode);
        assertEquals(4, game.getPlayer().totalKills);
        assertEquals(5, LevelStats.enemiesRemaining);
        // Saving again after a Continue asks before overwriting.
        Phone.key(Phone.LEFT_SOFT);
        Phone.choose(Sounds.saveGameLabel);
        assertEquals(21, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, midlet.currentScreen);

        // That save is continued once: the next Continue finds none.
        midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuContinue);
        Phone.choose(Sounds.continueChoices[0]);
        midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuContinue);
        assertEquals(90, midlet.currentScreen);
    }

    @Test
    public void aNewGameOverASaveWarnsAndResetsProgress() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        // A save is made in the second mission, then the game is quit to the main menu and
        // Continue's second choice is taken.
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Phone.winMission();
        Phone.nextMission();
        Phone.key(Phone.LEFT_SOFT);
        Phone.choose(Sounds.saveGameLabel);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.choose(Sounds.quitLabel);
        Phone.choose(Sounds.quitChoices[1]);
        Phone.choose(Sounds.menuContinue);
        Phone.choose(Sounds.continueChoices[1]);
        // That choice warns first and leaves progress at 1; confirming with RIGHT_SOFT clears it
        // to 0.
        assertEquals(38, midlet.currentScreen);
        assertEquals(1, game.progress);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(90, midlet.currentScreen);
        assertEquals(0, game.progress);
    }

    @Test
    public void thePhonePausingTheSplashHoldsIt() throws Exception
    {
        GameMIDletSMITH midlet = Phone.start();
        // The start time is nonzero only once the splash runs, so the pause falls inside the
        // splash.
        Phone.await(() -> midlet.gameCanvas.startTime != 0);
        long start = midlet.gameCanvas.startTime;
        midlet.pauseApp();
        assertTrue(midlet.gameCanvas.paused);
        Thread.sleep(1000);
        midlet.startApp();
        assertFalse(midlet.gameCanvas.paused);
        // The pause is kept out of the splash's time.
        assertTrue(midlet.gameCanvas.startTime - start >= 900);
        assertEquals(-4, midlet.currentScreen);
    }

    @Test
    public void thePhonePausingPlayShowsThePauseMenuThenGoesOn() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        // The first target's actor is shot until it leaves state 2, as winMission does for each
        // enemy.
        game.time = 21000;
        Phone.await(() -> game.targets[0].actor.state == 2);
        while (game.targets[0].actor.state == 2)
        {
            Phone.shoot(0);
        }
        // A phone pause and resume during play lands on the pause menu, not the game.
        midlet.pauseApp();
        midlet.startApp();
        assertEquals(25, midlet.currentScreen);
        Phone.await(() -> GameMIDletSMITH.display.getCurrent() == midlet.screen);
        // A frame already under way when the loop stopped may still count.
        Thread.sleep(200);
        // Game time then stays fixed for half a second while the menu shows.
        int time = game.time;
        Thread.sleep(500);
        assertEquals(time, game.time);
        Phone.choose(Sounds.resumeLabel);
        assertEquals(2, game.state);
        // Time moves on from where it stopped rather than jumping ahead, and the kill made before
        // the pause is still counted.
        Phone.await(() -> game.time > time);
        assertTrue(game.time < time + 2000);
        assertEquals(1, game.getPlayer().kills);
        assertEquals(1, game.targets[0].actor.state);
    }
}
