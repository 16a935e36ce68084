/*
 * Keeps the aiming cursor's position on the playing field and resolves shots fired from it. The
 * base position (baseX, baseY) moves in 6-pixel steps through the move methods, and update places
 * the drawn point (x, y) as that base plus a sine sway, or plus a vertical kick for 400 ms after a
 * shot. shoot tests the aim point against a target's bounds and applies damage, stats and sounds.
 * show, hide and reset set the cursor's size, centre and enabled flag, and updateTarget records
 * which shown target lies under the base position.
 */
package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cursor {
    public int topMargin;
    public GameEngine engine;
    public int mode;
    public int lastShotTime;
    public int x;
    public int y;
    public int width;
    public int height;
    public int baseX;
    public int baseY;
    public boolean enabled;
    public boolean onTarget;

    public Cursor(GameEngine engine) {
        this.engine = engine;
    }

    // Lets the cursor sway around its base position while the player is active
    public final void update() {
        // Filled by player.getSway with the horizontal and vertical sway amplitudes.
        int[] sway = new int[2];
        PlayerState player = engine.getPlayer();
        if (!player.active) {
            return;
        }
        // While the recoil kick is running it owns the position, so sway is skipped.
        if (updateRecoil()) {
            return;
        }
        // The two periods differ, so the horizontal and vertical swings drift out of step instead
        // of repeating together.
        int phaseX = engine.time % 3000;
        int phaseY = engine.time % 3500;
        player.getSway(sway);
        // The product is shifted right by 10 after multiplying; at phaseX 750 the angle is
        // 360*750/3000 = 90.
        x = baseX + (sway[0] * GameEngine.sin(360 * phaseX / 3000) >> 10);
        if (x < width / 2) {
            x = width / 2;
        }
        if (x > GameEngine.fieldWidth - width / 2) {
            x = GameEngine.fieldWidth - width / 2;
        }
        y = baseY + (sway[1] * GameEngine.sin(360 * phaseY / 3500) >> 10);
        if (y < height / 2) {
            y = height / 2;
        }
        if (y > engine.getFieldHeight() - height / 2) {
            y = engine.getFieldHeight() - height / 2;
        }
    }

    // Kicks the cursor up for 400 ms after a shot; returns false once the kick is over
    public final boolean updateRecoil() {
        PlayerState player = engine.getPlayer();
        int elapsed;
        if ((elapsed = engine.time - lastShotTime) > 400) {
            return false;
        }
        int recoil = player.getRecoil();
        // The angle runs from 0 to 180 over the 400 ms, so the kick peaks at 200 ms and is back at
        // baseY by 400 ms; only y is moved.
        y = baseY - (recoil * GameEngine.sin(elapsed * 180 / 400) >> 10);
        return true;
    }

    /**
     * Modes 1 and 3 give a range of 12000 and a spread of 3; any other mode leaves range at 0, so
     * a target with distance 0 or more is a miss. Returns whether the target was hit.
     */
    public final boolean shoot(int index) {
        PlayerState player = engine.getPlayer();
        Target target = engine.targets[index];
        Actor actor = target.actor;
        int range = 0;
        int spread = 0;
        boolean hit = false;
        int vibrate = 0;
        int track = -1;
        switch (this.mode) {
            case 1:
                range = 12000;
                spread = 3;
                vibrate = 1;
                track = 1;
                break;
            case 3:
                range = 12000;
                spread = 3;
                vibrate = 1;
                track = 2;
                break;
            default:
                break;
        }
        if (vibrate != 0) {
            GameMIDletSMITH.soundPlayer.vibrate(500);
        }
        if (track != -1) {
            GameMIDletSMITH.playSound(track, 0);
        }
        if (target.distance < range) {
            // The drop grows with distance: at distance 6000 with range 12000 it is 3*6000/12000 =
            // 1.
            int offsetY = spread * target.distance / range;
            // Integer maths: with attributes[4] at 40000 the kick factor is 10 - 5 = 5.
            int kick = 10 - 5 * player.attributes[4] / 40000;
            int recoil = player.getRecoil();
            if (!engine.spreadEnabled) {
                kick = 0;
                offsetY = 0;
            }
            int aimX = this.x;
            // The aim is raised by the recoil share and lowered by the drop; kick 5 and recoil 20
            // raise it by 1.
            int aimY = this.y - kick * recoil / 100 + offsetY;
            Rect box = target.bounds;
            int left = box.x;
            int top = box.y;
            int boxWidth = box.width;
            int boxHeight = box.height;
            // The box edges count as inside.
            hit = aimX >= left && aimX <= left + boxWidth && aimY >= top && aimY <= top + boxHeight;
            // An actor in state 0 or 1 is never hit, even when the aim is inside its box.
            if (actor.state == 1 || actor.state == 0) {
                hit = false;
            }
            if (hit) {
                player.missStreak = 0;
                target.actor.hitPoints = Math.max(0, target.actor.hitPoints - player.damage);
                if (target.actor.hitPoints <= 0) {
                    // Kind 1 is counted as a civilian, so the enemy count and kills are left
                    // alone.
                    if (target.kind == 1) {
                        LevelStats.civiliansShot++;
                    } else {
                        LevelStats.enemiesRemaining--;
                        player.kills++;
                        player.totalKills++;
                        // the second half of the list belongs to the alternative voice
                        int line = Rng.nextInt(Sounds.hitSounds.length / 2);
                        if (player.altVoice) {
                            line += Sounds.hitSounds.length / 2;
                        }
                        engine.playSound(Sounds.hitSounds[line], true, true, false);
                    }
                    // Set on any kill, civilian or not.
                    GameEngine.lastKillTime = engine.time;
                }
                // Capped at 270 hits. At 135 hits attributes[0] becomes 40000 + 135*120000/270 =
                // 100000 before the other four are subtracted, so the five always add up to that
                // total.
                if (engine.hitCount < 270) {
                    engine.hitCount++;
                    player.attributes[0] = 40000 + engine.hitCount * 120000 / 270;
                    player.attributes[0] -= player.attributes[1] + player.attributes[2] + player.attributes[3]
                            + player.attributes[4];
                    engine.updateAttributes(false);
                }
                engine.onHit(false);
            } else {
                player.missStreak++;
                engine.playEffect(Sounds.missSound);
            }
        } else {
            player.missStreak++;
            engine.playEffect(Sounds.missSound);
        }
        // Stamped on hit and miss alike, which starts the recoil in updateRecoil.
        lastShotTime = engine.time;
        return hit;
    }

    /**
     * Centres on the screen size, not the field size. A lastShotTime of -1 means no shot is
     * recorded.
     */
    public final void reset() {
        lastShotTime = -1;
        baseX = x = GameEngine.screenWidth / 2;
        baseY = y = GameEngine.screenHeight / 2;
        enabled = false;
        onTarget = false;
    }

    /**
     * The caller supplies a 2x2 array; row 0 gets the top-left corner and row 1 the bottom-right.
     */
    public final void getBounds(int[][] bounds) {
        bounds[0][0] = x - width / 2;
        bounds[0][1] = y - height / 2;
        bounds[1][0] = bounds[0][0] + width;
        bounds[1][1] = bounds[0][1] + height;
    }

    public final void moveLeft() {
        int oldX = this.x;
        this.x -= 6;
        if (this.x < width / 2) {
            this.x = width / 2;
        }
        // The base moves by the clamped step, not the full 6, so the sway stays centred on where
        // the cursor really is.
        int delta = this.x - oldX;
        this.baseX += delta;
    }

    public final void moveRight() {
        int oldX = this.x;
        int margin = 0;
        // Only when enabled in mode 3 is the scene's side width kept free on the right.
        if (enabled && mode == 3) {
            margin = engine.scene.sideWidth;
        }
        this.x += 6;
        if (this.x > GameEngine.fieldWidth - width / 2 - margin) {
            // An odd width gives one more pixel of margin: width 15 gives 7 + 1.
            this.x = GameEngine.fieldWidth - width / 2 - width % 2 - margin;
        }
        int delta = this.x - oldX;
        this.baseX += delta;
    }

    public final void moveUp() {
        int oldY = this.y;
        this.y -= 6;
        // topMargin is nonzero only after show with weapon 4.
        if (this.y < height / 2 + topMargin) {
            this.y = height / 2 + topMargin;
        }
        int delta = this.y - oldY;
        baseY += delta;
    }

    public final void moveDown() {
        int oldY = this.y;
        this.y += 6;
        if (this.y > engine.getFieldHeight() - height / 2) {
            this.y = engine.getFieldHeight() - height / 2;
        }
        int delta = this.y - oldY;
        baseY += delta;
    }

    /**
     * The crosshair image depends on the weapon, and the cursor takes its size from that image.
     * Weapon 9 does not set enabled.
     */
    public final void show() {
        PlayerState player = engine.getPlayer();
        Scene scene = engine.scene;
        topMargin = 0;
        Image image;
        if (player.weapon == 4) {
            image = scene.images[8];
            Image lowerImage = engine.scene.images[9];
            // The two scope images stacked with 30 pixels to spare: screen height 320 with images
            // 200 and 100 gives 50; it never goes below 0.
            topMargin = Math.max(0, GameEngine.screenHeight + 20 + 10 - image.getHeight() - lowerImage.getHeight());
        } else if (player.weapon == 9) {
            image = engine.altCrosshair;
        } else {
            image = engine.crosshair;
        }
        width = image.getWidth();
        height = image.getHeight();
        lastShotTime = -1;
        baseX = x = GameEngine.screenWidth / 2;
        baseY = y = GameEngine.screenHeight / 2;
        if (player.weapon != 9) {
            enabled = true;
        }
        GameMIDletSMITH.playSound(6, 0);
    }

    public final void hide() {
        enabled = false;
        GameMIDletSMITH.playSound(6, 0);
    }

    public final void paint(Graphics graphics) {
        PlayerState player = engine.getPlayer();
        Image image = engine.scene.images[8];
        Image lowerImage = engine.scene.images[9];
        int[][] clip = new int[2][2];
        // Only weapon 4 draws here, inside a clip of the screen width and the engine's clip
        // height.
        if (player.weapon != 4) {
            return;
        }
        clip[0][0] = 0;
        clip[0][1] = 0;
        clip[1][0] = GameEngine.screenWidth;
        clip[1][1] = engine.getClipHeight();
        GameEngine.drawClipped(graphics, image, clip, x - image.getWidth() / 2, y - image.getHeight() / 2,
                image.getWidth(), image.getHeight(), 0, 0);
        // The lower image starts at the upper image's bottom-right corner.
        GameEngine.drawClipped(graphics, lowerImage, clip, x + image.getWidth() / 2, y + image.getHeight() / 2,
                lowerImage.getWidth(), lowerImage.getHeight(), 0, 0);
    }

    // Finds the shown target under the cursor's base position and remembers it on the player
    public final void updateTarget() {
        int count = engine.targets.length;
        for (int i = 0; i < count; i++) {
            if (engine.targets[i].bounds.shown) {
                Target target = engine.targets[i];
                PlayerState player = engine.getPlayer();
                // A disabled cursor still checks targets only in engine state 4 with weapon 9.
                if (!enabled && (engine.state != 4 || player.weapon != 9)) {
                    onTarget = false;
                    return;
                }
                Rect box = target.bounds;
                int left = box.x;
                int top = box.y;
                int boxWidth = box.width;
                int boxHeight = box.height;
                // Uses the base position, so sway does not change which target is selected.
                if (target.isShootable() && target.active && this.baseX >= left && this.baseX <= left + boxWidth
                        && baseY >= top && baseY <= top + boxHeight) {
                    onTarget = true;
                    player.targetIndex = i;
                    return;
                }
                // The loop goes on, so a later shown target can still match.
                onTarget = false;
            }
        }
    }
}
