/*
 * Drives the display by writing command byte sequences to a local serial port through an Injection
 * object. open must succeed first because it sets mOpened, and every command method checks that
 * flag and returns Error_Not_Open otherwise; close clears it. Each command method checks its
 * arguments where it has any, builds a byte array, writes it and maps the result: a positive
 * return gives Sucess_OK, zero or less gives Sucess_Fail, and a caught exception gives
 * Sucess_Error. A shared instance is kept in a static field and handed out by getInstance.
 */
package com.galvofen.pt215.display;

import android.util.Log;

import com.deviceApi.Injection;

public class DisplayManager implements DisplayLineApiContext {
    /**
     * All port I/O goes through this one Injection object, which open, close and the write helpers
     * share.
     */
    Injection injection =  new Injection();

    private static final String Version = "Pat215 VFD version 1.0.0";
    private static DisplayManager displayManager;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls,
     * because the static field holds it.
     */
    public DisplayManager getInstance(){
        if(displayManager == null){
            displayManager = new DisplayManager();
        }

        return displayManager;
    }

    /**
     * Set to true only by a successful open and to false only by a successful close; every command
     * method refuses to write while it is false.
     */
    boolean mOpened = false;


    String TagName = "DisplayManager";

    private int    write(byte[] Buffer) {
        return injection.SerialLocalPortwrite(Buffer);
    }

    /**
     * Every command method calls this form with the full array length.
     */
    private int  write(byte[] Buffer, int bytesToWrite) {
        return injection.SerialLocalPortwriteLength(Buffer, bytesToWrite);
    }

    private int read(byte[] Buffer, int byteToRead, int waitTimeMs) {

        return injection.SerialLocalPortread(Buffer,byteToRead,waitTimeMs);
    }

    @Override
    public int open() {
        try {
            int re = injection.SerialLocalPortopen("/dev/ttymxc1", 9600, 8, 1,
                    0, 0, 0);

            // A return of 0 or -1 means the open failed and mOpened stays false; any other value,
            // for example 3, marks the port open.
            if (re == 0 ||  re== -1) {
                return Sucess_Fail;
            } else {
                mOpened = true;
                return Sucess_OK;
            }
        }catch (Exception e){
            // An exception leaves mOpened unchanged and is reported as Sucess_Error, which is
            // distinct from the Sucess_Fail of a rejected open.
            Log.d(TagName, "open " + e.getMessage());
            return Sucess_Error;
        }
    }

    public int close(){

        try {
            int re = injection.SerialLocalPortclose();

            // Unlike open, only a return of exactly 0 counts as success here; any other value
            // keeps mOpened true, so later commands still attempt writes.
            if(re!=0){
                return Sucess_Fail;
            }else{
                mOpened = false;
                return Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "close " + e.getMessage());
            return Sucess_Error;
        }
    }

    /*
     *   setWorkMode :  Specify the VFD display mode as the overstriking mode, vertical scrolling mode or horizontal scrolling mode
     *   int            mode     : Specify the VFD display mode (OverWriteMode, VerticalScrollMode, HorizontalScrollMode)
     *
     */

    @Override
    public int setWorkMode(int workmode) {
        byte[] Buffer = new byte[2];
        int re,errorCode;
        // The open check comes before the argument check, so a closed port yields Error_Not_Open
        // even for an invalid mode.
        if (!mOpened) return Error_Not_Open;

        if((workmode !=OverWriteMode)&&(workmode !=VerticalScrollMode)&&(workmode !=HorizontalScrollMode)){
            errorCode = Error_Work_Mode;
            return errorCode;
        }

        // The command is two bytes: 0x1b followed by the mode value itself, so VerticalScrollMode
        // gives {0x1b, 18}.
        Buffer[0] = 0x1b;
        Buffer[1] = (byte)workmode;

        try {
            re = write(Buffer, Buffer.length);
            // Only zero or a negative result counts as failure; the returned value is not compared
            // with Buffer.length.
            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "setWorkMode " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     *   lineDisplay :  Select a line on the VFD display and display data
     *   int            LineNo     : Specifies the line number (UpperLine, LowerLine)
     *   String         DisplayData : text to display, at most 20 characters
     *
     */

    @Override
    public int lineDisplay(int lineNo, String DisplayData) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        if((lineNo != UpperLine)&&(lineNo != LowerLine)){
            errorCode = Error_Line_Out;
            return errorCode;
        }

        // The limit is counted in chars; null and strings over 20 chars return Error_Data_Out,
        // while an empty string passes and sends only the header and the terminator.
        if((DisplayData == null)||(DisplayData.length()>20)){
            errorCode = Error_Data_Out;
            return errorCode;
        }

        // The layout is 0x1b, 0x51, a line byte, one byte per char, then a carriage return, so the
        // array is 4 bytes longer than the text.
        Buffer = new byte[4+DisplayData.length()];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x51;	 //Q
        // The line byte is 0x40 plus the line number, so UpperLine gives 0x41 and LowerLine gives
        // 0x42.
        Buffer[2] = (byte)(0x40+lineNo);
        for (int i=0;i<DisplayData.length();i++) {

            // Each char is cast to byte, which keeps only its low 8 bits; no charset encoding is
            // applied.
            Buffer[3+i] = (byte) DisplayData.charAt(i);
        }
        Buffer[3+DisplayData.length()] = '\r';

        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "lineDisplay " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     *   displayUpperAndScroll :  Displays a line on the upper segment of the VFD in horizontal scrolling mode and scroll the message within the display length of the upper segment
     *   String         DisplayData : text to display
     *
     */

    @Override
    public int displayUpperAndScroll(String DisplayData) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // Unlike lineDisplay, this method has no length limit, and null gets Error_Data_NULL
        // rather than Error_Data_Out.
        if(DisplayData == null){
            errorCode = Error_Data_NULL;
            return errorCode;
        }

        Buffer = new byte[4+DisplayData.length()];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x51;
        // This is the same frame as lineDisplay, but the fixed byte 0x44 takes the place of 0x40
        // plus a line number.
        Buffer[2] = 0x44;
        for (int i=0;i<DisplayData.length();i++) {

            Buffer[3+i] = (byte) DisplayData.charAt(i);
        }
        Buffer[3+DisplayData.length()] = '\r';

        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "displayUpperAndScroll " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }


    /*
     *   moveCursor :  Move cursor within a line
     *   int   cursorCmd      : Specifies the cursor command
     *
     */

    @Override
    public int moveCursor(int cursorCmd) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // Only the eight Move_ constants pass; any other value returns Error_MoveCursor_cmd
        // without writing.
        if((cursorCmd != Move_UP)&&(cursorCmd != Move_Down)&&(cursorCmd != Move_Home)&&
                (cursorCmd != Move_Left)&&(cursorCmd != Move_Right)&&(cursorCmd != Move_Left_Most_Pos)&&
                (cursorCmd != Move_Right_Most_Pos)&&(cursorCmd != Move_Bottom_Most_Pos)
                )
        {
            errorCode = Error_MoveCursor_cmd;
            return errorCode;
        }

        // The frame is 0x1b, 0x5b and the command value, so Move_Home gives {0x1b, 0x5b, 72}.
        Buffer = new byte[3];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x5b;
        Buffer[2] =(byte)cursorCmd;

        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "moveCursor " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;
    }

    /*
     *   movePosition :  Move the cursor to a specified position on the specified line
     *   int   x      : Specifies the horizontal position, 1 to 20
     *   int   y      : Specifies the line, upper line: 1 lower line: 2
     *
     */

    @Override
    public int movePosition(int x, int y) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // x must be 1 to 20 and y must be 1 to 2, inclusive; for example (21, 1) or (5, 0) returns
        // Error_MoveCursor_Range_Out.
        if((x>20)||(x<1)||(y>LowerLine)||(y<UpperLine))
        {
            errorCode = Error_MoveCursor_Range_Out;
            return errorCode;
        }

        Buffer = new byte[4];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x6c;	 //l
        // After the range check both values fit in a byte, so these casts lose nothing.
        Buffer[2] = (byte)x;
        Buffer[3] = (byte)y;

        try {
            re = write(Buffer, Buffer.length);
            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "movePosition " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }


    /*
     *  initialize : Initializes the display
     */

    @Override
    public int initialize() {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // This method takes no arguments, so its only precondition is an open port; the command is
        // 0x1b, 0x40.
        Buffer = new byte[2];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x40;

        try {
            re = write(Buffer, Buffer.length);
            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "initialize " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     *   createWindow  :   Create a window on VFD
     *   int        startUpper   : starts from 1
     *   int        endUpper     : must not be less than startUpper, at most 20
     *   int        lowerWindow  : upper line: 1 lower line: 2
     *
     */

    @Override
    public int createWindow(int startUpper, int endUpper, int lowerWindow) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // endUpper needs no lower bound of its own, because startUpper >= 1 and startUpper <=
        // endUpper already force it to be at least 1. For example (3, 10, 2) passes, while (10, 3,
        // 2) fails.
        if((startUpper > endUpper)||(startUpper > 20)||(endUpper > 20)||(lowerWindow>LowerLine)||(lowerWindow<UpperLine)||(startUpper<1))
        {
            errorCode = Error_CreateWindow_Range_Out;
            return errorCode;
        }

        // The frame is 0x1b, 'W', 1 and then the three arguments, so (3, 10, 2) sends {0x1b, 'W',
        // 1, 3, 10, 2}; destroyWindow sends the same prefix with 0 in place of 1.
        Buffer = new byte[6];
        Buffer[0] = 0x1b;
        Buffer[1] = 'W';
        Buffer[2] = 1;
        Buffer[3] = (byte)startUpper;
        Buffer[4] = (byte)endUpper;
        Buffer[5] = (byte)lowerWindow;

        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "createWindow " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     *   destroyWindow :  Cancels the window on VFD
     *
     */

    @Override
    public int destroyWindow() {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // This uses the window command prefix with 0 as its third byte. No window state is kept
        // here, so the command is sent even if createWindow was never called.
        Buffer = new byte[3];
        Buffer[0] = 0x1b;
        Buffer[1] = 'W';
        Buffer[2] = 0;
        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "destroyWindow " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     *   clearText :  Clears the text and moves the cursor to the upper left corner
     *
     */

    @Override
    public int clearText() {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // A single control byte, 0x0c, is sent with no 0x1b prefix, unlike most other commands.
        Buffer = new byte[1];
        Buffer[0] = 0x0c;
        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "clearText " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;
    }

    /*
     * clearCurrentLine : Clear the line from cursor position to end of line
     *
     */

    @Override
    public int clearCurrentLine() {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        Buffer = new byte[1];
        // A single control byte, 0x18, is sent, and it acts at the device's cursor position, which
        // this class does not track.
        Buffer[0] = 0x18;
        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "clearCurrentLine " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     * setBrightness :  Specifies the VFD brightness
     * int     level :  Level of brightness
     *
     */

    @Override
    public int setBrightness(int level) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        Buffer = new byte[3];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x2a;	 //*
        // level is not range-checked; it is narrowed to its low 8 bits, so 300 would be sent as
        // 44.
        Buffer[2] = (byte)level;

        try {
            re = write(Buffer, Buffer.length);
            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "setBrightness " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;
    }

    /*
     * showCursor : Turn on or off cursor
     * boolean    showOrHide : true to display cursor
     *
     */

    @Override
    public int showCursor(boolean showOrHide) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        Buffer = new byte[3];
        Buffer[0] = 0x1b;
        Buffer[1] = 0x5f;	 //_
        // The boolean maps to a third byte of 1 to show the cursor or 0 to hide it.
        if(showOrHide) {
            Buffer[2] = 1;
        }else{
            Buffer[2] = 0;
        }

        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "showCursor " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;

    }

    /*
     * displayText  :  Show the text to Vfd from cursor position
     * String     displayText : display text
     *
     */

    @Override
    public int displayText(String displayText) {
        byte[] Buffer ;
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        if((displayText == null)){
            errorCode = Error_Data_NULL;
            return errorCode;
        }

        // Unlike lineDisplay, the text is encoded with the platform default charset and sent with
        // no prefix or terminator, so a char that encodes to several bytes sends all of them.
        Buffer = displayText.getBytes();

        try {

            re = write(Buffer, Buffer.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "displayText " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;
    }

    @Override
    public String getSdkVersion() {
        // Returns the constant string and does not need an open port.
        return Version;
    }

    @Override
    public int sendCommand(byte[] commands) {
        int re,errorCode;
        if (!mOpened) return Error_Not_Open;

        // The bytes are written unchanged with no framing; a null array and an empty array both
        // return Error_Data_NULL.
        if((commands == null) || (commands.length < 1)){
            errorCode = Error_Data_NULL;
            return errorCode;
        }

        try {

            re = write(commands, commands.length);

            if (re <= 0) {
                errorCode = Sucess_Fail;
            } else {
                errorCode = Sucess_OK;
            }
        }catch (Exception e){
            Log.d(TagName, "sendCommand " + e.getMessage());
            errorCode = Sucess_Error;
        }
        return errorCode;
    }


}
