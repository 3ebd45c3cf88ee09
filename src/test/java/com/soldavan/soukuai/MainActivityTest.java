package com.soldavan.soukuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends ServerTestBase {

	/** J01: the app opens on home; flag 2 and 3 select cart and centre. */
	@Test
	public void opensOnHomeAndFlagPicksTheTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_a)).isChecked());

		c.newIntent(new Intent().putExtra("flag", 2));
		waitFor(() -> ((RadioButton) main.findViewById(R.id.tab_rb_b)).isChecked());
		assertTrue(main.findViewById(R.id.btn_cartLogin).isShown());

		c.newIntent(new Intent().putExtra("flag", 3));
		waitFor(() -> main.findViewById(R.id.center_login) != null);
		assertEquals(2, main.tabAdapter.getCurrentTab());
	}
}
