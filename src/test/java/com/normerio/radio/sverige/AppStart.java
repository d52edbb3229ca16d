/*
 * Launches the app through Host and waits for the home list fragment to get its adapter, since
 * stations arrive from the server on other threads. It then draws the window's decor view into a
 * bitmap the size of that view and saves it as a PNG. Last it walks the view tree depth-first and
 * prints each visible, non-empty text.
 */
package com.normerio.radio.sverige;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.normerio.radio.sverige.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (not one of the tests): starts the directory server and MainActivity as a
 * device would, writes target/screen.png and prints the texts on the screen.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch();
        ListFragment home = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Without this wait the capture would show the screen before the station rows arrive.
        Host.waitFor(() -> home.getListAdapter() != null);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown also needs every ancestor to be visible, so texts inside a hidden layout are
        // left out; Button and EditText are TextViews and print too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("SCREEN: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
