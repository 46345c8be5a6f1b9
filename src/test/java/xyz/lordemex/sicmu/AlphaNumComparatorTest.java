/*
 * Checks AlphaNumComparator, whose classId argument chooses what it orders: 0 compares strings in
 * natural order, and the other ids order solver variables, views, prefetch tasks, map entries,
 * table columns, indexes and Vorbis comment fields. Each case passes the items shuffled and
 * compares the result with the expected order.
 */
package xyz.lordemex.sicmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.constraintlayout.core.SolverVariable;
import androidx.recyclerview.widget.GapWorker;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTagField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlphaNumComparatorTest {

    /**
     * Copies the varargs first, so sorting doesn't write back into the caller's array.
     */
    private static <T> List<T> sorted(int classId, T... items) {
        List<T> list = new ArrayList<>(Arrays.asList(items));
        list.sort(new AlphaNumComparator(classId));
        return list;
    }

    @Test
    public void naturalOrder() {
        // Digit runs compare as numbers, so track2 comes before track10; digits sort before
        // letters, and a1 before a01 shows that equal numbers are still told apart.
        assertEquals(List.of("1", "a1", "a01", "b", "track2", "track10"),
            sorted(0, "track10", "b", "a01", "track2", "1", "a1"));
        // A null on either side compares as equal rather than throwing.
        assertEquals(0, AlphaNumComparator.compare(null, "a"));
        assertEquals(0, AlphaNumComparator.compare("a", null));
        assertTrue(AlphaNumComparator.compare("track2", "track10") < 0);
    }

    private static GapWorker.Task task(View view, boolean immediate, int viewVelocity, int distanceToItem) {
        GapWorker.Task task = new GapWorker.Task();
        task.view = view;
        task.immediate = immediate;
        task.viewVelocity = viewVelocity;
        task.distanceToItem = distanceToItem;
        return task;
    }

    @Test
    public void otherOrderings() {
        SolverVariable first = new SolverVariable(SolverVariable.Type.UNRESTRICTED, "a");
        SolverVariable second = new SolverVariable(SolverVariable.Type.UNRESTRICTED, "b");
        first.id = 1;
        second.id = 2;
        // Id 1 orders solver variables by ascending id.
        assertEquals(List.of(first, second), sorted(1, second, first));

        View back = new View(RuntimeEnvironment.getApplication());
        View front = new View(RuntimeEnvironment.getApplication());
        back.setZ(1);
        front.setZ(5);
        // Id 2 orders views by descending z, so the front view comes first.
        assertEquals(List.of(front, back), sorted(2, back, front));
        assertEquals(0, new AlphaNumComparator(2).compare(back, back));
        back.setTop(10);
        front.setTop(20);
        // Id 8 orders views by ascending top.
        assertEquals(List.of(back, front), sorted(8, front, back));

        GapWorker.Task none = task(null, true, 9, 0);
        GapWorker.Task immediate = task(back, true, 0, 9);
        GapWorker.Task fast = task(back, false, 5, 9);
        GapWorker.Task near = task(back, false, 1, 1);
        GapWorker.Task far = task(back, false, 1, 3);
        // Id 3 puts tasks without a view last, even when they are immediate and fast; among the
        // rest, immediate comes first, then higher velocity, then smaller distance.
        assertEquals(List.of(immediate, fast, near, far, none), sorted(3, far, none, near, fast, immediate));

        Map.Entry<Integer, String> two = Map.entry(2, "b");
        Map.Entry<Integer, String> ten = Map.entry(10, "a");
        // Ids 4 and 5 both put key 2 before key 10 while the values would give the reverse order,
        // so both order by numeric key.
        assertEquals(List.of(two, ten), sorted(4, ten, two));
        assertEquals(List.of(two, ten), sorted(5, ten, two));

        TableInfo.Column a = new TableInfo.Column("a", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY);
        TableInfo.Column b = new TableInfo.Column("b", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY);
        // Ids 6 and 7 order table columns and indexes by name.
        assertEquals(List.of(a, b), sorted(6, b, a));
        TableInfo.Index x = new TableInfo.Index("x", false, List.of("a"));
        TableInfo.Index y = new TableInfo.Index("y", false, List.of("a"));
        assertEquals(List.of(x, y), sorted(7, y, x));

        VorbisCommentTagField artist = new VorbisCommentTagField("ARTIST", "x");
        VorbisCommentTagField title = new VorbisCommentTagField("TITLE", "x");
        VorbisCommentTagField mood = new VorbisCommentTagField("MOOD", "x");
        // Id -1 ranks Vorbis fields by their key, ARTIST, then TITLE, then MOOD, which isn't
        // alphabetical.
        assertEquals(List.of(artist, title, mood), sorted(-1, mood, title, artist));
        // Id 9 also compares Vorbis fields and rejects the key NOKEY with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
            () -> new AlphaNumComparator(9).compare(new VorbisCommentTagField("NOKEY", "x"), artist));
    }
}
