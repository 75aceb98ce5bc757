/*
 * Builds a filter panel whose visible controls depend on the mode given before start. The host
 * calls setOnHeadlineSelectedListener with a listener and the current filter, sort and top.
 * onViewCreated binds the views, and load, run from onStart, fills the labels, restores the
 * selections and wires the handlers. Mode "Top" hides the order button and shows both chip rows
 * with the saved sort and top preselected. "Random" hides everything except the language button,
 * and any other value, null included, keeps the order button and hides the chips. The language
 * picked is also stored as preference "lang".
 */
package com.selriro.st;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.selriro.st.ktln.GBApplication;
import com.selriro.st.BluetoothConnect.FragmentListener;
import com.selriro.st.BluetoothConnect.MyListener;
import com.selriro.st.alerts.AlertAllLang;
import com.selriro.st.alerts.AlertFilter;
import com.selriro.st.obj.Countries;

import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Filter panel for the list: sort chips, top-type chips, an order button and a language picker.
 * Every choice is reported through filterListener.
 */
public class SearchFragment extends Fragment {

	private ChipCloud chip_sort;
	private ChipCloud chip_top;
	private static final String userAgent = "AWapp";
	private Spinner spinner;
	private String sort;
	private String top;
	private String filter;
	private Button btFilter;
	private Button btLang;
	private ImageView imarrow;
	private ImageView imarrow2;
    private GBApplication app = GBApplication.getInstance();
	private PrefHelper prefHelper;
	private FragmentListener filterListener;
	private Retrofit retrofit;
	private MyListener myListener;

	/**
	 * The arguments bundle stays empty. Filter values reach the fragment only through
	 * setOnHeadlineSelectedListener.
	 */
	public static SearchFragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);	//will allow this Fragment to handle My action Bar menu
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// onViewCreated runs before onStart, so load finds these fields bound.
		prefHelper = new PrefHelper(getActivity());
		btFilter = view.findViewById(R.id.button16);
		btLang = view.findViewById(R.id.button17);
		chip_sort = view.findViewById(R.id.chip_clodsw2);
		imarrow = view.findViewById(R.id.imageView23);
		chip_top = view.findViewById(R.id.chip_cloudsw2);
	}



	@Override
	public void onStart(){
		super.onStart();
		load();
	}

	/**
	 * Set these before onStart. load() reads filter, sort and top, and filterListener receives every
	 * selection.
	 */
	public void setOnHeadlineSelectedListener(FragmentListener listener, String filter,
											  String sort, String top){
		filterListener = listener;
		this.filter = filter;
		Log.i("setOnHeadfilter", this.filter);
		this.sort = sort;
		this.top = top;
	}

	private void load() {

		final String[] orderLabels = getResources().getStringArray(R.array.order);
		String[] arr_sort_id = getResources().getStringArray(R.array.sort_by_id);

		// The stored order is an index into orderLabels, so "2" shows orderLabels[2]. Text that is
		// not a number makes parseInt throw NumberFormatException.
		String orderTxt = prefHelper.getPreference("order");
		Log.i("ord434", orderTxt);
		int orderInt = Integer.parseInt(orderTxt);
		btFilter.setText(orderLabels[orderInt]);

		// Only updates the button label. AlertFilter receives both this and filterListener.
		MyListener orderListener = position -> btFilter.setText(orderLabels[position]);

		btFilter.setOnClickListener(view -> {
			AlertFilter alertFilter = new AlertFilter(getActivity(),
					filterListener, orderListener);
			alertFilter.show();
		});
		btLang.setOnClickListener(view -> showPopup());

		// The position from AlertAllLang indexes both the label list and the value list.
		myListener = position -> {
			Log.i("showPopup", "showPopup: " + position);
			List<String> list_lang = new Countries().getLang(getActivity());
			// Entries 0 and 1 are replaced with localized labels. list_val keeps, at the same
			// positions, the values sent to filterListener.
			list_lang.set(0, getResources().getString(R.string.all_languages));
			list_lang.set(1, getResources().getString(R.string.multilang));
			List<String> list_val = new Countries().getValue();
			// At position 0, for example, the button shows the localized all-languages label while
			// filterListener receives list_val[0].
			String lang = list_lang.get(position);
			String val = list_val.get(position);
			// Stores the displayed label, not the value sent to the listener.
			prefHelper.setPreference("lang", lang);
			btLang.setText(lang);
			filterListener.lang(val);
		};

		String[] arr_sort_by = getResources().getStringArray(R.array.sort_by);
		String[] arr_top_type = getResources().getStringArray(R.array.top_type);
		String[] arr_top_typeid = getResources().getStringArray(R.array.top_typeid);
		Log.i("setSelectedChip232", this.sort + "  " + this.top);
		// Selecting chip i sends arr_sort_id[i], so sort_by and sort_by_id must list their entries
		// in the same order. Deselecting sends an empty string.
		new ChipCloud.Configure()
				.chipCloud(chip_sort)
				.labels(arr_sort_by)
				.chipListener(new ChipListener() {
					@Override
					public void chipSelected(int index) {
						Log.i("chipsort", "" + index);
						filterListener.sort_by(arr_sort_id[index]);
					}
				@Override
				public void chipDeselected(int index) {
					filterListener.sort_by("");
					Log.i("chip_sort", "" + index);
				}
				})
				.build();
		// Works like the sort chips, using arr_top_typeid as the values that match the top_type
		// labels.
		new ChipCloud.Configure()
				.chipCloud(chip_top)
				.labels(arr_top_type)
				.chipListener(new ChipListener() {
					@Override
					public void chipSelected(int index) {
						Log.i("chiptop_type", "" + index);
						filterListener.top_type(arr_top_typeid[index]);
					}
					@Override
					public void chipDeselected(int index) {
						Log.i("chip_topted ", ""+index);
						filterListener.top_type("");
					}
				})
				.build();
		if (this.filter != null && this.filter.equals("Top")) {
			btFilter.setVisibility(View.GONE);
			imarrow.setVisibility(View.GONE);
			if (this.sort!= null && this.sort.length() > 0){
				// The incoming sort is lower-cased before the lookup, so "NEW" finds "new". top is
				// matched exactly as given. A result of -1 leaves no chip selected.
				int i = Arrays.asList(arr_sort_id).indexOf(this.sort.toLowerCase());
				Log.i("setSelecchip_sort", "" + i);
				if (i != -1) {
					chip_sort.setSelectedChip(i);
				}
			}
			if (this.top!= null && this.top.length() > 0){
				int i = Arrays.asList(arr_top_typeid).indexOf(this.top);
				Log.i("setSeedchip_top", "" + i);
				if (i != -1){
					chip_top.setSelectedChip(i);
				}
			}
		}else if (this.filter != null && this.filter.equals("Random")){
			btFilter.setVisibility(View.GONE);
			imarrow.setVisibility(View.GONE);
			chip_sort.setVisibility(View.GONE);
			chip_top.setVisibility(View.GONE);
		}else {
			chip_sort.setVisibility(View.GONE);
			chip_top.setVisibility(View.GONE);
		}

	}

	/**
	 * The choice made in the dialog comes back through myListener, which load has already set,
	 * since this click handler is only attached inside load.
	 */
	private void showPopup(){
		AlertAllLang alertAllLang = new AlertAllLang(getActivity(), myListener);
		alertAllLang.show();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		}
}
