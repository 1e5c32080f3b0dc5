/*
 * Exercises helper classes outside any screen flow. The list and grid adapters are asked for rows
 * directly with a bare FrameLayout parent. The Base64 converter, flipper effects, member holder
 * and marker item are checked by plain calls. Pictures loaded from a URL arrive later, so those
 * checks poll with waitFor instead of asserting at once.
 */
package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

public class LibraryTest extends AppTestBase {

	private String picture() {
		// Builds a picture address on the service's own host by replacing the endpoint name in
		// Privaza.URL with picture/event.png.
		return Privaza.URL.replace("PrivazaService.asmx", "picture/event.png");
	}

	private static ImageView avatar(View row) {
		return (ImageView) row.findViewById(R.id.avatar);
	}

	@Test
	public void adaptersShowTheirRows() {
		startTabHost();
		Privaza home = Privaza.privazaActivity;
		FrameLayout parent = new FrameLayout(home);
		String url = picture();
		String[] titles = { "A", "B", "C", "D" };
		String[] details = { "a", "b", "c", "d" };
		// An 8 by 8 bitmap encoded once gives the adapters an image that needs no download.
		String encoded = new ConvertBase64Image().bitmapToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

		View urlRow = new LazyAdapter(home, titles, details, new String[] { url }).getView(0, null, parent);
		assertEquals("A", ((TextView) urlRow.findViewById(R.id.listTitle)).getText().toString());
		assertEquals(url, avatar(urlRow).getTag());
		waitFor("the row's picture", () -> avatar(urlRow).getDrawable() != null);
		// In "bitmap" mode the image strings are decoded as Base64, and the count follows that
		// two-entry array, not the four titles.
		LazyAdapter queue = new LazyAdapter(home, titles, details, new String[] { encoded, encoded }, "bitmap");
		assertEquals(2, queue.getCount());
		assertEquals(8, ((android.graphics.drawable.BitmapDrawable) avatar(queue.getView(1, null, parent)).getDrawable())
				.getBitmap().getWidth());
		View comment = new LazyAdapter(home, titles, details, new String[] { url }, R.layout.listcomment).getView(0, null, parent);
		assertEquals(home.convertDipToPixels(40), avatar(comment).getLayoutParams().width);

		LazyOnDemandAdaptor onDemand = new LazyOnDemandAdaptor(home, titles, details, new String[] { url, url, url, url });
		assertEquals(4, onDemand.getCount());
		assertEquals("D", ((TextView) onDemand.getView(3, null, parent).findViewById(R.id.listTitle)).getText().toString());

		View cell = new ImageAdapter(home, R.layout.gridview, new String[] { url }, 1).getView(0, null, parent);
		ImageView image = (ImageView) cell.findViewById(R.id.imgGrid);
		// Expected width is a third of the screen after 45 dip are taken off. On a 480-pixel
		// screen at density 1.0 that is (480 - 45) / 3 = 145.
		assertEquals((home.getWidthScreen() - home.convertDipToPixels(45)) / 3, image.getLayoutParams().width);
		waitFor("the cell's picture", () -> image.getDrawable() != null);
		// With 0 as the last argument the cell is expected to show the memberdefault drawable
		// right away.
		View plain = new ImageAdapter(home, R.layout.gridview, new String[] { url }, 0).getView(0, null, parent);
		assertEquals(R.drawable.memberdefault,
				shadowOf(((ImageView) plain.findViewById(R.id.imgGrid)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void base64JpegRoundTripFlipperEffectsAndSharedMember() {
		Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ConvertBase64Image convert = new ConvertBase64Image();
		Bitmap back = convert.base64ToBitmap(convert.bitmapToBase64(red, 80));
		assertEquals(20, back.getWidth());
		assertEquals(10, back.getHeight());
		assertTrue(Color.red(back.getPixel(10, 5)) > 200);

		ViewFlipper flipper = new ViewFlipper(org.robolectric.RuntimeEnvironment.getApplication());
		new FlipperEffect().slideLeft(flipper);
		assertTrue(flipper.getInAnimation() instanceof TranslateAnimation);
		assertEquals(300, flipper.getOutAnimation().getDuration());
		new FlipperEffect().slideStop(flipper);
		assertNull(flipper.getInAnimation());

		// A second MemberLogged instance reads the UIN set through the first, so the value is
		// shared between instances.
		new MemberLogged().setUIN("42");
		assertEquals("42", new MemberLogged().getUIN());
		assertEquals(3, new MarkerItem("Stage", 3).getNumEvent());
	}
}
