package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import cc.cloudist.acplibrary.ACProgressFlower;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event schedule: one tab per "day" of the backend's events, in the order the days first
 * appear; each tab shows that day's events in a ScheduleDayFragment.
 */
public class EventFragment extends Fragment implements dataCallback, TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    private View view;
    private TabHost event_tab_host;
    private ACProgressFlower loadingDialog;
    private final LinkedHashMap<String, JSONArray> days = new LinkedHashMap<>();

    public static EventFragment newInstance() {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event, container, false);
        loadingDialog = new ACProgressFlower.Builder(getActivity())
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        loadingDialog.show();

        // "zh" asks for "zht" and "za" for "zhs"; anything else, unset included, for "en".
        String lang = getActivity().getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE).getString("locale", "");
        DataSourceManager dsm = new DataSourceManager(view.getContext());
        if (lang.equals("zh")) dsm.getEvents("zht", this);
        else if (lang.equals("za")) dsm.getEvents("zhs", this);
        else dsm.getEvents("en", this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.event));
    }

    @Override
    public void onDataReturned(ArrayList<Object> dataObj) {
        if (dataObj != null) {
            for (Object event : dataObj) {
                String day = ((JSONObject) event).optString("day");
                if (!days.containsKey(day)) days.put(day, new JSONArray());
                days.get(day).put(event);
            }
            event_tab_host = view.findViewById(R.id.event_tabs);
            event_tab_host.setup();
            for (String day : days.keySet()) {
                event_tab_host.addTab(event_tab_host.newTabSpec(day).setIndicator(day).setContent(this));
            }
            // As on the map, the listener comes after the tabs, so the first day is shown here.
            event_tab_host.setOnTabChangedListener(this);
            if (!days.isEmpty()) onTabChanged(event_tab_host.getCurrentTabTag());
        }
        loadingDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Data that arrives later only hides the dialog, so it is closed here with the view.
        loadingDialog.dismiss();
    }

    /** Every day shows in the one schedule container. */
    @Override
    public View createTabContent(String tag) {
        return view.findViewById(R.id.schedule_day_content);
    }

    @Override
    public void onTabChanged(String day) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.schedule_day_content, ScheduleDayFragment.newInstance(days.get(day)))
                .commit();
    }
}
