/*
 * Fills a BaseAdapter grid with one cell per KeyValue: a Facebook profile picture looked up by
 * getId, the entry's value as the caption, and a disabled spinner fixed on a single "Liked"
 * option. getView reuses the view passed in when there is one and sets the text, spinner and
 * picture again on each call.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvirex.takenmate.modules.KeyValue;
import com.facebook.login.widget.ProfilePictureView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookLikeAdapter extends BaseAdapter {

    //---context
    private Context context;
    private List<KeyValue> items = new ArrayList<>();

    //---constructor
    public FacebookLikeAdapter(Context applicationcontext, List<KeyValue> items) {
        super();
        context = applicationcontext;
        this.items=items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return null and 0 for every position, so hosts cannot use them to
        // look up items or get stable ids.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView txtViewTitle;
        ProfilePictureView imageIcon;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflated with a null parent, so the layout's root layout params are not resolved
            // against the grid.
            view = inflater.inflate(R.layout.gride_single_fb_like, null);
        }

        txtViewTitle = (TextView) view.findViewById(R.id.grid_text);
        imageIcon = (ProfilePictureView) view.findViewById(R.id.grid_image);

        txtViewTitle.setText(items.get(i).getValue());

        Spinner spinLike = (Spinner)view.findViewById(R.id.spinnerLike);
        // Disabled and not clickable, so the spinner only displays its one option.
        spinLike.setEnabled(false);
        spinLike.setClickable(false);

        String[] likeOption = {"Liked"};
        // A new spinner adapter is built on every getView call, including calls that reuse a view.
        FbLikeSpinnerAdapter adapterSex = new FbLikeSpinnerAdapter(context, likeOption);
        spinLike.setAdapter(adapterSex); // Set the custom adapter to the spinner
        spinLike.setSelection(0);

        // ProfilePictureView loads the Facebook picture for this id itself.
        imageIcon.setProfileId(items.get(i).getId());
        return view;
    }
}
