/*
 * Lists level counts in a RecyclerView below one header row. Position 0 is always the header (view
 * type 0), and positions 1 to n show levels[position - 1] (view type 1), which is why getItemCount
 * adds one. Levels whose count is at or below the currentLevel given at construction are
 * highlighted, and the others are dimmed.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.takenmate.modules.Counter;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<Counter> levels;
    int currentLevel;

    public RankingAdapter(Context context, List<Counter> levels, int currentLevel) {
        this.context = context;
        this.levels = levels;
        this.currentLevel = currentLevel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only types 0 and 1, so it never leads to the null return.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_level_header_item, parent, false);
            HeaderViewHolder headerHolder = new HeaderViewHolder(view);
            return headerHolder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_level_list_item, parent, false);
            LevelViewHolder levelHolder = new LevelViewHolder(view);
            return levelHolder;
        }

        return null;
    }

    private Counter levelAt(int position) {
        return levels.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.levelText.setText(context.getResources().getString(R.string.text_levels));
        } else if (holder instanceof LevelViewHolder) {
            // The index shifts by one to skip the header. For example, position 1 shows levels[0]
            // and the last position n shows levels[n-1].
            Counter level = levelAt(position-1);
            LevelViewHolder viewHolder = (LevelViewHolder) holder;
            viewHolder.levelText.setText(""+level.getCount());
            // With currentLevel 3 and counts 1 to 5, rows 1, 2 and 3 are highlighted and rows 4
            // and 5 are dimmed. Both branches set text color and background, so a recycled row
            // never keeps the other style.
            if (currentLevel >= level.getCount()) {
                highlightLevel(viewHolder.levelText);
            } else {
                dimLevel(viewHolder.levelText);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty levels list still shows the header.
        return levels.size() + 1;
    }

    class LevelViewHolder extends RecyclerView.ViewHolder{
        TextView levelText;

        public LevelViewHolder(View view) {
            super(view);
            levelText = (TextView)view.findViewById(R.id.textLevel);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView levelText;

        public HeaderViewHolder(View view) {
            super(view);
            levelText = (TextView)view.findViewById(R.id.textLevel);
        }
    }

    /**
     * White text on the blue bordered background marks a reached level.
     */
    private void highlightLevel(TextView view) {
        view.setTextColor(ContextCompat.getColor(context, R.color.white));
        view.setBackgroundResource(R.drawable.text_border_blue);
    }

    private void dimLevel(TextView view) {
        view.setTextColor(ContextCompat.getColor(context, R.color.text_grey_light));
        view.setBackgroundResource(R.drawable.text_border);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }
}
