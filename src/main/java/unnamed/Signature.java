/*
 * Keeps one named gesture in a file-backed GestureLibrary and reloads that file on every call, so
 * isSaved, save and matches always work on what is stored right now. matches has the library's
 * recognizer score the drawn gesture against the stored entry.
 */
package unnamed;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;

import java.io.File;

/** The user's signature, kept with android.gesture in the app's files dir. */
public class Signature {
    public static final String NAME = "signature";
    // Scores of the recognizer above this count as a match.
    public static final double MIN_SCORE = 2.0;

    public static GestureLibrary load(Context context) {
        GestureLibrary library = GestureLibraries.fromFile(new File(context.getFilesDir(), NAME));
        library.load();
        return library;
    }

    public static boolean isSaved(Context context) {
        return load(context).getGestures(NAME) != null;
    }

    public static boolean save(Context context, Gesture gesture) {
        GestureLibrary library = load(context);
        // Removing the entry first keeps a single stored sample, because addGesture on its own
        // adds another sample under the same name.
        library.removeEntry(NAME);
        library.addGesture(NAME, gesture);
        return library.save();
    }

    public static boolean matches(Context context, Gesture gesture) {
        for (Prediction prediction : load(context).recognize(gesture)) {
            // An empty library gives no predictions, so the loop never runs and the result is
            // false.
            if (prediction.score > MIN_SCORE) {
                return true;
            }
        }
        return false;
    }
}
