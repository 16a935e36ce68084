package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Cursor;
import unnamed.GameEngine;
import unnamed.MenuCanvas;
import unnamed.Sounds;
import unnamed.Target;

/**
 * Starts the game in MicroEmulator's headless mode, in the test's JVM, and plays it with its keys.
 * The record store lives in files under a home folder of this JVM's own, so it outlasts a restart.
 */
final class Phone
{
    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int FIRE = 53;
    static final int UP = 50;
    static final int DOWN = 56;
    static final int LEFT = 52;
    static final int RIGHT = 54;
    static GameMIDletSMITH midlet;

    // Ends the running MIDlet, if any, and starts it anew.
    static GameMIDletSMITH start() throws Exception
    {
        if (midlet == null)
        {
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        }
        else if (MIDletBridge.getCurrentMIDlet() == midlet)
        {
            midlet.destroyApp(true);
        }
        Headless.main(new String[] {"--device", "org/microemu/device/default/game.xml", "--rms", "file", "--appclassloader", "system", GameMIDletSMITH.class.getName()});
        midlet = (GameMIDletSMITH)MIDletBridge.getCurrentMIDlet();
        await(() -> midlet.gameCanvas != null && midlet.gameCanvas.state == 1);
        return midlet;
    }

    // A fresh start, with the splash skipped to the main menu.
    static GameMIDletSMITH mainMenu() throws Exception
    {
        start();
        while (midlet.currentScreen != 1)
        {
            midlet.gameCanvas.keyPressed(FIRE);
            Thread.sleep(200);
        }
        return midlet;
    }

    // From the main menu through mode, mode text, briefing, weapon and summary into a mission.
    static GameEngine startMission(String mode, String weapon) throws Exception
    {
        choose(Sounds.menuNewGame);
        choose(mode);
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        choose(weapon);
        key(RIGHT_SOFT);
        await(() -> midlet.game.running && midlet.game.state == 2);
        return midlet.game;
    }

    // Holds RIGHT, which pans the view, until the target shows.
    static void panTo(Target target) throws InterruptedException
    {
        onDisplay(() -> midlet.gameCanvas.keyPressed(RIGHT));
        await(() -> target.bounds.shown);
        onDisplay(() -> midlet.gameCanvas.keyReleased(RIGHT));
    }

    // Puts the crosshair's resting point on the middle of the target.
    static void aimAt(Target target)
    {
        Cursor cursor = midlet.game.getSession().cursor;
        cursor.baseX = cursor.x = target.bounds.x + target.bounds.width / 2;
        cursor.baseY = cursor.y = target.bounds.y + target.bounds.height / 2;
    }

    // Aims at the target and shoots on the display thread, where the game loop runs.
    static boolean shoot(int index) throws InterruptedException
    {
        boolean[] hit = new boolean[1];
        onDisplay(() ->
        {
            aimAt(midlet.game.targets[index]);
            hit[0] = midlet.game.getSession().cursor.shoot(index);
        });
        return hit[0];
    }

    // Shoots every enemy of the mission down, which wins it.
    static void winMission() throws InterruptedException
    {
        GameEngine game = midlet.game;
        game.time = 21000;
        for (int i = 0; i < game.targets.length; i++)
        {
            Target target = game.targets[i];
            if (target.active && target.kind == 0)
            {
                await(() -> target.actor.state == 2);
                while (target.actor.state == 2)
                {
                    shoot(i);
                }
            }
        }
    }

    // OK on the result, the briefing and the summary starts the next mission.
    static void nextMission() throws InterruptedException
    {
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        await(() -> midlet.game.running && midlet.game.state == 2);
    }

    static GameEngine game()
    {
        return midlet.game;
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // Runs the action on the display's event thread, as the phone delivers keys, and waits for it.
    static void onDisplay(Runnable action) throws InterruptedException
    {
        boolean[] done = new boolean[1];
        GameMIDletSMITH.display.callSerially(() ->
        {
            action.run();
            done[0] = true;
        });
        await(() -> done[0]);
    }

    // A key pressed and released on the MIDlet's screen (the display shows it a moment later).
    static void key(int code) throws InterruptedException
    {
        if (midlet.currentScreen == 24)
        {
            onDisplay(() -> midlet.gameCanvas.keyPressed(code));
            Thread.sleep(200);
            onDisplay(() -> midlet.gameCanvas.keyReleased(code));
        }
        else
        {
            onDisplay(() -> midlet.screen.keyPressed(code));
        }
    }

    // Highlights the list item with this label and picks it with FIRE.
    static void choose(String label) throws InterruptedException
    {
        MenuCanvas menu = midlet.screen;
        for (int i = 0; i < 10; i++)
        {
            key(UP);
        }
        for (int i = 0; i < 10 && !label.equals(menu.getSelectedString()); i++)
        {
            key(DOWN);
        }
        assertEquals(label, menu.getSelectedString());
        key(FIRE);
    }
}
