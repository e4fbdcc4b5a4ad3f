package it.evtevik.cilp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as start.sh runs it (not part of the test suite): MainActivity under
 * Robolectric, against the library server at GetConnection.ServerURL. Prints the texts of the
 * screen and saves its picture as target/app-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// setup() takes the activity through create, start and resume and lays out the window, so
		// the view tree is complete when it is read below.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);

		// The bitmap takes the decor view's laid-out size; setup() has already run the first
		// layout, so both sides are above zero and createBitmap does not throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// exist there or FileOutputStream throws.
		File picture = new File("target/app-main.png");
		FileOutputStream out = new FileOutputStream(picture);
		// PNG is lossless, so the quality 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + picture.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Only visible TextViews are printed; buttons are TextViews, so their labels appear too. A
		// hidden ViewGroup's children are still walked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}
}
