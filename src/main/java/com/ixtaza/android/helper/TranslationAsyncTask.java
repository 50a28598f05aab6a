/*
 * Translates a list of texts between two language codes on a background thread, checking a Realm
 * cache before one batched HTTP GET. The constructor reads connectivity once. doInBackground fills
 * a per-input map from unexpired cache rows (any rows when offline), deletes expired ones, and
 * answers from that map when every input is covered or there is no network. Otherwise it requests
 * all non-null inputs, parses the JSON reply, caches each pair for fourteen days and returns
 * translations in input order. Failures go into mException, which onPostExecute uses on the main
 * thread to choose between the listener's onSuccess and onFailure.
 */
package com.ixtaza.android.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtaza.android.model.CachedTranslation;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link AsyncTask} subclass to make network call with Google Translate API.
 * It fetches a list of {@link String} and perform translation in the background thread.
 */
public class TranslationAsyncTask extends AsyncTask<String, Void, List<String>> {

    private static final String LOG_TAG = TranslationAsyncTask.class.getName();

    /**
     * A list of {@link String} which needs to be translated in this {@link AsyncTask}.
     */
    private List<String> mInputTexts;

    /**
     * The language codes are sent as the source and target URL parameters, and they also filter
     * and key the cache rows.
     */
    private String mSourceLanguageCode;
    private String mTargetLanguageCode;
    /**
     * Optional; each callback call is skipped when this is null.
     */
    private OnAsyncTaskListener<String> mOnAsyncTaskListener;
    /**
     * Written by the background helpers and read once in onPostExecute. Any non-null value sends
     * onFailure instead of onSuccess, even when a result list was also produced, for example when
     * closing the response stream fails after a full read.
     */
    private Exception mException;
    /**
     * Each doInBackground call opens a Realm from this configuration on its own thread and closes
     * it on every return path after it was opened.
     */
    private RealmConfiguration mRealmConfiguration =
            new RealmConfiguration.Builder().name("translationCache.realm").build();

    /**
     * Ends with "key=", so API_KEY is appended directly and the other parameters follow with "&".
     */
    private static final String BASE_URL = "https://www.googleapis.com/language/translate/v2?key=";

    /**
     * System property that, when set, replaces BASE_URL, e.g. to point at a local stand-in service.
     */
    public static final String TRANSLATION_URL_PROPERTY = "com.ixtaza.android.translationUrl";

    /**
     * Google Translate API key.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Captured once in the constructor, not when the task executes. It decides both whether
     * expired cache rows are still served and whether a request is attempted.
     */
    private boolean isConnectionAvailable;

    /**
     * The context is used only here to read connectivity and is not kept.
     */
    public TranslationAsyncTask(Context context, List<String> inputTexts,
                                String sourceLanguageCode, String targetLanguageCode,
                                OnAsyncTaskListener onAsyncTaskListener) {
        mInputTexts = inputTexts;
        mSourceLanguageCode = sourceLanguageCode;
        mTargetLanguageCode = targetLanguageCode;
        mOnAsyncTaskListener = onAsyncTaskListener;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no default network, which counts as offline.
        isConnectionAvailable = ((activeNetwork != null) && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * Returns one entry per input, in input order, or null for empty input, cancellation, no
     * encodable input, a malformed URL or a parse failure.
     */
    @Override
    protected List<String> doInBackground(String... params) {
        // An empty list yields null with no exception, so onPostExecute calls onSuccess(null).
        if (mInputTexts.isEmpty()) {
            return null;
        } else {
            // Seeding with null lets generateResults report an uncached input as null; duplicate
            // inputs share one key.
            final HashMap<String, String> cachedTranslations = new HashMap<>();
            for (String inputText : mInputTexts) {
                cachedTranslations.put(inputText, null);
            }

            final Realm realm = Realm.getInstance(mRealmConfiguration);
            String[] inputTextArray = new String[mInputTexts.size()];
            // Realm's in() filter takes an array, so the list is copied into one.
            String[] inputTexts = mInputTexts.toArray(inputTextArray);

            final RealmResults<CachedTranslation> totalCachedTranslations =
                    realm     .where(CachedTranslation.class)
                              .equalTo("sourceLanguageCode", mSourceLanguageCode)
                              .equalTo("targetLanguageCode", mTargetLanguageCode)
                              .in("sourceText", inputTexts)
                              .findAll();

            // Starts at the number of matching rows and drops by one for each expired row deleted
            // below, so it ends as the count of rows still usable.
            int numberOfCachedTranslations = totalCachedTranslations.size();

            for (final CachedTranslation cachedTranslation : totalCachedTranslations) {
                // A row is kept when the device is offline or its expiry has not yet passed. For
                // example, an expired row is still served offline, but online it is deleted so its
                // text is fetched again.
                if (!isConnectionAvailable || !cachedTranslation.getExpiredDate().before(Calendar.getInstance().getTime())) {
                    cachedTranslations.put(cachedTranslation.getSourceText(), cachedTranslation.getTranslation());
                } else {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            cachedTranslation.deleteFromRealm();
                        }
                    });
                    numberOfCachedTranslations--;
                }
            }

            // Equal counts take the short path without scanning the inputs.
            if (numberOfCachedTranslations == mInputTexts.size()) {
                realm.close();
                return generateResults(cachedTranslations);
            } else if ((numberOfCachedTranslations < mInputTexts.size())) {
                // The input may contain duplicate values, e.g. [a, a, b], so the number of cached
                // translations can be lower than mInputTexts.size() even when every input is cached.
                int numberOfTimesOccur = 0;
                // For [a, a, b] with only a cached, the row count is 1 and this loop counts 2 of
                // 3, so the request still runs. Once b is cached too, it counts 3 and the map is
                // returned.
                for (String inputText : mInputTexts) {
                    if (cachedTranslations.get(inputText) != null) {
                        numberOfTimesOccur++;
                    }
                }

                // Counts the inputs that have a usable cached translation; only when every input
                // has one is the cached map returned without a request.
                if (numberOfTimesOccur == mInputTexts.size()) {
                    realm.close();
                    return generateResults(cachedTranslations);
                }
            }

            if (!isConnectionAvailable) {
                realm.close();
                //if there is no network available, just returns results that are in hashMap
                return generateResults(cachedTranslations);
            }

            // Checked only after the cache paths, so a cancelled task can still return cached
            // results. A cancelled task's result goes to onCancelled rather than onPostExecute, as
            // AsyncTask defines.
            if (isCancelled()) {
                realm.close();
                return null;
            }

            // The request carries every non-null input, including ones already cached, so reply
            // positions line up with the non-null inputs. A list of only nulls gives a null URL
            // and a null result.
            String urlForTranslation = getUrlForTranslation(mInputTexts, mSourceLanguageCode, mTargetLanguageCode);
            if (urlForTranslation == null) {
                realm.close();
                return null;
            } else {
                // Checked after the URL is built, so the same-language echo is still skipped when
                // no input could be encoded. Echoed inputs are not cached, and the comparison
                // ignores case, so "EN" matches "en".
                if (mSourceLanguageCode.equalsIgnoreCase(mTargetLanguageCode)) {
                    realm.close();
                    List<String> results = new ArrayList<>();
                    for (String inputText : mInputTexts) {
                        results.add(inputText);
                    }
                    return results;
                } else {
                    // createUrl records a MalformedURLException in mException before returning
                    // null.
                    URL url = createUrl(urlForTranslation);

                    if (url == null || isCancelled()) {
                        realm.close();
                        return null;
                    }

                    // Stays empty if the request fails, because makeHttpRequest records the
                    // IOException itself. Parsing "" then throws JSONException, giving a null
                    // result with mException already set.
                    String jsonResponse = "";
                    try {
                        jsonResponse = makeHttpRequest(url);
                    } catch (IOException e) {
                        mException = e;
                    }

                    try {
                        // Expects a reply shaped like
                        // {"data":{"translations":[{"translatedText":...}, ...]}}; a missing key
                        // throws JSONException.
                        JSONObject baseJsonResponse = new JSONObject(jsonResponse);
                        JSONObject responseData = baseJsonResponse.getJSONObject("data");
                        JSONArray translationArray = responseData.getJSONArray("translations");

                        List<String> translationsInString = new ArrayList<>();
                        // Extract the translated text of every translation object
                        for (int i = 0; i < translationArray.length(); i++) {
                            JSONObject responseTranslations = translationArray.getJSONObject(i);
                            String translatedContent = responseTranslations.getString("translatedText");
                            translationsInString.add(translatedContent);
                        }
                        // Null inputs are not sent, so each gets a null translation at its own index.
                        for (int i = 0; i < mInputTexts.size(); i++) {
                            if (mInputTexts.get(i) == null) {
                                // Inserting in ascending index order shifts later entries right:
                                // inputs [a, null, b] with the reply [A, B] become [A, null, B].
                                translationsInString.add(i, null);
                            }
                        }

                        // Initiates a transaction to save all input and translation as a translation cache
                        // Pairs each input with the translation at the same index, so this relies
                        // on the response array matching the sent inputs in length and order. Null
                        // inputs are not cached.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                for (int i = 0; i < mInputTexts.size(); i++) {
                                    String inputText = mInputTexts.get(i);
                                    if (inputText == null) {
                                        continue;
                                    }
                                    String translatedContent = translationsInString.get(i);
                                    String key = CachedTranslation.generateKey(mSourceLanguageCode, mTargetLanguageCode, inputText);

                                    CachedTranslation cachedTranslation = new CachedTranslation();
                                    Calendar expiredDate = Calendar.getInstance();
                                    // Expiry is set fourteen days after the save and is compared
                                    // with the current time on later runs.
                                    expiredDate.add(Calendar.DAY_OF_MONTH, 14);
                                    cachedTranslation.setExpiredDate(expiredDate.getTime());
                                    cachedTranslation.setKey(key);
                                    cachedTranslation.setSourceLanguageCode(mSourceLanguageCode);
                                    cachedTranslation.setTargetLanguageCode(mTargetLanguageCode);
                                    cachedTranslation.setSourceText(inputText);
                                    cachedTranslation.setTranslation(translatedContent);

                                    // copyToRealmOrUpdate overwrites a stored row with the same
                                    // primary key, so a refetched text gets a new translation and
                                    // expiry rather than a second row.
                                    realm.copyToRealmOrUpdate(cachedTranslation);
                                }
                            }
                        });
                        realm.close();
                        return translationsInString;
                    } catch (JSONException e) {
                        // The result is null and mException holds this parse error, replacing any
                        // IOException stored earlier, so the listener gets onFailure.
                        Log.e(LOG_TAG, "Problem parsing the translation JSON results", e);
                        mException = e;
                        realm.close();
                        return null;
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the listener can prepare views before
        // any result arrives.
        super.onPreExecute();

        if (mOnAsyncTaskListener != null) {
            mOnAsyncTaskListener.onStart();
        }
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // Runs on the main thread once the background work returns without cancellation.
        if (mOnAsyncTaskListener != null) {
            if (mException == null) {
                mOnAsyncTaskListener.onSuccess(result);
            } else {
                mOnAsyncTaskListener.onFailure(mException);
            }
        }
    }

    /**
     * Builds BASE_URL (or the URL set in TRANSLATION_URL_PROPERTY) + key + source + target, then
     * one "&q=" per input, UTF-8 form-encoded, e.g. "good day" becomes "&q=good+day". Null inputs
     * are skipped; returns null when nothing was encoded.
     */
    private String getUrlForTranslation(List<String> inputTexts, String sourceLanguage, String targetLanguage) {
        // Each input becomes one "&q=" parameter in list order. URLEncoder.encode throws
        // NullPointerException for a null input, which is caught so that input is left out.
        List<String> encodedValues = new ArrayList<>();
        for (String inputText : inputTexts) {
            try {
                String encodedValue = "&q=" + URLEncoder.encode(inputText, "UTF-8");
                encodedValues.add(encodedValue);
            } catch (UnsupportedEncodingException e) {
                // Continue to next text if getting exception
                continue;
            } catch (NullPointerException e) {
                continue;
            }
        }

        String resultUrl;
        if (encodedValues.size() == 0) {
            resultUrl = null;
        } else {
            // Language codes are appended as given, without encoding.
            resultUrl = System.getProperty(TRANSLATION_URL_PROPERTY, BASE_URL) + API_KEY + "&source=" + sourceLanguage + "&target=" + targetLanguage;
            for (String encodedValue : encodedValues) {
                resultUrl = resultUrl.concat(encodedValue);
            }
        }
        return resultUrl;
    }

    /**
     * Returns null, after logging and recording the exception, when the string is not a valid URL.
     */
    private URL createUrl(String value) {
        URL url = null;
        try {
            url = new URL(value);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error with creating URL", e);
            // Reported once, on the main thread, by onPostExecute.
            mException = e;
            return null;
        }
        return url;
    }

    /**
     * Returns the body as text, or "" on failure. IOExceptions from connecting, reading or closing
     * are stored in mException instead of being thrown, so callers see only the empty string.
     */
    private String makeHttpRequest(URL url) throws IOException {
        String jsonResponse = "";
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Reads time out after ten seconds without data and connecting after forty-five
            // seconds; either surfaces as an IOException.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(45000 /* milliseconds */);
            urlConnection.connect();
            // HttpURLConnection throws an IOException here for an error status, so such replies
            // are recorded rather than read.
            inputStream = urlConnection.getInputStream();
            jsonResponse = readFromStream(inputStream);
        } catch (IOException e) {
            mException = e;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                // function must handle java.io.IOException here
                try {
                    inputStream.close();
                } catch (IOException e) {
                    mException = e;
                }
            }
        }

        return jsonResponse;
    }

    /**
     * Joins lines without their line breaks, which leaves JSON intact; a null stream gives "".
     */
    private String readFromStream(InputStream inputStream) throws IOException {
        StringBuilder output = new StringBuilder();
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            while (line != null) {
                output.append(line);
                line = reader.readLine();
            }
        }
        return output.toString();
    }

    /**
     * Looks each input up in order, so duplicates repeat the same translation and uncached inputs
     * appear as null. The list always has one entry per input.
     */
    private List<String> generateResults(HashMap<String, String> cachedTranslations) {
        List<String> results = new ArrayList<>();
        for (String inputText : mInputTexts) {
            String translation = cachedTranslations.get(inputText);
            results.add(translation);
        }
        return results;
    }
}
