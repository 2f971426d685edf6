/*
 * Drives the real launch path in a single test. The intro activity is set up and the main looper
 * is advanced half a second so its delayed start fires. The started intent is then resolved by
 * class name into whatever activity it targets, and that activity is built with the same intent.
 * Its decor view is given an exact 1080 by 1920 size, its visible texts are printed, and it is
 * drawn into a bitmap that is saved as PNG.
 */
package constant.milk.periodapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a phone does, with Robolectric as its host: IntroActivity, the splash
 * delay, then the screen it opens. Prints that screen's visible texts and writes target/start.png.
 * Run it with: mvn -B test -Dtest=AppStart -Drobolectric.graphicsMode=NATIVE (it is not part of the
 * test run; without native graphics the picture stays blank).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The half second of looper time must cover the intro's delayed start; if it is shorter,
        // no activity has been started, next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(intro).getNextStartedActivity();
        // Resolves whichever screen the intro chose from the intent's component name, so the test
        // does not need to know in advance which screen that is.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // Runs work posted during setup before the view tree is measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // An exact measure and layout give every view its size; without them the draw below would
        // paint a tree whose views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen: " + type.getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Walks depth first; an invisible or gone view hides its whole subtree, and empty texts are
     * not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
