/*
 * Lists the category names of a MoreGameActivity, with one row per entry of categoryHeaders, each
 * showing that header's name.
 */
package info.miraren;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.agames.ns.dale.R;

final class MoreGameCategoryAdapter extends BaseAdapter {
    MoreGameCategoryAdapter(MoreGameActivity activity) {
        this.activity = activity;
    }

    private MoreGameActivity activity;

    @Override
	public final int getCount() {
    	
				return this.activity.categoryHeaders.size();
	}
	@Override
	public final Object getItem(int position) {
		// Rows carry no item object; getView reads categoryHeaders by position instead.
		return null;

	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (currentView == null) {
			// A recycled row is reused as is; only its text is reset below.
			currentView = activity.inflater.inflate(R.layout.moregame_category, parent, false);
		}
		
		GameCategory header = (GameCategory) this.activity.categoryHeaders.get(position);
		TextView nameView = (TextView) currentView.findViewById(R.id.header);
		nameView.setText(header.name);
		return currentView;
	}  



}
