/*
 * Shows friends in a BaseAdapter grid, with each cell holding a name and a circular photo. The
 * photo URL is the Facebook Graph picture for the friend's id when useFacebookPictures is set, and
 * the AppUtils thumbnail URL otherwise. getView inflates a fresh cell on each call and starts the
 * image load into it.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.TextItem;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class FriendGridViewAdapter extends BaseAdapter {

    //---context
    private Context context;
    private List<TextItem> friends = new ArrayList<>();

    ImageLoader imageLoader;
    boolean useFacebookPictures;

    //---constructor
    public FriendGridViewAdapter(Context applicationcontext, List<TextItem> items, boolean useFbPictures) {
        super();
        context = applicationcontext;
        friends = items;
        imageLoader = ImageLoader.getInstance();
        useFacebookPictures = useFbPictures;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty.
        if (friends == null) {
            return 0;
        }
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return null and 0 for every position, so hosts cannot look up
        // items or get stable ids through them.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A new layout is inflated on every call, so a recycled view passed in as view is not
        // reused.
        View gridView = inflater.inflate(R.layout.grid_legitifi_frnd, null);

        TextView txtViewTitle = (TextView) gridView.findViewById(R.id.grid_text);
        CircleImageView imageIcon = (CircleImageView) gridView.findViewById(R.id.grid_image);

        txtViewTitle.setText(friends.get(i).getName());

        // Same choice as in FriendGridAdapter: a 200 by 200 Graph picture by id, or the app
        // thumbnail for that id.
        if (useFacebookPictures) {
            imageLoader.displayImage("https://graph.facebook.com/" + friends.get(i).getId() + "/picture?width=200&height=200",
                    imageIcon, DialogUtils.userImageOptions());
        } else {
            imageLoader.displayImage(AppUtils.getThumbUrl(friends.get(i).getId()),
                    imageIcon, DialogUtils.userImageOptions());
        }

        return gridView;
    }
}
