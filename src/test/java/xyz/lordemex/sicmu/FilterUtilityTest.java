/*
 * Sets down the behaviour of the Filter$EnumUnboxingLocalUtility helpers. These cover view-state
 * codes and their reverse mapping, names for small codes, string and collection builders, closing
 * without exceptions, a null check, and handing a built format to an extractor's TrackOutput. Each
 * test feeds fixed values and asserts the exact result, including which out-of-range codes throw
 * and which return the string "null".
 */
package xyz.lordemex.sicmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.driver.AndroidSQLiteDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilityTest {

    @Test
    public void viewStates() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        parent.addView(view);
        // Code 3 sets GONE, 4 INVISIBLE and 2 VISIBLE, while 1 detaches the view from its parent.
        Filter$EnumUnboxingLocalUtility.applyState(view, 3);
        assertEquals(View.GONE, view.getVisibility());
        Filter$EnumUnboxingLocalUtility.applyState(view, 4);
        assertEquals(View.INVISIBLE, view.getVisibility());
        Filter$EnumUnboxingLocalUtility.applyState(view, 2);
        assertEquals(View.VISIBLE, view.getVisibility());
        Filter$EnumUnboxingLocalUtility.applyState(view, 1);
        assertNull(view.getParent());
        // Applying 1 again to a view that has no parent must not throw.
        Filter$EnumUnboxingLocalUtility.applyState(view, 1);

        // from(View) gives 2 for a visible view and 4 once its alpha is zero, even though its
        // visibility is still VISIBLE.
        assertEquals(2, Filter$EnumUnboxingLocalUtility.from(view));
        view.setAlpha(0);
        assertEquals(4, Filter$EnumUnboxingLocalUtility.from(view));
        // from(int) maps visibility constants, with GONE giving 3; 5 is none of them and throws.
        assertEquals(3, Filter$EnumUnboxingLocalUtility.from(View.GONE));
        assertThrows(IllegalArgumentException.class, () -> Filter$EnumUnboxingLocalUtility.from(5));
    }

    @Test
    public void names() {
        // name covers codes 1 to 9; code 10 is past the end and shows up as NullPointerException,
        // as do the other out-of-range codes below.
        assertEquals("NONE", Filter$EnumUnboxingLocalUtility.name(1));
        assertEquals("CENTER_Y", Filter$EnumUnboxingLocalUtility.name(9));
        assertEquals("TREE", Filter$EnumUnboxingLocalUtility.groupingName(3));
        assertEquals("STOP_AT_END_OF_TRACK", Filter$EnumUnboxingLocalUtility.repeatModeName(5));
        assertThrows(NullPointerException.class, () -> Filter$EnumUnboxingLocalUtility.name(10));
        assertThrows(NullPointerException.class, () -> Filter$EnumUnboxingLocalUtility.groupingName(5));
        assertThrows(NullPointerException.class, () -> Filter$EnumUnboxingLocalUtility.repeatModeName(0));

        // Unlike the three name lookups above, these three return the string "null" for a code out
        // of range instead of throwing.
        assertEquals("REMOVING", Filter$EnumUnboxingLocalUtility.stateName(3));
        assertEquals("INVISIBLE", Filter$EnumUnboxingLocalUtility.operationName(4));
        assertEquals("PICTURE", Filter$EnumUnboxingLocalUtility.blockTypeName(7));
        assertEquals("null", Filter$EnumUnboxingLocalUtility.stateName(4));
        assertEquals("null", Filter$EnumUnboxingLocalUtility.operationName(5));
        assertEquals("null", Filter$EnumUnboxingLocalUtility.blockTypeName(8));
        assertTrue(Filter$EnumUnboxingLocalUtility.randomSongOrder(3));
    }

    @Test
    public void stringMapAndListHelpers() {
        // The ints come first and each follows its string: a, 1, b, 2.
        assertEquals("a1b2", Filter$EnumUnboxingLocalUtility.concatWithInts(1, 2, "a", "b"));
        assertEquals("abc", Filter$EnumUnboxingLocalUtility.concat3("a", "b", "c"));
        assertEquals("x1y", Filter$EnumUnboxingLocalUtility.appendIntAndString(new StringBuilder("x"), 1, "y"));
        assertEquals("a1b", Filter$EnumUnboxingLocalUtility.newBuilderWithInt(1, "a", "b").toString());

        HashMap<Object, Object> ints = new HashMap<>();
        // The leading 1 pairs with 10 and 2 with 20, so the int keys map to the int values.
        Filter$EnumUnboxingLocalUtility.putIntMapping(1, ints, 10, 2, 20);
        assertEquals(Map.of(1, 10, 2, 20), ints);
        HashMap<Object, Object> strings = new HashMap<>();
        // Here the strings are the keys and the ints their values.
        Filter$EnumUnboxingLocalUtility.putStringMapping(1, strings, "a", 2, "b");
        assertEquals(Map.of("a", 1, "b", 2), strings);
        LinkedHashMap<Object, Object> ordered = new LinkedHashMap<>();
        // The ints 9 and 1 become keys in argument order, which the LinkedHashMap makes checkable.
        Filter$EnumUnboxingLocalUtility.putOrderedMapping(9, ordered, "a", 1, "b");
        assertEquals(List.of(9, 1), new ArrayList<>(ordered.keySet()));

        ArrayList<String> list = new ArrayList<>();
        // The list keeps argument order; the set drops the repeated a.
        Filter$EnumUnboxingLocalUtility.addFourToList(list, "d", "c", "b", "a");
        assertEquals(List.of("d", "c", "b", "a"), list);
        HashSet<String> set = new HashSet<>();
        Filter$EnumUnboxingLocalUtility.addFourToSet(set, "a", "b", "a", "c");
        assertEquals(Set.of("a", "b", "c"), set);
    }

    @Test
    public void quietCloseReleaseAndRequireNull() throws Exception {
        // An in-memory database gives a real statement without any file.
        SQLiteConnection connection = new AndroidSQLiteDriver().open(":memory:");
        SQLiteStatement statement = connection.prepare("SELECT 1");
        Filter$EnumUnboxingLocalUtility.closeQuietly(statement);
        // After closeQuietly the statement is closed, so step throws.
        assertThrows(Exception.class, statement::step);
        // A null argument is rejected with IllegalArgumentException rather than skipped.
        assertThrows(IllegalArgumentException.class, () -> Filter$EnumUnboxingLocalUtility.closeQuietly(null));
        connection.close();
        // Must not throw for a retriever that was never given a source.
        Filter$EnumUnboxingLocalUtility.releaseQuietly(new android.media.MediaMetadataRetriever());

        // Accepts null and throws ClassCastException for any other value.
        Filter$EnumUnboxingLocalUtility.requireNull(null);
        assertThrows(ClassCastException.class, () -> Filter$EnumUnboxingLocalUtility.requireNull("x"));
    }

    @Test
    public void outputFormatReachesTheTrackOutput() {
        // The one-element array lets the anonymous output hand the format back to the test.
        Format[] received = new Format[1];
        TrackOutput output = new TrackOutput() {
            @Override
            public void format(Format format) {
                received[0] = format;
            }

            @Override
            public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) {
                return 0;
            }

            @Override
            public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            }

            @Override
            public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            }
        };
        // outputFormat builds the Format and passes it to output.format; the stub records only
        // that call.
        Filter$EnumUnboxingLocalUtility.outputFormat(new Format.Builder().setSampleMimeType("audio/raw").setChannelCount(2), output);
        assertEquals("audio/raw", received[0].sampleMimeType);
        assertEquals(2, received[0].channelCount);
    }
}
