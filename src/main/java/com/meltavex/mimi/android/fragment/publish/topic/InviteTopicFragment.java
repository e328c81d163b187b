/*
 * Lets the user pick an invitation text for one contact and send it. onCreateView reads the name
 * and phone from the arguments and prepares the action bar and progress dialog. onActivityCreated
 * then adds a contact header to the list, requests topics from the server and looks up the
 * contact's photo. A row tap picks one topic, the edit button opens an editor whose result comes
 * back in onActivityResult, and Next calls sendInvite, which starts the chat. The listener classes
 * read and write the package-private fields directly.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.utils.Methods;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 创建邀请函界面
 */

public class InviteTopicFragment extends ProgressFragment {

    private View view;
    private View mView;
    private ActionBar mActionBar;
    private TextView nameText;
    private TextView phoneText;
    ListView topicList;
    private Bundle argsBundle;
    /**
     * Holds the name at index 0 and the phone at index 1, taken from the name_phone argument. The
     * header, the topic request, the photo lookup and sendInvite all index into it, so it must
     * have two entries by onActivityCreated.
     */
    String[] nameAndPhone;
    InviteTopicAdapter inviteAdapter;
    /**
     * Holds the PNG bytes of contactPhoto, filled by sendInvite. It stays null when there is no
     * photo and is passed on as is.
     */
    byte[] photoBytes = null;
    TextView nextButton;
    /**
     * The text to send. A row check sets it and an uncheck clears it, and an edited result also
     * sets it. It starts null, which the Next handler treats as empty.
     */
    String topic;
    /**
     * The last text returned from the edit screen, handed back to that screen when it opens again.
     */
    String selectedTopic = "";
    RelativeLayout emptyView;
    RelativeLayout editTopicButton;
    /**
     * Holds InviteTopicItem objects and is shared by the adapter, the row click handler and
     * onActivityResult. It is replaced when topics load.
     */
    ArrayList topicItems = new ArrayList();
    Activity mActivity;
    // 联系人头像，随邀请一起发送
    Bitmap contactPhoto;
    ProgressDialog progressDialog;

    /**
     * Makes one unchecked item from each object's content string; a null or empty array gives an
     * empty list. These items keep the default id 0, so the id -2 removal in onActivityResult
     * never matches them.
     */
    static ArrayList parseTopics(InviteTopicFragment fragment, JsonArray topics) {
        ArrayList list = new ArrayList();
        InviteTopicItem item;
        if (topics != null && topics.size() > 0) {
            JsonObject[] objs = new JsonObject[topics.size()];
            topics.copyInto(objs);
            for (JsonObject jsonObject : objs) {
                String content = jsonObject.getString("content");
                item = new InviteTopicItem();
                item.setContent(content);
                item.setChecked(false);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Passes the phone through Methods.md5 and encodes any contact photo as PNG into photoBytes.
     * It then calls startAnonyChat with the topic, phone, hash, name and photo bytes, and
     * InviteTopicFragment$3 handles the result.
     */
    static void sendInvite(InviteTopicFragment fragment) {
        String md5Phone = Methods.md5(fragment.nameAndPhone[1]);
        if (fragment.contactPhoto != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            fragment.contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, baos);
            fragment.photoBytes = baos.toByteArray();
        }
        ChatSessionManager.getInstance().startAnonyChat(fragment.topic, fragment.nameAndPhone[1], md5Phone,
                fragment.nameAndPhone[0], fragment.photoBytes, new InviteTopicFragment$3(fragment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is only inflated here; onActivityCreated installs it through setContentView,
        // after the base class has built its own view.
        mView = inflater.inflate(R.layout.invite_topic_layout, null);
        mActivity = getActivity();
        D = true;
        if (getArguments() != null) {
            argsBundle = getArguments();
            // The arguments must carry name_phone, because onActivityCreated reads its two entries
            // without checking.
            nameAndPhone = argsBundle.getStringArray("name_phone");
        }
        setHasOptionsMenu(true);
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setIcon(R.drawable.b2_trans);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("选择邀请语");
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mView);
        setEmptyText("加载失败");
        topicList = (ListView) mView.findViewById(R.id.invite_topic_listview);
        emptyView = (RelativeLayout) mView.findViewById(R.id.invite_topic_empty);
        editTopicButton = (RelativeLayout) mView.findViewById(R.id.invite_topic_other);

        view = LayoutInflater.from(mActivity).inflate(R.layout.char_group_layout,
                null);
        nameText = (TextView) view.findViewById(R.id.char_group_name_body);
        phoneText = (TextView) view.findViewById(R.id.char_group_mobile_body);
        nameText.setText(nameAndPhone[0]);
        phoneText.setText(nameAndPhone[1]);
        // The contact header takes list position 0, which is why the row click handler ignores
        // that position.
        topicList.addHeaderView(view);

        topicList.setOnItemClickListener(new InviteTopicFragment$1(this));

        editTopicButton.setOnClickListener(new InviteTopicFragment$2(this));

        InviteTopicFragment$5 response = new InviteTopicFragment$5(this);
        ServiceProvider.getInviteTopics(nameAndPhone[0], 5, response);
        String PhoneNum = nameAndPhone[1];
        // Finds the contact by phone number through the contacts phone filter, and uses the first
        // matching row's contact id to open its photo stream.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + PhoneNum);
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        Bitmap bitmap = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            Uri uriNumber2Contacts = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), uriNumber2Contacts);
            bitmap = BitmapFactory.decodeStream(input);
        }
        cursor.close();
        // The photo is null when no contact matched.
        contactPhoto = bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 编辑邀请语返回
            case 291:
                // A non-empty result unchecks every row and removes the earlier edited entry, the
                // one with id -2. It then puts the new text first and checked, makes it the topic
                // and refreshes the adapter. An empty result changes nothing.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    selectedTopic = data.getStringExtra("topic");
                    if (!"".equals(selectedTopic)) {
                        for (int i = 0; i < topicItems.size(); i++) {
                            ((InviteTopicItem) topicItems.get(i)).setChecked(false);
                        }
                        for (int i = 0; i < topicItems.size(); i++) {
                            if (((InviteTopicItem) topicItems.get(i)).getId() == -2) {
                                topicItems.remove(topicItems.get(i));
                            }
                        }
                        // This item carries id -2 so that the next edited result can find and
                        // remove it.
                        InviteTopicItem item = new InviteTopicItem(-2, selectedTopic, true);
                        topicItems.add(0, item);
                        topic = selectedTopic;
                        inviteAdapter.setItems(topicItems);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add("下一步");
        // The button is never moved into the overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        nextButton = Methods.createMenuButton(getActivity(), item, "下一步", new InviteTopicFragment$4(this));
        // Next starts disabled; the row click handler enables it once a topic is checked.
        nextButton.setEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the whole activity, and the event is still passed to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            mActivity.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
