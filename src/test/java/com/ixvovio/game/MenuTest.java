/*
 * Walks the main menu and its screens through the emulated phone, checking screen numbers,
 * selected strings and settings. The settings screen flips sound and vibration; RIGHT_SOFT keeps
 * the change and writes record 2 of "s.dat", and LEFT_SOFT undoes it. A second Phone.mainMenu
 * reads the saved settings back. Other tests open help topics, about and extras, the exit prompt
 * and the start-up failure screen, and check that each returns to screen 1 or ends the MIDlet.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Rng;
import unnamed.Sounds;

public class MenuTest
{
    @Test
    public void optionsFlipSaveAndComeBackAtTheNextStart() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuOptions);
        assertEquals(4, midlet.currentScreen);
        // The test expects sound on at its start, so the first item shows the first on-label.
        assertEquals(Sounds.optionOnLabels[0], midlet.screen.getSelectedString());
        // FIRE flips sound, RIGHT flips vibration.
        Phone.key(Phone.FIRE);
        assertEquals(Sounds.optionOffLabels[0], midlet.screen.getSelectedString());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        assertEquals(Sounds.optionOffLabels[1], midlet.screen.getSelectedString());
        // The player turns both off at once, before anything is saved.
        assertFalse(GameMIDletSMITH.soundPlayer.musicOn || GameMIDletSMITH.soundPlayer.vibrationOn);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, midlet.currentScreen);
        // The record is read straight from the store with Rng.readRecord, so this checks what was
        // written, not what is held in memory.
        assertArrayEquals(new byte[] {0, 0, 1, 0}, Rng.readRecord("s.dat", 2));

        // A new MIDlet must take both settings from the saved record, and the player must start
        // with music off.
        midlet = Phone.mainMenu();
        assertFalse(GameMIDletSMITH.settings[0] || GameMIDletSMITH.settings[1]);
        assertFalse(GameMIDletSMITH.soundPlayer.musicOn);
    }

    @Test
    public void optionsBackRestoresTheValuesOnEntry() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        boolean sound = GameMIDletSMITH.settings[0];
        Phone.choose(Sounds.menuOptions);
        // LEFT flips the current item too, and the change is live at once.
        Phone.key(Phone.LEFT);
        assertEquals(!sound, GameMIDletSMITH.settings[0]);
        // LEFT_SOFT leaves and puts back the values from entry, in settings and in the sound
        // player alike.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, midlet.currentScreen);
        assertEquals(sound, GameMIDletSMITH.settings[0]);
        assertEquals(sound, GameMIDletSMITH.soundPlayer.musicOn);
    }

    @Test
    public void helpShowsATopicAndComesBack() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuHelp);
        assertEquals(13, midlet.currentScreen);
        Phone.choose(Sounds.helpTopics[1]);
        assertEquals(44, midlet.currentScreen);
        assertEquals(Sounds.helpTexts[1], midlet.message);
        // The message screen has no selection, so the selected index is -1.
        assertEquals(-1, midlet.screen.getSelectedIndex());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(13, midlet.currentScreen);
        // Coming back from a topic selects the first topic, not the one just read.
        assertEquals(Sounds.helpTopics[0], midlet.screen.getSelectedString());
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, midlet.currentScreen);
    }

    @Test
    public void aboutAndExtrasReturnToTheMenu() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuAbout);
        assertEquals(9, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, midlet.currentScreen);
        Phone.choose(Sounds.menuExtras);
        assertEquals(32, midlet.currentScreen);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, midlet.currentScreen);
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuExit);
        // Screen 0 is the quit prompt. quitChoices[0] returns to the menu, and quitChoices[1]
        // leads on to screen 92.
        assertEquals(0, midlet.currentScreen);
        Phone.choose(Sounds.quitChoices[0]);
        assertEquals(1, midlet.currentScreen);
        // The Exit soft key opens the same prompt.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(0, midlet.currentScreen);
        Phone.choose(Sounds.quitChoices[1]);
        assertEquals(92, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        // RIGHT_SOFT on screen 92 ends the MIDlet, so the bridge no longer returns it.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startUpFailureShowsItsMessageAndExitEnds() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        // Code 2 gets its own text on screen 35; any other code, such as 7, gets failureTextOther.
        midlet.startOrFail(2, null);
        assertEquals(35, midlet.currentScreen);
        assertEquals(Sounds.failureTextCode2, midlet.message);
        midlet.startOrFail(7, null);
        assertEquals(Sounds.failureTextOther, midlet.message);
        // LEFT_SOFT on the failure screen ends the MIDlet.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
