/*
 * Shows one help page from a HelpPageSource in a WebView, rewriting each segment that starts with
 * the (*) marker into a numbered, styled paragraph. The source must be set before the view is
 * created; the fragment registers itself with the source, builds the HTML and loads it. It also
 * hides the soft keyboard when an EditText loses focus, and it requires its host activity to
 * implement FragmentInteractionListener.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milerio.android.R;
import com.milerio.android.TApplication;

/**
 * A fragment showing one help page in a WebView. Paragraphs marked with "(*)" are numbered.
 */
public final class HelpPageFragment extends android.support.v4.app.Fragment
                                   implements View.OnFocusChangeListener,
                                              View.OnTouchListener
{
    private HelpPageSource pageSource;
    
    /**
     * This is the page index from the arguments; it stays 0 when no arguments were set.
     */
    private int position;

    private WebView webView;

    public final void setPageSource(HelpPageSource pageSource)
    {
        this.pageSource = pageSource;
    }

    public HelpPageFragment()
    {
    }
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null)
        {
            this.position = this.getArguments().getInt("position");
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.help_page, container, false);

        // This line dereferences pageSource, so setPageSource must be called before the view is
        // created, as HelpPagerAdapter.getItem does.
        this.pageSource.setFragment(this);
        this.webView = (WebView) view.findViewById(R.id.help_page_webview);

        String html = pageSource.getContent();

        // number the paragraphs that start with "(*)"
        html += "(*)";
        // The appended marker closes the last segment so that segment is emitted too; the marker
        // itself is never copied. Empty content yields empty HTML.
        int pos = 0;
        int nextpos;
        int i = 1;
        String toparse = "";
        // Searching from pos + 1 never returns 0, so "> 0" only stops at -1. Example:
        // "intro(*)one(*)two" plus the marker gives "intro", then "1. one", then "2. two".
        while ((nextpos = html.indexOf("(*)", pos + 1)) > 0)
        {
            // A segment that starts at the marker loses its three marker characters and is wrapped
            // in a paragraph using the source's css. Text before the first marker is copied
            // unchanged by the else branch.
            if (html.startsWith("(*)", pos))
            {
                toparse += "<p style='" + this.pageSource.css + "'><b>" + i + ". " + "</b>" + html.substring(pos + 3, nextpos) + "</p>";
                i++;
            }
            else
            {
                toparse += html.substring(pos, nextpos);
            }
            pos = nextpos;

        }

        // With this base URL, relative image references in the page resolve to files in the images
        // asset folder.
        this.webView.loadDataWithBaseURL("file:///android_asset/images/", toparse, "text/html", "utf-8", "");

        this.webView.setOnTouchListener(this);
        this.webView.setOnFocusChangeListener(this);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setWebViewClient(new PageWebViewClient(this.pageSource,
                                                            (TApplication) this.getActivity().getApplication()));

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.help_page_layout);
        // Only direct children of the layout are checked, so an EditText nested deeper gets no
        // focus listener.
        for (int i1 = 0; i1 < layout.getChildCount(); i1++)
        {
            if (layout.getChildAt(i1) instanceof EditText)
            {
                ((EditText) layout.getChildAt(i1)).setOnFocusChangeListener(this);
            }
        }
        view.setOnTouchListener(this);

        return view;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves every touch to the view's own handling.
        return false;
    }
    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        // Hides the soft keyboard once an EditText loses focus; the string passed names the input
        // method service.
        if (view instanceof EditText && !hasFocus)
        {
            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(),
                                                                                                0);
        }
    }
    private FragmentInteractionListener listener;
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement FragmentInteractionListener fails here with a
            // ClassCastException naming the activity.
            this.listener = (FragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() +
                                         " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public final void onDetach()
    {
        super.onDetach();
        // The reference is dropped so the fragment holds no activity after it detaches.
        this.listener = null;
    }
}
