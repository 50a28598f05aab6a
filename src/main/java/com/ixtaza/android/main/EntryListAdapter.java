/*
 * Binds Realm Entry rows into a list: the title, a locale-formatted date, a cached image that
 * fades in on its first display, and up to four tag slots holding each tag's source text, newest
 * first. Each bind also starts a TranslationAsyncTask for those tags, whose callbacks fill the
 * slots' translated text on the main thread. The ViewHolder keeps the row's child views and four
 * pre-inflated tag views. Its position field, set when a task starts, lets a late callback detect
 * that the row was rebound and drop its result. One shared Toast field limits failure messages
 * across rows.
 */
package com.ixtaza.android.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.ixtaza.android.R;
import com.ixtaza.android.helper.OnAsyncTaskListener;
import com.ixtaza.android.helper.TranslationAsyncTask;
import com.ixtaza.android.model.Entry;
import com.ixtaza.android.model.Tag;
import com.ixtaza.android.utilities.CustomBoldTextView;
import com.ixtaza.android.utilities.CustomTextView;
import com.ixtaza.android.utilities.SharedPreferencesManager;
import com.ixtaza.android.utilities.ThemeUtilities;
import com.ixtaza.android.utilities.WordUtilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class EntryListAdapter extends RealmBaseAdapter<Entry> implements ListAdapter {

    /**
     * Used to read the theme preference, to create each TranslationAsyncTask and to show the
     * failure toast.
     */
    private Context mContext;
    /**
     * Non-null once a failure toast has been shown and no success has arrived since. Every row's
     * failure checks it, so repeated failures show one toast until an onSuccess clears it.
     */
    private Toast mToast;

    /**
     * Images are cached in memory and on disk. resetViewBeforeLoading clears a recycled ImageView
     * so it does not show the previous row's picture while loading, and RGB_565 stores two bytes
     * per pixel.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private int mPrimaryColor;

    /**
     * One listener instance serves every row, so its first-display record spans the whole list.
     */
    private ImageLoadingListener mAnimateFirstDisplayListener = new EntryListAdapter.AnimateFirstDisplayListener();

    /**
     * Stored in each row view's tag, so findViewById and tag inflation run only when a new view is
     * created.
     */
    private static class ViewHolder {
        CustomBoldTextView mDateTextView;
        CustomBoldTextView mTitleTextView;
        ImageView mImageView;
        LinearLayout tagsContainer;
        LinearLayout tag1;
        LinearLayout tag2;
        LinearLayout tag3;
        LinearLayout tag4;
        CustomTextView tagMore;
        /**
         * Position of the latest bind whose translation task has started; callbacks compare it
         * with their own position.
         */
        int position;
    }

    public EntryListAdapter(final Context context,
                            OrderedRealmCollection<Entry> data) {

        super(context, data);
        mContext = context;

        // Get user theme preference
        int userThemePrefId = SharedPreferencesManager.getThemeIdFromUserPreferences(mContext);
        mPrimaryColor = ThemeUtilities.getPrimaryColorForCurrentTheme(mContext, userThemePrefId);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // Uses the inflater inherited from RealmBaseAdapter. attachToRoot is false because the
            // list adds the row itself.
            convertView = inflater.inflate(R.layout.entry_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.mDateTextView = (CustomBoldTextView) convertView.findViewById(R.id.entry_item_date_text_view);
            viewHolder.mTitleTextView = (CustomBoldTextView) convertView.findViewById(R.id.entry_item_title_text_view);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.entry_item_image_view);
            viewHolder.tagsContainer = (LinearLayout) convertView.findViewById(R.id.entry_item_tags_container);
            viewHolder.tagMore = (CustomTextView) convertView.findViewById(R.id.entry_item_tag_more);

            // Add view for first tag
            viewHolder.tag1 = (LinearLayout) inflater.inflate(R.layout.entry_list_tag_item,viewHolder.tagsContainer, false);
            viewHolder.tagsContainer.addView(viewHolder.tag1);

            // All four slots are inflated from the same layout and added in order, so the
            // container's children follow slot order and are never removed or re-added on later
            // binds.
            viewHolder.tag2 = (LinearLayout) inflater.inflate(R.layout.entry_list_tag_item,viewHolder.tagsContainer, false);
            viewHolder.tagsContainer.addView(viewHolder.tag2);

            viewHolder.tag3 = (LinearLayout) inflater.inflate(R.layout.entry_list_tag_item,viewHolder.tagsContainer, false);
            viewHolder.tagsContainer.addView(viewHolder.tag3);

            viewHolder.tag4 = (LinearLayout) inflater.inflate(R.layout.entry_list_tag_item,viewHolder.tagsContainer, false);
            viewHolder.tagsContainer.addView(viewHolder.tag4);

            // Also rewritten in onStart for every later bind of this view.
            viewHolder.position = position;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // adapterData is the Realm collection passed to the constructor and held by
        // RealmBaseAdapter.
        final Entry entry = adapterData.get(position);

        viewHolder.mTitleTextView.setText(entry.getTitle());

        Date createdDate = entry.getCreatedDate();
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        // getDateInstance uses the default locale's default date style.
        viewHolder.mDateTextView.setText(dateFormat.format(createdDate));

        String photoPath = entry.getImagePath();

        // The entry's image path is passed as the image URI, and the shared listener decides
        // whether to fade it in.
        ImageLoader.getInstance().displayImage(photoPath, viewHolder.mImageView, mDisplayImageOptions, mAnimateFirstDisplayListener);

        // Sort the tag
        final RealmResults<Tag> tags = entry.getTags().sort("createdDate", Sort.DESCENDING);
        final String tag1, tag2, tag3, tag4;
        // Reset on every bind because a recycled view may still show the label from a row with
        // more than four tags.
        viewHolder.tagMore.setVisibility(View.GONE);

        // The slot texts are final so the task callbacks below can read them; empty strings mark
        // unused slots.
        if (tags.size() == 0) {
            tag1 = "";
            tag2 = "";
            tag3 = "";
            tag4 = "";

        } else if (tags.size() == 1) {
            tag1 = tags.get(0).getSourceText();
            tag2 = "";
            tag3 = "";
            tag4 = "";

        } else if (tags.size() == 2) {
            tag1 = tags.get(0).getSourceText();
            tag2 = tags.get(1).getSourceText();
            tag3 = "";
            tag4 = "";

        } else if (tags.size() == 3) {
            tag1 = tags.get(0).getSourceText();
            tag2 = tags.get(1).getSourceText();
            tag3 = tags.get(2).getSourceText();
            tag4 = "";

        } else if (tags.size() == 4) {
            tag1 = tags.get(0).getSourceText();
            tag2 = tags.get(1).getSourceText();
            tag3 = tags.get(2).getSourceText();
            tag4 = tags.get(3).getSourceText();

        } else {
            // If more than 4 tags were added, display the first 3 tags,
            // then the number of remaining tags

            tag1 = tags.get(0).getSourceText();
            tag2 = tags.get(1).getSourceText();
            tag3 = tags.get(2).getSourceText();
            tag4 = "";
            viewHolder.tagMore.setVisibility(View.VISIBLE);
            // The subtraction runs before the string join: with 6 tags, 6 - 3 is 3 and the label
            // reads "3 more words", while the fourth slot stays empty.
            viewHolder.tagMore.setText(tags.size() - 3 + " more words");
        }

        // An empty or null slot text, including a tag whose source text is empty, hides the slot
        // entirely.
        if (TextUtils.isEmpty(tag1)) {
            viewHolder.tag1.setVisibility(View.GONE);

        } else {
            viewHolder.tag1.setVisibility(View.VISIBLE);
            LinearLayout tagItem = viewHolder.tag1;
            CustomTextView sourceTag = tagItem.findViewById(R.id.entry_list_source_tag);
            sourceTag.setText(WordUtilities.toCamelCase(tag1));
        }

        if (TextUtils.isEmpty(tag2)) {
            viewHolder.tag2.setVisibility(View.GONE);

        } else {
            viewHolder.tag2.setVisibility(View.VISIBLE);
            LinearLayout tagItem = viewHolder.tag2;
            CustomTextView sourceTag = tagItem.findViewById(R.id.entry_list_source_tag);
            sourceTag.setText(WordUtilities.toCamelCase(tag2));
        }

        if (TextUtils.isEmpty(tag3)) {
            viewHolder.tag3.setVisibility(View.GONE);

        } else {
            viewHolder.tag3.setVisibility(View.VISIBLE);
            LinearLayout tagItem = viewHolder.tag3;
            CustomTextView sourceTag = tagItem.findViewById(R.id.entry_list_source_tag);
            sourceTag.setText(WordUtilities.toCamelCase(tag3));
        }

        if (TextUtils.isEmpty(tag4)) {
            viewHolder.tag4.setVisibility(View.GONE);
        } else {
            viewHolder.tag4.setVisibility(View.VISIBLE);
            LinearLayout tagItem = viewHolder.tag4;
            CustomTextView sourceTag = tagItem.findViewById(R.id.entry_list_source_tag);
            sourceTag.setText(WordUtilities.toCamelCase(tag4));
        }

        // Generate a list of source tags to perform a network call
        List<String> sourceTags = new ArrayList<>();
        // Collects at most five texts, indices 0 to 4. For example, with seven tags five are sent,
        // though only three slots are filled and the later results are skipped in onSuccess.
        for (int i = 0; i < tags.size() && i <= 4; i++) {
            sourceTags.add(tags.get(i).getSourceText());
        }

        // A new task starts on every bind, including rebinds of rows already translated; unexpired
        // cache rows can let these repeated tasks return without a request.
        if (entry.getTags() != null) {
            // Initiates network call for translation
            TranslationAsyncTask translationAsyncTask = new TranslationAsyncTask(
                    mContext, sourceTags, entry.getSourceLanguageCode(),
                    entry.getTargetLanguageCode(), new OnAsyncTaskListener<String>() {
                @Override
                public void onStart() {
                    // Runs on the main thread just before the task's background work. It claims
                    // the holder for this position, so a task started by an earlier bind of the
                    // same view now fails the position check in its callbacks.
                    viewHolder.position = position;

                    // Tags stay hidden until translations arrive; INVISIBLE keeps room for the
                    // filled ones of the first three slots, empty slots stay GONE.
                    viewHolder.tag1.setVisibility(TextUtils.isEmpty(tag1) ? View.GONE : View.INVISIBLE);
                    viewHolder.tag2.setVisibility(TextUtils.isEmpty(tag2) ? View.GONE : View.INVISIBLE);
                    viewHolder.tag3.setVisibility(TextUtils.isEmpty(tag3) ? View.GONE : View.INVISIBLE);
                    // The fourth slot stays hidden while loading even when it has text; onSuccess
                    // or onFailure shows it.
                    viewHolder.tag4.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<String> result) {
                    // Any success, even one with a null result, clears the toast field so the next
                    // failure shows a toast again.
                    mToast = null;

                    // A null result, such as for an entry with no tags, leaves the slots as
                    // onStart set them, with the filled ones INVISIBLE.
                    if (result == null) {
                        return;
                    }

                    // Another bind has since reused this holder for a different position (its
                    // onStart overwrote viewHolder.position), so this result belongs to another
                    // row and is dropped.
                    if (viewHolder.position != position) {
                        return;
                    }

                    // Result index i fills slot i+1 for i up to 2. Index 3 fills the fourth slot
                    // only when there are fewer than five tags, because with five or more that
                    // slot is unused. Any later index stops the loop.
                    for (int i = 0; i < result.size(); i++) {

                        final CustomBoldTextView textView;

                        if (i == 0) {
                            textView = (CustomBoldTextView) viewHolder.tag1.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag1.setVisibility(View.VISIBLE);

                        } else if (i == 1) {
                            textView = (CustomBoldTextView) viewHolder.tag2.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag2.setVisibility(View.VISIBLE);

                        } else if (i == 2) {
                            textView = (CustomBoldTextView) viewHolder.tag3.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag3.setVisibility(View.VISIBLE);

                        } else if (i == 3 && tags.size() < 5) {
                            textView = (CustomBoldTextView) viewHolder.tag4.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }

                        String translation = result.get(i);
                        if (translation != null) {
                            // Whitespace around the translation is trimmed before display; a null
                            // translation, such as for an uncached text while offline, shows "-".
                            textView.setText(WordUtilities.toCamelCase(translation.trim()));
                        } else {
                            textView.setText("-");
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // As in onSuccess, a holder reused for another position is left to its own task.
                    if (viewHolder.position != position) {
                        return;
                    }

                    // Uses the same index-to-slot rule as onSuccess, marking each filled slot with
                    // "-" instead of a translation.
                    for (int i = 0; i < tags.size(); i++) {
                        final CustomBoldTextView textView;
                        if (i == 0) {
                            textView = (CustomBoldTextView) viewHolder.tag1.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag1.setVisibility(View.VISIBLE);

                        } else if (i == 1) {
                            textView = (CustomBoldTextView) viewHolder.tag2.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag2.setVisibility(View.VISIBLE);

                        } else if (i == 2) {
                            textView = (CustomBoldTextView) viewHolder.tag3.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag3.setVisibility(View.VISIBLE);

                        } else if (i == 3 && tags.size() < 5) {
                            textView = (CustomBoldTextView) viewHolder.tag4.findViewById(R.id.entry_list_translated_tag);
                            viewHolder.tag4.setVisibility(View.VISIBLE);
                        } else {
                            break;
                        }
                        textView.setText("-");
                    }

                    // Only the first failure since the last success shows a toast; the field stays
                    // set after the toast disappears.
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext, "Failed to get translation. Please check your internet connection", Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }
            });
            translationAsyncTask.execute();
        }

        return convertView;
    }

    /**
     * Fades in each image URI only on its first successful load in the process. Later loads, such
     * as after scrolling back, show the image without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, shared across adapters and never cleared here, so the record lasts for the
         * process; synchronizedList guards concurrent add and contains calls.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The 100-millisecond fade-in runs only on API level 21 and above; older
                    // versions just record the URI.
                    if(Build.VERSION.SDK_INT > 20){
                        FadeInBitmapDisplayer.animate(imageView, 100);
                    }
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
