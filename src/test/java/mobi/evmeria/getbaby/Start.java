/*
 * Launches the app as a user would: SafeActivity is built with a launcher intent, and the intent
 * it starts is handed to MainActivity. After the main looper is drained, a recursive walk of the
 * decor view prints the home screen's visible texts. The view is then laid out at a fixed 1080 by
 * 1920 pixels, drawn into a bitmap and saved as a PNG.
 */
package mobi.evmeria.getbaby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: SafeActivity as the launcher does, then the activity it
 * starts. Prints the home screen's texts and saves a picture of it to target/screens/home.png.
 * Run alone: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so anything SafeActivity
        // starts on launch is recorded by then. The next line needs such an intent, because
        // getNextStartedActivity gives null when nothing was started.
        SafeActivity entry = Robolectric.buildActivity(SafeActivity.class, launch).setup().get();
        Intent next = Shadows.shadowOf(entry).getNextStartedActivity();
        System.out.println("SafeActivity started " + next.getComponent().getClassName());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        View root = home.get().getWindow().getDecorView();
        printTexts(root);

        // EXACTLY specs make the view the same size as the bitmap, whatever display the host
        // emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screens/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture of the home screen: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown() is true only when the view and all its ancestors are visible, so texts in
        // hidden parts of the screen are skipped, as are empty ones.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
