/*
 * Holds the game's texts and its track tables as static fields; load must run before any text
 * field is read. It reads the whole stream, decodes it as UTF-8 and splits it into lines. It then
 * fills the fields one line at a time through text() and list(), which share the cursor next into
 * entries. The order of the assignments in load is the file's format: adding, dropping or moving
 * one line shifts every field after it. The track tables are constants, and a sound number is an
 * index into trackFiles and trackLoops.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The game's texts, read from /lang.dat, and its sound numbers.
 */
public final class Sounds
{
    // Track files /0.mid to /6.mid: title, rifle shot, sniper shot, voice, other voice, miss, scope.
    public static final int[] trackFiles =
    {
        0, 1, 2, 3, 4, 5, 6
    };
    // How often each track plays; -1 loops the title.
    public static final int[] trackLoops =
    {
        -1, 1, 1, 1, 1, 1, 1
    };
    // The kill lines: the first half in the normal voice, the second in the other voice.
    public static final int[] hitSounds =
    {
        3, 4
    };
    /**
     * An index into trackFiles and trackLoops, like the values in hitSounds.
     */
    public static final int missSound = 5;

    /**
     * Each of these fields stays null until load sets it, in the order load lists them.
     */
    public static String okLabel;
    public static String backLabel;
    public static String confirmLabel;
    public static String skipLabel;
    public static String optionsLabel;
    public static String loadingText;
    public static String gameTitle;
    public static String[] mainMenuItems;
    public static String menuNewGame;
    public static String menuContinue;
    public static String menuOptions;
    public static String menuHelp;
    public static String menuAbout;
    public static String menuExtras;
    public static String menuExit;
    public static String[] quitChoices;
    public static String quitPromptMenu;
    public static String quitPromptGame;
    public static String exitText;
    public static String[] optionOnLabels;
    public static String[] optionOffLabels;
    public static String aboutText;
    public static String helpTitle;
    public static String[] helpTopics;
    public static String[] helpTexts;
    public static String extrasText;
    public static String failureText;
    public static String failureTextCode2;
    public static String failureTextOther;
    public static String introText;
    public static String scrollLine1;
    public static String scrollLine2;
    public static String scrollLine3;
    public static String scrollLine4;
    public static String scrollLine5;
    public static String scrollLine6;
    public static String endText;
    public static String modeTitle;
    public static String modeFirst;
    public static String modeSecond;
    public static String modeFirstTitle;
    public static String modeFirstText;
    public static String modeSecondTitle;
    public static String modeSecondText;
    public static String modeTextSuffix;
    public static String briefingText;
    public static String optionSelectTitle;
    public static String[] optionSelectItems;
    public static String summaryTitle;
    public static String[] summaryLabels;
    public static String pauseTitle;
    public static String[] pauseMenuItems;
    public static String resumeLabel;
    public static String briefingLabel;
    public static String quitLabel;
    public static String saveGameLabel;
    public static String saveConfirmText;
    public static String saveDoneTitle;
    public static String saveDoneText;
    public static String saveFailedTitle;
    public static String saveFailedText;
    public static String[] continueChoices;
    public static String newGameWarning;
    public static String resultTitle;
    public static String[] resultItems;
    public static String retryLabel;
    public static String toMenuLabel;
    public static String winTitle;
    public static String winText;
    public static String failTitle;
    public static String civilianText;
    public static String timeUpText;
    public static String missionLabel;
    public static String[] hudLabels;
    public static String[] spottedLabels;
    public static String binocularsLabel;
    public static String scoresTitle;
    public static String scoresSubtitle;
    public static String scoresFooter;

    /**
     * entries holds the decoded lines only while load runs; next is the index of the next line to
     * read.
     */
    private static Vector entries;
    private static int next;

    // Reads one UTF-8 entry a line; a list entry holds its items separated by '|'.
    public static void load(DataInputStream in) throws Exception
    {
        // The stream's length is not known ahead, so every byte is gathered until read returns -1.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
        {
            bytes.write(b);
        }
        // The whole buffer is decoded at once, so a multi-byte UTF-8 character is never cut in
        // two. A decode done a byte or a line at a time could cut it.
        Sounds.entries = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
        Sounds.next = 0;

        okLabel = text();
        backLabel = text();
        confirmLabel = text();
        skipLabel = text();
        optionsLabel = text();
        loadingText = text();
        gameTitle = text();
        // The MIDlet compares the chosen item with these labels, so they are the list's own words.
        mainMenuItems = list();
        // The list must hold at least seven items, or index 6 throws and load fails.
        menuNewGame = mainMenuItems[0];
        menuContinue = mainMenuItems[1];
        menuOptions = mainMenuItems[2];
        menuHelp = mainMenuItems[3];
        menuAbout = mainMenuItems[4];
        menuExtras = mainMenuItems[5];
        menuExit = mainMenuItems[6];
        quitChoices = list();
        quitPromptMenu = text();
        quitPromptGame = text();
        exitText = text();
        optionOnLabels = list();
        optionOffLabels = list();
        aboutText = text();
        helpTitle = text();
        helpTopics = list();
        helpTexts = list();
        extrasText = text();
        failureText = text();
        failureTextCode2 = text();
        failureTextOther = text();
        introText = text();
        scrollLine1 = text();
        scrollLine2 = text();
        scrollLine3 = text();
        scrollLine4 = text();
        scrollLine5 = text();
        scrollLine6 = text();
        endText = text();
        modeTitle = text();
        modeFirst = text();
        modeSecond = text();
        modeFirstTitle = text();
        modeFirstText = text();
        modeSecondTitle = text();
        modeSecondText = text();
        modeTextSuffix = text();
        briefingText = text();
        optionSelectTitle = text();
        optionSelectItems = list();
        summaryTitle = text();
        summaryLabels = list();
        pauseTitle = text();
        // Resume, briefing, options, quit; the options item is menuOptions' word.
        pauseMenuItems = list();
        // The options item between these is not kept here. quitLabel takes the last item, so it
        // holds the quit word whatever the list's length.
        resumeLabel = pauseMenuItems[0];
        briefingLabel = pauseMenuItems[1];
        quitLabel = pauseMenuItems[pauseMenuItems.length - 1];
        saveGameLabel = text();
        saveConfirmText = text();
        saveDoneTitle = text();
        saveDoneText = text();
        saveFailedTitle = text();
        saveFailedText = text();
        continueChoices = list();
        newGameWarning = text();
        resultTitle = text();
        resultItems = list();
        // The result list needs at least two items: retry first, back to the menu second.
        retryLabel = resultItems[0];
        toMenuLabel = resultItems[1];
        winTitle = text();
        winText = text();
        failTitle = text();
        civilianText = text();
        timeUpText = text();
        missionLabel = text();
        hudLabels = list();
        spottedLabels = list();
        binocularsLabel = text();
        scoresTitle = text();
        scoresSubtitle = text();
        scoresFooter = text();
        // This frees the lines. After load, text() and list() throw NullPointerException because
        // entries is null.
        Sounds.entries = null;
    }

    /**
     * Each call uses up one line. When the file has too few lines, elementAt throws
     * ArrayIndexOutOfBoundsException, and load passes it on to its caller.
     */
    private static String text()
    {
        return (String)Sounds.entries.elementAt(Sounds.next++);
    }

    private static String[] list()
    {
        // For example, the line "Yes|No" gives {"Yes", "No"}. A line with no '|' gives one item,
        // and an empty line gives {""}.
        Vector items = split(text(), '|');
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    private static Vector split(String text, char separator)
    {
        // Each separator closes a part and the rest is always added, so n separators give n + 1
        // parts, empty ones included: "a||b" gives "a", "", "b".
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0)
        {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        return parts;
    }
}
