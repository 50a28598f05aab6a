// Stand-in for the io.realm library API, written from the app's callers (EntryListAdapter).
package io.realm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * A ListView adapter over an ordered collection. When the data is a RealmResults it refreshes
 * after each commit.
 */
public abstract class RealmBaseAdapter<T extends RealmObject> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected OrderedRealmCollection<T> adapterData;

    public RealmBaseAdapter(Context context, OrderedRealmCollection<T> data) {
        this.inflater = LayoutInflater.from(context);
        this.adapterData = data;
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(results -> notifyDataSetChanged());
        }
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
