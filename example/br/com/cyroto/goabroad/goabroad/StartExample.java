package br.com.cyroto.goabroad.goabroad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import br.com.cyroto.goabroad.goabroad.model.ParentLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric, the host here, launches MainActivity as the launcher would,
 * with the real MyApplication and the bundled database. It saves target/main-screen.png and prints
 * the modules of both lists. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print("Bought", (ListView) activity.findViewById(R.id.listview));
        print("Locked", (ListView) activity.findViewById(R.id.listviewoff));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/main-screen.png");
    }

    private static void print(String title, ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(title + ": " + ((ParentLesson) list.getAdapter().getItem(i)).getName());
        }
    }
}
