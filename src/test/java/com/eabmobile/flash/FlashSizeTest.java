package com.eabmobile.flash;

import static org.junit.Assert.*;

import com.eabmobile.flash.swf.SwfHeader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FlashSizeTest {
    static SwfHeader parse(byte[] data) throws Exception {
        File file = File.createTempFile("stage", ".swf");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return SwfHeader.parse(file.getPath());
    }

    @Test
    public void anUncompressedHeaderGivesItsStageAndOtherFilesNone() throws Exception {
        // FWS, version 9, length, then RECT: 5 bits of size 15, xMin 0, xMax 550 * 20, yMin 0, yMax 400 * 20
        StringBuilder bits = new StringBuilder("01111");
        for (int v : new int[] { 0, 11000, 0, 8000 })
            bits.append(String.format("%15s", Integer.toBinaryString(v)).replace(' ', '0'));
        while (bits.length() % 8 != 0)
            bits.append('0');
        byte[] data = new byte[8 + bits.length() / 8];
        data[0] = 'F';
        data[1] = 'W';
        data[2] = 'S';
        data[3] = 9;
        for (int i = 0; i < bits.length() / 8; i++)
            data[8 + i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        SwfHeader header = parse(data);
        assertEquals(550, header.width);
        assertEquals(400, header.height);

        SwfHeader lzma = parse("ZWS\u0009 plus whatever follows".getBytes());
        assertEquals(0, lzma.width);
        assertEquals(0, lzma.height);
        assertEquals(0, SwfHeader.parse("/no/such/flash.swf").width);
    }

    @Test
    public void aStageIsFittedToTheHeightFirstThenTheWidth() {
        FlashConfig.screenWidth = 480;
        FlashConfig.screenHeight = 800;
        assertArrayEquals(new int[] { 800, 400 }, FlashLayout.fitToScreen(300, 600));
        assertArrayEquals(new int[] { 360, 480 }, FlashLayout.fitToScreen(800, 600));
    }
}
