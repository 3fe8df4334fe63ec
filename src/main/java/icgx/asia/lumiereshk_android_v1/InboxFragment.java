/*
 * Shows the inbox as a two-line list of titles and dates. When the view is created it shows a
 * progress dialog, maps the stored locale to a language code and asks DataSourceManager for
 * entries, passing itself as the callback. onDataReturned builds the rows from the returned
 * JSONObjects and keeps the raw objects so that tapping a row opens that entry's page in a
 * WebViewFragment. It then hides the dialog, and onDestroyView dismisses it.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cc.cloudist.acplibrary.ACProgressFlower;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements dataCallback{

	/**
	 * Stored locale, set to "en" when the stored value is not one of the three handled codes.
	 */
	private String lang;
	private ListView listView;
	/**
	 * Raw entries in the order they were returned, indexed by list row position.
	 */
	private Object[] objects;
	private ACProgressFlower loadingDialog;

    public InboxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
		this.getActivity().setTitle(getString(R.string.inbox));

		final View v = inflater.inflate(R.layout.fragment_inbox, container, false);
		loadingDialog = new ACProgressFlower.Builder(this.getActivity())
				.direction(100)
				.themeColor(Color.WHITE)
				.fadeColor(Color.DKGRAY).build();
		loadingDialog.show();

		DataSourceManager dataSourceManager = new DataSourceManager(v.getContext());

		SharedPreferences prefs = this.getActivity().getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
		lang = prefs.getString("locale", "");

		listView = v.findViewById(R.id.inbox_list_view);

		// Maps the stored value to the request code: "zh" becomes "zht", "za" becomes "zhs", and
		// anything else, including the empty default, falls back to "en".
		if (lang.equals("en")) {
			dataSourceManager.getInbox("en", this);

		} else if (lang.equals("zh")) {
			dataSourceManager.getInbox("zht", this);
		} else if (lang.equals("za")) {
			dataSourceManager.getInbox("zhs", this);
		} else {
			lang = "en";
			dataSourceManager.getInbox("en", this);
		}

		return v;
    }

	@Override
	public void onDataReturned(ArrayList<Object> dataArray) {
		// A failed fetch gives null, shown as an empty list.
		if (dataArray == null) dataArray = new ArrayList<>();
		objects = dataArray.toArray();
		List<Map<String, String>> data = new ArrayList<>();

		// A malformed entry throws out of the loop, so the list shows only the rows built before
		// it. Row i still matches objects[i], because rows are added in the same order.
		try {
			for (int i = 0; i < dataArray.size(); i++ ) {
				JSONObject object = (JSONObject)dataArray.get(i);

				// Capacity 2 because each row holds only the title and date keys.
				Map<String, String> datum = new HashMap<>(2);
				datum.put("title", object.getJSONObject("title").getString("rendered"));

				// Re-formats the entry date by replacing the 'T' between the date and the time
				// with a space.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				datum.put("date", newFormat.format(format.parse(object.getString("date"))));
				data.add(datum);
			}
		} catch (JSONException e) {
			System.err.println(e);
		} catch (ParseException e ) {
			System.err.println(e);
		}

		// Binds "title" to text1 and "date" to text2 of the built-in two-line item layout.
		SimpleAdapter adapter = new SimpleAdapter(listView.getContext(),
				data,
				android.R.layout.simple_list_item_2,
				new String[] {"title", "date"},
				new int[] {android.R.id.text1,
						android.R.id.text2 });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				try {
					// Builds the page address from the tapped entry's id and passes its rendered
					// title as the second argument.
					fragmentTransaction.replace(R.id.content_home, WebViewFragment.newInstance("https://www.shop.example/?view=app&http_only=true&page_id=" + ((JSONObject) objects[i]).getString("id"), ((JSONObject)objects[i]).getJSONObject("title").getString("rendered")));
					// Adding to the back stack lets Back return to the inbox.
					fragmentTransaction.addToBackStack(null);

				} catch (JSONException e){
					System.err.println(e);
				}

				fragmentTransaction.commit();
				// Runs the replace at once instead of waiting for the next main-loop pass.
				fragmentManager.executePendingTransactions();

			}
		});

		this.loadingDialog.hide();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Data that arrives later only hides the dialog, so it is closed here with the view.
		loadingDialog.dismiss();
	}
}
