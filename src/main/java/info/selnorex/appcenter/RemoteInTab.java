/*
 * Shows the names of the games in GameConfig.gameListInfo as a plain list, and a tap opens the
 * tapped game's url with a view intent.
 */
package info.selnorex.appcenter;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.miraren.GameConfig;
import info.miraren.GameItem;

import java.util.ArrayList;
import java.util.List;

/** The game center's main screen: the games its repositories list; a tap opens its download. */
public class RemoteInTab extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		// Names are added in list order, so a row's position is also the game's index in
		// gameListInfo, which onListItemClick relies on.
		for (Object game : GameConfig.gameListInfo) {
			names.add(((GameItem) game).name);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		GameItem game = (GameItem) GameConfig.gameListInfo.get(position);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.url)));
	}
}
