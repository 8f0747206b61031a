/*
 * Shows a dialog with an indexed, fast-scrolling list of area names read from two parallel string
 * resources, one holding the names and one each name's grouping letter. Tapping a row notifies
 * ObserverCenter observers of type OBSERVER_LIST_AREA with the chosen name and the areaCode given
 * at construction, then closes the dialog. The inner adapter derives its letter sections and row
 * headers from the letter array. Both arrays must therefore have the same length, with equal
 * letters next to each other.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.widget.IndexListView;

import app.core.base.log.Logger;
import app.listener.NameListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ChangeAreaDialog extends ForceDarkDialog {
	private static final String TAG = "ChangeAreaDialog";
	String[] cities;
	String[] cityAlpha;
	Context context;
	IndexListView areaList;
	AreaAdapter areaAdapter;
	Button confirmButton;
	Button cancelButton;
	/**
	 * Index of the row drawn as checked by getView; -1 means no row is checked.
	 */
	int selectedPosition = -1;
	/**
	 * Set only by the three-argument constructor; with the one-argument constructor, listeners
	 * receive null here.
	 */
	String areaCode;

	public ChangeAreaDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ChangeAreaDialog(Context context, int theme, String areaCode) {
		super(context, theme);
		this.context = context;
		this.areaCode = areaCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_area);

		cities = context.getResources().getStringArray(R.array.city_list);
		cityAlpha = context.getResources().getStringArray(R.array.city_list_alpha);
		// The adapter keeps these array references, so cities and the adapter's rows always refer
		// to the same entries.
		areaAdapter = new AreaAdapter(context, cities, cityAlpha);
		areaList = (IndexListView)findViewById(R.id.area_list);
		areaList.setFastScrollEnabled(true);

		// 点击对话框外面，对话框消失
		this.setCanceledOnTouchOutside(true);
		areaList.setAdapter(areaAdapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				selectedPosition = pos;
				areaAdapter.notifyDataSetChanged();
				// Guards the cities lookup against a position outside the name array.
				if (selectedPosition > -1 && selectedPosition < cities.length) {
					Logger.log(TAG, "选择地域：" + cities[selectedPosition]);
					final String city = cities[selectedPosition];
					// Taken into final locals so the callback does not depend on selectedPosition,
					// which is reset to -1 just below.
					final String areaCode = ChangeAreaDialog.this.areaCode;
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_AREA,
							new ObserverCenter.ObserverCallback<NameListener>() {

								@Override
								public void call() {
									observer.onNameSet(city, areaCode);
								}
							});
				}
				// Reset before dismissing so that no row is still checked if the same dialog
				// instance is shown again.
				selectedPosition = -1;
				dismiss();// 完成选择地域后，对话框消失
			}

		});
	}

	/**
	 * Serves the name and letter arrays as rows and implements SectionIndexer for IndexListView,
	 * with one section per distinct letter.
	 */
	private class AreaAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater inflater;
		private String[] cityNames;
		private String[] cityAlphas;
		private HashMap<String, Integer> sectionIndex;
		private String[] sections;

		public AreaAdapter(Context context, String[] city, String[] citysAlpha) {
			inflater = LayoutInflater.from(context);
			cityNames = city;
			cityAlphas = citysAlpha;
			sectionIndex = new HashMap<String, Integer>();
			// Records only the first index of each letter. For example, letters A, A, B, C, C give
			// A→0, B→2, C→3.
			for (int i = 0; i < citysAlpha.length; i++) {
				if (!sectionIndex.containsKey(citysAlpha[i])) {
					sectionIndex.put(citysAlpha[i], i);
				}
			}

			Set<String> alphaSet = sectionIndex.keySet();

			ArrayList<String> alphaList = new ArrayList<String>(alphaSet);
			// Sections follow String sort order, not array order. The letters from the example
			// become sections A, B, C.
			Collections.sort(alphaList);

			sections = new String[alphaList.size()];
			alphaList.toArray(sections);
		}

		@Override
		public int getCount() {
			return cityNames.length;
		}

		@Override
		public Object getItem(int pos) {
			if (pos < cityNames.length) {
				return cityNames[pos];
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getPositionForSection(int section) {
			String alpha = sections[section];
			// Maps a section back to its first row. In the example, section 1 is "B", which gives
			// position 2. A section index outside the sections array throws.
			return sectionIndex.get(alpha);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Linear search for the row's letter among the sections. In the example, position 4 is
			// "C", which gives section 2. The fallback 0 is reached only if the letter is missing
			// from sections.
			String alpha1 = cityAlphas[position];
			for (int i = 0; i < sections.length; i++) {
				String alpha2 = sections[i];
				if (alpha2.equals(alpha1)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			AreaViewHolder vHolder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.listitem_area, group, false);
				vHolder = new AreaViewHolder();
				vHolder.alphaView = (TextView)view.findViewById(R.id.area_list_alpha);
				vHolder.nameView = (CheckedTextView)view.findViewById(R.id.area_name);
				view.setTag(vHolder);
			} else {
				vHolder = (AreaViewHolder)view.getTag();
			}
			
			if (position == selectedPosition) {
				vHolder.nameView.setChecked(true);
			} else {
				vHolder.nameView.setChecked(false);
			}

			vHolder.nameView.setText(cityNames[position]);
			String alpha = cityAlphas[position];
			// A letter header is shown only on the first row of each run of equal letters. Row 0
			// is compared with " ", so it shows a header unless its letter is " ". In the example,
			// row 2 ("B" after "A") shows a header and row 1 ("A" after "A") hides it.
			String prevletter = position - 1 >= 0 ? cityAlphas[position - 1] : " ";
			if (!prevletter.equals(alpha)) {
				vHolder.alphaView.setVisibility(View.VISIBLE);
				vHolder.alphaView.setText(alpha);
			} else {
				vHolder.alphaView.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/**
	 * Caches the two child views on each recycled row, so getView looks them up only when it
	 * inflates a new row.
	 */
	private static class AreaViewHolder {
		TextView alphaView;
		CheckedTextView nameView;
	}
}
