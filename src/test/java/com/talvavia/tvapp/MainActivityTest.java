package com.talvavia.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TvHost {
	static final String[] AIR = {
			"C;177500;80;101;1;News 24;256;1920;1080;16;9;eng",
			"C;191500;60;201;2;Radio One;0;0;0;0;0;eng,fra",
			"E;101;1;-600;3600;World News;Headlines;",
			"E;101;1;3000;1800;Business;Markets;" };

	@Test
	public void job1_startWithTuner() throws Exception {
		host(TvHost.DVBT, AIR);
		start();
		scan(0);
		waitFor(() -> ((TextView) view(R.id.text_channelname)).getText().length() > 0);
		assertEquals("News 24", ((TextView) view(R.id.text_channelname)).getText().toString());
	}
}
