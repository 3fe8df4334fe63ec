/*
 * Shows one asset post in a WebView, loaded by the post's ID in the site's app view, and decides
 * where each link from that page goes. newInstance stores the post both in the field and as JSON
 * text in the arguments, and onCreate parses the arguments back, so the page loaded comes from the
 * arguments. shouldOverrideUrlLoading handles two custom schemes, one that retitles the activity
 * and loads another page id and one that opens a location in a maps app; other links stay in the
 * WebView if they carry the app view and go to other apps if not.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AssetSubPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AssetSubPageFragment extends Fragment {
    /**
     * Must be a JSONObject with "ID". newInstance keeps it in the arguments too, and onCreate reads
     * it back from there, so a fragment the system recreates has it as well.
     */
    private Object post;
    private Typeface typefaceInLocale;
    private Typeface boldTypefaceInLocale;
    /**
     * Sets only the in-memory field; the arguments written by newInstance are what onCreate reads.
     */
    public void setPost(Object data) {
        post = data;
    }

    public AssetSubPageFragment() {
        // Required empty public constructor

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AssetSubPageFragment.
     */
    public static AssetSubPageFragment newInstance(Object post) {
        AssetSubPageFragment fragment = new AssetSubPageFragment();
        fragment.setPost(post);
        Bundle args = new Bundle();
        // A JSONObject's toString gives its JSON text, which onCreate turns back into an object.
        args.putString("post", post.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        try {
            // If parsing fails the error is logged and post keeps whatever it held before.
            post = new JSONObject(args.getString("post"));
        } catch (JSONException e) {
            System.err.println(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_asset_sub_page, container, false);
        typefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.font));
        boldTypefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.boldfont));

        WebView webView = view.findViewById(R.id.asset_web_view);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the default handling, which cancels the load when the certificate
                // check fails.
                super.onReceivedSslError(view, handler, error);
            }


            // Returns true for every request, so the WebView never follows a link by itself; each
            // branch loads, stops or hands off the URL explicitly.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (request.getUrl().toString().startsWith("lumieresassethandle://")) {
                    // Format: lumieresassethandle://<title string name>/<page id>
                    view.stopLoading();
                    String[] args = request.getUrl().toString().split("lumieresassethandle://")[1].split("/");
                    getActivity().setTitle(getString(getResources().getIdentifier(args[0], "string", getActivity().getPackageName())));
                    view.loadUrl("https://www.brand-site.example/?view=app&page_id=" + args[1]);
                } else if (request.getUrl().toString().startsWith("lumieresmaphandle://")) {
                    view.stopLoading();
                    Uri gmmIntentUri = Uri.parse("geo:0,0?" + request.getUrl().toString().split("lumieresmaphandle://")[1]);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Pinning the maps package makes resolveActivity return null when that app is
                    // missing, which selects the web maps fallback.
                    mapIntent.setPackage("com.google.android.apps.maps");

                    if (mapIntent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    } else {
                        Intent mapIntentTemp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + request.getUrl().toString().split("lumieresmaphandle://")[1]));
                        startActivity(mapIntentTemp);
                    }
                } else {
                    // Links carrying view=app stay inside this WebView; any other link goes to
                    // whichever app handles ACTION_VIEW for it.
                    if (request.getUrl().toString().contains("view=app")) {
                        view.loadUrl(request.getUrl().toString());
                    } else {
                        view.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                    }
                }

                return true;
            }
        });



        // Cache and history are cleared before the first load, so the page is fetched anew and
        // back navigation starts empty.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));

        try {
            // post must contain an ID; without it the error is logged and no page is loaded.
            webView.loadUrl("https://www.brand-site.example/?view=app&page_id=" + ((JSONObject)post).getString("ID"));
        } catch (JSONException e) {
            System.err.println(e);
        }





        return view;
    }

}
