/*
 * Keeps a URL and title in its arguments. On view creation it loads the URL into a WebView with
 * JavaScript on, and on every resume it sets the activity title, so returning to it from another
 * screen puts its title back.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page in a WebView, titled with the given title.
 */
public class WebViewFragment extends Fragment {

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView webView = view.findViewById(R.id.web_view);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Read from the arguments, so a fragment recreated by the system loads the same page
        // again.
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getArguments().getString("title"));
    }
}
