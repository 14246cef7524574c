/*
 * Array adapter for single-choice dialog rows that builds each row the standard ArrayAdapter way,
 * then applies text weight 60 to its text view.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torviria.core.utils.VTextWeightUtils;

import java.util.List;

class SingleChoiceArrayAdapter extends ArrayAdapter<CharSequence> {
    public SingleChoiceArrayAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Looks up the android.R.id.text1 view, the same id the builder passes as
        // textViewResourceId.
        TextView textView = ((TextView)view.findViewById(android.R.id.text1));
        VTextWeightUtils.setTextWeight60(textView);
        return view;
    }
}
