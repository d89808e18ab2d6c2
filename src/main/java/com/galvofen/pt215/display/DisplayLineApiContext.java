/*
 * Declares the operations for driving a two-line text display and the int constants they use:
 * result codes returned by the int operations, plus the mode, line and cursor-command values
 * passed as arguments.
 */
package com.galvofen.pt215.display;

public interface DisplayLineApiContext {
    int Sucess_OK = 0;
    int Sucess_Fail = 1;
    int Sucess_Error = -1;

    /**
     * Codes 100 to 107 report a closed port or a rejected argument, and DisplayManager returns
     * them before any bytes are written.
     */
    int Error_Not_Open = 100;


    int Error_Work_Mode = 101;

    int Error_Line_Out = 102;

    int Error_Data_Out = 103;

    int Error_MoveCursor_cmd = 104;

    int Error_MoveCursor_Range_Out = 105;

    int Error_CreateWindow_Range_Out = 106;

    int Error_Data_NULL = 107;

    /**
     * These are the only values setWorkMode accepts, and each value itself becomes the command
     * byte after 0x1b.
     */
    int OverWriteMode = 17;
    int VerticalScrollMode = 18;
    int HorizontalScrollMode = 19;

    int UpperLine = 1;
    int LowerLine = 2;

    int Move_UP = 65;
    int Move_Down = 66;
    int Move_Home = 72;
    int Move_Left = 68;
    int Move_Right = 67;
    int Move_Left_Most_Pos = 76;
    int Move_Right_Most_Pos = 82;
    int Move_Bottom_Most_Pos = 75;

    int open();
    int close();
    int initialize();

    int setWorkMode(int workMode);

    int lineDisplay(int lineNo, String text);

    int displayUpperAndScroll(String text);

    int moveCursor(int cursorCmd);

    int movePosition(int x, int y);

    int displayText(String text);

    int createWindow(int startUpper, int endUpper, int lowerWindow);

    int destroyWindow();

    int clearText();

    int clearCurrentLine();

    int setBrightness(int level);

    int showCursor(boolean isShowCursor);

    int sendCommand(byte[] command);


    String getSdkVersion();


}
