/*
 * Lets the user pick one default circle, either type 1 (school) or type 2 (company), and bind it
 * to the account. onCreateView wires three view holders per type. onViewCreated then fires two
 * getHotCircles requests. Their callbacks fill schoolCircles and companyCircles, bind the first
 * three of each into the slots, and share the hasLoaded flag so that e(true) is called only once
 * both have answered. A slot tap goes through selectItem, which records selectedItem and enables
 * the finish text view built in onCreateOptionsMenu. Finish confirms in a dialog, calls
 * bindCircle, and on success saves the binding, broadcasts it and returns name and id to the
 * caller.
 */
package com.meltavex.mimi.android.setting.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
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

public class CircleSettingTypeFragment extends ProgressFragment implements View.OnClickListener, CircleItem$CircleType {
    private TextView finishButton;
    private View schoolAddButton;
    private View companyAddButton;
    private View rootView;
    private ActionBar mActionBar;
    /**
     * One holder per fixed row in the layout, so at most three circles of each type are ever
     * shown, whatever the server returns.
     */
    CircleItemViewHolder[] schoolSlots = new CircleItemViewHolder[3];
    CircleItemViewHolder[] companySlots = new CircleItemViewHolder[3];

    View schoolContainer;
    View companyContainer;

    /**
     * Holds every CircleItem from the type 1 response, not just the three shown. The full list is
     * what onClick hands to CircleSearchFragment.
     */
    List schoolCircles = new ArrayList();
    List companyCircles = new ArrayList();
    /**
     * Stays null until a slot with a loaded circle is tapped; the finish handler does nothing
     * while it is null.
     */
    CircleItem selectedItem;
    /**
     * Shared by all four completion paths of the two requests: the first to finish sets it, the
     * second sees it set and calls e(true).
     */
    boolean hasLoaded = false;
    public static void launch(Fragment fragment) {
        TerminalActivity.startFragmentForResult(fragment, CircleSettingTypeFragment.class, null, 263);
    }
    /**
     * Exactly one slot across both types ends up checked. For example, selectItem(2, 1) checks
     * companySlots[1] and clears all three school slots plus companySlots[0] and [2]. selectedItem
     * changes only when the index has both a loaded circle and a slot; otherwise it keeps its
     * previous value. finishButton must already exist, so onCreateOptionsMenu has to have run
     * before any slot tap.
     */
    private void selectItem(int type, int index) {
        switch (type) {
            case 1:
                if (index < schoolCircles.size() && index < schoolSlots.length) {
                    selectedItem = (CircleItem) schoolCircles.get(index);
                }
                break;
            case 2:
                if (index < companyCircles.size() && index < companySlots.length) {
                    selectedItem = (CircleItem) companyCircles.get(index);
                }
                break;
        }

        // Both loops run whatever the type, so a choice in one group clears any earlier choice in
        // the other.
        for (int i = 0; i < schoolSlots.length; i++) {
            if (type == 1 && i == index) {
                schoolSlots[i].setSelected(true);
            } else {
                schoolSlots[i].setSelected(false);
            }
        }
        for (int i = 0; i < companySlots.length; i++) {
            if (type == 2 && i == index) {
                companySlots[i].setSelected(true);
            } else {
                companySlots[i].setSelected(false);
            }
        }
        finishButton.setEnabled(true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 235 is passed on unchanged, as this activity's own result,
        // and the activity closes. Any other result goes to the default handling.
        if (requestCode == 235 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_school:
                // Returns rather than breaks, though nothing follows the switch; the search
                // receives the full list for that type.
                CircleSearchFragment.startSearch(this, 1, schoolCircles);
                return;
            case R.id.all_company:
                CircleSearchFragment.startSearch(this, 2, companyCircles);
                return;
            case R.id.item_school1:
                selectItem(1, 0);
                break;
            case R.id.item_school2:
                selectItem(1, 1);
                break;
            case R.id.item_school3:
                selectItem(1, 2);
                break;

            case R.id.item_company1:
                selectItem(2, 0);
                break;
            case R.id.item_company2:
                selectItem(2, 1);
                break;
            case R.id.item_company3:
                selectItem(2, 2);
                break;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu item only anchors the custom text view that Methods.createMenuTextView builds.
        // Clicks are handled by the listener passed there, not by onOptionsItemSelected.
        MenuItem item = menu.add("完成");
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        finishButton = Methods.createMenuTextView(getActivity(), item, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedItem != null) {
                    // The message quotes the chosen circle's name.
                    String msg = String.format("确认将\"%s\"设为你的默认圈子么?10天内只能修改一次哦", selectedItem.name);
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is captured on the UI thread before the request. The
                            // response code can then save to AccountDao with a valid context even
                            // if the fragment is no longer attached by then.
                            final Activity activity = getActivity();
                            a("正在绑定");
                            b(false, true);
                            ServiceProvider.bindCircle(new INetResponse() {
                                @Override
                                public final void onResponse(INetRequest request, JsonValue jsonValue) {
                                    if (ServiceError.isSuccess((JsonObject) jsonValue)) {
                                        // The binding is saved before the liveness check, so it
                                        // persists locally even when the fragment is gone and no
                                        // result is delivered.
                                        AccountDao.saveBindCircle(activity, selectedItem.id, selectedItem.name);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Guards every getActivity() use below; after
                                                // detachment getActivity() may return null.
                                                if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                                                    getActivity().sendBroadcast(new Intent("com.meltavex.mimi.android.circle_bind"));
                                                    e(true);
                                                    AppMethods.showToast("绑定成功");

                                                    // The caller receives the bound circle as the extras
                                                    // "name" and "id".
                                                    Intent result = new Intent();
                                                    result.putExtra("name", selectedItem.name);
                                                    result.putExtra("id", selectedItem.id);
                                                    getActivity().setResult(Activity.RESULT_OK, result);
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                                                    // On failure e(true) is called, but the activity
                                                    // stays open and selectedItem is kept, so the user
                                                    // can confirm again.
                                                    e(true);
                                                }
                                            }
                                        });
                                    }
                                }
                            }, selectedItem.id);
                        }
                    }).setNegativeButton(R.string.common_cancel, null).create();
                    // Outside taps cannot dismiss the dialog, so only the two buttons end it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

            }
        });
        // Disabled until selectItem enables it, so finish cannot be pressed before any slot has
        // been chosen.
        this.finishButton.setEnabled(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called, and finishButton stays null for
        // selectItem.
        setHasOptionsMenu(true);
        // The cast requires the host to be an ActionBarActivity; a missing action bar is tolerated
        // by the null check.
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if(mActionBar!=null){
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(R.string.circle_setting_type_actionbar_title);
            mActionBar.setIcon(R.drawable.mimi_friend_mainactivity_actionbar_icon);
            mActionBar.setDisplayUseLogoEnabled(true);
        }
        // Inflated without a parent because it is not returned here. onViewCreated hands it to
        // setContentView, inside the container that super.onCreateView builds.
        rootView = inflater.inflate(R.layout.circle_setting, null);

        schoolAddButton = rootView.findViewById(R.id.all_school);
        companyAddButton = rootView.findViewById(R.id.all_company);
        schoolContainer = rootView.findViewById(R.id.schools);
        companyContainer = rootView.findViewById(R.id.companys);

        schoolAddButton.setOnClickListener(this);
        companyAddButton.setOnClickListener(this);
        // Neither container id has a case in onClick, so taps on the containers fall through the
        // switch with no effect.
        schoolContainer.setOnClickListener(this);
        companyContainer.setOnClickListener(this);

        schoolSlots[0] = new CircleItemViewHolder();
        schoolSlots[0].container = rootView.findViewById(R.id.item_school1);
        schoolSlots[0].nameView = (TextView) rootView.findViewById(R.id.name_school1);
        schoolSlots[0].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_school1);
        schoolSlots[0].container.setOnClickListener(this);

        schoolSlots[1] = new CircleItemViewHolder();
        schoolSlots[1].container = rootView.findViewById(R.id.item_school2);
        schoolSlots[1].nameView = (TextView) rootView.findViewById(R.id.name_school2);
        schoolSlots[1].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_school2);
        schoolSlots[1].container.setOnClickListener(this);

        schoolSlots[2] = new CircleItemViewHolder();
        schoolSlots[2].container = rootView.findViewById(R.id.item_school3);
        schoolSlots[2].nameView = (TextView) rootView.findViewById(R.id.name_school3);
        schoolSlots[2].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_school3);
        schoolSlots[2].container.setOnClickListener(this);

        companySlots[0] = new CircleItemViewHolder();
        companySlots[0].container = rootView.findViewById(R.id.item_company1);
        companySlots[0].nameView = (TextView) rootView.findViewById(R.id.name_company1);
        companySlots[0].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_company1);
        companySlots[0].container.setOnClickListener(this);

        companySlots[1] = new CircleItemViewHolder();
        companySlots[1].container = rootView.findViewById(R.id.item_company2);
        companySlots[1].nameView = (TextView) rootView.findViewById(R.id.name_company2);
        companySlots[1].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_company2);
        companySlots[1].container.setOnClickListener(this);

        companySlots[2] = new CircleItemViewHolder();
        companySlots[2].container = rootView.findViewById(R.id.item_company3);
        companySlots[2].nameView = (TextView) rootView.findViewById(R.id.name_company3);
        companySlots[2].checkIcon = (ImageView) rootView.findViewById(R.id.check_icon_company3);
        companySlots[2].container.setOnClickListener(this);

        // The returned view is the progress fragment's own wrapper, and rootView goes inside it
        // later. The background is set on that wrapper so it covers both the progress and content
        // states.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        contentView.setBackgroundResource(R.drawable.bg_circle_setting);
        return contentView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves exactly like the back key.
                getActivity().onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Needs rootView from onCreateView, so the ordering of those two lifecycle calls matters
        // here.
        setContentView(rootView);
        super.b(false, true);
        // The two requests differ only in the type argument (1 or 2) and the list and slots they
        // fill, and they may answer in either order.
        ServiceProvider.getHotCircles(new INetResponse() {
            @Override
            public final void onResponse(INetRequest request, JsonValue jsonValue) {
                final JsonObject json = (JsonObject) jsonValue;
                if (ServiceError.isSuccess(json)) {
                    final List list = CircleItem.parseItems(json.getJsonArray("circles"));
                    // The list is replaced before the liveness check, so the data is kept even
                    // when the view can no longer be updated.
                    schoolCircles.clear();
                    schoolCircles.addAll(list);
                    if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (schoolCircles.size() > 0) {
                                    // Binding stops at the slot count. With five circles, slots 0
                                    // to 2 show the first three, and all five stay in the list.
                                    // With an empty list, no slot is bound and the container's
                                    // visibility is left as the layout set it.
                                    for (int i = 0; i < schoolCircles.size(); i++) {
                                        CircleItem item = (CircleItem) schoolCircles.get(i);
                                        if (i >= schoolSlots.length) {
                                            break;
                                        }
                                        schoolSlots[i].bind(item);
                                    }
                                    schoolContainer.setVisibility(View.VISIBLE);
                                }

                                if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                                    // Posts the completion check as a separate, later task on the
                                    // UI thread. Because both requests finish through the UI
                                    // thread, the reads and writes of hasLoaded never interleave.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // content is shown once both the school and the company request have finished
                                            if (hasLoaded) {
                                                e(true);
                                            } else {
                                                hasLoaded = true;
                                            }

                                        }
                                    });
                                }

                            }
                        });
                    }


                } else {
                    // A failed request still counts as finished. For example, if school fails
                    // first, hasLoaded becomes true, and when company later succeeds its check
                    // calls e(true).
                    if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Same two-step completion check as the success path, so one
                                // failure still lets the second response call e(true).
                                if (hasLoaded) {
                                    e(true);
                                } else {
                                    hasLoaded = true;
                                }

                            }
                        });
                    }
                }

            }
        }, 1);

        // Fills the company side in the same way as the request above, with type 2.
        ServiceProvider.getHotCircles(new INetResponse() {
            @Override
            public final void onResponse(INetRequest request, JsonValue jsonValue) {
                final JsonObject json = (JsonObject) jsonValue;
                if (ServiceError.isSuccess(json)) {
                    final List list = CircleItem.parseItems(json.getJsonArray("circles"));
                    companyCircles.clear();
                    companyCircles.addAll(list);
                    if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Binds at most three company circles in list order; any extra
                                // entries are reachable only through the search.
                                if (companyCircles.size() > 0) {
                                    for (int i = 0; i < companyCircles.size(); i++) {
                                        CircleItem item = (CircleItem) companyCircles.get(i);
                                        if (i >= companySlots.length) {
                                            break;
                                        }
                                        companySlots[i].bind(item);
                                    }
                                    companyContainer.setVisibility(View.VISIBLE);
                                }

                                if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Whichever of the four completion paths runs second
                                            // calls e(true); the first only sets the flag.
                                            if (hasLoaded) {
                                                e(true);
                                            } else {
                                                hasLoaded = true;
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                } else {
                    // A failed company request still completes its half of the shared flag, so the
                    // outcome of the school request alone decides whether e(true) follows.
                    if (Methods.isFragmentAlive(CircleSettingTypeFragment.this)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (hasLoaded) {
                                    e(true);
                                } else {
                                    hasLoaded = true;
                                }
                            }
                        });
                    }
                }

            }
        }, 2);

    }

}
