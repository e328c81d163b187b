/*
 * Lets the user pick a circle, either from up to three circles passed in by the caller or from
 * server search results matched by name. Two static starters launch it for a result through
 * TerminalActivity. onCreate reads the arguments, and onCreateView builds the views, the text
 * watcher and the list adapter; onViewCreated then installs that view through the progress base
 * class. Each non-empty key cancels the previous search, and a reply is applied on the UI thread
 * only if its key still matches and the fragment is alive. The chosen circle lives in
 * selectedCircle, which is shared with the nested adapter and enables the done item; done either
 * opens the circle's feed or binds it on the server and returns it to the caller.
 */
package com.meltavex.mimi.android.setting.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.fragment.CircleFeedFragment;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchFragment extends ProgressFragment implements View.OnClickListener, CircleItem$CircleType {

    EditText searchInput;

    /**
     * The search request currently in flight, kept so the next keystroke can cancel it; reset to
     * null once cancelled.
     */
    INetRequest searchRequest;

    /**
     * Trimmed text of the search box, written on each edit. Network replies compare their own key
     * against it to drop stale results, and the adapter reads it to highlight matches, so it
     * starts empty rather than null.
     */
    String searchKey = "";

    ListView resultList;

    TextView emptyView;

    CircleSearchListAdapter adapter;

    /**
     * Shared by the preset rows and the result list; null means nothing is chosen and keeps the
     * done item disabled.
     */
    CircleItem selectedCircle;

    /**
     * True when started by startCrossSearch; done then opens the circle's feed instead of binding
     * it.
     */
    boolean isForCross = false;

    /**
     * Passes no "type" argument, so onCreate leaves circleType at 0 and no preset circles are
     * shown.
     */
    public static void startCrossSearch(Fragment fragment) {
        Bundle arg = new Bundle();
        arg.putBoolean("is_for_cross", true);

        TerminalActivity.startFragmentForResult(fragment, CircleSearchFragment.class, arg, 235);
    }

    /**
     * The list is raw and each element is cast to CircleItem. Bundles cannot carry these items
     * directly, so names and ids go into two parallel arrays; for two circles both arrays have
     * length 2. A null or empty list leaves both keys out, so no preset rows appear. Both starters
     * use the same request code.
     */
    public static void startSearch(Fragment fragment, int type, List circles) {
        Bundle arg = new Bundle();
        arg.putInt("type", type);

        if (circles != null && circles.size() > 0) {
            String[] names = new String[circles.size()];
            long[] ids = new long[circles.size()];

            for (int i = 0; i < circles.size(); ++i) {
                CircleItem item = (CircleItem) circles.get(i);
                names[i] = item.name;
                ids[i] = item.id;
            }

            arg.putStringArray("names", names);
            arg.putLongArray("ids", ids);
        }

        TerminalActivity.startFragmentForResult(fragment, CircleSearchFragment.class, arg, 235);
    }

    /**
     * Sent with every search request and used to choose the hint; any value other than 0 or 1
     * falls into the work branch of the switch in onCreateView.
     */
    int circleType = 0;

    /**
     * Preset circles rebuilt in onCreate from the argument arrays. Only the first three can be
     * shown, because there are three row holders.
     */
    List circles = new ArrayList();

    /**
     * Three fixed preset rows filled in onCreateView; selectItem and the text watcher touch every
     * slot, so all three must be filled before either runs.
     */
    CircleItemViewHolder[] itemHolders = new CircleItemViewHolder[3];

    /**
     * Ignores an index beyond the preset list or the slot count; with two preset circles, tapping
     * container_2 gives index 2, which is not below size 2, so nothing changes. Otherwise only the
     * tapped row is checked before the circle is recorded.
     */
    private void selectItem(int index) {
        if (index >= circles.size() || index >= itemHolders.length) {
            return;
        }

        CircleItem item = (CircleItem) circles.get(index);

        for (int i = 0; i < itemHolders.length; ++i) {
            if (i == index) {
                itemHolders[i].setSelected(true);
            } else {
                itemHolders[i].setSelected(false);
            }
        }

        setSelectedCircle(item);
    }

    /**
     * Relies on doneMenuItem having been created in onCreateOptionsMenu.
     */
    final void setSelectedCircle(CircleItem item) {
        selectedCircle = item;
        //设置菜单是否可以点击
        if (selectedCircle == null) {
            doneMenuItem.setEnabled(false);
        } else {
            doneMenuItem.setEnabled(true);
        }
    }

    /**
     * Does nothing when no circle is selected; the message embeds the selected circle's name.
     */
    final void showConfirmDialog() {
        if (selectedCircle != null) {
            //绑定前的提醒对话框
            String msg = String.format("确认将\"%s\"设为你的默认圈子么?10天内只能修改一次哦", selectedCircle.name);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            a("正在绑定");
                            b(false, true);
                            // The network callback posts its UI work through runOnUiThread, so the
                            // activity is captured here before the request starts.
                            final FragmentActivity activity = getActivity();
                            ServiceProvider.bindCircle(new INetResponse() {
                                @Override
                                public final void onResponse(INetRequest iNetRequest, final JsonValue jsonValue) {
                                    if (ServiceError.isSuccess((JsonObject) jsonValue)) {
                                        // Saved before the UI runnable, so the local record is
                                        // written even if the fragment is gone by the time that
                                        // runnable runs.
                                        AccountDao.saveCircle(activity, selectedCircle.id, selectedCircle.name);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skips the UI steps once the fragment is no longer
                                                // alive, since they call getActivity() and touch
                                                // selectedCircle's screen.
                                                if (Methods.isFragmentAlive(CircleSearchFragment.this) == false) {
                                                    return;
                                                }

                                                //绑定成功后发送广播
                                                getActivity().sendBroadcast(new Intent("com.meltavex.mimi.android.circle_bind"));
                                                e(true);

                                                AppMethods.showToast("绑定成功");
                                                Intent data = new Intent();
                                                data.putExtra("name", selectedCircle.name);
                                                data.putExtra("id", selectedCircle.id);
                                                // The caller gets the bound circle's name and id
                                                // in the extras.
                                                getActivity().setResult(Activity.RESULT_OK, data);
                                                getActivity().finish();
                                            }
                                        });
                                    } else {
                                        // On failure there is no result and no finish; the
                                        // fragment stays open so the user can pick again.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Methods.isFragmentAlive(CircleSearchFragment.this) == false) {
                                                    return;
                                                }

                                                e(true);
                                            }
                                        });
                                    }
                                }
                            }, selectedCircle.id);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // Only the buttons or the back key can close the dialog, so a stray tap cannot dismiss
            // it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Finishes the activity without calling setResult, so the caller's request ends with
     * RESULT_CANCELED even though a feed was opened.
     */
    final void openCircleFeed() {
        if (selectedCircle != null) {
            Bundle arg = new Bundle();
            arg.putString("circleName", selectedCircle.name);
            arg.putLong("circleId", selectedCircle.id);

            TerminalActivity.showFragment(getActivity(), CircleFeedFragment.class, arg);

            getActivity().finish();
        }
    }

    /**
     * Handles only the three preset row containers, mapping them to indexes 0, 1 and 2.
     */
    @Override
    public void onClick(View v) {
        //点击条目
        switch (v.getId()) {
            case R.id.container_0:
                selectItem(0);
                break;
            case R.id.container_1:
                selectItem(1);
                break;
            case R.id.container_2:
                selectItem(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave every default in place: not cross mode, type 0 and no preset
        // circles.
        Bundle args = getArguments();
        if (args != null) {
            isForCross = args.getBoolean("is_for_cross", false);

            //圈子类型
            //普通圈,学校圈,公司圈
            circleType = args.getInt("type", 0);
            String[] names = args.getStringArray("names");
            long[] ids = args.getLongArray("ids");

            // Pairs names and ids by index and drops names that have no matching id; with three
            // names and two ids, two items are created and any extra ids are ignored.
            if (names != null && ids != null && names.length > 0 && ids.length > 0) {
                for (int i = 0; i < names.length; ++i) {
                    if (i < ids.length) {
                        CircleItem item = new CircleItem();
                        item.name = names[i];
                        item.id = ids[i];
                        circles.add(item);
                    }
                }
            }
        }
    }

    /**
     * The done item is drawn as a custom text view, whose click runs the same branch as
     * onOptionsItemSelected. It starts disabled until setSelectedCircle receives a circle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //显示完成按钮
        MenuItem doneItem = menu.add("完成");
        MenuItemCompat.setShowAsAction(doneItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        doneMenuItem = Methods.createMenuTextView(getActivity(), doneItem, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForCross) {
                    openCircleFeed();
                } else {
                    showConfirmDialog();
                }
            }
        });
        doneMenuItem.setEnabled(false);
    }

    private ActionBar mActionBar;
    private TextView doneMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        //显示icon
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            //使返回键可用
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);

            if (isForCross) {
                mActionBar.setTitle(R.string.mimi_circle_search_title);
            } else {
                mActionBar.setTitle(R.string.mimi_circle_search_title_2);
            }

            mActionBar.setIcon(R.drawable.mimi_icon);
            mActionBar.setDisplayUseLogoEnabled(true);
        }

        // Inflated without a parent because it is handed to setContentView in onViewCreated rather
        // than returned from here.
        rootView = inflater.inflate(R.layout.mimi_circle_search, null);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        searchInput = (EditText) rootView.findViewById(R.id.search_input);
        resultList = (ListView) rootView.findViewById(R.id.result_list_view);
        hintView = (TextView) rootView.findViewById(R.id.cirlce_hint);

        // The adapter and row holders used by this watcher are created further down in this
        // method, before the view is returned.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // An empty key clears the results and brings back the preset rows if there are any. A
            // non-empty key hides the preset rows and clears every selection, because a preset
            // pick is not in the result list. It then starts a new search after cancelling the old
            // one.
            @Override
            public void afterTextChanged(Editable s) {
                emptyView.setVisibility(View.GONE);
                searchKey = s.toString().trim();

                if (TextUtils.isEmpty(searchKey)) {
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    resultList.setVisibility(View.GONE);
                    if (circles.size() > 0) {
                        selectedLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    selectedLayout.setVisibility(View.GONE);

                    for (int i = 0; i < itemHolders.length; ++i) {
                        itemHolders[i].setSelected(false);
                    }

                    // Disables done, so nothing can be confirmed until a result row is tapped.
                    setSelectedCircle(null);

                    if (searchRequest != null) {
                        searchRequest.cancel(true);
                        searchRequest = null;
                    }


                    //这里是查询的基本方法
                    final FragmentActivity activity = getActivity();
                    // The request carries searchKey and circleType; the reply reads the key back
                    // from the request's "name" parameter.
                    searchRequest = ServiceProvider.searchCircles(new INetResponse() {
                        //查询之后返回的数据
                        @Override
                        public final void onResponse(INetRequest iNetRequest, JsonValue jsonData) {
                            //只处理当前搜索关键字的结果
                            String reqKey = iNetRequest.getParams().getString("name");
                            // If the user types "ab" and then "abc", a late reply for "ab" has
                            // reqKey "ab", which differs from "abc", so it is discarded.
                            if (!reqKey.equals(searchKey)) {
                                return;
                            }

                            JsonObject result = (JsonObject) jsonData;
                            // A failed reply changes nothing, so the list keeps whatever results
                            // it last showed.
                            if (ServiceError.isSuccess(result)) {
                                // This local shadows the preset-circle field; it is the JSON array
                                // from the reply.
                                final JsonArray circles = result.getJsonArray("circles");
                                if (circles != null && circles.size() > 0) {
                                    // Parsing happens on the callback's thread, and only the
                                    // adapter update is posted to the UI thread.
                                    final List circleItems = CircleItem.parseItems(circles);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Methods.isFragmentAlive(CircleSearchFragment.this) == false) {
                                                return;
                                            }

                                            adapter.replaceItems(circleItems);
                                        }
                                    });
                                } else {
                                    // A successful reply with a missing or empty array clears the
                                    // list and shows the empty view.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Methods.isFragmentAlive(CircleSearchFragment.this) == false) {
                                                return;
                                            }

                                            adapter.items.clear();
                                            adapter.notifyDataSetChanged();
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    }, searchKey, circleType);
                }
            }
        });

        // For type 0, hintView keeps the text from the layout; school and work types replace it.
        switch (circleType) {
            case 0:
                searchInput.setHint("搜索圈子");
                break;
            case 1:
                searchInput.setHint("搜索我的学校");
                hintView.setText(R.string.mimi_circle_search_hint_school);
                break;
            default:
                searchInput.setHint("搜索我的公司");
                hintView.setText(R.string.mimi_circle_search_hint_work);
                break;
        }

        // Touching the results hides the keyboard, and returning false lets the list still scroll
        // and handle taps.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppMethods.hideSoftInput(searchInput);

                return false;
            }
        });

        // The adapter holds the fragment so it can read searchKey and selectedCircle and call
        // setSelectedCircle.
        adapter = new CircleSearchListAdapter(this, getActivity());
        resultList.setAdapter(adapter);
        selectedLayout = rootView.findViewById(R.id.rencent_join_layout);
        itemHolders[0] = new CircleItemViewHolder();
        itemHolders[0].container = rootView.findViewById(R.id.container_0);
        itemHolders[0].nameView = (TextView) rootView.findViewById(R.id.name_0);
        itemHolders[0].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_0);
        itemHolders[0].container.setOnClickListener(this);
        itemHolders[1] = new CircleItemViewHolder();
        itemHolders[1].container = rootView.findViewById(R.id.container_1);
        itemHolders[1].nameView = (TextView) rootView.findViewById(R.id.name_1);
        itemHolders[1].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_1);
        itemHolders[1].container.setOnClickListener(this);
        itemHolders[2] = new CircleItemViewHolder();
        itemHolders[2].container = rootView.findViewById(R.id.container_2);
        itemHolders[2].nameView = (TextView) rootView.findViewById(R.id.name_2);
        itemHolders[2].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_2);
        itemHolders[2].container.setOnClickListener(this);

        // Shows a row for each preset circle up to three; rows past the list size keep their
        // layout visibility.
        if (circles.size() > 0) {
            selectedLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < circles.size(); ++i) {
                if (i < itemHolders.length) {
                    CircleItem item = (CircleItem) circles.get(i);
                    itemHolders[i].container.setVisibility(View.VISIBLE);
                    itemHolders[i].nameView.setText(item.name);
                }
            }
        }

        // Returns the base class's view; rootView is installed as its content in onViewCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            ret = true;
        } else {
            // Matches the done item by its title, so this string must stay equal to the one used
            // in onCreateOptionsMenu.
            if (item.getTitle().equals("完成")) {
                if (isForCross) {
                    //进入相应的圈子
                    openCircleFeed();
                } else {
                    //弹出对话框
                    showConfirmDialog();
                }
                ret = true;
            } else {
                ret = super.onOptionsItemSelected(item);
            }
        }

        return ret;
    }

    private TextView hintView;
    private View rootView;
    View selectedLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Installs the view built in onCreateView as this fragment's content.
        setContentView(rootView);
        super.b(true, false);
    }

    /**
     * Lists search results, colors the first occurrence of the key in each name, and shows the
     * check on the row whose id matches the fragment's selection.
     */
    static class CircleSearchListAdapter extends BaseAdapter {
        private int highlightColor;

        private Context mContext;

        public CircleSearchListAdapter(CircleSearchFragment fragment, Context context) {
            this.fragment = fragment;
            mContext = context;
            highlightColor = mContext.getResources().getColor(R.color.black);
        }

        final CircleSearchFragment fragment;

        List items = new ArrayList();

        private CircleItem getItemAt(int position) {
            return (CircleItem) items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change whenever replaceItems swaps the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleItemViewHolder holder = null;

            // Reuses recycled row views, with the holder stored in the view's tag.
            if (convertView == null) {
                holder = new CircleItemViewHolder();
                convertView = View.inflate(mContext, R.layout.mimi_circle_search_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
                convertView.setTag(holder);
            } else {
                holder = (CircleItemViewHolder) convertView.getTag();
            }

            final CircleItem item = getItemAt(position);

            final TextView textView = holder.nameView;
            final String nameText = item.name;

            if (!TextUtils.isEmpty(nameText)) {
                if (!TextUtils.isEmpty(fragment.searchKey)) {
                    // The match is case-sensitive and finds only the first occurrence; for name
                    // "abcab" and key "ab", start is 0 and end is 2, so only the leading "ab" is
                    // colored.
                    int start = nameText.indexOf(fragment.searchKey);
                    if (start >= 0) {
                        int end = start + fragment.searchKey.length();
                        if (end > nameText.length()) {
                            end = nameText.length();
                        }

                        SpannableString ss = new SpannableString(nameText);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(highlightColor);
                        // Inclusive-exclusive bounds color characters from start up to, but not
                        // including, end.
                        ss.setSpan(redSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        textView.setText(ss);
                    } else {
                        textView.setText(nameText);
                    }
                } else {
                    textView.setText(nameText);
                }
            }

            // The check is based on id rather than object identity, so it survives a refresh that
            // brings back the same circle as a new item.
            if (fragment.selectedCircle != null && item.id == fragment.selectedCircle.id) {
                holder.setSelected(true);
            } else {
                holder.setSelected(false);
            }

            // Records the tapped circle and redraws the list so exactly one row shows the check;
            // the preset rows are hidden during a search, so they need no update here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.setSelectedCircle(item);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Swaps the whole result set and redraws; the list argument must not be null.
         */
        public final void replaceItems(List list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }
}
