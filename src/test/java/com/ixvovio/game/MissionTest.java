/*
 * Plays single missions through the emulated phone and checks the engine: the new-game flow,
 * shooting and spotting, the '#' key, when a shot hits, a civilian's death, the panorama ring, the
 * first frame of a new mission and panning at the edges. Tests move game.time to 21000 so targets
 * stand up. They then read targets by index, with 0 an enemy and 6 and 7 civilians. game.state is
 * checked as the keys move it: 2 in play, 3 after FIRE, 4 with the binoculars, 5 after a civilian
 * dies.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.CarouselView;
import unnamed.Cursor;
import unnamed.GameEngine;
import unnamed.LevelStats;
import unnamed.PlayerState;
import unnamed.Rng;
import unnamed.Sounds;
import unnamed.Target;

public class MissionTest
{
    @Test
    public void newGameGoesThroughModeBriefingWeaponAndSummary() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        Phone.choose(Sounds.menuNewGame);
        // Screen 90 lists the modes. Choosing one opens its text on screen 91 and sets secondMode
        // in the session.
        assertEquals(90, midlet.currentScreen);
        Phone.choose(Sounds.modeSecond);
        assertEquals(91, midlet.currentScreen);
        assertTrue(midlet.game.getSession().secondMode);
        // Back on the mode text keeps the chosen mode highlighted.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(90, midlet.currentScreen);
        assertEquals(Sounds.modeSecond, midlet.screen.getSelectedString());
        Phone.choose(Sounds.modeSecond);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(22, midlet.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(15, midlet.currentScreen);
        // A greyed weapon keeps the one already chosen.
        Phone.choose(Sounds.optionSelectItems[1]);
        assertEquals(26, midlet.currentScreen);
        // The greyed item leaves selectedOption at 0, and the summary names weapon 0 and mission
        // "1/3".
        assertEquals(0, midlet.game.selectedOption);
        assertTrue(midlet.game.getSummary().contains(Sounds.optionSelectItems[0]));
        assertTrue(midlet.game.getSummary().contains("1/3"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.await(() -> midlet.game.running && midlet.game.state == 2);
        // Both waits are needed: the game loop starts running before the game canvas is on the
        // display.
        Phone.await(() -> GameMIDletSMITH.display.getCurrent() == midlet.gameCanvas);
        assertEquals(4, midlet.game.mode);
    }

    @Test
    public void playingAMissionShootsAnEnemyAndSpotsACivilian() throws Exception
    {
        Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Cursor cursor = game.getSession().cursor;
        PlayerState player = game.getPlayer();
        Target enemy = game.targets[0];
        // At 21000 ms target 0 stands, and Phone.panTo turns the view onto it.
        game.time = 21000;
        Phone.panTo(enemy);
        // The first FIRE moves to state 3. The second raises the crosshair, with the rifle, weapon
        // 1.
        Phone.key(Phone.FIRE);
        assertEquals(3, game.state);
        Phone.key(Phone.FIRE);
        assertTrue(cursor.enabled);
        assertEquals(1, player.weapon);
        // The crosshair sways, so some shots miss; two hits bring the enemy down.
        for (int i = 0; i < 40 && enemy.actor.state == 2; i++)
        {
            Phone.aimAt(enemy);
            Phone.key(Phone.FIRE);
            // The kick of the shot passes.
            Thread.sleep(300);
        }
        // The loop stops once the enemy leaves state 2. State 1 is down, with one kill and 3 of 4
        // enemies left.
        assertEquals(1, enemy.actor.state);
        assertEquals(1, player.kills);
        assertEquals(3, LevelStats.enemiesRemaining);

        // Back lowers the crosshair, then the binoculars name the target under them.
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(cursor.enabled);
        assertEquals(3, game.state);
        // DOWN then FIRE in state 3 takes the binoculars, state 4.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(4, game.state);
        Target civilian = game.targets[6];
        Phone.panTo(civilian);
        Phone.aimAt(civilian);
        // player.targetIndex names the target under the crosshair. It changes on game frames, so
        // the test waits for it.
        Phone.await(() -> cursor.onTarget && game.targets[player.targetIndex] == civilian);
        // Each RIGHT_SOFT steps back one state: 4 to 3, then 3 to 2.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, game.state);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void hashKeyFlipsSoundAndVibrationAndSavesThem() throws Exception
    {
        Phone.mainMenu();
        Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        // 35 is the MIDP key code for '#'.
        Phone.key(35);
        assertFalse(GameMIDletSMITH.settings[0] || GameMIDletSMITH.settings[1]);
        assertFalse(GameMIDletSMITH.soundPlayer.musicOn || GameMIDletSMITH.soundPlayer.vibrationOn);
        // '#' saves the same record as the options screen, with the same bytes.
        assertArrayEquals(new byte[] {0, 0, 1, 0}, Rng.readRecord("s.dat", 2));
    }

    @Test
    public void shotsHitOnlyStandingTargetsInsideTheirBox() throws Exception
    {
        Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Cursor cursor = game.getSession().cursor;
        PlayerState player = game.getPlayer();
        Target target = game.targets[0];
        // Not yet standing: no hit even in the middle of its box.
        assertFalse(Phone.shoot(0));
        assertEquals(100, target.actor.hitPoints);
        game.time = 21000;
        Phone.await(() -> target.actor.state == 2);
        // Beside the box: a miss.
        Phone.aimAt(target);
        // Moving x by a whole box width puts the crosshair just beside the box.
        cursor.x += target.bounds.width;
        assertFalse(cursor.shoot(0));
        // Both misses count: the shot at the lying target and this one.
        assertEquals(2, player.missStreak);
        int aim = player.attributes[0];
        assertTrue(Phone.shoot(0));
        // A hit takes 60 of 100 hit points and the target stays up. hitCount goes to 1 and the aim
        // in attributes[0] grows.
        assertEquals(40, target.actor.hitPoints);
        assertEquals(2, target.actor.state);
        assertEquals(1, game.hitCount);
        assertTrue(player.attributes[0] > aim);
        assertTrue(Phone.shoot(0));
        // The second hit brings it down: totalKills 1, 3 enemies left, and play goes on in state
        // 2.
        assertEquals(1, target.actor.state);
        assertEquals(1, player.totalKills);
        assertEquals(3, LevelStats.enemiesRemaining);
        assertEquals(2, game.state);
    }

    @Test
    public void aCivilianDownFailsTheMission() throws Exception
    {
        GameMIDletSMITH midlet = Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Target civilian = game.targets[7];
        game.time = 21000;
        Phone.await(() -> civilian.actor.state == 2);
        Phone.shoot(7);
        Phone.shoot(7);
        // Two hits kill civilian 7. The game stops in state 5 and shows civilianText under
        // failTitle on screen 44.
        assertEquals(1, LevelStats.civiliansShot);
        assertEquals(5, game.state);
        assertFalse(game.running);
        assertEquals(44, midlet.currentScreen);
        assertEquals(Sounds.civilianText, midlet.message);
        assertEquals(Sounds.failTitle, midlet.messageTitle);
    }

    @Test
    public void panoramaWindowWrapsAroundZeroAndPlacesTargets() throws Exception
    {
        Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        // A separate ring on the same engine: reset, filled from the scene images with 1, then
        // turned to angle 0.
        CarouselView ring = new CarouselView(game);
        ring.reset();
        ring.initRandom(game.scene.images, 1);
        ring.setAngle(0);
        // The view from 315 to 45 degrees takes the last segments, then the first.
        assertSame(ring.segments[0], ring.visibleSegments[ring.visibleCount - 2]);
        assertSame(ring.segments[ring.segmentCount - 1], ring.visibleSegments[ring.visibleCount - 3]);
        // Width starts at -offset because the first visible segment is shifted offset pixels left.
        // The visible segments must still cover the whole view.
        int width = -ring.offset;
        for (int i = 0; i < ring.visibleCount; i++)
        {
            width += ring.visibleSegments[i].getWidth();
        }
        assertTrue(width >= GameEngine.viewWidth);
        // A target straight ahead stands in the middle of the view.
        Target target = game.targets[0];
        target.angle = 0;
        game.time = 21000;
        Phone.await(() -> target.bounds.shown);
        // With the view at 0 degrees, a target at angle 0 has its box centred at viewWidth / 2.
        assertEquals(GameEngine.viewWidth / 2, target.bounds.x + target.bounds.width / 2);
    }

    @Test
    public void aNewMissionShowsItsOwnRingFromTheFirstFrame() throws Exception
    {
        Phone.mainMenu();
        Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        // Quitting in the middle of a mission and starting the second mode checks that the first
        // frame drawn uses the new ring, not the old one.
        Phone.key(Phone.LEFT_SOFT);
        Phone.choose(Sounds.quitLabel);
        Phone.choose(Sounds.quitChoices[1]);
        GameEngine game = Phone.startMission(Sounds.modeSecond, Sounds.optionSelectItems[0]);
        // The second mode's ring repeats one image, so a row across it, above the targets, has its colour.
        Image frame = Image.createImage(GameEngine.viewWidth, GameEngine.screenHeight);
        Phone.onDisplay(() -> game.drawWorld(frame.getGraphics()));
        int[] row = new int[GameEngine.viewWidth];
        // Row 30 of the drawn frame is compared with pixel (0, 30) of scene image game.choice.
        // Every pixel must match.
        frame.getRGB(row, 0, row.length, 0, 30, row.length, 1);
        int[] colour = new int[1];
        game.scene.images[game.choice].getRGB(colour, 0, 1, 0, 30, 1, 1);
        for (int pixel : row)
        {
            assertEquals(colour[0], pixel);
        }
    }

    @Test
    public void withTheRifleRaisedTheViewPansAtEitherEdgeEveryFrame() throws Exception
    {
        Phone.mainMenu();
        GameEngine game = Phone.startMission(Sounds.modeFirst, Sounds.optionSelectItems[0]);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertTrue(game.getSession().cursor.enabled);
        // A mark straight ahead; the crosshair takes 14 of the 40 frames to reach an edge, then the
        // view turns 3 degrees a frame, so the mark moves well over 60 degrees across the view.
        Target mark = game.targets[0];
        mark.angle = 0;
        // least is 60 degrees in pixels. For example, a view 240 wide spanning 90 degrees gives 60
        // * 240 / 90 = 160.
        int least = 60 * GameEngine.viewWidth / game.getAngleSpan();
        // Holding RIGHT turns the view right, so the mark moves left and the change is negative;
        // LEFT gives the opposite.
        assertTrue(holdForFortyFrames(game, Phone.RIGHT, mark) <= -least);
        assertTrue(holdForFortyFrames(game, Phone.LEFT, mark) >= least);
    }

    // Holds the key from the middle of the view for 40 frames, 100 ms of play apart so the crosshair
    // sways, and returns how far the mark moved across the view.
    private static int holdForFortyFrames(GameEngine game, int key, Target mark) throws InterruptedException
    {
        int[] moved = new int[1];
        Phone.onDisplay(() ->
        {
            Cursor cursor = game.getSession().cursor;
            // Setting baseX and x to the middle makes both holds start from the same place.
            cursor.baseX = cursor.x = GameEngine.viewWidth / 2;
            int x = mark.bounds.x;
            Phone.midlet.gameCanvas.keyPressed(key);
            for (int i = 0; i < 40; i++)
            {
                // Moving the clock 100 ms before each update gives the sway time to change between
                // frames.
                game.time += 100;
                game.update();
            }
            // The key is released so the next hold starts with no key down.
            Phone.midlet.gameCanvas.keyReleased(key);
            // A positive value means the mark moved right.
            moved[0] = mark.bounds.x - x;
        });
        return moved[0];
    }
}
