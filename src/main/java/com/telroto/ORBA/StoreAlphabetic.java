/*
 * Lists the stores of one category and subcategory. These come from the intent extras "CateoryId"
 * (1 to 4) and "SubCateory". "Shopping Malls" and "Departmental Stores" get a flat list in source
 * order. Any other subcategory is sorted by name and grouped under letter headers (row type 1)
 * between entries (row type 2). Both process methods fill the shared field list, which the chosen
 * adapter then displays. Tapping an entry publishes it through StoreDetails' static fields and
 * opens StoreDetails with its id.
 */
package com.telroto.ORBA;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StoreAlphabetic extends CustomActivity {
	
	/**
	 * CateoryId minus one indexes this array, so id 1 is "Shop" and id 4 is "Play".
	 */
	String[] category = { "Shop", "Dine", "Stay", "Play" };
	/**
	 * Fixes the order in which letter headers are emitted.
	 */
	char[] alphabets = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z' };
	
	LinearLayout _4BtnLayout;
	/**
	 * Filled by processList or processNONAlphabetList and passed by reference to the adapter.
	 */
	ArrayList<Info> list = new ArrayList<Info>();
	
	/**
	 * Keeps entries whose category and subcategory match exactly, case included. Each match
	 * becomes a new Info carrying only id, name, details and images.
	 */
	private void processNONAlphabetList(String categoryName, String subcategory) {
		
		list.clear();
		
		for (int i = 0; i < Common.allStoreData.size(); i++) {
			if (Common.allStoreData.get(i).getSubCategory().equals(subcategory)
					&& Common.allStoreData.get(i).getCategory().equals(categoryName)) {
				Info obj = new Info();
				obj.setId(Common.allStoreData.get(i).getId());
				obj.setName(Common.allStoreData.get(i).getName());
				obj.setDetails(Common.allStoreData.get(i).getDetails());
				obj.setImages(Common.allStoreData.get(i).getImages());
				list.add(obj);
			}
		}
		
	}
	
	/**
	 * Filters the same way as processNONAlphabetList, sorts by name ignoring case, then lays the
	 * result out as headers and entries. For example, "7-Eleven", "apple", "Avon" and "Zara" give:
	 * empty header, 7-Eleven, A, apple, Avon, Z, Zara.
	 */
	private void processList(String categoryName, String subcategory) {
		
		list.clear();
		ArrayList<Info> querylist = new ArrayList<Info>();
		
		for (int i = 0; i < Common.allStoreData.size(); i++) {
			if (Common.allStoreData.get(i).getSubCategory().equals(subcategory)
					&& Common.allStoreData.get(i).getCategory().equals(categoryName)) {
				Info obj = new Info();
				obj.setId(Common.allStoreData.get(i).getId());
				obj.setName(Common.allStoreData.get(i).getName());
				obj.setDetails(Common.allStoreData.get(i).getDetails());
				obj.setImages(Common.allStoreData.get(i).getImages());
				querylist.add(obj);
			}
		}
		
		Comparator<Info> comparator = new Comparator<Info>() {
			@Override
			public int compare(Info object1, Info object2) {
				String str1 = object1.getName();
				String str2 = object2.getName();
				return str1.compareToIgnoreCase(str2);
			}
		};
		Collections.sort(querylist,comparator);
		
		// Names not starting with A to Z are grouped first, under an empty header
		ArrayList<Info> nonalphabet = new ArrayList<Info>();
		for (int i = 0; i < querylist.size(); i++) {
			// Every name must be non-empty; charAt(0) throws on an empty string.
			char first = Character.toUpperCase(querylist.get(i).getName().charAt(0));
			if(first < 'A' || first > 'Z'){
				nonalphabet.add(querylist.get(i));
			}
		}
		
		// Each letter adds its header first, then scans the whole sorted list. Matches therefore
		// keep their alphabetical order under that header.
		for(int j=0; j<alphabets.length;j++){
			Info info1 = new Info();
			info1.setRowType(1);
			info1.setTitle(Character.toString(alphabets[j]));
			list.add(info1);
			
			int count=0;
			for(int k=0; k<querylist.size(); k++){
				
				if (Character.toUpperCase(querylist.get(k).getName().charAt(0)) == alphabets[j]) {
					Info info2 = new Info();
					info2.setRowType(2);
					info2.setId(querylist.get(k).getId());
					info2.setName(querylist.get(k).getName());
					info2.setDetails(querylist.get(k).getDetails());
					info2.setImages(querylist.get(k).getImages());
					list.add(info2);
					count++;
				}
			}
			// Drop the letter header when no entry falls under it
			if(count==0)
				list.remove(list.size()-1);
		}
		// The non-letter group goes in front: its empty-titled header at index 0 and its entries
		// from index 1. These entries are the filtered objects themselves, not new row-type-2
		// copies.
		if(nonalphabet.size()>0){
			Info info = new Info();
			info.setRowType(1);
			info.setTitle("");
			list.add(0, info);
		
			list.addAll(1, nonalphabet);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alpha_layout);
		_4BtnLayout = (LinearLayout) findViewById(R.id.tbLayout);
		_4BtnLayout.setVisibility(View.GONE);
		
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				back();
			}
		});

		// Without the SubCateory extra the list stays empty and no adapter is set.
		if (getIntent().getStringExtra("SubCateory") != null) {
			if (getIntent().getStringExtra("SubCateory").equalsIgnoreCase("Shopping Malls") || 
				getIntent().getStringExtra("SubCateory").equalsIgnoreCase("Departmental Stores")) {
				// CateoryId must be a number from 1 to 4. A non-numeric value throws on parsing,
				// and 0 or a number above 4 falls outside the category array.
				processNONAlphabetList(
					category[Integer.parseInt(getIntent().getStringExtra("CateoryId"))-1],
					getIntent().getStringExtra("SubCateory"));
			} else {
				processList(
					category[Integer.parseInt(getIntent().getStringExtra("CateoryId"))-1],
					getIntent().getStringExtra("SubCateory"));
			}
			((TextView) findViewById(R.id.headerTxt)).setText("STORE DIRECTORY");
			
			ToggleButton shop, dine, stay, play;
			shop = (ToggleButton) findViewById(R.id.shopBtn);
			dine = (ToggleButton) findViewById(R.id.dineBtn);
			stay = (ToggleButton) findViewById(R.id.stayBtn);
			play = (ToggleButton) findViewById(R.id.playBtn);
			// Checks the toggle that matches the category. Any other id leaves the toggles as the
			// layout set them.
			switch (Integer.parseInt(getIntent().getStringExtra("CateoryId"))) {
			case 1:
				shop.setChecked(true);
				dine.setChecked(false);
				stay.setChecked(false);
				play.setChecked(false);
				break;
			case 2:
				shop.setChecked(false);
				dine.setChecked(true);
				stay.setChecked(false);
				play.setChecked(false);
				break;
			case 3:
				shop.setChecked(false);
				dine.setChecked(false);
				stay.setChecked(true);
				play.setChecked(false);
				break;
			case 4:
				shop.setChecked(false);
				dine.setChecked(false);
				stay.setChecked(false);
				play.setChecked(true);
				break;
			}
			
			// The toggles only show the current category; they cannot be switched here.
			shop.setEnabled(false);
			dine.setEnabled(false);
			stay.setEnabled(false);
			play.setEnabled(false);

			final ListView lv = (ListView) findViewById(R.id.list);
			// The same subcategory test as above picks the adapter that matches how the list was
			// built.
			if (getIntent().getStringExtra("SubCateory").equalsIgnoreCase("Shopping Malls") || 
				getIntent().getStringExtra("SubCateory").equalsIgnoreCase("Departmental Stores")) {
				lv.setAdapter(new StoreNONAlphabeticAdapter(StoreAlphabetic.this,list));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Info obj = (Info) lv.getItemAtPosition(position);
						StoreDetails.description = obj.getDetails();
						StoreDetails.images = obj.getImages();
						StoreDetails.infoData=obj;

						HashMap<String, String> extras = new HashMap<String, String>();
						extras.put("id", obj.getId());
						startNewActivity(	getApplicationContext(),
											StoreDetails.class,
											StoreAlphabetic.class, extras);
					}
				});
			} else {
				lv.setAdapter(new StoreAlphabeticAdapter(StoreAlphabetic.this,list));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Info obj = (Info) lv.getItemAtPosition(position);
						// Taps on letter headers are ignored.
						if(obj.getRowType()!=1){
							StoreDetails.description = obj.getDetails();
							StoreDetails.images = obj.getImages();
							StoreDetails.infoData=obj;
			
							HashMap<String, String> extras = new HashMap<String, String>();
							extras.put("id", obj.getId());
							startNewActivity(	getApplicationContext(),
												StoreDetails.class,
												StoreAlphabetic.class, extras);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Draws header rows and entry rows with different layouts. A fresh view is inflated on every
	 * call rather than reusing the recycled one, so a header layout is never given to an entry row
	 * or the reverse.
	 */
	public class StoreAlphabeticAdapter extends BaseAdapter {
		Context context;
		private ArrayList<Info> datalist;
		private LayoutInflater inflater;
		
		public StoreAlphabeticAdapter(Context context, ArrayList<Info> datalist) {
			this.context=context;
			this.datalist = datalist;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return this.datalist.size();
		}
		@Override
		public Object getItem(int pos) {
			return this.datalist.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ImageView icon;
			TextView name, title;
			
			if (this.datalist.get(pos).getRowType() == 1) {
				view = inflater.inflate(R.layout.title_date_layout, null);
				title = (TextView) view.findViewById(R.id.title);
				title.setText(datalist.get(pos).getTitle());
			} else {
				view = inflater.inflate(R.layout.small_list_row, null);
				icon = (ImageView) view.findViewById(R.id.img);
				name = (TextView) view.findViewById(R.id.txt);
				name.setText(datalist.get(pos).getName());
				// Entry rows hide the image view and show only the name.
				icon.setVisibility(View.GONE);
			}
			return view;
		}
	}	
	
	/**
	 * Draws every row as an entry, with no headers, matching the flat list from
	 * processNONAlphabetList.
	 */
	public class StoreNONAlphabeticAdapter extends BaseAdapter {
		Context context;
		private ArrayList<Info> datalist;
		private LayoutInflater inflater;
		
		public StoreNONAlphabeticAdapter(Context context, ArrayList<Info> list) {
			this.context=context;
			this.datalist = list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return this.datalist.size();
		}
		@Override
		public Object getItem(int pos) {
			return this.datalist.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			view = inflater.inflate(R.layout.small_list_row, null);
			TextView txt;
			txt = (TextView) view.findViewById(R.id.txt);
			txt.setText(datalist.get(pos).getName());
			return view;
		}
	}	
}
