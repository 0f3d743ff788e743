package brivario.project.rentalhouse.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import brivario.project.rentalhouse.app.activity.WelComeActivity;

/**
 * The start example (not a test; the README's start command runs it alone): with the replacement
 * server running, launches the launcher activity as the launcher intent would, runs it to its
 * first screen, prints the screen's visible texts and saves a screenshot (target/start-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelComeActivity a = launch(WelComeActivity.class, launcher).get();
        waitFor("first screen", () -> ShadowDialog.getLatestDialog() != null || a.isFinishing());
        View screen = a.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null ? dialog.getWindow().getDecorView() : null;

        System.out.println("== " + a.getClass().getSimpleName() + " (server " + server.baseUrl() + ")");
        for (String t : texts(screen)) System.out.println("   " + t);
        if (top != null) for (String t : texts(top)) System.out.println("   [dialog] " + t);

        Bitmap shot = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shot);
        screen.draw(c);
        if (top != null) {
            c.drawARGB(100, 0, 0, 0);
            c.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(c);
        }
        File out = new File("target/start-screen.png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}
