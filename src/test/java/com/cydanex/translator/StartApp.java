/*
 * Resolves the launcher activity the manifest declares for this app's own package and drives it
 * through Robolectric until it is visible and idle. It then prints each shown text view's text, or
 * its hint when the text is empty, and renders the whole window into a 480×800 PNG. start() does
 * the launch and the rendering, and printTexts walks the view tree depth-first from the decor
 * view. The main looper is idled before anything is read, so work posted during startup has
 * already run.
 */
package com.cydanex.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: `mvn -q test -Dtest=StartApp` (not a test: surefire's default includes skip it).
 * The server stand-in runs on 127.0.0.1 (AppTestBase), the manifest's launcher activity starts, its
 * texts are printed and its picture is saved to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Limiting the intent to the app's package makes resolveActivity return this app's
        // launcher entry; if the manifest has none, launcher is null and the next lines throw
        // NullPointerException.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume, and visible() attaches the window;
        // without it isShown() in printTexts is false for every view.
        Activity activity = Robolectric.buildActivity(cls, main).setup().visible().get();
        // Runs the main-looper tasks posted during startup, such as fragment commits and handler
        // posts, so their views exist before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server stand-in: " + server.baseUrl());
        System.out.println("Started " + cls.getName() + ":");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view is measured and laid out to exactly the bitmap's 480×800, so the drawing
        // fills the picture edge to edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws FileNotFoundException.
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Visits views in preorder. Every TextView subclass, such as Button or EditText, is printed
     * when it and all its ancestors are visible. An empty text prints the hint in brackets, and a
     * null hint prints as "[null]". The recursion enters every ViewGroup whether or not it is
     * shown, but the children of a hidden group fail isShown and print nothing.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            System.out.println("  " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
