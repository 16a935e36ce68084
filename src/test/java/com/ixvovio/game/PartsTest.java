/*
 * Checks three pieces of the launched game on their own: line wrapping by font width, the numbered
 * record store, and the engine's save round trip. The game is started once for the class because
 * the save test takes its engine from the running MIDlet.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameEngine;
import unnamed.Rng;
import unnamed.TextWrapper;

public class PartsTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Phone.mainMenu();
    }

    @Test
    public void textWrapsAtSpacesAndLineBreaks()
    {
        Font font = Font.getDefaultFont();
        // The width fits exactly "aaa bbb", so in the first case "ccc" moves to a second line,
        // while a newline breaks even words that would fit together.
        int width = font.stringWidth("aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, TextWrapper.wrap("aaa bbb ccc", width, font));
        assertArrayEquals(new String[] {"aaa", "bbb"}, TextWrapper.wrap("aaa\nbbb", width, font));
        // A word wider than the line stands alone.
        assertArrayEquals(new String[] {"a", "bbbbbbbbbbbb", "c"}, TextWrapper.wrap("a bbbbbbbbbbbb c", width, font));
    }

    @Test
    public void writingARecordAddsTheEmptyOnesBeforeIt()
    {
        assertNull(Rng.readRecord("parts", 1));
        assertNull(Rng.openRecord("parts", 1));
        // Writing record 3 into an empty store succeeds, and record 2 before it then reads as null
        // rather than failing.
        assertTrue(Rng.writeRecord("parts", 3, new byte[] {7}));
        assertArrayEquals(new byte[] {7}, Rng.readRecord("parts", 3));
        assertNull(Rng.readRecord("parts", 2));
        assertTrue(Rng.getSize("parts") > 0);
        Rng.deleteStore("parts");
        assertNull(Rng.readRecord("parts", 3));
    }

    @Test
    public void aSaveIsProbedThenAppliedOnce()
    {
        GameEngine game = Phone.game();
        // Probing a null stream, or eight bytes that hold no save, is refused.
        assertFalse(game.deserialize(null, true));
        assertFalse(game.deserialize(new DataInputStream(new ByteArrayInputStream(new byte[8])), true));
        game.mission = 2;
        game.progress = 2;
        game.selectedOption = 1;
        Rng.writeRecord("s.dat", 3, game.serialize(false));
        game.mission = 0;
        // With apply false the save is only checked: it returns true and the mission stays 0.
        assertTrue(game.deserialize(Rng.openRecord("s.dat", 3), false));
        assertEquals(0, game.mission);
        assertTrue(game.deserialize(Rng.openRecord("s.dat", 3), true));
        assertEquals(2, game.mission);
        assertEquals(1, game.selectedOption);
        // Once applied, the same record no longer probes as a save.
        assertFalse(game.deserialize(Rng.openRecord("s.dat", 3), false));
    }
}
