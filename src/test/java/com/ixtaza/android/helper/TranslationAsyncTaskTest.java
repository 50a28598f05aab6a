package com.ixtaza.android.helper;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtaza.android.R;
import com.ixtaza.android.TestSupport;
import com.ixtaza.android.main.MainActivity;
import com.ixtaza.android.model.CachedTranslation;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Job 14: the translation cache and the outcomes of TranslationAsyncTask, as the app runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationAsyncTaskTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private NetworkInfo mNetwork;

    @Before
    public void setUp() throws Exception {
        TestSupport.useTranslationStandIn();
        mNetwork = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() throws Exception {
        // Points the URL setting back at the stand-in for the tests that follow.
        TestSupport.useTranslationStandIn();
    }

    /**
     * Rows live 14 days; fresh rows are used online and offline, uncached texts are missing
     * offline, partly cached input is fetched whole, expired rows are fetched again online but
     * still used offline.
     */
    @Test
    public void cachesTranslationsForFourteenDays() {
        assertEquals(asList("classroom", "cheerful"), translate(asList("Bilik Darjah", "Ceria")));
        assertFourteenDaysLeft(row("Ceria"));

        change(row("Ceria"), "stale", row("Ceria").getExpiredDate());
        assertEquals(singletonList("stale"), translate(singletonList("Ceria")));
        online(false);
        assertEquals(asList("stale", null), translate(asList("Ceria", "buku")));
        online(true);
        assertEquals(asList("cheerful", "book"), translate(asList("Ceria", "buku")));
        assertEquals("book", row("buku").getTranslation());

        change(row("Ceria"), "stale", new Date(System.currentTimeMillis() - 60000));
        online(false);
        assertEquals(singletonList("stale"), translate(singletonList("Ceria")));
        online(true);
        assertEquals(singletonList("cheerful"), translate(singletonList("Ceria")));
        assertEquals("cheerful", row("Ceria").getTranslation());
        assertFourteenDaysLeft(row("Ceria"));
    }

    /**
     * Same source and target language echo the input without storing it; empty input succeeds
     * with null.
     */
    @Test
    public void echoesSameLanguageAndAnswersEmptyInputWithNull() {
        Outcome same = run(singletonList("Ceria"), "ms", "ms");
        assertEquals(singletonList("Ceria"), same.mResult);
        assertNull(cache().where(CachedTranslation.class).equalTo("key", "ms/ms/Ceria").findFirst());

        Outcome empty = run(new ArrayList<String>(), "ms", "en");
        assertEquals(1, empty.mSuccesses);
        assertNull(empty.mResult);
    }

    /**
     * Only inputs cached under their own text are served from the cache; a null input keeps its
     * place in the result; a malformed URL setting fails once, on the main thread.
     */
    @Test
    public void matchesInputsToTheirOwnTranslations() {
        assertEquals(asList("book", "book"), translate(asList("Buku", "buku")));
        assertEquals(asList("book", "book", "table", "chair"), translate(asList("Buku", "buku", "meja", "kerusi")));
        assertEquals(asList(null, "door"), translate(asList(null, "pintu")));

        System.setProperty(TranslationAsyncTask.TRANSLATION_URL_PROPERTY, "nohttp://localhost/?key=");
        Outcome failed = run(singletonList("tingkap"), "ms", "en");
        waitMillis(500);
        assertEquals(1, failed.mFailures);
        assertTrue(failed.mError instanceof MalformedURLException);
    }

    /**
     * A request that fails calls onFailure once; the entry list then shows "-" for the tags and
     * one message, also when a row's view is reused for another entry before its request fails.
     */
    @Test
    public void failedRequestReportsOnceAndListShowsDash() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(TranslationAsyncTask.TRANSLATION_URL_PROPERTY,
                    "https://localhost:" + socket.getLocalPort() + "/closed?key=");
        }
        Outcome failed = run(singletonList("Ceria"), "ms", "en");
        waitMillis(500);
        assertEquals(0, failed.mSuccesses);
        assertEquals(1, failed.mFailures);

        // First launch writes the sample entry, whose tags cannot be translated now.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.entry_list);
        TestSupport.idleUntil(() -> list.getChildCount() > 0 && "-".equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.entry_list_translated_tag)).getText().toString()));
        // Binding the row again, as scrolling back to it does, fails again without a second message.
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        waitMillis(500);
        ViewGroup tags = list.getChildAt(0).findViewById(R.id.entry_item_tags_container);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            if (tag.getVisibility() == View.VISIBLE && tag.findViewById(R.id.entry_list_translated_tag) != null) {
                assertEquals("-", ((TextView) tag.findViewById(R.id.entry_list_translated_tag)).getText().toString());
            }
        }
        assertEquals(1, ShadowToast.shownToastCount());

        // A newer entry with one tag takes the first row's view before the sample's request fails.
        final Entry entry = new Entry();
        entry.setCreatedDate(new Date());
        entry.setSourceLanguageCode("ms");
        entry.setTargetLanguageCode("en");
        final Tag tag = new Tag();
        tag.setCreatedDate(new Date());
        tag.setSourceText("meja");
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(entry).getTags().add(realm.copyToRealm(tag)));
        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = adapter.getView(1, null, list);
        adapter.getView(0, row, list);
        waitMillis(500);
        tags = row.findViewById(R.id.entry_item_tags_container);
        assertEquals(View.VISIBLE, tags.getChildAt(0).getVisibility());
        assertEquals(View.GONE, tags.getChildAt(1).getVisibility());
    }

    private List<String> translate(List<String> inputs) {
        Outcome outcome = run(inputs, "ms", "en");
        assertEquals(0, outcome.mFailures);
        return outcome.mResult;
    }

    private Outcome run(List<String> inputs, String from, String to) {
        final Outcome outcome = new Outcome();
        new TranslationAsyncTask(mContext, inputs, from, to, outcome).execute();
        TestSupport.idleUntil(() -> outcome.mSuccesses + outcome.mFailures > 0);
        return outcome;
    }

    private static Realm cache() {
        return Realm.getInstance(new RealmConfiguration.Builder().name("translationCache.realm").build());
    }

    private static CachedTranslation row(String text) {
        return cache().where(CachedTranslation.class).equalTo("key", CachedTranslation.generateKey("ms", "en", text))
                .findFirst();
    }

    private static void change(final CachedTranslation row, final String translation, final Date expiredDate) {
        cache().executeTransaction(realm -> {
            row.setTranslation(translation);
            row.setExpiredDate(expiredDate);
        });
    }

    private static void assertFourteenDaysLeft(CachedTranslation row) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 14);
        assertTrue(Math.abs(expected.getTimeInMillis() - row.getExpiredDate().getTime()) < 60000);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean online) {
        shadowOf(connectivity()).setActiveNetworkInfo(online ? mNetwork : null);
    }

    /** Lets late callbacks arrive, so a second one would be counted. */
    private static void waitMillis(long millis) {
        final long end = System.currentTimeMillis() + millis;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static final class Outcome implements OnAsyncTaskListener<String> {
        int mSuccesses;
        int mFailures;
        List<String> mResult;
        Exception mError;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<String> items) {
            mSuccesses++;
            mResult = items;
        }

        @Override
        public void onFailure(Exception e) {
            mFailures++;
            mError = e;
        }
    }
}
