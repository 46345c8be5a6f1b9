/*
 * Orders values of several unrelated kinds, with the rule chosen by the classId fixed at
 * construction. Kind 0 is a natural string order: getChunk cuts each string into alternating runs
 * of ASCII digits and other characters, digit runs compare by numeric value and other runs by
 * String.compareTo. The other kinds each compare layout variables, views, prefetch tasks, map
 * entries, table columns and indexes, or tag fields by one or two keys.
 */
package xyz.lordemex.sicmu;

import android.view.View;

import androidx.constraintlayout.core.SolverVariable;
import androidx.recyclerview.widget.GapWorker;
import androidx.room.util.TableInfo;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

import org.jaudiotagger.audio.wav.chunk.WavInfoIdentifier;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagField;

public final class AlphaNumComparator implements Comparator {

    /**
     * Selects the branch in compare(Object, Object); 0 to 8 pick a specific kind and any other
     * value uses the tag field rule.
     */
    public final int classId;

    public AlphaNumComparator(int classId) {
        this.classId = classId;
    }

    /**
     * Chunks are taken in step from both strings and the first differing pair decides, so "track9"
     * sorts before "track10" because 9 and 10 compare as numbers. A null on either side returns 0.
     */
    public static int compare(String s1, String s2) {
        if ((s1 == null) || (s2 == null)) return 0;
        int thisMark = 0;
        int thatMark = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMark < s1Length && thatMark < s2Length) {
            int result = 0;
            String thisChunk = getChunk(s1Length, thisMark, s1);
            thisMark += thisChunk.length();
            String thatChunk = getChunk(s2Length, thatMark, s2);
            thatMark += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                int thisChunkLength = thisChunk.length();
                int thatChunkLength = thatChunk.length();
                // Aligns both runs on their last digit: for "9" against "10", counter is 2,
                // thisCounter starts at -1 and thatCounter at 0, so the first step compares a
                // padded '0' with '1' and returns -1.
                int counter = Math.max(thisChunkLength, thatChunkLength);
                // Offsets that pad the shorter chunk with leading zeros
                int thisCounter = thisChunkLength - counter;
                int thatCounter = thatChunkLength - counter;
                // The first differing digit decides
                while (thisCounter < thisChunkLength) {
                    result = (thisCounter < 0 ? '0' : thisChunk.charAt(thisCounter))
                            - (thatCounter < 0 ? '0' : thatChunk.charAt(thatCounter));
                    if (result != 0)
                        return result;
                    thisCounter++;
                    thatCounter++;
                }
            } else {
                // When only one chunk starts with a digit, character codes decide, so a digit run
                // sorts before letters but after a space or '-'.
                result = thisChunk.compareTo(thatChunk);
            }

            if (result != 0)
                return result;
        }

        // Reached when a string runs out with every chunk pair equal; padding makes "x007" equal
        // "x7" chunk for chunk, so the shorter string sorts first, here with result 2.
        int charactersDiff = s1Length - s2Length;
        if (charactersDiff != 0) {
            return charactersDiff;
        }
        // Equal-length strings whose chunks all matched, such as "01x2" and "1x02", fall back to
        // plain character order, here -1.
        return s1.compareTo(s2);
    }

    /**
     * Returns the longest run starting at marker that is all digits or all non-digits, as decided
     * by the character at marker. The caller must keep marker below length, since the first charAt
     * is unguarded; the result always holds at least one character, which is how compare advances.
     * Example: getChunk(6, 2, "ab12cd") returns "12".
     */
    public static String getChunk(int length, int marker, String s) {
        StringBuilder chunk = new StringBuilder();
        char character = s.charAt(marker);
        chunk.append(character);
        marker++;
        if (isDigit(character)) {
            while (marker < length) {
                character = s.charAt(marker);
                if (!isDigit(character)) {
                    break;
                }
                chunk.append(character);
                marker++;
            }
        } else {
            while (marker < length) {
                character = s.charAt(marker);
                if (isDigit(character)) {
                    break;
                }
                chunk.append(character);
                marker++;
            }
        }
        return chunk.toString();
    }

    /**
     * Only ASCII 0 to 9 count, so other Unicode digits are treated as text.
     */
    public static boolean isDigit(char character) {
        return character >= '0' && character <= '9';
    }

    /**
     * The objects must match the type expected for classId, or the cast throws ClassCastException.
     */
    @Override
    public final int compare(Object first, Object second) {
        switch (classId) {
            case 0 -> {
                String left = (String)first;
                String right = (String)second;
                return AlphaNumComparator.compare(left, right);
            }
            case 1 -> {
                SolverVariable variable = (SolverVariable)first;
                SolverVariable otherVariable = (SolverVariable)second;
                return variable.id - otherVariable.id;
            }
            case 2 -> {
                View view = (View)first;
                View otherView = (View)second;
                float z = view.getZ();
                float otherZ = otherView.getZ();
                // Higher Z comes first.
                if (z > otherZ) {
                    return -1;
                } else {
                    return z < otherZ ? 1 : 0;
                }
            }
            case 3 -> {
                GapWorker.Task task = (GapWorker.Task)first;
                GapWorker.Task otherTask = (GapWorker.Task)second;
                // Tasks with a view come first, then immediate tasks, then higher viewVelocity,
                // and last the smaller distanceToItem.
                if ((task.view == null) != (otherTask.view == null)) {
                    return task.view == null ? 1 : -1;
                } else if (task.immediate != otherTask.immediate) {
                    return task.immediate ? -1 : 1;
                } else {
                    int diff = otherTask.viewVelocity - task.viewVelocity;
                    if (diff != 0) {
                        return diff;
                    } else {
                        diff = task.distanceToItem - otherTask.distanceToItem;
                        return diff;
                    }
                }
            }
            case 4 -> {
                Map.Entry entry = (Map.Entry)first;
                Map.Entry otherEntry = (Map.Entry)second;
                // Ascending Integer key; Kotlin's compareValues places a null key before any
                // non-null one. Case 5 uses the same rule.
                return ComparisonsKt.compareValues((Integer)entry.getKey(), (Integer)otherEntry.getKey());
            }
            case 5 -> {
                Map.Entry entry = (Map.Entry)first;
                Map.Entry otherEntry = (Map.Entry)second;
                return ComparisonsKt.compareValues((Integer)entry.getKey(), (Integer)otherEntry.getKey());
            }
            case 6 -> {
                TableInfo.Column column = (TableInfo.Column)first;
                TableInfo.Column otherColumn = (TableInfo.Column)second;
                // Columns, and indexes in case 7, sort by name with the same null-first rule.
                return ComparisonsKt.compareValues(column.name, otherColumn.name);
            }
            case 7 -> {
                TableInfo.Index index = (TableInfo.Index)first;
                TableInfo.Index otherIndex = (TableInfo.Index)second;
                return ComparisonsKt.compareValues(index.name, otherIndex.name);
            }
            case 8 -> {
                View view = (View)first;
                View otherView = (View)second;
                return view.getTop() - otherView.getTop();
            }
            default -> {
                TagField field = (TagField)first;
                TagField otherField = (TagField)second;
                // FieldKey.valueOf throws IllegalArgumentException when a field id is not a
                // FieldKey constant name.
                WavInfoIdentifier identifier = WavInfoIdentifier.getByFieldKey(FieldKey.valueOf(field.getId()));
                WavInfoIdentifier otherIdentifier = WavInfoIdentifier.getByFieldKey(FieldKey.valueOf(otherField.getId()));
                // Fields with no WAV info identifier get Integer.MAX_VALUE and sort last, and two
                // such fields compare equal. For orders 2 and 5 the result is -3, so the field
                // with order 2 sorts first.
                return ((identifier != null) ? identifier.getPreferredWriteOrder() : Integer.MAX_VALUE) - ((otherIdentifier != null) ? otherIdentifier.getPreferredWriteOrder() : Integer.MAX_VALUE);
            }
        }
    }
}
