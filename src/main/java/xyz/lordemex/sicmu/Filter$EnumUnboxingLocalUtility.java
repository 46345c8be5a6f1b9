/*
 * Static helpers in three groups: converting between small int codes and View visibility, turning
 * int codes into constant names, and short string, map, collection, logging and resource-release
 * helpers. from returns 2, 3 or 4 for visible, gone and invisible, the codes operationName names
 * "VISIBLE", "GONE" and "INVISIBLE". releaseQuietly and closeQuietly pick how to end a resource
 * from its runtime type. No method keeps state.
 */
package xyz.lordemex.sicmu;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.core.SolverVariable$Type$EnumUnboxingSharedUtility;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.TrackOutput;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class Filter$EnumUnboxingLocalUtility {
    /**
     * Ordinal 0 detaches the view from its parent, doing nothing when it has none; 1, 2 and 3 set
     * VISIBLE, GONE and INVISIBLE; other ordinals change nothing. Each branch logs only when
     * FragmentManager verbose logging is on.
     */
    public static final void applyState(View view, int i) {
        int ordinal = SolverVariable$Type$EnumUnboxingSharedUtility.ordinal(i);
        if (ordinal != 0) {
            if (ordinal == 1) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
            } else if (ordinal == 2) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
            } else if (ordinal == 3) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + viewGroup);
                }
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * A VISIBLE view that is fully transparent yields 4, the same code as INVISIBLE; any other
     * view maps through from(int).
     */
    public static int from(View view) {
        return (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) ? 4 : from(view.getVisibility());
    }

    /**
     * True only for codes 2 and 3.
     */
    public static final boolean randomSongOrder(int i) {
        return i == 2 || i == 3;
    }

    /**
     * Joins str, i, str2, i2 in that order: concatWithInts(3, 7, "a=", ", b=") returns "a=3, b=7".
     */
    public static String concatWithInts(int i, int i2, String str, String str2) {
        return str + i + str2 + i2;
    }

    /**
     * Codes start at 1; any code outside 1 to 9 throws NullPointerException through throw null.
     * groupingName and repeatModeName apply the same rule to their ranges.
     */
    public static String name(int i) {
        switch (i) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }

    public static String groupingName(int i) {
        if (i == 1) {
            return "ARTIST";
        }
        if (i == 2) {
            return "FOLDER";
        }
        if (i != 3) {
            if (i != 4) {
                throw null;
            }
            return "GENRE";
        }
        return "TREE";
    }

    public static String repeatModeName(int i) {
        if (i == 1) {
            return "REPEAT_ALL";
        }
        if (i == 2) {
            return "REPEAT_ONE";
        }
        if (i == 3) {
            return "REPEAT_GROUP";
        }
        if (i == 4) {
            return "REPEAT_NOT";
        }
        if (i != 5) {
            throw null;
        }
        return "STOP_AT_END_OF_TRACK";
    }

    /**
     * Unlike the methods above, unknown codes here, in operationName and in blockTypeName return
     * the text "null" instead of throwing.
     */
    public static String stateName(int i) {
        if (i == 1) {
            return "NONE";
        }
        if (i == 2) {
            return "ADDING";
        }
        if (i != 3) {
            return "null";
        }
        return "REMOVING";
    }

    public static String operationName(int i) {
        if (i == 1) {
            return "REMOVED";
        }
        if (i == 2) {
            return "VISIBLE";
        }
        if (i == 3) {
            return "GONE";
        }
        if (i != 4) {
            return "null";
        }
        return "INVISIBLE";
    }

    public static String blockTypeName(int i) {
        if (i == 1) {
            return "STREAMINFO";
        }
        if (i == 2) {
            return "PADDING";
        }
        if (i == 3) {
            return "APPLICATION";
        }
        if (i == 4) {
            return "SEEKTABLE";
        }
        if (i == 5) {
            return "VORBIS_COMMENT";
        }
        if (i == 6) {
            return "CUESHEET";
        }
        if (i != 7) {
            return "null";
        }
        return "PICTURE";
    }

    /**
     * VISIBLE gives 2, GONE 3 and INVISIBLE 4; any other int throws IllegalArgumentException
     * naming the value.
     */
    public static int from(int i) {
        if (i != View.VISIBLE) {
            if (i == View.INVISIBLE) {
                return 4;
            }
            if (i == View.GONE) {
                return 3;
            }
            throw new IllegalArgumentException(appendInt("Unknown visibility ", i));
        }
        return 2;
    }

    public static String appendInt(String str, int i) {
        return str + i;
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concat3(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    /**
     * Appends to the caller's builder, so it stays changed and the result includes its earlier
     * contents: with sb holding "n=", appendIntAndString(sb, 5, ";") returns "n=5;".
     */
    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Returns a new builder for further appending: newBuilderWithInt(5, "x", "y") holds "x5y".
     */
    public static StringBuilder newBuilderWithInt(int i, String str, String str2) {
        return new StringBuilder(str).append(i).append(str2);
    }

    public static StringBuilder newBuilderOfStrings(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    public static void logRadix(int i, int i2, int i3, int i4, int i5) {
        Util.intToStringMaxRadix(i);
        Util.intToStringMaxRadix(i2);
        Util.intToStringMaxRadix(i3);
        Util.intToStringMaxRadix(i4);
        Util.intToStringMaxRadix(i5);
    }

    /**
     * The tag is the last argument: logWarning(3, "count ", "Tag") logs "count 3" under "Tag";
     * logConcatenated uses the same order.
     */
    public static void logWarning(int i, String str, String str2) {
        androidx.media3.common.util.Log.w(str2, new StringBuilder(str).append(i).toString());
    }

    /**
     * Maps i to num, then i2 to num2, so equal keys keep num2.
     */
    public static void putIntMapping(int i, HashMap hashMap, Integer num, int i2, Integer num2) {
        hashMap.put(i, num);
        hashMap.put(i2, num2);
    }

    /**
     * Keys by the strings here: str maps to i and str2 to i2.
     */
    public static void putStringMapping(int i, HashMap hashMap, String str, int i2, String str2) {
        hashMap.put(str, i);
        hashMap.put(str2, i2);
    }

    /**
     * Iteration yields i before i2; if they are equal the entry keeps its first position but holds
     * str2.
     */
    public static void putOrderedMapping(int i, LinkedHashMap linkedHashMap, String str, int i2, String str2) {
        linkedHashMap.put(i, str);
        linkedHashMap.put(i2, str2);
    }

    /**
     * The runtime type picks the action, tested in order: an AutoCloseable is only closed, an
     * ExecutorService is shut down and awaited, anything else is released.
     */
    public static void releaseQuietly(MediaMetadataRetriever mediaMetadataRetriever) throws Exception {
        if (mediaMetadataRetriever instanceof AutoCloseable) {
            ((AutoCloseable) mediaMetadataRetriever).close();
            return;
        }
        if (mediaMetadataRetriever instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) mediaMetadataRetriever;
            // The common pool is process-wide and is left running.
            if (executorService == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = executorService.isTerminated();
            if (terminated) {
                return;
            }
            // Waits in one-day slices until termination; the first interrupt escalates to
            // shutdownNow, later ones are ignored, and the interrupt flag is restored before
            // returning.
            executorService.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException unused) {
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        mediaMetadataRetriever.release();
    }

    public static void outputFormat(Format.Builder builder, TrackOutput trackOutput) {
        trackOutput.format(builder.build());
    }

    /**
     * Follows releaseQuietly, then also recycles a TypedArray and releases a
     * MediaMetadataRetriever or MediaDrm; any other type throws IllegalArgumentException.
     */
    public static void closeQuietly(SQLiteStatement sQLiteStatement) throws Exception {
        if (sQLiteStatement instanceof AutoCloseable) {
            ((AutoCloseable) sQLiteStatement).close();
            return;
        }
        if (sQLiteStatement instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) sQLiteStatement;
            if (executorService == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = executorService.isTerminated();
            if (terminated) {
                return;
            }
            executorService.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException unused) {
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        if (sQLiteStatement instanceof TypedArray) {
            ((TypedArray) sQLiteStatement).recycle();
            return;
        }
        if (sQLiteStatement instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) sQLiteStatement).release();
        } else if ((Object) sQLiteStatement instanceof MediaDrm) {
            ((MediaDrm) (Object) sQLiteStatement).release();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Throws ClassCastException for any non-null argument.
     */
    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static void logConcatenated(String str, String str2, String str3) {
        androidx.media3.common.util.Log.w(str3, new StringBuilder(str).append(str2).toString());
    }

    public static void addFourToList(ArrayList arrayList, String str, String str2, String str3, String str4) {
        arrayList.add(str);
        arrayList.add(str2);
        arrayList.add(str3);
        arrayList.add(str4);
    }

    /**
     * Duplicates collapse, so the set grows by at most four, while addFourToList keeps all four in
     * order.
     */
    public static void addFourToSet(HashSet hashSet, String str, String str2, String str3, String str4) {
        hashSet.add(str);
        hashSet.add(str2);
        hashSet.add(str3);
        hashSet.add(str4);
    }
}
