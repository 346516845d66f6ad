package com.welnonor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.adapters.ProductAdapter;
import com.welnonor.main.MainActivity;
import com.welnonor.main.R;
import com.welnonor.main.WelcomeActivity;
import com.welnonor.model.ProductModel;
import com.welnonor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README: mvn -B -q test -Dtest=StartApp): does the host's part and no more. It
 * runs the shop server's replacement, gives the device a location fix, launches the launcher, and
 * prints what the home screen shows; a picture of the screen goes to target/start-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		setLocation(30.2745, 120.1060);

		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		waitFor(welcome::isFinishing);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		ListView products = main.findViewById(R.id.product_list);
		waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0
				&& !"".equals(SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.openTime, "")));

		System.out.println("community: " + ((TextView) main.findViewById(R.id.address)).getText());
		System.out.println("shop hours: "
				+ SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.openTime, "") + "-"
				+ SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.closeTime, ""));
		StringBuilder names = new StringBuilder();
		for (ProductModel p : ((ProductAdapter) products.getAdapter()).list) {
			names.append(names.length() > 0 ? ", " : "").append(p.getName());
		}
		System.out.println("products: " + names);

		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/start-home.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}
}
