/*
 * Checks how UrlChecker turns typed input into either a site address or a search URL. The search
 * engine choice is read from the int "search_engine_name" in the "dm_preferences" preferences.
 * Each test writes that value before constructing UrlChecker.
 */
package com.zalnorio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlCheckerTest {

	@Test
	public void keepsAddressesAndTurnsWordsIntoSearch() {
		Context context = RuntimeEnvironment.getApplication();
		// With index 1 stored, the expected search URL is entry 2 of search_engines_url.
		context.getSharedPreferences("dm_preferences", 0).edit().putInt("search_engine_name", 1).commit();

		UrlChecker address = new UrlChecker(context, "example.com/page");
		assertFalse(address.isSearch());
		assertEquals("http://example.com/page", address.getValidOrSearchUrl());
		assertEquals("example.com", address.getWebSiteAdress());

		UrlChecker words = new UrlChecker(context, "fish & chips #1+2");
		assertTrue(words.isSearch());
		// Space, "&", "#" and "+" must be percent-encoded, with spaces as %20 and not "+".
		assertEquals(String.format(words.getSearchUrl(), "fish%20%26%20chips%20%231%2B2"), words.getValidOrSearchUrl());
		assertEquals(context.getResources().getTextArray(com.zalnorio.R.array.search_engines_url)[2],
				words.getSearchUrl());
	}

	@Test
	public void emptyUrlBecomesSearchAndEngineOutOfRangeIsReset() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("dm_preferences", 0).edit().putInt("search_engine_name", 9).commit();

		UrlChecker empty = new UrlChecker(context, "");
		assertTrue(empty.isSearch());
		assertEquals(String.format(empty.getSearchUrl(), ""), empty.getValidOrSearchUrl());
		// The out-of-range value 9 is expected to be replaced by 0 in the stored preferences.
		assertEquals(0, context.getSharedPreferences("dm_preferences", 0).getInt("search_engine_name", -1));
	}
}
