/*
 * Shows one level of a province, city and area picker as a list of names; the level string decides
 * what a tap does. A province or city tap stores the name in AppEnvUtils and starts another
 * ProvinceActivity with the next level in its "flag" extra, so each level is a new screen stacked
 * on the last. An area tap stores the last name and finishes every activity in
 * AppEnvUtils.activityStack, so the picker closes only if its screens were added to that stack.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletro.liangyou.ProvinceActivity;
import com.galletro.liangyou.R;
import com.galletro.liangyou.utils.AppEnvUtils;

import java.util.List;

/**
 * One level of the region picker ("province", "city" or "area"). A tap stores the choice in
 * AppEnvUtils and opens the next level; a tapped area closes every picker screen.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder> {

    private Context context;
    private List<String> items;
    private String level;

    public RegionAdapter(Context context, List<String> items, String level) {
        this.context = context;
        this.items = items;
        this.level = level;
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_item, parent, false);
        return new RegionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RegionViewHolder holder, int position) {
        // The name is captured as final on each bind, so a recycled holder gets a new listener
        // that reports the name it now shows.
        final String name = items.get(position);
        holder.nameText.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRegion(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Levels are matched exactly; any other level string makes a tap do nothing.
     */
    private void selectRegion(String name) {
        if (level.equals("province")) {
            AppEnvUtils.selectedProvince = name;
            openLevel("city");
        } else if (level.equals("city")) {
            AppEnvUtils.selectedCity = name;
            openLevel("area");
        } else if (level.equals("area")) {
            AppEnvUtils.selectedArea = name;
            // The picker's screens registered themselves in activityStack; closing them all
            // returns to the screen that opened the picker.
            for (Activity activity : AppEnvUtils.activityStack) {
                activity.finish();
            }
            // Cleared so a later picker doesn't finish these already-finished screens again.
            AppEnvUtils.activityStack.clear();
        }
    }

    private void openLevel(String nextLevel) {
        Intent intent = new Intent(context, ProvinceActivity.class);
        intent.putExtra("flag", nextLevel);
        context.startActivity(intent);
    }

    class RegionViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        RegionViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.region_name);
        }
    }
}
