/*
 * Runs the MIDlet's life cycle and drives every menu and dialog through integer screen IDs.
 * commandAction reads the current screen and the chosen item, picks the next screen ID and passes
 * it to navigateTo. navigateTo fills the shared MenuCanvas with a list or text, or shows the game
 * canvas, and keeps previousScreen so that a cancel can return there. Start-up runs in order:
 * initialize loads the language data and the commands and starts the loader, startOrFail builds
 * the engine and canvases, and finishLoading waits for that before opening the main menu. Settings
 * and the saved game are kept as records in the "s.dat" store.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.Cursor;
import unnamed.GameEngine;
import unnamed.GameModel;
import unnamed.Listener;
import unnamed.MenuCanvas;
import unnamed.MusicPlayer;
import unnamed.Rng;
import unnamed.Sounds;
import unnamed.SplashCanvas;
import unnamed.Tally;

public final class GameMIDletSMITH extends MIDlet implements CommandListener, Runnable
{
  /**
   * Static and null until initialize sets it. startApp uses null to tell a first start from a
   * resume, and releaseResources sets it back to null.
   */
  public static Display display;
  public static Listener loader;
  public static MusicPlayer soundPlayer;
  private GameModel gameModel;
  public MenuCanvas screen;
  public boolean skipRequested = false;
  public GameEngine game;
  /**
   * Starts at -4. commandAction ignores every command while this is -4 or -3.
   */
  public int currentScreen = -4;
  /**
   * Screen that a cancel (confirmCommand) returns to. Several navigateTo cases overwrite it to fix
   * where cancel leads.
   */
  private int previousScreen;
  public SplashCanvas gameCanvas;
  public static Font font;
  public Command backCommand;
  public Command okCommand;
  public Command optionsCommand;
  public Command confirmCommand;
  public Command skipCommand;
  /**
   * Both value commands have empty labels and priority 2000. They act only on screen 4, where each
   * one flips the selected setting.
   */
  public final Command previousValueCommand = new Command("", Command.SCREEN, 2000);
  public final Command nextValueCommand = new Command("", Command.SCREEN, 2000);
  /**
   * Volatile because finishLoading polls it in a loop while startOrFail clears it.
   */
  private volatile boolean loading = true;
  /**
   * Holds the time of the last pause. startApp then turns it into the length of that pause.
   */
  private long pausedAt;
  private boolean hasSave = false;
  public String message;
  public String messageTitle;
  public boolean skipCanvasSwap = false;
  /**
   * Index 0 drives music and index 1 drives vibration. Indexes 2 and 3 go to game.applySettings.
   * All four are stored as booleans in record 2.
   */
  public static boolean[] settings =
  {
    true, true, true, false
  };
  /**
   * Copy of the first two settings, taken on entering options, so that cancel can undo the
   * toggles.
   */
  public boolean[] savedSettings = new boolean[settings.length];
  /**
   * The two values and labels that showScores prints as pairs.
   */
  public int[] values = new int[2];
  public String[] labels = new String[2];
  public static boolean suppressSound;
  public static boolean soundPending;

  /**
   * Set from JAD_SK_PLACEMENT. Zero gives the soft commands priority 2, and any other value gives
   * them priority 1.
   */
  public static int placement = 0;
  public static String version;
  public static int deviceId;
  public static boolean soundDisabled;
  public static boolean enabled = true;

  /**
   * Reads its labels from Sounds, so it must run after Sounds.load. initialize keeps that order.
   */
  public final void initCommands()
  {
    if (placement == 0)
    {
      this.okCommand = new Command(Sounds.okLabel, Command.SCREEN, 2);
      this.optionsCommand = new Command(Sounds.optionsLabel, Command.SCREEN, 2);
      this.confirmCommand = new Command(Sounds.confirmLabel, Command.SCREEN, 2);
      this.skipCommand = new Command(Sounds.skipLabel, Command.SCREEN, 2);
      this.backCommand = new Command(Sounds.backLabel, Command.SCREEN, 2);
    }
    else
    {
      this.okCommand = new Command(Sounds.okLabel, Command.SCREEN, 1);
      this.optionsCommand = new Command(Sounds.optionsLabel, Command.SCREEN, 1);
      this.confirmCommand = new Command(Sounds.confirmLabel, Command.SCREEN, 1);
      this.skipCommand = new Command(Sounds.skipLabel, Command.SCREEN, 1);
      this.backCommand = new Command(Sounds.backLabel, Command.SCREEN, 1);
    }
  }

  public GameMIDletSMITH()
  {
    suppressSound = false;
    soundPending = false;
    font = Font.getDefaultFont();
  }

  /**
   * The first call, when display is null, reads the properties and builds everything. Later calls
   * resume from a pause.
   */
  public final void startApp()
  {
    if (display == null)
    {
      readAppProperties();
      initialize();
    }
    else if (this.gameCanvas != null)
    {
      // Turns the stored timestamp into elapsed time. For example, a pause at 10000 and a resume
      // at 13000 give 3000.
      if (this.pausedAt > 0L)
      {
        this.pausedAt = (System.currentTimeMillis() - this.pausedAt);
      }
      // In canvas state 1 the pause length is added to startTime, so the time spent paused is not
      // counted, and the canvas is unpaused without any screen change.
      if (this.gameCanvas.state == 1)
      {
        this.gameCanvas.startTime += this.pausedAt;
        this.gameCanvas.paused = false;
        return;
      }
      // If the game screen was showing, resuming opens the pause menu (25) instead.
      if (this.currentScreen == 24)
      {
        navigateTo(25);
      }
    }
  }

  public final void initialize()
  {
    // Display must be set before the loading status is shown and before anything is made current.
    display = Display.getDisplay(this);
    try
    {
      // A missing or unreadable lang.dat is ignored, which leaves the Sounds strings as they were.
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/lang.dat"));
      Sounds.load(dis);
      dis.close();
    }
    catch (Exception e) {}
    initCommands();
    this.gameModel = null;
    // The Listener is built with gameModel, which is null at this point. It is created before
    // MenuCanvas because MenuCanvas takes it.
    loader = new Listener(this, this.gameModel);
    this.screen = new MenuCanvas(this, loader);
    loader.showStatus(Sounds.loadingText, null, null);
    checkSaveFile();
    loader.start();
  }

  public final void pauseApp()
  {
    // startApp later subtracts this timestamp to get the pause length.
    this.pausedAt = System.currentTimeMillis();
    if (this.screen != null)
    {
      this.screen.resetView();
    }
    if (this.game != null)
    {
      // Clears the engine's pressed, held and released masks, so that no key state remains after
      // the pause.
      this.game.pressedMask = 0;
      this.game.heldMask = 0;
      this.game.releasedMask = 0;
      // In engine states 8 or 2, or on screens 14 or 46, the canvas is left unpaused.
      if ((this.game.state == 8) || (this.game.state == 2) || (this.currentScreen == 14) || (this.currentScreen == 46))
      {
        return;
      }
    }
    if ((this.gameCanvas != null) && (!this.gameCanvas.paused))
    {
      if (this.gameCanvas.state == 1)
      {
        this.gameCanvas.pause();
        return;
      }
      // In canvas state 2 the canvas is paused, unless the current screen is 13.
      if ((this.gameCanvas.state == 2) && (this.currentScreen != 13))
      {
        this.gameCanvas.pause();
      }
    }
  }

  public final void destroyApp(boolean unconditional)
  {
    releaseResources();
    notifyDestroyed();
  }

  /**
   * Because display becomes null, a later startApp would run the full start-up again.
   */
  public final void releaseResources()
  {
    this.screen.backgroundCanvas = null;
    if (this.gameModel != null)
    {
      this.gameModel = null;
    }
    if (this.gameCanvas != null)
    {
      this.gameCanvas.reset();
      this.gameCanvas = null;
    }
    display = null;
  }

  /**
   * Maps a main-menu label to a screen ID and sets up the engine for it. A label that matches
   * nothing returns -1, and navigateTo(-1) shows nothing but sets currentScreen to -1.
   */
  private int screenForLabel(String label)
  {
    int cur = -1;

    if (label.equals(Sounds.menuNewGame))
    {
      cur = 90;
      // newGame stays false while setChoice runs with a choice from Rng.nextInt(3), and becomes
      // true only after mission is reset.
      this.game.finished = false;
      this.game.newGame = false;
      this.game.choice = Rng.nextInt(3);
      this.game.setChoice(this.game.choice);
      this.game.mission = 0;
      this.game.newGame = true;
    }
    else if (label.equals(Sounds.menuExtras))
    {
      cur = 32;
      new Thread(this).start();
    }
    else if (label.equals(Sounds.menuContinue))
    {
      // Reads record 3 without deleting it. Success leads to the continue prompt (28), and failure
      // leads to mode selection (90).
      this.hasSave = restoreSession(false);

      if (this.hasSave)
      {
        cur = 28;
      }
      else
      {
        cur = 90;
      }
      this.game.mission = 0;
      this.game.newGame = true;
      // setupGame runs with newGame true, and begin(true) runs with it false.
      this.game.setupGame();
      this.game.newGame = false;
      this.game.begin(true);
      this.game.finished = false;
    }
    else if (label.equals(Sounds.menuOptions))
    {
      cur = 4;
    }
    else if (label.equals(Sounds.menuHelp))
    {
      cur = 13;
    }
    else if (label.equals(Sounds.menuAbout))
    {
      cur = 9;
    }
    else if (label.equals(Sounds.menuExit))
    {
      cur = 0;
    }
    return cur;
  }

  /**
   * Screens 34 and 35 show message as their text.
   */
  public final void navigateWithText(int newScreen, String text)
  {
    this.message = text;
    navigateTo(newScreen);
  }

  /**
   * Screen 44 shows message under title. skipCanvasSwap true keeps the game canvas out of its
   * background.
   */
  public final void navigateWithDetails(int newScreen, String message, boolean skipCanvasSwap, String title)
  {
    this.message = message;
    this.skipCanvasSwap = skipCanvasSwap;
    this.messageTitle = title;
    navigateTo(newScreen);
  }

  /**
   * Each case fills listItems, text or title, or picks a canvas, and sets which soft commands
   * apply. After the switch, the MenuCanvas is rebuilt or updated, or the canvas is shown. Many
   * cases reset previousScreen because a cancel in commandAction navigates to previousScreen: for
   * example, screen 91 sets it to 90, so cancelling the mode text goes back to mode selection.
   */
  public final void navigateTo(int screenId)
  {
    Displayable disp = null;
    Displayable shownCanvas = null;

    String[] listItems = null;
    String text = null;
    String title = null;
    // Only screen 3 sets this, because showScores has already filled the screen itself.
    int contentReady = 0;
    boolean[] enabledItems = null;
    int selected = -1;
    // set when the screen is shown without a title
    int untitled = 0;

    // Cleared on every call. Only screen 44 sets it again.
    this.screen.backgroundCanvas = null;

    boolean makeCurrent = false;
    boolean useSkip = false;
    boolean allowBack = false;
    boolean showOk = false;
    boolean showConfirm = true;

    // Showing the same screen again keeps its origin, so a list refresh does not lose the cancel
    // target.
    if (screenId != this.currentScreen)
    {
      this.previousScreen = this.currentScreen;
    }

    // Leaving the game canvas requires the menu canvas to be made current again.
    if (this.previousScreen == 24)
    {
      makeCurrent = true;
    }

    switch (screenId)
    {
    case -3:
      text = Sounds.loadingText;
      break;
    case 0:
      listItems = Sounds.quitChoices;

      // The quit prompt is titled for the main menu when it came from screen 1, and for the game
      // otherwise.
      if (this.previousScreen == 1)
      {
        title = Sounds.quitPromptMenu;
      }
      else
      {
        title = Sounds.quitPromptGame;
      }

      showOk = true;
      break;
    case 1:
      title = Sounds.gameTitle;
      listItems = Sounds.mainMenuItems;

      allowBack = true;
      showOk = true;
      showConfirm = false;
      // The main menu resets the engine to a fresh game in state 8. pauseApp does not pause the
      // canvas in that state.
      this.game.setChoice(this.game.defaultChoice);
      this.game.newGame = true;
      this.game.finished = false;
      this.game.state = 8;

      // The first arrival from the start-up value -4 makes the menu canvas current.
      if (this.previousScreen == -4)
      {
        makeCurrent = true;
      }
      break;
    case 3:
      this.screen.clearContent();

      showScores(false);

      contentReady = 1;
      break;
    case 4:
      // The snapshot is taken only when entering from the main menu or the pause menu. Re-entering
      // screen 4 after a toggle keeps the first snapshot, so cancel restores the values from
      // before the first toggle.
      if ((this.currentScreen == 1) || (this.currentScreen == 25))
      {
        for (int i = 0; i < 2; i++)
        {
          this.savedSettings[i] = settings[i];
        }
      }

      title = Sounds.menuOptions;
      listItems = new String[2];
      for (int i = 0; i < 2; i++)
      {
        // Each entry shows the on or off label for its setting.
        listItems[i] = (settings[i] ? Sounds.optionOnLabels[i] : Sounds.optionOffLabels[i]);
      }

      showOk = true;
      showConfirm = true;
      break;
    case 7:
      text = Sounds.saveDoneText;
      title = Sounds.saveDoneTitle;

      showOk = true;
      showConfirm = false;
      break;
    case 8:
      text = Sounds.saveFailedText;
      title = Sounds.saveFailedTitle;

      showOk = true;
      showConfirm = false;
      break;
    case 9:
      text = Sounds.aboutText;
      title = Sounds.menuAbout;
      this.previousScreen = 13;

      showOk = true;
      showConfirm = false;
      break;
    case 13:
      if (this.previousScreen == 14)
      {
        makeCurrent = true;
      }

      title = Sounds.helpTitle;
      listItems = Sounds.helpTopics;
      this.previousScreen = 1;

      showOk = true;
      break;
    case 15:
      title = Sounds.optionSelectTitle;

      // Option 1 needs progress of at least 1, and option 2 needs at least 2. For example,
      // progress 1 enables 1 but not 2.
      this.game.optionEnabled[1] = (this.game.progress > 0);
      this.game.optionEnabled[2] = (this.game.progress > 1);
      listItems = Sounds.optionSelectItems;
      enabledItems = this.game.optionEnabled;
      selected = this.game.selectedOption;

      // Cancel from option selection leads to the briefing (22).
      this.previousScreen = 22;
      showOk = true;
      break;
    case 21:
      text = Sounds.saveConfirmText;
      title = Sounds.saveGameLabel;

      showOk = true;
      break;
    case 22:
      text = Sounds.briefingText;
      title = Sounds.briefingLabel;

      showConfirm = false;
      showOk = true;

      // From the mode text, option selection or summary, the briefing gets a cancel that returns
      // to 91.
      if ((this.previousScreen == 91) || (this.previousScreen == 15) || (this.previousScreen == 26))
      {
        showConfirm = true;
        this.previousScreen = 91;
      }
      break;
    case 24:
      // Enters the game when there is no canvas or it is not paused. Otherwise the paused canvas
      // is resumed.
      if (this.gameCanvas == null)
      {
        enterGame();
      }
      else if (!this.gameCanvas.paused)
      {
        enterGame();
      }
      else
      {
        this.gameCanvas.resumeIfPaused();
      }

      shownCanvas = this.gameCanvas;

      showOk = true;
      showConfirm = false;
      break;
    case 25:
      // Opening the pause menu moves the engine to state 6.
      this.game.changeState(6);

      if (this.game.newGame)
      {
        listItems = Sounds.pauseMenuItems;
      }
      else
      {
        // After a game has started, "save game" is inserted before the last item. For example, [A,
        // B, C] becomes [A, B, save, C].
        String[] pauseItems = Sounds.pauseMenuItems;
        int len = pauseItems.length;

        listItems = new String[len + 1];
        System.arraycopy(pauseItems, 0, listItems, 0, len);

        // insert the save entry before the last item
        listItems[(len - 1)] = Sounds.saveGameLabel;
        listItems[len] = pauseItems[(len - 1)];
      }
      title = Sounds.pauseTitle;

      if (this.previousScreen == 24)
      {
        makeCurrent = true;
      }

      // Cancel from the pause menu returns to the game screen.
      this.previousScreen = 24;
      showOk = true;
      break;
    case 26:
      text = this.game.getSummary();
      title = Sounds.summaryTitle;

      showOk = true;
      showConfirm = true;

      // A summary reached from a message (44) or from results (37) has no cancel.
      if ((this.previousScreen == 44) || (this.previousScreen == 37))
      {
        showConfirm = false;
      }
      break;
    case 28:
      title = Sounds.menuContinue;
      listItems = Sounds.continueChoices;
      this.previousScreen = 1;

      showOk = true;
      break;
    case 32:
    case 33:
      text = Sounds.extrasText;
      // untitled clears the title later, and this screen's only left command is skip.
      untitled = 1;
      showConfirm = false;
      useSkip = true;
      break;
    case 34:
      this.previousScreen = 1;
      text = this.message;
      break;
    case 35:
      text = this.message;

      showConfirm = false;

      makeCurrent = true;
      allowBack = true;
      break;
    case 37:
      title = Sounds.resultTitle;
      listItems = Sounds.resultItems;

      showOk = true;
      showConfirm = false;
      break;
    case 38:
      text = Sounds.newGameWarning;

      showOk = true;
      break;
    case 44:
      text = this.message;
      title = this.messageTitle;

      showOk = true;
      showConfirm = false;

      if (this.previousScreen == 24)
      {
        makeCurrent = true;
      }

      if (!this.skipCanvasSwap)
      {
        this.screen.backgroundCanvas = this.gameCanvas;
      }
      break;
    case 90:
      title = Sounds.modeTitle;

      listItems = new String[2];
      listItems[0] = Sounds.modeFirst;
      listItems[1] = Sounds.modeSecond;

      // The second mode starts highlighted only when it was chosen and the screen was reached from
      // neither the main menu nor the new-game warning.
      if ((this.previousScreen != 1) && (this.previousScreen != 38) && (this.game.getSession().secondMode))
      {
        selected = 1;
      }

      showConfirm = true;
      showOk = true;

      // Cancel from mode selection returns to the main menu.
      this.previousScreen = 1;
      break;
    case 91:
      if (this.game.getSession().secondMode)
      {
        title = Sounds.modeSecondTitle;
        text = Sounds.modeSecondText;
      }
      else
      {
        title = Sounds.modeFirstTitle;
        text = Sounds.modeFirstText;
      }

      // Both mode texts end with the same suffix.
      text = (text + Sounds.modeTextSuffix);

      showConfirm = true;
      showOk = true;

      // Cancel from the mode text returns to mode selection.
      this.previousScreen = 90;
      break;
    case 92:
      title = Sounds.gameTitle;
      text = Sounds.exitText;

      showConfirm = false;
      showOk = true;
      break;
    default:
      break;
    }

    if (contentReady == 0)
    {
      if ((listItems == null) && (text == null))
      {
        if (shownCanvas != null)
        {
          disp = shownCanvas;
          if (screenId == 24)
          {
            // For the game screen the engine redraws, and the canvas keeps its own commands.
            this.game.refresh(true);
          }
          else
          {
            if (showOk)
            {
              disp.addCommand(this.okCommand);
            }
            else
            {
              disp.removeCommand(this.okCommand);
            }
            if (showConfirm)
            {
              disp.addCommand(this.confirmCommand);
            }
            else
            {
              disp.removeCommand(this.confirmCommand);
            }
            if (allowBack)
            {
              disp.addCommand(this.backCommand);
            }
            else
            {
              disp.removeCommand(this.backCommand);
            }
            disp.removeCommand(this.optionsCommand);
          }
        }
      }
      else
      {
        // Showing the current screen again updates its content in place. Screen 44 is always
        // rebuilt, since its text and title come from message and messageTitle.
        if ((screenId == this.currentScreen) && (this.currentScreen != 44))
        {
          // A list update also reapplies the enabled flags and selection before it replaces the
          // items.
          if (listItems != null)
          {
            this.screen.setListOptions(null, null, enabledItems, selected);
            this.screen.updateList(listItems);
          }
          else
          {
            this.screen.updateText(text);
          }
        }
        else
        {
          if (makeCurrent)
          {
            // The view is reset only when the menu canvas is about to be made current.
            this.screen.resetView();
          }

          if (untitled != 0)
          {
            // The title is cleared here, after the switch, so it is cleared for any screen that
            // set untitled.
            title = null;
          }

          if ((listItems != null) || (text != null))
          {
            if (listItems != null)
            {
              this.screen.setListOptions(null, null, enabledItems, selected);

              this.screen.setList(title, null, listItems, false);

              this.screen.repaint();
            }
            else
            {
              this.screen.setText(title, null, text);
            }
          }
        }

        Command cmd;
        // The left command is chosen in the order confirm, then back, then skip. OK fills the
        // other slot only when showOk is set.
        if (showConfirm)
        {
          cmd = this.confirmCommand;
        }
        else if (allowBack)
        {
          cmd = this.backCommand;
        }
        else if (useSkip)
        {
          cmd = this.skipCommand;
        }
        else
        {
          cmd = null;
        }
        this.screen.setCommands(cmd, showOk ? this.okCommand : null);

        disp = this.screen;
      }
    }

    // The menu canvas is made current only when makeCurrent is set; otherwise only its content
    // changes. Any other displayable is always made current.
    if ((disp != null) && (((disp == this.screen) && (makeCurrent)) || (disp != this.screen)))
    {
      this.currentScreen = screenId;
      display.setCurrent(disp);
    }

    if (disp != null)
    {
      // The listener is set on every call, so whatever is shown routes commands back to
      // commandAction.
      disp.setCommandListener(this);
    }

    // currentScreen is set even when nothing new became current. skipCanvasSwap is reset so that
    // the next screen 44 uses the game canvas background again.
    this.currentScreen = screenId;
    this.skipCanvasSwap = false;
  }

  /**
   * Works in two passes. OK or SELECT first picks a target from the current screen and may replace
   * cmd with confirmCommand. The second pass then handles options, confirm, back and skip. stay
   * stops navigation. Any exception ends the call without a screen change.
   */
  public final void commandAction(Command cmd, Displayable disp)
  {
    // Commands are ignored during start-up and while loading.
    if ((this.currentScreen == -3) || (this.currentScreen == -4))
    {
      return;
    }

    try
    {
      // when set, no screen change follows the command
      boolean stay = false;
      int cur = this.currentScreen;
      // The index and string come from a List or the MenuCanvas. For any other displayable, select
      // is -1 and item is null.
      int select = disp instanceof List ? ((List)disp).getSelectedIndex() : disp instanceof MenuCanvas ? ((MenuCanvas)disp).getSelectedIndex() : -1;

      String item = disp instanceof List ? ((List)disp).getString(select) : disp instanceof MenuCanvas ? ((MenuCanvas)disp).getSelectedString() : null;

      if ((cmd != this.okCommand) && (cmd != List.SELECT_COMMAND))
      {
        // Only screen 4 acts on the value commands. Elsewhere stay remains true and nothing
        // changes.
        if ((cmd == this.previousValueCommand) || (cmd == this.nextValueCommand))
        {
          stay = true;
          if (cmd == this.previousValueCommand)
          {
            switch (this.currentScreen)
            {
            case 4:
              adjustOption(select, -1);
              stay = false;
              break;
            default:
              break;
            }
          }
          else if (cmd == this.nextValueCommand)
          {
            switch (this.currentScreen)
            {
            case 4:
              adjustOption(select, 1);
              stay = false;
              break;
            default:
              break;
            }
          }
        }
      }
      else
      {
        switch (this.currentScreen)
        {
        case 0:
          // Item 0 of the quit prompt acts as cancel. Otherwise the exit screen follows from the
          // main menu, a canvas reset and the main menu follow from the pause menu, and in any
          // other case the engine ends the game in place.
          if (select == 0)
          {
            cmd = this.confirmCommand;
          }
          else if (this.previousScreen == 1)
          {
            cur = 92;
          }
          else if (this.previousScreen == 25)
          {
            this.gameCanvas.reset();
            cur = 1;
          }
          else
          {
            this.game.endGame(0);
            stay = true;
          }
          break;
        case 1:
          // Music stops before any main-menu choice is handled.
          soundPlayer.stop();
          cur = screenForLabel(item);
          break;
        case 3:
          break;
        case 4:
          // SELECT toggles the highlighted setting. OK applies settings 2 and 3, saves, and
          // returns to the pause menu or the main menu.
          if (cmd == List.SELECT_COMMAND)
          {
            adjustOption(select, -1);
          }
          else
          {
            if (this.previousScreen == 25)
            {
              cur = this.previousScreen;
            }
            else
            {
              cur = 1;
            }

            this.game.applySettings(settings[2], settings[3]);

            saveSettings();
          }
          break;
        case 7:
        case 8:
          cur = 25;
          break;
        case 9:
          cur = 1;
          break;
        case 13:
          // Opens the topic's text as screen 44, titled with the topic and without the canvas
          // background. It returns at once because navigateWithDetails has already navigated.
          navigateWithDetails(44, Sounds.helpTexts[select], true, item);
          return;
        case 15:
          // A disabled option is not taken, so the previous selection stays.
          if (this.game.optionEnabled[select])
          {
            this.game.selectedOption = select;
          }

          this.game.setRunning(false);
          this.game.applyOption();

          cur = 26;
          stay = false;
          break;
        case 21:
          if (saveGame())
          {
            cur = 7;
          }
          else
          {
            cur = 8;
          }
          break;
        case 22:
          // The briefing returns to the pause menu or help. Otherwise it goes to option selection
          // for a new game, or to the summary.
          if ((this.previousScreen == 25) || (this.previousScreen == 13))
          {
            cur = this.previousScreen;
          }
          else if (this.game.newGame)
          {
            cur = 15;
          }
          else
          {
            cur = 26;
          }
          break;
        case 24:
          // The engine picks the next screen unless it is busy. A result of -1 keeps the game
          // screen.
          cur = -1;
          if (!this.game.busy)
          {
            cur = this.game.nextScreen(cur);
          }

          if (cur == -1)
          {
            stay = true;
          }
          break;
        case 25:
          // Pause menu items are matched by label, because the list may include the inserted save
          // entry.
          if (item.equals(Sounds.resumeLabel))
          {
            cmd = this.confirmCommand;
          }
          else if (item.equals(Sounds.quitLabel))
          {
            cur = 0;
          }
          else if (item.equals(Sounds.briefingLabel))
          {
            cur = 22;
          }
          else if (item.equals(Sounds.menuOptions))
          {
            cur = 4;
          }
          else if (item.equals(Sounds.saveGameLabel))
          {
            // hasSave is set from the last restore. When it is true, overwriting needs the
            // confirmation on screen 21. Otherwise the game saves at once and the result shows 7
            // or 8.
            if (this.hasSave)
            {
              cur = 21;
            }
            else if (saveGame())
            {
              cur = 7;
            }
            else
            {
              cur = 8;
            }
          }
          break;
        case 26:
          // A new game, or a failed read of record 3, resets the session before play starts.
          if ((this.game.newGame) || (!restoreSession(false)))
          {
            this.game.getSession().reset();
          }
          cur = 24;
          break;
        case 28:
          // Continue restores record 3 with delete true, restores the default option, applies the
          // Tally result and resumes. The other choice leads to the new-game warning (38).
          if (select == 0)
          {
            cur = 26;
            restoreSession(true);
            this.game.activeOption = this.game.defaultOption;
            Tally.apply(this.game, Tally.count(this.game));

            this.game.resumeGame();
            this.game.begin(false);
          }
          else
          {
            cur = 38;
          }
          break;
        case 37:
          if (item.equals(Sounds.retryLabel))
          {
            cur = 26;
            this.game.changeState(1);
          }
          else if (item.equals(Sounds.toMenuLabel))
          {
            cur = 1;
          }
          break;
        case 38:
        {
          // newGame is forced true only for setupGame, then restored before begin(true).
          boolean wasNewGame = this.game.newGame;
          this.game.pendingCount = 0;

          this.game.setRunning(false);
          this.game.resetProgress();

          this.game.newGame = true;

          this.game.setupGame();
          this.game.newGame = wasNewGame;

          this.game.begin(true);

          cur = 90;
          break;
        }
        case 44:
          // A message opened from help returns to help. Any other message asks the engine for the
          // next screen, where -1 means stay.
          if (this.previousScreen == 13)
          {
            cur = this.previousScreen;
          }
          else
          {
            cur = this.game.nextScreen(-1);
            if (cur == -1)
            {
              stay = true;
            }
            else if (cur == 32)
            {
              new Thread(this).start();
            }
          }
          break;
        case 90:
          // Item 1 selects the second mode.
          this.game.getSession().secondMode = (select == 1);

          cur = 91;
          break;
        case 91:
          cur = 22;
          break;
        case 92:
          destroyApp(true);
          break;
        default:
          stay = true;
          break;
        }
      }

      // The options command pauses the canvas and opens the pause menu, unless the engine is busy.
      if (cmd == this.optionsCommand)
      {
        if (!this.game.busy)
        {
          this.gameCanvas.pause();
          cur = 25;
        }
        else
        {
          stay = true;
        }
      }
      else if (cmd == this.confirmCommand)
      {
        // Cancel does screen-specific work and then returns to previousScreen. On 15 the default
        // option is restored, and previousScreen is forced to 22 so that the briefing follows.
        switch (this.currentScreen)
        {
        case 15:
          this.game.selectedOption = this.game.defaultOption;

          this.previousScreen = 22;
          stay = false;
          break;
        case 24:
          if (!this.game.busy)
          {
            Cursor cursor = this.game.getSession().cursor;
            stay = false;

            // In state 3, cancel hides an enabled cursor, or closes the engine menu and enters
            // state 2. In state 4 it hides the cursor and enters state 3. In any other state it
            // leaves the game screen for previousScreen.
            switch (this.game.state)
            {
            case 3:
              this.previousScreen = 24;
              if (cursor.enabled)
              {
                cursor.hide();
                this.game.refresh(false);
              }
              else
              {
                this.game.menu.close();
                this.game.changeState(2);
              }
              stay = true;
              break;
            case 4:
              this.previousScreen = 24;

              if (cursor.enabled)
              {
                cursor.hide();
              }

              this.game.changeState(3);
              stay = true;
              break;
            default:
              break;
            }
            break;
          }
          stay = true;
          break;
        case 25:
        case 27:
          // Leaving the pause menu returns the engine to the state it had before.
          this.game.changeState(this.game.previousState);
          break;
        default:
          break;
        }

        cur = this.previousScreen;

        // Cancel on options restores the snapshot, passes it to the sound player, and saves it.
        if (this.currentScreen == 4)
        {
          for (int i = 0; i < 2; i++)
          {
            settings[i] = this.savedSettings[i];
          }

          toggleSound(false);
          toggleVibration(false);

          saveSettings();
        }
      }
      else if (cmd == this.backCommand)
      {
        // Back on the load-failure screen (35) exits. Anywhere else it opens the quit prompt.
        if (this.currentScreen == 35)
        {
          stay = true;

          destroyApp(true);
        }
        else
        {
          cur = 0;
        }
      }
      else if ((cmd == this.skipCommand) && ((this.currentScreen == 33) || (this.currentScreen == 32)))
      {
        cur = 1;
      }

      if (!stay)
      {
        navigateTo(cur);
      }
      return;
    }
    catch (Exception e)
    {
      return;
    }
  }

  /**
   * Canvas state 2 is what pauseApp checks before pausing on a screen other than 13.
   */
  public final void enterGame()
  {
    try
    {
      this.gameCanvas.enter();
    }
    catch (Exception e) {}
    // State 2 is set even when enter throws.
    this.gameCanvas.state = 2;
  }

  /**
   * Builds two name and score pairs, each followed by a dashed line. For example, labels {A, B}
   * and values {10, 20} give "A\n10\n----------\nB\n20\n----------\n" followed by the footer.
   */
  private void showScores(boolean success)
  {
    String title = null;
    String subtitle = null;
    String[] names = null;
    int[] scores = null;
    String result;
    if (!success)
    {
      title = Sounds.scoresTitle;
      subtitle = Sounds.scoresSubtitle;
      names = this.labels;
      scores = this.values;
    }
    result = "";
    for (int i = 0; i < 2; i++)
    {
      result = result + names[i] + "\n";
      result = result + scores[i] + "\n" + "----------" + "\n";
    }
    result = result + Sounds.scoresFooter;

    this.screen.setText(title, subtitle, result);
    this.screen.setCommands(null, this.okCommand);

    // The screen is made current only when coming from screens 24 or 29. Otherwise only its
    // content changes.
    if ((this.previousScreen == 24) || (this.previousScreen == 29))
    {
      this.screen.resetView();
      display.setCurrent(this.screen);
    }

    this.screen.owner = this;
  }

  /**
   * flip true inverts setting 0 without saving. false saves the current settings. In both cases
   * the music flag is then pushed to the player.
   */
  public final void toggleSound(boolean flip)
  {
    if (flip)
      settings[0] = (!settings[0]);
    else {
      saveSettings();
    }
    soundPlayer.musicOn = settings[0];
  }

  /**
   * Same pattern as toggleSound, applied to setting 1 and the vibration flag.
   */
  public final void toggleVibration(boolean flip)
  {
    if (flip)
      settings[1] = (!settings[1]);
    else {
      saveSettings();
    }
    soundPlayer.vibrationOn = settings[1];
  }

  // Creates the record layout on first run; fails if the store is too small
  private boolean checkSaveFile()
  {
    boolean ret = false;

    byte[] data = Rng.readRecord("s.dat", 1);
    // The store counts as ready only when record 1 holds exactly four bytes, each equal to 1.
    // Anything else, including a missing record, deletes the store and rebuilds it: settings in
    // record 2, zeroed 1024-byte records 3 and 4, then the marker.
    if ((data == null) || (data.length != 4) || (data[0] != 1) || (data[1] != 1) || (data[2] != 1) || (data[3] != 1))
    {
      Rng.deleteStore("s.dat");
      if (saveSettings())
      {
        byte[] temp = new byte[1024];

        if (Rng.writeRecord("s.dat", 3, temp))
        {
          if (Rng.writeRecord("s.dat", 4, temp))
          {
            ret = true;
          }

          data = new byte[4];
          data[0] = 1;
          data[1] = 1;
          data[2] = 1;
          data[3] = 1;

          // The marker is written last, and only once record 4 is. If the build stops part way, the
          // check above fails on the next start and the store is deleted and rebuilt.
          if (ret)
          {
            Rng.writeRecord("s.dat", 1, data);
          }
        }
      }
    }
    else
    {
      ret = true;
    }

    // Even a ready store fails if Rng.getSize reports less than 5120 for it.
    if ((ret) && (Rng.getSize("s.dat") < 5120)) {
      ret = false;
    }
    return ret;
  }

  /**
   * Writes every entry of settings, in order, as booleans into record 2. Any exception gives
   * false.
   */
  public final boolean saveSettings()
  {
    boolean ret = false;
    try
    {
      ByteArrayOutputStream strm = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(strm);

      for (int i = 0; i < settings.length; i++)
      {
        os.writeBoolean(settings[i]);
      }

      ret = Rng.writeRecord("s.dat", 2, strm.toByteArray());
    }
    catch (Exception e) {}
    return ret;
  }

  /**
   * Runs only once game exists, because settings 2 and 3 are applied to it even when record 2 is
   * missing.
   */
  private void loadSettings()
  {
    try
    {
      DataInputStream is = Rng.openRecord("s.dat", 2);
      if (is != null)
      {
        for (int i = 0; i < settings.length; i++)
        {
          settings[i] = is.readBoolean();
        }
        is.close();
      }
      this.game.applySettings(settings[2], settings[3]);
    }
    catch (Exception e) {}
  }

  /**
   * Loads record 3 into the engine, and passes delete through to deserialize.
   */
  private boolean restoreSession(boolean delete)
  {
    return this.game.deserialize(Rng.openRecord("s.dat", 3), delete);
  }

  /**
   * Overwrites record 3 with the engine's serialized state.
   */
  public final boolean saveGame()
  {
    byte[] data = this.game.serialize(false);
    return Rng.writeRecord("s.dat", 3, data);
  }

  public final void run() {
  }

  /**
   * Both value commands and SELECT flip the setting whatever dir is. Sound plays track 1 as a
   * preview, and vibration vibrates for 500, so the change is noticed at once.
   */
  private void adjustOption(int select, int dir)
  {
    settings[select] = (!settings[select]);

    if (select == 0)
    {
      toggleSound(false);
      playSound(1, 0);
    }

    if (select == 1)
    {
      toggleVibration(false);
      soundPlayer.vibrate(500);
    }

    saveSettings();
  }

  /**
   * A zero result builds the engine and the game canvas, sized like the menu canvas, then loads
   * the data and the settings. It creates the player with those settings, shows the splash, and
   * clears loading to release finishLoading. Any other result shows screen 35, where back exits.
   * Codes 1, 3 and 4 share one message.
   */
  public final void startOrFail(int retval, String fallback)
  {
    String message = null;
    if (retval == 0)
    {
      loader.signal(1, 1);
      this.game = new GameEngine(this);
      // The canvas takes the engine, so the engine must be created first.
      this.gameCanvas = new SplashCanvas(this.game, this, this.screen.width, this.screen.height);
      this.game.init();
      this.game.loadData();
      loadSettings();
      soundPlayer = new MusicPlayer(this, loader);
      soundPlayer.setTracks(Sounds.trackFiles, Sounds.trackLoops);
      soundPlayer.musicOn = settings[0];
      soundPlayer.vibrationOn = settings[1];

      display.setCurrent(this.gameCanvas);

      this.gameCanvas.startSplash();
      // This is the only place that clears loading, and finishLoading polls this flag.
      this.loading = false;
    }
    else
    {
      switch (retval)
      {
      case 1:
      case 3:
      case 4:
        message = Sounds.failureText;
        break;
      case 2:
        message = Sounds.failureTextCode2;
        break;
      default:
        message = Sounds.failureTextOther;
        break;
      }

      navigateWithText(35, message);
    }
  }

  public static final void playSound(int trackIdx, int loop)
  {
    // Negative indexes do nothing. When sound is disabled, only track 0 still plays.
    if (trackIdx >= 0)
    {
      if ((soundDisabled) && (trackIdx != 0))
      {
        return;
      }

      // A pending replay runs once before the new track is requested.
      if (soundPending)
      {
        soundPending = false;
        soundPlayer.replay();
      }

      if ((soundPlayer != null) && (!suppressSound))
      {
        soundPlayer.requestTrack(trackIdx, loop);
      }
    }
  }

  /**
   * Signals the loader, then checks every 100 ms until startOrFail has cleared loading. Only after
   * that does it open the main menu.
   */
  public final void finishLoading()
  {
    loader.signal(1, 2);
    loader.signal(1, 53);

    while (this.loading)
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception e) {}
    }

    this.screen.resetView();

    navigateTo(1);

    System.gc();
  }

  public final void readAppProperties()
  {
    // deviceId stays 34 unless the property gives a positive number. A non-numeric value in any of
    // the parsed properties makes Integer.parseInt throw NumberFormatException, which this method
    // does not catch.
    deviceId = 34;
    String appProperty;
    int intValue;
    if ((appProperty = getAppProperty("JAD_DEVICE_ID")) != null) {
      if (((intValue = Integer.parseInt(appProperty)) > 0)) {
        deviceId = intValue;
      }
    }
    if ((appProperty = getAppProperty("JAD_SK_PLACEMENT")) != null) {
      placement = Integer.parseInt(appProperty);
    }
    // Only "true" and "false" are recognised. Any other value leaves soundDisabled unchanged.
    if ((appProperty = getAppProperty("DISABLE-GAME-SOUND")) == null) {
      soundDisabled = false;
    }
    else if (appProperty.equals("false"))
    {
      soundDisabled = false;
    }
    else if (appProperty.equals("true"))
    {
      soundDisabled = true;
    }
    if ((appProperty = getAppProperty("JAD_CARRIER_ID")) != null) {
      Integer.parseInt(appProperty);
    }
    // Falls back to "1.0.0" when MIDlet-Version is absent.
    if ((appProperty = getAppProperty("MIDlet-Version")) != null)
    {
      version = appProperty;
    }
    else {
      version = "1.0.0";
    }
  }
}
