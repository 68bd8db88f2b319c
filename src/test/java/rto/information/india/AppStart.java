/*
 * Robolectric builds MainActivity with native graphics, and each screen's visible texts are
 * printed while its rendered bitmap is written as a PNG. When a number is given, the test types it
 * into the search field and clicks search. It then builds VehicleActivity from the intent that was
 * started and waits for its answer. Finally it hands that activity's result code back to
 * MainActivity, so the screen can be shown again after the list reloads.
 */
package rto.information.india;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric, as the host, creates MainActivity through its lifecycle;
 * the texts on the screen are printed and its picture saved under target/. With -Dvehicle.no set,
 * that number is searched on the Vehicle details screen first and its screen shown too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String vehicleNumber = System.getProperty("vehicle.no");
        if (vehicleNumber != null) {
            show(main, "main");
            ((EditText) main.findViewById(R.id.etVehicleNo)).setText(vehicleNumber);
            main.findViewById(R.id.btnSearch).performClick();
            Intent search = shadowOf(main).getNextStartedActivity();
            VehicleActivity vehicle = Robolectric.buildActivity(VehicleActivity.class, search).setup().get();
            VehicleActivityTest.waitForAnswer(vehicle);
            show(vehicle, "vehicle");
            // RecentFragment reloads its history only on RESULT_OK, so the real result code
            // decides whether the last picture shows a new row. Idling the main looper lets that
            // reload run first.
            shadowOf(main).receiveResult(search, shadowOf(vehicle).getResultCode(), null);
            shadowOf(getMainLooper()).idle();
        }
        show(main, vehicleNumber == null ? "main" : "main-after-search");
    }

    private static void show(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==");
        printTexts(screen);
        // The bitmap takes the decor view's current width and height, so the view must already be
        // laid out for the picture to have any size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create folders, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // For PNG the quality argument is ignored, since the format is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/" + name + ".png)");
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets. With no hint this gives "[null]",
            // which the next check drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
