/*
 * Feeds the suggested-game list of a GameEntryActivity by reading rows directly from its
 * suggestGamesShown vector, so the count and the rows follow whatever that vector holds when the
 * list asks. Each row shows a name, a type and a fixed rating. Its icon comes from a per-id file
 * under the storage folder or from suggestUrl plus the id, fetched through AsyncImageLoader with a
 * GameEntryImageCallback.
 */
package info.miraren;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.agames.ns.dale.R;

import info.selnorex.appcenter.AsyncImageLoader;
import info.selnorex.appcenter.RemoteImageView;

import java.io.File;
import java.io.IOException;

final class GameEntryAdapter extends BaseAdapter {
    GameEntryAdapter(GameEntryActivity activity) {
        this.activity = activity;
    }

    final GameEntryActivity activity;

    @Override
	public final int getCount() {
		return activity.suggestGamesShown.size();
	}
	@Override
	public final Object getItem(int position) {
		return (activity.suggestGamesShown.get(position));

	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (currentView == null) {
			currentView = activity.layoutInflater.inflate(R.layout.suggest_game, parent,false);
		}
		
		GameItem suggestGame = (GameItem)this.activity.suggestGamesShown.get(position);
		final String iconFolder = GameConfig.getStoragePath() + "/.zzcs/suggests";
		final String localPath = iconFolder + "/" + suggestGame.id + ".png";
		final String urlStr = activity.suggestUrl + suggestGame.id + ".png";
	
		TextView tv = (TextView)currentView.findViewById(R.id.suggest_name);
		tv.setText(suggestGame.name);
		tv = (TextView)currentView.findViewById(R.id.download);
		tv.setText("GameType: "+suggestGame.type);
		
		RatingBar ratingBar = (RatingBar)currentView.findViewById(R.id.game_rating);
		ratingBar.setRating(5.0f);	//default rating is 5
		
		RemoteImageView iv = (RemoteImageView)currentView.findViewById(R.id.icon);
		// The placeholder is set first so that a recycled row does not keep the previous game's
		// icon while the new one loads.
		iv.setImageResource(com.agames.ns.dale.R.drawable.applist_snap_item_default_bg);
		String imgTag = "pic"+position;
	
		iv.setTag(imgTag);
		// For id 42 the loader gets a local path ending in /.zzcs/suggests/42.png and a url of
		// suggestUrl plus 42.png. An id whose path resolves outside the folder skips loading and
		// leaves the placeholder.
		Drawable appIcon = isInsideFolder(iconFolder, localPath)
				? AsyncImageLoader.loadDrawable(localPath, urlStr, imgTag, new GameEntryImageCallback(this))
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
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	
}
