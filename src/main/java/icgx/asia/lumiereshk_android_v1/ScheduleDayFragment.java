/*
 * Shows one day of schedule entries as a list in which each row gives a title, time, location and
 * description, plus a button that opens the entry's address in a map. newInstance keeps the day's
 * data in a public field and also stores its string form in the arguments. onCreate parses that
 * string back into a JSONArray, and onCreateView copies it into a plain list for
 * StableArrayAdapter. Each row's button gets a MapButtonOnClickListener that holds that row's JSON
 * object.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDayFragment extends Fragment {

    /**
     * Both typefaces are set in onCreateView before the adapter is made; titles use the bold one
     * and the other fields use the regular one.
     */
    private Typeface typefaceInLocale;
    private Typeface boldTypefaceInLocale;
    /**
     * Set by newInstance and replaced in onCreate with a freshly parsed JSONArray; if parsing
     * fails, it keeps the value it had before.
     */
    public Object dataObj;


    /**
     * dataObj must not be null, and its toString must give JSON array text, as a JSONArray does,
     * because onCreate parses that string.
     */
    public static ScheduleDayFragment newInstance(Object dataObj) {
        ScheduleDayFragment fragment = new ScheduleDayFragment();
        fragment.dataObj = dataObj;
        Bundle args = new Bundle();
        args.putString("dataObj", dataObj.toString());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments, so a fragment the system recreates has its day too.
        try {
            dataObj = new JSONArray(getArguments().getString("dataObj"));
        } catch (JSONException e) {
            System.err.println(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_schedule_day, container, false);
        typefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.font));
        boldTypefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.boldfont));
        // The cast relies on onCreate or newInstance having stored a JSONArray.
        JSONArray jsonArray = (JSONArray)dataObj;
        ArrayList<Object> list = new ArrayList<>();
        // The try block wraps the whole loop, so a failure stops the copy and keeps only the
        // entries added before it.
        try {
        for (int i = 0; i < jsonArray.length(); i++)
        {

                list.add(jsonArray.get(i));
        }
        } catch (JSONException e) {
            System.err.println(e);
        }
        ListView listContent = view.findViewById(R.id.schedule_day_list);
        // The adapter takes its context from container, so the fragment needs a parent container
        // when its view is created.
        StableArrayAdapter dataAdapter = new StableArrayAdapter(container.getContext(), list.toArray());
        listContent.setAdapter(dataAdapter);
        return view;
    }



    /**
     * Builds every row itself from one JSON object of the day, so the base adapter only keeps the
     * items and their count.
     */
    private class StableArrayAdapter extends ArrayAdapter<Object> {

        private Context context;
        private Object[] jArray;

        public StableArrayAdapter(@NonNull Context context, @NonNull Object[] jsonArray) {
            // -1 is passed as the layout resource because getView inflates its own row and never
            // uses the base class layout.
            super(context, -1, jsonArray);
            this.jArray = jsonArray;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


            // position indexes the same array the base class was given, and each element is
            // expected to be a JSONObject.
            JSONObject jsonObj = (JSONObject) jArray[position];
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so convertView is not reused.
            View rowView = inflater.inflate(R.layout.schedule_day_list_row, parent, false);
            // A missing field leaves the rest of the row empty, and if it happens before the
            // listener is attached, the map button does nothing.
            try {
                TextView title_details = rowView.findViewById(R.id.schedule_title);
                title_details.setTypeface(boldTypefaceInLocale);
                title_details.setIncludeFontPadding(false);
                title_details.setText(jsonObj.getString("post_title"));
                TextView time_details = rowView.findViewById(R.id.schedule_time);
                time_details.setTypeface(typefaceInLocale);
                time_details.setIncludeFontPadding(false);
                time_details.setText(jsonObj.getString("time"));
                TextView location_details = rowView.findViewById(R.id.schedule_location);
                location_details.setTypeface(typefaceInLocale);
                location_details.setIncludeFontPadding(false);
                location_details.setText(jsonObj.getString("location"));
                TextView content = rowView.findViewById(R.id.schedule_content);
                content.setTypeface(typefaceInLocale);
                content.setIncludeFontPadding(false);
                content.setText(jsonObj.getString("description"));
                ImageButton schedule_map_button = rowView.findViewById(R.id.schedule_map_button);

                // Each listener captures the JSON object for its own row, so a tap opens that
                // entry's address.
                schedule_map_button.setOnClickListener(new MapButtonOnClickListener(jsonObj));
            }
            catch(Exception e) {
                System.err.println(e);
            }

            return rowView;
        }
        /**
         * Holds one schedule entry; the entry's "geo" object must contain an "address" string.
         */
        private class MapButtonOnClickListener implements View.OnClickListener{

            private JSONObject jsonObj;

            public MapButtonOnClickListener(JSONObject json){
                this.jsonObj = json;
            }

            @Override
            public void onClick(View view) {
                try {
                    // Map point based on address
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(jsonObj.getJSONObject("geo").getString("address")));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // setPackage limits the intent to the Google Maps app, so resolveActivity
                    // returns null when that app is missing.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    } else {

                        // Fall back to the web map when the Maps app is not installed
                        mapIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(jsonObj.getJSONObject("geo").getString("address"))));
                        startActivity(mapIntent);
                    }
                }
                catch (Exception e)
                {
                    // A missing "geo" or "address" field, or no app that can open the link, is
                    // caught here, and nothing opens.
                    System.err.println(e);
                }
            }
        }
    }



}
