/*
 * Shows the country list for picking a dialing code and reports the choice by broadcast.
 * onCreateView inflates the layout, sets up the action bar and reads the "usage" argument.
 * onActivityCreated then builds one CountryItem per entry of two parallel string arrays, sorts
 * them, attaches the adapter, and wires up the side bar and the header. Picking a row or the
 * header sends a "get_country" broadcast carrying the code and closes the hosting activity.
 */
package com.meltavex.mimi.android.fragment.country;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;

import java.util.ArrayList;
import java.util.Collections;

public class CountryFragment extends ProgressFragment  {
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView letterOverlay;
	ListView listView;
	private View rootView;
	private LinearLayout headerView;
	String usage; 
	Activity activity;
	private ArrayList countries = new ArrayList();
	CountryAdapter adapter;
	TextView headerText;
	private ActionBar actionBar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		setEmptyText("加载失败");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		Resources res=getResources();
		String[] countryname = res.getStringArray(R.array.country);
		String[] countrycode = res.getStringArray(R.array.country_codes);
		// country_codes needs at least as many entries as country, since both are read with the
		// same index. The id keeps the resource index from before sorting.
		for(int i=0;i<countryname.length;i++){
			String letter="";
			// A name ending in ')' is uppercased whole and, still ending in ')', never matches the
			// single-letter pattern below, so it always gets the fixed label. Other names use the
			// first letter of their pinyin, e.g. a pinyin starting with "z" gives "Z".
			if(countryname[i].endsWith(")")){
				String s = countryname[i];
				letter=s.toUpperCase();
			}else{
				String pinyin=characterParser.getPinyin(countryname[i]);
				letter=pinyin.substring(0, 1).toUpperCase();
			}
			CountryItem item =new CountryItem();
			item.setId(i);
			item.setCountryName(countryname[i]);
			item.setCountryCode(countrycode[i]);
			if(letter.matches("[A-Z]")){item.setSortLetters(letter.toUpperCase());}
			else{item.setSortLetters("热门地区");}
			countries.add(item);
		}
		listView = (ListView) rootView.findViewById(R.id.country_list);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		letterOverlay = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setOverlayView(letterOverlay);
		// The header is added before setAdapter below, because older platform versions reject
		// headers added afterwards.
		headerView=(LinearLayout) LayoutInflater.from(activity).inflate(R.layout.country_tip, null);
		listView.addHeaderView(headerView); 
		headerText= ((TextView) headerView.findViewById(R.id.country_tip));

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public final void onTouchingLetter(String s) {
				// '#' scrolls to the very top, where the header sits.
				if (s.equals("#")) {
					listView.setSelection(0);
				} else {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						// the header view occupies list position 0
						listView.setSelection(position + 1);
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Position 0 is the header, which has its own click listener. parent.getAdapter()
				// includes the header, so any position above 0 maps to the matching item.
				if(position!=0){
					CountryItem mContent = (CountryItem)parent.getAdapter().getItem(position);
					Intent sendBroadcast = new Intent();
					sendBroadcast.setAction("get_country");
					sendBroadcast.putExtra("country",mContent.getCountryCode());
					// Only row picks carry usage; the header click sends the country extra alone.
					sendBroadcast.putExtra("usage",usage);
					activity.sendBroadcast(sendBroadcast); 
					activity.finish();	
				}
			}
		});
		// Sorting before the adapter is built groups each letter together, which the adapter's
		// section lookup depends on. The side bar listener reads adapter only on touch, after this
		// assignment.
		Collections.sort(countries, pinyinComparator);
		adapter = new CountryAdapter(activity, countries);
		listView.setAdapter(adapter); 
		super.b(true, true);
		headerView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view) {
				Intent sendBroadcast = new Intent();
				sendBroadcast.setAction("get_country");
				// header text starts with a '+' before the code
				sendBroadcast.putExtra("country",headerText.getText().toString().substring(1));
				activity.sendBroadcast(sendBroadcast); 
				activity.finish();	
			}   
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =inflater.inflate(R.layout.country, null);
		activity = getActivity();
		D=true;
		setHasOptionsMenu(true);
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_logo);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("国家列表");
        }
		if(getArguments()!=null){
			usage = getArguments().getString("usage"); 
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			activity.finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
