/*
 * Robolectric tests that run DisplayManager against the Injection stub and check the exact bytes
 * it sends. Before each test, the deviceApi.port system property points at a new temp file, so
 * every port the manager opens writes into that file. assertPort then reads the whole file back
 * and compares it with the expected frames. Each test must call open first: until then every
 * command returns Error_Not_Open and writes nothing. Rejected arguments also leave the file
 * untouched.
 */
package com.galvofen.pt215.display;

import static com.galvofen.pt215.display.DisplayLineApiContext.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.deviceApi.Injection;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayManagerTest {
    private File port;
    private DisplayManager display;

    @Before
    public void openPortFile() throws Exception {
        // The stub refuses a path that does not exist, so the port file is created here, empty,
        // before any open.
        port = File.createTempFile("vfd", ".port");
        // The stub reads this property at open time and uses it in place of the path
        // DisplayManager passes.
        System.setProperty("deviceApi.port", port.getPath());
        display = new DisplayManager();
    }

    @After
    public void removePortFile() {
        // Clearing the property keeps later opens from writing to a file that is about to be
        // deleted.
        System.clearProperty("deviceApi.port");
        port.delete();
    }

    private void opened() {
        assertEquals(Sucess_OK, display.open());
    }

    /**
     * The stub opens the file for appending, so all of a test's writes pile up in order. Comparing
     * the whole file catches a frame that was sent twice or a write that should never have
     * happened. Called with no arguments, it asserts that nothing was sent.
     */
    private void assertPort(int... expected) throws Exception {
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++) {
            // The cast keeps the low byte, so 0xFF becomes byte -1, which matches what sendCommand
            // writes.
            bytes[i] = (byte) expected[i];
        }
        assertArrayEquals(bytes, Files.readAllBytes(port.toPath()));
    }

    @Test
    public void openThenClose() throws Exception {
        assertEquals(Sucess_OK, display.open());
        assertEquals(Sucess_OK, display.close());
        // After close the manager counts as not open again, so commands are refused and no bytes
        // reach the file.
        assertEquals(Error_Not_Open, display.clearText());
        assertPort();
    }

    @Test
    public void initialize() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.initialize());
        assertPort(0x1B, 0x40);
    }

    @Test
    public void setWorkModeSendsItsFrameOnce() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.setWorkMode(VerticalScrollMode));
        assertPort(0x1B, 0x12);
    }

    @Test
    public void lineDisplay() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.lineDisplay(UpperLine, "HELLO"));
        assertEquals(Sucess_OK, display.lineDisplay(LowerLine, ""));
        // Each line frame is 0x1B 0x51, a selector (0x41 for UpperLine, 0x42 for LowerLine), the
        // text, then 0x0D. An empty string still sends the header and the 0x0D.
        assertPort(0x1B, 0x51, 0x41, 'H', 'E', 'L', 'L', 'O', 0x0D, 0x1B, 0x51, 0x42, 0x0D);
    }

    @Test
    public void displayUpperAndScroll() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.displayUpperAndScroll("SCROLL"));
        assertPort(0x1B, 0x51, 0x44, 'S', 'C', 'R', 'O', 'L', 'L', 0x0D);
    }

    @Test
    public void displayText() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.displayText("AB"));
        assertPort('A', 'B');
    }

    @Test
    public void moveCursorAndMovePosition() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.moveCursor(Move_Home));
        assertEquals(Sucess_OK, display.movePosition(20, 2));
        // The position bytes are the raw arguments, so column 20 is sent as 0x14 and row 2 as
        // 0x02.
        assertPort(0x1B, 0x5B, 0x48, 0x1B, 0x6C, 0x14, 0x02);
    }

    @Test
    public void showCursorSendsItsFrameOnce() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.showCursor(true));
        assertEquals(Sucess_OK, display.showCursor(false));
        assertPort(0x1B, 0x5F, 0x01, 0x1B, 0x5F, 0x00);
    }

    @Test
    public void createAndDestroyWindow() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.createWindow(1, 10, 2));
        assertEquals(Sucess_OK, display.destroyWindow());
        // The frame after 0x57 carries 0x01 and then the three arguments (1, 10, 2 as 0x0A) on
        // create, and just 0x00 on destroy.
        assertPort(0x1B, 0x57, 0x01, 0x01, 0x0A, 0x02, 0x1B, 0x57, 0x00);
    }

    @Test
    public void clearTextAndCurrentLine() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.clearText());
        assertEquals(Sucess_OK, display.clearCurrentLine());
        assertPort(0x0C, 0x18);
    }

    @Test
    public void setBrightnessKeepsTheLowByte() throws Exception {
        opened();
        // 260 is 0x104, and only its low byte 0x04 is sent; nothing rejects a value over 255.
        assertEquals(Sucess_OK, display.setBrightness(260));
        assertPort(0x1B, 0x2A, 0x04);
    }

    @Test
    public void sendCommand() throws Exception {
        opened();
        assertEquals(Sucess_OK, display.sendCommand(new byte[] {0x1B, 0x40, (byte) 0xFF}));
        assertPort(0x1B, 0x40, 0xFF);
    }

    @Test
    public void versionAndInstance() {
        assertEquals("Pat215 VFD version 1.0.0", display.getSdkVersion());
        // The two separate managers return the identical object, so the instance is shared rather
        // than kept per manager.
        assertSame(display.getInstance(), new DisplayManager().getInstance());
    }

    @Test
    public void everyCommandIsRefusedBeforeOpen() throws Exception {
        int[] codes = {
                display.initialize(), display.setWorkMode(0), display.lineDisplay(3, null),
                display.displayUpperAndScroll(null), display.moveCursor(0), display.movePosition(0, 0),
                display.displayText(null), display.createWindow(5, 1, 3), display.destroyWindow(),
                display.clearText(), display.clearCurrentLine(), display.setBrightness(1),
                display.showCursor(true), display.sendCommand(null)};
        for (int code : codes) {
            assertEquals(Error_Not_Open, code);
        }
        assertPort();
    }

    @Test
    public void rejectedArgumentsSendNothing() throws Exception {
        opened();
        assertEquals(Error_Work_Mode, display.setWorkMode(20));
        // From these cases together with the accepted ones, a line over 20 characters is refused.
        // movePosition takes columns 1 to 20 and rows 1 to 2. createWindow refuses start 11 with
        // end 10, an end of 21, and a last argument of 0.
        assertEquals(Error_Line_Out, display.lineDisplay(3, "A"));
        assertEquals(Error_Data_Out, display.lineDisplay(UpperLine, "123456789012345678901"));
        // A null lower line gives Error_Data_Out, not Error_Data_NULL as null does for
        // displayUpperAndScroll and displayText.
        assertEquals(Error_Data_Out, display.lineDisplay(LowerLine, null));
        assertEquals(Error_Data_NULL, display.displayUpperAndScroll(null));
        assertEquals(Error_Data_NULL, display.displayText(null));
        assertEquals(Error_MoveCursor_cmd, display.moveCursor(69));
        assertEquals(Error_MoveCursor_Range_Out, display.movePosition(0, 1));
        assertEquals(Error_MoveCursor_Range_Out, display.movePosition(21, 1));
        assertEquals(Error_MoveCursor_Range_Out, display.movePosition(1, 3));
        assertEquals(Error_CreateWindow_Range_Out, display.createWindow(11, 10, 1));
        assertEquals(Error_CreateWindow_Range_Out, display.createWindow(1, 21, 1));
        assertEquals(Error_CreateWindow_Range_Out, display.createWindow(1, 10, 0));
        // An empty command array counts as missing data.
        assertEquals(Error_Data_NULL, display.sendCommand(new byte[0]));
        assertPort();
    }

    @Test
    public void emptyDisplayTextWritesNothingAndFails() throws Exception {
        opened();
        // An empty string passes the null check but returns Sucess_Fail and sends no bytes.
        assertEquals(Sucess_Fail, display.displayText(""));
        assertPort();
    }

    @Test
    public void portExceptionGivesSucessError() {
        opened();
        // The test reaches into the package-visible injection field and swaps in a port whose
        // write throws. The test then shows that the manager returns Sucess_Error instead of
        // letting the exception escape.
        display.injection = new Injection() {
            @Override
            public int SerialLocalPortwriteLength(byte[] buffer, int length) {
                throw new IllegalStateException("port gone");
            }
        };
        assertEquals(Sucess_Error, display.clearText());
        assertEquals(Sucess_Error, display.setWorkMode(OverWriteMode));
        assertEquals(Sucess_Error, display.showCursor(true));
    }

    @Test
    public void openAndCloseFailures() {
        // Closing when nothing is open returns Sucess_Fail.
        assertEquals(Sucess_Fail, display.close());
        // Pointing the property at a file that does not exist makes the stub's open return -1.
        // Open then reports Sucess_Fail and leaves the manager not open.
        System.setProperty("deviceApi.port", port.getPath() + ".missing");
        assertEquals(Sucess_Fail, display.open());
        assertEquals(Error_Not_Open, display.initialize());
    }
}
