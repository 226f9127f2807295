/*
 * Builds one page of a feedback form: a scrollable EditText whose hint depends on a page number
 * passed in the arguments. newInstance stores that number in the arguments and a caller's
 * TextWatcher in a field. onCreateView reads the number, onResume and onPause attach and detach
 * the watcher, and getDescription and hideSoftKeyboard work on the EditText, so they need
 * onCreateView to have run first.
 */
package com.tallavik.cux.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Scroller;

import com.tallavik.cux.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {
    private View rootView;

    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Kept only in a field, so a fragment the system recreates from its arguments has no watcher.
     */
    private TextWatcher mTextWatcher;

    private EditText editText;

    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cux_v2_fragment_send_feedback, null);
        editText = (EditText) rootView.findViewById(R.id.editText);
        editText.setScroller(new Scroller(getContext()));
        editText.setVerticalScrollBarEnabled(true);
        editText.setMovementMethod(new ScrollingMovementMethod());

        int page = getArguments().getInt(ARG_SECTION_NUMBER);
        // Stores the page number on the EditText itself, so code holding only the view can tell
        // which page it belongs to.
        editText.setTag(page);
        switch (page) {
            case 0:
                editText.setHint(R.string.cux_v2_how_can_we_improve);
                break;
            case 1:
                editText.setHint(R.string.cux_v2_please_describe_your_problem);
                break;
            // Page 2 and any other value, such as 5 or -1, get the concerns hint.
            case 2:
            default:
                editText.setHint(R.string.cux_v2_please_describe_your_concerns);
                break;
        }
        return rootView;
    }

    public static PlaceholderFragment newInstance(int sectionNumber, TextWatcher textWatcher) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.mTextWatcher = textWatcher;
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing here and adding back in onResume keeps the watcher attached once, not stacked
        // across resumes, and silent while the page is paused.
        if (editText != null && mTextWatcher != null) {
            editText.removeTextChangedListener(mTextWatcher);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editText != null && mTextWatcher != null) {
            editText.addTextChangedListener(mTextWatcher);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public String getDescription() {
        return editText.getText().toString();
    }
}
