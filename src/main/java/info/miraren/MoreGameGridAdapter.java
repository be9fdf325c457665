/*
 * Backs the two-column game grid of a MoreGameActivity, reading rows from gridItems. Each cell
 * shows a name and a type. Its icon is loaded from a per-id file under the storage folder or from
 * imageBaseUrl plus the id, through AsyncImageLoader with a MoreGameImageCallback.
 */
package info.miraren;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.agames.ns.dale.R;

import info.selnorex.appcenter.AsyncImageLoader;
import info.selnorex.appcenter.RemoteImageView;

import java.io.File;
import java.io.IOException;

final class MoreGameGridAdapter extends BaseAdapter {
    public MoreGameGridAdapter(MoreGameActivity activity) {
        this.activity = activity;
    }

    final MoreGameActivity activity;
    
    @Override
	public final int getCount() {
				return activity.gridItems.size();
	}
	@Override
	public final Object getItem(int position) {
		return (activity.gridItems.get(position));

	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (currentView == null) {
			currentView = activity.inflater.inflate(R.layout.moregame_item, parent,false);
		}
		
		GameItem gridItem = (GameItem)activity.gridItems.get(position);
		final String iconFolder = GameConfig.getStoragePath() + "/.zzcs/suggests";
		final String localPath = iconFolder + "/" + gridItem.id + ".png";
		final String urlStr = activity.imageBaseUrl + gridItem.id + ".png";
	
		TextView tv = (TextView)currentView.findViewById(R.id.suggest_name);
			tv.setText(gridItem.name);
		tv = (TextView)currentView.findViewById(R.id.download);
			tv.setText(gridItem.type);

		
		RemoteImageView iv = (RemoteImageView)currentView.findViewById(R.id.icon);
		// Resetting to the placeholder keeps a recycled cell from showing another game's icon
		// until its own arrives.
		iv.setImageResource(com.agames.ns.dale.R.drawable.applist_snap_item_default_bg);
		String imgTag = "pic"+position;
	
		iv.setTag(imgTag);
		// A drawable handed back at once is shown now; a null keeps the placeholder.
		Drawable appIcon = isInsideFolder(iconFolder, localPath)
				? AsyncImageLoader.loadDrawable(localPath, urlStr, imgTag, new MoreGameImageCallback (this))
				: null;
		if (appIcon != null) {
			iv.setImageDrawable(appIcon);
		}
		
		
		return currentView;
	}  

	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve "..", so an id like ../x lands outside the folder and fails.
			// The added separator also rejects a sibling folder such as suggests2.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	
}
