/*
 * Tests of the services SDK against the test server set up by ServicesTestSupport: fetching a
 * page, recording two display statistics, downloading images as raw bytes, and drawing Code 128
 * barcodes. Each asynchronous call reports through its listener into a Box, either success with a
 * value or fail with an APMException. The test awaits the box and then checks both the result and,
 * through receivedFor, the requests the server got. The barcode tests read the bitmap back as bar
 * and space widths and compare them with symbol patterns from the Code 128 table.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.image.APMGetImageListener;
import com.evrara.apmservices.sdk.image.APMServicesImage;
import com.evrara.apmservices.sdk.page.APMPageListener;
import com.evrara.apmservices.sdk.page.APMServicesPage;
import com.evrara.apmservices.sdk.statistic.APMServicesStatistic;
import com.evrara.apmservices.sdk.statistic.APMStatisticListener;
import com.evrara.apmservices.utils.MediaImageLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages, statistics, images and the Code 128 barcode.
 */
public class ServicesContentTest extends ServicesTestSupport {

    @Test
    public void pageByIdComesFromItsEndpoint() {
        final Box<APMPages> box = new Box<APMPages>();
        // Page id 2 must be fetched from the page/cgu endpoint, exactly once, and yield one page
        // whose label and content match the server's data.
        APMServicesPage.page(2, new APMPageListener() {
            @Override
            public void pageSuccess(APMPages pages) {
                box.success(pages);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        assertEquals(1, receivedFor("page/cgu").size());
        assertEquals(1, box.value.size());
        assertEquals("Terms of use", box.value.get(0).getLabel());
        assertTrue(box.value.get(0).getContent().contains("no cash value"));
    }

    @Test
    public void statisticsOfDisplaysAreRecorded() {
        // Statistics are sent for the user connected here; each recorded line must end with ' by '
        // followed by that user's e-mail.
        connectAnn();
        final Box<Boolean> gift = new Box<Boolean>();
        APMServicesStatistic.statisticGiftDisplay("1", "Free coffee", new APMStatisticListener() {
            @Override
            public void statisticSuccess() {
                gift.success(true);
            }

            @Override
            public void failure(APMException exception) {
                gift.fail(exception);
            }
        });
        await(gift);
        assertNull(gift.error);
        final Box<Boolean> generosity = new Box<Boolean>();
        APMServicesStatistic.statisticGenerosityDisplay("4", "share", new APMStatisticListener() {
            @Override
            public void statisticSuccess() {
                generosity.success(true);
            }

            @Override
            public void failure(APMException exception) {
                generosity.fail(exception);
            }
        });
        await(generosity);
        assertNull(generosity.error);
        // Each statistic type is recorded exactly once, with its id and its label or tag sent as
        // named parameters.
        assertEquals(1, receivedFor("STAT giftdisplay").size());
        String giftStat = receivedFor("STAT giftdisplay").get(0);
        assertTrue(giftStat, giftStat.contains("giftID=1") && giftStat.contains("giftLabel=Free coffee")
                && giftStat.endsWith(" by ann@example.com"));
        assertEquals(1, receivedFor("STAT generositydisplay").size());
        String generosityStat = receivedFor("STAT generositydisplay").get(0);
        assertTrue(generosityStat, generosityStat.contains("generosityID=4") && generosityStat.contains("tagID=share")
                && generosityStat.endsWith(" by ann@example.com"));
    }

    private Box<byte[]> image(String path) {
        final Box<byte[]> box = new Box<byte[]>();
        // The path is appended to the test server's base URL, and the box is returned after it has
        // been awaited.
        APMServicesImage.getImage(server.baseUrl() + path, new APMGetImageListener() {
            @Override
            public void getImageSuccess(byte[] image) {
                box.success(image);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        return await(box);
    }

    @Test
    public void imageIsFetchedAsRawBytes() {
        Box<byte[]> box = image("media/coffee.png");
        assertNull(box.error);
        // The listener receives the body unchanged, so its first four bytes are the start of the
        // PNG signature: 0x89, 'P', 'N', 'G'.
        assertArrayEquals(new byte[] {(byte) 137, 'P', 'N', 'G'}, Arrays.copyOf(box.value, 4));
        // Exactly one GET for the path is recorded, so the image is fetched only once.
        assertEquals(Arrays.asList("GET /media/coffee.png"), receivedFor("/media/coffee.png"));
    }

    @Test
    public void missingImageFailsWithItsHttpStatus() {
        // The .jpg path is not served, and the failure carries the HTTP status 404 in errorCode.
        assertEquals(404, image("media/coffee.jpg").error.errorCode);
    }

    // Code 128 symbols (ISO/IEC 15417): bar, space, bar, space, bar, space widths in modules
    private static final int[] START_C = {2, 1, 1, 2, 3, 2};      // 105
    /**
     * Each data symbol is six alternating widths adding up to 11 modules, and the stop symbol is
     * seven widths adding up to 13.
     */
    private static final int[] V12 = {1, 1, 2, 2, 3, 2};          // 12
    private static final int[] V34 = {1, 3, 1, 1, 2, 3};          // 34, also 'B' in code B
    private static final int[] CODE_B = {1, 1, 4, 1, 3, 1};       // 100
    private static final int[] A = {1, 1, 1, 3, 2, 3};            // 33 = 'A' in code B
    private static final int[] V102 = {4, 1, 1, 1, 3, 1};         // 102
    private static final int[] STOP = {2, 3, 3, 1, 1, 1, 2};      // stop

    /** Widths of the bars and spaces of the first row, in modules of the given pixel size. */
    private static List<Integer> modules(Bitmap bitmap, int pixelsPerModule) {
        List<Integer> runs = new ArrayList<Integer>();
        int x = 0;
        while (x < bitmap.getWidth() && bitmap.getPixel(x, 0) != Color.BLACK) x++;
        int lastBlack = x;
        for (int i = x; i < bitmap.getWidth(); i++) {
            if (bitmap.getPixel(i, 0) == Color.BLACK) lastBlack = i;
        }
        while (x <= lastBlack) {
            int color = bitmap.getPixel(x, 0);
            int start = x;
            while (x <= lastBlack && bitmap.getPixel(x, 0) == color) x++;
            // Every run must be a whole number of modules; for example, 6 pixels at 3 px per
            // module give 2.
            assertEquals(0, (x - start) % pixelsPerModule);
            runs.add((x - start) / pixelsPerModule);
        }
        return runs;
    }

    private static List<Integer> concat(int[]... patterns) {
        List<Integer> out = new ArrayList<Integer>();
        for (int[] pattern : patterns) {
            for (int width : pattern) out.add(width);
        }
        return out;
    }

    @Test
    public void barcodeBarsFollowTheCode128Table() {
        // "1234A": start C, 12, 34, switch to code B, 'A', check (105+12+68+300+132) % 103 = 102, stop
        int modules = 11 * 6 + 13 + 10;
        // That is 89 modules: six 11-module symbols, the 13-module stop, and 10 modules without
        // bars, the first five of which are checked below as white. At 3 px each, the width is 267
        // pixels.
        Bitmap bitmap = MediaImageLoader.createBarcode("1234A", modules * 3, 40);
        assertNotNull(bitmap);
        assertEquals(modules * 3, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // The digits are encoded two at a time in code C (12, then 34), CODE_B switches sets for
        // the letter, and the check value 102 comes from the weighted sum shown above.
        assertEquals(concat(START_C, V12, V34, CODE_B, A, V102, STOP), modules(bitmap, 3));
        // quiet zone: 5 modules of white before the first bar
        assertEquals(Color.WHITE, bitmap.getPixel(5 * 3 - 1, 20));
        // Pixel 14 is the last white one and pixel 15 the first black one, so the bars start
        // exactly after 5 modules of 3 px.
        assertEquals(Color.BLACK, bitmap.getPixel(5 * 3, 20));
    }

    @Test
    public void barcodeOfFunctionCharactersInCodeBAndOfNothing() {
        assertNotNull(MediaImageLoader.createBarcode("A\u00f1B", 200, 20));
        assertNull(MediaImageLoader.createBarcode(null, 200, 20));
        assertNull(MediaImageLoader.createBarcode("caf\u00e9", 200, 20));
    }
}
