package unnamed;

import com.ixvovio.game.GameMIDletSMITH;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Holds one Player per track; a background thread starts the requested track.
 */
public final class MusicPlayer implements PlayerListener, Runnable {
    private int[] tracks;
    private int[] loops;
    private final GameMIDletSMITH midlet;
    public boolean musicOn = true;
    private boolean playing = false;
    public boolean vibrationOn = true;
    private Player[] players;
    private int current;
    private int pendingTrack = -1;
    private int pendingLoop;
    private Thread service;

	public MusicPlayer(GameMIDletSMITH midlet, Listener loader) {
		this.midlet = midlet;
	}

	public void setTracks(int[] tracks, int[] loops) {
		if (players != null) {
			closeAll();
		}

		this.tracks = tracks;
		this.loops = loops;

		players = new Player[tracks.length];
		for (int i = 0; i < tracks.length; i++) {
			// Entries stay null for tracks whose player could not be created.
			players[i] = createPlayer(i);
		}

		// start player service once; a later call hands it the new players
		current = -1;
		if (service == null) {
			service = new Thread(this);
			service.start();
		}
	}

	private Player createPlayer(int track) {
		Player player;
		try {
			// Tries MIDI, then WAV, then MP3; null if all three fail.
			player = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/" + tracks[track] + ".mid"), "audio/midi");
		} catch (Exception ex) {
			try {
				player = Manager.createPlayer(this.getClass()
						.getResourceAsStream(
								"/" + tracks[track] + ".wav"),
						"audio/x-wav");
			} catch (Exception ex2) {
				try {
					player = Manager.createPlayer(this.getClass()
							.getResourceAsStream(
									"/" + tracks[track] + ".mp3"),
							"audio/mpeg");
				} catch (Exception ex3) {
					player = null;
				}
			}
		}

		// add as listener
		if (player != null) {
			// A player that fails to realize or register is still returned.
			try {
				player.realize();
				player.addPlayerListener(this);
			} catch (Exception ex) {
			}
		}

		return player;
	}

	public void closeAll() {
		for (int i = 0; i < players.length; i++) {
			try {
				players[i].close();
			} catch (Exception ex) {
			}
		}
		current = -1;
		// A closed player sends no stop event, so nothing plays any more.
		playing = false;
	}

	public void requestTrack(int track, int loop) {
		// Only the latest request is kept; an earlier pending one is overwritten.
		synchronized (this) {
			pendingTrack = track;
			pendingLoop = loop;
			notifyAll();
		}
	}

	public void run() {
		while (true) {

			// wait for track; checked under the lock, so a request that comes
			// in meanwhile is not missed
			int track;
			int loop;
			synchronized (this) {
				while (pendingTrack == -1) {
					try {
						wait();
					} catch (Exception ex) {
					}
				}
				track = pendingTrack;
				loop = pendingLoop;
			}

			// start play
			if (musicOn && players[track] != null) {
				// keep the request pending until the running track has stopped,
				// looking again every 20 ms
				if (playing) {
					try {
						Thread.sleep(20);
					} catch (Exception ex) {
					}
					continue;
				}
				// When switching tracks, the previous one is stopped and its resources released.
				if (current != track && current != -1) {
					try {
						players[current].stop();
						players[current].deallocate();
					} catch (Exception ex) {
					}
				}

				try {
					// A looping request plays the track as often as loops says; any other, once.
					players[track].setLoopCount(loop != 0 ? loops[track] : 1);
					players[track].prefetch();
					players[track].start();
					current = track;
					playing = true;
				} catch (Exception ex) {
				}
			}
			// Cleared whether or not the track started, unless a newer request came in.
			synchronized (this) {
				if (pendingTrack == track) {
					pendingTrack = -1;
				}
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			if (event == PlayerListener.STOPPED || event == PlayerListener.STOPPED_AT_TIME
					|| event == PlayerListener.END_OF_MEDIA) {
				try {
					// Rewinds so the next start plays from the beginning. Clearing playing lets
					// run() start the pending track.
					player.setMediaTime(0L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				playing = false;
				
			} else if (event == PlayerListener.ERROR) {
				System.out.println("Error in player update");
				playing = false;
			}
		} catch (Exception ex) {
		}
	}

	public void vibrate(int duration) {
		if (vibrationOn) {

			try {
				Display.getDisplay(midlet).vibrate(duration);
			} catch (Exception ex) {

			}

		}
	}

	public void stop() {
		if (current > -1) {
			try {
				players[current].stop();
				playing = false;
			} catch (Exception ex) {
			}
		}
	}

	public void replay() {
		setTracks(tracks, loops);
	}
}
