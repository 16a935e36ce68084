/*
 * Plays the campaign through the emulated phone: winning missions, reaching the end after the
 * third, and failing a mission then retrying or going back to the menu. Each test starts at the
 * main menu with Phone.mainMenu and begins a mission with Phone.startMission. It then presses soft
 * keys and picks menu items, and checks the screen numbers, the messages and the engine's
 * counters. The same GameEngine object is asserted on across missions and menu trips.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameEngine;
import unnamed.LevelStats;
import unnamed.Sounds;

public class CampaignTest
{
    @Test
    public void winningLeadsToTheNextMissionAndUnlocksAWeapon() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Phone.winMission();
        // A win shows screen 44 with winText, drawn over the game canvas as its background.
        assertEquals(44, midlet.currentScreen);
        assertEquals(Sounds.winText, midlet.message);
        assertSame(midlet.gameCanvas, midlet.screen.backgroundCanvas);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, midlet.currentScreen);
        // progress counts missions won, so the summary then reads "2/3": the next mission of
        // three.
        assertEquals(1, game.progress);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(26, midlet.currentScreen);
        assertTrue(game.getSummary().contains("2/3"));
        Phone.key(Phone.RIGHT_SOFT);
        // Phone.await waits for the game loop to run in play state 2. Mission index 1 has 5
        // enemies, and a time under 5000 shows the clock was restarted.
        Phone.await(() -> game.running && game.state == 2);
        assertEquals(1, game.mission);
        assertEquals(5, LevelStats.enemiesRemaining);
        assertTrue(game.time < 5000);

        // The quit prompt of the pause menu leads to the main menu; the sniper rifle is open now.
        Phone.key(Phone.LEFT_SOFT);
        Phone.choose(Sounds.quitLabel);
        Phone.choose(Sounds.quitChoices[1]);
        assertEquals(1, midlet.currentScreen);
        // After one win, weapon item 1 can be chosen: selectedOption is 1 and the weapon is 4, the
        // sniper rifle. A start from the menu begins again at mission 0.
        Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[1]);
        assertEquals(1, game.selectedOption);
        assertEquals(4, game.getPlayer().weapon);
        assertEquals(0, game.mission);
    }

    @Test
    public void winningTheThirdMissionShowsTheEnding() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Phone.winMission();
        Phone.nextMission();
        Phone.winMission();
        Phone.nextMission();
        // The third mission has 6 enemies, after 4 and 5 in the first two.
        assertEquals(6, LevelStats.enemiesRemaining);
        Phone.winMission();
        Phone.key(Phone.RIGHT_SOFT);
        // After the third win, RIGHT_SOFT leads to screen 32 rather than the briefing, with
        // finished set and progress 3.
        assertEquals(32, midlet.currentScreen);
        assertTrue(game.finished);
        assertEquals(3, game.progress);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, midlet.currentScreen);
    }

    @Test
    public void failingOffersRetryOrTheMenu() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeSecond, Sounds.optionSelectItems[0]);
        Phone.winMission();
        Phone.nextMission();
        // Two thirds of the time: the second mode fails where the first would go on.
        game.time = 85000;
        // Setting game.time jumps the clock; await lets the game loop see it and show the time-up
        // message.
        Phone.await(() -> midlet.currentScreen == 44);
        assertEquals(Sounds.timeUpText, midlet.message);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(37, midlet.currentScreen);
        // Retry goes back to the summary of the same mission, index 1, not to mission 0.
        Phone.choose(Sounds.retryLabel);
        assertEquals(26, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.await(() -> game.running && game.state == 2);
        assertEquals(1, game.mission);
        assertEquals(5, LevelStats.enemiesRemaining);
        assertTrue(game.time < 5000);

        game.time = 85000;
        Phone.await(() -> midlet.currentScreen == 44);
        Phone.key(Phone.RIGHT_SOFT);
        // The menu choice leaves the game. A new start from the menu begins at mission 0 with its
        // 4 enemies.
        Phone.choose(Sounds.toMenuLabel);
        assertEquals(1, midlet.currentScreen);
        Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        assertEquals(0, game.mission);
        assertEquals(4, LevelStats.enemiesRemaining);
    }
}
