/*
 * Shows the cross screen: a ListView of history and recommended circles, filled by two requests
 * started in onActivityCreated. Each reply sets its own flag on the fragment from a runnable on
 * the UI handler: circlesLoaded becomes 1 for history and guessLoaded becomes 16 for
 * recommendations. The success runnables then call checkLoadFinished, which acts only once both
 * flags are in. The adapter is created in onCreate, attached in onCreateView and filled by those
 * runnables, and the fragment lifecycle runs onCreate first.
 */
package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedCircleItem;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.setting.circle.CircleSearchFragment;

import java.util.ArrayList;

public class CrossFragment extends ProgressFragment {
    private ListView listView;
    CrossFragment$CrossAdapter adapter;
    int circlesLoaded = 0;
    int guessLoaded = 0;

    // Builds circle items of the given type from the "guess" or "circles" array of the response
    static ArrayList parseCircles(JsonObject response, int type) {
        // Returns an empty list, not null, when the response or its array is missing or empty.
        ArrayList list = new ArrayList();
        if (response != null) {
            // Only TYPE_VOICE reads "guess"; any other type value reads "circles".
            JsonArray circles = response.getJsonArray(type == FeedCircleItem.TYPE_VOICE ? "guess" : "circles");
            if (circles != null && circles.size() != 0) {
                for (int i = 0; i < circles.size(); i++) {
                    JsonObject circle = (JsonObject) circles.get(i);
                    FeedCircleItem item = new FeedCircleItem();
                    // The circle id is kept in timestamp, the field the adapter and the click
                    // handlers read as the id.
                    item.timestamp = circle.getNum("id");
                    item.state = type;
                    item.content = circle.getString("name");
                    circle.getNum("type");
                    list.add(item);
                }
            }
        }
        return list;
    }

    // Both requests are done once the history flag (0x01) and the recommendation flag (0x10) are set
    void checkLoadFinished() {
        // While either flag is still 0 the OR stays below 0x11, so calls made before the second
        // reply do nothing.
        if ((circlesLoaded | guessLoaded) == 0x11) {
            super.b(true, true);
            // With both loads done and no rows at all, the fixed empty text is shown.
            if (adapter != null && adapter.getCount() == 0) {
                f(true);
                setEmptyText("暂无圈子信息");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		// listView was built in onCreateView, which runs before this callback.
		setContentView(listView);
		super.b(false, true);
        // Nothing orders the two replies; the front insertion of history rows and the two separate
        // flags allow for either order.
        ServiceProvider.getCrossHistory(new CrossFragment$2(this));
        ServiceProvider.getRecommendCircles(0, new CrossFragment$3(this));
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.cross_setting);
		actionBar.setIcon(R.drawable.left_menu_logo);
		actionBar.setDisplayUseLogoEnabled(true);

		listView = new ListView(getActivity());
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setPadding(0, 0, 0, (int) getResources().getDimension(
						R.dimen.setting_dialog_padding_bottom));
        listView.setClipToPadding(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		listView.setAdapter(adapter);

		return super.onCreateView(inflater, container, savedInstanceState);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CrossFragment$CrossAdapter(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Home goes back; the search item is recognised by its title, which must equal the text
		// added in onCreateOptionsMenu.
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			result = true;
		} else if (item.getTitle().equals("搜索")) {
			CircleSearchFragment.startCrossSearch(this);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item3 = menu.add("搜索");
		item3.setIcon(R.drawable.action_bar_search);
		MenuItemCompat.setShowAsAction(item3, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}
}
