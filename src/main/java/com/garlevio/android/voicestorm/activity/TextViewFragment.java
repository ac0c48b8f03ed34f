/*
 * Fragment that shows one piece of text, given either as a CharSequence or as a string resource ID
 * through its factory methods. The value travels in the arguments Bundle so it survives
 * recreation; onCreate copies it into fields and onCreateView sets it on the TextView.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sage.voices.R;

public class TextViewFragment extends Fragment {
    private static final String KEY_MESSAGE = "com.garlevio.android.voicestorm.Message";
    private static final String KEY_RES_ID = "com.garlevio.android.voicestorm.ResId";
    private CharSequence message;
    private int resId;

    public TextViewFragment() {
    }

    public static TextViewFragment newInstanceWithMessage(CharSequence message) {
        TextViewFragment fragment = new TextViewFragment();
        Bundle args = new Bundle();
        // putCharSequence keeps parcelable spans, such as the size span in WebFragment's error
        // message, that a plain String would lose.
        args.putCharSequence(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public static TextViewFragment newInstanceWithResId(int resId) {
        TextViewFragment fragment = new TextViewFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RES_ID, resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.message = args.getCharSequence(KEY_MESSAGE);
            // getInt yields 0 when the key is absent, which onCreateView treats as no resource.
            this.resId = args.getInt(KEY_RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_view, container, false);
        TextView textView = (TextView) view.findViewById(R.id.text_view_message);
        // A message wins over a resource ID; with neither, the layout's own text stays.
        if (this.message != null) {
            textView.setText(this.message);
        } else if (this.resId != 0) {
            textView.setText(this.resId);
        }
        return view;
    }
}
